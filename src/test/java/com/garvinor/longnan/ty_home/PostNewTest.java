/*
 * Drives the new-post screen and its location picker under Robolectric, posts through real clicks
 * and then reads the stored post back from the backend. setUp clears the user and writes two blank
 * PNGs into the public pictures folder: a.png at 30x20 and b.png at 20x30. Their sizes reappear as
 * suffixes on the stored image names. start logs in and builds the screen into mPost, which cell,
 * cells, choose, post and locate all read, so the screen must be built before any of them is
 * called. post submits the form, waits for the screen to finish and follows the detail intent it
 * started to fetch the saved post.
 */
package com.garvinor.longnan.ty_home;

import static com.garvinor.longnan.ty_home.HomePostsTest.call;
import static com.garvinor.longnan.ty_home.HomePostsTest.lay;
import static com.garvinor.longnan.ty_home.HomePostsTest.popup;
import static com.garvinor.longnan.ty_home.HomePostsTest.row;
import static com.garvinor.longnan.ty_home.HomePostsTest.text;
import static com.garvinor.longnan.ty_home.HomePostsTest.waitForToast;
import static com.garvinor.longnan.ty_home.HomePostsTest.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvinor.activity.VideoSelectActivity;
import com.garvinor.longnan.R;
import com.garvinor.longnan.TestServer;
import com.garvinor.longnan.app.MainActivity;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

/** PostNewActivity (job 10) and its location choice, SelectLocationActivity (job 11). */
@RunWith(RobolectricTestRunner.class)
public class PostNewTest {
    /**
     * The screen under test, set by start or built directly in the first test.
     */
    private PostNewActivity mPost;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        AppConfigUtil.setUserInfo(null);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A different width and height for each file make every upload recognisable by its _WxH
        // suffix.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "a.png"));
        ImageIO.write(new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "b.png"));
    }

    private void start(Intent intent) {
        TestServer.loginAs("13800000001");
        mPost = Robolectric.buildActivity(PostNewActivity.class, intent).setup().get();
    }

    private View cell(int index) {
        return lay((GridView) mPost.findViewById(R.id.grid_photo)).getChildAt(index);
    }

    private int cells() {
        // The count includes the trailing add slot, so an empty grid counts 1 and two photos count
        // 3.
        return ((GridView) mPost.findViewById(R.id.grid_photo)).getAdapter().getCount();
    }

    /** The add slot, then the dialog's choice: 1 video, 2 album. */
    private void choose(int choice) {
        // The last cell is always the add slot, and tapping it opens the choice dialog.
        cell(cells() - 1).findViewById(R.id.photo).performClick();
        popup().findViewById(choice == 1 ? R.id.tx_choice1 : R.id.tx_choice2).performClick();
    }

    /** Picks these rows (a.png, b.png) in the album stand-in and confirms. */
    private static void pick(int... rows) {
        // Builds the album activity that the album choice started, then works its list directly.
        Activity gallery = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The album's own view is the first child of content, and its list is that view's first
        // child.
        ViewGroup root = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        for (int row : rows) {
            ((ListView) root.getChildAt(0)).performItemClick(null, row, row);
        }
        text(root, "确定").performClick();
    }

    private JSONObject post(String txt) {
        ((EditText) mPost.findViewById(R.id.ed_content)).setText(txt);
        // The screen finishes only after the send completes, so waiting on isFinishing waits for
        // the request.
        mPost.findViewById(R.id.btn_post).performClick();
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mPost.isFinishing();
            }
        });
        Intent detail = shadowOf(mPost).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Fetches the stored post by the id the detail intent carries, so the checks read what the
        // backend kept.
        return call(false, "post/detail/", "id", detail.getStringExtra("id"));
    }

    /** Opens the location screen from the post screen, taps the row and hands the answer back. */
    private Intent locate(String text, String keyword) {
        // Granting location up front lets img_location go straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mPost.findViewById(R.id.img_location).performClick();
        Intent intent = shadowOf(mPost).getNextStartedActivityForResult().intent;
        SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        ViewGroup list = select.findViewById(R.id.recyclerView);
        // The first row must be 不显示位置, with nearby places after it.
        assertEquals(list.getChildAt(0), waitRow(list, "不显示位置"));
        if (keyword != null) {
            select.findViewById(R.id.layout_search).performClick();
            // Runs pending main-looper work so the search view exists before any text is typed.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            ((EditText) select.findViewById(R.id.edit_search)).setText(keyword);
            // Search results appear in a separate recyclerView inside container, not in the nearby
            // list.
            list = select.findViewById(R.id.container).findViewById(R.id.recyclerView);
        }
        waitRow(list, text).findViewById(R.id.layout_item).performClick();
        // The picker answers with result code 12; Robolectric does not deliver that answer itself,
        // so the test hands it to mPost with the same request intent.
        assertEquals(12, shadowOf(select).getResultCode());
        shadowOf(mPost).receiveResult(intent, 12, shadowOf(select).getResultIntent());
        return shadowOf(select).getResultIntent();
    }

    @Test
    public void postsTextPhotosAndTagAndShowsInTheTagsList() {
        MainActivity main = HomePostsTest.main();
        RecyclerView news = HomePostsTest.page(main, "11");
        TestServer.loginAs("13800000001");
        main.findViewById(R.id.img_post).performClick();
        mPost = Robolectric.buildActivity(PostNewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        mPost.findViewById(R.id.btn_post).performClick();
        waitForToast("不能发布空信息");
        // Spaces pass the screen's own check and the server refuses them; the screen then takes a
        // corrected post.
        ((EditText) mPost.findViewById(R.id.ed_content)).setText("   ");
        // Clears earlier toasts so the wait below sees the server's refusal and not the screen's
        // earlier toast with the same text.
        ShadowToast.reset();
        mPost.findViewById(R.id.btn_post).performClick();
        waitForToast("不能发布空信息");

        choose(2);
        pick(0, 1);
        // The two photos plus the add slot.
        assertEquals(3, cells());
        // Choosing 龙南新闻 sets the category, which is checked later as id 11.
        row((RecyclerView) mPost.findViewById(R.id.recyc_tags), "龙南新闻").findViewById(R.id.tx_name).performClick();
        String txt = "新帖 " + System.nanoTime();
        JSONObject stored = post(txt);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals("11", stored.getJSONObject("category").getString("id"));
        // The photos keep the order they were chosen in, whatever order their uploads end in.
        JSONArray contents = stored.getJSONArray("contents");
        assertTrue(contents.getJSONObject(0).getString("image").endsWith("_30x20"));
        assertTrue(contents.getJSONObject(1).getString("image").endsWith("_20x30"));

        ((SmartRefreshLayout) news.getParent()).autoRefresh();
        // After a refresh, the new post appears on home page "11".
        waitRow(news, txt);
    }

    @Test
    public void photosAndVideoExcludeEachOther() throws Exception {
        start(null);
        choose(2);
        pick(0);
        // One photo plus the add slot.
        assertEquals(2, cells());
        choose(1);
        waitForToast("选择视频请先删除已选图片");
        // With a photo chosen, the video choice only shows a toast and starts nothing.
        assertNull(shadowOf(mPost).getNextStartedActivity());

        cell(0).findViewById(R.id.del).performClick();
        // Deleting the only photo leaves just the add slot.
        assertEquals(1, cells());
        choose(1);
        Intent select = shadowOf(mPost).getNextStartedActivityForResult().intent;
        assertEquals(VideoSelectActivity.class.getName(), select.getComponent().getClassName());
        // A small file in the cache dir serves as the chosen clip.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        new FileOutputStream(video).write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Delivers VideoSelectActivity's answer by hand, with the file's path in the path extra.
        shadowOf(mPost).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("path", video.getPath()));
        // The video fills the grid: no add slot is left for photos.
        assertEquals(1, cells());
        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.video).getVisibility());
        JSONObject stored = post("视频帖 " + System.nanoTime());
        // The stored post carries a video and exactly one content entry.
        assertNotNull(stored.getString("video"));
        assertEquals(1, stored.getJSONArray("contents").size());
    }

    @Test
    public void postFromTheLiveTabTakesTheLiveTag() {
        // As LiveFragment's post button opens it.
        start(new Intent(RuntimeEnvironment.getApplication(), PostNewActivity.class).putExtra("isLive", true));
        // The live intent hides the tag list, and the stored category becomes 3 without any tag
        // tap.
        assertEquals(View.GONE, mPost.findViewById(R.id.recyc_tags).getVisibility());
        assertEquals("3", post("直播间见 " + System.nanoTime()).getJSONObject("category").getString("id"));
    }

    @Test
    public void locationFromNearbyPlacesRowZeroOrKeywordSearch() {
        start(null);
        locate("龙南市人民政府", null);
        TextView location = mPost.findViewById(R.id.tx_location);
        // The chosen place is shown as the city, a dot, then the place name.
        assertEquals("赣州市 · 龙南市人民政府", location.getText().toString());
        // Choosing 不显示位置 returns no address and hides the location row.
        assertNull(locate("不显示位置", null).getStringExtra("address"));
        assertEquals(View.GONE, mPost.findViewById(R.id.ly_location).getVisibility());
        Intent answer = locate("龙南市图书馆", "图书馆");
        // A search result carries its coordinates back in the answer intent.
        assertEquals("114.7861", answer.getStringExtra("longitude"));
        assertEquals("赣州市 · 龙南市图书馆", location.getText().toString());
        // The label shown on screen is stored as the post's address.
        assertEquals("赣州市 · 龙南市图书馆", post("在图书馆 " + System.nanoTime()).getString("address"));
    }
}
