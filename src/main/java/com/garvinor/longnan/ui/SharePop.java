/*
 * A bottom pop-up for sharing content to social platforms, copying a link, and optionally
 * favouriting, reporting or deleting the shown item. It holds three stacked panels: the main share
 * panel (mLy_pop), a report-reason list (mLy_reason) and a delete confirmation
 * (mLy_confirm_delete). Callers configure it through setShareData, setFancy, setImpeach and
 * setDelete, which fill the request parameters and callbacks that the click handlers later send
 * through HttpUtil. Switching panels plays an exit animation on the current one and an enter
 * animation on the next. Closing from a sub-panel resets visibility so the next show opens on the
 * main panel.
 */
package com.garvinor.longnan.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.LoginActivity;
import com.garvinor.longnan.app.bean.AppConfigBean;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.longnan.utils.ShareBean;
import com.garvinor.longnan.utils.ShareUtil;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.ui.pop.BaseBottomPop;
import com.garvinor.utils.PhoneUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

/**
 * 分享菜单
 */

public class SharePop extends BaseBottomPop implements View.OnClickListener{

    /**
     * The three feature rows stay hidden until their setters enable them; mLy_reason and
     * mLy_confirm_delete are the alternate panels swapped in for mLy_pop.
     */
    private View mLy_function, mLy_fancy, mLy_impeach, mLy_reason, mLy_delete, mLy_confirm_delete;
    private RecyclerView mRecycler;
    private View mView;
    /**
     * Current favourite state; it picks the like or unlike endpoint in fancy() and is flipped only
     * after a successful request.
     */
    private boolean mIsFancy;
    private ImageView mImg_fancy;
    private TextView mTx_fancy;
    /**
     * Null until setShareData is called; share() and the link option then show a message instead
     * of sharing.
     */
    private ShareBean mShareBean;
    /** 分享对象 */
    public static final String TYPE_POST = "post";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_USER = "user";
    public static final String TYPE_PRODUCT = "product";
    /**
     * Built by setFancy with "id" and "type"; fancy() sends it unchanged.
     */
    private HttpParams mFancyParams;
    /**
     * Built by setImpeach; a tapped reason row adds "reason" to it before posting, so setImpeach
     * must run before any reason is tapped.
     */
    private HttpParams mImpeachParams;
    private OnFancyCallback mFancyCallback;
    private Activity mActivity;
    private HttpParams mDeleteParams;
    /**
     * Holds DELETE_POST or DELETE_COMMENT to choose the delete endpoint; the default 0 makes
     * delete() refuse.
     */
    private int mDeleteType;
    private OnDeleteCallback mDeleteCallback;
    /**
     * Values for setDelete's deleteType; delete() maps 1 to "post/delete/" and 2 to
     * "action/rm_comment/".
     */
    public static final int DELETE_POST = 1;
    public static final int DELETE_COMMENT = 2;

    /**
     * The activity is kept for starting LoginActivity, copying to the clipboard and passing to
     * ShareUtil.
     */
    public SharePop(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public View getContentView() {
        // The inflated view is cached in mView so initView can look up its children.
        mView = View.inflate(mContext, R.layout.pop_share, null);
        return mView;
    }

    @Override
    public void initView() {
        // Wires every clickable child to onClick, which dispatches on the view id.
        FrameLayout ly_outside = mView.findViewById(R.id.ly_outside);
        ly_outside.setOnClickListener(this);
        mView.findViewById(R.id.ly_wx).setOnClickListener(this);
        mView.findViewById(R.id.ly_circle).setOnClickListener(this);
        mView.findViewById(R.id.ly_favorite).setOnClickListener(this);
        mView.findViewById(R.id.ly_qq).setOnClickListener(this);
        mView.findViewById(R.id.ly_zone).setOnClickListener(this);
        mView.findViewById(R.id.ly_weibo).setOnClickListener(this);
        mLy_function = mView.findViewById(R.id.ly_function);
        View ly_link = mView.findViewById(R.id.ly_link);
        ly_link.setOnClickListener(this);
        mLy_fancy = mView.findViewById(R.id.ly_fancy);
        mLy_fancy.setOnClickListener(this);
        // Favourite, report and delete rows start hidden; only setFancy, setImpeach and setDelete
        // can show them.
        mLy_fancy.setVisibility(View.GONE);
        mImg_fancy = mView.findViewById(R.id.img_fancy);
        mTx_fancy = mView.findViewById(R.id.tx_fancy);
        mLy_impeach = mView.findViewById(R.id.ly_impeach);
        mLy_impeach.setOnClickListener(this);
        mLy_impeach.setVisibility(View.GONE);
        mLy_reason = mView.findViewById(R.id.ly_reason);
        mRecycler = mView.findViewById(R.id.recycler);
        setAdapter();
        mView.findViewById(R.id.tx_cancel_impeach).setOnClickListener(this);
        mLy_delete = mView.findViewById(R.id.ly_delete);
        mLy_delete.setOnClickListener(this);
        mLy_delete.setVisibility(View.GONE);
        mLy_confirm_delete = mView.findViewById(R.id.ly_confirm_delete);
        mView.findViewById(R.id.tx_delete).setOnClickListener(this);
        mView.findViewById(R.id.tx_cancel_delete).setOnClickListener(this);
        mView.findViewById(R.id.tx_cancel).setOnClickListener(this);
        // 底部留出导航栏高度
        int height = PhoneUtil.getNavigationBarHeight(mContext);
        // All three panels get a bottom margin equal to the navigation bar height, so whichever
        // one is shown sits above the bar.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLy_pop.getLayoutParams();
        lp.setMargins(0, 0, 0, height);
        FrameLayout.LayoutParams lp_reason = (FrameLayout.LayoutParams) mLy_reason.getLayoutParams();
        lp_reason.setMargins(0, 0, 0, height);
        FrameLayout.LayoutParams lp_delete = (FrameLayout.LayoutParams) mLy_confirm_delete.getLayoutParams();
        lp_delete.setMargins(0, 0, 0, height);
        mLy_pop.requestLayout();
    }

    /**
     * Sets up the reason list, filled asynchronously from the app config's impeach reasons.
     */
    private void setAdapter(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setHasFixedSize(false);
        // The adapter is attached only when the config call succeeds, so the reason panel can open
        // before its list is filled.
        AppConfigUtil.getAppConfig(new AppConfigUtil.AppConfigCallback() {
            @Override
            public void onSuccess(AppConfigBean appConfig) {
                final List<AppConfigBean.ReasonsBean> dataList = appConfig.getImpeach_reasons();
                CommonAdapter<AppConfigBean.ReasonsBean> adapter = new CommonAdapter<AppConfigBean.ReasonsBean>(mContext,
                        R.layout.item_impeach_reason, dataList) {
                    @Override
                    protected void convert(ViewHolder holder, final AppConfigBean.ReasonsBean bean, final int position) {
                        holder.setText(R.id.tx_reason, bean.getName());
                        holder.setOnClickListener(R.id.tx_reason, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each row's click stores that reason's id and posts the report
                                // immediately; there is no separate confirm step.
                                mImpeachParams.put("reason", bean.getId());
                                impeach();
                            }
                        });
                    }
                };
                mRecycler.setAdapter(adapter);
            }

            // On failure no adapter is set and the reason panel stays empty.
            @Override
            public void onFailure(String errMsg) {

            }
        });
    }

    /**
     * Sets the content used by every platform share and by the copy-link option.
     */
    public void setShareData(ShareBean shareBean){
        mShareBean = shareBean;
    }

    /**
     * 是否支持功能（包括收藏、举报、删除）
     * @param enable
     */
    public void setFunctionEnable(boolean enable){
        // Hides or shows the whole function row (favourite, report, delete) in one go.
        mLy_function.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置是否支持收藏
     * @param canFancy
     * @param fancyId
     * @param fancyType
     * @param callback
     */
    public void setFancy(boolean canFancy, String fancyId, String fancyType, boolean isFancy, OnFancyCallback callback){
        // These setters touch views looked up in initView, so they rely on it having run first;
        // each call replaces the earlier parameters and callback.
        mFancyParams = new HttpParams();
        mFancyParams.put("id", fancyId);
        mFancyParams.put("type", fancyType);
        mIsFancy = isFancy;
        mFancyCallback = callback;
        // The selected icon and "取消收藏" label mean the item is already a favourite.
        mImg_fancy.setBackgroundResource(mIsFancy ? R.drawable.ic_share_fancy_sel : R.drawable.ic_share_fancy);
        mTx_fancy.setText(mIsFancy ? "取消收藏" : "收藏");
        mLy_fancy.setVisibility(canFancy ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置是否可以举报
     * @param canImpeach
     * @param impeachObject
     * @param impeachType
     */
    public void setImpeach(boolean canImpeach, String impeachObject, String impeachType){
        // The "id" and "type" sent with the report; "reason" is added later from the tapped row.
        mImpeachParams = new HttpParams();
        mImpeachParams.put("id", impeachObject);
        mImpeachParams.put("type", impeachType);
        mLy_impeach.setVisibility(canImpeach ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置是否可以删除
     * @param deleteType 删除类型
     * @param deleteId 标识id
     * @param callback 回调
     */
    public void setDelete(boolean canDelete, int deleteType, String deleteId, OnDeleteCallback callback){
        // The callback is invoked only after the server confirms the deletion.
        mDeleteType = deleteType;
        mDeleteParams = new HttpParams();
        mDeleteParams.put("id", deleteId);
        mLy_delete.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        this.mDeleteCallback = callback;
    }

    @Override
    public void onClick(View view) {
        // Platform rows share and close at once; report and delete swap panels; the four cancel
        // ids close, animating any open sub-panel first.
        int id = view.getId();
        if (id == R.id.ly_wx) {//微信
            share(SHARE_MEDIA.WEIXIN);
        } else if (id == R.id.ly_circle) {//朋友圈
            share(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (id == R.id.ly_favorite) {//收藏
            share(SHARE_MEDIA.WEIXIN_FAVORITE);
        } else if (id == R.id.ly_qq) {//QQ
            share(SHARE_MEDIA.QQ);
        } else if (id == R.id.ly_zone) {//QQ空间
            share(SHARE_MEDIA.QZONE);
        } else if (id == R.id.ly_weibo) {//微博
            share(SHARE_MEDIA.SINA);
        } else if (id == R.id.ly_link) {//链接
            // The pop closes whether or not a link was copied.
            if (mShareBean != null){
                AppConfigUtil.copyToClipboard(mActivity, mShareBean.getUrl());
            } else {
                showMsg("链接为空");
            }
            dismiss();
        } else if (id == R.id.ly_fancy) {//收藏
            fancy();
        } else if (id == R.id.ly_impeach) {//举报
            // Logged-out users are sent to LoginActivity and the pop closes instead of showing
            // reasons.
            if (AppConfigUtil.isLogin()){
                final Animation anim_in = AnimationUtils.loadAnimation(mContext, R.anim.dialog_enter);
                final Animation anim_out = AnimationUtils.loadAnimation(mContext, R.anim.dialog_exit);
                // The reason panel is shown only when the main panel's exit animation ends, so the
                // two never animate at the same time.
                anim_out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mLy_reason.startAnimation(anim_in);
                        mLy_reason.setVisibility(View.VISIBLE);
                        mLy_pop.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The swap starts here; the listener above finishes it.
                mLy_pop.startAnimation(anim_out);
            } else {
                mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                dismiss();
            }
        } else if (id == R.id.ly_delete) {//删除
            // Same exit-then-enter swap as reporting, but with no login check.
            final Animation anim_in = AnimationUtils.loadAnimation(mContext, R.anim.dialog_enter);
            final Animation anim_out = AnimationUtils.loadAnimation(mContext, R.anim.dialog_exit);
            anim_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLy_confirm_delete.startAnimation(anim_in);
                    mLy_confirm_delete.setVisibility(View.VISIBLE);
                    mLy_pop.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mLy_pop.startAnimation(anim_out);
        } else if (id == R.id.tx_delete) {//确认删除
            // Confirming sends the delete request; the confirmation panel stays open until the
            // request succeeds.
            delete();
        } else if (id == R.id.tx_cancel || id == R.id.tx_cancel_impeach ||
                id == R.id.tx_cancel_delete || id == R.id.ly_outside) {
            // A sub-panel is animated out before the pop itself is dismissed.
            final Animation anim_out = AnimationUtils.loadAnimation(mContext, R.anim.dialog_exit);
            anim_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After dismissing, the panels are reset so the next show opens on the main
                    // share panel.
                    mPop.dismiss();
                    mLy_pop.setVisibility(View.VISIBLE);
                    mLy_reason.setVisibility(View.GONE);
                    mLy_confirm_delete.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // isShown picks whichever sub-panel is visible; if neither is, the main panel closes
            // through the base dismiss() with no exit animation here.
            if (mLy_reason.isShown()){
                mLy_reason.startAnimation(anim_out);
            } else if (mLy_confirm_delete.isShown()){
                mLy_confirm_delete.startAnimation(anim_out);
            } else {
                dismiss();
            }
        }
    }

    /**
     * The pop always closes after the share attempt, even when there is no content.
     */
    private void share(SHARE_MEDIA platform){
        if (mShareBean != null){
            ShareUtil.share2Platform(mActivity, mShareBean, platform);
        } else {
            showMsg("分享内容为空");
        }
        dismiss();
    }

    private void fancy(){
        // The endpoint follows the current state: with mIsFancy false, "action/like/" is sent, and
        // on success mIsFancy becomes true, the icon switches to the selected one, and the
        // callback gets true.
        final String url = mIsFancy ? "action/unlike/" : "action/like/";
        HttpUtil.get(url, mFancyParams, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                mIsFancy = !mIsFancy;
                mImg_fancy.setBackgroundResource(mIsFancy ? R.drawable.ic_share_fancy_sel : R.drawable.ic_share_fancy);
                mTx_fancy.setText(mIsFancy ? "取消收藏" : "收藏");
                // The caller gets the new state and the pop closes.
                mFancyCallback.onFancyCallback(mIsFancy);
                dismiss();
            }

            @Override
            public void onError(String errMsg) {
                // On failure the caller gets the unchanged state and the pop stays open.
                mFancyCallback.onFancyCallback(mIsFancy);
                showMsg(errMsg);
            }
        });
    }

    /**
     * Posts the report; on success the reason panel is animated out before the pop closes.
     */
    private void impeach(){
        HttpUtil.post("action/impeach/", mImpeachParams, new BaseCallback() {
            @Override
            public void onSuccess(final String json) {
                final Animation anim_out = AnimationUtils.loadAnimation(mContext, R.anim.dialog_exit);
                anim_out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Visibility is reset after dismissing so the next show starts on the main
                        // panel.
                        mPop.dismiss();
                        mLy_reason.setVisibility(View.GONE);
                        mLy_pop.setVisibility(View.VISIBLE);
                        // The server's JSON "message" field is shown as the result.
                        showMsg(JSONObject.parseObject(json).getString("message"));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mLy_reason.startAnimation(anim_out);
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    private void delete(){
        String url;
        // Any type other than DELETE_POST or DELETE_COMMENT shows "不能删除" and sends no request.
        if (mDeleteType == DELETE_POST){
            url = "post/delete/";
        } else if (mDeleteType == DELETE_COMMENT){
            url = "action/rm_comment/";
        } else {
            showMsg("不能删除");
            return;
        }
        HttpUtil.get(url, mDeleteParams, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                // The caller is notified before the pop closes and the server message is shown.
                mDeleteCallback.onDeleteCallback();
                dismiss();
                // The next show opens on the main share panel again.
                mLy_pop.setVisibility(View.VISIBLE);
                mLy_confirm_delete.setVisibility(View.GONE);
                showMsg(JSONObject.parseObject(json).getString("message"));
            }

            // On error only the message is shown; the confirmation panel stays open so the user
            // can retry or cancel.
            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * Receives the favourite state after each favourite request, changed on success and unchanged
     * on error.
     */
    public interface OnFancyCallback{
        void onFancyCallback(boolean isFancy);
    }

    /**
     * Called only after a successful delete request.
     */
    public interface OnDeleteCallback{
        void onDeleteCallback();
    }
}
