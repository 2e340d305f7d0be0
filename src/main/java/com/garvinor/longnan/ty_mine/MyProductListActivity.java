/*
 * Shows three tabs of the same product-list fragment in a pager, each tab given a different
 * "status" argument, with a sliding tab strip above it. While started, it listens on EventBus for
 * "show_right_text", which enters an edit mode: the tabs are hidden, swiping is locked, and the
 * title and right text appear. Tapping the right text or pressing back leaves edit mode, restores
 * the tabs and paging, and posts "hide_edit_layout" for other subscribers.
 */
package com.garvinor.longnan.ty_mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.message.MessageEvent;
import com.garvinor.ui.adapter.viewpager.TabFragmentPagerAdapter;
import com.garvinor.ui.view.NoScrollViewPager;
import com.garvinor.ui.view.SlidingTabLayout;

import io.rong.eventbus.EventBus;

/**
 * 我的产品列表
 */
public class MyProductListActivity extends BaseAutoActivity implements View.OnClickListener {

    private TextView textRight, textTitle;

    private SlidingTabLayout mSlidingTabLayout;

    private NoScrollViewPager mViewPager;

    private TabFragmentPagerAdapter pagerAdapter;

    /**
     * Index i links this label, the fragment class in classArray and the status chosen in
     * setAdapterData, so all three must stay in the same order.
     */
    private final String[] textArray = {"出售中", "已下架", "不合格"};

    @SuppressWarnings("rawtypes")
    private final Class[] classArray = {MyProductListFragment.class, MyProductListFragment.class, MyProductListFragment.class};

    @Override
    protected int setContentViewID() {
        return R.layout.activity_product_list;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        super.setBack();
        // Must run before setAdapter below, because pagerAdapter is null until this builds it.
        setAdapterData();
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(pagerAdapter);
        // Keeps the two pages beside the current one alive, so all three tab fragments are
        // retained.
        mViewPager.setOffscreenPageLimit(2);
        // The "position" extra picks the starting tab; without it the first tab is shown.
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        mSlidingTabLayout = findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.item_sliding_tab, R.id.tx_tab);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setDividerColors(getResources().getColor(android.R.color.transparent));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.theme));
        mSlidingTabLayout.setDividerPadding(108, 108);

        textRight = findViewById(R.id.text_right);
        textTitle = findViewById(R.id.text_title);

        textRight.setOnClickListener(this);
    }

    private void setAdapterData() {
        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), this);
        for (int i = 0; i < textArray.length; i++) {
            Bundle bundle = new Bundle();
            // Status is not the tab index: tab 0 gets status 1, tab 1 gets 2, and tab 2 gets 0.
            switch (i) {
                case 0: // 出售中
                    bundle.putInt("status", 1);
                    break;
                case 1: // 已下架
                    bundle.putInt("status", 2);
                    break;
                case 2: // 不合格
                    bundle.putInt("status", 0);
                    break;
                default:
                    break;
            }
            pagerAdapter.addTab(textArray[i], classArray[i], bundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means events are received only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(MessageEvent event) {
        // Any other message is ignored.
        if ("show_right_text".equals(event.getMessage()))
            showRightText();
    }

    private void showRightText() {
        textTitle.setVisibility(View.VISIBLE);
        textRight.setVisibility(View.VISIBLE);
        // Locking paging and hiding the tabs keeps the user on the current page during edit mode.
        mViewPager.setPagingEnabled(false);
        mSlidingTabLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_right:
                finishEdit();
                break;
            default:
                break;
        }
    }

    private void finishEdit() {
        mSlidingTabLayout.setVisibility(View.VISIBLE);
        textRight.setVisibility(View.GONE);
        textTitle.setVisibility(View.GONE);
        mViewPager.setPagingEnabled(true);
        EventBus.getDefault().post(new MessageEvent("hide_edit_layout"));
    }

    @Override
    public void onBackPressed() {
        // A visible right text marks edit mode, so back leaves edit mode instead of closing the
        // activity.
        if (textRight.isShown()) { // 点击完成
            finishEdit();
        } else {
            super.onBackPressed();
        }
    }

}
