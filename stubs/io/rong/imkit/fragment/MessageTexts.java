/** Part of the RongCloud IM kit stand-in (not available here): the one-line text the kit's fragments show for a message. */
package io.rong.imkit.fragment;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

final class MessageTexts {
    private MessageTexts() {
    }

    /** The user's name from the kit's user info, "我" for the current user, else the id. */
    static String nameOf(String userId) {
        if (userId != null && userId.equals(RongIMClient.getInstance().getCurrentUserId())) {
            return "我";
        }
        UserInfo info = RongIM.getInstance().getUserInfo(userId);
        return info != null && info.getName() != null ? info.getName() : userId;
    }

    static String bodyOf(Message message) {
        MessageContent content = message.getContent();
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            return "[图片]";
        } else if (content instanceof FileMessage) {
            return "[文件] " + ((FileMessage) content).getFileUri().getLastPathSegment();
        } else if (content instanceof RichContentMessage) {
            return "[链接] " + ((RichContentMessage) content).getTitle();
        }
        return "[消息]";
    }
}
