/*
 * Binds a single-row header for a post detail list inside a vlayout DelegateAdapter: the owner's
 * avatar, name and post time, a follow toggle, the post text, then either a video cover or an
 * image grid, and the address. onBindViewHolder hands the holder to setData, which flattens the
 * post's content parts into one text plus paired thumbnail and big-image lists and passes them to
 * setVideoOrPhoto. The follow toggle calls like, which sends a like or unlike request for the
 * owner and, on success, flips the owner's has_liked flag in the shared bean and the icon's
 * selected state.
 */
package com.garvinor.longnan.ty_home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.fastjson.JSONObject;
import com.garvinor.activity.VideoPlayActivity;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.ty_home.bean.ContentsBean;
import com.garvinor.longnan.ty_home.bean.OwnerBean;
import com.garvinor.longnan.ty_home.bean.PostBean;
import com.garvinor.longnan.ty_mine.HomePageActivity;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.utils.DataConvertUtil;
import com.garvinor.utils.ImageUtil;
import com.garvinor.utils.PhoneUtil;
import com.garvinor.utils.ToastUtil;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章详情头部 视频或者图片
 */
public class PostHeadNormalAdapter extends DelegateAdapter.Adapter {

    private Activity mActivity;
    /**
     * The post every bind reads from; like also changes its owner's has_liked flag, so a later
     * rebind shows the same follow state as the icon.
     */
    private PostBean bean;

    public PostHeadNormalAdapter(Activity activity, PostBean bean) {
        this.mActivity = activity;
        this.bean = bean;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A plain linear helper is enough because this adapter only ever supplies one row.
        return new LinearLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_post_detail_head_normal, null);
        return new ViewHolder(mActivity, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        setData(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // All rows from this adapter use view type 0, which differs from the 2 returned by
        // PostThumbAdapter.
        return 0;
    }

    /**
     * Only swaps the post used by later binds; views already bound keep their content until they
     * are bound again.
     */
    public void refresh(PostBean bean) {
        this.bean = bean;
    }

    @Override
    public int getItemCount() {
        // Always one row: the whole header is a single item.
        return 1;
    }

    private void setData(ViewHolder holder) {
        // The post must carry an owner, because setData and like both call methods on it with no
        // null check.
        final OwnerBean owner = bean.getOwner();
        holder.setImageUrl(R.id.img_avatar, owner.getAvatar());
        holder.setOnClickListener(R.id.img_avatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner's id goes to HomePageActivity under the "user" extra.
                mActivity.startActivity(new Intent(mActivity, HomePageActivity.class).putExtra("user", owner.getId()));
            }
        });
        holder.setText(R.id.tx_name, owner.getName());
        holder.setText(R.id.tx_time, DataConvertUtil.convertTime(bean.getCreated_time()));

        View img_focus = holder.getView(R.id.img_focus);
        // The icon's selected state mirrors has_liked, which like also reads to choose between the
        // like and unlike requests.
        img_focus.setSelected(bean.getOwner().isHas_liked());
        img_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                like(v);
            }
        });

        // Contents must not be null, since the loop calls size() on the list directly.
        List<ContentsBean> contents = bean.getContents();
        List<String> images = new ArrayList<>(); // 缩略图列表
        List<String> big_images = new ArrayList<>(); // 大图列表
        StringBuilder content = new StringBuilder();
        // Texts are joined in content order, with a newline before each non-empty text after the
        // first; a part with no text adds nothing. Images and big images are gathered in the same
        // pass, one big image per thumbnail (the thumbnail itself when the part has none), so they
        // keep the order of the contents and pair by index.
        for (int i = 0; i < contents.size(); i++) {
            ContentsBean contentsBean = contents.get(i);
            // 设置文字内容
            if (i > 0 && !TextUtils.isEmpty(contentsBean.getTxt())) {
                content.append("\n");
            }
            if (!TextUtils.isEmpty(contentsBean.getTxt())) {
                content.append(contentsBean.getTxt());
            }
            // images
            if (!TextUtils.isEmpty(contentsBean.getImage())) {
                images.add(contentsBean.getImage());
                big_images.add(TextUtils.isEmpty(contentsBean.getBig_image()) ? contentsBean.getImage() : contentsBean.getBig_image());
            }
        }
        holder.setText(R.id.tx_content, content.toString());
        // The text view is hidden when no part had text, so an empty line takes no space.
        holder.setVisible(R.id.tx_content, !TextUtils.isEmpty(content.toString())); // 是否内容为空

        setVideoOrPhoto(holder, bean, images, big_images);

        holder.setText(R.id.tx_location, bean.getAddress());
        holder.setVisible(R.id.tx_location, !TextUtils.isEmpty(bean.getAddress()));
    }

    private void setVideoOrPhoto(ViewHolder holder, PostBean bean, List<String> images, List<String> big_images) {
        final String video = bean.getVideo();
        // A video wins over images: when the post has a video path, the image grid is hidden even
        // if contents held images.
        if (!TextUtils.isEmpty(video)) {
            holder.setVisible(R.id.ly_video, true);
            holder.setVisible(R.id.ly_image, false);
            holder.setImageUrl(R.id.img_video_cover, bean.getCover());
            holder.setOnClickListener(R.id.ly_video, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The video path is handed to VideoPlayActivity under the "path" extra.
                    mActivity.startActivity(new Intent(mActivity, VideoPlayActivity.class).putExtra("path", video));
                }
            });
        } else {
            // With no video and no images both media areas are hidden in the last branch.
            if (images != null && images.size() > 0) {
                holder.setVisible(R.id.ly_video, false);
                holder.setVisible(R.id.ly_image, true);
                List<ImageInfo> imageInfos = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setThumbnailUrl(images.get(i));
                    // Indexes big_images by the thumbnail index; setData gathers one big image
                    // per thumbnail.
                    imageInfo.setBigImageUrl(big_images.get(i));
                    imageInfos.add(imageInfo);
                }

                // Only a single image gets its own aspect ratio from ImageUtil; with two or more
                // the ratio stays 1.
                float imageRatio = 1;
                if (images.size() == 1) {
                    imageRatio = ImageUtil.getImageRatio(images.get(0));
                }

                NineGridView nineGridView = (NineGridView) holder.getView(R.id.nine_grid_view);
                float screenRate = PhoneUtil.getScreenRate(mActivity);
                // The single-image size scales 700 by the screen rate, so a rate of 1.5 gives
                // 1050.
                int maxImageWidth = (int) (700 * screenRate); // 单张图片的显示尺寸
                nineGridView.setSingleImageRatio(imageRatio);
                nineGridView.setSingleImageSize(maxImageWidth);
                nineGridView.setAdapter(new NineGridViewClickAdapter(mActivity, imageInfos));
            } else {
                holder.setVisible(R.id.ly_video, false);
                holder.setVisible(R.id.ly_image, false);
            }
        }
    }

    // 关注或取消关注 点赞 动作
    private void like(final View view) {
        HttpParams params = new HttpParams();
        params.put("id", bean.getOwner().getId());
        params.put("type", "user");
        // The request is chosen from the flag at click time: has_liked true sends
        // "action/unlike/", false sends "action/like/".
        HttpUtil.get(bean.getOwner().isHas_liked() ? "action/unlike/" : "action/like/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                JSONObject jsonObject = JSONObject.parseObject(json);
                String message = jsonObject.getString("message");
                showMsg(message);

                // 更新view
                OwnerBean owner = bean.getOwner();
                // Flipping the flag only after success means the next click sends the opposite
                // action; a failed request leaves the flag and icon unchanged and only shows the
                // error.
                owner.setHas_liked(!owner.isHas_liked());
                view.setSelected(owner.isHas_liked());
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    private void showMsg(String msg) {
        ToastUtil.show(msg, Toast.LENGTH_SHORT);
    }

}
