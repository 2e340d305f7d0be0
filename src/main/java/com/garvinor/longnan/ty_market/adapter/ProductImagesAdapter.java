/*
 * Shows a product's detail images as one row, stacked vertically in a LinearLayout. Each image is
 * stretched to the screen width, with its height scaled to keep the aspect ratio. The image views
 * are created and added on a holder's first bind, and a tap on any of them opens the photo viewer
 * at that image. Each bitmap loads asynchronously and sets its view's size only when ready. The
 * activity passed in must be a ProductDetailActivity, because the constructor casts it.
 */
package com.garvinor.longnan.ty_market.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.finalteam.galleryfinal.PhotoViewerActivity;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garvinor.longnan.R;
import com.garvinor.longnan.ty_market.ProductDetailActivity;
import com.garvinor.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductImagesAdapter extends DelegateAdapter.Adapter {


    /**
     * Set from the parent in onCreateViewHolder; used for the new image views, the Glide loads and
     * the viewer intent.
     */
    private Context mContext;
    private ProductDetailActivity mActivity;
    private List<String> mImages;

    public ProductImagesAdapter(Activity activity, List<String> images) {
        mActivity = (ProductDetailActivity) activity;
        mImages = images;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = View.inflate(mContext, R.layout.item_product_detail_images, null);
        return new ImagesHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImagesHolder ih = (ImagesHolder) holder;

        // Images are added to the container only on the holder's first bind; rebinding the same
        // holder would otherwise append duplicate views. The flag lives on the holder, so a newly
        // created holder is filled too.
        if (!ih.hasInit) {
            for (int i = 0; i < mImages.size(); i++) {
                // Views are added in list order, so they appear top to bottom as in mImages, even
                // before their bitmaps arrive.
                final ImageView imageView = new ImageView(mContext);
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PhotoViewerActivity.class);
                        // The cast requires mImages to be an ArrayList; currentItem is the 0-based
                        // index i, so the second image opens at 1.
                        intent.putExtra("list", (ArrayList<String>) mImages);
                        intent.putExtra("currentItem", finalI);
                        mContext.startActivity(intent);
                    }
                });
                Glide.with(mContext)
                        .asBitmap()
                        .load(mImages.get(i))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                int phoneWidth = PhoneUtil.getPhoneWidth(mActivity);
                                // scale to screen width, keeping the aspect ratio
                                int height = (int) (1.0f * phoneWidth / resource.getWidth() * resource.getHeight());
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(phoneWidth, height);
                                imageView.setLayoutParams(layoutParams);
                                imageView.setImageBitmap(resource);
                            }
                        });
                ih.mLy_container.addView(imageView);
            }
            ih.hasInit = true;
        }

    }

    @Override
    public int getItemViewType(int position) {
        return 3;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    public static class ImagesHolder extends RecyclerView.ViewHolder {


        public View mLy_title;
        public LinearLayout mLy_container;
        /**
         * Marks that mLy_container already holds this holder's image views.
         */
        public boolean hasInit;

        public ImagesHolder(View view) {
            super(view);
            mLy_container = (LinearLayout) view.findViewById(R.id.ly_container);
            mLy_title = view.findViewById(R.id.ly_title);
        }

    }



}
