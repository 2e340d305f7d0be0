/*
 * Overlay that shows one of three child views (loading, error or empty), chosen by an int state,
 * either below an anchor or at the window's top-left corner. Tapping the inherited root layout
 * closes it.
 */
package com.garvinor.ui.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.garvinor.baselibrary.R;

/**
 * 数据提示框
 */
public class StatusPop extends BasePop {
    /**
     * State codes for refreshViewByState; any other value hides all three views.
     */
    private static final int LOADING_PAGE = 0;
    private static final int ERROR_PAGE = 1;
    private static final int EMPTY_PAGE = 2;

    private View mViewLoading;
    private View mViewError;
    private View mViewEmpty;
    private View mView;

    public StatusPop(Context context) {
        super(context);
    }

    @Override
    public View getContentView() {
        mView = View.inflate(mContext, R.layout.pop_status, null);
        return mView;
    }

    @Override
    public void initView() {
        mLy_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ly_pop) {
                    mPop.dismiss();
                }
            }
        });
        mViewLoading = mView.findViewById(R.id.view_loading);
        mViewError = mView.findViewById(R.id.view_error);
        mViewEmpty = mView.findViewById(R.id.view_empty);

    }

    public void showAsDropDown(View anchor, int state) {
        // A call made while the popup is already showing is ignored, state included; use
        // refreshViewByState to switch views on a visible popup.
        if (!mPop.isShowing()) {
            refreshViewByState(state);
            mPop.showAsDropDown(anchor);
        }
    }

    public void showPopAtLocation(View parent, int state) {
        if (!mPop.isShowing()) {
            refreshViewByState(state);
            // No gravity with offsets 0,0 places the popup at the parent window's top-left corner.
            mPop.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void dismissPop() {
        if (mPop.isShowing()) {
            mPop.dismiss();
        }
    }

    public void refreshViewByState(int state) {
        mViewLoading.setVisibility(state == LOADING_PAGE ? View.VISIBLE : View.GONE);
        mViewError.setVisibility(state == ERROR_PAGE ? View.VISIBLE : View.GONE);
        mViewEmpty.setVisibility(state == EMPTY_PAGE ? View.VISIBLE : View.GONE);

    }
}
