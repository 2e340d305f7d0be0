/*
 * Confirm dialog built on BasePop: getContentView inflates pop_dialog into mView, and initView,
 * which BasePop's constructor calls right after, looks up the text views and routes the confirm,
 * cancel and outside areas to onClick. Each button reports to the listener when one is set and
 * then closes the popup; a tap on the outside area only closes it, with no callback.
 */
package com.garvinor.ui.pop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garvinor.baselibrary.R;

/**
 * 确认对话框：提示语、可选的说明文字，以及确定/取消两个按钮。
 */
public class DialogPop extends BasePop implements View.OnClickListener {

    /**
     * Must stay without an initializer: one would run after super(...) returns and overwrite the
     * view stored in getContentView.
     */
    private View mView;
    private TextView mTx_tip;
    private TextView mTx_content;
    private OnDialogListener mListener;

    public DialogPop(Context context) {
        super(context);
    }

    @Override
    public View getContentView() {
        // Runs from BasePop's constructor, before this class's constructor body.
        mView = View.inflate(mContext, R.layout.pop_dialog, null);
        return mView;
    }

    @Override
    public void initView() {
        // mView is already set here, because BasePop calls getContentView before initView.
        mTx_tip = mView.findViewById(R.id.tx_tip);
        mTx_content = mView.findViewById(R.id.tx_content);
        mView.findViewById(R.id.tx_confirm).setOnClickListener(this);
        mView.findViewById(R.id.tx_cancel).setOnClickListener(this);
        mView.findViewById(R.id.ly_outside).setOnClickListener(this);
    }

    public void setTip(String tip) {
        mTx_tip.setText(tip);
    }

    /**
     * 说明文字，设置后显示在提示语下方。
     */
    public void setContent(String content) {
        mTx_content.setText(content);
        mTx_content.setVisibility(View.VISIBLE);
    }

    public void setListener(OnDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener is checked for null because setListener may never have been called.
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
