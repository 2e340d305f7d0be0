/*
 * Hosts the user's favorites in two tabs. setAdapterData registers each title in textArray with
 * the fragment class at the same index in classArray, giving every tab a bundle with "isMIne" set
 * to true. initView then attaches the pager, opens the tab given by the "position" extra (default
 * 0) and binds the sliding tab strip to the pager.
 */
package com.garvinor.longnan.ty_mine;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.ty_home.PostFragment;
import com.garvinor.ui.adapter.viewpager.TabFragmentPagerAdapter;
import com.garvinor.ui.view.NoScrollViewPager;
import com.garvinor.ui.view.SlidingTabLayout;

public class MyFavoriteActivity extends BaseAutoActivity {

    /**
     * The titles are paired by index with classArray, and the loop runs over textArray.length, so
     * both arrays must keep the same length and order.
     */
    private final String[] textArray = {"宝贝", "帖子"};
    private final Class<?>[] classArray = {
            MyFavoriteProductFragment.class,
            PostFragment.class};
    private SlidingTabLayout mSlidingTabLayout;
    private NoScrollViewPager mViewPager;
    private TabFragmentPagerAdapter pagerAdapter;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_product_list;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        setBack();
        // The pager adapter has to exist before mViewPager.setAdapter is called just below.
        setAdapterData();
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(pagerAdapter);
        // A limit of 2 is more than the one remaining page, so both tabs stay alive when switching
        // between them.
        mViewPager.setOffscreenPageLimit(2);
        // Without a "position" extra the first tab opens.
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.item_sliding_tab, R.id.tx_tab);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setDividerColors(getResources().getColor(android.R.color.transparent));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.theme));
        mSlidingTabLayout.setDividerPadding(168, 168);
    }

    private void setAdapterData() {
        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), this);
        for (int i = 0; i < textArray.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isMIne", true);
            pagerAdapter.addTab(textArray[i], classArray[i], bundle);
        }
    }

}
