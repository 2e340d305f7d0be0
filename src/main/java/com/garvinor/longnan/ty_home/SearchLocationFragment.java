/*
 * Searches AMap points of interest by keyword inside the city passed as the "city" argument and
 * lists them. Tapping one sets the host activity's result to that place and finishes the activity.
 * Every text change and every search key press resets currentPage to -1 and calls doSearchQuery.
 * That call raises the page to 0 and starts an asynchronous query of 20 results per page.
 * onPoiSearched accepts only the reply for the latest query object, clearing the list on page 0
 * and appending otherwise.
 */
package com.garvinor.longnan.ty_home;

import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseFragment;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationFragment extends BaseFragment implements PoiSearch.OnPoiSearchListener {

    /**
     * Starts at -1 because doSearchQuery increments before use, so the first query asks for page
     * 0.
     */
    private int currentPage=-1;// 当前页面，从0开始计数
    /**
     * Holds the latest query; replies carrying any other query are ignored.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch; // POI搜索

    private TextView textCancel;
    private EditText editSearch;
    private ImageView imgDel;
    private RecyclerView recyclerView;
    private List<PoiItem> poiItemList = new ArrayList<>();
    private CommonAdapter<PoiItem> mAdapter;

    private String currentCity;

    @Override
    protected View onCreatingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_location, null);
        init(v);
        return v;
    }

    private void init(View v) {

        // Requires arguments holding "city"; it limits the search and is returned with the chosen
        // place.
        currentCity = getArguments().getString("city");
        editSearch = (EditText) v.findViewById(R.id.edit_search);
        imgDel = (ImageView) v.findViewById(R.id.img_del);
        textCancel = (TextView) v.findViewById(R.id.text_cancel);

        imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSearch.getText().clear();
            }
        });

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel removes only this fragment, leaving the host activity open.
                getActivity().getSupportFragmentManager().beginTransaction().remove(SearchLocationFragment.this).commit();
            }
        });

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty text only hides the keyboard; otherwise only the search action restarts
                // from page 0. Returning false leaves the event unconsumed, so the editor's
                // default handling still runs.
                if (TextUtils.isEmpty(editSearch.getText().toString())) {
                    hideInputMethod();
                } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    currentPage = -1;
                    doSearchQuery();
                    //收起键盘
                    hideInputMethod();
                }

                return false;
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit that leaves text restarts the search. Clearing the text hides the
                // delete icon and keyboard but leaves earlier results listed.
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    imgDel.setVisibility(View.VISIBLE);
                    currentPage = -1;
                    doSearchQuery();
                } else {
                    imgDel.setVisibility(View.GONE);
                    hideInputMethod();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new CommonAdapter<PoiItem>(getActivity(), R.layout.item_select_location, poiItemList) {


            @Override
            protected void convert(ViewHolder holder, final PoiItem poiItem, int position) {
                holder.setText(R.id.text_title, poiItem.getTitle());
                holder.setText(R.id.text_content, poiItem.getSnippet());

                // The tick mark is never shown in search results.
                holder.setVisible(R.id.img_tick, false);

                holder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Returns code 12 with longitude and latitude as strings, as the caller
                        // reads them with getStringExtra.
                        getActivity().setResult(12, new Intent()
                                .putExtra("address", poiItem.getTitle())
                                .putExtra("city", currentCity)
                                .putExtra("longitude", poiItem.getLatLonPoint().getLongitude() + "")
                                .putExtra("latitude", poiItem.getLatLonPoint().getLatitude() + ""));

                        getActivity().finish();
                    }
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery() {
        currentPage++;
        query = new PoiSearch.Query(editSearch.getText().toString(), "", currentCity);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);//设置查询页码

        // Restricts results to currentCity rather than falling back to other cities.
        query.setCityLimit(true);

        poiSearch = new PoiSearch(getActivity(), query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); //关闭软键盘
        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0); //隐藏键盘
    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // Non-success codes are ignored without a message; a null result or query shows "no data".
        // Example: typing "ab" quickly sends two queries; if the reply for "a" arrives last, its
        // query no longer equals query and it is dropped.
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    if (currentPage == 0) {
                        poiItemList.clear();
                    }
                    List<PoiItem> placePois = result.getPois();
                    poiItemList.addAll(placePois);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                showMsg("对不起，没有搜索到相关数据!");
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
}
