/**
 * Stand-in for the RongCloud IM kit's ConversationFragment (not available here): the messages of
 * the conversation named by its Uri as plain text rows (taps go to the conversation behaviour
 * listener), and a text box with a send button that sends through {@link RongIM}.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * Each message becomes one plain text row, where the real kit draws bubbles with portraits and
 * shows images and files themselves. Only taps and long taps on messages reach the behaviour
 * listener here, so its portrait and link callbacks are never made.
 */
public class ConversationFragment extends Fragment {
    private Conversation.ConversationType mConversationType;
    private String mTargetId;
    private LinearLayout mMessageList;
    private ScrollView mScrollView;
    private EditText mInput;

    /** The Uri ends with the conversation type and carries targetId, e.g. rong://pkg/conversation/private?targetId=rc_2. */
    public void setUri(Uri uri) {
        mConversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        mTargetId = uri.getQueryParameter("targetId");
        showMessages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        mScrollView = new ScrollView(getContext());
        mMessageList = new LinearLayout(getContext());
        mMessageList.setOrientation(LinearLayout.VERTICAL);
        mScrollView.addView(mMessageList);
        root.addView(mScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(getContext());
        mInput = new EditText(getContext());
        mInput.setHint("输入消息");
        inputBar.addView(mInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getContext());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mInput.getText().toString();
                if (mTargetId == null || TextUtils.isEmpty(text.trim())) {
                    return;
                }
                mInput.setText("");
                RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mConversationType, TextMessage.obtain(text)));
            }
        });
        inputBar.addView(send);
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        EventBus.getDefault().register(this);
        showMessages();
        return root;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /** A message was stored: shown when it belongs to this conversation. */
    public void onEventMainThread(Message message) {
        if (message.getConversationType() == mConversationType && TextUtils.equals(message.getTargetId(), mTargetId)) {
            showMessages();
        }
    }

    public void onEventMainThread(UserInfo userInfo) {
        showMessages();
    }

    /** The kit has no panel open to close, so the back key is never consumed here. */
    public boolean onBackPressed() {
        return false;
    }

    private void showMessages() {
        if (mMessageList == null || mConversationType == null) {
            return;
        }
        mMessageList.removeAllViews();
        for (final Message message : RongIMClient.getInstance().getMessages(mConversationType, mTargetId)) {
            TextView row = new TextView(getContext());
            row.setPadding(24, 16, 24, 16);
            row.setTextSize(15);
            row.setText(MessageTexts.nameOf(message.getSenderUserId()) + "：" + MessageTexts.bodyOf(message));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    if (listener != null) {
                        listener.onMessageClick(v.getContext(), v, message);
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    return listener != null && listener.onMessageLongClick(v.getContext(), v, message);
                }
            });
            mMessageList.addView(row);
        }
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
