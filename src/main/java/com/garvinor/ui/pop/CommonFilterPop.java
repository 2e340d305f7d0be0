/*
 * Builds a full-screen popup of product filters: a category list whose entries swap in a grid of
 * child tags, a price section with preset range chips and min/max boxes, and a size section that a
 * category click shows only for the entry named 手镯. Selection lives in index fields, -1 meaning
 * none, which the grid adapters read while binding, so each change of an index is followed by a
 * notifyDataSetChanged. The constructor builds everything once. showAsDropDown or showAtLocation
 * opens it. The confirm and reset buttons turn the state into a CommonFilterBean for the listener
 * and then dismiss.
 */
package com.garvinor.ui.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garvinor.baselibrary.R;
import com.garvinor.bean.CommonFilterBean;
import com.garvinor.bean.PriceRangesBean;
import com.garvinor.bean.ProductTagsBean;
import com.garvinor.bean.SizeRangesBean;
import com.garvinor.ui.adapter.list.BaseAdapterHelper;
import com.garvinor.ui.adapter.list.QuickAdapter;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.ui.view.NoScrollGridView;
import com.garvinor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CommonFilterPop implements View.OnClickListener{

    /**
     * Top-level categories from the caller; null or empty hides the category list and switches
     * show and dismiss to the slide-animation path.
     */
    private List<ProductTagsBean> mCatagories;
    private List<SizeRangesBean> mSizeRanges;
    private List<PriceRangesBean> mPriceRanges;

    private View       mView;
    private PopupWindow mPop;
    private Context    mContext;

    /**
     * Must be non-null: showing, dismissing, confirming and resetting all call it directly.
     */
    private OnFilterListener mListener;
    /**
     * Panel the slide-in and slide-out animations run on; they play only when there are no
     * categories.
     */
    private View mLy_filter;
    private Animation mAnimIn;
    private Animation mAnimOut;

    private RecyclerView mRecyc_category;

    private View mLayout_price;
    private EditText mEdit_price_min;
    private EditText mEdit_price_max;
    private NoScrollGridView mGrid_price;

    private View mLayout_size;
    private EditText    mEdit_size_min;
    private EditText    mEdit_size_max;
    private GridView mGrid_size;

    private Button mBtn_reset;
    private Button mBtn_confirm;
    private GridView mGrid_tag;

    /**
     * Each adapter compares a row's position with its index when binding, so a new selection shows
     * only after that adapter is notified.
     */
    private int selPricePos = -1;
    private int selTagPos = -1;
    private int selSizePos = -1;
    /**
     * Category last applied by confirm, which its row marks as selected only above position 0; it
     * differs from mCurrentCategoryPos, the one merely being browsed.
     */
    private int selCategoryPos = -1;

    private QuickAdapter mPriceAdapter;
    private QuickAdapter<ProductTagsBean> mTagAdapter;
    private QuickAdapter<SizeRangesBean>    mSizeAdapter;
    private CommonAdapter<ProductTagsBean> mCategoryAdapter;
    private View mLy_outside;
    private LinearLayout mLayout_tag;
    /**
     * Tag list currently in the grid, with any leading 全部 removed; confirm indexes it with
     * selTagPos.
     */
    private List<ProductTagsBean> mTags;
    /**
     * Category being browsed, drawn with a white background and indicator; it starts at 0, and
     * confirm treats 0 as no category filter.
     */
    private int mCurrentCategoryPos = 0;


    /**
     * 构造函数。自定义弹窗
     * @param context 上下文
     */
    public CommonFilterPop(Context context, List<ProductTagsBean> categories, List<SizeRangesBean> sizeRanges, List<PriceRangesBean> priceRanges, OnFilterListener listener) {
        // All fields must be set before initView, which reads the lists and the listener while
        // building the adapters.
        this.mContext = context;
        mCatagories = categories;
        mSizeRanges = sizeRanges;
        mPriceRanges = priceRanges;
        mListener = listener;
        initView();
    }


    private void initView() {
        // 初始化弹窗布局
        mView = View.inflate(mContext, R.layout.pop_common_filter, null);
        mLy_filter = mView.findViewById(R.id.ly_filter);
        // The in animation plays on show and the out animation on dismiss, each only when there
        // are no categories.
        mAnimIn = AnimationUtils.loadAnimation(mContext, R.anim.pop_slide_show_rtl);
        mAnimOut = AnimationUtils.loadAnimation(mContext, R.anim.pop_slide_hide_ltr);

        mLy_outside = mView.findViewById(R.id.ly_outside);
        mLy_outside.setOnClickListener(this);

        mRecyc_category = (RecyclerView) mView.findViewById(R.id.recyc_category);
        // Must run after mLy_outside is looked up, because the empty-category branch makes it
        // visible.
        initCategory();

        mLayout_price = mView.findViewById(R.id.layout_price);
        mEdit_price_min = (EditText) mView.findViewById(R.id.edit_price_min);
        mEdit_price_max = (EditText) mView.findViewById(R.id.edit_price_max);
        mGrid_price = (NoScrollGridView) mView.findViewById(R.id.grid_price);

        // Needs the price boxes and grid found first, since it attaches watchers and the adapter
        // to them.
        initPriceFilter();

        mLayout_size = mView.findViewById(R.id.layout_size);
        // The size and tag sections start hidden; a category click reveals whichever applies.
        mLayout_size.setVisibility(View.GONE);
        mEdit_size_min = (EditText) mView.findViewById(R.id.edit_size_min);
        mEdit_size_max = (EditText) mView.findViewById(R.id.edit_size_max);
        mGrid_size = (GridView) mView.findViewById(R.id.grid_size);

        mGrid_tag = (GridView) mView.findViewById(R.id.grid_shape);
        mLayout_tag = (LinearLayout) mView.findViewById(R.id.layout_tag);
        mLayout_tag.setVisibility(View.GONE);

        mBtn_reset = (Button) mView.findViewById(R.id.btn_reset);
        mBtn_reset.setOnClickListener(this);

        mBtn_confirm = (Button) mView.findViewById(R.id.btn_confirm);
        mBtn_confirm.setOnClickListener(this);

        // 初始化弹窗窗口
        mPop = new MyPopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        // On older platform levels, outside touches dismiss a popup only if it has a background,
        // hence the empty BitmapDrawable.
        mPop.setBackgroundDrawable(new BitmapDrawable());
        // Every way of closing, including an outside touch, ends here and reports to the listener.
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mListener.onPopDismiss();
            }
        });
        mPop.update();
    }

    private void initCategory() {
        // With no categories the list is hidden and the outside tap area is shown;
        // mCategoryAdapter then stays null, so later code checks it or the list before use.
        if (mCatagories == null || mCatagories.size() <= 0) {
            mRecyc_category.setVisibility(View.GONE);
            mLy_outside.setVisibility(View.VISIBLE);
            return;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyc_category.setLayoutManager(layoutManager);
        mRecyc_category.setHasFixedSize(true);

        mCategoryAdapter = new CommonAdapter<ProductTagsBean>(mContext, R.layout.item_pop_common_category, mCatagories) {
            @Override
            protected void convert(ViewHolder holder, ProductTagsBean bean, final int position) {
                holder.setText(R.id.tx_name, bean.getName());
                // Position 0 is never marked selected, matching confirm, which treats it as no
                // category.
                holder.getView(R.id.tx_name).setSelected(position > 0 && selCategoryPos == position);
                holder.getView(R.id.ly_category).setBackgroundColor(mContext.getResources().getColor(mCurrentCategoryPos == position ? R.color.white : R.color.gray_bg));
                holder.setVisible(R.id.indicator, mCurrentCategoryPos == position);
                holder.setOnClickListener(R.id.ly_category, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Another category's tags replace the grid, so the tag chosen under the
                        // previous one goes.
                        if (mCurrentCategoryPos != position) {
                            selTagPos = -1;
                        }
                        mCurrentCategoryPos = position;
                        List<ProductTagsBean> children = bean.getChildren();
                        // Children fill the tag grid, which is hidden if there are none; the size
                        // section appears only for the category named 手镯.
                        setTagFilterEnable(children);
                        setSizeFilterEnable("手镯".equals(bean.getName()));
                        // Rebinds every row so the previously browsed category loses its
                        // highlight.
                        notifyDataSetChanged();
                    }
                });
            }
        };
        mRecyc_category.setAdapter(mCategoryAdapter);
    }

    private void initPriceFilter() {
        // Watchers and adapter are created on the first call only, so repeated calls just reload
        // mPriceRanges and never stack listeners.
        if (mPriceAdapter == null) {
            mEdit_price_min.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing a price drops the chip selection, so chips and boxes never both
                    // apply; the focus check lets programmatic clears through, because a chip
                    // click moves focus away before it empties the boxes.
                    if (mEdit_price_min.isFocused()) {
                        if (selPricePos != -1) {
                            selPricePos = -1;
                            mPriceAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            mEdit_price_max.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (mEdit_price_max.isFocused()) {
                        if (selPricePos != -1) {
                            selPricePos = -1;
                            mPriceAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });

            mPriceAdapter = new QuickAdapter<PriceRangesBean>(mContext, R.layout.item_pop_common_filter, mPriceRanges) {
                @Override
                protected void convert(final BaseAdapterHelper helper, PriceRangesBean item) {
                    TextView tv = helper.getView(R.id.text_name);
                    tv.setText(item.getName());
                    if (helper.getPosition() == selPricePos) {
                        tv.setSelected(true);
                    } else {
                        tv.setSelected(false);
                    }
                    helper.setOnClickListener(R.id.text_name, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the selected chip again deselects it: with selPricePos 2,
                            // tapping chip 2 gives -1 and tapping chip 1 gives 1.
                            selPricePos = selPricePos == helper.getPosition() ? -1 : helper.getPosition();
                            // Focus must leave the boxes before they are cleared, or their
                            // watchers would see focus and reset the index just set.
                            hideInputMethod();
                            mEdit_price_min.setText("");
                            mEdit_price_max.setText("");
                            notifyDataSetChanged();
                        }
                    });
                }
            };

            mGrid_price.setAdapter(mPriceAdapter);
        } else {
            mPriceAdapter.replaceAll(mPriceRanges);
        }
    }

    /**
     * Public and also driven by category clicks; the first call builds the size watchers and
     * adapter, later calls only reload mSizeRanges.
     */
    public void setSizeFilterEnable(boolean enable) {
        mLayout_size.setVisibility(enable ? View.VISIBLE : View.GONE);
        // A hidden size section sends no size: its chip and boxes are cleared.
        if (!enable) {
            selSizePos = -1;
            mEdit_size_min.setText("");
            mEdit_size_max.setText("");
        }

        if (mSizeAdapter == null) {
            mEdit_size_min.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same focus rule as the price boxes: only user typing clears the chip.
                    if (mEdit_size_min.isFocused()) {
                        if (selSizePos != -1) {
                            selSizePos = -1;
                            mSizeAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            mEdit_size_max.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (mEdit_size_max.isFocused()) {
                        if (selSizePos != -1) {
                            selSizePos = -1;
                            mSizeAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });

            mSizeAdapter = new QuickAdapter<SizeRangesBean>(mContext, R.layout.item_pop_common_filter, mSizeRanges) {
                @Override
                protected void convert(final BaseAdapterHelper helper, SizeRangesBean item) {
                    TextView tv = helper.getView(R.id.text_name);
                    tv.setText(item.getName());
                    if (helper.getPosition() == selSizePos) {
                        tv.setSelected(true);
                    } else {
                        tv.setSelected(false);
                    }
                    helper.setOnClickListener(R.id.text_name, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same toggle and the same order of moving focus before clearing as
                            // the price chips.
                            selSizePos = selSizePos == helper.getPosition() ? -1 : helper.getPosition();
                            hideInputMethod();
                            mEdit_size_min.setText("");
                            mEdit_size_max.setText("");
                            notifyDataSetChanged();
                        }
                    });
                }
            };

            mGrid_size.setAdapter(mSizeAdapter);
        } else {
            mSizeAdapter.replaceAll(mSizeRanges);
        }
    }

    public void setTagFilterEnable(List<ProductTagsBean> tags) {
        // Null or empty tags hide the grid and drop any tag choice; mTags keeps the old list, but
        // with selTagPos at -1 confirm never reads it.
        if (tags == null || tags.size() == 0) {
            mLayout_tag.setVisibility(View.GONE);
            selTagPos = -1;
            return;
        }

        // A copy: the list is the app's cached config, which the other screens' pops read too.
        tags = new ArrayList<>(tags);
        mTags = tags;
        mLayout_tag.setVisibility(View.VISIBLE);

        // A leading "全部" entry is left out.
        if ("全部".equals(tags.get(0).getName())) {
            // Removing it before the adapter sees the list keeps grid positions aligned with
            // mTags, which confirm indexes.
            tags.remove(0);
        }

        // Created once; each later list reaches it through replaceAll.
        if (mTagAdapter == null) {
            mTagAdapter = new QuickAdapter<ProductTagsBean>(mContext, R.layout.item_pop_common_filter, tags) {
                @Override
                protected void convert(final BaseAdapterHelper helper, ProductTagsBean item) {
                    TextView tv = helper.getView(R.id.text_name);
                    tv.setText(item.getName());
                    if (helper.getPosition() == selTagPos) {
                        tv.setSelected(true);
                    } else {
                        tv.setSelected(false);
                    }
                    helper.setOnClickListener(R.id.text_name, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Switching category resets selTagPos, so the index always points into
                            // the list shown.
                            selTagPos = selTagPos == helper.getPosition() ? -1 : helper.getPosition();
                            notifyDataSetChanged();
                        }
                    });
                }
            };

            mGrid_tag.setAdapter(mTagAdapter);
        } else {
            mTagAdapter.replaceAll(tags);
        }
    }

    /**
     * Hides the keyboard using the min price box's window token, which every view in the popup
     * shares, then parks focus on the price layout, taking it off every edit box.
     */
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdit_price_min.getWindowToken(), 0);
        mLayout_price.setFocusable(true);
        mLayout_price.setFocusableInTouchMode(true);
        mLayout_price.requestFocus();
    }

    /**
     * 显示弹窗在控件下方
     * @param anchor 控件
     */
    public void showAsDropDown(View anchor) {
        // Does nothing while already showing, so onPopShow fires once per opening.
        if (!mPop.isShowing()) {
            mPop.showAsDropDown(anchor);
            // With categories the popup appears without the slide animation.
            if (mCatagories == null || mCatagories.size() == 0) {
                mLy_filter.startAnimation(mAnimIn);
            }
            mListener.onPopShow();
        }
    }

    /**
     * 显示弹窗
     * @param parent 父布局
     */
    public void showAtLocation(View parent) {
        if (!mPop.isShowing()) {
            // Placed at the parent window's top-left corner; the window itself fills the screen.
            mPop.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            if (mCatagories == null || mCatagories.size() == 0) {
                mLy_filter.startAnimation(mAnimIn);
            }
            mListener.onPopShow();
        }
    }

    /**
     * 隐藏弹窗
     */
    public void dismiss() {
        if (mPop.isShowing()) {
            // The listener is set on each call; when the slide-out runs it is what closes the
            // window, so dismissal waits for the animation to end.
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
            // Without categories the panel slides out first; with them the window closes at once.
            if (mCatagories == null || mCatagories.size() == 0) {
                mLy_filter.startAnimation(mAnimOut);
            } else {
                mPop.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ly_outside) {
            dismiss();
        } else if (id == R.id.btn_reset) {
            resetFilter();
        } else if (id == R.id.btn_confirm) {
            confirm();
        }
    }

    /**
     * Fills the bean in the order category, price, size; an invalid price or size range shows a
     * toast and returns early, leaving the popup open and the listener uncalled. setSelected(true)
     * marks that at least one filter was set.
     */
    private void confirm() {
        CommonFilterBean bean = new CommonFilterBean();
        if (mCatagories != null && mCatagories.size() > 0) {
            // Category 0 sends no category. For example, browsing category 3 with tag 1 chosen
            // sends mTags[1]'s id, and with no tag it sends category 3's id.
            if (mCurrentCategoryPos > 0) {
                // Only confirm moves selCategoryPos, so browsing without confirming never shifts
                // the selected mark.
                selCategoryPos = mCurrentCategoryPos;

                if (selTagPos != -1) {
                    bean.setCategory(mTags.get(selTagPos).getId());
                } else {
                    bean.setCategory(mCatagories.get(selCategoryPos).getId());
                }
                bean.setSelected(true);
            } else {
                selCategoryPos = -1;
            }
            mCategoryAdapter.notifyDataSetChanged();
        } else {
            // Without categories, tags come only from an outside call to setTagFilterEnable.
            if (selTagPos != -1) {
                bean.setCategory(mTags.get(selTagPos).getId());
                bean.setSelected(true);
            }
        }

        // A chosen chip wins over typed values; its numeric bounds are turned into strings.
        if (selPricePos != -1) {
            bean.setPrice0(mPriceRanges.get(selPricePos).getPrice0() + "");
            bean.setPrice1(mPriceRanges.get(selPricePos).getPrice1() + "");
            bean.setSelected(true);
        } else {
            String priceMin = mEdit_price_min.getText().toString();
            String priceMax = mEdit_price_max.getText().toString();

            // Validation runs only when both boxes are filled, so a single bound is sent
            // unchecked. For example, 500 and 100 fails min > max, 0 and 0 fails maxNum == 0, and
            // 0 and 200 passes.
            if (!TextUtils.isEmpty(priceMin) && !TextUtils.isEmpty(priceMax)) {
                // 检查价格输入是否正确
                double minNum;
                double maxNum;
                try {
                    minNum = Double.valueOf(priceMin);
                    maxNum = Double.valueOf(priceMax);
                } catch (NumberFormatException e) {
                    // A box holding only "." is no number: the range is rejected below.
                    minNum = maxNum = 0;
                }

                if (minNum > maxNum || maxNum == 0) {
                    ToastUtil.show("请输入正确的价格区间", Toast.LENGTH_SHORT);
                    return;
                }
            }

            // Each non-empty box is sent on its own, so a min-only or max-only range is allowed.
            if (!TextUtils.isEmpty(priceMin)) {
                bean.setPrice0(priceMin);
                bean.setSelected(true);
            }

            if (!TextUtils.isEmpty(priceMax)) {
                bean.setPrice1(priceMax);
                bean.setSelected(true);
            }
        }

        // Size follows the price rules; a hidden size section was cleared on hiding, so it adds
        // nothing.
        if (selSizePos != -1) {
            bean.setSize0(mSizeRanges.get(selSizePos).getSize0() + "");
            bean.setSize1(mSizeRanges.get(selSizePos).getSize1() + "");
            bean.setSelected(true);
        } else {
            String sizeMin = mEdit_size_min.getText().toString();
            String sizeMax = mEdit_size_max.getText().toString();
            if (!TextUtils.isEmpty(sizeMin) && !TextUtils.isEmpty(sizeMax)) {
                // 检查尺寸输入是否正确
                double minNum;
                double maxNum;
                try {
                    minNum = Double.valueOf(sizeMin);
                    maxNum = Double.valueOf(sizeMax);
                } catch (NumberFormatException e) {
                    // A box holding only "." is no number: the range is rejected below.
                    minNum = maxNum = 0;
                }

                if (minNum > maxNum || maxNum == 0) {
                    ToastUtil.show("请输入正确的尺寸区间", Toast.LENGTH_SHORT);
                    return;
                }
            }

            if (!TextUtils.isEmpty(sizeMin)) {
                bean.setSize0(sizeMin);
                bean.setSelected(true);
            }

            if (!TextUtils.isEmpty(sizeMax)) {
                bean.setSize1(sizeMax);
                bean.setSelected(true);
            }
        }

        // The listener gets the bean before dismiss, which later fires onPopDismiss through the
        // window's dismiss listener.
        mListener.confirm(bean);

        dismiss();
    }

    /**
     * Clears every chip, box and tag choice, sends an empty bean, then dismisses;
     * mCurrentCategoryPos and the shown tag grid stay as they are, and selCategoryPos 0 marks no
     * row.
     */
    public void resetFilter() {
        mEdit_price_min.setText("");
        mEdit_price_max.setText("");
        selPricePos = -1;
        if (mPriceAdapter != null) mPriceAdapter.notifyDataSetChanged();

        mEdit_size_min.setText("");
        mEdit_size_max.setText("");
        selSizePos  = -1;
        if (mSizeAdapter != null) mSizeAdapter.notifyDataSetChanged();

        selTagPos = -1;
        if (mTagAdapter != null) mTagAdapter.notifyDataSetChanged();

        selCategoryPos = 0;
        if (mCategoryAdapter != null) mCategoryAdapter.notifyDataSetChanged();
        mListener.reset(new CommonFilterBean());

        dismiss();
    }

    /**
     * reset and confirm carry the chosen filters; onPopShow and onPopDismiss pair with each
     * opening and closing.
     */
    public interface OnFilterListener {
        /**
         * 重置参数
         */
        void reset(CommonFilterBean bean);
        void confirm(CommonFilterBean bean);
        void onPopShow();
        void onPopDismiss();
    }
}
