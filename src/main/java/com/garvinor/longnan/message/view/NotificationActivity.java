/*
 * Shows a paged list of announcements, requested from sys/notifications/ with type 1. Each row
 * shows a title, an optional cover image, a description and a formatted time. Tapping a row sends
 * the user to a web page, post, comment, product, user page or punishment list according to its
 * action, then marks the entry read. Paging works through mNextUrl: onRefresh empties it to
 * restart, onLoadmore requests it while it is set, and each reply stores the next link. Rows are
 * only opened here, never deleted.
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
import com.garvinor.longnan.ty_market.ProductDetailActivity;
import com.garvinor.longnan.ty_mine.HomePageActivity;
import com.garvinor.longnan.ty_mine.MyPunishActivity;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.EmptyWrapper;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.utils.DataConvertUtil;
import com.umeng.socialize.utils.ContextUtil;

import java.util.ArrayList;

/**
 * 龙南人公告
 */
public class NotificationActivity extends BaseAutoActivity {
    private RecyclerView		mRecycler;
    /**
     * Shows empty_view when mList has no rows. All list changes are notified through this wrapper.
     */
    private EmptyWrapper mAdapter;
    private ArrayList<MsgListBean.ResultsBean> mList;// 数据
    /**
     * Sent with every page request, and holds only type 1.
     */
    private HttpParams mParams;
    /**
     * Next-page URL from the last reply. When it is empty, getData requests the first page.
     */
    private String mNextUrl;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_notification;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        // Creates mList and mAdapter, which getData's callback depends on, so it runs first.
        initView();

        mParams=new HttpParams();
        mParams.put("type",1);
        getData();
    }

    private void initView(){
        setBack();
        setTitle("龙南人公告");
        initRefreshLayout();

        mRecycler= (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ContextUtil.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setHasFixedSize(false);
        setAdapter();
    }

    private void setAdapter(){
        mList=new ArrayList<>();
        CommonAdapter adapter=new CommonAdapter<MsgListBean.ResultsBean>(this,R.layout.item_notification,mList) {
            @Override
            protected void convert(ViewHolder holder, final MsgListBean.ResultsBean bean, int position) {
                // The creation time is converted with the pattern yyyy-MM-dd HH:mm.
                holder.setText(R.id.tx_time, DataConvertUtil.convertUTC2GMT(bean.getCreated_time(),"yyyy-MM-dd HH:mm"));
                holder.setText(R.id.tx_title,bean.getName());
                holder.setImageUrl(R.id.img_cover,bean.getCover());
                // Hidden when the cover string is null or empty, so text-only announcements show
                // no image area.
                holder.setVisible(R.id.img_cover,!TextUtils.isEmpty(bean.getCover()));
                holder.setText(R.id.tx_desc,bean.getDesc());

                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        String object=bean.getObject();
                        String action = bean.getAction();
                        // For h5, object is handed to startH5ByUrl as the page address. post,
                        // comment and product pass it as the id extra, user passes it under the
                        // key user, and my_black ignores it. Any other action opens nothing, but
                        // the entry is still marked read.
                        switch (action) {
                            case "h5"://公告
                                startH5ByUrl(object);
                                break;
                            case "post"://帖子
                                intent.setClass(NotificationActivity.this,PostDetailActivity.class);
                                intent.putExtra("id",object);
                                startActivity(intent);
                                break;
                            case "comment": // 评论
                                intent.setClass(NotificationActivity.this,CommentDetailActivity.class);
                                intent.putExtra("id",object);
                                startActivity(intent);
                                break;
                            case "product":// 商品
                                intent.setClass(NotificationActivity.this,ProductDetailActivity.class);
                                intent.putExtra("id",object);
                                startActivity(intent);
                                break;
                            case "user":
                                intent.setClass(NotificationActivity.this,HomePageActivity.class);
                                intent.putExtra("user",object);
                                startActivity(intent);
                                break;
                            case "my_black":
                                intent.setClass(NotificationActivity.this,MyPunishActivity.class);
                                startActivity(intent);
                                break;
                        }
                        // 标记已读
                        markRead(bean.getId());

                    }
                });
            }
        };
        mAdapter=new EmptyWrapper<>(adapter);
        mAdapter.setEmptyView(R.layout.empty_view);
        mRecycler.setAdapter(mAdapter);
    }
    /**
     * 标记已读
     */
    private void markRead(String ids){
        HttpParams params=new HttpParams();
        params.put("ids",ids);
        // Both callbacks are empty, so the result is ignored and the row stays as it is after a
        // failure.
        HttpUtil.get("sys/notification/mark_read/",params,new BaseCallback(){
            @Override
            public void onSuccess(String json) {

            }

            @Override
            public void onError(String errMsg) {

            }
        });
    }

    private void getData(){
        // For example, the first call requests sys/notifications/ with type 1. Once a reply
        // supplies a next link, load-more requests that link with the same parameters.
        String url=TextUtils.isEmpty(mNextUrl)?"sys/notifications/":mNextUrl;
        HttpUtil.get(url, mParams, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                MsgListBean msgListBean = JSONObject.parseObject(json, MsgListBean.class);
                // mNextUrl is read here before it is replaced below. An empty value clears the old
                // rows so that the first page replaces them; otherwise the page is appended.
                if (TextUtils.isEmpty(mNextUrl)) mList.clear();
                mList.addAll(msgListBean.getResults());
                mAdapter.notifyDataSetChanged();
                // After the last page this becomes empty, which makes onLoadmore stop requesting.
                mNextUrl =msgListBean.getNext();
                // One callback serves the initial load, refresh and load-more, so both indicators
                // are closed.
                closeRefresh();
                closeLoadmore();
            }

            @Override
            public void onError(String errMsg) {
                // On failure mList and mNextUrl are left unchanged, so the same page can be
                // requested again.
                showMsg(errMsg);
                closeRefresh();
                closeLoadmore();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor makes the next reply a first page, which replaces mList.
        mNextUrl=null;
        getData();
    }

    @Override
    public void onLoadmore() {
        // With no cursor there is no further page, so the indicator is only closed.
        if (!TextUtils.isEmpty(mNextUrl))
            getData();
        else closeLoadmore();
    }
}
