/** Stand-in for the RongCloud IM SDK's Conversation (not available here): one conversation of the in-memory store, and its types. */
package io.rong.imlib.model;

public class Conversation {
    private final ConversationType mConversationType;
    private final String mTargetId;
    private final Message mLatestMessage;

    public Conversation(ConversationType conversationType, String targetId, Message latestMessage) {
        mConversationType = conversationType;
        mTargetId = targetId;
        mLatestMessage = latestMessage;
    }

    public ConversationType getConversationType() {
        return mConversationType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public Message getLatestMessage() {
        return mLatestMessage;
    }

    /** The name is the conversation Uri's path segment and query key, e.g. "private". */
    public enum ConversationType {
        PRIVATE("private"),
        CUSTOMER_SERVICE("customer_service");

        private final String mName;

        ConversationType(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }
}
