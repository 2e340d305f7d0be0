/*
 * Bottom sheet offering a tip, one or two choices and a cancel button. getContentView inflates the
 * layout into mView, and initView reads it, lifts the panel above the navigation bar and wires the
 * clicks, so it must run second. Callers then fill the text with the setters and may hide the
 * second choice. A click on a choice reports to an optional listener and closes the sheet, while
 * cancel and outside taps close it silently.
 */
package com.garvinor.ui.pop;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvinor.baselibrary.R;
import com.garvinor.utils.PhoneUtil;

/**
 * 底部选择弹窗
 *
 */
public class BottomDialogPop extends BaseBottomPop implements View.OnClickListener {

    private View mView;
    private TextView mTx_tip;
    private TextView mTx_choice1;
    private TextView mTx_choice2;
    private OnDialogListener mListener;

    public BottomDialogPop(Context context) {
        super(context);
    }

    @Override
    public View getContentView() {
        mView = View.inflate(mContext, R.layout.pop_bottom_dialog, null);
        return mView;
    }

    @Override
    public void initView() {
        FrameLayout ly_outside = mView.findViewById(R.id.ly_outside);
        ly_outside.setOnClickListener(this);
        // The bottom margin equals the navigation bar height so the panel is not drawn under it,
        // and requestLayout applies the changed margin.
        int navigationBarHeight = PhoneUtil.getNavigationBarHeight(mContext);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLy_pop.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, navigationBarHeight);
        mLy_pop.requestLayout();

        mTx_tip = mView.findViewById(R.id.tx_tip);

        TextView tx_cancel = mView.findViewById(R.id.tx_cancel);
        tx_cancel.setOnClickListener(this);

        mTx_choice1 = mView.findViewById(R.id.tx_choice1);
        mTx_choice1.setOnClickListener(this);

        mTx_choice2 = mView.findViewById(R.id.tx_choice2);
        mTx_choice2.setOnClickListener(this);
    }

    /**
     * This setter and the ones below need initView to have run, since the text views are null
     * before then.
     */
    public void setTip(String tip) {
        mTx_tip.setText(tip);
    }

    public void setChoice1(String choice) {
        mTx_choice1.setText(choice);
    }

    public void setChoice2(String choice) {
        mTx_choice2.setText(choice);
    }

    public void setChoice2Enable(boolean visibility) {
        // GONE also frees the row's space, so the sheet shrinks to one choice.
        mTx_choice2.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setListener(OnDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tx_choice1) {
            if (mListener != null) {
                mListener.onChoice1Click();
            }
            dismiss();
        } else if (id == R.id.tx_choice2) {
            if (mListener != null) {
                mListener.onChoice2Click();
            }
            dismiss();
        } else if (id == R.id.tx_cancel || id == R.id.ly_outside) {
            dismiss();
        }
    }

    public interface OnDialogListener {

        /**
         * choice1 化为点击
         */
        void onChoice1Click();

        /**
         * choice2化为点击
         */
        void onChoice2Click();
    }
}
