/**
 * Stand-in for the RongCloud IM kit's ConversationListFragment (not available here): the stored
 * conversations of the types named in its Uri's query, one text row each (name and latest
 * message), most recent first. A tap goes to the conversation list behaviour listener; unless that
 * handles it, the conversation is opened with {@link RongIM#startConversation}.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * Rows carry only a name and the latest message's text, without the portraits, unread counts and
 * times that the real kit's list shows. onConversationPortraitClick and
 * onConversationPortraitLongClick are never called here.
 */
public class ConversationListFragment extends Fragment {
    private Uri mUri;
    private LinearLayout mList;

    /** e.g. rong://pkg/conversationlist?private=false: each query key names a listed conversation type. */
    public void setUri(Uri uri) {
        mUri = uri;
        showConversations();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getContext());
        mList = new LinearLayout(getContext());
        mList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mList);
        EventBus.getDefault().register(this);
        showConversations();
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onEventMainThread(Message message) {
        showConversations();
    }

    public void onEventMainThread(UserInfo userInfo) {
        showConversations();
    }

    private void showConversations() {
        if (mList == null || mUri == null) {
            return;
        }
        mList.removeAllViews();
        for (final Conversation conversation : RongIMClient.getInstance().getConversationList()) {
            if (mUri.getQueryParameter(conversation.getConversationType().getName()) == null) {
                continue;
            }
            final String title = MessageTexts.nameOf(conversation.getTargetId());
            TextView row = new TextView(getContext());
            row.setPadding(32, 24, 32, 24);
            row.setTextSize(15);
            row.setText(title + "\n" + MessageTexts.bodyOf(conversation.getLatestMessage()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                    if (listener == null || !listener.onConversationClick(v.getContext(), v, new UIConversation(conversation))) {
                        RongIM.getInstance().startConversation(v.getContext(), conversation.getConversationType(),
                                conversation.getTargetId(), title);
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                    return listener != null && listener.onConversationLongClick(v.getContext(), v, new UIConversation(conversation));
                }
            });
            mList.addView(row);
        }
        if (mList.getChildCount() == 0) {
            TextView empty = new TextView(getContext());
            empty.setPadding(32, 48, 32, 48);
            empty.setText("暂无会话");
            mList.addView(empty);
        }
    }
}
