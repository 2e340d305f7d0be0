/*
 * Bottom popup holding a date picker: confirm reports the chosen date to an optional listener,
 * while cancel or an outside tap just closes it. getContentView inflates the layout and keeps it
 * in mView, and initView wires views found in it, so getContentView must run first.
 */
package com.garvinor.ui.pop;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.garvinor.baselibrary.R;
import com.garvinor.utils.PhoneUtil;

public class DatePop extends BaseBottomPop implements View.OnClickListener{

    private View mView;
    private DatePicker mPicker_date;
    private OnDateSelectedListener mListener;


    public DatePop(Context context) {
        super(context);
    }

    @Override
    public View getContentView() {
        mView = View.inflate(mContext, R.layout.pop_date, null);
        return mView;
    }

    @Override
    public void initView() {
        FrameLayout ly_outside = (FrameLayout) mView.findViewById(R.id.ly_outside);
        ly_outside.setOnClickListener(this);

        // A bottom margin equal to the navigation bar height keeps the panel above the bar;
        // mLy_pop comes from the base class.
        int navigationBarHeight = PhoneUtil.getNavigationBarHeight(mContext);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLy_pop.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, navigationBarHeight);
        mLy_pop.requestLayout();

        mView.findViewById(R.id.tx_cancel).setOnClickListener(this);
        mView.findViewById(R.id.tx_confirm).setOnClickListener(this);
        mPicker_date = (DatePicker) mView.findViewById(R.id.picker_date);
    }

    public void setListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tx_confirm) {
            // The listener is optional; the popup closes either way.
            if (mListener != null) {
                // DatePicker months run from 0, so adding 1 gives 1 to 12; March is 2 and is
                // reported as 3.
                mListener.onSelected(mPicker_date.getYear(), mPicker_date.getMonth() + 1, mPicker_date.getDayOfMonth());
            }
            dismiss();
        } else if (id == R.id.tx_cancel || id == R.id.ly_outside) {
            dismiss();
        }
    }

    /**
     * month is 1-based, as adjusted in onClick.
     */
    public interface OnDateSelectedListener {
        void onSelected(int year, int month, int day);
    }
}
