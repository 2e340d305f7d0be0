/** Stand-in for the QiNiu upload SDK's UploadOptions (not available here): per-upload options; the app always passes null. */
package com.qiniu.android.storage;

public class UploadOptions {
}
