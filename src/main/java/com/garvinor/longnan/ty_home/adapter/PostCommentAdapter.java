/*
 * Shows the post's main comments as one block in a vlayout list: a header row carrying the type
 * label, with an inner vertical RecyclerView of comment rows. onCreateViewHolder inflates the
 * header, sets the title and builds the inner CommonAdapter over the list passed in.
 * onBindViewHolder hides the title when there are no comments and refreshes that inner adapter.
 * refreshData changes the same list object without notifying anything, so the new comments appear
 * only on the next bind. Like and dislike taps first check login, then send a GET request and, on
 * success, update both the comment bean and the tapped view.
 */
package com.garvinor.longnan.ty_home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.garvinor.longnan.app.LoginActivity;
import com.garvinor.longnan.ty_home.PostDetailActivity;
import com.garvinor.longnan.ty_home.bean.DetailCommentsBean;
import com.garvinor.longnan.ty_home.bean.OwnerBean;
import com.garvinor.longnan.ty_home.bean.ReplyBean;
import com.garvinor.longnan.ty_mine.HomePageActivity;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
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
 * 描述：帖子详情 - 评论列表
 */
public class PostCommentAdapter extends DelegateAdapter.Adapter {
    /**
     * Cast in the constructor, so passing any Activity other than PostDetailActivity throws
     * ClassCastException; the cast is needed for toCommentDetail and playRecord.
     */
    private PostDetailActivity mActivity;

    /**
     * Shown as the header text; callers pass TYPE_HOT or TYPE_NEWEST.
     */
    private String mType; // 最热评论 or 最新评论
    /**
     * Held by reference and shared with mAdapter, so changes made through refreshData are the rows
     * the inner list draws.
     */
    private List<DetailCommentsBean> mList; // 主评论数据
    /**
     * Null until onCreateViewHolder runs setAdapter; onBindViewHolder relies on create having
     * happened before bind.
     */
    private CommonAdapter<DetailCommentsBean> mAdapter;
    private RecyclerView mRecycler;

    /**
     * These label strings are used directly as header text, not just as keys.
     */
    public static String TYPE_HOT = "最热评论";
    public static String TYPE_NEWEST = "最新评论";

    public PostCommentAdapter(Activity activity, String type, List<DetailCommentsBean> list) {
        mActivity = (PostDetailActivity) activity;
        mType = type;
        mList = list;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout params from the root of the XML are not applied here.
        View view = View.inflate(parent.getContext(), R.layout.item_post_comment_head, null);
        ViewHolder holder = new ViewHolder(mActivity, view);
        holder.setText(R.id.tx_title, mType);
        mRecycler = holder.getView(R.id.recycler);
        // Must run after mRecycler is assigned, because setAdapter configures that view.
        setAdapter();
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // 如果没有评论，隐藏最热评论or最新评论的标题
        holder.setVisible(R.id.tx_title, mList.size() > 0);
        // Rebinding the outer row is what pushes list changes into the inner comment list.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The whole comment list lives inside this single row; scrolling of individual comments is
        // handled by the inner RecyclerView.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 3 keeps this block's holders apart from the head block, which uses type 1, in
        // the shared DelegateAdapter pool.
        return 3;
    }


    /**
     * isRefresh true replaces the list and false appends for paging; e.g. 10 current comments plus
     * a page of 10 gives 20 when appending, or 10 when refreshing. No notify happens here.
     */
    public void refreshData(List<DetailCommentsBean> list, boolean isRefresh) {
        if (isRefresh) {
            mList.clear();
        }
        mList.addAll(list);
    }

    private void setAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setHasFixedSize(false);

        mAdapter = new CommonAdapter<DetailCommentsBean>(mActivity, R.layout.item_post_comment, mList) {
            @Override
            protected void convert(ViewHolder holder, DetailCommentsBean bean, int position) {
                // getOwner is dereferenced without a check, so each comment needs an owner.
                OwnerBean owner = bean.getOwner(); // 用户实体类
                holder.setImageUrl(R.id.img_avatar, owner.getAvatar());
                holder.setText(R.id.tx_name, owner.getName());
                holder.setText(R.id.tx_time, DataConvertUtil.convertTime(bean.getCreated_time()));
                // 点赞or踩
                setThumb(holder, bean);
                // 评论文本
                holder.setText(R.id.tx_content, bean.getTxt());
                // Null or empty text hides the content view so it leaves no blank gap.
                holder.setVisible(R.id.tx_content, !TextUtils.isEmpty(bean.getTxt()));
                // 图片、视频、语音
                setVideoOrPhoto(holder, bean);
                // 回复
                setReply(holder, bean);

                // 点击头像，跳到个人主页
                holder.setOnClickListener(R.id.img_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.startActivity(new Intent(mActivity, HomePageActivity.class).putExtra("user", owner.getId()));
                    }
                });
                // 点击该item，跳到主评论的详情页面
                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.toCommentDetail(bean.getId());
                    }
                });
            }

            // 点赞or踩
            private void setThumb(ViewHolder holder, DetailCommentsBean bean) {
                // 点赞
                TextView tx_thumb_up = holder.getView(R.id.tx_thumb_up);
                // The displayed text is what thumbUp later parses and increments.
                tx_thumb_up.setText(bean.getThumbup_count() + "");
                // The selected state marks a comment the user has already liked.
                tx_thumb_up.setSelected(bean.isHas_thumbup());

                tx_thumb_up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When not logged in, checkIsLogin opens the login screen and the request
                        // is skipped.
                        if (checkIsLogin()) {
                            thumbUp(bean, tx_thumb_up);
                        }
                    }
                });

                // 踩
                TextView tx_thumb_down = holder.getView(R.id.tx_thumb_down);
                tx_thumb_down.setText(bean.getThumbdown_count() + "");
                tx_thumb_down.setSelected(bean.isHas_thumbdown());

                tx_thumb_down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkIsLogin()) {
                            thumbDown(bean, tx_thumb_down);
                        }
                    }
                });
            }

            // 图片、视频、语音
            private void setVideoOrPhoto(ViewHolder holder, DetailCommentsBean bean) {
                String video = bean.getVideo();
                List<String> imgList = bean.getImages();
                List<String> galleryList = bean.getBig_images();
                String audio = bean.getAudio();

                // 先都隐藏，重复使用的
                holder.setVisible(R.id.ly_image, false);
                holder.setVisible(R.id.ly_video, false);
                holder.setVisible(R.id.ly_voice, false);
                // Only one media type is shown, in priority order: video, then images, then audio.
                if (!TextUtils.isEmpty(video)) { // 视频
                    holder.setVisible(R.id.ly_video, true);
                    holder.setImageUrl(R.id.img_video_cover, bean.getVideo_cover());
                    holder.setOnClickListener(R.id.ly_video, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.startActivity(new Intent(mActivity, VideoPlayActivity.class).putExtra("path", video));
                        }
                    });
                } else if (imgList.size() > 0) { // 图片（大图或缩略图）
                    holder.setVisible(R.id.ly_image, true);
                    // 以下为画廊控件 NineGridView
                    // 获取图片
                    List<ImageInfo> imageInfos = new ArrayList<>();
                    for (int i = 0; i < imgList.size(); i++) {
                        ImageInfo info = new ImageInfo();
                        info.setThumbnailUrl(imgList.get(i));
                        info.setBigImageUrl(galleryList.get(i));
                        imageInfos.add(info);
                    }
                    // 图片数目为1，设置固定的宽高的比例
                    float ratio = 1f;
                    // Several images use a square ratio; a single image uses the ratio ImageUtil
                    // reports for its thumbnail URL.
                    if (imgList.size() == 1) {
                        ratio = ImageUtil.getImageRatio(imgList.get(0));
                    }
                    NineGridView nineGridView = holder.getView(R.id.nine_grid_view);
                    // 700 is scaled by the screen rate; e.g. a rate of 1.5 gives 1050.
                    int singleImageSize = (int) (700 * PhoneUtil.getScreenRate(mActivity));
                    nineGridView.setSingleImageRatio(ratio);
                    nineGridView.setSingleImageSize(singleImageSize);
                    nineGridView.setAdapter(new NineGridViewClickAdapter(mActivity, imageInfos));
                } else if (!TextUtils.isEmpty(audio)) { // 语音
                    holder.setVisible(R.id.ly_voice, true);
                    // The duration is the text after the last underscore, e.g. "rec_12" shows
                    // 12''; with no underscore, lastIndexOf returns -1, so the whole string is
                    // shown.
                    holder.setText(R.id.tx_second, audio.substring(audio.lastIndexOf("_") + 1) + "''");
                    holder.setOnClickListener(R.id.ly_voice, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The play icon is passed along so the activity can drive its state
                            // during playback.
                            mActivity.playRecord(audio, holder.getView(R.id.img_voice_play));
                        }
                    });
                }
            }

            private void setReply(ViewHolder holder, DetailCommentsBean bean) {
                List<ReplyBean> replys = bean.getReplys(); // 回复列表
                // getReplys must be non-null; an empty list hides the whole reply area.
                if (replys.size() <= 0) { // 没有回复
                    holder.setVisible(R.id.ly_reply, false);
                } else { // 有回复
                    // 回复的第1个，一定显示
                    holder.setVisible(R.id.ly_reply, true);
                    ReplyBean reply1 = replys.get(0);
                    String owner1 = reply1.getOwner().getName();
                    OwnerBean target_user1 = reply1.getTarget_user();
                    // Built as "owner 回复 target：text", or "owner：text" when the reply has no
                    // target user.
                    String txtReply1 = owner1 + (target_user1 != null ? " 回复 " + target_user1.getName() : "") + "：" + reply1.getTxt();
                    ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.theme));
                    SpannableStringBuilder span1 = new SpannableStringBuilder(txtReply1);
                    // Only the first owner1.length() characters, the replier's name, get the theme
                    // color.
                    span1.setSpan(colorSpan1, 0, owner1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tx_reply1, span1);

                    // 默认第2个回复隐藏
                    holder.setVisible(R.id.tx_reply2, false);
                    // 回复的第2个 - 可选显示
                    if (replys.size() > 1) {
                        ReplyBean reply2 = replys.get(1);
                        String owner2 = reply2.getOwner().getName();
                        OwnerBean target_user2 = reply2.getTarget_user();
                        String txtReply2 = owner2 + (target_user2 != null ? " 回复 " + target_user2.getName() : "") + "：" + reply2.getTxt();
                        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.theme));
                        SpannableStringBuilder span2 = new SpannableStringBuilder(txtReply2);
                        span2.setSpan(colorSpan2, 0, owner2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        holder.setText(R.id.tx_reply2, span2);
                        holder.setVisible(R.id.tx_reply2, true);
                    }
                    // 查看所有评论 - 可选显示
                    holder.setVisible(R.id.tx_reply_more, bean.getComment_count() > 2);
                    holder.setText(R.id.tx_reply_more, "查看" + bean.getComment_count() + "条回复...");
                }
            }
        };
        mRecycler.setAdapter(mAdapter);
    }


    /**
     * 检查是否登录
     */
    public boolean checkIsLogin() {
        // Returns whether the user is logged in, and opens LoginActivity when not, so callers just
        // skip their action on false.
        if (AppConfigUtil.isLogin()) {
            return true;
        } else {
            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
            return false;
        }
    }

    /**
     * 点赞
     */
    private void thumbUp(DetailCommentsBean bean, TextView view) {
        // Sends a GET to action/thumbup/ with the comment id and type "comment".
        HttpParams params = new HttpParams();
        params.put("id", bean.getId());
        params.put("type", "comment");
        HttpUtil.get("action/thumbup/", params, new BaseCallback() {

            @Override
            public void onSuccess(String result) {
                // The server's "message" field is shown as a toast.
                showMsg(JSONObject.parseObject(result).getString("message"));
                // 点赞，选中状态，并且加1; the comment too, so a rebind shows the same
                bean.setHas_thumbup(true);
                bean.setThumbup_count(bean.getThumbup_count() + 1);
                view.setSelected(true);
                // The count text is incremented in place, e.g. "7" becomes "8"; empty text becomes
                // "1"; non-numeric text throws NumberFormatException, which is caught so the old
                // text stays.
                try {
                    String count = view.getText().toString();
                    if (TextUtils.isEmpty(count)) {
                        view.setText("1");
                    } else {
                        int value = Integer.valueOf(count) + 1;
                        view.setText(value + "");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                showMsg(msg);

            }


        });
    }

    /**
     * 踩
     */
    private void thumbDown(DetailCommentsBean bean, TextView view) {
        // Same flow as thumbUp, against action/thumbdown/, updating the dislike count and state.
        HttpParams params = new HttpParams();
        params.put("id", bean.getId());
        params.put("type", "comment");
        HttpUtil.get("action/thumbdown/", params, new BaseCallback() {

            @Override
            public void onSuccess(String result) {
                showMsg(JSONObject.parseObject(result).getString("message"));
                // 点踩，选中状态，并且加1; the comment too
                bean.setHas_thumbdown(true);
                bean.setThumbdown_count(bean.getThumbdown_count() + 1);
                view.setSelected(true);
                try {
                    String count = view.getText().toString();
                    if (TextUtils.isEmpty(count)) {
                        view.setText("1");
                    } else {
                        int value = Integer.valueOf(count) + 1;
                        view.setText(value + "");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                showMsg(msg);

            }


        });
    }

    /**
     * Short toast for server messages and errors.
     */
    private void showMsg(String msg) {
        ToastUtil.show(msg, Toast.LENGTH_SHORT);
    }
}
