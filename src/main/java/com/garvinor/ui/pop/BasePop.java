package com.garvinor.ui.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.garvinor.baselibrary.R;
import com.garvinor.utils.ToastUtil;

/**
 * Base of the full-screen popups. The constructor inflates the subclass's content view, finds its
 * backing layout (id ly_pop) as mLy_pop, builds the PopupWindow and then calls initView, so
 * fields a subclass assigns after super(...) are not yet set inside initView.
 */
public abstract class BasePop {

    protected Context mContext;
    protected PopupWindow mPop;
    protected View mLy_pop;

    public BasePop(Context context) {
        mContext = context;
        // This runs before the subclass's field initializers. A field set inside getContentView or
        // initView must have no initializer, or the initializer overwrites it once this
        // constructor returns.
        View view = getContentView();
        // This is null when the layout has no ly_pop.
        mLy_pop = view.findViewById(R.id.ly_pop);
        initPopupWindow(view);
        initView();
    }

    /**
     * 弹窗的内容布局
     */
    public abstract View getContentView();

    /**
     * 初始化内容布局中的控件
     */
    public abstract void initView();

    protected void initPopupWindow(View view) {
        // Full-screen window, so the content layout draws its own backdrop and panel.
        mPop = new MyPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the back key and taps reach the window rather than the activity.
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        // A background lets a touch outside and the back key close the window.
        mPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showAsDropDown(View anchor) {
        if (!mPop.isShowing()) {
            mPop.showAsDropDown(anchor);
        }
    }

    public void showAtLocation(View parent) {
        if (!mPop.isShowing()) {
            // Position 0,0 with NO_GRAVITY. The full-size window covers the screen.
            mPop.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void dismiss() {
        if (mPop.isShowing()) {
            mPop.dismiss();
        }
    }

    protected void showMsg(String msg) {
        ToastUtil.show(msg, Toast.LENGTH_SHORT);
    }
}
