/*
 * Hosts five tab fragments in fl_content. Each is created on its first selection and afterwards
 * only hidden or shown, with mCurrent tracking the visible one. onCreating first checks the
 * is_guide preference and sends the user to GuideActivity until it is set. Through EventBus it
 * handles the KICK event: it clears the stored cookies and user info, opens the login screen and
 * posts LOGOUT.
 */
package com.garvinor.longnan.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.garvinor.longnan.R;
import com.garvinor.longnan.message.MessageEvent;
import com.garvinor.longnan.message.MessageType;
import com.garvinor.longnan.message.rongyun.MessageFragment;
import com.garvinor.longnan.ty_home.HomeFragment;
import com.garvinor.longnan.ty_live.LiveFragment;
import com.garvinor.longnan.ty_market.ProductListFragment;
import com.garvinor.longnan.ty_mine.MineFragment;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.utils.PreferencesUtil;

import io.rong.eventbus.EventBus;

/**
 * 主界面：底部五个标签，首页、直播、市场、消息、我的。首次启动先显示引导页。
 */
public class MainActivity extends BaseAutoActivity {

    /**
     * Tab buttons. Child i of this layout maps to fragment index i, so the child order must match
     * createFragment.
     */
    private ViewGroup mLy_tabs;
    private Fragment[] mFragments = new Fragment[5];
    /**
     * -1 until the first selectTab, meaning no fragment is shown yet.
     */
    private int mCurrent = -1;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        if (!PreferencesUtil.getBoolean(this, "is_guide", false)) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        mLy_tabs = (ViewGroup) findViewById(R.id.ly_tabs);
        for (int i = 0; i < mLy_tabs.getChildCount(); i++) {
            final int index = i;
            mLy_tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        selectTab(0);
    }

    /**
     * Any index above 3 yields MineFragment, so index 4 is the last tab.
     */
    private Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new LiveFragment();
            case 2:
                return new ProductListFragment();
            case 3:
                return new MessageFragment();
            default:
                return new MineFragment();
        }
    }

    /**
     * 切换标签，标签页只创建一次，切换时隐藏其余的。
     */
    public void selectTab(int index) {
        // Tapping the current tab again does nothing.
        if (index == mCurrent) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrent >= 0) {
            // The previous fragment is hidden, not removed, so its views and state survive the
            // switch.
            transaction.hide(mFragments[mCurrent]);
            mLy_tabs.getChildAt(mCurrent).setSelected(false);
        }
        if (mFragments[index] == null) {
            mFragments[index] = createFragment(index);
            transaction.add(R.id.fl_content, mFragments[index]);
        } else {
            transaction.show(mFragments[index]);
        }
        // commitAllowingStateLoss lets a switch go through even after the activity's state was
        // saved; such a switch may then be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
        mLy_tabs.getChildAt(index).setSelected(true);
        mCurrent = index;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 账号在其他设备登录（RongCloudListener 发出的 kick）：提示后按设置页的步骤退出登录，打开登录页。
     */
    public void onEventMainThread(MessageEvent event) {
        // Any other message value is ignored here.
        if (MessageType.KICK.equals(event.getMessage())) {
            showMsg("您的账号已在其他设备登录，请重新登录");
            PreferencesUtil.putString(this, "Cookie", "");
            PreferencesUtil.putString(this, "CookieAll", "");
            PreferencesUtil.putString(this, "session", "");
            AppConfigUtil.setUserInfo(null);
            startActivity(new Intent(this, LoginActivity.class));
            // LOGOUT is posted after the local session data is cleared, so receivers already see
            // the logged-out state.
            EventBus.getDefault().post(new MessageEvent(MessageType.LOGOUT));
        }
    }
}
