/*
 * Builds the head of the post-detail screen as one vlayout row: author avatar, name and formatted
 * creation time, then the post body. The body is built at runtime as TextViews and ImageViews
 * appended to a container in content order. Because addView appends, the body is built only on the
 * first bind, guarded by hasInit. Tapping any image opens a photo viewer over all of the post's
 * big images, starting at the tapped one.
 */
package com.garvinor.longnan.ty_home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.PhotoViewerActivity;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garvinor.longnan.R;
import com.garvinor.longnan.ty_home.PostDetailActivity;
import com.garvinor.longnan.ty_home.bean.ContentsBean;
import com.garvinor.longnan.ty_home.bean.OwnerBean;
import com.garvinor.longnan.ty_home.bean.PostBean;
import com.garvinor.longnan.ty_mine.HomePageActivity;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.utils.DataConvertUtil;
import com.garvinor.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：帖子详情 - 头部文章信息
 */
public class PostHeadArticleAdapter extends DelegateAdapter.Adapter {
    private PostDetailActivity mActivity;
    private PostBean mBean; // 帖子
    /**
     * Set after the first full bind; later binds leave the container and header untouched.
     */
    private boolean hasInit; // 是否初始化过

    public PostHeadArticleAdapter(Activity activity, PostBean bean) {
        mActivity = (PostDetailActivity) activity;
        mBean = bean;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_post_detail_head_article, null);
        return new ViewHolder(mActivity, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // Dynamic body views are appended to this container.
        LinearLayout ly_container = holder.getView(R.id.ly_container);

        // -------------------- 帖子详情的标题（文字和图片）

        if (!hasInit) {
            holder.setVisible(R.id.tx_title, false);
            OwnerBean owner = mBean.getOwner();
            //展示头像信息
            holder.setImageUrl(R.id.img_avatar, owner.getAvatar());
            holder.setOnClickListener(R.id.img_avatar, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击头像，跳到个人主页
                    mActivity.startActivity(new Intent(mActivity, HomePageActivity.class).putExtra("user", owner.getId()));
                }
            });
            //展示昵称信息
            holder.setText(R.id.tx_name, owner.getName());
            //展示创建时间信息
            holder.setText(R.id.tx_time, DataConvertUtil.convertUTC2GMT(mBean.getCreated_time(), "yyyy-MM-dd HH:mm"));
            //展示标题文本和图片
            List<ContentsBean> contents = mBean.getContents();
            // Each click listener captures this same list, so the viewer receives every big image
            // gathered by the end of the loop.
            ArrayList<String> images = new ArrayList<>();
            for (int i = 0; i < contents.size(); i++) {
                ContentsBean contentsBean = contents.get(i);
                String txt = contentsBean.getTxt();
                if (!TextUtils.isEmpty(txt)) {
                    TextView textView = new TextView(mActivity);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins of 34px on each side; the 68 used for image width below equals 34 +
                    // 34.
                    params.setMargins(34, 0, 34, 34);
                    textView.setLayoutParams(params);
                    textView.setText(txt);
                    // The size is in raw pixels, not sp, so it does not follow the user's font
                    // scale.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46f);
                    textView.setTextColor(mActivity.getResources().getColor(R.color.black_text));
                    textView.setLineSpacing(0, 1.6f);
                    textView.setTextIsSelectable(true);
                    ly_container.addView(textView);
                }
                String big_image = contentsBean.getBig_image();
                if (!TextUtils.isEmpty(big_image)) {
                    images.add(big_image);
                    ImageView imageView = new ImageView(mActivity);
                    // This image's index in images; e.g. the third big image in the post gets 2.
                    int currentPosition = images.size() - 1;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, PhotoViewerActivity.class);
                            intent.putExtra("list", images);
                            intent.putExtra("currentItem", currentPosition);
                            mActivity.startActivity(intent);
                        }
                    });
                    // Glide loads asynchronously; the ImageView is added right away and sized only
                    // when the bitmap arrives.
                    Glide.with(mActivity).asBitmap().load(contentsBean.getBig_image()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            int width = PhoneUtil.getPhoneWidth(mActivity) - 68;
                            // Keeps the aspect ratio at the container width; e.g. a phone width of
                            // 1080 gives 1012, so a 500x250 bitmap gets height 506.
                            int height = (int) (1f * width / resource.getWidth() * resource.getHeight());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                            params.setMargins(34, 0, 34, 34);
                            imageView.setLayoutParams(params);
                            imageView.setImageBitmap(resource);
                        }
                    });
                    ly_container.addView(imageView);
                }
            }
            // Set only after all content views are added, so the body is built once.
            hasInit = true;
        }
    }

    @Override
    public int getItemCount() {
        // Always one row holding the whole article head.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 separates this row from the comment blocks, which use type 3.
        return 1;
    }

    /**
     * Only replaces mBean; the views are rebuilt only while hasInit is false.
     */
    public void refresh(PostBean bean) {
        mBean = bean;
    }
}
