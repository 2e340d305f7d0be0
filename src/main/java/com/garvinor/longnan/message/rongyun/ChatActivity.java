/*
 * Opens a one-to-one chat screen built around the chat SDK's conversation fragment. onCreating
 * first reads the target id, the conversation type and the optional product fields from the launch
 * Uri, and points the fragment at them. It then reconnects if needed, asks the server for the
 * peer's profile to set the title, and builds the views. A product card, shown when a cover image
 * is given, sends the product link as a text message and hides itself once the send succeeds. The
 * activity registers itself as the SDK's conversation behaviour listener, so portrait and message
 * taps come here and can open the peer's home page or a video player; onDestroy clears that
 * listener.
 */
package com.garvinor.longnan.message.rongyun;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.garvinor.activity.VideoPlayActivity;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.app.MyApplication;
import com.garvinor.longnan.ty_mine.HomePageActivity;
import com.garvinor.utils.DataConvertUtil;
import com.garvinor.utils.QiNiuUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.Locale;

public class ChatActivity extends BaseAutoActivity implements RongIM.ConversationBehaviorListener {
    private QiNiuUtil mQiNiuUtil;
    private ImageView conversation_back;
    private TextView conversation_title;
    private Conversation.ConversationType mConversationType;
    private String mTargetId;//会话目标id
    private RelativeLayout mLayoutProduct;//商品layout
    private ImageView img_product;//商品图片
    private TextView text_name;//商品名
    private TextView text_price;//商品价格
    private Button btn_sendlink;//发送商品链接
    private String product_price;
    private String product_cover;
    private String product_name;
    private String product_link;
    private String product_id;
    /**
     * Stays null until the info_by_rcid response arrives; onUserPortraitClick checks it before
     * use.
     */
    private ChatUserBean mChatUserBean;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        mQiNiuUtil = new QiNiuUtil();
        Intent intent = getIntent();
        // This must run first because the later calls read mTargetId and the product fields it
        // sets. It also calls enterFragment itself, so the fragment has its Uri before any
        // reconnect happens.
        getIntentDate(intent);
        // isReconnect connects again when the chat was opened from a push or the IM client is gone.
        if (intent != null) {
            isReconnect(intent);
        }
        // Needs mTargetId from the launch Uri. The response handler writes conversation_title,
        // which initView assigns just below.
        getUserInfoByRcId();
        setStatusBarColor(getResources().getColor(R.color.status_bar));
        initView();
        RongIM.setConversationBehaviorListener(this);
    }

    //获取消息界面传来的数据
    private void getIntentDate(Intent intent) {
        // Every value comes from query parameters of the launch Uri; a missing parameter reads as
        // null.
        mTargetId = intent.getData().getQueryParameter("targetId");
        product_price = intent.getData().getQueryParameter("product_price");
        product_cover = intent.getData().getQueryParameter("product_cover");
        product_link = intent.getData().getQueryParameter("product_link");
        product_name = intent.getData().getQueryParameter("product_name");
        if (!TextUtils.isEmpty(product_link)) {
            int i = product_link.indexOf("?id=");
            product_id = product_link.substring(i + 4);
        }
        // The last path segment names the type, so ".../conversation/private" becomes PRIVATE; a
        // segment that names no enum constant makes valueOf throw IllegalArgumentException.
        mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().
                toUpperCase(Locale.getDefault()));
        enterFragment(mConversationType, mTargetId);
    }

    //初始化数据
    private void initView() {
        conversation_back = (ImageView) findViewById(R.id.conversation_back);
        conversation_title = (TextView) findViewById(R.id.conversation_title);
        mLayoutProduct = (RelativeLayout) findViewById(R.id.layout_product);
        img_product = (ImageView) findViewById(R.id.img_product);
        text_name = (TextView) findViewById(R.id.text_name);
        text_price = (TextView) findViewById(R.id.text_prices);
        btn_sendlink = (Button) findViewById(R.id.btn_sendlink);

        conversation_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The card depends only on the cover: with no cover it is hidden even if a name, price or
        // link was passed.
        if (TextUtils.isEmpty(product_cover)) {
            mLayoutProduct.setVisibility(View.GONE);
        } else {
            mLayoutProduct.setVisibility(View.VISIBLE);
            text_name.setText(product_name);
            text_price.setText(DataConvertUtil.convertPrice(product_price));
            Glide.with(ChatActivity.this)
                    .load(product_cover)
                    .into(img_product);
        }
        // Without a link the button keeps no click handler, so tapping it does nothing.
        if (product_link != null) {
            btn_sendlink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This static flag is set by RongCloudListener from connect success and
                    // connection-status changes.
                    if (RongCloudListener.isLogin) {
                        TextMessage content = TextMessage.obtain(product_link);
                        // product_id is spliced in without quotes, so "42" gives the extra
                        // {"productId":42}.
                        if (!TextUtils.isEmpty(product_id))
                            content.setExtra("{\"productId\":" + product_id + "}");
                        // The message always goes out as a PRIVATE conversation message to
                        // mTargetId, whatever type the launch Uri named.
                        RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE,
                                mTargetId, content, null,
                                null, new RongIMClient.SendMessageCallback() {
                                    @Override
                                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                                    }

                                    @Override
                                    public void onSuccess(Integer integer) {
                                        // Hiding the card after a confirmed send keeps the same
                                        // link from being offered again on this screen.
                                        mLayoutProduct.setVisibility(View.GONE);
                                    }
                                });
                    } else {
                        Toast.makeText(ChatActivity.this, "用户未登入", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {

        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();
        fragment.setUri(uri);
    }


    /**
     * 推送过来时,判断是否处于登陆状态
     *
     * @param intent
     */
    private void isReconnect(Intent intent) {
        String token = null;
        // Only launch Uris with the "rong" scheme are examined; any other scheme skips
        // reconnecting entirely.
        if (intent != null && intent.getData() != null && intent.getData().getScheme().equals("rong")) {
            if (intent.getData().getQueryParameter("push") != null
                    && intent.getData().getQueryParameter("push").equals("true")) {//push 为 true 时，为接收到推送消息。打开会话
                // token is always null here, so the connect is refused as a bad token and
                // reconnect fetches a fresh one.
                reconnect(token);//开始连接融云服务器
            } else {//程序切到后台，收到消息后点击进入,会执行这里
                // With no IM instance or no client, the app process lost its connection state, so
                // it connects again; otherwise the fragment is simply pointed at the conversation
                // once more.
                if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
                    reconnect(token);
                } else {//已连接，直接进入会话
                    enterFragment(mConversationType, mTargetId);

                }
            }
        }
    }

    /**
     * Looks up the peer by chat id through GET account/info_by_rcid/?rcid=<mTargetId>. fastjson
     * parses the body into ChatUserBean; its name becomes the title and its id is used later for
     * the home-page link. A failed request shows the server message.
     */
    private void getUserInfoByRcId() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("rcid", mTargetId);
        HttpUtil.get("account/info_by_rcid/", httpParams, new BaseCallback() {
            @Override
            public void onSuccess(String msg) {
                mChatUserBean = JSONObject.parseObject(msg, ChatUserBean.class);
                conversation_title.setText(mChatUserBean.getName());
            }

            @Override
            public void onError(String msg) {
                showMsg(msg);
            }
        });
    }

    private void reconnect(String token) {
        // Connects only in the main process, whose name equals the package name, so other
        // processes of the app never start a connection here.
        if (getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {
                    // refreshRctoken fetches a new token and connects through
                    // RongCloudListener.connect, whose success does not call this activity's
                    // enterFragment.
                    RongCloudListener.refreshRctoken();
                }

                @Override
                public void onSuccess(String s) {
                    // Re-points the fragment once connected so the conversation loads over the
                    // live connection.
                    enterFragment(mConversationType, mTargetId);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }


    //返回键先交给会话fragment处理，未处理时关闭界面
    @Override
    public void onBackPressed() {
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
        // The fragment gets the key first, for example to close an open input panel; the activity
        // closes only when the fragment reports it did nothing.
        if (!fragment.onBackPressed()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        // Only the peer's own portrait opens their home page, once getUserInfoByRcId has returned
        // their profile. Others, and taps before that, fall through to the SDK default.
        if (userInfo.getUserId().equals(mTargetId) && mChatUserBean != null) {
            // The account id from the profile, not the chat id, is what HomePageActivity receives
            // under "user".
            startActivity(new Intent(this, HomePageActivity.class).putExtra("user", mChatUserBean.getId()));
            return true;
        }
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        // false leaves long presses on portraits to the SDK's default handling.
        return false;
    }

    //点击消息
    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        // Rich messages are all consumed (return true) even when no video is opened. Text and
        // file messages are consumed only when they open a video; others keep the SDK's default.
        if (message.getContent() instanceof RichContentMessage) {
            RichContentMessage richContentMessage = (RichContentMessage) message.getContent();
            String videoPathStr = richContentMessage.getContent();
            if (videoPathStr.startsWith("http://") || videoPathStr.startsWith("https://")) {
                context.startActivity(new Intent(this, VideoPlayActivity.class).putExtra("path", videoPathStr));
            }
            return true;
        } else if (message.getContent() instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) message.getContent();
            String message_text = textMessage.getContent();
            // Plain text opens the player only when it is a web address that also contains
            // "im-video"; other links fall through to the SDK.
            if ((message_text.startsWith("http://") || message_text.startsWith("https://")) && message_text.contains("im-video")) {
                context.startActivity(new Intent(this, VideoPlayActivity.class).putExtra("path", message_text));
                return true;
            }
            return false;
        } else if (message.getContent() instanceof FileMessage) {
            FileMessage fileMessage = (FileMessage) message.getContent();
            String s = fileMessage.getExtra();
            // A null or non-JSON extra marks an ordinary file, which has no video path.
            JSONObject jsonObject = null;
            try {
                jsonObject = JSONObject.parseObject(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String videoPath = jsonObject == null ? null : jsonObject.getString("videoUrl");
            if (videoPath != null)
                if (videoPath.contains("im-video")) {
                    context.startActivity(new Intent(this, VideoPlayActivity.class).putExtra("path", videoPath));
                    return true;
                }
            return false;
        }
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        int i = s.indexOf("id=");
        int length = s.length();
        String substring = s.substring(i + 3, length);
        try {
            Long.valueOf(substring);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // false leaves opening the link to the SDK.
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK holds this listener statically, so clearing it stops taps from reaching a
        // destroyed activity.
        RongIM.setConversationBehaviorListener(null);
    }

}
