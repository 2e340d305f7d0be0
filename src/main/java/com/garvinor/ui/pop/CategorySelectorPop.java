/*
 * Two-level category filter shown in a full-screen PopupWindow. The constructor builds the views
 * and animations, and setAdapter then fills the parent list and prepares an empty child list.
 * Tapping a parent that has children slides in the child panel with that parent's children, while
 * a parent without children is reported to the listener at once. A child named as a placeholder
 * reports its parent instead. mParentPosition is the state the two lists share. showPop and
 * showPopAtLocation open the window with a slide-in, and dismissPop waits for the slide-out to end
 * before dismissing.
 */
package com.garvinor.ui.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvinor.baselibrary.R;
import com.garvinor.bean.ProductTagsBean;
import com.garvinor.ui.adapter.list.BaseAdapterHelper;
import com.garvinor.ui.adapter.list.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品分类筛选弹窗
 *
 */
public class CategorySelectorPop {

    private Context mContext;
    private PopupWindow mPop;
    private QuickAdapter<ProductTagsBean> mParentAdapter;
    private QuickAdapter<ProductTagsBean> mChildAdapter;
    private Animation mAnimIn;
    private Animation mAnimOut;
    private Animation mAnimOutChild;
    private FrameLayout mLayout_parent;
    private LinearLayout mLayout_child;
    private OnFilterListener mListener;

    private ListView listParent;
    private ListView listChild;
    private TextView mTx_title;
    private int mParentPosition;
    private List<ProductTagsBean> mTags;

    /**
     * The listener is used without null checks, so it must not be null. setAdapter must run before
     * any list tap.
     */
    public CategorySelectorPop(Context context, OnFilterListener listener) {
        mContext = context;
        mListener = listener;
        initView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_category_selector, null);
        mAnimIn = AnimationUtils.loadAnimation(mContext, R.anim.pop_slide_show_rtl);
        mAnimOut = AnimationUtils.loadAnimation(mContext, R.anim.pop_slide_hide_ltr);
        // The child panel has its own hide animation because dismissPop attaches a listener that
        // dismisses the window to mAnimOut. Sharing that animation would let the back button close
        // the whole popup.
        mAnimOutChild = AnimationUtils.loadAnimation(mContext, R.anim.pop_slide_hide_ltr);

        mLayout_parent = view.findViewById(R.id.layout_parent);
        listParent = view.findViewById(R.id.list_parent);

        mLayout_child = view.findViewById(R.id.layout_child);
        mTx_title = view.findViewById(R.id.tx_title);
        listChild = view.findViewById(R.id.list_child);
        ImageView img_back = view.findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout_child.startAnimation(mAnimOutChild);
                mLayout_child.setVisibility(View.GONE);
            }
        });

        // A tap on view_temp closes the whole popup through the animated dismissPop.
        View view_temp = view.findViewById(R.id.view_temp);
        view_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPop();
            }
        });

        mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        // A non-null background lets the window close on outside touches and the back key on older
        // platform versions.
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The child panel is hidden on every dismissal, so the next show opens on the
                // parent list.
                mLayout_child.setVisibility(View.GONE);
            }
        });
        mPop.update();
    }

    /**
     * 设置适配器
     */
    public void setAdapter(List<ProductTagsBean> tags) {
        // A copy: the list is the app's cached config, which the other screens' pops read too.
        tags = new ArrayList<>(tags);
        // An empty list throws IndexOutOfBoundsException here.
        String firstItem = tags.get(0).getName();
        // A leading placeholder is dropped from the parent level. For example, ["全部", "A", "B"]
        // becomes ["A", "B"], so each index points into the shortened list.
        if ("不限".equals(firstItem) || "全部".equals(firstItem)) {
            tags.remove(0);
        }
        mTags = tags;
        mParentAdapter = new QuickAdapter<ProductTagsBean>(mContext, R.layout.item_category_pop, mTags) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final ProductTagsBean item) {
                TextView text_name = helper.getView(R.id.text_name);
                text_name.setText(item.getName());
                // The divider is hidden on the last row. With 3 tags, rows 0 and 1 show it and row
                // 2 does not.
                helper.setVisible(R.id.divider, helper.getPosition() < mTags.size() - 1);
                final List<ProductTagsBean> children = item.getChildren();
                helper.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is recorded before branching so that a placeholder child can
                        // later find its parent in mTags.
                        mParentPosition = helper.getPosition();
                        if (children != null && children.size() > 0) {
                            mChildAdapter.replaceAll(children);
                            mTx_title.setText(item.getName());
                            mLayout_child.startAnimation(mAnimIn);
                            mLayout_child.setVisibility(View.VISIBLE);
                        } else {
                            mListener.confirm(item.getName(), item.getId());
                            dismissPop();
                        }
                    }
                });
            }
        };
        listParent.setAdapter(mParentAdapter);

        // The child adapter starts empty and is refilled by replaceAll on each parent tap.
        mChildAdapter = new QuickAdapter<ProductTagsBean>(mContext, R.layout.item_category_pop) {
            @Override
            protected void convert(BaseAdapterHelper helper, final ProductTagsBean item) {

                helper.setText(R.id.text_name, item.getName());
                helper.setVisible(R.id.img_more, false);
                // getCount is used because the child list changes with every parent tap.
                helper.setVisible(R.id.divider, helper.getPosition() < getCount() - 1);
                helper.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = item.getName();
                        String id = item.getId();
                        // A placeholder child means the whole parent. For example, with parent
                        // "Fruit" and children ["全部", "Apple"], tapping 全部 reports "Fruit" and
                        // Fruit's id.
                        if ("不限".equals(name) || "全部".equals(name)) {
                            ProductTagsBean bean = mTags.get(mParentPosition);
                            name = bean.getName();
                            id = bean.getId();
                        }
                        mListener.confirm(name, id);
                        dismissPop();
                        // The panel is hidden at once, because dismissPop only dismisses the
                        // window after the exit animation ends.
                        mLayout_child.setVisibility(View.GONE);
                    }
                });
            }
        };
        listChild.setAdapter(mChildAdapter);
    }

    /**
     * 显示popWindow
     *
     * @param anchor 依附于view下方
     */
    public void showPop(View anchor) {
        // The guard stops a second show and a replayed slide-in while the window is already open.
        if (!mPop.isShowing()) {
            mPop.showAsDropDown(anchor);
            mLayout_parent.startAnimation(mAnimIn);
        }
    }

    /**
     * 显示popWindow位置
     *
     * @param parent 依附于window
     */
    public void showPopAtLocation(View parent) {
        if (!mPop.isShowing()) {
            // NO_GRAVITY with 0, 0 places the window at the top-left of the parent's window.
            mPop.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            mLayout_parent.startAnimation(mAnimIn);
        }
    }

    /**
     * 隐藏popWindow
     */
    public void dismissPop() {
        // Calling this when the window is hidden does nothing. Otherwise the listener is set again
        // on each call, and the real dismiss happens in onAnimationEnd.
        if (mPop.isShowing()) {
            mAnimOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mPop.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mLayout_parent.startAnimation(mAnimOut);
        }
    }

    /**
     * Receives the chosen name and id. A placeholder child reports its parent's name and id
     * instead.
     */
    public interface OnFilterListener {

        /**
         * 确认
         *
         * @param text 选择字符
         * @param id   选择的id
         */
        void confirm(String text, String id);
    }
}
