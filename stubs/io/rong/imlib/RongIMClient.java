/**
 * Stand-in for the RongCloud IM SDK's RongIMClient (not available here): the connection state, an
 * in-memory message store per conversation and the listeners, called on the main looper as the SDK
 * would. No IM server is reached: any non-empty token connects (its text is taken as the user id),
 * and a send while connected is recorded and succeeds. Each stored message is also posted on
 * {@link EventBus} so the kit's fragments can refresh. Test entries: {@link #simulateKick()} and
 * {@link #simulateReceive}.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.eventbus.EventBus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {
    private static final RongIMClient sInstance = new RongIMClient();
    private static Context sContext;
    private static boolean sConnected;
    private static String sCurrentUserId;
    private static int sNextMessageId = 1;
    private static ConnectionStatusListener sConnectionStatusListener;
    private static OnReceiveMessageListener sOnReceiveMessageListener;
    /** Messages per conversation ("type/targetId"), oldest first; the most recently active conversation is last. */
    private static final LinkedHashMap<String, List<Message>> sMessages = new LinkedHashMap<>();

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void connect(final String token, final ConnectCallback callback) {
        if (sContext == null) {
            throw new IllegalStateException("RongIM.init has not been called");
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    if (callback != null) callback.onTokenIncorrect();
                    return;
                }
                sConnected = true;
                sCurrentUserId = token;
                if (callback != null) callback.onSuccess(token);
                if (sConnectionStatusListener != null) {
                    sConnectionStatusListener.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                }
            }
        });
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sConnectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sOnReceiveMessageListener = listener;
    }

    public String getCurrentUserId() {
        return sCurrentUserId;
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, SendMessageCallback callback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
    }

    /** Records the message as sent by the current user, then answers the callback on the main looper. */
    public void sendMessage(final Message message, String pushContent, String pushData, final SendMessageCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!sConnected) {
                    if (callback != null) callback.onError(0, ErrorCode.NOT_CONNECTED);
                    return;
                }
                message.setSenderUserId(sCurrentUserId);
                store(message);
                if (callback != null) callback.onSuccess(message.getMessageId());
            }
        });
    }

    /** The stored conversations, most recently active first. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        for (List<Message> messages : sMessages.values()) {
            Message latest = messages.get(messages.size() - 1);
            list.add(0, new Conversation(latest.getConversationType(), latest.getTargetId(), latest));
        }
        return list;
    }

    /** The stored messages of one conversation, oldest first. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> messages = sMessages.get(key(type, targetId));
        return messages == null ? new ArrayList<Message>() : new ArrayList<>(messages);
    }

    /** Stand-in test entry: the server signs this client off because the account logged in elsewhere. */
    public static void simulateKick() {
        post(new Runnable() {
            @Override
            public void run() {
                sConnected = false;
                if (sConnectionStatusListener != null) {
                    sConnectionStatusListener.onChanged(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                }
            }
        });
    }

    /** Stand-in test entry: a peer sends this user a message; it is stored and handed to the receive listener. */
    public static void simulateReceive(final Conversation.ConversationType type, final String senderUserId, final MessageContent content) {
        post(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain(senderUserId, type, content);
                message.setSenderUserId(senderUserId);
                store(message);
                if (sOnReceiveMessageListener != null) {
                    // left is always 0 in this stub. The SDK counts the messages that still follow
                    // in a batch.
                    sOnReceiveMessageListener.onReceived(message, 0);
                }
            }
        });
    }

    /**
     * Messages are held only in memory and are lost with the process, unlike the SDK, which keeps
     * them in a local database.
     */
    private static void store(Message message) {
        message.setMessageId(sNextMessageId++);
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> messages = sMessages.remove(key);
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messages.add(message);
        sMessages.put(key, messages);
        EventBus.getDefault().post(message);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onError(Integer messageId, ErrorCode errorCode);

        public abstract void onSuccess(Integer messageId);
    }

    public interface OnReceiveMessageListener {
        /** left: how many more received messages follow this one. */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus connectionStatus);

        /**
         * This stub has only four states. The SDK's enum also has connecting, network-unavailable
         * and other states.
         */
        enum ConnectionStatus {
            CONNECTED("连接成功"),
            DISCONNECTED("断开连接"),
            KICKED_OFFLINE_BY_OTHER_CLIENT("用户账户在其他设备登录"),
            TOKEN_INCORRECT("token 无效");

            private final String mMessage;

            ConnectionStatus(String message) {
                mMessage = message;
            }

            public String getMessage() {
                return mMessage;
            }
        }
    }

    public enum ErrorCode {
        RC_CONN_USER_OR_PASSWD_ERROR(31004, "token 无效"),
        NOT_CONNECTED(30001, "未连接");

        private final int mValue;
        private final String mMessage;

        ErrorCode(int value, String message) {
            mValue = value;
            mMessage = message;
        }

        public int getValue() {
            return mValue;
        }

        public String getMessage() {
            return mMessage;
        }
    }
}
