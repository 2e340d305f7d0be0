/*
 * Banner image loader that reads each banner item as a BannerBean and has Glide load its image
 * into the view.
 */
package com.garvinor.ui.banner;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garvinor.bean.BannerBean;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Banner data must hold BannerBean objects, because any other type throws
        // ClassCastException on this cast.
        BannerBean data = (BannerBean) path;
        Glide.with(context)
                .load(data.getImage())
                .into(imageView);
    }
}
