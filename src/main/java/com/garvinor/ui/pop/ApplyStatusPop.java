/*
 * Popup that shows the result of an application review as a status icon and a tip, with confirm
 * and cancel buttons. getContentView inflates the layout and keeps it in mView, and initView then
 * looks up the child views there, so it must run second. After setup, setStatus picks the icon
 * from one of three status codes. Clicks on confirm or cancel go to an optional listener before
 * the popup closes.
 */
package com.garvinor.ui.pop;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvinor.baselibrary.R;

public class ApplyStatusPop extends BasePop implements View.OnClickListener {

    /**
     * 待审核状态以及对应的提示信息
     */
    public static final String STATUS_WAITING = "1";

    /**
     * 审核失败状态以及对应的提示信息
     */
    public static final String STATUS_FAILED = "2";

    /**
     * 审核通过状态以及对应的提示信息
     */
    public static final String STATUS_SUCCESS = "3";

    private View mView;
    private ImageView mImg_shop_status;
    private TextView mTx_tip;
    private OnDialogListener mListener;

    public ApplyStatusPop(Context context) {
        super(context);
    }

    @Override
    public View getContentView() {
        // mView is kept because initView and onClick rely on the views found inside it.
        mView = View.inflate(mContext, R.layout.pop_apply_status, null);
        return mView;
    }

    @Override
    public void initView() {
        mImg_shop_status = mView.findViewById(R.id.img_shop_status);
        mTx_tip = mView.findViewById(R.id.tx_tip);

        TextView tx_confirm = mView.findViewById(R.id.tx_confirm);
        tx_confirm.setOnClickListener(this);

        TextView tx_cancel = mView.findViewById(R.id.tx_cancel);
        tx_cancel.setOnClickListener(this);

        FrameLayout ly_outside = mView.findViewById(R.id.ly_outside);
        ly_outside.setOnClickListener(this);
    }

    /**
     * 设置审核状态
     *
     * @param status 状态值
     * @param tip    提示信息
     */
    public void setStatus(String status, String tip) {
        // A status outside the three constants keeps the previous icon but still updates the tip,
        // and a null status throws NullPointerException because switch runs on a String.
        switch (status) {
            case STATUS_WAITING:
                mImg_shop_status.setImageResource(R.drawable.ic_apply_waiting);
                break;

            case STATUS_FAILED:
                mImg_shop_status.setImageResource(R.drawable.ic_apply_failed);
                break;

            case STATUS_SUCCESS:
                mImg_shop_status.setImageResource(R.drawable.ic_apply_success);
                break;

            default:
                break;
        }
        // This method needs initView to have run first, or the view fields are still null.
        mTx_tip.setText(tip);
    }

    public void setListener(OnDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener set, confirm and cancel just close the popup.
        if (id == R.id.tx_confirm) {
            if (mListener != null) {
                mListener.onConfirm();
            }
            dismiss();
        } else if (id == R.id.tx_cancel) {
            if (mListener != null) {
                mListener.onCancel();
            }
            dismiss();
        } else if (id == R.id.ly_outside) {
            // A tap on the outside area closes the popup without calling the listener.
            dismiss();
        }
    }

    public interface OnDialogListener {

        /**
         * 确定
         */
        void onConfirm();

        /**
         * 取消
         */
        void onCancel();
    }
}
