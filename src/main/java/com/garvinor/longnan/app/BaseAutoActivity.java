/*
 * Base for the app's screens. onCreate sets the layout from setContentViewID, tints the status bar
 * and then calls onCreating, so subclasses do their setup with views already in place. The
 * title-bar helpers look up fixed ids (img_back, tx_title, text_right, img_right) in the subclass
 * layout. initRefreshLayout connects an optional ly_refresh layout to the onRefresh and onLoadmore
 * hooks. Permission results are routed to EasyPermissions, and a single StatusPop is reused for
 * overlays.
 */
package com.garvinor.longnan.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvinor.longnan.R;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.pop.StatusPop;
import com.garvinor.utils.ToastUtil;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity基类：内容布局、通用标题栏、下拉刷新、提示框和权限回调。与 BaseFragment 对应。
 */
public abstract class BaseAutoActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Created on the first showStatusPop and reused afterwards; the context passed on later calls
     * is ignored.
     */
    private StatusPop mPop;
    // 下拉刷新布局控件
    private SmartRefreshLayout mLayout_refresh;

    /**
     * 内容布局id
     */
    protected abstract int setContentViewID();

    /**
     * 布局设置之后的初始化
     */
    protected abstract void onCreating(@Nullable Bundle savedInstanceState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before onCreating, because subclasses call findViewById and the
        // title helpers there.
        setContentView(setContentViewID());
        setStatusBarColor(getResources().getColor(R.color.status_bar));
        onCreating(savedInstanceState);
    }

    /**
     * 设置状态栏颜色
     */
    public void setStatusBarColor(int statusColor) {
        // Window.setStatusBarColor exists only from API 21 (Lollipop); older devices keep the
        // theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusColor);
        }
    }

    /**
     * 标题栏返回键，点击时按返回处理。
     */
    public ImageView setBack() {
        // Requires the layout to contain img_back; of the title helpers, only setTitle tolerates a
        // missing view.
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return img_back;
    }

    /**
     * Overloads Activity.setTitle(CharSequence) and writes into the layout's tx_title instead of
     * the window title. It does nothing when the layout has no such view.
     */
    public void setTitle(String title) {
        TextView tx_title = (TextView) findViewById(R.id.tx_title);
        if (tx_title != null) {
            tx_title.setText(title);
        }
    }

    /**
     * 显示标题栏右侧文字
     */
    public TextView setRightText(String text) {
        // Requires text_right in the layout. The view starts hidden and is made visible only here.
        TextView text_right = (TextView) findViewById(R.id.text_right);
        text_right.setText(text);
        text_right.setVisibility(View.VISIBLE);
        return text_right;
    }

    /**
     * 显示标题栏右侧图标
     */
    public ImageView setRightImage(int resId) {
        ImageView img_right = (ImageView) findViewById(R.id.img_right);
        img_right.setImageResource(resId);
        img_right.setVisibility(View.VISIBLE);
        return img_right;
    }

    /**
     * 初始化下拉刷新控件
     */
    protected void initRefreshLayout() {
        mLayout_refresh = (SmartRefreshLayout) findViewById(R.id.ly_refresh);
        // Screens without ly_refresh leave mLayout_refresh null, which makes closeRefresh and
        // closeLoadmore no-ops.
        if (mLayout_refresh != null) {
            mLayout_refresh.setRefreshHeader(new MaterialHeader(this).setColorSchemeColors(0xfffe7967, 0xff35bc61, 0xfffdd900));
            mLayout_refresh.setRefreshFooter(new BallPulseFooter(this).setAnimatingColor(getResources().getColor(R.color.theme)).setSpinnerStyle(SpinnerStyle.Scale));
            mLayout_refresh.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    // The listeners only forward to the activity's hooks, so a subclass overrides
                    // onRefresh or onLoadmore instead of setting listeners itself.
                    BaseAutoActivity.this.onRefresh();
                }
            });
            mLayout_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
                @Override
                public void onLoadmore(RefreshLayout refreshlayout) {
                    BaseAutoActivity.this.onLoadmore();
                }
            });
        }
    }

    /**
     * 下拉刷新
     */
    public void onRefresh() {
    }

    /**
     * 关闭下拉刷新
     */
    public void closeRefresh() {
        // Checks isRefreshing first, so calling this after a load that no pull started has no
        // effect.
        if (mLayout_refresh != null && mLayout_refresh.isRefreshing()) {
            mLayout_refresh.finishRefresh();
        }
    }

    /**
     * 上拉加载更多
     */
    public void onLoadmore() {
    }

    /**
     * 关闭上拉加载更多
     */
    public void closeLoadmore() {
        if (mLayout_refresh != null && mLayout_refresh.isLoading()) {
            mLayout_refresh.finishLoadmore();
        }
    }

    /**
     * 如果没有登录，则跳转到登录
     *
     * @return false:没有登录，true:已登录
     */
    public boolean checkIsLogin() {
        // Returns true at once when logged in. Otherwise it opens LoginActivity and returns false,
        // leaving the caller to stop the action.
        if (AppConfigUtil.isLogin()) {
            return true;
        }
        startActivity(new Intent(this, LoginActivity.class));
        return false;
    }

    public void showMsg(String msg) {
        ToastUtil.show(msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this as the receiver makes EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied below, which subclasses override.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * 弹出提示，盖在整个界面上。
     */
    public void showStatusPop(Context context, int status) {
        if (mPop == null) {
            mPop = new StatusPop(context);
        }
        // Anchored to the decor view, so the pop is placed over the whole window.
        mPop.showPopAtLocation(getWindow().getDecorView(), status);
    }

    /**
     * 隐藏提示。
     */
    public void hideStatusPop() {
        if (mPop != null) {
            mPop.dismissPop();
        }
    }

    /**
     * 隐藏软键盘。
     */
    public void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies the window token; any view attached to this window works.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 启动H5界面，直接请求url
     */
    public void startH5ByUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // A null or empty url starts nothing and shows no message.
            startActivity(new Intent(this, H5Activity.class).putExtra(H5Activity.EX_URL, url));
        }
    }

    /**
     * 启动H5界面，请求链接拼接name
     */
    public void startH5ByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            // A null or empty name starts nothing.
            startActivity(new Intent(this, H5Activity.class).putExtra(H5Activity.EX_NAME, name));
        }
    }
}
