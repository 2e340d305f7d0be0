/*
 * Shows the user's point balance with two tabs below it. getData reads "balance" from
 * "account/my_balance/" into mTx_point. The tabs are two PointUsageFragment instances told apart
 * only by their "type" argument. The right title text opens PointFlowActivity. The charge button
 * opens PointChargeActivity for a result, and the balance is fetched again when any result comes
 * back.
 */
package com.garvinor.longnan.ty_mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.ui.adapter.viewpager.TabFragmentPagerAdapter;
import com.garvinor.ui.view.SlidingTabLayout;

public class MyPointActivity extends BaseAutoActivity implements View.OnClickListener {
    private TextView mTx_point;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabs;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_my_point;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        initView();
        // getData runs after initView because its success handler writes into mTx_point, which
        // initView looks up.
        getData();
    }

    private void initView() {
        setBack();
        // The "使用明细" text opens the usage history. Its click is matched by the id text_right, which
        // setRightText's view has.
        setTitle("豆豆");

        TextView tx_detail = setRightText("使用明细");
        tx_detail.setTextColor(getResources().getColor(R.color.theme));
        tx_detail.setOnClickListener(this);

        mTx_point = (TextView) findViewById(R.id.tx_point);
        Button btn_charge = (Button) findViewById(R.id.btn_charge);
        btn_charge.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        TabFragmentPagerAdapter pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), this);
        String[] tags = {"豆豆用途", "赚豆方式"};
        for (int i = 0; i < tags.length; i++) {
            Bundle bundle = new Bundle();
            // The first tab gets type 2 and the second type 1; the fragment class is the same, so
            // this value alone separates the two pages.
            bundle.putInt("type", i == 0 ? 2 : 1);
            pagerAdapter.addTab(tags[i], PointUsageFragment.class, bundle);
        }
        mViewPager.setAdapter(pagerAdapter);
        mSlidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabs.setCustomTabView(R.layout.item_sliding_tab, R.id.tx_tab);
        mSlidingTabs.setViewPager(mViewPager);
        mSlidingTabs.setDividerColors(getResources().getColor(android.R.color.transparent));
        mSlidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.theme));
    }

    private void getData() {
        // No query parameters are needed; the balance is read as text from the "balance" field of
        // the response.
        HttpUtil.get("account/my_balance/", null, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                mTx_point.setText(JSONObject.parseObject(json).getString("balance"));
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_right)
            startActivity(new Intent(this, PointFlowActivity.class));
        else if (id == R.id.btn_charge)
            startActivityForResult(new Intent(this, PointChargeActivity.class), 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The balance is reloaded for every returning result, whatever the request code or result
        // code, so a cancelled charge also triggers a fetch.
        getData();
    }
}
