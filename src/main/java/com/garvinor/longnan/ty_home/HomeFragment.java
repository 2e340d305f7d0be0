/*
 * Builds the home screen's tab strip from the app configuration. When the view is created, it asks
 * AppConfigUtil for a fresh config. Only on success does initView wire the search and post buttons
 * and create one PostFragment page per post tag, passing the tag id as "category". The tag with id
 * "3" is dropped first, so it never gets a page.
 */
package com.garvinor.longnan.ty_home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseFragment;
import com.garvinor.longnan.app.bean.AppConfigBean;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.adapter.viewpager.TabFragmentPagerAdapter;
import com.garvinor.ui.view.SlidingTabLayout;

import java.util.Iterator;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener{

    private View mView;
    private SlidingTabLayout mSlidingTabs;
    private ViewPager mViewPager;
    
    @Override
    protected View onCreatingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is returned at once; it is filled in only after the config arrives.
        mView=inflater.inflate(R.layout.fragment_home,null);
        // Until this request succeeds, the buttons have no listeners and the pager has no adapter.
        getAppConfig();
        return mView;
    }

    private void getAppConfig() {
        AppConfigUtil.refreshAppConfig(new AppConfigUtil.AppConfigCallback() {
            @Override
            public void onSuccess(AppConfigBean appConfig) {
                // The answer may come after the user has left the screen; a detached fragment
                // builds no tabs.
                if (!isAdded()) {
                    return;
                }
                List<AppConfigBean.PostTagsBean> post_tags = appConfig.getPost_tags();
                // Removing through the iterator avoids the ConcurrentModificationException that
                // list removal during a loop would throw; "3".equals also tolerates a null id.
                Iterator<AppConfigBean.PostTagsBean> iterator = post_tags.iterator();
                while (iterator.hasNext()){
                    String id = iterator.next().getId();
                    if("3".equals(id)){
                        iterator.remove();
                    }
                }
                initView(post_tags);
            }

            @Override
            public void onFailure(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    private void initView(List<AppConfigBean.PostTagsBean> post_tags) {
        View img_search=mView.findViewById(R.id.img_search);
        img_search.setOnClickListener(this);
        View img_post=mView.findViewById(R.id.img_post);
        img_post.setOnClickListener(this);

        mViewPager=(ViewPager)mView.findViewById(R.id.viewpager);
        // The child fragment manager keeps the pages tied to this fragment rather than to the
        // activity.
        TabFragmentPagerAdapter pagerAdapter=new TabFragmentPagerAdapter(getChildFragmentManager(),getActivity());
        for (int i=0;i<post_tags.size();i++) {
            AppConfigBean.PostTagsBean tagsBean=post_tags.get(i);
            Bundle bundle=new Bundle();
            bundle.putString("category",tagsBean.getId());
            pagerAdapter.addTab(tagsBean.getName(), PostFragment.class,bundle);
        }
        mViewPager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side of the current one alive, so switching to a nearby
        // tab does not recreate it.
        mViewPager.setOffscreenPageLimit(4);
        mSlidingTabs=(SlidingTabLayout)mView.findViewById(R.id.sliding_tabs);
        mSlidingTabs.setCustomTabView(R.layout.item_sliding_tab_home,R.id.tx_tab);
        mSlidingTabs.setViewPager(mViewPager);
        mSlidingTabs.setDividerColors(getResources().getColor(android.R.color.transparent));
        mSlidingTabs.setDividerPadding(40,40);
        mSlidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.theme));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_search) {
            startActivity(new Intent(getContext(), SearchPostActivity.class));

        } else if (id == R.id.img_post) {
            // Posting needs a logged-in user; searching does not.
            if (checkIsLogin()) {
                startActivity(new Intent(getContext(), PostNewActivity.class));
            }
        }
    }
}
