/*
 * Collects video files into mVideos and shows them in a grid; tapping one returns its path and its
 * formatted duration. onCreate first queries MediaStore, newest first. Only when that yields
 * nothing does it walk the public Movies and DCIM folders recursively, reading each file's
 * duration with MediaMetadataRetriever. The list is filled once, on the main thread, before the
 * adapter is built, and the empty-state view shows when the list stays empty. VideoItem turns
 * milliseconds into mm:ss text when it is constructed.
 */
package com.garvinor.activity;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garvinor.baselibrary.R;
import com.garvinor.ui.adapter.list.BaseAdapterHelper;
import com.garvinor.ui.adapter.list.QuickAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the device's videos (from MediaStore, or when it has none, the video files under the
 * Movies and DCIM folders). Tapping one returns RESULT_OK with extras "path" (file path) and
 * "duration" (text such as "01:05"); back returns RESULT_CANCELED.
 */
public class VideoSelectActivity extends AppCompatActivity {

    /**
     * Filled by queryMediaStore or scanFolder during onCreate and then handed to the grid adapter.
     * Nothing in this class changes it afterwards.
     */
    private final List<VideoItem> mVideos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_select);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tx_title = (TextView) findViewById(R.id.tx_title);
        tx_title.setText("选择视频");

        queryMediaStore();
        // The folder scan runs only when MediaStore gave no existing file, so the two sources
        // never both add entries.
        if (mVideos.isEmpty()) {
            scanFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
            scanFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        }

        findViewById(R.id.tx_empty).setVisibility(mVideos.isEmpty() ? View.VISIBLE : View.GONE);
        GridView grid_video = (GridView) findViewById(R.id.grid_video);
        grid_video.setAdapter(new QuickAdapter<VideoItem>(this, R.layout.item_video_select, mVideos) {
            @Override
            protected void convert(BaseAdapterHelper helper, final VideoItem item) {
                ImageView img_cover = helper.getView(R.id.img_cover);
                // Glide is given the local video file path itself rather than a separate image
                // address.
                Glide.with(VideoSelectActivity.this).load(item.path).into(img_cover);
                helper.setText(R.id.tx_duration, item.duration);
                helper.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result carries the already formatted duration text, not
                        // milliseconds.
                        Intent data = new Intent();
                        data.putExtra("path", item.path);
                        data.putExtra("duration", item.duration);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        });
    }

    private void queryMediaStore() {
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        // Ordered by DATE_ADDED descending, so the newest videos come first. The query can return
        // null, which the next check handles by adding nothing.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Column indexes 0 and 1 follow the projection order. Rows whose DATA is null, or
            // whose file no longer exists on disk, are skipped.
            if (path != null && new File(path).exists()) {
                mVideos.add(new VideoItem(path, cursor.getLong(1)));
            }
        }
        cursor.close();
    }

    /**
     * Adds the video files in the folder and its subfolders.
     */
    private void scanFolder(File dir) {
        // listFiles returns null when dir does not exist or is not a readable directory, which
        // quietly ends this branch.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Depth-first: a subfolder's videos are added before the files that follow it in
                // this folder.
                scanFolder(file);
            } else if (isVideo(file.getName())) {
                mVideos.add(new VideoItem(file.getAbsolutePath(), readDuration(file)));
            }
        }
    }

    private boolean isVideo(String name) {
        // Locale.US keeps lowercasing independent of the device language, so a name such as
        // "CLIP.MP4" still matches ".mp4".
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mkv")
                || lower.endsWith(".webm") || lower.endsWith(".mov");
    }

    /**
     * Duration in milliseconds from the file's metadata, 0 when it cannot be read.
     */
    private long readDuration(File file) {
        // Any RuntimeException from setDataSource or from parsing, such as an unreadable file or a
        // non-numeric value, yields 0. release runs in every case, and its own failure is
        // swallowed.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static class VideoItem {
        final String path;
        final String duration;

        VideoItem(String path, long durationMs) {
            this.path = path;
            // Example: 65400 ms gives 65 seconds, which is "01:05". Minutes are not capped at 59,
            // so 3725000 ms gives "62:05".
            long seconds = durationMs / 1000;
            this.duration = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        }
    }
}
