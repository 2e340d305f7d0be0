/** Stand-in for the QiNiu upload SDK's ResponseInfo (not available here): the outcome of one upload. */
package com.qiniu.android.http;

public class ResponseInfo {
    /** The HTTP status, or -1 when no answer came. */
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
