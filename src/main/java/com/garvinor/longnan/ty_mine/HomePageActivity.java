/*
 * Shows a user's profile page, either the signed-in user's own or someone else's, depending on
 * whether the "user" intent extra matches the stored user ID. onCreating reads that ID, then
 * initView wires the header views, three tab fragments that each get the same ID, and a listener
 * that restyles the header as it collapses. getData then fetches the profile and setData fills the
 * header from it. mUserInfoBean stays null until that first response arrives. Follow and reward
 * actions update that bean or fetch it again, and EventBus messages tell other screens to refresh.
 */
package com.garvinor.longnan.ty_mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.app.bean.UserInfoBean;
import com.garvinor.longnan.message.MessageEvent;
import com.garvinor.longnan.ty_home.PostFragment;
import com.garvinor.longnan.ty_home.PostNewActivity;
import com.garvinor.longnan.ty_live.LiveCircleActivity;
import com.garvinor.longnan.ty_market.ShopDetailActivity;
import com.garvinor.longnan.ui.RewardPop;
import com.garvinor.longnan.ui.SharePop;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.longnan.utils.ShareUtil;
import com.garvinor.ui.adapter.viewpager.TabFragmentPagerAdapter;
import com.garvinor.ui.view.SlidingTabLayout;
import com.garvinor.utils.PhoneUtil;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;

/**
 * 我的首页 || 他人首页
 */

public class HomePageActivity extends BaseAutoActivity implements View.OnClickListener {

    /**
     * The back, more, reward and point icons are restyled by the app bar offset listener: they
     * swap image or selected state between the expanded and collapsed header.
     */
    private ImageView mImg_back;
    private ImageView mImg_more;
    private ImageView mImg_reward;
    private ImageView mImg_shine;
    private ImageView mImg_point;

    private RewardPop mRewardPop;
    private SharePop mSharePop;

    /**
     * ID of the profile owner, from the "user" extra. It is sent as "id" to the profile and follow
     * requests, as "target_user" to the reward request, and put into each tab's arguments.
     */
    private String mUserID;
    /**
     * Null until the first successful profile response; each later getData replaces it with a new
     * object.
     */
    private UserInfoBean mUserInfoBean;
    private View mLy_collapse;
    private ImageView mImg_avatar;
    private TextView mTx_name;
    private TextView mTx_fans_count;
    private TextView mTx_like_count;
    private TextView mTx_days;
    private ImageView mImg_follow;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabs;

    /**
     * 导航标题和Fragment
     */
    private final String[] textArray = new String[]{"帖子", "评论", "获豆"};
    /**
     * Index-aligned with textArray: initView pairs textArray[i] with classArray[i], so both arrays
     * need the same length and order. setData later rewrites the title of tab index 2 with the
     * reward count.
     */
    private final Class<?>[] classArray = new Class<?>[]{PostFragment.class, MyCommentsFragment.class, MyRewardFragment.class};
    private TextView mTx_name_bar;
    private TextView mTx_reward;
    private ImageView mImg_function;
    private ImageView mImg_avatar_bar;
    /**
     * True only when the profile belongs to the signed-in user. It hides the follow and reward
     * controls, keeps the chat button hidden and turns off the report option.
     */
    private boolean isMine;
    private ImageView mImg_goto;
    private ImageView mImg_post;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_homepage;
    }

    //设置透明状态栏
    @Override
    public void setStatusBarColor(int statusColor) {
        View decorView = this.getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        if (Build.VERSION.SDK_INT == 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        // If the extra is missing, mUserID is null, equals(null) returns false, and the page is
        // treated as another user's.
        mUserID = getIntent().getStringExtra("user");
        isMine = AppConfigUtil.getUserID().equals(mUserID);

        // isMine must be set before initView, which uses it for visibility; getData comes after
        // because its callback writes to the views found here.
        initView();
        getData();
    }

    private void initView() {
        mImg_back = setBack();
        mImg_more = (ImageView) findViewById(R.id.img_more);
        mImg_more.setOnClickListener(this);
        mLy_collapse = findViewById(R.id.ly_collapse);
        mImg_avatar = (ImageView) findViewById(R.id.img_avatar);
        mImg_avatar_bar = (ImageView) findViewById(R.id.img_avatar_bar);
        mImg_goto = (ImageView) findViewById(R.id.img_goto);
        mImg_goto.setOnClickListener(this);
        mTx_name = (TextView) findViewById(R.id.tx_name);
        mTx_name_bar = (TextView) findViewById(R.id.tx_name_bar);
        mTx_fans_count = (TextView) findViewById(R.id.tx_fans_count);
        mTx_like_count = (TextView) findViewById(R.id.tx_like_count);
        mTx_days = (TextView) findViewById(R.id.tx_days);
        mImg_follow = (ImageView) findViewById(R.id.img_follow);
        mImg_follow.setOnClickListener(this);
        mImg_follow.setVisibility(isMine ? View.GONE : View.VISIBLE);
        View ly_reward = findViewById(R.id.ly_reward);
        ly_reward.setOnClickListener(this);
        ly_reward.setVisibility(isMine ? View.GONE : View.VISIBLE);
        mImg_reward = (ImageView) findViewById(R.id.img_reward);
        mImg_shine = (ImageView) findViewById(R.id.img_shine);
        mImg_point = (ImageView) findViewById(R.id.img_point);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);


        TabFragmentPagerAdapter pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), this);
        for (int i = 0; i < textArray.length; i++) {
            // Each tab gets its own Bundle carrying the owner ID, so every fragment loads this
            // user's content rather than the viewer's.
            Bundle args = new Bundle();
            args.putString("user", mUserID);
            pagerAdapter.addTab(textArray[i], classArray[i], args);
        }
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOffscreenPageLimit(4);

        mSlidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabs.setCustomTabView(R.layout.item_sliding_tab, R.id.tx_tab);
        mSlidingTabs.setViewPager(mViewPager);
        mSlidingTabs.setDividerColors(getResources().getColor(android.R.color.transparent));
        mSlidingTabs.setDividerPadding(120, 120);
        mSlidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.theme));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toolbar.getLayoutParams();

        // The top margin equals the status bar height, so the toolbar sits below the transparent
        // status bar set up in setStatusBarColor.
        layoutParams.setMargins(0, PhoneUtil.getStatusBarHeights(this), 0, 0);

        final View ly_account = findViewById(R.id.ly_account);
        final View ly_avatar = findViewById(R.id.ly_avatar);
        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // i is the app bar's vertical offset: 0 when fully expanded, falling toward minus
                // getTotalScrollRange as it collapses. Fully expanded means white icons,
                // unselected states and the large avatar.
                if (i == 0) {
                    mImg_back.setImageResource(R.drawable.ic_back);
                    mImg_more.setImageResource(R.drawable.ic_homepage_more_white);
                    mImg_reward.setSelected(false);
                    mImg_point.setSelected(false);
                    mImg_follow.setSelected(false);
                    ly_avatar.setVisibility(View.VISIBLE);
                    mImg_avatar_bar.setVisibility(View.GONE);
                    mTx_name_bar.setVisibility(View.GONE);
                } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                    mImg_back.setImageResource(R.drawable.ic_back_black);
                    mImg_more.setImageResource(R.drawable.ic_homepage_more_black);
                    mImg_reward.setSelected(true);
                    mImg_point.setSelected(true);
                    mImg_follow.setSelected(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.black_tran40));
                    }

                    ly_avatar.setVisibility(View.GONE);
                    mImg_avatar_bar.setVisibility(View.VISIBLE);
                    mTx_name_bar.setVisibility(View.VISIBLE);
                } else {
                    // Example: with ly_account 200 px tall, i = -150 gives -0.75 + 1 = 0.25 > 0.2,
                    // so the large avatar shows; i = -170 gives 0.15, so the bar avatar shows. The
                    // switch happens once the offset passes 80% of that height.
                    boolean show = (i * 1.0) / ly_account.getHeight() + 1 > 0.2;
                    ly_avatar.setVisibility(show ? View.VISIBLE : View.GONE);
                    mImg_avatar_bar.setVisibility(show ? View.GONE : View.VISIBLE);
                    mTx_name_bar.setVisibility(show ? View.GONE : View.VISIBLE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                }
            }
        });
        mImg_function = (ImageView) findViewById(R.id.img_function);
        mImg_function.setOnClickListener(this);
        mImg_post = (ImageView) findViewById(R.id.img_post);
        mImg_post.setOnClickListener(this);

        // Created once here; its share and report data are filled in at click time from the
        // current profile.
        mSharePop = new SharePop(this);
    }


    private void getData() {
        HttpParams params = new HttpParams();
        params.put("id", mUserID);
        HttpUtil.get("account/home/", params, new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                // The whole response body is parsed into a new UserInfoBean that replaces the old
                // one. On error the previous bean, or null, is kept.
                mUserInfoBean = JSONObject.parseObject(result, UserInfoBean.class);
                setData();
            }

            @Override
            public void onError(String msg) {
                showMsg(msg);
            }
        });
    }

    private void setData() {
        // The chat button appears only when the user has a non-empty rcid and the profile is not
        // the viewer's own. This code only ever makes it visible, never hides it again.
        if (!TextUtils.isEmpty(mUserInfoBean.getRcid()) && !isMine) {
            mImg_function.setVisibility(View.VISIBLE);
        }
        if (mUserInfoBean.isIs_broadcaster()){
            mImg_post.setVisibility(View.VISIBLE);
        }

        mTx_name.setText(mUserInfoBean.getName());
        mTx_name_bar.setText(mUserInfoBean.getName());
        String sex = mUserInfoBean.getGender();
        // Gender "1" shows the male icon and "2" the female icon; any other value leaves the name
        // without an icon. setBounds is needed because setCompoundDrawables draws using the
        // drawable's existing bounds.
        if ("1".equals(sex) || "2".equals(sex)) {
            Drawable drawable = getResources().getDrawable("1".equals(sex) ? R.drawable.ic_mine_male :
                    R.drawable.ic_mine_female);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTx_name.setCompoundDrawables(null, null, drawable, null);
        }
        // Loaded into a SimpleTarget rather than an ImageView because the image becomes the
        // collapsing layout's background.
        Glide.with(this).load(mUserInfoBean.getBg_url()).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                mLy_collapse.setBackgroundDrawable(drawable);
            }
        });
        Glide.with(this).load(mUserInfoBean.getAvatar()).into(mImg_avatar);
        Glide.with(this).load(mUserInfoBean.getAvatar()).into(mImg_avatar_bar);
        mTx_fans_count.setText(mUserInfoBean.getFans_count() + " 粉丝");
        mTx_like_count.setText(mUserInfoBean.getThumbup_count() + " 获赞");
        mTx_days.setText("已加入" + (mUserInfoBean.getDays()));

        // can_product wins over is_broadcaster here, and onClick follows the same order: the shop
        // icon opens ShopDetailActivity, otherwise the circle icon opens LiveCircleActivity.
        if (mUserInfoBean.isCan_product() || mUserInfoBean.isIs_broadcaster()) {
            mImg_goto.setImageResource(mUserInfoBean.isCan_product() ? R.drawable.ic_to_shop : R.drawable.ic_to_circle);
            mImg_goto.setVisibility(View.VISIBLE);
        }


        mImg_follow.setImageResource(mUserInfoBean.isHas_liked() ? R.drawable.sel_homepage_follow : R.drawable.sel_homepage_unfollow);

        // The reward popup exists only after a profile has loaded, so the reward button does
        // nothing before that. Each refetch builds a new popup.
        mRewardPop = new RewardPop(this, new RewardPop.OnRewardListener() {
            @Override
            public void onReward(int amount) {
                reward(amount);
            }
        });

        // Index 2 is the third tab, the one built from textArray[2].
        mTx_reward = mSlidingTabs.getTabTexts().get(2);
        mTx_reward.setText("获豆(" + mUserInfoBean.getReward() + ")");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_more) {
            // These handlers wait for the profile; a tap before the first response is ignored.
            if (mUserInfoBean != null) {
                mSharePop.setShareData(mUserInfoBean.getShare());
                // The report option is offered only on other users' profiles.
                mSharePop.setImpeach(!isMine, mUserInfoBean.getId(), "user");
                mSharePop.showAtLocation(mImg_back);
            }
        } else if (id == R.id.img_follow) {
            if (mUserInfoBean != null) {
                like();
            }
        } else if (id == R.id.ly_reward) {
            if (mRewardPop != null) {
                mRewardPop.showAtLocation(mViewPager);
            }
        } else if (id == R.id.img_goto) {
            if (mUserInfoBean != null) {
                if (mUserInfoBean.isCan_product()) {
                    startActivity(new Intent(this, ShopDetailActivity.class).putExtra("id", mUserInfoBean.getId()));
                } else if (mUserInfoBean.isIs_broadcaster()) {
                    startActivity(new Intent(this, LiveCircleActivity.class)
                            .putExtra("id", mUserInfoBean.getId())
                            .putExtra("name", mUserInfoBean.getName())
                            .putExtra("live_room", mUserInfoBean.getLive_room())
                            .putExtra("share", mUserInfoBean.getShare()));
                }
            }
        }else if (id == R.id.img_function) {
            if (checkIsLogin()){
                RongIM.getInstance().startPrivateChat(this, mUserInfoBean.getRcid(), "");
            }
        }else if (id == R.id.img_post) {
            if (checkIsLogin()){
                // Request code 12 is what onActivityResult checks to announce a new post.
                startActivityForResult(new Intent(this,PostNewActivity.class)
                        .putExtra("isLive",true)
                        .putExtra("broadcaster",mUserInfoBean.getId())
                        .putExtra("broadcaster_name",mUserInfoBean.getName()),12);
            }

        }
    }

    private void like() {
        // The endpoint follows the current state. Example: has_liked true calls "action/unlike/";
        // on success the flag flips to false and the unfollow icon is shown, with no profile
        // refetch.
        String url = mUserInfoBean.isHas_liked() ? "action/unlike/" : "action/like/";
        HttpParams params = new HttpParams();
        params.put("id", mUserID);
        params.put("type", "user");
        HttpUtil.get(url, params, new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                mUserInfoBean.setHas_liked(!mUserInfoBean.isHas_liked());
                mImg_follow.setImageResource(mUserInfoBean.isHas_liked() ? R.drawable.sel_homepage_follow : R.drawable.sel_homepage_unfollow);
            }

            @Override
            public void onError(String msg) {
                showMsg(msg);
            }
        });
    }

    private void reward(int amount) {
        HttpParams params = new HttpParams();
        params.put("target_user", mUserID);
        params.put("amount", amount);
        HttpUtil.post("reward/add/", params, new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                // Shows the "message" field of the success body, broadcasts "refresh_reward" to
                // other listeners, and refetches the profile so the reward count in the tab title
                // updates.
                showMsg(JSONObject.parseObject(result).getString("message"));
                EventBus.getDefault().post(new MessageEvent("refresh_reward"));
                getData();
            }

            @Override
            public void onError(String msg) {
                showMsg(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 12 comes from the new-post screen and triggers a "refresh_post" broadcast; every
        // other result goes to ShareUtil.
        if (requestCode == 12) {
            EventBus.getDefault().post(new MessageEvent("refresh_post"));
        }else ShareUtil.onActivityResult(this,requestCode,resultCode,data);
    }
}
