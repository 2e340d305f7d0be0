/*
 * Shows a paged list of comment-reply notifications, requested from sys/notifications/ with type
 * 2. Each row can be opened or deleted. onCreating builds the views, fixes the type in mParams and
 * loads the first page. onRefresh clears mNextUrl so getData starts over, and onLoadmore follows
 * the next-page link that the previous reply stored. Every callback changes the shared mList and
 * then notifies the EmptyWrapper, which shows the empty layout when no rows remain.
 */
package com.garvinor.longnan.message.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.message.bean.MsgListBean;
import com.garvinor.longnan.ty_home.CommentDetailActivity;
import com.garvinor.longnan.ty_home.PostDetailActivity;
import com.garvinor.longnan.ty_home.bean.OwnerBean;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.EmptyWrapper;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.utils.DataConvertUtil;
import com.umeng.socialize.utils.ContextUtil;

import java.util.ArrayList;

public class ReplyActivity extends BaseAutoActivity{
    private RecyclerView		mRecycler;
    /**
     * Wraps the row adapter so empty_view shows in place of rows when mList is empty. List changes
     * are notified through it.
     */
    private EmptyWrapper mAdapter;
    private ArrayList<MsgListBean.ResultsBean> mList;// 数据
    /**
     * Reused for every page request. It holds only type 2.
     */
    private HttpParams mParams;
    /**
     * Next-page URL from the last successful reply. Empty or null means getData requests the first
     * page.
     */
    private String mNextUrl;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_notification;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        // Runs first because it creates mList and mAdapter, which the reply callback fills and
        // notifies.
        initView();

        mParams = new HttpParams();
        mParams.put("type", 2);
        getData();
    }

    private void initView() {
        setBack();
        setTitle("评论回复");
        initRefreshLayout();

        mRecycler = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ContextUtil.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setHasFixedSize(false);
        setAdapter();
    }

    private void setAdapter() {
        mList = new ArrayList<>();
        CommonAdapter adapter = new CommonAdapter<MsgListBean.ResultsBean>(this, R.layout.item_reply, mList) {
            @Override
            protected void convert(ViewHolder holder, final MsgListBean.ResultsBean bean, final int position) {
                OwnerBean by = bean.getBy();
                // A row without a sender skips the avatar and name. Time and content are still
                // bound.
                if (by != null) {
                    holder.setImageUrl(R.id.img_avatar, by.getAvatar());
                    holder.setText(R.id.tx_name, by.getName());
                }
                holder.setText(R.id.tx_time, DataConvertUtil.convertTime(bean.getCreated_time()));
                holder.setText(R.id.tx_content, bean.getDesc());

                holder.setOnClickListener(R.id.tx_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is removed by its id only after the server confirms.
                        delete(bean.getId());
                    }
                });
                holder.setOnClickListener(R.id.ly_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        String action = bean.getAction();
                        // Only post and comment open a screen, passing getObject as the id extra.
                        // Other actions open nothing, but the entry is still marked read below.
                        switch (action) {
                            case "post"://帖子
                                intent.setClass(ReplyActivity.this, PostDetailActivity.class);
                                intent.putExtra("id", bean.getObject());
                                startActivity(intent);
                                break;
                            case "comment": // 评论
                                intent.setClass(ReplyActivity.this, CommentDetailActivity.class);
                                intent.putExtra("id", bean.getObject());
                                startActivity(intent);
                                break;
                        }
                        // Sent without waiting for its result. The row is not changed locally
                        // either way.
                        markRead(bean.getId());
                    }
                });
            }
        };
        mAdapter = new EmptyWrapper<>(adapter);
        mAdapter.setEmptyView(R.layout.empty_view);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * 标记已读
     */
    private void markRead(String ids) {
        HttpParams params = new HttpParams();
        params.put("ids", ids);
        // Both callbacks are empty, so success and failure alike leave mList untouched.
        HttpUtil.get("sys/notification/mark_read/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onError(String errMsg) {

            }
        });
    }

    /**
     * 删除
     */
    private void delete(final String ids) {
        HttpParams params = new HttpParams();
        // The single id of the tapped row. The success callback matches rows against the same
        // value.
        params.put("ids", ids);
        HttpUtil.get("sys/notification/delete/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                // Removed by id, as a refresh or another delete that lands before this reply shifts
                // the rows.
                for (int i = 0; i < mList.size(); i++) {
                    if (ids.equals(mList.get(i).getId())) {
                        mList.remove(i);
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
                // Shows the message field of the server's reply. On error the error text is shown
                // instead and the row stays.
                showMsg(JSONObject.parseObject(json).getString("message"));
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    private void getData() {
        // For example, the first call requests sys/notifications/ with type 2. If that reply
        // carries a next link, the next load-more requests it, still with mParams.
        String url = TextUtils.isEmpty(mNextUrl) ? "sys/notifications/" : mNextUrl;
        final boolean firstPage = TextUtils.isEmpty(mNextUrl);
        HttpUtil.get(url, mParams, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                MsgListBean msgListBean = JSONObject.parseObject(json, MsgListBean.class);
                // Decided when the request was sent, so only first-page replies clear old rows,
                // even when a refresh and a load-more reply cross.
                if (firstPage) mList.clear();
                mList.addAll(msgListBean.getResults());
                mAdapter.notifyDataSetChanged();
                // Replaced by each reply's next link. Once the last page arrives it is empty, and
                // onLoadmore then stops fetching.
                mNextUrl = msgListBean.getNext();
                // The same callback serves the initial load, refresh and load-more, so both
                // indicators are closed whichever one started it.
                closeRefresh();
                closeLoadmore();
            }

            @Override
            public void onError(String errMsg) {
                // On failure the list and cursor stay unchanged, so the same page can be requested
                // again.
                showMsg(errMsg);
                closeRefresh();
                closeLoadmore();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing the cursor makes getData fetch the first page, whose reply replaces mList.
        mNextUrl = null;
        getData();
    }

    @Override
    public void onLoadmore() {
        // An empty cursor means no further page exists, so only the load-more indicator is closed.
        if (!TextUtils.isEmpty(mNextUrl))
            getData();
        else closeLoadmore();
    }
}
