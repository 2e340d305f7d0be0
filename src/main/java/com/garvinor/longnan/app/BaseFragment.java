/*
 * Base class for the app's fragments, with optional shared helpers. Subclasses build their view in
 * onCreatingView and can call initStatusBar and initRefreshLayout on it. initRefreshLayout wires
 * pull-to-refresh and load-more gestures to the overridable onRefresh and onLoadmore hooks, which
 * subclasses end with closeRefresh and closeLoadmore. The class also covers a login check, toasts,
 * runtime permissions, a lazily built status popup, the soft keyboard and launching H5Activity.
 */
package com.garvinor.longnan.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garvinor.longnan.R;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.pop.StatusPop;
import com.garvinor.utils.PhoneUtil;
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
 * 无侵入式Fragment基类
 */
public abstract class BaseFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Page-state codes available to subclasses; nothing in this class reads them.
     */
    public static final int LOADING_PAGE = 0;
    public static final int ERROR_PAGE = 1;
    public static final int EMPTY_PAGE = 2;

    /**
     * Stays null until onActivityCreated runs, so onCreatingView must not rely on it.
     */
    protected Context mContext;

    /**
     * Built on the first showStatusPop call and reused after that.
     */
    private StatusPop mPop;
    // 下拉刷新布局控件
    private SmartRefreshLayout mLayout_refresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Subclasses supply the whole view here; the base class inflates nothing itself.
        return onCreatingView(inflater, container, savedInstanceState);
    }

    /**
     * FragmentView内容
     */
    protected abstract View onCreatingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * 初始化android状态栏
     */
    protected void initStatusBar(View view) {
        // The view passed in must contain a status_bar child; if it does not, findViewById returns
        // null and setLayoutParams below throws.
        View status_bar = view.findViewById(R.id.status_bar);
        // 根据sdk版本动态设置状态栏高度
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                PhoneUtil.getStatusBarHeights(getActivity()));
        status_bar.setLayoutParams(layoutParams);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so mContext is only ready from this point on.
        mContext = getContext();
    }

    /**
     * 初始化下拉刷新控件
     */
    protected void initRefreshLayout(View view) {
        // The refresh layout is optional: if the view has no ly_refresh, no listeners are set and
        // closeRefresh and closeLoadmore do nothing.
        mLayout_refresh = (SmartRefreshLayout) view.findViewById(R.id.ly_refresh);
        if (mLayout_refresh != null) {
            // 设置下拉刷新的样式
            mLayout_refresh.setRefreshHeader(new MaterialHeader(getContext()).setColorSchemeColors(0xfffe7967, 0xff35bc61, 0xfffdd900));
            // The footer dots take the app's theme color and use the Scale spinner style.
            mLayout_refresh.setRefreshFooter(new BallPulseFooter(getContext()).setAnimatingColor(this.getResources().getColor(R.color.theme)).setSpinnerStyle(SpinnerStyle.Scale));
            // 设置下拉刷新监听
            mLayout_refresh.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    // Forwards to the overridable hook; a subclass must call closeRefresh when its
                    // data arrives so the spinner stops.
                    BaseFragment.this.onRefresh();
                }
            });
            // 设置上拉加载更多监听
            mLayout_refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
                @Override
                public void onLoadmore(RefreshLayout refreshlayout) {
                    // Forwards to the load-more hook, which a subclass pairs with closeLoadmore.
                    BaseFragment.this.onLoadmore();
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
        // The null check makes this safe to call from subclasses that never called
        // initRefreshLayout.
        if (mLayout_refresh != null) {
            // finishRefresh is only called while a refresh is actually running.
            if (mLayout_refresh.isRefreshing()) {
                mLayout_refresh.finishRefresh();
            }
        }
    }

    /**
     * 上啦加载更多
     */
    public void onLoadmore() {
    }

    /**
     * 关闭上拉加载更多
     */
    public void closeLoadmore() {
        // Same guard as closeRefresh, for fragments without a refresh layout.
        if (mLayout_refresh != null) {
            // 判断是否在上拉加载更多的过程中
            if (mLayout_refresh.isLoading()) {
                // 结束上拉加载更多的方法
                mLayout_refresh.finishLoadmore();
            }
        }
    }


    /**
     * 如果没有登录，则跳转到登录
     *
     * @return false:没有登录，true:已登录
     */
    public boolean checkIsLogin() {

        // AppConfigUtil decides the login state; this method only reacts to it.
        if (AppConfigUtil.isLogin()) {
            return true;
        } else {
            // Opens the login screen but still returns false, so the caller has to stop its own
            // action.
            startActivity(new Intent(getContext(), LoginActivity.class));
        }

        return false;
    }

    public void showMsg(String msg) {
        ToastUtil.show(msg, Toast.LENGTH_SHORT);
    }

    public void showMsgLong(String msg) {
        ToastUtil.show(msg, Toast.LENGTH_LONG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Empty by default; subclasses that request permissions override these two methods.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * 弹出提示。
     *
     * @param context 上下文。
     * @param anchor  锚点视图。
     * @param status  提示状态。
     */
    public void showStatusPop(Context context, View anchor, int status) {
        // The popup is built once with the first context passed in; later calls reuse it and
        // ignore their context argument.
        if (mPop == null) {
            mPop = new StatusPop(context);
        }
        // The popup drops below the anchor, and status is passed straight through to StatusPop.
        mPop.showAsDropDown(anchor, status);
    }

    /**
     * 隐藏提示。
     */
    public void hideStatusPop() {
        // Needs a prior showStatusPop call, because mPop is only created there.
        mPop.dismissPop();
    }

    /**
     * 显示软键盘。
     *
     * @param editText 文本输入框。
     */
    public void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's visibility, so calling this while the keyboard is
        // already open hides it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏软键盘。
     *
     * @param view 任意视图。
     */
    public void hideInputMethod(View view) {
        // getActivity() must be non-null, so the fragment has to be attached when this is called.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * 启动H5界面，直接请求url
     */
    public void startH5ByUrl(String url) {
        // A null or empty URL is ignored and no screen opens.
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(getContext(), H5Activity.class).putExtra(H5Activity.EX_URL, url));
        }
    }

    /**
     * 启动H5界面，请求链接拼接name
     */
    public void startH5ByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            // H5Fragment builds the page URL from this name and the app version.
            startActivity(new Intent(getContext(), H5Activity.class).putExtra(H5Activity.EX_NAME, name));
        }
    }
}
