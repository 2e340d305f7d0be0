/*
 * Shows a two-column grid of products fetched page by page from the "products/" endpoint. The
 * fragment arguments pick one of three modes: market, search or shop. Market mode fills a header
 * with a banner, category tags and a sort bar, and shows a floating copy of that sort bar once the
 * header's bar scrolls out of view. Sorting, filtering and keyword search all write into the
 * shared mParams and call onRefresh. onRefresh clears the paging state, so getData replaces the
 * list; load-more follows the server's next URL and appends instead.
 */
package com.garvinor.longnan.ty_market;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.bean.BannerBean;
import com.garvinor.bean.CommonFilterBean;
import com.garvinor.bean.ProductTagsBean;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseFragment;
import com.garvinor.longnan.app.bean.AppConfigBean;
import com.garvinor.longnan.ty_market.bean.ProductListBean;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.EmptyWrapper;
import com.garvinor.ui.adapter.recyc.HeaderAndFooterWrapper;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.ui.banner.BannerImageLoader;
import com.garvinor.utils.DataConvertUtil;
import com.garvinor.utils.PhoneUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.List;

public class ProductListFragment extends BaseFragment implements View.OnClickListener{
    public static final int TYPE_MARKET=1;
    public static final int TYPE_SEARCH=2;
    public static final int TYPE_SHOP=3;
    public static final String ORDER_BY_LATEST="latest";
    public static final String ORDER_BY_HOT="hot";
    public static final String ORDER_BY_REC="rec";

    /**
     * Starts as market mode; the argument checks in onCreatingView may switch it, and a "user"
     * argument wins over "isSearch" because it is checked last.
     */
    private int mPageType=TYPE_MARKET;
    /**
     * Empty or null means the next request is a refresh that replaces mList; otherwise it holds
     * the server's next-page URL. It becomes null again on the last page.
     */
    private String mNextUrl;
    /**
     * Running total of vertical scroll in market mode, compared against the header to decide
     * whether the floating sort bar shows.
     */
    private int mDy;
    /**
     * Set by the sort clicks and by filterData so that the next successful load scrolls the sort
     * bar to the top once; cleared after that scroll or on error.
     */
    private boolean isFlit;

    private View mView;
    private RecyclerView mRecycler;
    private ArrayList<ProductListBean.ResultsBean> mList;
    private HeaderAndFooterWrapper mAdapter;
    private HttpParams mParams;
    /**
     * Sent as current_id: "0" on refresh, or the id of the last loaded product on load-more.
     */
    private String mCurrent_id;
    private ImageView mImg_top;

    private View mHeadView;
    private Banner mBanner;
    private RecyclerView mRecycler_tag;
    private List<ProductTagsBean> mProductTags;
    private CommonAdapter<ProductTagsBean> mTagsAdapter;
    private LinearLayout mLy_sort;
    private TextView mTx_sort_rec;
    private TextView mTx_sort_hot;
    private TextView mTx_sort_latest;
    private String mUserID;
    private LinearLayout mLy_float;
    private TextView mTx_float_sort_rec;
    private TextView mTx_float_sort_hot;
    private TextView mTx_float_sort_latest;
    private String categoryID;
    private boolean mIsSearch;

    @Override
    protected View onCreatingView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Params are built before the arguments are read, so category and user stay in every later
        // request, including refreshes and next-page calls.
        mParams = new HttpParams();
        //默认综合排序
        mParams.put("order_by", ORDER_BY_REC);
        Bundle bundle = getArguments();
        if (bundle !=null){
            mIsSearch= bundle.getBoolean("isSearch",false);
            categoryID= bundle.getString("id");
            if(!TextUtils.isEmpty(categoryID)){
                mParams.put("category", categoryID);
            }
            if (mIsSearch){
                mPageType= TYPE_SEARCH;
            }
            // Checked after isSearch, so a page with both arguments ends up as TYPE_SHOP.
            mUserID=bundle.getString("user");
            if(!TextUtils.isEmpty(mUserID)){
                mParams.put("user", mUserID);
                mPageType= TYPE_SHOP;
            }
        }
        mView = inflater.inflate(R.layout.fragment_product_list, null);
        // The views and adapter must exist before getData, because its callback writes into mList
        // and mAdapter.
        initView();
        getData();
        return mView;
    }

    private void initView() {
        initRefreshLayout(mView);
        mRecycler = (RecyclerView) mView.findViewById(R.id.recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        // Spacing of 14 scaled by the screen rate, truncated to int; a rate of 1.5 gives 21.
        int decorationSize = (int) (14* PhoneUtil.getScreenRate(getActivity()));
        mRecycler.addItemDecoration(new MarketListItemDecoration(decorationSize));
        mRecycler.setLayoutManager(gridLayoutManager);
        mRecycler.setHasFixedSize(true);
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on the GridLayoutManager set below. Position 0 is the header, so
                // products start at 1.
                int firstVisibleItemPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // Shows the back-to-top button once the first visible position is past 5, i.e. a
                // few rows into the products.
                mImg_top.setVisibility(firstVisibleItemPosition > 5 ? View.VISIBLE : View.GONE);

                if (mPageType== TYPE_MARKET){
                    mDy+=dy;
                    // The floating bar appears once scrolling reaches header height minus sort bar
                    // height, which is when the header's own bar reaches the top. With a 600 px
                    // header and a 100 px bar it shows from mDy = 500.
                    mLy_float.setVisibility(mDy < mHeadView.getHeight() - mLy_sort.getHeight() ? View.GONE : View.VISIBLE);
                }
            }
        });
        setAdapter();

        mImg_top = (ImageView) mView.findViewById(R.id.img_top);
        mImg_top.setOnClickListener(this);

        mLy_float = (LinearLayout) mView.findViewById(R.id.ly_float);
        FrameLayout ly_float_sort_rec = (FrameLayout) mView.findViewById(R.id.ly_float_sort_rec);
        ly_float_sort_rec.setOnClickListener(this);
        mTx_float_sort_rec = (TextView) mView.findViewById(R.id.tx_float_sort_rec);
        // Preselected to match the default "rec" order_by.
        mTx_float_sort_rec.setSelected(true);
        FrameLayout ly_float_sort_popular = (FrameLayout) mView.findViewById(R.id.ly_float_sort_hot);
        ly_float_sort_popular.setOnClickListener(this);
        mTx_float_sort_hot = (TextView) mView.findViewById(R.id.tx_float_sort_hot);
        FrameLayout ly_float_sort_newest = (FrameLayout) mView.findViewById(R.id.ly_float_sort_latest);
        ly_float_sort_newest.setOnClickListener(this);
        mTx_float_sort_latest = (TextView) mView.findViewById(R.id.tx_float_sort_latest);
    }

    private void setAdapter() {
        mList = new ArrayList<>();
        // The adapter is bound to this exact list, so later code mutates mList in place rather
        // than replacing it.
        CommonAdapter<ProductListBean.ResultsBean> commonAdapter = new CommonAdapter<ProductListBean.ResultsBean>(getContext(), R.layout.item_product, mList) {
            @Override
            protected void convert(ViewHolder holder, final ProductListBean.ResultsBean bean, int position) {
                holder.setImageUrl(R.id.img_product, bean.getCover());
                holder.setVisible(R.id.img_video, !TextUtils.isEmpty(bean.getVideo()));
                holder.setText(R.id.tx_name, bean.getName());
                holder.setImageUrl(R.id.img_avatar, bean.getOwner().getAvatar());
                holder.setText(R.id.tx_owner_name, bean.getOwner().getName());
                holder.setText(R.id.tx_pv, String.valueOf(bean.getPv()));
                TextView tx_price = holder.getView(R.id.tx_price);
                String str = "¥ " + DataConvertUtil.convertPrice(bean.getPrice());
                SpannableString ss = new SpannableString(str);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.6f);
                // The string starts with the two characters "¥ ", so the span from index 2
                // enlarges only the converted price, at 1.6 times, and leaves the currency sign
                // normal size.
                ss.setSpan(sizeSpan,2,str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tx_price.setText(ss);

                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the detail screen, passing the product id under "id".
                        startActivity(new Intent(getContext(), ProductDetailActivity.class)
                                .putExtra("id",bean.getId()));
                    }
                });
            }
        };
        // Shows empty_view when there are no products. Because it sits inside the header wrapper,
        // the header still shows above it.
        EmptyWrapper emptyWrapper = new EmptyWrapper(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        // The header is created in every mode; initHead hides its contents outside market mode.
        mHeadView = View.inflate(getContext(), R.layout.head_market, null);
        initHead();
        if (mPageType== TYPE_MARKET){
            getHeadData();
        }

        // Wrapping with the header puts it at adapter position 0 and shifts every product by one.
        // getData relies on this shift when it scrolls to position 1.
        mAdapter = new HeaderAndFooterWrapper(emptyWrapper);
        mAdapter.addHeaderView(mHeadView);
        mRecycler.setAdapter(mAdapter);
    }

    private void initHead() {
        mBanner = (Banner) mHeadView.findViewById(R.id.banner);
        mBanner.setBannerStyle(1);
        mBanner.setIndicatorGravity(6);
        mBanner.setImageLoader(new BannerImageLoader());
        // Banner pages advance every 3000 ms; autoplay is started and stopped in onResume and
        // onPause.
        mBanner.setDelayTime(3000);

        mRecycler_tag = (RecyclerView) mHeadView.findViewById(R.id.recycler_tag);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycler_tag.setLayoutManager(linearLayoutManager);
        mRecycler_tag.setHasFixedSize(false);
        mProductTags = new ArrayList<>();
        mTagsAdapter = new CommonAdapter<ProductTagsBean>(getContext(), R.layout.item_product_tag, mProductTags) {
            @Override
            protected void convert(ViewHolder holder, final ProductTagsBean bean, int position) {
                holder.setImageUrl(R.id.img_avatar, bean.getIcon());
                holder.setText(R.id.tx_name, bean.getName());
                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tag click opens SearchActivity with that tag's id and name rather than
                        // filtering this list.
                        startActivity(new Intent(getContext(), SearchActivity.class)
                                .putExtra("id", bean.getId())
                                .putExtra("name",bean.getName()));
                    }
                });
            }
        };
        mRecycler_tag.setAdapter(mTagsAdapter);

        mLy_sort = (LinearLayout) mHeadView.findViewById(R.id.ly_sort);
        FrameLayout ly_sort_rec = (FrameLayout) mHeadView.findViewById(R.id.ly_sort_rec);
        ly_sort_rec.setOnClickListener(this);
        mTx_sort_rec = (TextView) mHeadView.findViewById(R.id.tx_sort_rec);
        mTx_sort_rec.setSelected(true);
        FrameLayout ly_sort_popular = (FrameLayout) mHeadView.findViewById(R.id.ly_sort_hot);
        ly_sort_popular.setOnClickListener(this);
        mTx_sort_hot = (TextView) mHeadView.findViewById(R.id.tx_sort_hot);
        FrameLayout ly_sort_newest = (FrameLayout) mHeadView.findViewById(R.id.ly_sort_latest);
        ly_sort_newest.setOnClickListener(this);
        mTx_sort_latest = (TextView) mHeadView.findViewById(R.id.tx_sort_latest);

        // Outside market mode the header view stays in the adapter with all of its parts hidden.
        // The sort bars are then unused, which is why order skips changeSortTag.
        if (mPageType != TYPE_MARKET){
            mBanner.setVisibility(View.GONE);
            mHeadView.findViewById(R.id.tx_title).setVisibility(View.GONE);
            mRecycler_tag.setVisibility(View.GONE);
            mHeadView.findViewById(R.id.divider).setVisibility(View.GONE);
            mLy_sort.setVisibility(View.GONE);
        }
    }

    private void getHeadData() {
        AppConfigUtil.getAppConfig(new AppConfigUtil.AppConfigCallback() {
            @Override
            public void onSuccess(AppConfigBean appConfig) {
                setHeadData(appConfig);
            }
            @Override
            public void onFailure(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    private void setHeadData(AppConfigBean bean) {
        // Final so the click listener below can index into the same list that was handed to the
        // banner.
        final List<BannerBean> banners =bean.getShop_banners();
        mBanner.update(banners);
        mBanner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                // The click position is treated as 1-based, so position 1 maps to the first
                // banner.
                BannerBean item =banners.get(position-1);
                startH5ByUrl(item.getUrl());
            }
        });
        mBanner.start();

        List<ProductTagsBean> productTags = new ArrayList<>();
        // Copying lets the first tag be removed without changing the config bean's own list.
        productTags.addAll(bean.getProduct_tags());
        if (productTags.size()>0){
            ProductTagsBean tag = productTags.get(0);
            // Only the first tag is checked: it is dropped if it is named "全部" (all) or has an
            // empty id.
            if("全部".equals(tag.getName())|| TextUtils.isEmpty(tag.getId())){
                productTags.remove(0);
            }
        }
        // Appends to the list the tag adapter is bound to, then redraws it; setAdapter calls this
        // path only once.
        mProductTags.addAll(productTags);
        mTagsAdapter.notifyDataSetChanged();
    }

    private void getData(){
        // A refresh starts from "products/"; later pages use the server's next URL. mParams is
        // sent in both cases.
        String url= TextUtils.isEmpty(mNextUrl) ? "products/":mNextUrl;
        mParams.put("current_id",mCurrent_id);
        HttpUtil.get(url, mParams, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                ProductListBean bean = JSONObject.parseObject(json, ProductListBean.class);
                //mNextUrl为空表示刷新，先清空列表
                if (TextUtils.isEmpty(mNextUrl)){
                    mList.clear();
                }
                mList.addAll(bean.getResults());
                mAdapter.notifyDataSetChanged();
                // The scroll is skipped when the filtered result is empty, and isFlit stays set
                // until a load returns items or fails.
                if (isFlit && mList.size()>0){
                    //筛选或排序后滚动到列表第一项，排序栏置顶，只触发一次
                    mDy = mHeadView.getHeight() - mLy_sort.getHeight();
                    GridLayoutManager layoutManager = (GridLayoutManager) mRecycler.getLayoutManager();
                    // Position 1 is the first product after the header. The offset leaves room for
                    // the sort bar's height above it.
                    layoutManager.scrollToPositionWithOffset(1, mLy_sort.getHeight());
                    isFlit=false;
                }
                mNextUrl=bean.getNext();
                // One callback serves both refresh and load-more, so both indicators are closed
                // here.
                closeRefresh();
                closeLoadmore();
            }

            @Override
            public void onError(String errMsg) {
                // Clearing the flag stops a later unrelated load from jumping the list.
                isFlit=false;
                showMsg(errMsg);
                closeRefresh();
                closeLoadmore();
            }
        });
    }

    /**
     * 搜索
     * @param keyword
     */
    public void searchByKeyword(String keyword) {
        // A new search drops category and the price and size ranges and resets the sort to rec.
        // "user" is kept, so a shop search stays within that shop, and the keywords remain in
        // mParams for later pages and refreshes.
        mParams.remove("category");
        mParams.remove("price0");
        mParams.remove("price1");
        mParams.remove("size0");
        mParams.remove("size1");
        mParams.put("order_by", ORDER_BY_REC);
        mParams.put("keywords", keyword);
        onRefresh();
    }


    /**
     * Stores the sort key in mParams and reloads from the first page. The tab highlight changes
     * only in market mode, because the sort bars are hidden elsewhere.
     */
    public void order(String order){
        if (mPageType== TYPE_MARKET){
            //仅在市场界面更新顶部tab的选中值
            changeSortTag(order);
        }
        mParams.put("order_by", order);
        onRefresh();
    }

    /**
     * Clears all six tabs, then selects the matching header/floating pair so both bars stay in
     * step. An unknown key leaves none selected.
     */
    private void changeSortTag(String order) {
        mTx_sort_latest.setSelected(false);
        mTx_sort_hot.setSelected(false);
        mTx_sort_rec.setSelected(false);

        mTx_float_sort_latest.setSelected(false);
        mTx_float_sort_hot.setSelected(false);
        mTx_float_sort_rec.setSelected(false);
        switch (order){
            case ORDER_BY_LATEST:
                mTx_sort_latest.setSelected(true);
                mTx_float_sort_latest.setSelected(true);
                break;
            case ORDER_BY_HOT:
                mTx_sort_hot.setSelected(true);
                mTx_float_sort_hot.setSelected(true);
                break;
            case ORDER_BY_REC:
                mTx_sort_rec.setSelected(true);
                mTx_float_sort_rec.setSelected(true);
                break;
        }
    }

    /**
     * 进行条件筛选
     * @param bean
     */
    public void filterData(CommonFilterBean bean) {
        // Range values always overwrite the previous ones. Category is written only when
        // non-empty, so an earlier category otherwise stays in effect.
        isFlit=true;
        mParams.put("price0",bean.getPrice0());
        mParams.put("price1",bean.getPrice1());
        mParams.put("size0",bean.getSize0());
        mParams.put("size1",bean.getSize1());
        if (!TextUtils.isEmpty(bean.getCategory())){
            mParams.put("category",bean.getCategory());
        }
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // A null next URL makes getData's success path clear the list before adding the new page.
        mNextUrl=null;
        mCurrent_id="0";
        getData();
    }

    @Override
    public void onLoadmore() {
        if (!TextUtils.isEmpty(mNextUrl)){
            // Uses the last loaded product's id as the paging cursor. With no next URL, the
            // indicator is closed and no request is made.
            mCurrent_id=mList.get(mList.size()-1).getId();
            getData();
        }else{
            closeLoadmore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against lifecycle calls before initHead has created the banner.
        if (mBanner!=null){
            mBanner.startAutoPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBanner!=null){
            mBanner.stopAutoPlay();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_top:
                // Position 0 is the header, so this returns to the very top.
                mRecycler.smoothScrollToPosition(0);
                break;
            case R.id.ly_float_sort_rec:
            case R.id.ly_sort_rec:
                // The flag is set before order so the refresh it starts scrolls the sort bar to
                // the top once the new results arrive.
                isFlit=true;
                order(ORDER_BY_REC);
                break;
            case R.id.ly_float_sort_hot:
            case R.id.ly_sort_hot:
                isFlit=true;
                order(ORDER_BY_HOT);
                break;
            case R.id.ly_float_sort_latest:
            case R.id.ly_sort_latest:
                isFlit=true;
                order(ORDER_BY_LATEST);
                break;
        }
    }
}
