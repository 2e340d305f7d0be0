/*
 * Lists the user's favorite products page by page from "favorites/" with type=product, filtered by
 * an optional keyword typed into a search box. A confirmed cancel removes one favorite. Searching
 * puts or removes "keyword" in mParams and restarts from page one through onRefresh and getData.
 * mNextUrl carries the server's next-page URL between getData calls. A single bottom dialog is
 * shared by every row, and its confirm listener is replaced on each cancel tap.
 */
package com.garvinor.longnan.ty_mine;

import android.content.Intent;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseFragment;
import com.garvinor.longnan.ty_market.ProductDetailActivity;
import com.garvinor.longnan.ty_mine.bean.FavoriteProductBean;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.EmptyWrapper;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.ui.pop.BottomDialogPop;
import com.garvinor.utils.DataConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteProductFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Filled in place by getData, and shrunk by one row by unlike after a successful cancel.
     */
    private ArrayList<FavoriteProductBean.ResultsBean> mList;
    private EmptyWrapper mAdapter;

    /**
     * Holds "type" and, while a search is active, "keyword"; because it persists, load-more pages
     * keep the current filter.
     */
    private HttpParams mParams;

    /**
     * Null or empty means the next getData call fetches page one and clears the list first.
     */
    private String mNextUrl;
    private EditText mEditkeyword;
    private ImageView mImgClearKeyword;
    /**
     * One dialog for all rows; each cancel tap installs a new listener, so confirming acts on the
     * row tapped last.
     */
    private BottomDialogPop mDialogPop;
    private RecyclerView mRecycler;
    private View mView;

    @Override
    protected View onCreatingView(LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_favorite_product, null);
        initView();

        mParams = new HttpParams();
        // Only product favorites are requested.
        mParams.put("type", "product");
        getData();
        return mView;
    }

    /**
     * mEditkeyword 添加键盘搜索监听事件
     * 动态监听ed_keyword内容，为空时隐藏清空图标，有内容时显示清空图标
     */
    private void initView() {
        initRefreshLayout(mView);

        mEditkeyword = (EditText) mView.findViewById(R.id.ed_keyword);
        mImgClearKeyword = (ImageView) mView.findViewById(R.id.img_clear_keyword);
        mImgClearKeyword.setOnClickListener(this);
        initKeyword();

        mRecycler = (RecyclerView) mView.findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setHasFixedSize(false);

        setAdapter();

        mDialogPop = new BottomDialogPop(getContext());
        mDialogPop.setTip("确定取消收藏？");
        mDialogPop.setChoice1("确定");
        // Only the first choice is active; the dialog is a confirm prompt with no second action.
        mDialogPop.setChoice2Enable(false);
    }

    private void initKeyword() {
        // An empty box on any editor action only hides the keyboard and leaves the current filter
        // alone. Text plus the search action hides the keyboard and searches. Other actions with
        // text do nothing. Returning false leaves the key's default handling in place.
        mEditkeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                String keyword = mEditkeyword.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    hideInputMethod(mEditkeyword);
                } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideInputMethod(mEditkeyword);
                    searchByKeyword(keyword);
                }
                return false;
            }
        });

        mEditkeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The clear icon is visible exactly while the box holds text.
                mImgClearKeyword.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void setAdapter() {
        mList = new ArrayList<>();
        CommonAdapter adapter = new CommonAdapter<FavoriteProductBean.ResultsBean>(getContext(),
                R.layout.item_favorite_product, mList) {
            @Override
            protected void convert(ViewHolder holder, final FavoriteProductBean.ResultsBean bean, final int position) {
                final FavoriteProductBean.DataBean data = bean.getData();

                holder.setImageUrl(R.id.img_cover, data.getCover());
                holder.setText(R.id.tx_name, data.getName());
                // The price is shown with a ¥ prefix after DataConvertUtil.convertPrice formats
                // it.
                holder.setText(R.id.tx_price, "¥" + DataConvertUtil.convertPrice(data.getPrice()));

                holder.setOnClickListener(R.id.img_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is built when the cancel icon is tapped, so it captures
                        // this row's position and product id.
                        mDialogPop.setListener(new BottomDialogPop.OnDialogListener() {
                            @Override
                            public void onChoice1Click() {
                                unlike(position, data.getId());
                            }

                            @Override
                            public void onChoice2Click() {

                            }
                        });
                        mDialogPop.showAtLocation(mRecycler);
                    }
                });

                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(), ProductDetailActivity.class)
                                .putExtra("id", data.getId()));
                    }
                });
            }
        };
        mAdapter = new EmptyWrapper(adapter);
        mAdapter.setEmptyView(R.layout.empty_view);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Sends a GET to "action/unlike/" with the product id and type. On success it removes the row
     * at the position captured when the cancel icon was tapped, refreshes the list and shows the
     * response's "message" field. On error it only shows the message and leaves the list
     * unchanged.
     */
    private void unlike(final int position, String id) {
        String url = "action/unlike/";
        HttpParams params = new HttpParams();
        params.put("id", id);
        params.put("type", "product");
        HttpUtil.get(url, params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                mList.remove(position);
                mAdapter.notifyDataSetChanged();
                showMsg(JSONObject.parseObject(json).getString("message"));
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    private void getData() {
        // The first page uses "favorites/" and later pages the server's next URL, both with
        // mParams, so type and keyword travel with every page.
        HttpUtil.get(TextUtils.isEmpty(mNextUrl) ? "favorites/" : mNextUrl, mParams, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                FavoriteProductBean bean = JSONObject.parseObject(json, FavoriteProductBean.class);
                List<FavoriteProductBean.ResultsBean> results = bean.getResults();
                // mNextUrl is still the value from before this response, so empty here means this
                // was page one and the old rows must be dropped; for a load-more the new rows are
                // appended.
                if (TextUtils.isEmpty(mNextUrl))
                    mList.clear();
                mList.addAll(results);
                mAdapter.notifyDataSetChanged();

                // A null next value ends paging, and onLoadmore then only closes its indicator.
                mNextUrl = bean.getNext();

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

    /**
     * An empty keyword drops the filter so the full favorites list returns; either way the list
     * reloads from page one.
     */
    private void searchByKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword))
            mParams.remove("keyword");
        else
            mParams.put("keyword", keyword);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor sends the next request to the first page and rebuilds the list.
        mNextUrl = null;
        getData();
    }

    @Override
    public void onLoadmore() {
        if (!TextUtils.isEmpty(mNextUrl))
            getData();
        else
            closeLoadmore();
    }

    @Override
    public void onClick(View v) {
        // Setting the text to "" also fires onTextChanged, which hides the clear icon;
        // searchByKeyword("") then removes the filter and reloads.
        if (v.getId() == R.id.img_clear_keyword) {
            //清空内容
            mEditkeyword.setText("");
            searchByKeyword("");
        }
    }
}
