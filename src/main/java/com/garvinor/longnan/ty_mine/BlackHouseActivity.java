/*
 * Shows a paged list of sanction records in a RecyclerView, with a header view on top. The header
 * has four tappable areas and up to two notification rows filled from the app config. getData
 * requests "blacks/" for the first page and then the server's next-page URL kept in mNextUrl. An
 * empty mNextUrl marks a fresh first page, which replaces the list. Pull-to-refresh clears that
 * URL, and load-more follows it until the server returns none.
 */
package com.garvinor.longnan.ty_mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.app.bean.AppConfigBean;
import com.garvinor.longnan.ty_home.bean.OwnerBean;
import com.garvinor.longnan.ty_mine.bean.BlackHouseBean;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.HeaderAndFooterWrapper;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.utils.DataConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class BlackHouseActivity extends BaseAutoActivity implements View.OnClickListener {

    private RecyclerView mRecycler;
    private ArrayList<BlackHouseBean.ResultsBean> mList;
    private HeaderAndFooterWrapper mAdapter;
    private View mLy_notification1, mLy_notification2;
    private TextView mTx_notification1, mTx_notification2;
    /**
     * Next-page URL from the last response; null or empty means the next request is the first
     * page, and also that load-more has nothing left to fetch.
     */
    private String mNextUrl;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_black_house;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        setBack();
        setTitle("小黑屋");
        initRefreshLayout();
        mRecycler = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setHasFixedSize(false);
        // setAdapter must come before getData because the request callback writes into mList and
        // notifies mAdapter, both created there.
        setAdapter();
        getData();
    }

    /**
     * Wraps the item adapter in HeaderAndFooterWrapper so the inflated header sits above the
     * records; mList is the backing list that getData fills.
     */
    private void setAdapter() {
        mList = new ArrayList<>();
        CommonAdapter<BlackHouseBean.ResultsBean> commonAdapter = new CommonAdapter<BlackHouseBean.ResultsBean>(this, R.layout.item_black_house, mList) {
            @Override
            protected void convert(ViewHolder holder, BlackHouseBean.ResultsBean bean, int position) {
                OwnerBean owner = bean.getOwner();
                holder.setImageUrl(R.id.img_avatar, owner.getAvatar());
                holder.setText(R.id.tx_name, owner.getName());
                holder.setText(R.id.tx_time, DataConvertUtil.convertTime(bean.getCreated_time()));
                holder.setText(R.id.tx_content, bean.getTxt());
                holder.setImageUrl(R.id.img_admin, bean.getAdmin().getAvatar());
                holder.setText(R.id.tx_sanction_name, bean.getSanction_name());
                holder.setText(R.id.tx_sanction_result, bean.getSanction_result());
                String note = bean.getNote();
                // The annotation row is shown only when the record has a non-empty note; its text
                // is set in either case.
                holder.setVisible(R.id.tx_desc, !TextUtils.isEmpty(note));
                holder.setText(R.id.tx_desc, "批注：" + note);
            }
        };
        // Inflated without a parent because the wrapper, not a layout, places the header.
        View head = View.inflate(this, R.layout.head_black_house, null);
        initHead(head);
        // Runs after initHead, because its callback writes into the notification views and fields
        // that initHead assigns.
        getHeadData();
        mAdapter = new HeaderAndFooterWrapper(commonAdapter);
        mAdapter.addHeaderView(head);
        mRecycler.setAdapter(mAdapter);
    }

    private void initHead(View head) {
        head.findViewById(R.id.ly_belief).setOnClickListener(this);
        head.findViewById(R.id.ly_notification).setOnClickListener(this);
        head.findViewById(R.id.ly_punish).setOnClickListener(this);
        head.findViewById(R.id.ly_publicity).setOnClickListener(this);
        mLy_notification1 = head.findViewById(R.id.ly_notification1);
        mLy_notification2 = head.findViewById(R.id.ly_notification2);
        mTx_notification1 = (TextView) head.findViewById(R.id.tx_notification1);
        mTx_notification2 = (TextView) head.findViewById(R.id.tx_notification2);
    }

    private void getHeadData() {
        AppConfigUtil.getAppConfig(new AppConfigUtil.AppConfigCallback() {
            @Override
            public void onSuccess(AppConfigBean appConfig) {
                List<AppConfigBean.NotificationBean> notifications = appConfig.getNew_notifications();
                // With a null or empty list, both notification rows keep their inflated content
                // and get no click listener.
                if (notifications != null && notifications.size() > 0) {
                    final AppConfigBean.NotificationBean notifi1 = notifications.get(0);
                    mTx_notification1.setText(notifi1.getName());
                    mLy_notification1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startH5ByUrl(notifi1.getUrl());
                        }
                    });
                    // The second row is filled only when at least two notifications exist; entries
                    // after the second are ignored.
                    if (notifications.size() > 1) {
                        final AppConfigBean.NotificationBean notifi2 = notifications.get(1);
                        mTx_notification2.setText(notifi2.getName());
                        mLy_notification2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startH5ByUrl(notifi2.getUrl());
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_belief:
                startH5ByName("belief");
                break;
            case R.id.ly_notification:
                startH5ByName("notifys");
                break;
            case R.id.ly_punish:
                startActivity(new Intent(this, MyPunishActivity.class));
                break;
            case R.id.ly_publicity:
                break;
        }
    }

    private void getData() {
        // On the first call mNextUrl is null, so "blacks/" is requested; a response whose next is
        // some URL makes the following load-more request that URL instead.
        HttpUtil.get(TextUtils.isEmpty(mNextUrl) ? "blacks/" : mNextUrl, null, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                BlackHouseBean bean = JSONObject.parseObject(json, BlackHouseBean.class);
                // Only a first-page response clears the list; later pages are appended, so
                // load-more grows the list in order.
                if (TextUtils.isEmpty(mNextUrl)) mList.clear();
                mList.addAll(bean.getResults());
                // Notifies the wrapper rather than the inner adapter, so positions stay shifted by
                // the header.
                mAdapter.notifyDataSetChanged();
                // Stored after appending; an empty next makes onLoadmore stop at the last page.
                mNextUrl = bean.getNext();
                closeRefresh();
                closeLoadmore();
            }

            @Override
            public void onError(String errMsg) {
                // mNextUrl is left unchanged on error, so the next load-more retries the same
                // page.
                showMsg(errMsg);
                closeRefresh();
                closeLoadmore();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing the URL makes getData request the first page and replace the whole list.
        mNextUrl = null;
        getData();
    }

    @Override
    public void onLoadmore() {
        // Without a next URL, the load-more indicator is just closed and no request is made.
        if(!TextUtils.isEmpty(mNextUrl)) getData();
        else closeLoadmore();
    }
}
