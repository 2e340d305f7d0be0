/*
 * Shows one comment with its replies, and lets the user vote, reply, share, report or delete.
 * Loading runs in a fixed order. onCreating reads the ids from the intent and getCommentDetail
 * fetches the comment. Only that request's success builds the views, including the header made
 * from mCommentBean, and starts getReplys, so no view exists before the comment is known. Replies
 * are paged through mNextUrl, which refresh clears and load-more follows. mSrcReplyId is set by
 * tapping a reply and cleared by tapping the header or after a post; it decides whether reply()
 * answers the comment or a reply.
 */
package com.garvinor.longnan.ty_home;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.activity.VideoPlayActivity;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.ty_home.bean.DetailCommentsBean;
import com.garvinor.longnan.ty_home.bean.OwnerBean;
import com.garvinor.longnan.ty_home.bean.ReplyBean;
import com.garvinor.longnan.ty_home.bean.ReplyListBean;
import com.garvinor.longnan.ty_mine.HomePageActivity;
import com.garvinor.longnan.ui.DeletePop;
import com.garvinor.longnan.ui.SharePop;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.longnan.utils.ShareBean;
import com.garvinor.longnan.utils.ShareUtil;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.HeaderAndFooterWrapper;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.utils.DataConvertUtil;
import com.garvinor.utils.ImageUtil;
import com.garvinor.utils.PhoneUtil;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommentDetailActivity extends BaseAutoActivity {

    /**
     * Rows the inner reply adapter renders; the first page replaces its contents and later pages
     * append to it.
     */
    private ArrayList<ReplyBean> mList;
    private RecyclerView mRecycler;
    /**
     * Wraps the reply adapter with the comment header, so every reply row sits one position below
     * the header.
     */
    private HeaderAndFooterWrapper mAdapter;
    /**
     * Query for the reply list, holding the comment id; it is built in getCommentDetail before the
     * first getReplys call and reused for every page.
     */
    private HttpParams mParams;
    /**
     * URL of the next page from the last response; null or empty means page one after a refresh,
     * or no further page after a load.
     */
    private String mNextUrl;
    private EditText mEd_comment_txt;
    private String mCommentId;
    private SharePop mSharePop;
    private DeletePop mDeletePop;
    private ShareBean mShareBean;
    /**
     * True while a reply POST is in flight; reply() ignores sends until one of its callbacks
     * resets it.
     */
    private boolean mIsPosting;
    /**
     * Set only by a successful detail request; initView, setAdapter, the menu and reply all read
     * it, so none of them may run before that.
     */
    private DetailCommentsBean mCommentBean;
    /**
     * Id of the reply being answered; null means the next reply goes to the comment itself.
     */
    private String mSrcReplyId;
    /**
     * Compared with each reply owner's id to decide whether the img_source marker shows on that
     * row.
     */
    private String mSourceId;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_comment_detail;
    }

    @Override
    protected void onCreating(@Nullable Bundle bundle) {
        Intent intent = getIntent();
        mCommentId = intent.getStringExtra("id");
        mSourceId= intent.getStringExtra("source_id");
        setBack();
        setTitle("评论详情");

        // Views are not built here but in the detail request's success callback, because the
        // header and the menu need the fetched comment.
        getCommentDetail();
    }

    private void initView() {
        ImageView img_more = setRightImage(R.drawable.ic_topbar_more);
        img_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The owner check picks the menu entries: report appears for other people's
                // comments, delete only for the user's own.
                boolean isMine = AppConfigUtil.getUserID().equals(mCommentBean.getOwner().getId());
                mSharePop.setShareData(mShareBean);
                mSharePop.setImpeach(!isMine,mCommentBean.getId(),"comment");
                mSharePop.setDelete(isMine, SharePop.DELETE_COMMENT,mCommentBean.getId(), new SharePop.OnDeleteCallback() {
                    @Override
                    public void onDeleteCallback() {
                        // RESULT_OK tells the caller the comment was deleted before this screen
                        // closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                mSharePop.showAtLocation(mRecycler);
            }
        });
        // The menu listener above reads these only on a tap, which comes after this assignment.
        mSharePop = new SharePop(this);
        mDeletePop = new DeletePop(this);

        initRefreshLayout();
        mRecycler = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setHasFixedSize(false);
        setAdapter();

        mEd_comment_txt = (EditText) findViewById(R.id.ed_comment_txt);
        Button btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts only when checkIsLogin returns true.
                if (checkIsLogin()) {
                    reply();
                }
            }
        });
    }

    private void setAdapter() {
        mList = new ArrayList<>();
        CommonAdapter<ReplyBean> adapter = new CommonAdapter<ReplyBean>(this, R.layout.item_post_reply, mList) {
            @Override
            protected void convert(final ViewHolder holder, final ReplyBean item, int position) {
                final OwnerBean owner = item.getOwner();
                holder.setImageUrl(R.id.img_avatar, owner.getAvatar());
                holder.setText(R.id.tx_name, owner.getName());
                holder.setText(R.id.tx_time, DataConvertUtil.convertTime(item.getCreated_time()));
                // Compares the reply owner's id with the source_id extra from the intent.
                holder.setVisible(R.id.img_source,item.getOwner().getId().equals(mSourceId));
                setThumb(holder, item);
                setContent(holder, item);

                holder.setOnClickListener(R.id.img_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toHomepage(owner.getId());
                    }
                });

                // Tapping your own reply offers deletion and then reloads the list from page one.
                // Tapping anyone else's reply makes it the target and focuses the input, with its
                // author's name as the hint.
                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppConfigUtil.getUserID().equals(owner.getId())) {
                            mDeletePop.setDelete("action/rm_comment/", item.getId(),new DeletePop.OnDeleteListener() {
                                @Override
                                public void onDelete() {
                                    onRefresh();
                                }
                            });
                            mDeletePop.showAtLocation(mRecycler);
                        } else {
                            // Stored so reply() sends it as src_reply_id.
                            mSrcReplyId = item.getId();
                            mEd_comment_txt.setHint("回复 " + owner.getName());
                            mEd_comment_txt.setFocusable(true);
                            mEd_comment_txt.setFocusableInTouchMode(true);
                            mEd_comment_txt.requestFocus();
                        }
                    }
                });
            }

            private void setThumb(ViewHolder holder, final ReplyBean item) {
                final TextView tx_thumb_up = (TextView) holder.getView(R.id.tx_thumb_up);
                tx_thumb_up.setText("" + item.getThumbup_count());
                tx_thumb_up.setSelected(item.isHas_thumbup());
                tx_thumb_up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkIsLogin()) {
                            // The bean is passed so the vote is also written into the row's data
                            // and survives rebinding.
                            thumbUp(item.getId(), "reply", tx_thumb_up, item);
                        }
                    }
                });
                final TextView tx_thumb_down = (TextView) holder.getView(R.id.tx_thumb_down);
                tx_thumb_down.setText("" + item.getThumbdown_count());
                tx_thumb_down.setSelected(item.isHas_thumbdown());
                tx_thumb_down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkIsLogin()) {
                            thumbDown(item.getId(), "reply", tx_thumb_down, item);
                        }
                    }
                });
            }

            private void setContent(ViewHolder holder, ReplyBean item) {
                // A target user marks a reply to another reply; without one, only the plain text
                // is shown.
                OwnerBean owner = item.getTarget_user();
                if(owner==null){
                    holder.setText(R.id.tx_content, item.getTxt());
                }else {
                    String targetName=owner.getName();
                    String txt = "回复 " + targetName + "：" + item.getTxt();
                    String srcTxt = "//" + item.getSrc_txt();
                    String allTxt = txt + srcTxt;

                    ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.theme));
                    ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.gray_text_light));
                    SpannableStringBuilder builder = new SpannableStringBuilder(allTxt);
                    // The prefix "回复 " has three characters (two characters and a space), so the
                    // name starts at index 3. For a target named "Li", the theme color covers [3,
                    // 5). Everything from txt.length() on, the "//" and the quoted source text, is
                    // grayed.
                    int start=3;
                    builder.setSpan(span1, start, start+targetName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.setSpan(span2, txt.length(), allTxt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tx_content, builder);
                }
            }
        };

        // The header is inflated once from mCommentBean, so later changes to the bean do not
        // redraw it.
        View head = View.inflate(this, R.layout.item_post_comment, null);
        initHead(new ViewHolder(this, head), mCommentBean);
        mAdapter = new HeaderAndFooterWrapper(adapter);
        mAdapter.addHeaderView(head);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Fills the header row with owner, time, votes, text and media; the reply section of the
     * shared item layout is hidden.
     */
    private void initHead(ViewHolder holder, final DetailCommentsBean item) {
        final OwnerBean owner = item.getOwner();
        holder.setImageUrl(R.id.img_avatar, owner.getAvatar());
        holder.setText(R.id.tx_name, owner.getName());
        holder.setText(R.id.tx_time, DataConvertUtil.convertTime(item.getCreated_time()));

        //点赞
        setThumb(holder, item);
        //文本
        holder.setText(R.id.tx_content, item.getTxt());
        // Empty text hides the text view.
        holder.setVisible(R.id.tx_content, !TextUtils.isEmpty(item.getTxt()));
        //视频 图片
        setVideoOrPhoto(holder, item);

        holder.setVisible(R.id.ly_reply, false);

        holder.setOnClickListener(R.id.img_avatar, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toHomepage(owner.getId());
            }
        });
        // Tapping the header makes the comment itself the target again, by clearing mSrcReplyId
        // and resetting the hint.
        holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEd_comment_txt.setHint("回复");
                mSrcReplyId = null;
            }
        });
    }

    private void toHomepage(String owner_id) {
        startActivity(new Intent(this, HomePageActivity.class)
                .putExtra("user", owner_id));
    }

    /**
     * Header version of the vote binding: it passes no bean, so a vote changes only the label.
     */
    private void setThumb(ViewHolder holder, final DetailCommentsBean item) {
        final TextView tx_thumb_up = (TextView) holder.getView(R.id.tx_thumb_up);
        tx_thumb_up.setText("" + item.getThumbup_count());
        tx_thumb_up.setSelected(item.isHas_thumbup());
        tx_thumb_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkIsLogin()) {
                    // Type "comment" votes on the comment itself; null because the header has no
                    // ReplyBean, and its count lives only in the label.
                    thumbUp(item.getId(), "comment", tx_thumb_up, null);
                }
            }
        });
        final TextView tx_thumb_down = (TextView) holder.getView(R.id.tx_thumb_down);
        tx_thumb_down.setText("" + item.getThumbdown_count());
        tx_thumb_down.setSelected(item.isHas_thumbdown());
        tx_thumb_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkIsLogin()) {
                    thumbDown(item.getId(), "comment", tx_thumb_down, null);
                }
            }
        });
    }

    /**
     * Shows at most one kind of media, chosen in the order video, images, audio. All three
     * containers are hidden first, so only the chosen one is visible.
     */
    private void setVideoOrPhoto(final ViewHolder holder, DetailCommentsBean item) {
        final String video = item.getVideo();
        List<String> imgList = item.getImages();
        List<String> bigImgList = item.getBig_images();
        final String audio = item.getAudio();
        holder.setVisible(R.id.ly_image, false);
        holder.setVisible(R.id.ly_video, false);
        holder.setVisible(R.id.ly_voice, false);
        if (!TextUtils.isEmpty(video)) {
            holder.setVisible(R.id.ly_video, true);
            holder.setImageUrl(R.id.img_video_cover, item.getVideo_cover());
            holder.setOnClickListener(R.id.ly_video, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(CommentDetailActivity.this, VideoPlayActivity.class)
                            .putExtra("path", video));
                }
            });
        } else if (imgList.size() > 0) {
            holder.setVisible(R.id.ly_image, true);
            List<ImageInfo> imageInfos = new ArrayList<>();
            // Thumbnail i is paired with big image i, so big_images needs at least as many entries
            // as images.
            for (int i = 0; i < imgList.size(); i++) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setThumbnailUrl(imgList.get(i));
                imageInfo.setBigImageUrl(bigImgList.get(i));
                imageInfos.add(imageInfo);
            }
            //单张图片的宽高比例
            float ratio = 1;
            // Only a lone image gets its own aspect ratio; a grid keeps the ratio 1.
            if (imgList.size() == 1) {
                ratio = ImageUtil.getImageRatio(imgList.get(0));
            }
            final NineGridView nineGridView = (NineGridView) holder.getView(R.id.nine_grid_view);
            // Single-image width is 700 scaled by PhoneUtil's screen rate.
            int maxImageWidth=(int) (700* PhoneUtil.getScreenRate(this));
            nineGridView.setSingleImageRatio(ratio);
            nineGridView.setSingleImageSize(maxImageWidth);
            NineGridViewClickAdapter adapter = new NineGridViewClickAdapter(this, imageInfos);
            nineGridView.setAdapter(adapter);
        } else if (!TextUtils.isEmpty(audio)) {
            holder.setVisible(R.id.ly_voice, true);
            // The label is the text after the last "_" in the audio path plus two apostrophes:
            // "voice_15" shows "15''". With no "_", lastIndexOf gives -1, so the whole path shows.
            holder.setText(R.id.tx_second, audio.substring(audio.lastIndexOf("_") + 1) + "''");
            holder.setOnClickListener(R.id.ly_voice, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playRecord(audio, (ImageView) holder.getView(R.id.img_voice_play));
                }
            });
        }
    }

    /**
     * One player shared by every voice tap on this screen; onDestroy releases it.
     */
    private MediaPlayer mPlayer;

    /**
     * Each tap toggles: while playing, it stops and restores the play icon; otherwise it loads
     * filePath and starts it.
     */
    public void playRecord(String filePath, final ImageView icon_play) {
        if (mPlayer != null && mPlayer.isPlaying()) {
            icon_play.setImageResource(R.drawable.ic_voice_play);
            mPlayer.stop();
        } else {
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            } else {
                // reset returns a used player to the idle state, which setDataSource requires.
                mPlayer.reset();
            }
            try {
                icon_play.setImageResource(R.drawable.ic_voice_pause);
                mPlayer.setDataSource(filePath);
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        icon_play.setImageResource(R.drawable.ic_voice_play);
                    }
                });
                // prepareAsync returns at once; playback starts in onPrepared once loading
                // finishes.
                mPlayer.prepareAsync();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
            } catch (IOException e) {
                // If the source cannot be set, the icon goes back to play and a message is shown.
                e.printStackTrace();
                icon_play.setImageResource(R.drawable.ic_voice_play);
                showMsg("语音无法播放");
            }
        }
    }

    /**
     * On success the count is increased locally instead of being refetched. A non-numeric label is
     * left unchanged. A reply's bean (null for the header) takes the vote too, so a rebound row
     * shows it.
     */
    private void thumbUp(String id, String type, final TextView view, final ReplyBean reply) {
        HttpParams params = new HttpParams();
        params.put("id", id);
        params.put("type", type);
        HttpUtil.get("action/thumbup/", params, new BaseCallback() {
            @Override
            public void onSuccess(String jsonResult) {
                showMsg(JSONObject.parseObject(jsonResult).getString("message"));
                view.setSelected(true);
                if (reply != null) {
                    reply.setHas_thumbup(true);
                    reply.setThumbup_count(reply.getThumbup_count() + 1);
                }
                try {
                    String countTxt = view.getText().toString();
                    if (TextUtils.isEmpty(countTxt)) {
                        view.setText("1");
                    } else {
                        view.setText("" + (Integer.valueOf(countTxt) + 1));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                showMsg(errorMsg);
            }
        });
    }

    /**
     * Works like thumbUp but uses the thumbdown endpoint and fields: a label of "7" becomes "8",
     * an empty one becomes "1", and a non-numeric one stays as it is.
     */
    private void thumbDown(String id, String type, final TextView view, final ReplyBean reply) {
        HttpParams params = new HttpParams();
        params.put("id", id);
        params.put("type", type);
        HttpUtil.get("action/thumbdown/", params, new BaseCallback() {
            @Override
            public void onSuccess(String jsonResult) {
                showMsg(JSONObject.parseObject(jsonResult).getString("message"));
                view.setSelected(true);
                if (reply != null) {
                    reply.setHas_thumbdown(true);
                    reply.setThumbdown_count(reply.getThumbdown_count() + 1);
                }
                try {
                    String countTxt = view.getText().toString();
                    if (TextUtils.isEmpty(countTxt)) {
                        view.setText("1");
                    } else {
                        view.setText("" + (Integer.valueOf(countTxt) + 1));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                showMsg(errorMsg);
            }
        });
    }

    private void getCommentDetail() {
        HttpParams params = new HttpParams();
        params.put("id", mCommentId);
        HttpUtil.get("comment/detail/", params, new BaseCallback() {
            @Override
            public void onSuccess(String jsonResult) {
                // Parsed before initView, because the header and the menu read mCommentBean.
                mCommentBean = JSONObject.parseObject(jsonResult, DetailCommentsBean.class);
                mShareBean=mCommentBean.getShare();
                initView();

                // mParams is first created here, so getReplys only runs after the detail has
                // loaded.
                mParams = new HttpParams();
                mParams.put("comment_id", mCommentId);
                getReplys();
            }

            @Override
            public void onError(String errorMsg) {
                showMsg(errorMsg);
            }
        });
    }

    private void getReplys() {
        // An empty mNextUrl loads page one from comment/replys/; otherwise the next URL from the
        // previous response is requested with the same params.
        String url = TextUtils.isEmpty(mNextUrl) ? "comment/replys/" : mNextUrl;
        HttpUtil.get(url, mParams, new BaseCallback() {
            @Override
            public void onSuccess(String jsonResult) {
                ReplyListBean latestList = JSONObject.parseObject(jsonResult, ReplyListBean.class);
                // Page one replaces the list and later pages append to it; onRefresh clears
                // mNextUrl first, so a refresh starts the list over.
                if (TextUtils.isEmpty(mNextUrl)) {
                    mList.clear();
                }
                mList.addAll(latestList.getResults());
                mAdapter.notifyDataSetChanged();
                // Saved after rendering; an empty or null next makes onLoadmore stop instead of
                // requesting.
                mNextUrl = latestList.getNext();

                // Both indicators are closed on success and on error, whichever one started the
                // load.
                closeRefresh();
                closeLoadmore();
            }

            @Override
            public void onError(String errorMsg) {
                showMsg(errorMsg);
                closeRefresh();
                closeLoadmore();
            }
        });
    }

    private void reply() {
        // Stops a second tap from posting again while a post is running; both callbacks clear the
        // flag.
        if (!mIsPosting) {
            mIsPosting = true;
            HttpParams params = new HttpParams();
            params.put("txt", mEd_comment_txt.getText().toString());
            params.put("comment_id", mCommentBean.getId());
            // src_reply_id is sent only after a reply row was tapped; otherwise the reply goes to
            // the comment.
            if(!TextUtils.isEmpty(mSrcReplyId)){
                params.put("src_reply_id", mSrcReplyId);
            }
            HttpUtil.post("action/reply/", params, new BaseCallback() {
                @Override
                public void onSuccess(String jsonResult) {
                    mIsPosting = false;
                    showMsg(JSONObject.parseObject(jsonResult).getString("message"));
                    mEd_comment_txt.setText("");
                    mEd_comment_txt.setHint("回复");
                    // Clears the target so the next message answers the comment again.
                    mSrcReplyId=null;
                    hideInputMethod(mEd_comment_txt);
                    // Reloads from page one so the new reply appears.
                    onRefresh();
                }

                @Override
                public void onError(String errorMsg) {
                    mIsPosting = false;
                    showMsg(errorMsg);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Clearing mNextUrl makes getReplys fetch page one and replace the list.
        mNextUrl = null;
        getReplys();
    }

    @Override
    public void onLoadmore() {
        // With no next page, the indicator is closed and nothing is requested.
        if (TextUtils.isEmpty(mNextUrl)) {
            closeLoadmore();
        } else {
            getReplys();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed on to ShareUtil.
        ShareUtil.onActivityResult(this, requestCode,resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the shared player, then nulls it so no later check sees a released
        // player.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

}
