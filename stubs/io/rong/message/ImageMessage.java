/** Stand-in for the RongCloud IM SDK's ImageMessage (not available here): an image body known by its remote address. */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    private Uri mRemoteUri;

    public static ImageMessage obtain(Uri remoteUri) {
        ImageMessage message = new ImageMessage();
        message.mRemoteUri = remoteUri;
        return message;
    }

    public Uri getRemoteUri() {
        return mRemoteUri;
    }
}
