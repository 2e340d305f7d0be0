/*
 * Lists the user's bean transactions in a paged list with pull-to-refresh and load-more. getData
 * fetches either the first page or the URL held in mNextUrl, so that one field decides both which
 * page comes next and whether the list is replaced or appended. onRefresh clears the field to
 * start over, and onLoadmore requests only while it is set. Each row shows the description, the
 * converted time and a signed amount, and opens its URL in a web page when tapped.
 */
package com.garvinor.longnan.ty_mine;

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
import com.garvinor.longnan.ty_mine.bean.PointFlowBean;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.EmptyWrapper;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.utils.DataConvertUtil;
import com.umeng.socialize.utils.ContextUtil;

import java.util.ArrayList;

/**
 * 豆豆明细
 */
public class PointFlowActivity extends BaseAutoActivity {
    private RecyclerView mRecycler;
    /**
     * Wraps the row adapter so that empty_view is shown while mList has no entries.
     */
    private EmptyWrapper mAdapter;
    private ArrayList<PointFlowBean.ResultsBean> mList;
    /**
     * The next-page URL from the last response; empty means the next request loads the first page,
     * and after the last page it marks that nothing more is left to load.
     */
    private String mNextUrl;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_point_flow;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        initView();
        getData();
    }

    private void initView() {
        setBack();
        setTitle("豆豆明细");
        // Sets up the base class's refresh layout, whose gestures call onRefresh and onLoadmore
        // below.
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
        // The adapter holds the same mList instance, so getData changes mList in place and then
        // notifies the wrapper.
        CommonAdapter adapter = new CommonAdapter<PointFlowBean.ResultsBean>(this, R.layout.item_point_flow, mList) {
            @Override
            protected void convert(ViewHolder holder, final PointFlowBean.ResultsBean bean, int position) {
                holder.setText(R.id.tx_name, bean.getTxt());
                holder.setText(R.id.tx_time, DataConvertUtil.convertTime(bean.getCreated_time()));

                int amount = bean.getAmount();
                TextView tx_amount = holder.getView(R.id.tx_amount);
                // 负数自带负号，只需给正数加上"+"
                tx_amount.setText((amount > 0 ? "+" : "") + amount + "豆豆");
                // Only gains are marked selected, so the layout can style them apart from spends;
                // an amount of 0 shows as "0豆豆" and is not selected.
                tx_amount.setSelected(amount > 0);

                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startH5ByUrl(bean.getUrl());
                    }
                });
            }
        };
        mAdapter = new EmptyWrapper<>(adapter);
        mAdapter.setEmptyView(R.layout.empty_view);
        mRecycler.setAdapter(mAdapter);
    }

    private void getData() {
        HttpUtil.get(TextUtils.isEmpty(mNextUrl) ? "balance/flow/" : mNextUrl, null, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                PointFlowBean bean = JSONObject.parseObject(json, PointFlowBean.class);
                // An empty mNextUrl means this reply is the first page, either from the first load
                // or after a refresh, so old rows are dropped instead of appended to.
                if (TextUtils.isEmpty(mNextUrl)) {
                    mList.clear();
                }
                mList.addAll(bean.getResults());
                mAdapter.notifyDataSetChanged();

                // Stored only after the rows are added; if the server returns no next link,
                // load-more stops requesting.
                mNextUrl = bean.getNext();
                // Both indicators are closed because either gesture may have started this request.
                closeRefresh();
                closeLoadmore();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
                closeRefresh();
                closeLoadmore();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing the cursor makes getData load the first page and replace the list.
        mNextUrl = null;
        getData();
    }

    @Override
    public void onLoadmore() {
        if (!TextUtils.isEmpty(mNextUrl)) {
            getData();
        } else {
            // No further page exists, so only the load-more indicator is stopped.
            closeLoadmore();
        }
    }
}
