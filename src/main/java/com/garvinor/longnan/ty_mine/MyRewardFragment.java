/*
 * Shows a paged list of rewards fetched from "rewards/", filtered by the "user" argument when the
 * fragment has one. onRefresh clears mNextUrl so getData loads the first page and replaces mList,
 * while onLoadmore follows the next URL from the last response and appends, or only closes the
 * indicator when there is none. A "refresh_reward" event on the bus triggers a refresh.
 */
package com.garvinor.longnan.ty_mine;

import android.content.Intent;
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
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseFragment;
import com.garvinor.longnan.message.MessageEvent;
import com.garvinor.longnan.ty_home.bean.OwnerBean;
import com.garvinor.longnan.ty_mine.bean.RewardListBean;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.EmptyWrapper;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.utils.DataConvertUtil;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;

public class MyRewardFragment extends BaseFragment {
    private View mView;
    private ArrayList<RewardListBean.ResultsBean> mList;
    private RecyclerView mRecycler;
    private EmptyWrapper mAdapter;
    /**
     * Created once per view and holds only the "user" filter, which is reused for every page
     * request.
     */
    private HttpParams mParams;
    /**
     * Null or empty means the next request fetches the first page; it is set from each response's
     * next value.
     */
    private String mNextUrl;

    @Override
    protected View onCreatingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_reward, null);
        // initView creates mList and the adapter that the getData callback fills, so it must run
        // before getData.
        initView();
        mParams = new HttpParams();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments no user filter is added and all rewards the endpoint returns are
            // listed.
            mParams.put("user", bundle.getString("user"));
        }

        getData();
        // Registered for the whole view lifetime and unregistered in onDestroyView, so a view made
        // again registers again. "refresh_reward" events arrive even while the fragment is stopped.
        EventBus.getDefault().register(this);
        return mView;
    }

    private void initView() {
        initRefreshLayout(mView);
        mRecycler = (RecyclerView) mView.findViewById(R.id.recycler);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(manager);
        mRecycler.setHasFixedSize(false);
        setAdapter();
    }

    private void setAdapter() {
        mList = new ArrayList<>();
        CommonAdapter adapter = new CommonAdapter<RewardListBean.ResultsBean>(getContext(), R.layout.item_my_reward, mList) {
            @Override
            protected void convert(ViewHolder holder, RewardListBean.ResultsBean bean, int position) {
                // Avatar, name and the id used for the profile link come from the nested
                // OwnerBean; text, amount and time come from the reward itself.
                final OwnerBean by = bean.getBy();
                holder.setImageUrl(R.id.img_avatar, by.getAvatar());
                holder.setText(R.id.tx_name, by.getName());
                holder.setText(R.id.tx_txt, bean.getTxt());
                // The amount gets a leading space and the 个豆 unit, so 5 is shown as " 5个豆".
                holder.setText(R.id.tx_amount, " " + bean.getAmount() + "个豆");
                holder.setText(R.id.tx_time, DataConvertUtil.convertTime(bean.getCreated_time()));
                final String id = by.getId();
                holder.setOnClickListener(R.id.img_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The avatar tap opens HomePageActivity only when the owner id is
                        // non-empty; otherwise it does nothing.
                        if (!TextUtils.isEmpty(id)) {
                            Intent intent = new Intent(getContext(), HomePageActivity.class).putExtra("user", id);
                            startActivity(intent);
                        }
                    }
                });
            }
        };

        mAdapter = new EmptyWrapper(adapter);
        mAdapter.setEmptyView(R.layout.empty_view);
        mRecycler.setAdapter(mAdapter);
    }

    private void getData() {
        HttpUtil.get(TextUtils.isEmpty(mNextUrl) ? "rewards/" : mNextUrl, mParams, new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                RewardListBean rBean = JSONObject.parseObject(result, RewardListBean.class);
                // The same empty mNextUrl that chose the "rewards/" URL makes this response
                // replace the list instead of appending to it.
                if (TextUtils.isEmpty(mNextUrl)) {
                    mList.clear();
                }
                mList.addAll(rBean.getResults());
                mAdapter.notifyDataSetChanged();
                // A null or empty next value ends paging, so later load-more calls only close the
                // indicator.
                mNextUrl = rBean.getNext();
                closeRefresh();
                closeLoadmore();
            }

            @Override
            public void onError(String msg) {
                showMsg(msg);
                closeRefresh();
                closeLoadmore();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Null here and empty strings are treated alike through TextUtils.isEmpty.
        mNextUrl = null;
        getData();
    }

    @Override
    public void onLoadmore() {
        if (TextUtils.isEmpty(mNextUrl)) {
            closeLoadmore();
        } else {
            getData();
        }
    }

    public void onEventMainThread(MessageEvent event) {
        String msg = event.getMessage();
        if ("refresh_reward".equals(msg)) {
            onRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is destroyed, matching the register call in onCreatingView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
