/*
 * Follows one video through the app's screens. The feedback screen's add cell opens a bottom
 * dialog, and choosing 视频 starts VideoSelectActivity for a result. The selector lists the clip and
 * returns its path, the feedback grid takes that path as its only item, and VideoPlayActivity
 * opened with the same "path" extra starts playing it. Robolectric shadows supply what the JVM
 * cannot: ShadowMediaMetadataRetriever gives the clip's duration, and ShadowVideoView reports the
 * player's path and state. Each activity is built by hand from the intent the previous screen
 * produced, so every step depends on the one before.
 */
package com.garvinor.longnan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvinor.activity.VideoPlayActivity;
import com.garvinor.activity.VideoSelectActivity;
import com.garvinor.longnan.R;
import com.garvinor.longnan.TestServer;
import com.garvinor.longnan.ty_mine.FeedbackActivity;
import com.garvinor.longnan.utils.AppConfigUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void setUp() {
        TestServer.get();
        AppConfigUtil.setUserInfo(null);
    }

    @Test
    public void chosenVideoReturnsToFeedbackAndPlays() throws Exception {
        // Puts a clip in the public Movies folder, where the selector below lists it.
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        File clip = new File(movies, "clip.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        // The duration is in milliseconds: 65000 ms is 65 seconds, or 1 minute 5 seconds, which
        // the cell shows as "01:05".
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");

        // Feedback: tap the add cell, choose 视频 in the bottom dialog.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        GridView grid = feedback.findViewById(R.id.grid_photo);
        // Child 0 of the grid is the add cell, and its photo view takes the click.
        grid.getChildAt(0).findViewById(R.id.photo).performClick();
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView choice1 = dialog.findViewById(R.id.tx_choice1);
        assertEquals("视频", choice1.getText().toString());
        choice1.performClick();
        // The feedback screen starts the selector for a result; the recorded intent is reused to
        // build the selector and to deliver the result.
        ShadowActivity.IntentForResult request = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(VideoSelectActivity.class.getName(), request.intent.getComponent().getClassName());

        // The selector lists the clip with its duration; tapping it returns it.
        Activity select = Robolectric.buildActivity(VideoSelectActivity.class, request.intent).setup().get();
        GridView videos = select.findViewById(R.id.grid_video);
        assertEquals(1, videos.getAdapter().getCount());
        View cell = videos.getChildAt(0);
        assertEquals("01:05", ((TextView) cell.findViewById(R.id.tx_duration)).getText().toString());
        cell.performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(clip.getAbsolutePath(), result.getStringExtra("path"));

        // The feedback grid now holds the one video, with its badge and delete button.
        shadowOf(feedback).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(clip.getAbsolutePath(), grid.getAdapter().getItem(0));
        // Idles so the grid lays out its new cell before the cell is read.
        shadowOf(Looper.getMainLooper()).idle();
        View videoCell = grid.getChildAt(0);
        assertEquals(View.VISIBLE, videoCell.findViewById(R.id.video).getVisibility());
        assertEquals(View.VISIBLE, videoCell.findViewById(R.id.del).getVisibility());

        // The player opens with the path as the app's screens pass it, and plays it.
        Activity play = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(feedback, VideoPlayActivity.class).putExtra("path", clip.getAbsolutePath())).setup().get();
        // The player's layout root is the first child of android.R.id.content, and the VideoView
        // is the root's first child.
        ViewGroup root = (ViewGroup) ((ViewGroup) play.findViewById(android.R.id.content)).getChildAt(0);
        ShadowVideoView player = shadowOf((VideoView) root.getChildAt(0));
        assertEquals(clip.getAbsolutePath(), player.getVideoPath());
        // START shows that the player was told to start the clip it was given.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }
}
