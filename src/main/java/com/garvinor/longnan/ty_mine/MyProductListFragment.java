/*
 * Shows the signed-in user's own products for one status (failed review, on sale or sold) as a
 * paged list loaded from "product/mine/". The keyword box, the filter pop and the price and time
 * sort buttons all write into the shared mParams and then call onRefresh, which reloads from the
 * first page. mNextUrl holds the paging position: when it is empty the next request is a first
 * page that replaces the rows, and otherwise the reply's rows are appended. In edit mode, rows
 * toggle product ids in selectList, and manageProduct sends those ids to the delete, take-off or
 * publish endpoint. It then posts "refresh_my_pro_list" over EventBus, which onEventMainThread,
 * the handler this fragment registers while started, turns back into onRefresh.
 */
package com.garvinor.longnan.ty_mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.bean.CommonFilterBean;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseFragment;
import com.garvinor.longnan.app.bean.AppConfigBean;
import com.garvinor.longnan.message.MessageEvent;
import com.garvinor.longnan.ty_market.ProductDetailActivity;
import com.garvinor.longnan.ty_market.bean.ProductDetailBean;
import com.garvinor.longnan.ty_mine.bean.MyProductListBean;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.longnan.utils.ShareUtil;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.EmptyWrapper;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.ui.pop.CommonFilterPop;
import com.garvinor.ui.pop.DialogPop;
import com.garvinor.ui.pop.ResalePop;
import com.garvinor.utils.DataConvertUtil;
import com.garvinor.utils.PhoneUtil;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的作品列表
 */

public class MyProductListFragment extends BaseFragment implements OnClickListener {

    /**
     * Status codes read from the "status" argument and sent unchanged as the "status" query
     * parameter; status also picks the take-off versus publish label, icon, dialog text and
     * endpoint in edit mode.
     */
    public static final int STATUS_FAILED = 0; //审核失败
    public static final int STATUS_SELLING = 1; //正在销售
    public static final int STATUS_SOLD = 2; //已售出

    /**
     * Fixed for the fragment's lifetime once onCreatingView has read the arguments, so every row
     * of one list is bound with the same status rules.
     */
    private int status;//当前fragment类型（状态）
    private View mView;
    private static final int PRICE_NONE = -1;
    private static final int PRICE_ASC = 0;
    private static final int PRICE_DESC = 1;
    /**
     * Counter for price-sort clicks: it starts at -1, each price tap adds one, and its parity
     * picks the order, so taps give 0 (ascending), 1 (descending), 2 (ascending) and so on. A
     * time-sort tap resets it to -1, so the next price tap starts ascending again.
     */
    private int priceOrder = PRICE_NONE;

    private static final int TIME_NONE = -1;
    private static final int TIME_ASC = 0;
    private static final int TIME_DESC = 1;
    /**
     * Works like priceOrder, with parity choosing ascending or descending creation time; a
     * price-sort tap resets it to -1.
     */
    private int timeOrder = TIME_NONE;

    /**
     * Empty means the next getProductList call loads the first page from "product/mine/";
     * otherwise it holds the next-page address from the last reply and load-more requests it.
     */
    private String mNextUrl;//下一页地址
    /**
     * Query parameters shared by every list request: status, keywords, filter ranges, category and
     * order_by accumulate here and persist across refreshes until overwritten.
     */
    private HttpParams mParams;

    private View mDivider;
    private LinearLayout mLayoutSort;
    private ImageView mImg_tag;
    private ImageView mImg_price;
    private ImageView mImg_time;
    private CommonFilterPop mCommonFilterPop;
    private long mCategoryID;
    private RecyclerView mRecycler;
    private EmptyWrapper mAdapter;
    /**
     * Backing list handed to the CommonAdapter; getProductList clears or extends this same
     * instance, so it must never be replaced by a new list after setAdapter.
     */
    private List<ProductDetailBean> mList;

    private EditText mEditkeyword;
    private ImageView mImgClearKeyword;

    private int mColorNor;
    private int mColorSel;

    private LinearLayout layoutManage;
    private RelativeLayout layoutEdit;
    private boolean isEditState;
    private TextView textSelectAll;
    private TextView textOff;
    private TextView textDelete;

    /**
     * Ids of the products ticked in edit mode; ids are added only when absent, so it holds no
     * duplicates, and its size drives the select-all label and the count in the manage dialog.
     */
    private List<String> selectList = new ArrayList<>();
    private Dialog dialogNote;
    private TextView mTx_note;
    private DialogPop mManagePop;
    private DialogPop mDeletePop;
    /**
     * Chooses the delete endpoint in manageProduct; only the delete dialog sets it to true, and
     * both manageProduct callbacks set it back to false so that a later take-off or publish does
     * not delete.
     */
    private boolean isDelete = false;
    /**
     * True means the next tap on select-all selects every loaded row; false means the next tap
     * clears the selection.
     */
    private boolean isSelectAll = true;

    /**
     * Row whose resale button was tapped last; the resale pop's confirm reads its images, so it
     * must be set before mResalePop is shown.
     */
    private ProductDetailBean mResaleBean;
    private ResalePop mResalePop;

    @Override
    protected View onCreatingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_product_list, null);

        mParams = new HttpParams();
        // Without arguments, status keeps its default of 0 (STATUS_FAILED) and no "status"
        // parameter is added to mParams.
        Bundle bundle = getArguments();
        if (bundle != null) {
            status = bundle.getInt("status", STATUS_SELLING);
            mParams.put("status", status);
        }

        // initView must run first, because setAdapter there creates mList and mAdapter, which the
        // getProductList reply writes to; initFilters only starts an asynchronous config load.
        initView();
        initFilters();
        getProductList();

        return mView;
    }

    private void initView() {
        initRefreshLayout(mView);

        //关键字
        mEditkeyword = (EditText) mView.findViewById(R.id.ed_keyword);
        mImgClearKeyword = (ImageView) mView.findViewById(R.id.img_clear_keyword);
        mImgClearKeyword.setOnClickListener(this);
        initKeyword();

        Resources resources = getContext().getResources();
        mColorSel = resources.getColor(R.color.theme);
        mColorNor = resources.getColor(R.color.black_text);

        //筛选
        mDivider = mView.findViewById(R.id.divider);
        mLayoutSort = (LinearLayout) mView.findViewById(R.id.layout_sort);
        mView.findViewById(R.id.layout_sort_tag).setOnClickListener(this);
        mImg_tag = (ImageView) mView.findViewById(R.id.img_tag);

        mView.findViewById(R.id.layout_sort_price).setOnClickListener(this);
        mImg_price = (ImageView) mView.findViewById(R.id.img_price);

        mView.findViewById(R.id.layout_sort_time).setOnClickListener(this);
        mImg_time = (ImageView) mView.findViewById(R.id.img_time);

        layoutManage = (LinearLayout) mView.findViewById(R.id.layout_manage);
        layoutEdit = (RelativeLayout) mView.findViewById(R.id.layout_edit);
        LinearLayout layout_add_new = (LinearLayout) mView.findViewById(R.id.layout_add_new);
        LinearLayout layout_manage_product = (LinearLayout) mView.findViewById(R.id.layout_manage_product);
        layout_add_new.setOnClickListener(this);
        layout_manage_product.setOnClickListener(this);

        mView.findViewById(R.id.divider_manage);
        textSelectAll = (TextView) mView.findViewById(R.id.text_select_all);
        textOff = (TextView) mView.findViewById(R.id.text_off);
        textDelete = (TextView) mView.findViewById(R.id.text_delete);
        textSelectAll.setOnClickListener(this);
        textOff.setOnClickListener(this);
        textDelete.setOnClickListener(this);

        //删除弹出框
        mDeletePop = new DialogPop(getActivity());
        mDeletePop.setTip("确定删除已选产品？");
        mDeletePop.setListener(new DialogPop.OnDialogListener() {
            @Override
            public void onConfirm() {
                // Setting the flag before the call makes manageProduct pick "product/delete/"
                // instead of the take-off or publish endpoint.
                isDelete = true;
                manageProduct();
            }

            @Override
            public void onCancel() {
            }
        });

        //转售弹出框
        mResalePop = new ResalePop(getContext(), new ResalePop.OnDialogListener() {
            @Override
            public void onClickHelp() {
                startH5ByName("resale");
            }

            @Override
            public void onConfirm(String desc) {
                // mResaleBean was stored by the row's resale click just before this pop was shown,
                // so it is the product being resold.
                ShareUtil.shareToWXcircle(getActivity(), mResaleBean.getBig_images(), desc);
            }

            @Override
            public void onCancel() {

            }
        });

        //更改状态弹出框
        mManagePop = new DialogPop(getActivity());
        mManagePop.setListener(new DialogPop.OnDialogListener() {
            @Override
            public void onConfirm() {
                // isDelete is still false here, so manageProduct uses the endpoint that matches
                // the current status.
                manageProduct();
            }

            @Override
            public void onCancel() {
            }
        });

        mRecycler = (RecyclerView) mView.findViewById(R.id.recycler);
        setAdapter();

        initDialog();
    }

    /**
     * 初始化关键字
     */
    private void initKeyword() {
        mEditkeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Empty text only hides the keyboard; the search action with text hides it and
                // searches. Every path returns false, so the action is not consumed.
                String text = mEditkeyword.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    hideInputMethod(mEditkeyword);
                    return false;
                }
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideInputMethod(mEditkeyword);
                    searchByKeyword();
                    return false;
                }
                return false;
            }
        });

        mEditkeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //是否显示清除按钮
                boolean isEmpty = TextUtils.isEmpty(charSequence);
                // Typing anything shows the clear button, and emptying the box hides it again.
                mImgClearKeyword.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                //通过关键字来搜索产品
                searchByKeyword();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void initDialog() {
        dialogNote = new Dialog(getActivity());
        View dialogView = View.inflate(getContext(), R.layout.dialog_product_note, null);
        // One dialog and one TextView are reused for every row's note; each click rewrites the
        // text and position before showing it.
        mTx_note = (TextView) dialogView.findViewById(R.id.tx_note);

        dialogNote.setContentView(dialogView);
    }

    private void setAdapter() {
        mList = new ArrayList<ProductDetailBean>();

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(manager);
        mRecycler.setHasFixedSize(true);

        // convert runs each time a row is bound, including when recycled views are rebound after
        // notifyDataSetChanged.
        CommonAdapter adapter = new CommonAdapter<ProductDetailBean>(getActivity(), R.layout.item_my_product_list, mList) {
            @Override
            protected void convert(ViewHolder holder, final ProductDetailBean bean, int position) {
                holder.setImageUrl(R.id.img_product, bean.getCover());
                holder.setVisible(R.id.img_video_play, !TextUtils.isEmpty(bean.getVideo()));
                holder.setText(R.id.text_time, DataConvertUtil.convertTime(bean.getCreated_time()));
                holder.setText(R.id.text_name, bean.getName());
                holder.setText(R.id.text_price, "¥ " + DataConvertUtil.convertPrice(bean.getPrice()));
                holder.setText(R.id.text_views, "浏览：" + bean.getPv());
                holder.setText(R.id.text_sn, "货号：" + bean.getSn());

                String size = bean.getSize();
                // A literal "null" string is treated like an empty size, so both show the
                // not-filled text.
                if (TextUtils.isEmpty(size) || "null".equals(size)) {
                    size = "未填写";
                }
                holder.setText(R.id.text_size, "尺寸：" + size);
                //备注
                final String note = bean.getNote();
                // Without a note, the label is greyed out, unselected and given a null click
                // listener, so a recycled row cannot keep an earlier row's note listener.
                if (TextUtils.isEmpty(note)) {
                    holder.setText(R.id.text_note, "未备注");
                    holder.setTextColorRes(R.id.text_note, R.color.gray_text_light);
                    holder.setOnClickListener(R.id.text_note, null);
                    holder.getView(R.id.text_note).setSelected(false);
                } else {
                    holder.setText(R.id.text_note, "查看备注");
                    holder.setTextColorRes(R.id.text_note, R.color.gray_text);
                    holder.getView(R.id.text_note).setSelected(true);
                    holder.setOnClickListener(R.id.text_note, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // If locateView returns null, nothing is shown and the dialog keeps
                            // its previous text.
                            Rect rect = PhoneUtil.locateView(view);
                            if (rect != null) {
                                mTx_note.setText(note);
                                Window dialogWindow = dialogNote.getWindow();
                                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
                                lp.x = 200;
                                // The dialog sits at the top-left gravity, 200 px from the left
                                // and above the label by a screen-scaled offset; for example, with
                                // rect.top 900 and a screen rate of 1.5 this gives 900 - 360 =
                                // 540.
                                lp.y = rect.top - (int) (PhoneUtil.getScreenRate(getActivity()) * 240.0F);
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                dialogWindow.setAttributes(lp);
                                dialogNote.show();
                            }
                        }
                    });
                }

                // Edit and resale stay INVISIBLE rather than GONE, so the row layout keeps its
                // spacing; because status is fixed per fragment, every row of a failed list gets
                // this treatment.
                if (status == STATUS_FAILED) {//审核失败就不能再编辑了
                    //编辑
                    View text_edit = holder.getView(R.id.text_edit);
                    text_edit.setVisibility(View.INVISIBLE);
                    text_edit.setEnabled(false);
                    //转售
                    View text_resale = holder.getView(R.id.text_resale);
                    text_resale.setVisibility(View.INVISIBLE);
                    text_resale.setEnabled(false);
                }

                //选择图片
                holder.setVisible(R.id.img_select, isEditState);

                //透明占位图
                if (isEditState) {
                    // In edit mode the placeholder keeps its space while hidden; outside edit mode
                    // it is hidden through setVisible(false).
                    holder.setInVisible(R.id.img_temp);
                } else {
                    holder.setVisible(R.id.img_temp, false);
                }

                // Tick state comes from selectList on every bind rather than from the view, so it
                // stays correct when rows are recycled.
                holder.getView(R.id.img_select).setSelected(selectList.contains(bean.getId()));
                holder.setOnClickListener(R.id.img_select, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectList.contains(bean.getId())) {
                            selectList.remove(bean.getId());
                        } else {
                            selectList.add(bean.getId());
                        }
                        // Redraws all rows so the tick matches selectList, then updates the
                        // select-all label and count.
                        mAdapter.notifyDataSetChanged();

                        //选择状态
                        changeSelectedState();
                    }
                });

                holder.setOnClickListener(R.id.layout_item, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In edit mode a tap anywhere on the row toggles selection exactly like
                        // the tick icon; outside edit mode it opens the product detail with the
                        // product id.
                        if (isEditState) {
                            //选择
                            if (selectList.contains(bean.getId())) {
                                selectList.remove(bean.getId());
                            } else {
                                selectList.add(bean.getId());
                            }
                            mAdapter.notifyDataSetChanged();

                            //选择状态
                            changeSelectedState();
                        } else {
                            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                            intent.putExtra("id", bean.getId());
                            startActivity(intent);
                        }
                    }
                });

                //编辑
                holder.setOnClickListener(R.id.text_edit, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), AddOrEditProductActivity.class);
                        intent.putExtra("id", bean.getId());
                        // Request code 11 is shared with the add-new button, and onActivityResult
                        // reloads the list for it whatever the result code.
                        startActivityForResult(intent, 11);
                    }
                });
                //转售
                holder.setOnClickListener(R.id.text_resale, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mResaleBean = bean;
                        // The pop is filled from this row's sn, id, price, recommended price,
                        // description and video before it is shown over the list.
                        mResalePop.setData(
                                bean.getSn(),
                                bean.getId(),
                                bean.getPrice(),
                                bean.getRecommend_price(),
                                bean.getDesc(),
                                bean.getVideo()
                        );
                        mResalePop.showAtLocation(mRecycler);
                    }
                });
            }
        };

        // All later notifyDataSetChanged calls go through this wrapper, which also sets empty_view
        // as its empty-state layout.
        mAdapter = new EmptyWrapper(adapter);
        mAdapter.setEmptyView(R.layout.empty_view);
        mRecycler.setAdapter(mAdapter);
    }

    private void initFilters() {
        // The filter pop is built only after the app config loads successfully; until then, or if
        // loading fails, mCommonFilterPop stays null and the tag-sort tap does nothing.
        AppConfigUtil.getAppConfig(new AppConfigUtil.AppConfigCallback() {
            @Override
            public void onSuccess(AppConfigBean bean) {

                mCommonFilterPop = new CommonFilterPop(getContext(), bean.getProduct_tags(), bean.getSize_ranges(), bean.getPrice_ranges(),
                        new CommonFilterPop.OnFilterListener() {
                            @Override
                            public void confirm(CommonFilterBean bean) {
                                // Confirm and reset take the same path: all five filter values are
                                // copied into mParams and the list is reloaded.
                                setCommonFilterData(bean);
                            }

                            @Override
                            public void reset(CommonFilterBean bean) {
                                setCommonFilterData(bean);
                            }

                            @Override
                            public void onPopShow() {
                                // The tag arrow icon follows the pop's visibility: up while it is
                                // shown and down once it is dismissed.
                                mImg_tag.setImageResource(R.drawable.ic_sort_up);
                            }

                            @Override
                            public void onPopDismiss() {
                                mImg_tag.setImageResource(R.drawable.ic_sort_down);
                            }
                        });
            }

            @Override
            public void onFailure(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    private void setCommonFilterData(CommonFilterBean bean) {
        // Each key is overwritten, so a reset bean replaces the earlier filter values instead of
        // adding to them.
        mParams.put("price0", bean.getPrice0());
        mParams.put("price1", bean.getPrice1());
        mParams.put("size0", bean.getSize0());
        mParams.put("size1", bean.getSize1());
        mParams.put("category", bean.getCategory());
        onRefresh();
    }

    private void getProductList() {
        final boolean firstPage = TextUtils.isEmpty(mNextUrl);
        // The first page uses the relative list path; later pages use the address from the
        // previous reply. mParams is passed in both cases.
        String url = firstPage ? "product/mine/" : mNextUrl;
        HttpUtil.get(url, mParams, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                MyProductListBean bean = JSONObject.parseObject(json, MyProductListBean.class);
                List<ProductDetailBean> results = bean.getResults();
                // A request made with an empty mNextUrl asked for the first page (a refresh or the
                // first load), so the old rows are replaced instead of appended, even when another
                // reply has stored a next address meanwhile.
                if (firstPage) {
                    mList.clear();
                }
                mList.addAll(results);
                mAdapter.notifyDataSetChanged();
                if (firstPage) {
                    if (mList.size() > 0) {
                        mRecycler.scrollToPosition(0);
                    }
                }
                // The next-page address is kept for load-more; the checks above use firstPage,
                // the value the request was made with.
                mNextUrl = bean.getNext();

                // Both indicators are closed because the same call serves the first load,
                // pull-to-refresh and load-more.
                closeRefresh();
                closeLoadmore();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);

                closeRefresh();
                closeLoadmore();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clearing the next-page address is what makes getProductList request the first page and
        // replace the rows.
        mNextUrl = "";
        getProductList();
    }

    @Override
    public void onLoadmore() {
        // With no next address, the list is already at its last page, so load-more only stops its
        // indicator.
        if (!TextUtils.isEmpty(mNextUrl)) {
            getProductList();
        } else {
            closeLoadmore();
        }
    }

    /**
     * 通过关键字来搜索产品
     */
    private void searchByKeyword() {
        // The current text, which may be empty, replaces any earlier keyword in the shared params
        // before the reload.
        mParams.put("keywords", mEditkeyword.getText().toString());
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_clear_keyword:
                // Setting empty text fires onTextChanged, which hides the clear button and reloads
                // without the keyword.
                mEditkeyword.setText("");
                break;
            case R.id.layout_add_new:
                Intent intent = new Intent(getContext(), AddOrEditProductActivity.class);
                startActivityForResult(intent, 11);
                break;
            case R.id.layout_manage_product:
                changeManageLayout();
                break;
            case R.id.layout_sort_price:
                // Sorting by price resets the time counter and icon, so only one sort icon is ever
                // active; the new order_by value replaces the previous one.
                priceOrder++;
                timeOrder = TIME_NONE;
                mImg_time.setImageResource(R.drawable.ic_sort_normal);
                switch (priceOrder % 2) {
                    case PRICE_ASC:
                        mImg_price.setImageResource(R.drawable.ic_sort_asc);
                        mParams.put("order_by", "price");
                        break;
                    case PRICE_DESC:
                        mImg_price.setImageResource(R.drawable.ic_sort_desc);
                        mParams.put("order_by", "-price");
                        break;
                }
                onRefresh();
                break;
            case R.id.layout_sort_tag:
                // The pop stays null until the app config has loaded, so early taps are ignored.
                if (mCommonFilterPop != null) {
                    mCommonFilterPop.showAsDropDown(mLayoutSort);
                }
                break;
            case R.id.layout_sort_time:
                // For example, the first time tap raises -1 to 0 and gives ascending
                // "created_time", and the second gives 1, which is descending "-created_time".
                timeOrder++;
                priceOrder = PRICE_NONE;
                mImg_price.setImageResource(R.drawable.ic_sort_normal);
                // The time order replaces a price order set earlier in mParams.
                switch (timeOrder % 2) {
                    case TIME_ASC:
                        mImg_time.setImageResource(R.drawable.ic_sort_asc);
                        mParams.put("order_by", "created_time");
                        break;
                    case TIME_DESC:
                        mImg_time.setImageResource(R.drawable.ic_sort_desc);
                        mParams.put("order_by", "-created_time");
                        break;
                }
                onRefresh();
                break;
            case R.id.text_delete:
                //删除
                if (selectList.size() == 0) {
                    showMsg("您还没有选择产品");
                } else {
                    mDeletePop.showAtLocation(mLayoutSort);
                }
                break;
            case R.id.text_off:
                //管理
                if (selectList.size() == 0) {
                    showMsg("您还没有选择产品");
                } else {
                    // For the on-sale list the dialog confirms taking the selected items off sale;
                    // for the others it confirms publishing them and shows the configured cost per
                    // item.
                    mManagePop.setTip(status == STATUS_SELLING ? "重新上架会消耗豆豆"
                            : "上架每件宝贝需" + AppConfigUtil.getCost() + "豆豆");

                    mManagePop.setContent(status == STATUS_SELLING ?
                            "确定下架这" + selectList.size() + "件宝贝" :
                            "确定上架这" + selectList.size() + "件宝贝");
                    mManagePop.showAtLocation(mLayoutSort);
                }
                break;
            case R.id.text_select_all:
                //全选
                selectAll();
                break;
        }
    }

    /**
     * 修改布局
     */
    private void changeManageLayout() {
        // Swaps the bottom bar to the edit bar, sets the off button's label and icon by status and
        // hides it for failed items. It then turns on edit state and redraws the rows so that
        // their tick icons appear.
        layoutManage.setVisibility(View.GONE);
        layoutEdit.setVisibility(View.VISIBLE);
        textOff.setText(status == STATUS_SELLING ? "下架" : "上架");
        textOff.setCompoundDrawablesWithIntrinsicBounds(
                status == STATUS_SELLING ? R.drawable.ic_product_sold : R.drawable.ic_product_publish,
                0, 0, 0);
        textOff.setVisibility(status == STATUS_FAILED ? View.GONE : View.VISIBLE);
        isEditState = true;
        mAdapter.notifyDataSetChanged();

        // Other subscribers learn of edit mode through this event; a "hide_edit_layout" event
        // handled below leaves it.
        EventBus.getDefault().post(new MessageEvent("show_right_text"));
    }

    /**
     * 选择状态
     */
    private void changeSelectedState() {
        int count = selectList.size();
        // Select-all is highlighted only when something is selected and the count equals the
        // loaded rows: for example, 3 of 3 highlights it, while 2 of 3, or 0 of an empty list,
        // does not.
        if (count > 0 && count == mList.size()) {
            textSelectAll.setSelected(true);
        } else {
            textSelectAll.setSelected(false);
        }
        textSelectAll.setText("全选（" + count + "）");
    }

    /**
     * 产品管理：上下架、删除
     */
    private void manageProduct() {
        // The selected ids are joined with commas and no trailing comma; for example,
        // ["7","9","12"] becomes "7,9,12", and a single id is sent alone.
        int count = selectList.size();
        //选择数量
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String id = selectList.get(i);
            ids.append(id);
            if (count > 1 && i < count - 1) {
                ids.append(",");
            }
        }

        HttpParams params = new HttpParams();
        params.put("ids", ids.toString());

        String url = "";
        // Delete wins over status; otherwise the on-sale list takes items off sale through
        // "product/sold/" and the other lists publish through "product/publish/".
        if (isDelete) {
            url = "product/delete/";
        } else {
            url = status == STATUS_SELLING ? "product/sold/" : "product/publish/";
        }

        HttpUtil.get(url, params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                JSONObject object = JSONObject.parseObject(json);
                String message = object.getString("message");
                showMsg(message);
                // Success and error reset the selection in the same way and both post the refresh
                // event, so the list reloads whatever the server answered.
                selectList.clear();
                isSelectAll = true;
                isDelete = false;
                changeSelectedState();

                EventBus.getDefault().post(new MessageEvent("refresh_my_pro_list"));
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
                selectList.clear();
                isSelectAll = true;
                isDelete = false;
                changeSelectedState();

                EventBus.getDefault().post(new MessageEvent("refresh_my_pro_list"));
            }
        });
    }

    /**
     * 选择状态，全选或者清空
     */
    private void selectAll() {
        // Adds every loaded id not yet selected, so ids picked by hand are not duplicated; only
        // rows already loaded are covered, not later pages.
        if (isSelectAll) {//全选
            isSelectAll = false;
            for (int i = 0; i < mList.size(); i++) {
                ProductDetailBean bean = mList.get(i);
                String id = bean.getId();
                if (!selectList.contains(id)) {
                    selectList.add(id);
                }
            }
        } else {//清空
            isSelectAll = true;
            selectList.clear();
        }

        mAdapter.notifyDataSetChanged();

        //选择状态
        changeSelectedState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the edit and the add-new screens use request code 11, so returning from either
        // reloads the list.
        if (requestCode == 11) {
            onRefresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so a stopped fragment misses
        // refresh and hide-edit events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls this on the main thread for each posted MessageEvent, including those this
     * fragment posts itself.
     */
    public void onEventMainThread(MessageEvent event) {
        String message = event.getMessage();
        switch (message) {
            case "hide_edit_layout":
                // Leaving edit mode restores the manage bar, clears the selection, resets
                // select-all to select next and redraws the rows without tick icons.
                layoutManage.setVisibility(View.VISIBLE);
                layoutEdit.setVisibility(View.GONE);
                isEditState = false;
                selectList.clear();
                isSelectAll = true;
                changeSelectedState();
                mAdapter.notifyDataSetChanged();
                break;
            case "refresh_my_pro_list":
                // Posted by manageProduct after each batch action, so the list reloads from the
                // first page with the current filters.
                onRefresh();
                break;
        }
    }
}
