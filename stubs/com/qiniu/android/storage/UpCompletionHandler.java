/** Stand-in for the QiNiu upload SDK's UpCompletionHandler (not available here): told on the main looper when an upload ends. */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    /** response is the server's JSON answer, null when the upload failed. */
    void complete(String key, ResponseInfo info, JSONObject response);
}
