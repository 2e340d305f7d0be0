/*
 * Shows one post and its comments, and lets the user add a comment as text, a recorded voice clip,
 * a video or pictures, or reply to an existing comment. On create the post id comes from the
 * intent, getHeadData fetches the detail, setHeadData stacks header and thumb sections into a
 * vlayout DelegateAdapter, and only then getComments loads the first page that setCommentsData
 * adds as the last section. Pull-to-refresh and load-more share the flags isRefresh and isLoadmore
 * plus mNextUrl, which decide whether the header is refreshed and whether a comment page is
 * appended or replaces the list. The comment bar keeps its state in mCommentType, mPicList,
 * mRecordPath and mCommentId; send and voice confirm upload any media through QiNiuUtil before
 * posting. A successful comment or reply resets the bar and reloads comments from page one.
 */
package com.garvinor.longnan.ty_home;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.utils.GalleryUtil;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.fastjson.JSONObject;
import com.garvinor.activity.VideoSelectActivity;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.ty_home.adapter.PostCommentAdapter;
import com.garvinor.longnan.ty_home.adapter.PostHeadArticleAdapter;
import com.garvinor.longnan.ty_home.adapter.PostHeadNormalAdapter;
import com.garvinor.longnan.ty_home.adapter.PostThumbAdapter;
import com.garvinor.longnan.ty_home.bean.CommentListBean;
import com.garvinor.longnan.ty_home.bean.DetailCommentsBean;
import com.garvinor.longnan.ty_home.bean.PostBean;
import com.garvinor.longnan.ui.SharePop;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.longnan.utils.ShareUtil;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.ui.pop.BottomDialogPop;
import com.garvinor.utils.AppLogger;
import com.garvinor.utils.FileUtil;
import com.garvinor.utils.QiNiuUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own click listener, so one onClick switch dispatches every tap by view id: the
 * top-bar button, the voice and picture buttons, the recording controls and send.
 */
public class PostDetailActivity extends BaseAutoActivity implements View.OnClickListener {

    /**
     * Comment-bar modes for setCommentBarStatus. Values 0 to 2 are also stored in mCommentType to
     * record what media is attached; 4 only switches the bar into reply mode.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PHOTO = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_REPLY = 4;

    /**
     * Post id taken from the intent extra "id"; it goes with the detail request, every
     * comment-list page and every new comment.
     */
    private String mId;

    private RecyclerView mRecycler;
    private DelegateAdapter mDelegateAdapter;

    private PostCommentAdapter mCommentAdapter;
    private PostThumbAdapter mThumbAdapter;

    private PostHeadNormalAdapter mHeadNormalAdapter; // 普通帖子样式
    private PostHeadArticleAdapter mHeadArticleAdapter; // 公告帖子样式

    private PostBean mPostBean;

    private SharePop mSharePop; // 分享

    /**
     * TYPE_VIDEO and TYPE_PHOTO exclude each other: the media dialog refuses one while the other
     * is set. mPicList then holds either the chosen pictures or a single video path.
     */
    private int mCommentType; // 0.无 1.评论视频 2.评论图片

    /**
     * Set by onRefresh and cleared by onLoadmore; setHeadData refreshes the existing header
     * adapters only while it is true.
     */
    private boolean isRefresh;
    /**
     * Chooses how setCommentsData feeds a page to the comment adapter: appended when true,
     * replacing otherwise.
     */
    private boolean isLoadmore;

    /**
     * Next page address from the last comment response. When empty, getComments falls back to
     * "comments/", the first page, and onLoadmore just closes the loading indicator.
     */
    private String mNextUrl; // 下页地址

    /**
     * Compared with PostBean.getType(). A type matching neither value adds no header section, only
     * the thumb section.
     */
    private final static String TYPE_NORMAL = "1"; // 普通帖子样式
    private final static String TYPE_ARTICAL = "2"; // 公告帖子样式

    private String mPostType; // 判断是否是普通帖子还是公告帖子

    private ImageView mImg_comment_voice, mImg_comment_pic; // 语音 相册
    private EditText mEd_comment_txt; // 评论输入框
    private View mLy_voice, mLy_record, mLy_record_result; // 语音布局 录制按钮布局 录制结果布局
    private ImageView mImg_record; // 按住录音图标
    private ImageView mImg_voice_play; // 语音播放
    private TextView mTx_record_status, mTx_record_second, mTx_second; // 录制状态，时间
    private ImageView mImg_wave1, mImg_wave2, mImg_wave3; // 声音波图标
    private Animation mAnim_wave1, mAnim_wave2, mAnim_wave3; // 声音波动画
    private RecyclerView mRecyc_pic; // 图片

    /**
     * Exists only from setRecorder until stopRecorder releases it and sets it to null.
     */
    private MediaRecorder mRecorder;
    /**
     * Kept after recording stops so the result view, playback and upload can use the file;
     * resetRecord sets it back to null.
     */
    private String mRecordPath;
    private boolean mIsRecording; // 是否正在录音

    /**
     * Created on first playback and then reused through reset(). mCurrentPlay remembers which icon
     * shows pause so it can be switched back.
     */
    private MediaPlayer mPlayer; // 播放
    private ImageView mCurrentPlay; // 当前点击的图片，切换播放图标

    private QiNiuUtil mQiNiuUtil;

    private GalleryUtil mGallery;
    private BottomDialogPop mPhotoDialog; // 评论图片选择弹窗

    /**
     * The timer adds one to duration each second and posts itself again. setRecorder starts it and
     * stopRecorder removes it. Holding for 3.5 s gives ticks at 1, 2 and 3 s, so the result shows
     * 3''.
     */
    private Handler mHandler = new Handler();
    private int duration = 0; // 录制时长
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            duration++;
            mTx_record_second.setText(duration + "''");
            mHandler.postDelayed(timer, 1000);
        }
    };

    /**
     * Passed to GalleryUtil.selectPhotos together with the current mPicList.
     */
    private static final int MAX_PHOTO = 9;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_post_detail;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {

        // Both helpers are created before any listener can fire: the upload helper serves send and
        // voice confirm, the gallery helper picture selection.
        mQiNiuUtil = new QiNiuUtil();
        mGallery = new GalleryUtil();

        initView();

        // Read after initView. getHeadData starts the chain of detail first, then the comment
        // list.
        mId = getIntent().getStringExtra("id");

        getHeadData();
    }

    private void initView() {

        setBack();
        setTitle("帖子详情");

        // Its clicks go to onClick, where the img_right case opens the share menu.
        ImageView img_more = setRightImage(R.drawable.ic_topbar_more);
        img_more.setOnClickListener(this);

        initCommentBar();

        initRefreshLayout();

        mRecycler = (RecyclerView) findViewById(R.id.recycler);

        // With a VirtualLayoutManager, each sub-adapter handed to the DelegateAdapter becomes its
        // own section, in the order of the addAdapter calls: header, thumbs, then comments.
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        mRecycler.setLayoutManager(layoutManager);

        mDelegateAdapter = new DelegateAdapter(layoutManager, false);
        mRecycler.setAdapter(mDelegateAdapter);

        mSharePop = new SharePop(this);
    }

    private void initCommentBar() {

        mImg_comment_voice = (ImageView) findViewById(R.id.img_comment_voice);
        mImg_comment_voice.setOnClickListener(this);

        mImg_comment_pic = (ImageView) findViewById(R.id.img_comment_pic);
        mImg_comment_pic.setOnClickListener(this);

        mEd_comment_txt = (EditText) findViewById(R.id.ed_comment_txt);

        mLy_voice = findViewById(R.id.ly_voice);

        View view_outside = findViewById(R.id.view_outside);
        view_outside.setOnClickListener(this);

        mLy_record = findViewById(R.id.ly_record);
        mImg_record = (ImageView) findViewById(R.id.img_record);
        // A press starts recording when permissions are already held; a release stops it only if
        // mIsRecording is set, swapping the record view for the result view. Returning true
        // consumes the gesture, so this listener still receives ACTION_UP after ACTION_DOWN.
        mImg_record.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Without permission the first press only asks for it. onPermissionsGranted
                    // then tells the user to press again, so nothing is recorded on that press.
                    requestRecordPermission();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mIsRecording) {

                        mImg_wave1.clearAnimation();
                        mImg_wave2.clearAnimation();
                        mImg_wave3.clearAnimation();

                        mLy_record_result.setVisibility(View.VISIBLE);
                        mLy_record.setVisibility(View.GONE);

                        stopRecorder();
                    }
                }
                return true;
            }
        });

        mTx_record_status = (TextView) findViewById(R.id.tx_record_status);
        mTx_record_second = (TextView) findViewById(R.id.tx_record_second);

        mImg_wave1 = (ImageView) findViewById(R.id.img_wave1);
        mImg_wave2 = (ImageView) findViewById(R.id.img_wave2);
        mImg_wave3 = (ImageView) findViewById(R.id.img_wave3);
        // Three separate Animation objects let each wave icon start at its own delay in
        // startRecord.
        mAnim_wave1 = AnimationUtils.loadAnimation(this, R.anim.wave);
        mAnim_wave2 = AnimationUtils.loadAnimation(this, R.anim.wave);
        mAnim_wave3 = AnimationUtils.loadAnimation(this, R.anim.wave);

        mLy_record_result = findViewById(R.id.ly_record_result);
        mImg_voice_play = (ImageView) findViewById(R.id.img_voice_play);
        findViewById(R.id.ly_voice_play).setOnClickListener(this);

        mTx_second = (TextView) findViewById(R.id.tx_second);

        ImageView img_record_cancel = (ImageView) findViewById(R.id.img_record_cancel);
        img_record_cancel.setOnClickListener(this);

        ImageView img_record_confirm = (ImageView) findViewById(R.id.img_record_confirm);
        img_record_confirm.setOnClickListener(this);

        mRecyc_pic = (RecyclerView) findViewById(R.id.recyc_pic);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyc_pic.setLayoutManager(linearLayoutManager);
        mRecyc_pic.setHasFixedSize(false);
        setPicAdapter();

        // Choice 1 opens video selection and choice 2 the photo album. Each refuses while the
        // other kind of media is attached.
        mPhotoDialog = new BottomDialogPop(this);
        mPhotoDialog.setTip("请选择");
        mPhotoDialog.setChoice1("视频");
        mPhotoDialog.setChoice2("手机相册");
        mPhotoDialog.setListener(new BottomDialogPop.OnDialogListener() {
            @Override
            public void onChoice1Click() {
                if (mCommentType == TYPE_PHOTO) {
                    showMsg("选择视频请先删除已选图片");
                } else {
                    // Request code 12 comes back through onActivityResult, which reads the "path"
                    // extra and passes it to refreshVideo.
                    startActivityForResult(new Intent(PostDetailActivity.this, VideoSelectActivity.class), 12);
                }
            }

            @Override
            public void onChoice2Click() {
                if (mCommentType == TYPE_VIDEO) {
                    showMsg("选择图片请先删除已选视频");
                } else {
                    selectPhotos();
                }
            }
        });

        Button btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
    }

    /**
     * 不同type对应布局
     *
     * @param type 0.重置 1.视频 2.图片 4.点回复后显示
     * @param hint 回复主评论（1级）或回复次级评论（2级）时使用
     */
    private void setCommentBarStatus(int type, String hint) {
        switch (type) {
            case TYPE_DEFAULT: // 评论成功后重置，清空输入框、图片集合，重置语音布局
                // Clearing mCommentId and mSrcReplyId here makes the next send a new comment
                // rather than a reply.
                mCommentType = TYPE_DEFAULT;
                resetRecord();
                mLy_voice.setVisibility(View.GONE);
                mPicList.clear();
                mRecyc_pic.setVisibility(View.GONE);
                mImg_comment_voice.setVisibility(View.VISIBLE);
                mImg_comment_pic.setVisibility(View.VISIBLE);
                mEd_comment_txt.setText("");
                mEd_comment_txt.setHint("评论");
                hideInputMethod(mEd_comment_txt);
                mCommentId = null;
                mSrcReplyId = null;
                break;
            case TYPE_VIDEO: // 视频
            // Video shares the picture branch; every caller passes TYPE_PHOTO even after adding a
            // video. With one item the voice button hides and the strip shows. Once the list is
            // empty the voice button shows again and the strip hides.
            case TYPE_PHOTO: // 图片为0时显示语音按钮，有图片显示图片

                mImg_comment_voice.setVisibility(mPicList.size() > 0 ? View.GONE : View.VISIBLE);
                mRecyc_pic.setVisibility(mPicList.size() > 0 ? View.VISIBLE : View.GONE);

                break;
            case TYPE_REPLY: // 回复主评论/次级评论
                // Reply mode hides the voice and picture buttons, because reply() sends only the
                // typed text.
                mImg_comment_voice.setVisibility(View.GONE);
                mImg_comment_pic.setVisibility(View.GONE);
                mEd_comment_txt.setHint(hint);
                break;
        }
    }

    /**
     * 评论图片 RecyclerView
     */
    private ArrayList<String> mPicList;
    private CommonAdapter<String> mPicAdapter;

    private void setPicAdapter() {
        mPicList = new ArrayList<>();
        // The adapter is built on mPicList itself, so changing the list and calling
        // notifyDataSetChanged updates the strip.
        mPicAdapter = new CommonAdapter<String>(this, R.layout.item_post_comment_pic, mPicList) {
            @Override
            protected void convert(ViewHolder h, String path, final int position) {
                h.setImageUrl(R.id.img_pic, path);
                h.setOnClickListener(R.id.img_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the item at the position given at bind time, then re-evaluates
                        // the bar. When the list becomes empty, mCommentType returns to default so
                        // either video or pictures can be chosen again.
                        mPicList.remove(position);
                        mPicAdapter.notifyDataSetChanged();
                        setCommentBarStatus(TYPE_PHOTO, "");

                        if (mPicList.size() <= 0) {
                            mCommentType = TYPE_DEFAULT;
                        }
                    }
                });
            }
        };
        mRecyc_pic.setAdapter(mPicAdapter);
    }

    /**
     * 选择评论图片，最多9张
     */
    private void selectPhotos() {
        // The status pop stays up while the gallery is open; both callbacks hide it.
        showStatusPop(this, 0);
        mGallery.selectPhotos(mPicList, MAX_PHOTO, new GalleryUtil.OnResultCallback() {
            @Override
            public void onSuccess(List<String> pathList) {
                // An empty or null result leaves mCommentType and the list unchanged, but the bar
                // is still re-evaluated below.
                if (pathList != null && pathList.size() > 0) {
                    mCommentType = TYPE_PHOTO;
                    mPicList.addAll(pathList);
                    mPicAdapter.notifyDataSetChanged();
                }
                setCommentBarStatus(TYPE_PHOTO, "");
                hideStatusPop();
            }

            @Override
            public void onFailure(String msg) {
                hideStatusPop();
                showMsg(msg);
            }
        });
    }

    /**
     * 添加视频
     *
     * @param path 视频路径
     */
    private void refreshVideo(String path) {
        // A video replaces whatever the list held with its single path. An empty path leaves the
        // list alone.
        if (!TextUtils.isEmpty(path)) {
            mCommentType = TYPE_VIDEO;
            mPicList.clear();
            mPicList.add(path);
            mPicAdapter.notifyDataSetChanged();
        }
        setCommentBarStatus(TYPE_PHOTO, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_comment_voice: // 打开语音布局
                showLayoutVoice();
                break;

            case R.id.img_right: // 分享
                share();
                break;

            case R.id.ly_voice_play: // 播放录音
                // Plays the last recorded file and toggles the result view's play icon.
                playRecord(mRecordPath, mImg_voice_play);
                break;

            case R.id.view_outside:
                hideLayoutVoice();
                break;

            case R.id.img_record_cancel:
                resetRecord();
                break;

            case R.id.img_record_confirm: // 上传语音
                // The recorded duration is uploaded with the file, and the first uploaded URL
                // becomes the "audio" field. This request carries only the audio and the post id,
                // not the typed text.
                if (checkIsLogin()) {
                    mQiNiuUtil.uploadAudio(mRecordPath, "action/comment/", duration, new QiNiuUtil.UploadFileListener() {

                        @Override
                        public void onUploadComplete(SparseArray<String> pathArray) {
                            HttpParams params = new HttpParams();
                            params.put("audio", pathArray.get(0));
                            params.put("id", mId);
                            comment(params);
                        }

                        @Override
                        public void onUploadFail(String msg) {
                            showMsg(msg);
                        }
                    });
                }
                break;

            case R.id.img_comment_pic: // 选择图片或视频
                mPhotoDialog.showAtLocation(mRecycler);
                break;

            // A reply target set by setReply sends the text as a reply. Otherwise mCommentType
            // decides which upload runs before posting. With 1, the single video path in mPicList
            // is uploaded. With 2, every picture is uploaded. With 0, only the text is sent.
            case R.id.btn_send: // 有视频或图片先上传再评论，否则直接评论
                if (checkIsLogin()) {

                    // Parameters are built before the branch so the upload callbacks can add to
                    // the same final object.
                    final HttpParams params = new HttpParams();
                    params.put("id", mId);
                    params.put("txt", mEd_comment_txt.getText().toString());

                    if (!TextUtils.isEmpty(mCommentId)) { // 回复
                        reply();
                    } else if (mCommentType == TYPE_VIDEO) { // 有视频 上传视频 - 评论
                        // Index 0 is the video path that refreshVideo stored as the list's only
                        // entry.
                        mQiNiuUtil.uploadVideo(mPicList.get(0), "action/comment/", new QiNiuUtil.UploadVideoListener() {

                            @Override
                            public void onUploadComplete(String url) {
                                params.put("video", url);
                                comment(params);
                            }

                            @Override
                            public void onUploadFail(String msg) {
                                showMsg(msg);
                            }
                        });
                    } else if (mCommentType == TYPE_PHOTO) { // 有图片 上传图片 - 评论
                        mQiNiuUtil.uploadImages(mPicList, "action/comment/", new QiNiuUtil.UploadFileListener() {
                            @Override
                            public void onUploadComplete(SparseArray<String> pathArray) {
                                for (int i = 0; i < pathArray.size(); i++) {
                                    // Adds the key "images" once per uploaded URL, in index order
                                    // from 0 up to the array size.
                                    params.putMulti("images", pathArray.get(i)); // 多张图片
                                }
                                comment(params);
                            }

                            @Override
                            public void onUploadFail(String msg) {
                                showMsg(msg);
                            }
                        });
                    } else { // 无图片，无视频 - 评论
                        comment(params);
                    }
                }
                break;
        }
    }

    /**
     * 打开语音布局，没有录音文件时显示录制视图，
     * 有录音文件时显示录制结果视图
     */
    private void showLayoutVoice() {
        // Hides the keyboard so it does not cover the voice panel.
        hideInputMethod(mEd_comment_txt);
        mLy_voice.setVisibility(View.VISIBLE);
        // No recorded file shows the press-to-record view; an existing file shows the result view
        // with play, cancel and confirm.
        mLy_record.setVisibility(TextUtils.isEmpty(mRecordPath) ? View.VISIBLE : View.GONE);
        mLy_record_result.setVisibility(TextUtils.isEmpty(mRecordPath) ? View.GONE : View.VISIBLE);
    }

    /**
     * 关闭语音布局
     * 有录音文件时语音按钮显示选中图标
     */
    private void hideLayoutVoice() {
        mLy_voice.setVisibility(View.GONE);
        // The selected icon tells the user a recording is waiting after the panel closes.
        mImg_comment_voice.setImageResource(TextUtils.isEmpty(mRecordPath) ? R.drawable.ic_comment_voice : R.drawable.ic_comment_voice_sel);
    }

    /**
     * 重置语音布局
     */
    private void resetRecord() {
        // Only the path is dropped and the views reset. duration is reset when the next recording
        // starts.
        mTx_record_second.setText("0''");
        mTx_record_status.setText("按住说话");
        mRecordPath = null;
        mLy_record.setVisibility(View.VISIBLE);
        mLy_record_result.setVisibility(View.GONE);
    }

    /**
     * 请求权限
     */
    private void requestRecordPermission() {
        // Storage permission is requested with audio because the recording is written under
        // FileUtil.TEMP; request code 11.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(this, perms)) {
            startRecord();
        } else {
            EasyPermissions.requestPermissions(this, "龙南人需要您开启录音权限", 11, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        showMsg("长按开始录音");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showMsg("龙南人权限申请被拒绝，您可在系统设置里重新开启");
    }

    private void startRecord() {

        // The touch-up handler reads this flag to decide whether there is a recording to stop.
        mIsRecording = true;

        mImg_wave1.startAnimation(mAnim_wave1);
        // Waves start at 0, 500 and 1000 ms, so the three icons pulse one after another.
        mImg_wave2.postDelayed(new Runnable() {
            @Override
            public void run() {
                mImg_wave2.startAnimation(mAnim_wave2);
            }
        }, 500);
        mImg_wave3.postDelayed(new Runnable() {
            @Override
            public void run() {
                mImg_wave3.startAnimation(mAnim_wave3);
            }
        }, 1000);
        mTx_record_status.setText("可以说话...");
        setRecorder();
    }

    private void setRecorder() {

        mRecorder = new MediaRecorder();

        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // Millisecond time keeps names distinct, and the .m4a extension matches the MPEG_4
        // container with AAC audio. MediaRecorder needs the source before the format and the
        // encoder after it.
        mRecordPath = FileUtil.TEMP + "ty_" + System.currentTimeMillis() + ".m4a";
        mRecorder.setOutputFile(mRecordPath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            mRecorder.prepare();
            mRecorder.start();

            // duration resets only once start succeeds, and the first tick lands one second later.
            duration = 0;
            mHandler.postDelayed(timer, 1000);
        } catch (IOException e) {
            AppLogger.e(e.getMessage());
            e.printStackTrace();
        }
    }

    private void stopRecorder() {

        // start后立即stop会抛出RuntimeException
        try {
            // When stop fails, the code still falls through to reset and release, so the recorder
            // is freed and the elapsed seconds are shown either way.
            mRecorder.stop();
        } catch (RuntimeException e) {
            AppLogger.e("RuntimeException: stop() is called immediately after start()");
        }
        if (mRecorder != null) {
            mIsRecording = false;

            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            mHandler.removeCallbacks(timer);

            // Shows the final length in the result view.
            mTx_second.setText(duration + "''");

            mLy_voice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 播放录音文件
     *
     * @param path      文件路径
     * @param icon_play 播放图标
     */
    public void playRecord(String path, ImageView icon_play) {

        // A tap during playback stops it and restores the play icon. Otherwise the player is
        // created or reset and loads the new file.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mCurrentPlay.setImageResource(R.drawable.ic_voice_play);
            mPlayer.stop();
        } else {
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            } else {
                mPlayer.reset();
            }

            try {
                // Restores the icon of any earlier item before the new icon shows pause.
                if (mCurrentPlay != null) {
                    mCurrentPlay.setImageResource(R.drawable.ic_voice_play);
                }
                mCurrentPlay = icon_play;
                mCurrentPlay.setImageResource(R.drawable.ic_voice_pause);
                mPlayer.setDataSource(path);
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mCurrentPlay.setImageResource(R.drawable.ic_voice_play);
                    }
                });

                // Preparation runs asynchronously and playback begins only in onPrepared. The
                // completion listener turns the icon back to play.
                mPlayer.prepareAsync();

                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取帖子详情，之后请求评论列表
     */
    private void getHeadData() {
        HttpParams params = new HttpParams();
        params.put("id", mId);
        // Runs on create and on each pull-to-refresh. Comments are requested only after the detail
        // succeeds, so the header sections are always added before the comment section.
        HttpUtil.get("post/detail/", params, new BaseCallback() {

            @Override
            public void onSuccess(String json) {
                mPostBean = JSONObject.parseObject(json, PostBean.class);

                mPostType = mPostBean.getType();

                setHeadData();

                getComments();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    private void setHeadData() {
        // mThumbAdapter marks the first load. The first time, the header and thumb sections are
        // added; later loads only refresh them, and only during a pull-to-refresh.
        if (mThumbAdapter == null) {

            if (TYPE_ARTICAL.equals(mPostType)) {
                mHeadArticleAdapter = new PostHeadArticleAdapter(this, mPostBean);
                mDelegateAdapter.addAdapter(mHeadArticleAdapter);
            }

            if (TYPE_NORMAL.equals(mPostType)) {
                mHeadNormalAdapter = new PostHeadNormalAdapter(this, mPostBean);
                mDelegateAdapter.addAdapter(mHeadNormalAdapter);
            }

            mThumbAdapter = new PostThumbAdapter(this, mPostBean);
            mDelegateAdapter.addAdapter(mThumbAdapter);
        } else {

            /*
             *  只有下拉刷新时才刷新头部 -> isRefresh
             */
            if (isRefresh) {
                if (mHeadNormalAdapter != null) {
                    mHeadNormalAdapter.refresh(mPostBean);
                }

                if (mHeadArticleAdapter != null) {
                    mHeadArticleAdapter.refresh(mPostBean);
                }

                mThumbAdapter.refresh(mPostBean);
            }
        }
    }

    /**
     * 分享（点赞，举报，删除，分享）
     */
    public void share() {
        // Nothing to share until the detail has arrived.
        if (mPostBean == null) {
            return;
        }

        // Compares the logged-in user with the post owner. Like and report are offered only on
        // others' posts, delete only on one's own.
        boolean isMine = AppConfigUtil.getUserID().equals(mPostBean.getOwner().getId());
        mSharePop.setShareData(mPostBean.getShare());

        mSharePop.setFancy(!isMine, mPostBean.getId(), "post", mPostBean.isHas_liked(), new SharePop.OnFancyCallback() {
            @Override
            public void onFancyCallback(boolean isFancy) {
                // Keeps the like state in step, so the next time the menu opens it starts from the
                // current value.
                mPostBean.setHas_liked(isFancy);
            }
        });

        mSharePop.setImpeach(!isMine, mPostBean.getId(), "post");

        mSharePop.setDelete(isMine, SharePop.DELETE_POST, mPostBean.getId(), new SharePop.OnDeleteCallback() {
            @Override
            public void onDeleteCallback() {
                // RESULT_OK after a delete lets the calling screen know the post is gone before
                // this screen closes.
                setResult(RESULT_OK);
                finish();
            }
        });
        mSharePop.showAtLocation(mRecycler);
    }

    /**
     * 跳转评论详情
     *
     * @param id 评论id
     */
    public void toCommentDetail(String id) {
        // Request code 10; onActivityResult calls onRefresh when the comment screen returns
        // RESULT_OK. "source_id" is the post owner's id.
        startActivityForResult(new Intent(this, CommentDetailActivity.class)
                .putExtra("id", id)
                .putExtra("source_id", mPostBean.getOwner().getId()), 10);
    }

    /**
     * 分页请求评论列表
     */
    private void getComments() {
        HttpParams params = new HttpParams();
        params.put("id", mId);
        params.put("type", "post");
        // An empty mNextUrl means the first page. The id and type parameters are sent on every
        // page.
        HttpUtil.get(TextUtils.isEmpty(mNextUrl) ? "comments/" : mNextUrl, params, new BaseCallback() {

            @Override
            public void onSuccess(String json) {
                CommentListBean bean = JSONObject.parseObject(json, CommentListBean.class);

                setCommentsData(bean.getResults());

                mNextUrl = bean.getNext();

                // Both indicators are closed whichever action started the request.
                closeRefresh();
                closeLoadmore();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * 设置评论列表，评论列表采取分页请求数据
     *
     * @param comments 当前页评论
     */
    private void setCommentsData(List<DetailCommentsBean> comments) {
        // The first page creates the comment section. Later pages go to refreshData with false
        // during load-more and true otherwise; the inline note ties true to restarting from the
        // first page.
        if (mCommentAdapter == null) {
            mCommentAdapter = new PostCommentAdapter(this, PostCommentAdapter.TYPE_NEWEST, comments);
            mDelegateAdapter.addAdapter(mCommentAdapter);
        } else {
            if (isLoadmore) {
                mCommentAdapter.refreshData(comments, false);
                mDelegateAdapter.notifyDataSetChanged();
            } else {
                mCommentAdapter.refreshData(comments, true); // 下拉刷新从第一页开始添加数据
                mDelegateAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Blocks a second comment while one is in flight and is cleared on success and on error.
     * reply() does not use it.
     */
    private boolean mIsPosting;

    /**
     * 评论：
     * 文字、语音、视频或图片
     *
     * @param params 评论参数
     */
    private void comment(HttpParams params) {
        if (!mIsPosting) {
            mIsPosting = true;
            // Added here so every comment path, whether text, audio, video or pictures, carries
            // the post type.
            params.put("type", "post");
            HttpUtil.post("action/comment/", params, new BaseCallback() {

                @Override
                public void onSuccess(String json) {
                    mIsPosting = false;
                    // The server's "message" field is shown as the success text.
                    showMsg(JSONObject.parseObject(json).getString("message"));
                    // After a successful post the input bar, chosen media and reply target are
                    // cleared, and then the comment list is reloaded from its first page.
                    setCommentBarStatus(TYPE_DEFAULT, "");
                    mNextUrl = null;
                    isLoadmore = false;
                    getComments();
                }

                @Override
                public void onError(String errMsg) {
                    mIsPosting = false;
                    showMsg(errMsg);
                }
            });
        }
    }

    /**
     * A non-empty mCommentId switches send into reply mode. mSrcReplyId is optional and is sent
     * only when non-empty. Both are cleared by setCommentBarStatus(TYPE_DEFAULT).
     */
    private String mCommentId;
    private String mSrcReplyId;

    /**
     * 点回复后调用
     *
     * @param hint      输入框提示
     * @param commentId 评论id
     * @param replyId   可以为 null
     */
    public void setReply(String hint, String commentId, String replyId) {
        // The TYPE_REPLY branch does not touch the ids, so setting them after the bar status keeps
        // them.
        setCommentBarStatus(TYPE_REPLY, hint);
        mCommentId = commentId;
        mSrcReplyId = replyId;
    }

    /**
     * 回复
     * 必传：评论id
     * 选传：原回复id
     */
    private void reply() {

        // A reply names only the comment and optional source reply, not the post id.
        HttpParams params = new HttpParams();
        params.put("txt", mEd_comment_txt.getText().toString());
        params.put("comment_id", mCommentId); // 必传，评论id
        if (!TextUtils.isEmpty(mSrcReplyId)) {
            params.put("src_reply_id", mSrcReplyId); // 可选，原回复id
        }
        HttpUtil.post("action/reply/", params, new BaseCallback() {

            @Override
            public void onSuccess(String json) {
                // As after a comment, the bar resets and comments reload from page one.
                setCommentBarStatus(TYPE_DEFAULT, "");
                mNextUrl = null;
                isLoadmore = false;
                getComments();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }


    @Override
    public void onRefresh() {
        // Clears paging and marks a refresh, so the header is refreshed and the first comment page
        // replaces the list.
        mNextUrl = null;
        isRefresh = true;
        isLoadmore = false;
        getHeadData();
    }

    @Override
    public void onLoadmore() {
        // No further page: just close the indicator without a request.
        if (TextUtils.isEmpty(mNextUrl)) {
            closeLoadmore();
        } else {
            // Clearing isRefresh keeps a later detail load from refreshing the header unasked.
            isRefresh = false;
            isLoadmore = true;
            getComments();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ShareUtil.onActivityResult receives every result at the end, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // A successful result from the comment-detail screen reloads the post and its first
            // comment page.
            case 10: // 评论详情返回
                if (resultCode == RESULT_OK) {
                    onRefresh();
                }
                break;

            case 12: // 选择视频返回
                if (resultCode == RESULT_OK) {
                    // The chosen video's path arrives in the "path" extra.
                    refreshVideo(data.getStringExtra("path"));
                }
                break;
        }

        ShareUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open voice panel; only a second press leaves the screen.
        if (mLy_voice.isShown()) {
            hideLayoutVoice();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Recordings under FileUtil.TEMP are deleted only when storage permissions are held.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            FileUtil.deleteFile(FileUtil.TEMP);
        }
        // The player is stopped and released here only while it is still playing.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        super.onDestroy();
    }

}
