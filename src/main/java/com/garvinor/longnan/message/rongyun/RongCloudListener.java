/*
 * Receives chat-SDK callbacks for the whole app process: init creates a shared instance, and its
 * constructor registers it for sent, received, connection-status and conversation-list events.
 * Connection state is kept in the static isLogin flag, which connect sets on success and onChanged
 * sets from status changes; ChatActivity reads it before sending. Token failures from the
 * incorrect-token callback, the user/password error and the TOKEN_INCORRECT status all go to
 * refreshRctoken, which asks the server for a new token and calls connect again. After a
 * successful send to a target whose id does not start with "rc_", onSent forwards the text or
 * image URL to the server as a WeChat mini-program reply.
 */
package com.garvinor.longnan.message.rongyun;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.app.MyApplication;
import com.garvinor.longnan.message.MessageEvent;
import com.garvinor.utils.AppLogger;
import com.garvinor.utils.QiNiuUtil;
import com.garvinor.utils.ToastUtil;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.plugin.location.AMapLocationActivity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/**
 * 融云监听事件的监听者
 */
public final class RongCloudListener implements RongIMClient.OnReceiveMessageListener,
        RongIMClient.ConnectionStatusListener, RongIM.LocationProvider, RongIM.GroupUserInfoProvider,
        RongIM.ConversationListBehaviorListener, RongIM.OnSendMessageListener{

    private static RongCloudListener sRongCloudInstance;
    private Context mContext;
    /**
     * Kept by onStartLocation so code that later has a location can fetch it through
     * getLastLocationCallback and report back.
     */
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;
    /**
     * Static and written from SDK callbacks, so it can be read without an instance; it starts
     * false until a connect succeeds or CONNECTED is reported.
     */
    public static boolean isLogin = false;
    private MyExtensionModule mCommonModule;
    private MyExtensionModule mWXModule;
    private final QiNiuUtil mQiNiuUtil = new QiNiuUtil();

    public RongCloudListener(Context context) {
        mContext = context;
        // Registration happens at construction, so creating an instance replaces any of these
        // listeners already set on RongIM.
        initListener();
    }

    //形成单例模式
    public static void init(Context context) {
        // Checked twice so that only the first call creates the instance; later calls keep it and
        // ignore their context.
        if (sRongCloudInstance == null) {
            synchronized (RongCloudListener.class) {
                if (sRongCloudInstance == null) {
                    sRongCloudInstance = new RongCloudListener(context);
                }
            }
        }
    }

    /**
     * Returns null until init has run.
     */
    public static RongCloudListener getInstance() {
        return sRongCloudInstance;
    }


    /**
     * 建立与融云服务器的连接
     *
     * @param rctoken
     */
    public static void connect(String rctoken) {
        RongIM.connect(rctoken, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                refreshRctoken();
            }

            @Override
            public void onSuccess(String User_id) {
                isLogin = true;
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                AppLogger.e("-----------------" + e.getValue() + ": " + e.getMessage());
                // Only the user/password error triggers a new token; every other error is just
                // logged.
                if (e == RongIMClient.ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR) {
                    refreshRctoken();
                }
            }
        });
    }

    /**
     * 获取新的融云token
     */
    public static void refreshRctoken() {
        HttpUtil.get("account/refresh_rctoken/", null, new BaseCallback() {
            @Override
            public void onSuccess(String msg) {
                // The response is expected as JSON with an "rctoken" field, which is used at once
                // to connect again.
                JSONObject object = JSONObject.parseObject(msg);
                String rctoken = object.getString("rctoken");
                connect(rctoken);
            }

            @Override
            public void onError(String msg) {
                AppLogger.e("-----------------" + msg);
            }
        });
    }

    /**
     * 初始化扩展
     */
    private void setMyExtensionModule(boolean isWXAvailable) {
        if (mCommonModule == null) {
            mCommonModule = new MyExtensionModule(false);
        }
        if (mWXModule == null) {
            mWXModule = new MyExtensionModule(true);
        }
    }


    /**
     * 设置各种事件的监听
     */
    private void initListener() {
        RongIM.getInstance().setSendMessageListener(this);
        RongIM.setOnReceiveMessageListener(this);
        RongIM.setConnectionStatusListener(this);
        RongIM.setConversationListBehaviorListener(this);
    }

    /**
     * 接收到消息后监听，提供消息的内容和剩余的数量
     */
    @Override
    public boolean onReceived(Message message, int i) {
        // Asks MyApplication to look up the sender by user id when each message arrives.
        MyApplication.findUserById(message.getSenderUserId());
        return false;
    }

    /**
     * 判断当前连接的状态
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        // Only these four statuses change anything. Being kicked posts a "kick" event but leaves
        // isLogin untouched, and every status is logged.
        switch (connectionStatus) {
            case CONNECTED://连接成功
                isLogin = true;
                break;
            case DISCONNECTED://断开连接
                isLogin = false;
                break;
            case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录
                EventBus.getDefault().post(new MessageEvent("kick"));
                break;
            case TOKEN_INCORRECT:
                refreshRctoken();
                break;

        }
        AppLogger.e("---------------------rong onChanged:" + connectionStatus.getMessage());
    }

    /**
     * 会话列表点击事件的监听
     */
    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        // These conversation-list handlers return false, leaving portrait and long-press handling
        // to the SDK.
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        uiConversation.getConversationTargetId();
        // Returning false lets the SDK open the tapped conversation as it normally would.
        return false;
    }

    //获取群组用户信息
    @Override
    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        // Returns no group member info, so the SDK gets nothing from this provider.
        return null;
    }

    /**
     * 获取位置事件的监听
     */
    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {
        setLastLocationCallback(locationCallback);
        Intent intent = new Intent(context, AMapLocationActivity.class);
        // The context may not be an Activity, and starting an activity from such a context needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {
        mLastLocationCallback = lastLocationCallback;
    }


    /*聊天界面发送的数据*/

    /**
     * 发送前的回调，消息原样发出
     */
    @Override
    public Message onSend(Message message) {
        return message;
    }

    /**
     * 发送成功后，非融云用户（微信小程序）的消息转发到服务器
     */
    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        // A null error code means the message was delivered; failed sends are not forwarded.
        if (sentMessageErrorCode == null) {
            MessageContent messageContent = message.getContent();
            String openIdOrUserId = message.getTargetId();
            // Ids starting with "rc_" belong to app users and are skipped; others are treated as
            // WeChat openids. For target "abc" with text "hi", the post body is
            // {"source":"wxapp","openid":"abc","textContent":"hi"}.
            if (!openIdOrUserId.startsWith("rc_")) {
                JSONObject obj = new JSONObject();
                obj.put("source", "wxapp");
                obj.put("openid", openIdOrUserId);
                if (messageContent instanceof TextMessage) {
                    obj.put("textContent", ((TextMessage) messageContent).getContent());
                    postContent(obj.toJSONString());
                } else if (messageContent instanceof ImageMessage) {
                    // Images are forwarded with empty text, their remote URL and a fixed 100 by
                    // 100 size. Content types other than text and image are not forwarded.
                    String url = ((ImageMessage) messageContent).getRemoteUri().toString();
                    obj.put("textContent", "");
                    obj.put("imageUrl", url);
                    obj.put("imageH", 100);
                    obj.put("imageW", 100);
                    postContent(obj.toJSONString());
                }
            }
        }
        // Returning false lets the SDK carry on with its own handling of the sent message.
        return false;
    }

    /**
     * Posts the JSON string as the "content" parameter of rcim/wxreply/. Success is ignored, and a
     * failure is shown to the user as a short toast.
     */
    private void postContent(String postContent) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("content", postContent);
        HttpUtil.post("rcim/wxreply/", httpParams, new BaseCallback() {
            @Override
            public void onSuccess(String msg) {

            }

            @Override
            public void onError(String msg) {
                ToastUtil.show(msg, Toast.LENGTH_SHORT);
            }
        });
    }
}
