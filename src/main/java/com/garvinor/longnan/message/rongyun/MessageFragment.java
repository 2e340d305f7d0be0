package com.garvinor.longnan.message.rongyun;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseFragment;
import com.garvinor.longnan.message.MessageEvent;
import com.garvinor.longnan.message.view.LikeActivity;
import com.garvinor.longnan.message.view.NotificationActivity;
import com.garvinor.longnan.message.view.ReplyActivity;
import com.garvinor.utils.PreferencesUtil;

import io.rong.eventbus.EventBus;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

public class MessageFragment extends BaseFragment implements View.OnClickListener {
    private View mView;
    private TextView mTx_count_system;
    private TextView mTx_count_comment;
    private TextView mTx_count_like;


    @Override
    protected View onCreatingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_message, null);

        initView();
        initConversationList();

        // Registered here and unregistered in onDestroyView, so a view made again registers again.
        EventBus.getDefault().register(this);//注册EventBus
        return mView;
    }


    private void initView() {
        mView.findViewById(R.id.ly_system).setOnClickListener(this);
        mView.findViewById(R.id.ly_comment).setOnClickListener(this);
        mView.findViewById(R.id.ly_thumb_up).setOnClickListener(this);
        mTx_count_system = (TextView) mView.findViewById(R.id.tx_count_system);
        mTx_count_comment = (TextView) mView.findViewById(R.id.tx_count_comment);
        mTx_count_like = (TextView) mView.findViewById(R.id.tx_count_like);

        // setCount writes to the three badge views, so they must be assigned first.
        setCount();
    }

    /**
     * Re-reads all three counts on each call, so any code that changes a key and posts
     * "notification" sees its badge update.
     */
    private void setCount() {
        int countSystem = PreferencesUtil.getInt(getContext(), "noti_system", 0);
        int countComment = PreferencesUtil.getInt(getContext(), "noti_comment", 0);
        int countLike = PreferencesUtil.getInt(getContext(), "noti_like", 0);

        // Counts above 99 show as "99"; for example, 150 becomes "99". A count of 0 or below hides
        // the badge.
        if (countSystem > 99) countSystem = 99;
        mTx_count_system.setText(String.valueOf(countSystem));
        mTx_count_system.setVisibility(countSystem > 0 ? View.VISIBLE : View.GONE);

        if (countComment > 99) countComment = 99;
        mTx_count_comment.setText(String.valueOf(countComment));
        mTx_count_comment.setVisibility(countComment > 0 ? View.VISIBLE : View.GONE);

        if (countLike > 99) countLike = 99;
        mTx_count_like.setText(String.valueOf(countLike));
        mTx_count_like.setVisibility(countLike > 0 ? View.VISIBLE : View.GONE);
    }

    private void initConversationList() {
        ConversationListFragment listFragment = new ConversationListFragment();
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.CUSTOMER_SERVICE.getName(), "false")
                .build();

        listFragment.setUri(uri);
        // The child fragment manager is used, so the list goes with this fragment; a view made
        // again gets back the list already added, so it is added only once.
        if (getChildFragmentManager().findFragmentById(R.id.rong_content) != null) return;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.rong_content, listFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ly_system:
                // Each entry acts only when checkIsLogin returns true; otherwise its count and
                // badge stay as they are.
                if (checkIsLogin()) {
                    PreferencesUtil.putInt(getContext(), "noti_system", 0);
                    // The event also reaches this fragment's own onEventMainThread, which re-runs
                    // setCount, so the badge just zeroed disappears.
                    EventBus.getDefault().post(new MessageEvent("notification"));
                    startActivity(new Intent(getContext(), NotificationActivity.class));
                }
                break;
            case R.id.ly_comment:
                if (checkIsLogin()) {
                    PreferencesUtil.putInt(getContext(), "noti_comment", 0);
                    EventBus.getDefault().post(new MessageEvent("notification"));
                    startActivity(new Intent(getContext(), ReplyActivity.class));
                }
                break;
            case R.id.ly_thumb_up:
                if (checkIsLogin()) {
                    PreferencesUtil.putInt(getContext(), "noti_like", 0);
                    EventBus.getDefault().post(new MessageEvent("notification"));
                    startActivity(new Intent(getContext(), LikeActivity.class));
                }
                break;
        }
    }

    /**
     * EventBus calls a method with this name on the main thread for each posted MessageEvent, so
     * setCount can touch views directly; events other than "notification" are ignored here.
     */
    public void onEventMainThread(MessageEvent event) {
        String msg = event.getMessage();
        if ("notification".equals(msg)) {
            setCount();
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreatingView, so events never reach a fragment whose
        // views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

}
