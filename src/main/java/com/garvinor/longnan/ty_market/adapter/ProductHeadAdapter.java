/*
 * Fills the single header row of a product detail page from one ProductDetailBean: an image
 * banner, a video play badge, the price, item number, description and the seller's avatar, name,
 * follow toggle and product count. onCreateViewHolder inflates the layout and records the parent's
 * context in mContext, which the banner's photo-viewer click later uses, so binding relies on a
 * holder having been created first. onBindViewHolder fills the HeadHolder and calls setBanner for
 * the gallery. The follow button calls focus, which sends a like or unlike request and, on
 * success, flips both the owner bean and the button's selected state.
 */
package com.garvinor.longnan.ty_market.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.PhotoViewerActivity;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.bumptech.glide.Glide;
import com.garvinor.activity.VideoPlayActivity;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.ty_market.ShopDetailActivity;
import com.garvinor.longnan.ty_market.bean.ProductDetailBean;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.utils.DataConvertUtil;
import com.garvinor.utils.ToastUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

public class ProductHeadAdapter extends DelegateAdapter.Adapter {


    /**
     * Context of the parent RecyclerView, set on each onCreateViewHolder call; banner clicks use
     * it to start the photo viewer.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Read on every bind; focus changes its owner's follow state in place, so a later rebind shows
     * the new state.
     */
    private ProductDetailBean mBean;

    public ProductHeadAdapter(Activity activity, ProductDetailBean bean) {
        mActivity = activity;
        mBean = bean;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = View.inflate(mContext, R.layout.item_product_detail_head, null);
        return new HeadHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HeadHolder hh = (HeadHolder) holder;
        setBanner(hh);
        // The play badge starts visible only when the product has a video; onPageSelected later
        // shows it only on the first page.
        hh.mImg_video_play.setVisibility(TextUtils.isEmpty(mBean.getVideo()) ? View.GONE : View.VISIBLE);
        String price = "¥" + DataConvertUtil.convertPrice(mBean.getPrice());
        SpannableString span = new SpannableString(price);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.6f);
        // Enlarges everything after the currency sign to 1.6 times; if convertPrice returned
        // "12.50", the span covers indices 1 to 6 of "¥12.50" and leaves the sign at normal size.
        span.setSpan(sizeSpan, 1, price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        hh.mTx_price.setText(span);
        hh.mTx_sn.setText("货号：" + mBean.getSn());
        hh.mTx_desc.setText(mBean.getDesc());

        hh.mTx_desc.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppConfigUtil.copyToClipboard(mActivity, mBean.getDesc());
                // Returning false reports the long press as not consumed after the description has
                // been copied.
                return false;
            }
        });

        final ProductDetailBean.OwnerBean owner = mBean.getOwner();
        Glide.with(mActivity).load(owner.getAvatar()).into(hh.mImg_owner_avatar);
        hh.mTx_owner_name.setText(owner.getName());
        // The selected state mirrors whether the current user already follows the owner.
        hh.mImg_focus.setSelected(owner.isHas_liked());

        hh.mImg_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the selected state tracks the current follow status
                focus(hh.mImg_focus.isSelected(), owner.getId(), hh.mImg_focus);
            }
        });

        hh.mTx_product_count.setText("在售宝贝" + owner.getProduct_count() + "件");

        hh.mImg_to_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the owner's shop page, passing the owner's id under "id".
                mActivity.startActivity(new Intent(mActivity, ShopDetailActivity.class).putExtra("id",owner.getId()));
            }
        });

    }

    /**
     * Runs on every bind, so the image loader, images and both listeners are set again each time,
     * capturing this holder and the current video path.
     */
    private void setBanner(HeadHolder hh) {
        Banner banner = hh.mBanner;
        //设置banner样式
        banner.setBannerStyle(0);
        //设置图片加载器
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                String data = (String) path;
                Glide.with(context).load(data).into(imageView);
            }
        });
        //设置图片集合
        banner.setImages(mBean.getBig_images());
        final String video = mBean.getVideo();
        //设置点击事件
        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                // Click positions are treated as 1-based. With a video, a tap on page 1 plays it.
                // Any other tap opens the photo viewer on the full image list at position-1, so a
                // tap on page 3 shows index 2.
                if (position==1&&!TextUtils.isEmpty(video)){
                    mActivity.startActivity(new Intent(mActivity, VideoPlayActivity.class).putExtra("path",video));
                }else {
                    Intent intent = new Intent(mContext, PhotoViewerActivity.class);
                    // The cast throws ClassCastException unless getBig_images returns an
                    // ArrayList.
                    intent.putExtra("list", (ArrayList<String>) mBean.getBig_images());
                    intent.putExtra("currentItem", position-1);
                    mContext.startActivity(intent);
                }

            }
        });
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clamps the page index into 1..count before using it. With 3 images, position 0
                // becomes 1 and position 4 becomes 3, so the indicator stays between "1/3" and
                // "3/3".
                int count = mBean.getBig_images().size();
                if (position < 1) {
                    position=1;
                } else if (position >count) {
                    position=count;
                }
                // The play badge shows only on the first page, and only when there is a video.
                hh.mImg_video_play.setVisibility(position==1&&!TextUtils.isEmpty(video) ? View.VISIBLE : View.GONE);
                hh.mTx_indicator.setText(position + "/" + count);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //设置是否自动轮播
        banner.isAutoPlay(false);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    @Override
    public int getItemCount() {
        // The header is always exactly one item.
        return 1;
    }

    /**
     * Holds the header's views, looked up once by id when the holder is created.
     */
    public static class HeadHolder extends RecyclerView.ViewHolder {

        public Banner mBanner;
        public ImageView mImg_video_play;
        public TextView mTx_indicator;
        public TextView mTx_price;
        public TextView mTx_desc;
        public TextView mTx_sn;
        public ImageView mImg_focus;
        public View mLy_owner;
        public ImageView mImg_owner_avatar;
        public TextView mTx_owner_name;
        public TextView mTx_product_count;
        public ImageView mImg_to_shop;

        public HeadHolder(View view) {
            super(view);
            mBanner = (Banner) view.findViewById(R.id.banner);
            mImg_video_play = (ImageView) view.findViewById(R.id.img_video_play);
            mTx_indicator = (TextView) view.findViewById(R.id.tx_indicator);
            mTx_price = (TextView) view.findViewById(R.id.tx_price);
            mTx_desc = (TextView) view.findViewById(R.id.tx_desc);
            mTx_sn = (TextView) view.findViewById(R.id.tx_sn);
            mImg_focus = (ImageView) view.findViewById(R.id.img_focus);
            mLy_owner = view.findViewById(R.id.ly_owner);
            mImg_owner_avatar = (ImageView) view.findViewById(R.id.img_owner_avatar);
            mTx_owner_name = (TextView) view.findViewById(R.id.tx_owner_name);
            mTx_product_count = (TextView) view.findViewById(R.id.tx_product_count);
            mImg_to_shop = (ImageView) view.findViewById(R.id.img_to_shop);
        }

    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * isLike is the follow state before the tap: true sends "action/unlike/" and false sends
     * "action/like/", both with the owner id and type "user". On failure a toast shows the error
     * and the button keeps its current state.
     */
    private void focus(final boolean isLike, String id, final ImageView img_focus) {
        HttpParams params = new HttpParams();
        params.put("id", id);
        params.put("type", "user");
        String url = "action/" + (isLike ? "unlike" : "like") + "/";
        HttpUtil.get(url, params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                // The owner keeps the new state, so a rebind shows it and the next tap sends the
                // opposite action.
                mBean.getOwner().setHas_liked(!isLike);
                if (img_focus != null) {
                    img_focus.setSelected(!isLike);
                }
            }

            @Override
            public void onError(String errMsg) {
                ToastUtil.show(errMsg, Toast.LENGTH_SHORT);
            }
        });
    }

}
