/*
 * Shows a two-column grid of recommended products inside a single row of the product detail page.
 * On a holder's first bind, the nested RecyclerView gets its grid layout, spacing and a
 * CommonAdapter over an empty list. getData then requests "product/guess/" for the current product
 * id, appends the returned products and notifies the adapter. Each grid cell shows the cover, a
 * video badge, the name, the owner and the price; a tap opens another product detail page for that
 * item. setAdapter must run before getData, because the response callback writes into mProducts
 * and mAdapter, which setAdapter creates.
 */
package com.garvinor.longnan.ty_market.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.ty_market.ProductDetailActivity;
import com.garvinor.longnan.ty_market.bean.ProductListBean;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.NoHeadListItemDecoration;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.utils.DataConvertUtil;
import com.garvinor.utils.PhoneUtil;
import com.garvinor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductRecommendAdapter extends DelegateAdapter.Adapter {

    private ProductDetailActivity mActivity;
    /**
     * Id of the product being viewed, sent as "id" to fetch the recommendations.
     */
    private String mId;
    private CommonAdapter<ProductListBean.ResultsBean> mAdapter;
    private Context mContext;
    /**
     * Backing list of mAdapter; each setAdapter call replaces it with an empty list, and getData
     * fills it.
     */
    private List<ProductListBean.ResultsBean> mProducts;


    public ProductRecommendAdapter(ProductDetailActivity activity, String id) {
        mActivity = activity;
        mId = id;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = View.inflate(mContext, R.layout.item_product_detail_recommend, null);
        return new ProductHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ProductHolder ph = (ProductHolder) holder;

        // Setup runs once per holder, on its first bind: one item decoration and one request each,
        // and a newly created holder gets its own grid. A failed request is not retried on rebind.
        if (!ph.hasInit) {
            ph.hasInit = true;
            GridLayoutManager manager = new GridLayoutManager(mActivity, 2);
            // 20 units scaled by the screen rate, so a rate of 1.5 gives 30 pixels of spacing.
            int padding = (int) (20 * PhoneUtil.getScreenRate(mActivity));
            ph.mRecycler.addItemDecoration(new NoHeadListItemDecoration(padding));
            ph.mRecycler.setLayoutManager(manager);
            ph.mRecycler.setHasFixedSize(true);

            setAdapter(ph);
            getData();
        }


    }

    private void setAdapter(ProductHolder ph) {
        mProducts = new ArrayList<>();
        mAdapter = new CommonAdapter<ProductListBean.ResultsBean>(mActivity, R.layout.item_product, mProducts) {
            @Override
            protected void convert(ViewHolder holder, final ProductListBean.ResultsBean bean, int position) {
                holder.setImageUrl(R.id.img_product, bean.getCover());
                holder.setVisible(R.id.img_video, !TextUtils.isEmpty(bean.getVideo()));
                holder.setText(R.id.tx_name, bean.getName());
                holder.setImageUrl(R.id.img_avatar, bean.getOwner().getAvatar());
                holder.setText(R.id.tx_owner_name, bean.getOwner().getName());
                TextView tx_price = (TextView) holder.getView(R.id.tx_price);
                // The span starts at 2, skipping both the currency sign and the space, so only the
                // number grows to 1.6 times; for "¥ 9.90" it covers indices 2 to 6.
                String price = "¥ " + DataConvertUtil.convertPrice(bean.getPrice());
                SpannableString span = new SpannableString(price);
                RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.6f);
                span.setSpan(relativeSizeSpan, 2, price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tx_price.setText(span);

                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a new detail page for the tapped product, passing its id as "id".
                        mActivity.startActivity(new Intent(mActivity, ProductDetailActivity.class).putExtra("id", bean.getId()));
                    }
                });
            }
        };
        ph.mRecycler.setAdapter(mAdapter);
    }

    private void getData() {
        HttpParams params = new HttpParams();
        params.put("id", mId);

        HttpUtil.get("product/guess/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                JSONObject object =JSONObject.parseObject(json);
                // Expects a JSON object whose "products" field holds an array of product entries;
                // each entry is parsed into a ResultsBean.
                List<ProductListBean.ResultsBean> products = JSONArray.parseArray(object.getString("products"),ProductListBean.ResultsBean.class);
                // Products are appended to the list rather than replacing it.
                mProducts.addAll(products);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errMsg) {
                // On failure the error is shown as a toast, and the grid keeps whatever it already
                // shows.
                ToastUtil.show(errMsg, Toast.LENGTH_SHORT);
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        return 3;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    public static class ProductHolder extends RecyclerView.ViewHolder {

        public RecyclerView mRecycler;
        /**
         * Set at the start of setup, so later binds of this holder skip it.
         */
        public boolean hasInit;

        public ProductHolder(View view) {
            super(view);
            mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        }

    }

}
