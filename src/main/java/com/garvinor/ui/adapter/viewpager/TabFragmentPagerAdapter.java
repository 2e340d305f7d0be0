/*
 * FragmentPagerAdapter built from three parallel lists that addTab keeps in step: page titles,
 * fragment classes and their argument bundles, all indexed by page position. getItem creates the
 * fragment for a position by class name with its bundle; FragmentPagerAdapter keeps fragments it
 * has created in the FragmentManager, so getItem runs for a position only when none is stored for
 * it yet.
 */
package com.garvinor.ui.adapter.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 按标题、Fragment 类和参数添加页面的 FragmentPagerAdapter；Fragment 在首次取页时创建。
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private final List<String> mTitles = new ArrayList<>();
    private final List<Class<?>> mClasses = new ArrayList<>();
    private final List<Bundle> mArgs = new ArrayList<>();

    public TabFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    public void addTab(String title, Class<?> clss, Bundle args) {
        mTitles.add(title);
        mClasses.add(clss);
        mArgs.add(args);
        // Tells an attached pager that the page count changed.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Fragment.instantiate needs a public no-argument constructor in the class; the bundle,
        // which may be null, becomes the fragment's arguments.
        return Fragment.instantiate(mContext, mClasses.get(position).getName(), mArgs.get(position));
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
