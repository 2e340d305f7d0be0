/*
 * Shows a two-column staggered grid of broadcasters, fetched page by page from the server, with an
 * optional keyword search in a bar that the right-hand image opens. The first request goes to a
 * fixed path. Each answer gives the rows to append and the URL of the next page, kept in mNextUrl;
 * onLoadmore follows that URL and onRefresh clears it. A search stores its keyword in mParams,
 * which every request sends, and restarts from the first page. Tapping a grid item opens
 * HomePageActivity with that broadcaster's id under the extra "user".
 */
package com.garvinor.longnan.ty_live;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.ty_live.bean.LiveListBean;
import com.garvinor.longnan.ty_live.bean.LiverBean;
import com.garvinor.longnan.ty_mine.HomePageActivity;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.EmptyWrapper;
import com.garvinor.ui.adapter.recyc.ViewHolder;

import java.util.ArrayList;

public class LiveActivity extends BaseAutoActivity implements View.OnClickListener {
    /**
     * Null or empty means the next getData loads the first page and replaces the list; otherwise
     * it holds the server's next-page URL.
     */
    private String mNextUrl;
    private EmptyWrapper mAdapter;
    private ArrayList<LiverBean> mList;
    private RecyclerView mRecycler;
    /**
     * Query parameters sent with every page request; only the "keywords" entry is ever added or
     * removed.
     */
    private HttpParams mParams;
    private View mTop_bar_search;
    private EditText mEd_search;
    private ImageView mImg_clear;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_live;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        // initView must come before getData because it creates mList and sets the adapter that the
        // success callback fills; mParams must also exist before the first request.
        initView();
        mParams = new HttpParams();
        getData();
    }

    @Override
    public void onRefresh() {
        mNextUrl = null;
        getData();
    }

    @Override
    public void onLoadmore() {
        // With no next URL nothing is requested and only the load-more indicator is closed, for
        // example after a page whose next was null.
        if (!TextUtils.isEmpty(mNextUrl)) {
            getData();
        } else {
            closeLoadmore();
        }
    }

    private void initView() {
        setBack();
        setTitle("热门圈子");
        ImageView img_search = setRightImage(R.drawable.ic_topbar_search);
        img_search.setOnClickListener(this);
        mTop_bar_search = findViewById(R.id.top_bar_search);
        mEd_search = (EditText) findViewById(R.id.edit_search);
        initKeyword();
        mImg_clear = (ImageView) findViewById(R.id.img_clear);
        mImg_clear.setOnClickListener(this);
        findViewById(R.id.tx_cancel).setOnClickListener(this);
        initRefreshLayout();
        mRecycler = (RecyclerView) findViewById(R.id.recycler);
        // Two vertical columns whose items may differ in height.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
        setAdapter();
    }

    private void initKeyword() {
        mEd_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Empty text only hides the keyboard and leaves the current filter in place. A
                // non-empty keyword searches only on the IME search action; other actions do
                // nothing. Returning false lets the editor's default handling run as well.
                String keyword = mEd_search.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    hideInputMethod(mEd_search);
                } else if (i == EditorInfo.IME_ACTION_SEARCH) {
                    searchByKeyword(keyword);
                    hideInputMethod(mEd_search);
                }
                return false;
            }
        });
        mEd_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The focus listener below sets the same icon, so the last event wins: focusing an
                // empty field shows it, and leaving a filled field hides it.
                if (TextUtils.isEmpty(s)) {
                    mImg_clear.setVisibility(View.GONE);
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
                mImg_clear.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void searchByKeyword(String keyword) {
        // An empty keyword removes the filter instead of sending an empty value. onRefresh then
        // reloads from the first page, so the old filtered rows are replaced.
        if (TextUtils.isEmpty(keyword)) {
            mParams.remove("keywords");
        } else {
            mParams.put("keywords", keyword);
        }
        onRefresh();
    }

    private void setAdapter() {
        mList = new ArrayList<>();
        CommonAdapter adapter = new CommonAdapter<LiverBean>(this, R.layout.item_live_staggered, mList) {
            @Override
            protected void convert(ViewHolder holder, final LiverBean bean, int position) {
                holder.setImageUrl(R.id.img_cover, bean.getAvatar());
                holder.setText(R.id.tx_name, bean.getName());
                holder.setText(R.id.tx_pv, String.valueOf(bean.getPv()));
                holder.setText(R.id.tx_fans, String.valueOf(bean.getFans_count()));
                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(LiveActivity.this, HomePageActivity.class).putExtra("user", bean.getId()));
                    }
                });
            }
        };
        // Wraps the grid adapter with empty_view set as its empty view; the recycler holds this
        // wrapper, so list changes are announced through it.
        mAdapter = new EmptyWrapper(adapter);
        mAdapter.setEmptyView(R.layout.empty_view);
        mRecycler.setAdapter(mAdapter);
    }

    private void getData() {
        // Later pages use the full next URL from the server but still send mParams, so the keyword
        // filter is sent again. Whether this is the first page is noted now: a refresh or search
        // may clear mNextUrl before an earlier page's answer arrives.
        final boolean firstPage = TextUtils.isEmpty(mNextUrl);
        HttpUtil.get(firstPage ? "live/broadcasters/" : mNextUrl, mParams, new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                LiveListBean liveListBean = JSONObject.parseObject(response, LiveListBean.class);
                // A first page replaces the old rows.
                if (firstPage) {
                    mList.clear();
                }
                mList.addAll(liveListBean.getResults());
                mAdapter.notifyDataSetChanged();
                // A null or empty next ends paging: onLoadmore then stops without a request until
                // a refresh or search.
                mNextUrl = liveListBean.getNext();
                // Both indicators are closed because the same callback serves refresh and
                // load-more requests.
                closeRefresh();
                closeLoadmore();
            }

            @Override
            public void onError(String errMsg) {
                // mNextUrl is left as it was, so a later load-more asks for the same page again.
                showMsg(errMsg);
                closeRefresh();
                closeLoadmore();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_right:
                mTop_bar_search.setVisibility(View.VISIBLE);
                break;
            case R.id.tx_cancel:
                // Cancel hides the bar, empties the field and drops the keyword, so the full list
                // is reloaded from the first page.
                mTop_bar_search.setVisibility(View.GONE);
                mEd_search.setText("");
                searchByKeyword("");
                break;
            case R.id.img_clear:
                // Only empties the field; the last searched keyword stays in mParams until a new
                // search or a cancel.
                mEd_search.setText("");
                break;
        }
    }
}
