/*
 * Shows the current user's punishment records in a paged list under a header that holds a total
 * count. Each row shows text and at most one media block: a video, an image grid or a playable
 * voice note. initView builds the adapter chain, and getCount fills the header. getData loads
 * pages into the shared mList and stores the next-page address in mNextUrl, which onRefresh clears
 * and onLoadmore follows. One MediaPlayer and the mCurrentPlay icon are shared by all rows, and
 * onDestroy releases the player.
 */
package com.garvinor.longnan.ty_mine;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.activity.VideoPlayActivity;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.ty_home.bean.OwnerBean;
import com.garvinor.longnan.ty_mine.bean.BlackHouseBean;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.EmptyWrapper;
import com.garvinor.ui.adapter.recyc.HeaderAndFooterWrapper;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.utils.DataConvertUtil;
import com.garvinor.utils.ImageUtil;
import com.garvinor.utils.PhoneUtil;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.umeng.socialize.utils.ContextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的处罚
 */
public class MyPunishActivity extends BaseAutoActivity {
    private RecyclerView mRecycler;
    /**
     * Outermost adapter; it wraps the header wrapper, which wraps the row adapter, so notifying it
     * refreshes header, rows and empty view together.
     */
    private EmptyWrapper mAdapter;
    private TextView mTx_count;
    /**
     * Backing list handed to the row adapter by reference; getData mutates it in place rather than
     * replacing it, so the adapter keeps seeing the current rows.
     */
    private ArrayList<BlackHouseBean.ResultsBean> mList;
    /**
     * Server-supplied address of the next page; empty or null means the next getData call loads
     * the first page and replaces the list.
     */
    private String mNextUrl;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_my_punish;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        initView();
        getData();
    }

    private void initView() {
        setBack();
        setTitle("我的处罚");
        initRefreshLayout();
        mRecycler = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ContextUtil.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setHasFixedSize(false);
        setAdapter();
    }

    /**
     * Builds the row adapter and wraps it, first in a header wrapper for the count view and then
     * in an empty wrapper that shows empty_view when there are no rows.
     */
    private void setAdapter() {
        mList = new ArrayList<>();
        CommonAdapter commonAdapter = new CommonAdapter<BlackHouseBean.ResultsBean>(this, R.layout.item_my_punish, mList) {

            @Override
            protected void convert(ViewHolder holder, BlackHouseBean.ResultsBean data, int position) {
                OwnerBean owner = data.getOwner();
                holder.setImageUrl(R.id.img_avatar, owner.getAvatar());
                holder.setText(R.id.tx_name, owner.getName());
                holder.setText(R.id.tx_time, DataConvertUtil.convertTime(data.getCreated_time()));
                holder.setImageUrl(R.id.img_admin,data.getAdmin().getAvatar());
                holder.setText(R.id.tx_sanction_name,data.getSanction_name());
                holder.setText(R.id.tx_sanction_result,data.getSanction_result());
                String note = data.getNote();
                // The note line is hidden when the note is empty, but its text is still set, so a
                // recycled row never keeps an older note.
                holder.setVisible(R.id.tx_desc,!TextUtils.isEmpty(note));
                holder.setText(R.id.tx_desc,"批注："+note);
                holder.setText(R.id.tx_content,data.getTxt());
                holder.setVisible(R.id.tx_content,!TextUtils.isEmpty(data.getTxt()));
                setVideoOrPhoto(holder,data);
            }


            // Picks one media block by priority: video first, then images, then audio; a row with
            // several kinds only shows the first one present.
            private void setVideoOrPhoto(ViewHolder holder, BlackHouseBean.ResultsBean data) {
               final String video = data.getVideo();
                List<String> images = data.getImages();
                final String audio = data.getAudio();
                // All three blocks are hidden before one is chosen, because recycled holders may
                // still show the block from a previous record.
                holder.setVisible(R.id.ly_image,false);
                holder.setVisible(R.id.ly_video,false);
                holder.setVisible(R.id.ly_voice,false);
                // The image-count label appears only when there are more than three images,
                // whatever block is finally chosen.
                holder.setVisible(R.id.tx_img_count, images.size()>3);
                if (!TextUtils.isEmpty(video)){
                    holder.setVisible(R.id.ly_video,true);
                    holder.setImageUrl(R.id.img_video_cover,data.getVideo_cover());
                    holder.setOnClickListener(R.id.ly_video, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(MyPunishActivity.this, VideoPlayActivity.class)
                                    .putExtra("path",video));
                        }
                    });
                }else if (images.size()>0){
                    holder.setVisible(R.id.ly_image,true);
                    List<ImageInfo> imageInfo = new ArrayList<>();

                    for (int j = 0; j < images.size(); j++) {
                        ImageInfo info = new ImageInfo();
                        info.setThumbnailUrl(images.get(j));
                        info.setBigImageUrl(images.get(j));
                        imageInfo.add(info);
                    }
                    // Grid tiles use ratio 1; only a single image gets its real aspect ratio from
                    // ImageUtil.
                    float imageRatio = 1.0f;
                    if (images.size()==1){
                        imageRatio = ImageUtil.getImageRatio(images.get(0));
                    }
                    NineGridView nineGridView = (NineGridView) holder.getView(R.id.nine_grid_view);
                    // The single-image size is a fixed base scaled by the device's screen rate and
                    // truncated to an int.
                    int singleImageSize = (int) (700 * PhoneUtil.getScreenRate(MyPunishActivity.this));
                    nineGridView.setSingleImageRatio(imageRatio);
                    nineGridView.setSingleImageSize(singleImageSize);
                    nineGridView.setAdapter(new NineGridViewClickAdapter(MyPunishActivity.this,imageInfo));
                }else if (!TextUtils.isEmpty(audio)){
                    // A voice row hides the text line, even if the record has text.
                    holder.setVisible(R.id.tx_content,false);
                    holder.setVisible(R.id.ly_voice,true);
                    // The duration label is whatever follows the last underscore in the audio
                    // address plus two quotes; for example "rec_12" shows "12''".
                    holder.setText(R.id.tx_second,audio.substring(audio.lastIndexOf("_")+1)+"''");
                    holder.setOnClickListener(R.id.ly_voice, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The play icon is looked up on each click, so the icon of the row
                            // that was tapped is the one that gets toggled.
                            playRecord(audio, (ImageView) holder.getView(R.id.img_voice_play));
                        }
                    });
                }
            }
        };
        // The header is inflated once; its count view is kept in mTx_count so getCount can fill it
        // when the request returns.
        View headView = View.inflate(this, R.layout.head_my_punish, null);
        mTx_count = (TextView) headView.findViewById(R.id.tx_count);

        HeaderAndFooterWrapper headerAndFooterWrapper = new HeaderAndFooterWrapper(commonAdapter);
        headerAndFooterWrapper.addHeaderView(headView);

        // Called only after mTx_count is assigned, since the success callback writes into it.
        getCount();
        mAdapter = new EmptyWrapper(headerAndFooterWrapper);
        mAdapter.setEmptyView(R.layout.empty_view);
        mRecycler.setAdapter(mAdapter);

    }

    /**
     * Single player shared by all voice rows; it is created on first play and reused after reset.
     */
    private MediaPlayer mPlayer;

    /**
     * Toggles playback: if anything is playing, a tap on any voice row stops it and restores the
     * current icon instead of starting the tapped note. Otherwise it plays the given file and
     * marks its icon as playing.
     */
    public void playRecord(String file, ImageView icon_play) {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mCurrentPlay.setImageResource(R.drawable.ic_voice_play);

            mPlayer.stop();
        } else {
            // A stopped or finished player must be reset before a new data source can be set.
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            } else {
                mPlayer.reset();
            }


            try {
                // Restores the previous row's icon before the tapped row becomes mCurrentPlay.
                if (mCurrentPlay != null) {
                    mCurrentPlay.setImageResource(R.drawable.ic_voice_play);
                }
                mCurrentPlay = icon_play;
                mCurrentPlay.setImageResource(R.drawable.ic_voice_pause);
                mPlayer.setDataSource(file);
                // When playback finishes, the icon returns to the play state, so the next tap
                // starts a fresh play.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        mCurrentPlay.setImageResource(R.drawable.ic_voice_play);
                    }
                });
                // Preparation is asynchronous; playback begins only in the prepared callback.
                mPlayer.prepareAsync();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
            } catch (IOException e) {
                // On a load failure the icon reverts and a message is shown.
                mCurrentPlay.setImageResource(R.drawable.ic_voice_play);
                e.printStackTrace();
                showMsg("语音无法播放");
            }
        }

    }

    /**
     * Icon of the row whose note was last started; it is shared between playRecord and the player
     * callbacks.
     */
    private ImageView mCurrentPlay;

    /**
     * Fetches the total count once and writes the response's count field into the header; errors
     * only show a message.
     */
    private void getCount() {
        HttpUtil.get("black/count/", null, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                String count = JSONObject.parseObject(json).getString("count");
                mTx_count.setText(count);
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * Requests the first page when mNextUrl is empty, otherwise the stored next page. Either way,
     * both refresh and load-more indicators are closed afterwards.
     */
    private void getData() {
        HttpUtil.get(TextUtils.isEmpty(mNextUrl) ? "black/mine/" : mNextUrl, null, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                BlackHouseBean blackHouseBean = JSONObject.parseObject(json, BlackHouseBean.class);
                // The list is cleared only for a first-page load, so pull-to-refresh replaces the
                // rows while load-more appends to them.
                if (TextUtils.isEmpty(mNextUrl)){
                    mList.clear();
                }
                mList.addAll(blackHouseBean.getResults());
                mAdapter.notifyDataSetChanged();
                // Saved after appending; an empty value makes onLoadmore stop requesting.
                mNextUrl = blackHouseBean.getNext();
                closeRefresh();
                closeLoadmore();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
                closeRefresh();
                closeLoadmore();
            }
        });
    }

    /**
     * Clearing the cursor makes getData load and replace from the first page.
     */
    @Override
    public void onRefresh() {
        mNextUrl = null;
        getData();
    }

    @Override
    public void onLoadmore() {
        // When there is no next page, only the load-more indicator is closed, with no request.
        if (!TextUtils.isEmpty(mNextUrl)) {
            getData();
        } else {
            closeLoadmore();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen stops a voice note that is still playing and frees the player.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }
}
