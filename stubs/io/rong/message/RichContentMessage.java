/** Stand-in for the RongCloud IM SDK's RichContentMessage (not available here): a titled body with content. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {
    private String mTitle;
    private String mContent;

    public static RichContentMessage obtain(String title, String content) {
        RichContentMessage message = new RichContentMessage();
        message.mTitle = title;
        message.mContent = content;
        return message;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }
}
