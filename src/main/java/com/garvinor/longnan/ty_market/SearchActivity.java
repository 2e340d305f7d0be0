/*
 * Lets the user search products by keyword, sort them and filter them, and keeps a list of past
 * keywords. The activity hosts a ProductListFragment and passes it each keyword, sort order and
 * filter. A keyword search also sets the sort back to "rec" and resets the filter. Past keywords
 * live in mHistoryList: it is read from preferences at creation and shown through a wrapped
 * RecyclerView adapter with a clear footer. The list changes in memory as the user searches or
 * deletes, and is written back only in onDestroy. The filter popup is built only after the app
 * config arrives, so onCreating must call initView before initFilter and getHistory, which use the
 * views it looks up.
 */
package com.garvinor.longnan.ty_market;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.bean.CommonFilterBean;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.app.bean.AppConfigBean;
import com.garvinor.longnan.ty_market.bean.SearchHistoryBean;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.HeaderAndFooterWrapper;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.ui.pop.CommonFilterPop;
import com.garvinor.ui.pop.DialogPop;
import com.garvinor.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseAutoActivity implements View.OnClickListener {
    /**
     * Sort keys passed to ProductListFragment.order. order also matches them to choose which sort
     * tab is marked selected.
     */
    public static final String ORDER_BY_LATEST = "latest";//最新
    public static final String ORDER_BY_HOT = "hot";//热销
    public static final String ORDER_BY_REC = "rec";//推荐
    private EditText mEd_search;
    private ImageView mImg_clear;

    private TextView mTx_sort_hot;
    private TextView mTx_sort_latest;
    private TextView mTx_sort_rec;
    private TextView mText_common;
    private FrameLayout mLy_history;
    private RecyclerView mRecyc_history;
    private TextView mTx_clear;

    private View mDividerLine;
    private CommonFilterPop mCommonPop;
    private ProductListFragment mProductListFragment;
    private HeaderAndFooterWrapper mHistoryAdapter;
    /**
     * Backs the history adapter. The newest entry is at index 0, and addHistory keeps one copy of
     * each keyword.
     */
    private List<String> mHistoryList;
    private String mCategoryID;//分类ID
    private String mCategoryName;//分类名称
    /**
     * Keywords for which the filter popup enables its size filter. It is set together with
     * mCommonPop in the config callback, so it is null before that.
     */
    private ArrayList<String> mBraceletName;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A category page passes its id and name here. A plain search passes neither, and both
        // fields stay null.
        mCategoryID = intent.getStringExtra("id");
        mCategoryName = intent.getStringExtra("name");
        // initView must run first, because initFilter's callback and getHistory use the views it
        // looks up.
        initView();
        initFilter();
        getHistory();
    }

    private void initView() {
        setBack();
        mEd_search = (EditText) findViewById(R.id.edit_search);
        mEd_search.setText(mCategoryName);
        initKeyword();

        mImg_clear = (ImageView) findViewById(R.id.img_clear);
        mImg_clear.setOnClickListener(this);

        FrameLayout ly_sort_popular = (FrameLayout) findViewById(R.id.ly_sort_hot);
        ly_sort_popular.setOnClickListener(this);
        mTx_sort_hot = (TextView) findViewById(R.id.tx_sort_hot);
        FrameLayout ly_sort_newest = (FrameLayout) findViewById(R.id.ly_sort_latest);
        ly_sort_newest.setOnClickListener(this);
        mTx_sort_latest = (TextView) findViewById(R.id.tx_sort_latest);
        FrameLayout ly_sort_rec = (FrameLayout) findViewById(R.id.ly_sort_rec);
        ly_sort_rec.setOnClickListener(this);
        mTx_sort_rec = (TextView) findViewById(R.id.tx_sort_rec);
        // Recommended is the starting sort, the same state that searchByKeyword restores.
        mTx_sort_rec.setSelected(true);
        LinearLayout ly_sort_common = (LinearLayout) findViewById(R.id.ly_sort_common);
        ly_sort_common.setOnClickListener(this);
        mText_common = (TextView) findViewById(R.id.text_common);
        mDividerLine = findViewById(R.id.divider);
        mProductListFragment = new ProductListFragment();
        Bundle bundle = new Bundle();
        // Tells the fragment it serves the search page and, for a category, which category to
        // list.
        bundle.putBoolean("isSearch", true);
        bundle.putString("id", mCategoryID);
        mProductListFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(R.id.layout_container, mProductListFragment, "product_list").commit();

        mLy_history = (FrameLayout) findViewById(R.id.ly_history);
        mRecyc_history = (RecyclerView) findViewById(R.id.recycler);
        // The history panel starts visible only for a plain search. With a category id it starts
        // hidden.
        mLy_history.setVisibility(TextUtils.isEmpty(mCategoryID) ? View.VISIBLE : View.GONE);
    }

    private void initFilter() {
        AppConfigUtil.getAppConfig(new AppConfigUtil.AppConfigCallback() {
            @Override
            public void onSuccess(AppConfigBean appConfig) {
                // The filter popup exists only after the config callback succeeds. Until then,
                // mCommonPop and mBraceletName are null: a search resets no filter and the filter
                // tab does nothing.
                mCommonPop = new CommonFilterPop(SearchActivity.this, null, appConfig.getSize_ranges(), appConfig.getPrice_ranges(), new CommonFilterPop.OnFilterListener() {
                    @Override
                    public void onPopShow() {

                    }

                    @Override
                    public void onPopDismiss() {

                    }

                    @Override
                    public void confirm(CommonFilterBean bean) {
                        // The filter tab is marked only if the bean reports a chosen filter, and
                        // reset always unmarks it. Both cases pass the bean on to the product
                        // list.
                        mText_common.setSelected(bean.isSelected());
                        filterData(bean);
                    }

                    @Override
                    public void reset(CommonFilterBean bean) {
                        mText_common.setSelected(false);
                        filterData(bean);
                    }
                });
                mBraceletName = AppConfigUtil.getBraceletName();
            }

            @Override
            public void onFailure(String errMsg) {
                // On failure only the message shows, and the filter popup is never built for this
                // page.
                showMsg(errMsg);
            }
        });
    }

    private void initKeyword() {
        mEd_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Runs for every editor action. An empty box only hides the keyboard, and only the
                // search action starts a search. Returning false does not consume the action.
                String keyword = mEd_search.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    hideInputMethod(mEd_search);
                } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchByKeyword(keyword);
                    // addHistory reads the box again, so it records the keyword that was just
                    // searched.
                    addHistory();
                    hideInputMethod(mEd_search);
                }
                return false;
            }
        });

        mEd_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(charSequence)) {
                    mImg_clear.setVisibility(View.GONE);
                    // Emptying the box brings the history panel back over the results. Only a new
                    // search hides it again.
                    mLy_history.setVisibility(View.VISIBLE);//显示搜索历史

                } else {
                    mImg_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mEd_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Focus alone sets the clear icon here, whatever the box holds, until the text
                // changes again.
                mImg_clear.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
    }


    //-----------------历史记录--------------------------

    private void getHistory() {
        // History is stored as one JSON object under "searchHistory". A missing or empty value
        // leaves the list empty.
        String json = PreferencesUtil.getString(this, "searchHistory", "");
        // A new list is made even when nothing is stored, so initHistory always gets a non-null
        // list for the adapter.
        mHistoryList = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            SearchHistoryBean bean = JSONObject.parseObject(json, SearchHistoryBean.class);
            mHistoryList.addAll(bean.getNames());
        }
        initHistory();
    }

    private void addHistory() {
        //添加历史记录
        String curStr = mEd_search.getText().toString();
        // A repeated keyword moves to the front and stays a single entry. With [a, b, c],
        // searching b removes it to give [a, c], then inserts it at the front: [b, a, c].
        if (mHistoryList.contains(curStr)) {
            mHistoryList.remove(curStr);
        }
        mHistoryList.add(0, curStr);
        // Only the in-memory list changes here. Preferences are written in onDestroy.
        mHistoryAdapter.notifyDataSetChanged();
        //如果为空，变成非空
        setHistoryFootEnable(true);
    }


    private void saveHistory() {
        // An empty list is written as "", as the clear dialog writes it, so removing every entry
        // one by one also clears the stored value.
        if (mHistoryList.size() == 0) {
            PreferencesUtil.putString(this, "searchHistory", "");
            return;
        }
        SearchHistoryBean bean = new SearchHistoryBean();
        bean.setNames(mHistoryList);
        // fastjson turns the bean, with the current names list, into the stored JSON string.
        String json = JSONObject.toJSONString(bean);
        PreferencesUtil.putString(this, "searchHistory", json);
    }


    //搜索历史
    private void initHistory() {
        // The adapter reads mHistoryList directly, so any change to the list appears after
        // notifyDataSetChanged on the wrapper.
        CommonAdapter adapter = new CommonAdapter<String>(this, R.layout.item_search_history, mHistoryList) {
            @Override
            protected void convert(ViewHolder holder, String historyName, int position) {
                holder.setText(R.id.tx_key, historyName);
                holder.setOnClickListener(R.id.img_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletes the entry at the bound position. If the list becomes empty, the
                        // footer turns into the disabled no-history label.
                        mHistoryList.remove(position);
                        //如果为空，变成空
                        if (mHistoryList.size() == 0) {
                            setHistoryFootEnable(false);
                        }
                        mHistoryAdapter.notifyDataSetChanged();
                    }
                });
                holder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping an entry fills the box and puts the cursor at its end. It then
                        // runs the same steps as a keyboard search, so the entry also moves to the
                        // front.
                        mEd_search.setText(historyName);
                        mEd_search.setSelection(historyName.length());
                        searchByKeyword(historyName);
                        addHistory();
                        hideInputMethod(mEd_search);
                    }
                });
            }
        };
        mHistoryAdapter = new HeaderAndFooterWrapper<>(adapter);
        // mTx_clear comes from this footer, and setHistoryFootEnable uses it. That method must not
        // run before initHistory.
        View footer = LayoutInflater.from(this).inflate(R.layout.item_clear_history, null);
        mTx_clear = (TextView) footer.findViewById(R.id.tx_clear);
        mTx_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogPop dialogPop = new DialogPop(SearchActivity.this);
                dialogPop.setTip("确定清空全部搜索记录？");
                dialogPop.setListener(new DialogPop.OnDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Empties the list shown in the panel. setHistoryFootEnable(false) then
                        // turns the footer into the no-history label.
                        mHistoryList.clear();
                        mHistoryAdapter.notifyDataSetChanged();
                        // Writes "" at once, as saveHistory does for an empty list at destroy.
                        // getHistory treats "" as no history.
                        PreferencesUtil.putString(SearchActivity.this, "searchHistory", "");
                        setHistoryFootEnable(false);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialogPop.showAtLocation(mEd_search);
            }
        });
        mHistoryAdapter.addFootView(footer);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyc_history.setLayoutManager(linearLayoutManager);
        mRecyc_history.setHasFixedSize(false);
        mRecyc_history.setAdapter(mHistoryAdapter);
        // An empty start shows the disabled label instead of the clear action.
        if (mHistoryList.size() == 0) {
            setHistoryFootEnable(false);
        }
    }


    private void setHistoryFootEnable(boolean enable) {
        // The footer is also the empty state: when enabled it offers to clear everything, and when
        // disabled it says there is no history.
        mTx_clear.setText(enable ? "清空全部搜索记录" : "无历史记录");
        mTx_clear.setEnabled(enable);
    }

    //-----------------关键词--------------------------
    private void searchByKeyword(String keyword) {
        // A new keyword also resets the sort to recommended, unmarks the filter tab and resets the
        // popup if it exists. The results start from defaults, and order passes that sort to the
        // fragment too.
        mProductListFragment.searchByKeyword(keyword);
        order(ORDER_BY_REC);
        mText_common.setSelected(false);
        if (mCommonPop != null) {
            mCommonPop.resetFilter();
        }
        mLy_history.setVisibility(View.GONE);//显示产品列表
    }

    //---------------排序-----------------------
    private void order(String order) {
        // All three tabs are cleared first, so at most one ends up marked. An unknown key leaves
        // none marked but is still sent to the fragment.
        mTx_sort_latest.setSelected(false);
        mTx_sort_hot.setSelected(false);
        mTx_sort_rec.setSelected(false);
        switch (order) {
            case ORDER_BY_HOT:
                mTx_sort_hot.setSelected(true);
                break;
            case ORDER_BY_LATEST:
                mTx_sort_latest.setSelected(true);
                break;
            case ORDER_BY_REC:
                mTx_sort_rec.setSelected(true);
                break;
            default:
                break;
        }
        mProductListFragment.order(order);
    }

    //----------------- 筛选--------------------------
    private void filterData(CommonFilterBean bean) {
        // Filtering goes straight to the fragment and does not touch the sort tabs or the keyword.
        mProductListFragment.filterData(bean);
    }

    //--------------------------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_clear:
                // Clearing the box fires onTextChanged, which hides the icon and shows the
                // history. No search runs.
                mEd_search.setText("");
                break;
            case R.id.ly_sort_common:
                // Nothing to show until the config has loaded the filter popup.
                if (mCommonPop == null) {
                    break;
                }
                // Size filtering is offered only when the trimmed keyword exactly matches one of
                // the config's bracelet names.
                mCommonPop.setSizeFilterEnable(mBraceletName.contains(mEd_search.getText().toString().trim()));
                mCommonPop.showAtLocation(mDividerLine);
                break;
            case R.id.ly_sort_hot:
                order(ORDER_BY_HOT);
                break;
            case R.id.ly_sort_latest:
                order(ORDER_BY_LATEST);
                break;
            case R.id.ly_sort_rec:
                order(ORDER_BY_REC);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // History is written once here, before the base class teardown. If the process ends
        // without onDestroy, this page's changes are not saved.
        saveHistory();
        super.onDestroy();
    }
}
