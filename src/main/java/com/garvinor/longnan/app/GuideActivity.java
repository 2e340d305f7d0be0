/*
 * Guide screen that shows five full-size images in a ViewPager, with a row of dots marking the
 * current page. It records in preferences that the guide has been shown. The go button only
 * appears on the last page, and it opens MainActivity and closes this screen. The pages and dots
 * live in two parallel lists that share indexes with ViewPager positions.
 */
package com.garvinor.longnan.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.garvinor.longnan.R;
import com.garvinor.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页。
 */
public class GuideActivity extends BaseAutoActivity {

    private ViewPager mViewPager;
    /**
     * These are prebuilt page views; the adapter hands them out by position instead of creating
     * new ones.
     */
    private List<View> mImgs;
    /**
     * Holds one dot per page, at the same index as its page.
     */
    private List<ImageView> mIndicators;
    private LinearLayout mLayoutIndicator;
    private Button mBtn_go;

    private int[] mImageRes;

    private GuideAdapter mAdapter;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_guide;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        initView();
    }

    /**
     * Preferences are updated before any view work, so even opening the guide once counts as it
     * having been shown.
     */
    private void initView() {
        //标记引导页已展示过
        PreferencesUtil.putBoolean(this, "is_guide", true);

        mImgs = new ArrayList<View>();
        mIndicators = new ArrayList<ImageView>();

        mLayoutIndicator = (LinearLayout) this.findViewById(R.id.ly_bottom);

        mBtn_go = (Button) findViewById(R.id.btn_go);
        // The button starts hidden and is only shown by onPageSelected on the last page.
        mBtn_go.setVisibility(View.GONE);
        mBtn_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                // The guide is finished so that pressing back in MainActivity does not return to
                // it.
                GuideActivity.this.finish();
            }
        });

        //载入引导页图片资源
        mImageRes = new int[]{
                R.drawable.guide01,
                R.drawable.guide02,
                R.drawable.guide03,
                R.drawable.guide04,
                R.drawable.guide05
        };
        // Each pass builds one page and one dot; with five resources this gives five pages and
        // five dots.
        for (int i = 0; i < mImageRes.length; i++) {
            //初始化引导页资源
            ImageView imgView = new ImageView(this);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(this)
                    .load(mImageRes[i])
                    .into(imgView);
            mImgs.add(imgView);

            //初始化引导页小圆点
            ImageView point = new ImageView(this);
            // These sizes are in pixels: 24x24 dots with a 24-pixel gap on the right.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(24, 24);
            params.setMargins(0, 0, 24, 0);
            point.setLayoutParams(params);
            mIndicators.add(point);
            //设置小圆点
            mLayoutIndicator.addView(point);
        }
        // The first dot is set by hand, because the page listener is only added further down.
        changePoint(0);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps up to three pages on each side of the current one attached; for example, on page 4
        // only page 0 is outside that range and gets destroyed.
        mViewPager.setOffscreenPageLimit(3);
        mAdapter = new GuideAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changePoint(position);
                // With five images this is true only at position 4.
                mBtn_go.setVisibility(position == mImageRes.length - 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 改变点图标
     *
     * @param position 被选中的点索引位置
     */
    private void changePoint(int position) {
        for (int i = 0; i < mIndicators.size(); i++) {
            ImageView point = mIndicators.get(i);
            // Exactly one dot gets the filled circle and the rest get the gray one.
            if (i == position) {
                point.setImageResource(R.drawable.bg_circle);
            } else {
                point.setImageResource(R.drawable.bg_circle_gray);
            }
        }
    }

    /**
     * Adapter over the fixed list of page views; each view serves as its own page key.
     */
    private class GuideAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The same stored view is removed so that it can be added again later, because a view
            // can only have one parent.
            container.removeView(mImgs.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mImgs.get(position);
            container.addView(view, 0);

            // The view is returned as the page key that isViewFromObject compares by identity.
            return view;
        }

        @Override
        public int getCount() {
            return mImgs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
