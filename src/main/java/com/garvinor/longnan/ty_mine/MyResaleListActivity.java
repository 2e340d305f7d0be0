/*
 * Hosts two tabs backed by the same resale-list fragment, told apart by a status value of 1 or 2,
 * and manages an edit mode for them through EventBus. A "show_right_text" event hides the tabs,
 * locks paging and shows the title and right-hand button. Tapping that button or pressing back
 * restores the tabs and posts "hide_edit_layout" back. The activity receives events only between
 * onStart and onStop.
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

public class MyResaleListActivity extends BaseAutoActivity implements View.OnClickListener {

    private TabFragmentPagerAdapter pagerAdapter;
    /**
     * Tab titles and fragment classes are paired by index; setAdapterData iterates textArray, so
     * both arrays must stay the same length.
     */
    private final String[] textArray = new String[]{"出售中", "已下架"};
    private final Class<?>[] classArray = new Class<?>[]{
            MyResaleListFragment.class, MyResaleListFragment.class};

    private SlidingTabLayout mSlidingTabLayout;
    private NoScrollViewPager mViewPager;
    private TextView textRight, textTitle;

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

        setAdapterData();

        mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both fragments alive while switching tabs, so each one's list state
        // survives.
        mViewPager.setOffscreenPageLimit(2);
        // The starting tab comes from the "position" extra and defaults to the first tab.
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.item_sliding_tab, R.id.tx_tab);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setDividerColors(getResources().getColor(android.R.color.transparent));
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.theme));
        mSlidingTabLayout.setDividerPadding(168, 168);

        textRight = (TextView) findViewById(R.id.text_right);
        textTitle = (TextView) findViewById(R.id.text_title);

        textRight.setOnClickListener(this);
    }

    /**
     * Gives each tab its own Bundle with the status its fragment receives: index 0 gets 1 and
     * index 1 gets 2. Any extra index would get an empty bundle.
     */
    private void setAdapterData() {

        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), this);

        Bundle bundle;

        for (int i = 0; i < textArray.length; i++) {
            bundle = new Bundle();
            switch (i) {
                case 0:
                    bundle.putInt("status", 1);
                    break;
                case 1:
                    bundle.putInt("status", 2);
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
        // Registering in onStart and unregistering in onStop means edit-mode events posted while
        // the screen is hidden are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Called on the main thread by EventBus for each MessageEvent; only the "show_right_text"
     * message enters edit mode.
     */
    public void onEventMainThread(MessageEvent event) {
        String msg = event.getMessage();
        if ("show_right_text".equals(msg)) {
            showRightText();
        }
    }

    /**
     * Enters edit mode; disabling paging and hiding the tabs stops the user from leaving the page
     * being edited.
     */
    private void showRightText() {
        textTitle.setVisibility(View.VISIBLE);
        textRight.setVisibility(View.VISIBLE);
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

    /**
     * Leaves edit mode and notifies the fragments so they can hide their edit controls.
     */
    private void finishEdit() {
        mSlidingTabLayout.setVisibility(View.VISIBLE);
        textRight.setVisibility(View.GONE);
        textTitle.setVisibility(View.GONE);
        mViewPager.setPagingEnabled(true);

        EventBus.getDefault().post(new MessageEvent("hide_edit_layout"));
    }

    @Override
    public void onBackPressed() {
        // The visibility of the right-hand button serves as the edit-mode flag, so back first
        // leaves edit mode and only a second press closes the screen.
        if (this.textRight.isShown()) {
            finishEdit();
        } else {
            super.onBackPressed();
        }
    }
}
