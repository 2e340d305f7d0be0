/** Stand-in for the RongCloud IM SDK's FileMessage (not available here): a file body with an extra (JSON text). */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class FileMessage extends MessageContent {
    private Uri mFileUri;
    private String mExtra;

    public static FileMessage obtain(Uri fileUri) {
        FileMessage message = new FileMessage();
        message.mFileUri = fileUri;
        return message;
    }

    public Uri getFileUri() {
        return mFileUri;
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }
}
