/*
 * Shows one video full screen. onCreate reads the "path" extra and closes with a short toast when
 * it is empty. Otherwise it builds, in code, a black FrameLayout holding a VideoView, attaches a
 * MediaController and starts playback at once. onDestroy stops playback. The VideoView field is
 * assigned only after the empty-path check, so it stays null when the activity closed early.
 */
package com.garvinor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.garvinor.utils.ToastUtil;

/**
 * Plays the video whose address or file path arrives in the extra "path", full screen with the
 * platform's playback controls. Back closes it.
 */
public class VideoPlayActivity extends AppCompatActivity {

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        // TextUtils.isEmpty treats both a missing extra (null) and "" as empty. Returning right
        // after finish() keeps the rest of onCreate from running with no path.
        if (TextUtils.isEmpty(path)) {
            ToastUtil.show("视频地址为空", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(this);
        root.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        mVideoView.setVideoPath(path);
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        // mVideoView is still null when onCreate left early on an empty path, so this check keeps
        // onDestroy from throwing.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
