/*
 * Shows the resale listings returned by "resale/mine/" as a paged list, with keyword search, a
 * filter popup, price and time sorting, and a manage mode for selecting and deleting items. Every
 * list request shares mParams, where status, keyword, filter values and order_by build up. Each
 * change calls onRefresh, which empties mNextUrl so getProductList fetches the first page and
 * replaces mList; onLoadmore follows the server's next URL and appends. Manage mode is held in
 * isEditState and selected ids in selectList. A confirmed delete sends the ids comma-joined, then
 * posts "refresh_my_pro_list", which this fragment handles while registered between onStart and
 * onStop.
 */
package com.garvinor.longnan.ty_mine;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garvinor.longnan.ty_mine.bean.MyResaleListBean;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.EmptyWrapper;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.ui.pop.CommonFilterPop;
import com.garvinor.ui.pop.DialogPop;
import com.garvinor.utils.DataConvertUtil;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyResaleListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Values for the "status" argument and request parameter; STATUS_SELLING is used when the
     * arguments bundle has no "status" key.
     */
    public static final int STATUS_SELLING = 1;
    public static final int STATUS_SOLD = 2;
    private View mView;
    private RecyclerView mRecycler;
    private EditText mEditkeyword;
    private ImageView mImgClearKeyword;
    private View mDivider;
    private LinearLayout mLayoutSort;
    private ImageView mImg_tag;
    private ImageView mImg_price;
    private ImageView mImg_time;
    private HttpParams mParams;
    private CommonFilterPop mCommonFilterPop;
    private List<MyResaleListBean.ResultsBean> mList;
    private EmptyWrapper mAdapter;
    private int status;
    /**
     * Next-page URL from the last response; when it is empty or null the next request goes to
     * "resale/mine/" and replaces the list.
     */
    private String mNextUrl;
    private long mCategoryID;
    private int mColorNor;
    private int mColorSel;
    private static final int PRICE_NONE = -1;
    private static final int PRICE_ASC = 0;
    private static final int PRICE_DESC = 1;
    private static final int TIME_NONE = -1;
    private static final int TIME_ASC = 0;
    private static final int TIME_DESC = 1;
    /**
     * These are tap counters rather than plain states: each tap increments one, and its remainder
     * mod 2 picks ascending (0) or descending (1), while the other counter is reset to -1 so it
     * restarts at ascending.
     */
    private int priceOrder = PRICE_NONE;
    private int timeOrder = TIME_NONE;
    // 管理状态相关
    private LinearLayout layoutManage;
    private RelativeLayout layoutEdit;
    private boolean isEditState;
    private TextView textSelectAll;
    private TextView textOff;
    private TextView textDelete;
    /**
     * Holds resale record ids (ResultsBean.getId), not product ids; the adapter reads it to draw
     * each row's selection mark.
     */
    private List<String> selectList = new ArrayList<>(); // 已选中产品列表
    private boolean isDelete = false;
    private DialogPop mDeletePop;
    /**
     * Tells what the next tap on select-all does: true adds every loaded id, false clears the
     * selection; it is reset to true after each delete and when manage mode ends.
     */
    private boolean isSelectAll = true; // true：全选，false：全不选

    @Override
    protected View onCreatingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_product_list, null);
        mParams = new HttpParams();

        // With no arguments at all the status field stays 0 and no "status" parameter is sent.
        Bundle bundle = getArguments();
        if (bundle != null) {
            status = bundle.getInt("status", STATUS_SELLING);
            mParams.put("status", status);
        }

        // initView must run first because it creates mList and the adapter that the getProductList
        // callback fills.
        initView();
        initFilters();
        getProductList();

        return mView;
    }

    private void initView() {
        initRefreshLayout(mView);
        mEditkeyword = (EditText) mView.findViewById(R.id.ed_keyword);
        mImgClearKeyword = (ImageView) mView.findViewById(R.id.img_clear_keyword);

        mImgClearKeyword.setOnClickListener(this);

        initKeyword();

        // 商品排序
        Resources res = getContext().getResources();
        mColorSel = res.getColor(R.color.theme);
        mColorNor = res.getColor(R.color.black_text);

        mDivider = mView.findViewById(R.id.divider);
        mLayoutSort = (LinearLayout) mView.findViewById(R.id.layout_sort);
        mView.findViewById(R.id.layout_sort_tag).setOnClickListener(this);
        mImg_tag = (ImageView) mView.findViewById(R.id.img_tag);
        mView.findViewById(R.id.layout_sort_price).setOnClickListener(this);
        mImg_price = (ImageView) mView.findViewById(R.id.img_price);
        mView.findViewById(R.id.layout_sort_time).setOnClickListener(this);
        mImg_time = (ImageView) mView.findViewById(R.id.img_time);

        // 管理页头
        layoutManage = (LinearLayout) mView.findViewById(R.id.layout_manage);
        layoutEdit = (RelativeLayout) mView.findViewById(R.id.layout_edit);
        LinearLayout layout_manage_product = (LinearLayout) mView.findViewById(R.id.layout_manage_product);
        layout_manage_product.setOnClickListener(this);
        LinearLayout layout_add_new = (LinearLayout) mView.findViewById(R.id.layout_add_new);
        // In this list the add-new entry and its divider are hidden, leaving only the manage entry
        // in the header.
        layout_add_new.setVisibility(View.GONE);
        View divider_manage = mView.findViewById(R.id.divider_manage);
        divider_manage.setVisibility(View.GONE);

        // 编辑页底栏
        textSelectAll = (TextView) mView.findViewById(R.id.text_select_all);
        textOff = (TextView) mView.findViewById(R.id.text_off);
        // The bottom bar offers only select-all and delete here; the off button is hidden.
        textOff.setVisibility(View.GONE);
        textDelete = (TextView) mView.findViewById(R.id.text_delete);
        textSelectAll.setOnClickListener(this);
        textDelete.setOnClickListener(this);

        mDeletePop = new DialogPop(getActivity());
        mDeletePop.setTip("确定删除已选产品？");
        // Deletion runs only after the user confirms in this dialog; cancelling leaves the
        // selection as it is.
        mDeletePop.setListener(new DialogPop.OnDialogListener() {
            @Override
            public void onConfirm() {
                isDelete = true;
                manageProduct();
            }

            @Override
            public void onCancel() {
            }
        });

        mRecycler = (RecyclerView) mView.findViewById(R.id.recycler);
        setAdapter();
    }

    private void initKeyword() {
        // 键盘搜索监听
        mEditkeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = mEditkeyword.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    // 关键字为空时关闭软件盘
                    hideInputMethod(mEditkeyword);
                } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 关键字不为空时 按下软件盘搜索键
                    hideInputMethod(mEditkeyword);
                    // 搜索
                    searchByKeyword();
                }
                return false;
            }
        });
        // 搜索文字变化监听
        mEditkeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change, including the clear button's setText(""), updates the clear
                // icon and starts a new first-page search, so the keyboard search action repeats a
                // search already made while typing.
                mImgClearKeyword.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                // 实时搜索
                searchByKeyword();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setAdapter() {
        // All later updates clear or add to this same list, which the adapter below is built on.
        mList = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(manager);
        mRecycler.setHasFixedSize(true);

        CommonAdapter adapter = new CommonAdapter<MyResaleListBean.ResultsBean>(getActivity(), R.layout.item_my_product_list, mList) {
            @Override
            protected void convert(ViewHolder holder, final MyResaleListBean.ResultsBean bean, final int position) {
                // Cover, video flag, original price, size and sn come from the nested product;
                // description, resale price, time and id come from the resale record.
                final ProductDetailBean product = bean.getProduct();
                holder.setImageUrl(R.id.img_product, product.getCover());
                holder.setVisible(R.id.img_video_play, !TextUtils.isEmpty(product.getVideo()));
                holder.setText(R.id.text_time, DataConvertUtil.convertTime(bean.getCreated_time()));
                holder.setText(R.id.text_name, bean.getDesc());

                holder.setText(R.id.text_price, "¥ " + DataConvertUtil.convertPrice(bean.getPrice()) + "（转售价）");
                holder.setText(R.id.text_views, "原价：¥" + DataConvertUtil.convertPrice(product.getPrice()));
                holder.setText(R.id.text_sn, "货号：" + product.getSn());
                holder.setVisible(R.id.ly_edit, false);
                String size = product.getSize();
                // The literal text "null" is treated like an empty size and shown as the 未填写
                // placeholder.
                if (TextUtils.isEmpty(size) || "null".equals(size)) {
                    size = "未填写";
                }
                holder.setText(R.id.text_size, "尺寸：" + size);

                // Selection marks appear only in manage mode; img_temp is hidden in both modes,
                // through setInVisible in manage mode and setVisible(false) otherwise.
                holder.setVisible(R.id.img_select, isEditState);
                if (isEditState) {
                    holder.setInVisible(R.id.img_temp);
                } else {
                    holder.setVisible(R.id.img_temp, false);
                }
                holder.getView(R.id.img_select).setSelected(selectList.contains(bean.getId()));

                // Tapping the mark toggles this record's id in selectList, redraws all rows and
                // updates the select-all label.
                holder.setOnClickListener(R.id.img_select, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectList.contains(bean.getId())) {
                            selectList.remove(bean.getId());
                        } else {
                            selectList.add(bean.getId());
                        }
                        mAdapter.notifyDataSetChanged();
                        changeSelectedState();
                    }
                });

                holder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEditState) { // 管理状态
                            if (selectList.contains(bean.getId())) {
                                selectList.remove(bean.getId());
                            } else {
                                selectList.add(bean.getId());
                            }
                            mAdapter.notifyDataSetChanged();
                            changeSelectedState();
                        } else { // 普通状态：查看详情
                            // The detail screen receives the product id, not the resale id used
                            // for selection.
                            Intent intent = new Intent(getActivity(), ProductDetailActivity.class).putExtra("id", product.getId());
                            startActivity(intent);
                        }
                    }
                });


            }
        };

        // All data-change notifications in this fragment go through this wrapper rather than the
        // inner adapter.
        mAdapter = new EmptyWrapper(adapter);
        mAdapter.setEmptyView(R.layout.empty_view);
        mRecycler.setAdapter(mAdapter);
    }

    private void initFilters() {
        // The filter popup is created only once the app config arrives; until then, or if loading
        // fails, mCommonFilterPop stays null and the tag sort button does nothing.
        AppConfigUtil.getAppConfig(new AppConfigUtil.AppConfigCallback() {
            @Override
            public void onSuccess(AppConfigBean bean) {
                mCommonFilterPop = new CommonFilterPop(getContext(), bean.getProduct_tags(),
                        bean.getSize_ranges(), bean.getPrice_ranges(), new CommonFilterPop.OnFilterListener() {
                    @Override
                    public void confirm(CommonFilterBean bean) {
                        setCommonFilterData(bean);
                    }

                    @Override
                    public void reset(CommonFilterBean bean) {
                        setCommonFilterData(bean);
                    }

                    @Override
                    public void onPopShow() {
                        mImg_tag.setImageResource(R.drawable.ic_sort_up);
                    }

                    @Override
                    public void onPopDismiss() {
                        mImg_tag.setImageResource(R.drawable.ic_sort_down);
                    }
                });

            }

            @Override
            public void onFailure(String msg) {
                showMsg(msg);
            }
        });
    }

    private void setCommonFilterData(CommonFilterBean bean) {
        // Each filter value overwrites the previous one in the shared params while keyword, status
        // and sort order stay, and onRefresh reloads page one with the whole combination.
        mParams.put("price0", bean.getPrice0());
        mParams.put("price1", bean.getPrice1());
        mParams.put("size0", bean.getSize0());
        mParams.put("size1", bean.getSize1());
        mParams.put("category", bean.getCategory());

        onRefresh();
    }

    private void getProductList() {
        // firstPage is fixed before the call, so the callback chooses clear or append from the
        // request actually sent, even if mNextUrl changes meanwhile.
        final boolean firstPage = TextUtils.isEmpty(mNextUrl);
        // Later pages use the full next URL from the server together with the same mParams.
        String url = firstPage ? "resale/mine/" : mNextUrl;
        HttpUtil.get(url, mParams, new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                MyResaleListBean rBean = JSONObject.parseObject(result, MyResaleListBean.class);
                List<MyResaleListBean.ResultsBean> data = rBean.getResults();
                // A request made with an empty mNextUrl is a first-page request, whose results
                // replace the list instead of being appended.
                if (firstPage) {
                    mList.clear();
                }
                mList.addAll(data);
                mAdapter.notifyDataSetChanged();
                // Only a fresh, non-empty first page scrolls back to the top; appended pages keep
                // the scroll position.
                if (firstPage && mList.size() > 0) {
                    mRecycler.scrollToPosition(0);
                }
                // A null or empty next value ends paging: onLoadmore then only closes the
                // load-more indicator.
                mNextUrl = rBean.getNext();
                closeRefresh();
                closeLoadmore();
            }

            @Override
            public void onError(String msg) {
                // On error the list is left unchanged; both indicators are closed because this
                // method serves refresh and load-more alike.
                showMsg(msg);
                closeRefresh();
                closeLoadmore();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Set to empty rather than null; getProductList treats both as a first-page request.
        mNextUrl = "";
        getProductList();
    }

    @Override
    public void onLoadmore() {
        if (!TextUtils.isEmpty(mNextUrl)) {
            getProductList();
        } else {
            closeLoadmore();
        }
    }

    /**
     * 按照关键字去搜索
     */
    private void searchByKeyword() {
        // The whole current text is stored, so an empty field is sent as an empty keywords value;
        // the parameter is put, never removed.
        mParams.put("keywords", mEditkeyword.getText().toString());
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_clear_keyword:
                mEditkeyword.setText("");
                break;
            case R.id.layout_manage_product: // 商品管理
                changeManageLayout();
                break;
            case R.id.layout_sort_tag: // 分类标签排序
                if (mCommonFilterPop != null) {
                    mCommonFilterPop.showAsDropDown(mLayoutSort);
                }
                break;
            case R.id.layout_sort_price: // 转售价排序
                // Example: from -1 the first tap gives 0, ordering by "price"; the second gives 1,
                // "-price"; the third gives 2, which is 0 mod 2, so ascending again.
                priceOrder++;
                timeOrder = TIME_NONE;
                // Resetting the time counter and icon keeps the icons in step with the single
                // order_by value, which the branch below overwrites.
                mImg_time.setImageResource(R.drawable.ic_sort_normal);
                switch (priceOrder % 2) {
                    case PRICE_NONE:
                        break;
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
            case R.id.layout_sort_time: // 日期排序
                timeOrder++;
                priceOrder = PRICE_NONE;
                mImg_price.setImageResource(R.drawable.ic_sort_normal);
                switch (timeOrder % 2) {
                    // The counter starts at -1 and is incremented before use, so the remainder is
                    // 0 or 1 from the first tap on. The time order replaces a price order in
                    // mParams.
                    case TIME_NONE:
                        break;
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
            case R.id.text_select_all: // 全选
                selectAll();
                break;
            case R.id.text_delete: // 删除
                // This only opens the confirm dialog; the request is sent by manageProduct after
                // the user confirms.
                mDeletePop.showAtLocation(mLayoutSort);
                break;
            default:
                break;
        }
    }

    /**
     * 切换管理状态
     */
    private void changeManageLayout() {
        // Entering manage mode swaps the header for the edit bar and redraws rows to show
        // selection marks; only the "hide_edit_layout" event leaves it.
        layoutManage.setVisibility(View.GONE);
        layoutEdit.setVisibility(View.VISIBLE);

        isEditState = true;
        mAdapter.notifyDataSetChanged();

        // Posted for other subscribers; this fragment's own handler does not react to
        // "show_right_text".
        EventBus.getDefault().post(new MessageEvent("show_right_text"));
    }

    /**
     * 改变选择状态：【全选】全选数量动态显示，是否选中状态动态改变
     */
    private void changeSelectedState() {
        int size = selectList.size();
        // Example: with 5 loaded items and 5 ids selected the select-all view is marked selected;
        // with 0 items and 0 selected it stays unmarked because of the size > 0 check.
        if (size > 0 && size == mList.size()) {
            textSelectAll.setSelected(true);
        } else {
            textSelectAll.setSelected(false);
        }
        // The label shows the selected count, for example 全选（3） for three ids.
        textSelectAll.setText("全选（" + size + "）");
    }

    /**
     * 删除已选商品
     */
    private void manageProduct() {
        int size = selectList.size();
        // With nothing selected only a hint is shown and no request is sent.
        if (size == 0) {
            showMsg("您还没有选择产品");
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Ids are joined with commas and no trailing comma, so ids a, b and c become "a,b,c".
        for (int i = 0; i < size; i++) {
            sb.append(selectList.get(i));
            if (i < size - 1) {
                sb.append(",");
            }
        }

        HttpParams params = new HttpParams();
        params.put("ids", sb.toString());

        HttpUtil.get("resale/delete/", params, new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSONObject.parseObject(result);
                showMsg(object.getString("message"));
                // Success and error alike clear the selection, reset select-all and post
                // "refresh_my_pro_list", which reloads this list through onEventMainThread while
                // the fragment is started.
                selectList.clear();
                isSelectAll = true;
                changeSelectedState();
                EventBus.getDefault().post(new MessageEvent("refresh_my_pro_list"));
            }

            @Override
            public void onError(String msg) {
                showMsg(msg);
                selectList.clear();
                isSelectAll = true;
                changeSelectedState();
                EventBus.getDefault().post(new MessageEvent("refresh_my_pro_list"));
            }
        });
    }

    /**
     * 全选
     */
    private void selectAll() {
        // Example: with ids a and b loaded and a already selected, only b is added, so no id is
        // listed twice; the next tap clears all.
        if (isSelectAll) {
            isSelectAll = false;
            // 如果原来没有，则添加到已选列表中
            for (int i = 0; i < mList.size(); i++) {
                String id = mList.get(i).getId();
                if (!selectList.contains(id)) {
                    selectList.add(id);
                }
            }
        } else {
            isSelectAll = true;
            selectList.clear();
        }
        mAdapter.notifyDataSetChanged();
        changeSelectedState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 11 leads to a refresh; other results are ignored.
        if (requestCode == 11) {
            onRefresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so this fragment misses events posted while
        // it is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Called by the event bus on the main thread for posted MessageEvents; other message texts
     * match no case and have no effect.
     */
    public void onEventMainThread(MessageEvent event) {
        String msg = event.getMessage();
        switch (msg) {
            case "hide_edit_layout":
                // Leaving manage mode restores the header, drops all selections, resets the label
                // and redraws rows without marks.
                layoutManage.setVisibility(View.VISIBLE);
                layoutEdit.setVisibility(View.GONE);

                isEditState = false;
                selectList.clear();
                isSelectAll = true;
                changeSelectedState();
                mAdapter.notifyDataSetChanged();
                break;
            case "refresh_my_pro_list":
                onRefresh();
                break;
        }
    }
}
