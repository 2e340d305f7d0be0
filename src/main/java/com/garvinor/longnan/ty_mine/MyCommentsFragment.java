/*
 * Shows a paged list of the comments one user has written, fetched from "comments4user/", and lets
 * the reader open the related post, play an attached video, view attached images or play a voice
 * clip. onCreatingView builds the views and adapter first, then takes the optional "user" argument
 * into mParams and calls getData. getData fills the shared mList and notifies mAdapter. onRefresh
 * and onLoadmore both go back through getData, steered by mNextUrl. One MediaPlayer serves every
 * row, and mCurrentPlay remembers whose play icon to reset; onDestroy releases that player.
 */
package com.garvinor.longnan.ty_mine;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.activity.VideoPlayActivity;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseFragment;
import com.garvinor.longnan.ty_home.PostDetailActivity;
import com.garvinor.longnan.ty_home.bean.CommentListBean;
import com.garvinor.longnan.ty_home.bean.DetailCommentsBean;
import com.garvinor.longnan.ty_home.bean.OwnerBean;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.EmptyWrapper;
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

public class MyCommentsFragment extends BaseFragment {

    /**
     * getData clears and appends to this same list instead of assigning a new one, since the list
     * was handed to the CommonAdapter once in setAdapter.
     */
    List<DetailCommentsBean> mList;
    /**
     * All data-change notifications go through this wrapper, not the inner CommonAdapter it wraps.
     */
    private EmptyWrapper mAdapter;

    /**
     * Sent with every request, first page and later pages alike, so the "user" filter stays in
     * force while paging.
     */
    private HttpParams mParams;

    private String mNextUrl;
    /**
     * Icon of the row whose clip was started last; it is switched back to the play image when
     * another clip starts, when playback completes, when stopped, or when setting the source
     * fails.
     */
    private ImageView mCurrentPlay;
    /**
     * Created lazily on the first playRecord call, then reused through reset for later clips.
     */
    private MediaPlayer mPlayer;
    private View mView;
    private RecyclerView mRecycler;

    @Override
    protected View onCreatingView(LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_comments, null);
        // initView must run before getData, because the response handler writes to mList and
        // mAdapter, which setAdapter creates.
        initView();
        mParams = new HttpParams();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments no "user" parameter is sent and the request goes out with empty
            // params.
            mParams.put("user", bundle.getString("user"));
        }
        getData();
        return mView;
    }

    private void initView() {
        initRefreshLayout(mView);

        mRecycler = (RecyclerView) mView.findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setHasFixedSize(false);

        setAdapter();
    }

    private void setAdapter() {
        mList = new ArrayList<>();
        CommonAdapter adapter = new CommonAdapter<DetailCommentsBean>(getContext(),
                R.layout.item_post_comment, mList) {
            @Override
            protected void convert(ViewHolder holder, final DetailCommentsBean bean, int position) {
                OwnerBean owner = bean.getOwner();

                holder.setImageUrl(R.id.img_avatar, owner.getAvatar());
                holder.setText(R.id.tx_name, owner.getName());

                // This item layout is shared with other screens, so here the second time field and
                // the full divider are shown while the first time field, the thin divider line and
                // both thumb counters are hidden.
                holder.setText(R.id.tx_time2, DataConvertUtil.convertTime(bean.getCreated_time()));
                holder.setVisible(R.id.tx_time, false);
                holder.setVisible(R.id.tx_time2, true);
                holder.setVisible(R.id.divider_line, false);
                holder.setVisible(R.id.divider, true);
                holder.setVisible(R.id.tx_thumb_up, false);
                holder.setVisible(R.id.tx_thumb_down, false);

                holder.setText(R.id.tx_content, bean.getTxt());
                // The content view is hidden when the text is null or empty, so media-only
                // comments leave no blank line.
                holder.setVisible(R.id.tx_content, !TextUtils.isEmpty(bean.getTxt()));

                setVideoOrPhoto(holder, bean);

                // Replies are never shown in this list.
                holder.setVisible(R.id.ly_reply, false);
                // Tapping the item or the author area opens PostDetailActivity with the target id,
                // but only when the comment's target object exists and its type is "post"; other
                // types ignore the tap.
                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DetailCommentsBean.ObjBean obj = bean.getObj();
                        if (obj != null && "post".equals(obj.getType()))
                            startActivity(new Intent(getContext(), PostDetailActivity.class)
                                    .putExtra("id", obj.getId()));
                    }
                });
                holder.setOnClickListener(R.id.ly_owner, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DetailCommentsBean.ObjBean obj = bean.getObj();
                        if (obj != null && "post".equals(obj.getType()))
                            startActivity(new Intent(getContext(), PostDetailActivity.class)
                                    .putExtra("id", obj.getId()));
                    }
                });
            }

            // Shows at most one media block per row, chosen in the order video, then images, then
            // audio. All three blocks are hidden first because ViewHolders are recycled, and a
            // block left visible by an earlier bean would otherwise show on this row.
            private void setVideoOrPhoto(final ViewHolder holder, DetailCommentsBean bean) {
                final String video = bean.getVideo();
                List<String> imgList = bean.getImages();
                List<String> galleryList = bean.getBig_images();
                final String audio = bean.getAudio();

                holder.setVisible(R.id.ly_image, false);
                holder.setVisible(R.id.ly_video, false);
                holder.setVisible(R.id.ly_voice, false);
                if (!TextUtils.isEmpty(video)) {
                    holder.setVisible(R.id.ly_video, true);
                    holder.setImageUrl(R.id.img_video_cover, bean.getVideo_cover());
                    holder.setOnClickListener(R.id.ly_video, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getContext(), VideoPlayActivity.class)
                                    .putExtra("path", video));
                        }
                    });
                } else if (imgList.size() > 0) {
                    holder.setVisible(R.id.ly_image, true);
                    List<ImageInfo> imageInfos = new ArrayList<>();
                    for (int i = 0; i < imgList.size(); i++) {
                        ImageInfo info = new ImageInfo();
                        info.setThumbnailUrl(imgList.get(i));
                        info.setBigImageUrl(galleryList.get(i));
                        imageInfos.add(info);
                    }
                    // Several images use a square ratio; a lone image takes its own ratio from
                    // ImageUtil.getImageRatio.
                    float ratio = 1;
                    if (imgList.size() == 1)
                        ratio = ImageUtil.getImageRatio(imgList.get(0));
                    NineGridView nineGridView = (NineGridView) holder.getView(R.id.nine_grid_view);
                    // The single-image size is 700 scaled by the screen rate; for example a rate
                    // of 1.5 gives (int) 1050.0 = 1050.
                    int singleImageSize = (int) (PhoneUtil.getScreenRate(getActivity()) * 700);
                    nineGridView.setSingleImageRatio(ratio);
                    nineGridView.setSingleImageSize(singleImageSize);
                    nineGridView.setAdapter(new NineGridViewClickAdapter(getContext(), imageInfos));
                } else if (!TextUtils.isEmpty(audio)) {
                    holder.setVisible(R.id.ly_voice, true);
                    // The duration shown is whatever follows the last underscore, so an audio
                    // value ending in "_12" is shown as 12''; with no underscore s is -1 and the
                    // whole string is shown.
                    int s = audio.lastIndexOf("_");
                    holder.setText(R.id.tx_second, audio.substring(s + 1) + "''");
                    holder.setOnClickListener(R.id.ly_voice, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playRecord(audio, (ImageView) holder.getView(R.id.img_voice_play));
                        }
                    });
                }
            }
        };
        mAdapter = new EmptyWrapper(adapter);
        mAdapter.setEmptyView(R.layout.empty_view);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Works as a toggle. While anything is playing, a tap on any voice row only stops playback and
     * restores the current icon. Otherwise the player is created or reset, the previous row's icon
     * is restored, this row's icon becomes the pause image, and the clip is prepared
     * asynchronously and started in onPrepared.
     */
    public void playRecord(String path, ImageView icon_play) {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mCurrentPlay.setImageResource(R.drawable.ic_voice_play);
            mPlayer.stop();
        } else {
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            } else {
                // reset returns a used player to the idle state; MediaPlayer accepts setDataSource
                // only in that state, and calling it on a stopped or completed player throws
                // IllegalStateException.
                mPlayer.reset();
            }
            try {
                if (mCurrentPlay != null)
                    mCurrentPlay.setImageResource(R.drawable.ic_voice_play);
                mCurrentPlay = icon_play;
                mCurrentPlay.setImageResource(R.drawable.ic_voice_pause);
                mPlayer.setDataSource(path);
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mCurrentPlay.setImageResource(R.drawable.ic_voice_play);
                    }
                });
                // prepareAsync keeps loading off the UI thread; playback only begins when
                // onPrepared calls start.
                mPlayer.prepareAsync();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
            } catch (IOException e) {
                // When setting the source fails, the icon goes back to play so the row does not
                // look as if it is playing.
                mCurrentPlay.setImageResource(R.drawable.ic_voice_play);
                e.printStackTrace();
            }
        }
    }

    private void getData() {
        // The first page uses the relative path; later pages use the server's full next URL with
        // the same params. For example, after a refresh mNextUrl is null, so "comments4user/" is
        // requested and the list is rebuilt from scratch.
        HttpUtil.get(TextUtils.isEmpty(mNextUrl) ? "comments4user/" : mNextUrl, mParams, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                CommentListBean bean = JSONObject.parseObject(json, CommentListBean.class);
                if (TextUtils.isEmpty(mNextUrl))
                    mList.clear();
                mList.addAll(bean.getResults());
                mAdapter.notifyDataSetChanged();

                // Later pages go to the server's next URL. mNextUrl also decides whether to clear
                // the list and whether load-more may fire.
                mNextUrl = bean.getNext();

                // Both indicators are closed whichever action started the request, so one response
                // handler serves refresh and load-more.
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

    @Override
    public void onRefresh() {
        // Clearing the cursor makes getData request page one and replace the list when the
        // response arrives.
        mNextUrl = null;
        getData();
    }

    @Override
    public void onLoadmore() {
        // With no next page nothing is requested and the load-more indicator is simply closed.
        if (!TextUtils.isEmpty(mNextUrl))
            getData();
        else
            closeLoadmore();
    }

    @Override
    public void onDestroy() {
        // The player is stopped if it is still playing at destroy time, and released either way.
        if (mPlayer != null) {
            if (mPlayer.isPlaying())
                mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }
}
