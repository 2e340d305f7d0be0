/** Stand-in for the RongCloud IM kit's UIConversation (not available here): a row of the conversation list. */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class UIConversation {
    private final Conversation mConversation;

    public UIConversation(Conversation conversation) {
        mConversation = conversation;
    }

    public String getConversationTargetId() {
        return mConversation.getTargetId();
    }
}
