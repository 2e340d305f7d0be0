/*
 * Shows the signed-in user's profile page. On view creation it binds the widgets, loads the home
 * banners from the app config, fetches the user profile and registers for event-bus messages. A
 * successful profile fetch stores the user in mUser and swaps the placeholder count views for real
 * numbers, while logout() does the reverse and clears the stored session preferences. Clicks
 * mostly pass a login check and then open other screens with ids taken from mUser, but the post
 * entry first asks the server for the shop application state. Login and logout events, and the
 * return from the profile screen under request code 11, re-run setData() or logout(), and banner
 * autoplay follows onResume and onPause.
 */
package com.garvinor.longnan.ty_mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.garvinor.bean.BannerBean;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseFragment;
import com.garvinor.longnan.app.H5Activity;
import com.garvinor.longnan.app.bean.AppConfigBean;
import com.garvinor.longnan.app.bean.UserInfoBean;
import com.garvinor.longnan.message.MessageEvent;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.banner.BannerImageLoader;
import com.garvinor.ui.pop.ApplyStatusPop;
import com.garvinor.utils.PreferencesUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;

import java.util.List;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; every lookup in initView() goes through it, so it must be
     * assigned before initView() runs.
     */
    private View mView;
    /**
     * Profile from the last successful setData(), null until one succeeds; click handlers read its
     * id, balance, invite page, share data and customer-service id.
     */
    private UserInfoBean mUser;
    private ImageView mImg_avatar, mImg_status;
    private TextView mTx_name, mTx_point_count, mTx_follow_count, mTx_fans_count, mTx_favorite_count;
    /**
     * Placeholders shown in place of the counts while logged out; each always has the opposite
     * visibility of its matching count TextView.
     */
    private View mTx_login_tip, mHide_follow_count, mHide_fans_count, mHide_favorite_count;
    private Banner mBanner;

    private ApplyStatusPop mApplyStatusPop;//申请状态提示弹框

    @Override
    protected View onCreatingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: initView() needs mView, setBanner() and setData() write into the
        // views it looks up, and registering last means bus events arrive only after those views
        // exist.
        mView = inflater.inflate(R.layout.fragment_mine, null);
        initView();
        setBanner();
        setData();
        EventBus.getDefault().register(this);
        return mView;
    }

    private void initView() {
        mView.findViewById(R.id.img_setting).setOnClickListener(this);
        mView.findViewById(R.id.ly_user).setOnClickListener(this);
        mImg_avatar = (ImageView) mView.findViewById(R.id.img_avatar);
        mTx_name = (TextView) mView.findViewById(R.id.tx_name);
        mImg_status = (ImageView) mView.findViewById(R.id.img_status);
        mTx_point_count = (TextView) mView.findViewById(R.id.tx_point_count);
        mView.findViewById(R.id.tx_homepage).setOnClickListener(this);
        mTx_login_tip = mView.findViewById(R.id.tx_login_tip);
        mView.findViewById(R.id.ly_follow).setOnClickListener(this);
        mTx_follow_count = (TextView) mView.findViewById(R.id.tx_follow_count);
        mView.findViewById(R.id.ly_fans).setOnClickListener(this);
        mTx_fans_count = (TextView) mView.findViewById(R.id.tx_fans_count);
        mView.findViewById(R.id.ly_favorite).setOnClickListener(this);
        mTx_favorite_count = (TextView) mView.findViewById(R.id.tx_favorite_count);
        mHide_follow_count = mView.findViewById(R.id.hide_follow_count);
        mHide_fans_count = mView.findViewById(R.id.hide_fans_count);
        mHide_favorite_count = mView.findViewById(R.id.hide_favorite_count);

        mBanner = (Banner) mView.findViewById(R.id.banner);
        // 设置banner样式
        mBanner.setBannerStyle(1);
        // 设置指示器的位置
        mBanner.setIndicatorGravity(6);
        //设置图片加载器，图片轮播加载用imageview
        mBanner.setImageLoader(new BannerImageLoader());
        // 3000 ms between slides.
        mBanner.setDelayTime(3000);//设置轮播时间
        mView.findViewById(R.id.ly_resale).setOnClickListener(this);
        mView.findViewById(R.id.ly_point).setOnClickListener(this);
        mView.findViewById(R.id.ly_post).setOnClickListener(this);
        mView.findViewById(R.id.ly_help).setOnClickListener(this);
        mView.findViewById(R.id.ly_black_house).setOnClickListener(this);
        mView.findViewById(R.id.ly_invitation).setOnClickListener(this);
        mView.findViewById(R.id.ly_about).setOnClickListener(this);
        mView.findViewById(R.id.ly_service).setOnClickListener(this);

        // One popup instance is created here and reused for both the pending and the rejected
        // states in canProduct().
        mApplyStatusPop = new ApplyStatusPop(getContext());
    }

    /**
     * Loads the app config and shows its home banners; the click listener is set inside the
     * callback so it indexes the same list that was passed to update().
     */
    private void setBanner() {
        AppConfigUtil.getAppConfig(new AppConfigUtil.AppConfigCallback() {
            @Override
            public void onSuccess(AppConfigBean appConfig) {
                final List<BannerBean> banners = appConfig.getHome_banners();
                mBanner.update(banners);
                mBanner.setOnBannerClickListener(new OnBannerClickListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // Positions are treated as 1-based, so position 1 maps to banners.get(0).
                        BannerBean item = banners.get(position - 1);
                        startH5ByUrl(item.getUrl());
                    }
                });
                // Playback starts only after the banner data arrives; onResume and onPause later
                // start and stop autoplay.
                mBanner.start();
            }

            @Override
            public void onFailure(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * Refreshes the profile from the server and switches the header to the logged-in state; it is
     * re-run after a login event and on return from the profile screen. On failure nothing
     * changes, so whatever state is on screen stays.
     */
    public void setData() {
        AppConfigUtil.refreshUserInfo(new AppConfigUtil.UserInfoCallback() {
            @Override
            public void onSuccess(UserInfoBean userInfo) {
                mUser = userInfo;
                mTx_name.setText(userInfo.getName());
                String gender = userInfo.getGender();
                // Gender "1" gets the male icon and "2" the female icon; any other value, null
                // included, leaves the name's current compound drawable in place.
                if ("1".equals(gender) || "2".equals(gender)) {
                    Drawable drawable = getResources().getDrawable("1".equals(gender) ? R.drawable.ic_mine_male : R.drawable.ic_mine_female);
                    // setCompoundDrawables draws nothing without bounds, so the icon is first
                    // sized to its minimum width and height.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTx_name.setCompoundDrawables(null, null, drawable, null);
                }
                Glide.with(getContext()).load(userInfo.getAvatar()).into(mImg_avatar);
                // Only the dealer case sets an icon; otherwise the image keeps what it already
                // had, such as the member icon set by logout().
                if (userInfo.isCan_product()) {
                    mImg_status.setImageResource(R.drawable.ic_mine_dealer);
                }
                mTx_follow_count.setText(userInfo.getFollow_count() + "");
                mTx_fans_count.setText(userInfo.getFans_count() + "");
                mTx_favorite_count.setText(userInfo.getFavorite_count() + "");
                mTx_point_count.setText(String.valueOf(userInfo.getBalance()));

                // Each count view and its placeholder are swapped as a pair; logout() sets the
                // same six views the other way round.
                mTx_follow_count.setVisibility(View.VISIBLE);
                mHide_follow_count.setVisibility(View.GONE);
                mTx_fans_count.setVisibility(View.VISIBLE);
                mHide_fans_count.setVisibility(View.GONE);
                mTx_favorite_count.setVisibility(View.VISIBLE);
                mHide_favorite_count.setVisibility(View.GONE);

                mTx_login_tip.setVisibility(View.GONE);
                mImg_status.setVisibility(View.VISIBLE);
                mTx_point_count.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String errMsg) {
            }
        });
    }

    /**
     * Puts the fragment in the logged-out state: the three session preference keys are overwritten
     * with empty strings, the shared user info is cleared, and the header is reset to defaults
     * with the placeholders shown.
     */
    private void logout() {
        PreferencesUtil.putString(getContext(), "Cookie", "");
        PreferencesUtil.putString(getContext(), "CookieAll", "");
        PreferencesUtil.putString(getContext(), "session", "");
        AppConfigUtil.setUserInfo(null);
        mTx_name.setText("点击登录");
        mImg_avatar.setImageResource(R.drawable.ic_avatar_default);
        mImg_status.setImageResource(R.drawable.ic_mine_member);
        mTx_point_count.setText("0");
        mTx_follow_count.setText("0");
        mTx_fans_count.setText("0");
        mTx_favorite_count.setText("0");
        mTx_follow_count.setVisibility(View.GONE);
        mHide_follow_count.setVisibility(View.VISIBLE);
        mTx_fans_count.setVisibility(View.GONE);
        mHide_fans_count.setVisibility(View.VISIBLE);
        mTx_favorite_count.setVisibility(View.GONE);
        mHide_favorite_count.setVisibility(View.VISIBLE);
        mTx_login_tip.setVisibility(View.VISIBLE);
        mImg_status.setVisibility(View.GONE);
        mTx_point_count.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each branch tests the id first, so && short-circuiting runs checkIsLogin() only for the
        // tapped entry. If the id matches but the check fails, no later branch can match that id,
        // so nothing opens. Help, black house and about open without any login check.
        int id = v.getId();
        if (id == R.id.img_setting && checkIsLogin()) {
            startActivity(new Intent(getContext(), SettingActivity.class));
        } else if (id == R.id.ly_user && checkIsLogin()) {
            // Request code 11 is the one onActivityResult() watches in order to reload the
            // profile.
            startActivityForResult(new Intent(getContext(), UserInfoActivity.class), 11);
        } else if (id == R.id.tx_homepage && checkIsLogin()) {
            // The user id goes under "user"; the follow and fans screens below reuse that key and
            // add a "type" of "follow" or "fans".
            startActivity(new Intent(getContext(), HomePageActivity.class).putExtra("user", mUser.getId()));
        } else if (id == R.id.ly_follow && checkIsLogin()) {
            startActivity(new Intent(getContext(), FollowOrFansActivity.class).putExtra("user", mUser.getId()).putExtra("type", "follow"));
        } else if (id == R.id.ly_fans && checkIsLogin()) {
            startActivity(new Intent(getContext(), FollowOrFansActivity.class).putExtra("user", mUser.getId()).putExtra("type", "fans"));
        } else if (id == R.id.ly_favorite && checkIsLogin()) {
            startActivity(new Intent(getContext(), MyFavoriteActivity.class));
        } else if (id == R.id.ly_resale && checkIsLogin()) {
            startActivity(new Intent(getContext(), MyResaleListActivity.class));
        } else if (id == R.id.ly_point && checkIsLogin()) {
            startActivity(new Intent(getContext(), MyPointActivity.class).putExtra("point", mUser.getBalance()));
        } else if (id == R.id.ly_post && checkIsLogin()) {
            canProduct();
        } else if (id == R.id.ly_help) {
            startH5ByName("faq");
        } else if (id == R.id.ly_black_house) {
            startActivity(new Intent(getContext(), BlackHouseActivity.class));
        } else if (id == R.id.ly_invitation && checkIsLogin()) {
            // The invitation and customer-service entries do nothing when the profile has no
            // invite page or no customer-service id.
            if (!TextUtils.isEmpty(mUser.getInvite_page())) {
                startActivity(new Intent(getContext(), H5Activity.class).putExtra("url", mUser.getInvite_page()).putExtra("share", mUser.getShare()));
            }
        } else if (id == R.id.ly_about) {
            startH5ByName("about");
        } else if (id == R.id.ly_service && checkIsLogin()) {
            if (!TextUtils.isEmpty(mUser.getCs_rcid())) {
                // Opens a Rong IM one-to-one chat with the customer-service id and an empty title.
                RongIM.getInstance().startPrivateChat(getContext(), mUser.getCs_rcid(), "");
            }
        }
    }

    /**
     * Asks the server for the shop application state and routes by its code. "0" opens the
     * application form, "1" and "2" show the status popup at the avatar, with the rejection reason
     * appended for "2", and "3" opens the product list. Any other code does nothing.
     */
    private void canProduct() {
        HttpUtil.get("account/shop_apply_status/", null, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                JSONObject object = JSONObject.parseObject(json);
                String code = object.getString("code");//申请状态编码
                String reason = object.getString("reason");//未通过原因
                switch (code) {
                    case "0": //开始申请操作
                        startActivity(new Intent(getContext(), ApplyShopActivity.class));
                        break;
                    case "1": //审核中
                        mApplyStatusPop.setStatus(code, "审核中...");
                        mApplyStatusPop.showAtLocation(mImg_avatar);
                        break;
                    case "2": //未通过
                        mApplyStatusPop.setStatus(code, "审核未通过：" + reason);
                        mApplyStatusPop.showAtLocation(mImg_avatar);
                        break;
                    case "3": //审核通过
                        startActivity(new Intent(getContext(), MyProductListActivity.class));

                        break;
                }

            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 is handled, and resultCode is not checked, so any return from the
        // profile screen reloads the profile.
        switch (requestCode) {
            case 11://修改了资料
                setData();
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay is started or stopped only when a banner has been bound.
        if (mBanner != null) {
            mBanner.startAutoPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBanner != null) {
            mBanner.stopAutoPlay();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreatingView(), so the bus stops calling this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called by the Rong event bus on the main thread for MessageEvent posts: "login_success"
     * reloads the profile, "logout" resets the header, and other messages are ignored.
     */
    public void onEventMainThread(MessageEvent event) {
        String message = event.getMessage();
        if ("login_success".equals(message)) {
            setData();
        } else if ("logout".equals(message)) {
            logout();
        }
    }

    /**
     * The same logout handling for events posted as a plain String.
     */
    public void onEventMainThread(String msg) {
        if ("logout".equals(msg)) {
            logout();
        }
    }
}
