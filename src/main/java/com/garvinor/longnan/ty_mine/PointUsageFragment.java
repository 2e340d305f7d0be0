/*
 * Shows one of two item lists from the same balance/how/ response, chosen by the "type" argument:
 * TYPE_HOW shows the how entries, and any other value shows the usage entries. onCreatingView
 * reads the argument, inflates the layout, sets up the list and requests the data, in that order.
 * Each row shows a name and an optional count, and opens its URL when tapped.
 */
package com.garvinor.longnan.ty_mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseFragment;
import com.garvinor.longnan.ty_mine.bean.PointUsageBean;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.ViewHolder;

import java.util.ArrayList;

/**
 * 豆豆用途
 */
public class PointUsageFragment extends BaseFragment {

    /**
     * Values expected in the "type" fragment argument.
     */
    public static final int TYPE_HOW = 1;
    public static final int TYPE_USAGE = 2;

    private View mView;
    private RecyclerView mRecycler;
    private CommonAdapter<PointUsageBean.UsageBean> mAdapter;
    private ArrayList<PointUsageBean.UsageBean> mList;
    private int mType;//记录当前类型，用来判断显示哪组数据

    @Override
    protected View onCreatingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle without the key gives TYPE_HOW; with no bundle at all mType stays 0, and
            // getData then shows the usage list.
            mType = bundle.getInt("type", TYPE_HOW);
        }

        mView = View.inflate(getContext(), R.layout.fragment_point_usage, null);
        initView();
        getData();
        return mView;
    }

    private void initView() {
        mRecycler = (RecyclerView) mView.findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setHasFixedSize(false);

        setAdapter();
    }

    private void setAdapter() {
        mList = new ArrayList<>();
        mAdapter = new CommonAdapter<PointUsageBean.UsageBean>(getContext(), R.layout.item_point_usage, mList) {
            @Override
            protected void convert(ViewHolder holder, final PointUsageBean.UsageBean bean, int position) {
                holder.setText(R.id.tx_name, bean.getName());
                holder.setText(R.id.tx_count, bean.getCount());
                // The count is hidden when it is null or empty, so such rows show only the name.
                holder.setVisible(R.id.tx_count, !TextUtils.isEmpty(bean.getCount()));
                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startH5ByUrl(bean.getUrl());
                    }
                });
            }
        };
        mRecycler.setAdapter(mAdapter);
    }

    private void getData() {
        // Both types use the same endpoint; the fragment keeps just one of the two lists in the
        // reply.
        HttpUtil.get("balance/how/", null, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                PointUsageBean bean = JSONObject.parseObject(json, PointUsageBean.class);
                // Clearing before adding makes a repeated call replace the rows rather than
                // duplicate them.
                mList.clear();
                mList.addAll(mType == TYPE_HOW ? bean.getHow() : bean.getUsage());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }
}
