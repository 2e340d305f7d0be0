/*
 * Popup for reselling an item: the seller enters a price and a description, sees the profit
 * against the source price, and chooses whether to save the item's video and whether to hide its
 * item number. getContentView inflates and keeps the root view, initView looks up the child views
 * in it, and setData fills them, so the calls must come in that order. Confirming posts the
 * listing to the server. On success it saves both toggles to preferences, optionally downloads the
 * video, and hands a composed share text to the listener.
 */
package com.garvinor.ui.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvinor.baselibrary.R;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.utils.DataConvertUtil;
import com.garvinor.utils.FileUtil;
import com.garvinor.utils.PreferencesUtil;

/**
 * 转卖对话框
 */

public class ResalePop extends BasePop implements View.OnClickListener {
    /**
     * Source price that the profit is measured against; it stays "0" until setData supplies the
     * real one.
     */
    private String mSrcPrice = "0";
    private String mSn;
    private String mId;
    private String mVideoUrl;

    private EditText mEd_price, mEd_desc;
    private TextView mTx_recommend, mTx_profit, mTx_download, mTx_hide;

    /**
     * Must be non-null, because onClick and the confirm callback call it directly.
     */
    private OnDialogListener mListener;
    private View mView;


    public ResalePop(Context context, OnDialogListener listener) {
        super(context);
        this.mListener = listener;
    }

    @Override
    public View getContentView() {
        mView = View.inflate(mContext, R.layout.pop_resale, null);
        return mView;
    }


    @Override
    public void initView() {
        TextView text_help = mView.findViewById(R.id.text_help);
        text_help.setOnClickListener(this);
        mEd_price = mView.findViewById(R.id.ed_price);
        mEd_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the profit line on every keystroke. With input 120 and source price
                // 100, the label reads "120 - 100 = ¥" followed by the result of
                // DataConvertUtil.subtract. An empty field shows 0 as the left operand.
                String price = s.toString();
                if (TextUtils.isEmpty(price)) {
                    price = "0";
                }
                mTx_profit.setText(price + " - " + mSrcPrice + " = ¥"
                        + DataConvertUtil.subtract(s.toString(), mSrcPrice));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTx_recommend = mView.findViewById(R.id.tx_recommend);
        mTx_profit = mView.findViewById(R.id.tx_profit);
        mEd_desc = mView.findViewById(R.id.ed_desc);
        mTx_download = mView.findViewById(R.id.tx_download);
        mTx_download.setOnClickListener(this);
        mTx_download.setVisibility(View.GONE);
        mTx_hide = mView.findViewById(R.id.tx_hide);
        mTx_hide.setOnClickListener(this);
        TextView tx_confirm = mView.findViewById(R.id.tx_confirm);
        tx_confirm.setOnClickListener(this);
        TextView tx_cancel = mView.findViewById(R.id.tx_cancel);
        tx_cancel.setOnClickListener(this);
    }


    @Override
    protected void initPopupWindow(View view) {
        mPop = new PopupWindow(view,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.setClippingEnabled(false);
        // Older platform versions need a background drawable before outside touches and the back
        // key can dismiss the popup.
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // This call replaces the mode set on the line above, so resize-on-keyboard is the mode
        // that takes effect.
        mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mPop.update();
    }

    /**
     * Call after initView, since this writes to the looked-up views. desc must be non-null,
     * because its length is used to put the caret at the end of the text.
     */
    public void setData(String sn, String id, String price, String recommendPrice,
                        String desc, String videoUrl) {
        mSn = sn;
        mId = id;
        mSrcPrice = price;
        mTx_recommend.setText("建议零售价：¥" + DataConvertUtil.convertPrice(recommendPrice));
        mTx_profit.setText(recommendPrice + " - " + mSrcPrice + " = ¥"
                + DataConvertUtil.subtract(recommendPrice, mSrcPrice));
        mEd_desc.setText(desc);
        mEd_desc.setSelection(desc.length());
        mVideoUrl = videoUrl;
        // The save-video toggle appears only when there is a video, and it starts selected when no
        // preference is stored; the hide toggle starts unselected. Both choices are written to
        // preferences only after a successful confirm.
        if (TextUtils.isEmpty(videoUrl)) {
            mTx_download.setVisibility(View.GONE);
        } else {
            mTx_download.setVisibility(View.VISIBLE);
            mTx_download.setSelected(PreferencesUtil.getBoolean(mContext, "downloadVideo", true));
        }
        mTx_hide.setSelected(PreferencesUtil.getBoolean(mContext, "hide_sn", false));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // dismiss runs right after the request is sent, so the success or error callback arrives
        // with the popup already closed.
        if (id == R.id.tx_confirm) {
            confirm();
            dismiss();
        } else if (id == R.id.tx_cancel) {
            mListener.onCancel();
            dismiss();
        } else if (id == R.id.text_help) {
            mListener.onClickHelp();
        } else if (id == R.id.tx_download) {
            // The toggles only flip their selected state here; confirm's success callback is what
            // saves the choice.
            mTx_download.setSelected(!mTx_download.isSelected());
        } else if (id == R.id.tx_hide) {
            mTx_hide.setSelected(!mTx_hide.isSelected());
        }
    }

    private void confirm() {
        HttpParams params = new HttpParams();
        params.put("src_id", mId);
        // The price is sent as typed and may be empty, which the share text below treats as
        // negotiable.
        params.put("price", mEd_price.getText().toString());
        params.put("desc", mEd_desc.getText().toString());
        HttpUtil.post("resale/add/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                PreferencesUtil.putBoolean(mContext, "downloadVideo", mTx_download.isSelected());
                PreferencesUtil.putBoolean(mContext, "hide_sn", mTx_hide.isSelected());
                if (!TextUtils.isEmpty(mVideoUrl) && mTx_download.isSelected()) {
                    FileUtil.downloadVideo(mContext, mVideoUrl);
                }
                showMsg("准备跳转微信...");
                String sn;
                // Builds the share text. With item number A12, description "good" and price 80, it
                // is "货号：A12，good，价80". Hiding the number drops the first part, and an empty price
                // puts "，议价" in place of the price part.
                if (mTx_hide.isSelected()) {
                    sn = "";
                } else {
                    sn = "货号：" + mSn + "，";
                }
                String price = mEd_price.getText().toString();
                if (TextUtils.isEmpty(price)) {
                    price = "，议价";
                } else {
                    price = "，价" + price;
                }
                mListener.onConfirm(sn + mEd_desc.getText().toString() + price);
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    public interface OnDialogListener {
        void onConfirm(String msg);

        void onCancel();

        void onClickHelp();
    }

}
