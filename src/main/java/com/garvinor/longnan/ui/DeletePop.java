/*
 * Bottom pop-up that confirms a delete. setDelete must be called first to store the request URL,
 * an "id" parameter and the listener; without a listener the delete button does nothing. Tapping
 * delete sends a GET through HttpUtil. On success the listener is told, the pop closes, and the
 * "message" field of the JSON reply is shown. On error the error text is shown and the pop stays
 * open. Cancel and the outside area only dismiss.
 */
package com.garvinor.longnan.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.ui.pop.BaseBottomPop;
import com.garvinor.utils.PhoneUtil;

public class DeletePop extends BaseBottomPop implements View.OnClickListener {

    private View mView;
    //删除需要的数据
    private String mUrl;
    private HttpParams mDeleteParams;
    private OnDeleteListener mListener;

    public DeletePop(Context context) {
        super(context);
    }

    @Override
    public View getContentView() {
        mView = View.inflate(mContext, R.layout.pop_delete, null);
        return mView;
    }

    @Override
    public void initView() {
        // The full-screen outer layer takes taps outside the sheet, so touching there closes the
        // pop.
        FrameLayout ly_outside = mView.findViewById(R.id.ly_outside);
        ly_outside.setOnClickListener(this);

        // The sheet gets a bottom margin equal to the navigation bar height, which raises it by
        // that amount.
        int navigationBarHeight = PhoneUtil.getNavigationBarHeight(mContext);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLy_pop.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, navigationBarHeight);
        mLy_pop.requestLayout();

        mView.findViewById(R.id.tx_delete).setOnClickListener(this);
        TextView tx_cancel = mView.findViewById(R.id.tx_cancel);
        tx_cancel.setOnClickListener(this);
    }

    /**
     * Each call builds fresh params, so the same pop can be reused for a different item without
     * the old id lingering.
     */
    public void setDelete(String url, String id, OnDeleteListener listener) {
        mUrl = url;
        mDeleteParams = new HttpParams();
        mDeleteParams.put("id", id);
        mListener = listener;
    }

    /**
     * The listener runs before dismiss and before the reply is parsed, so the caller learns of the
     * delete even before the message is shown.
     */
    private void delete() {
        HttpUtil.get(mUrl, mDeleteParams, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                mListener.onDelete();
                dismiss();
                String msg = JSONObject.parseObject(json).getString("message");
                showMsg(msg);
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_delete:
                // A null listener means setDelete was never called, so the tap is ignored rather
                // than sending a request.
                if (mListener != null) {
                    delete();
                }
                break;
            case R.id.tx_cancel:
            case R.id.ly_outside:
                dismiss();
                break;
        }
    }

    public interface OnDeleteListener {
        void onDelete();
    }
}
