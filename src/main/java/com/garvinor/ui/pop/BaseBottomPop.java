package com.garvinor.ui.pop;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.garvinor.baselibrary.R;

/**
 * Popup whose panel (ly_pop) sits at the bottom of the screen and slides up when shown. It closes
 * at once, without an exit animation.
 */
public abstract class BaseBottomPop extends BasePop {

    public BaseBottomPop(Context context) {
        super(context);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // This is checked before super, which checks again, so the animation starts only when the
        // popup really opens.
        if (!mPop.isShowing()) {
            super.showAsDropDown(anchor);
            // The content layout must contain ly_pop, or mLy_pop is null here.
            mLy_pop.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.dialog_enter));
        }
    }

    @Override
    public void showAtLocation(View parent) {
        if (!mPop.isShowing()) {
            super.showAtLocation(parent);
            mLy_pop.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.dialog_enter));
        }
    }
}
