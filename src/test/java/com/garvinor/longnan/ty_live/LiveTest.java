/*
 * Robolectric tests that drive the live tab of the main activity, the broadcaster list page and
 * the live-circle page against the server reached through TestServer, and check what the screen
 * then shows. The shared helpers force a tall layout so that a RecyclerView binds rows far down
 * its list, gather the texts of visible TextViews, and find a row by walking up from a matching
 * text to the ancestor with a given id. Each test logs in (or not), builds an activity, waits for
 * a text to appear, taps, and then checks toasts, selected states or the intents queued on the
 * application shadow. setUp runs before every test, so no user info is carried over from an
 * earlier one.
 */
package com.garvinor.longnan.ty_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garvinor.activity.VideoPlayActivity;
import com.garvinor.http.HttpParams;
import com.garvinor.longnan.R;
import com.garvinor.longnan.TestServer;
import com.garvinor.longnan.app.H5Activity;
import com.garvinor.longnan.app.MainActivity;
import com.garvinor.longnan.ty_mine.HomePageActivity;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @Before
    public void setUp() {
        TestServer.get();
        // Clearing the stored user info means a test runs without a user unless it calls
        // TestServer.loginAs itself.
        AppConfigUtil.setUserInfo(null);
        PreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "is_guide", true);
    }

    /** Lays the view out tall, so that every list row is bound, and gives the texts it shows. */
    public static List<String> shown(View view) {
        // EXACTLY specs impose 720 by 20000 pixels whatever the layout params say; the huge height
        // makes a RecyclerView bind rows well past a normal screen, so texts deep in a list are
        // collected too.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // Measuring alone places nothing: a RecyclerView adds and binds its children during
        // layout, so layout must follow measure before the tree is walked.
        view.layout(0, 0, 720, 20000);
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Depth-first and in tree order; a view that is not VISIBLE is skipped together with its whole
     * subtree, so a VISIBLE text under a GONE parent is not collected.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Each poll lays the view out again and rescans it, so rows bound after a server answer
     * arrives are picked up; the text must equal a whole TextView's text, not a part of it.
     */
    public static void waitShown(final View view, final String text) {
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(view).contains(text);
            }
        });
    }

    /** The row (the ancestor with id rowId) of the first shown view with this text. */
    public static View row(View root, String text, int rowId) {
        // Called only for its layout side effect, so that the rows are bound before the search;
        // the returned texts are not used.
        shown(root);
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case,
        // and only among visible children, in tree order.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view matches, so the text must already be
        // shown.
        View view = found.get(0);
        // The match must sit under a view whose id is rowId; otherwise the walk climbs past the
        // root and fails with an exception instead of returning.
        while (view.getId() != rowId) {
            view = (View) view.getParent();
        }
        return view;
    }

    public static void waitForToast(final String text) {
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so an earlier toast with the right text does
                // not satisfy the wait once another has appeared.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Resetting the toast record keeps a later wait for the same text from being satisfied by
        // this toast.
        ShadowToast.reset();
    }

    /**
     * Taps the second child of the tab bar, then idles the main looper so the fragment transaction
     * runs and the live fragment's view exists before the fragments are scanned.
     */
    private static View liveTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ly_tabs)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no live tab");
    }

    private static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so successive calls give the
        // started activities in order, and null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * One flow over the live tab: the thumb count rises by one with a toast and a selected state,
     * a hot broadcaster row opens that user's home page with user "3", the more button opens
     * LiveActivity, and the first banner page opens an H5 page whose URL carries name=live.
     */
    @Test
    public void liveTabShowsHotBroadcastersAndLivePostsWithThumbs() {
        TestServer.loginAs("13800000005");
        View live = liveTab();
        View hots = live.findViewById(R.id.recycler_liver);
        waitShown(hots, "主播小美");
        waitShown(live, "今晚八点直播间见");

        TextView thumb = row(live, "今晚八点直播间见", R.id.ly_item).findViewById(R.id.tx_thumb_up);
        // The thumb label must be a bare integer, or parseInt throws before the click is made.
        int thumbs = Integer.parseInt(thumb.getText().toString());
        thumb.performClick();
        waitForToast("点赞成功");
        assertEquals(String.valueOf(thumbs + 1), thumb.getText().toString());
        assertTrue(thumb.isSelected());

        row(hots, "主播小美", R.id.ly_item).performClick();
        Intent home = nextStarted();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("3", home.getStringExtra("user"));
        live.findViewById(R.id.ly_more).performClick();
        assertEquals(LiveActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The banner's first child gets its pages only once banner data arrives, so the wait below
        // watches its child count rather than a text.
        final ViewGroup banner = (ViewGroup) ((ViewGroup) live.findViewById(R.id.banner)).getChildAt(0);
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getChildCount() > 0;
            }
        });
        banner.getChildAt(0).performClick();
        assertTrue(nextStarted().getStringExtra(H5Activity.EX_URL).contains("name=live"));
    }

    @Test
    public void livePostShowsItsVideoElseItsImages() {
        TestServer.loginAs("13800000003");
        // nanoTime makes both descriptions unique to this run, so row() finds this run's posts and
        // not ones left on the server by earlier runs.
        String video = "视频帖" + System.nanoTime();
        String images = "多图帖" + System.nanoTime();
        HttpParams params = new HttpParams();
        params.put("category", "3");
        params.put("desc", video);
        params.put("video", "live.mp4");
        params.put("images", "blue.png");
        TestServer.request(true, "post/add/", params);
        // The same params are reused: the description is replaced, the video dropped, and three
        // images appended to the existing blue.png, so the second post carries four images and its
        // row should read 4图.
        params.put("desc", images);
        params.remove("video");
        for (String image : new String[]{"green.png", "red.png", "jade.png"}) {
            params.putMulti("images", image);
        }
        TestServer.request(true, "post/add/", params);

        View live = liveTab();
        // Both posts were added before the tab opened; waiting for the later one lets the test go
        // on to look up the video row as well.
        waitShown(live, images);
        View videoRow = row(live, video, R.id.ly_item);
        assertEquals(View.VISIBLE, videoRow.findViewById(R.id.ly_video).getVisibility());
        assertEquals(View.GONE, videoRow.findViewById(R.id.ly_image).getVisibility());
        View imagesRow = row(live, images, R.id.ly_item);
        assertEquals(View.GONE, imagesRow.findViewById(R.id.ly_video).getVisibility());
        assertEquals(View.VISIBLE, imagesRow.findViewById(R.id.ly_image).getVisibility());
        assertTrue(shown(imagesRow).contains("4图"));
        // A post with a single image shows the image area but hides the image-count label.
        View oneImage = row(live, "今晚八点直播间见", R.id.ly_item);
        assertEquals(View.VISIBLE, oneImage.findViewById(R.id.ly_image).getVisibility());
        assertEquals(View.GONE, oneImage.findViewById(R.id.tx_img_count).getVisibility());
        View textOnly = row(live, "小美昨晚的歌唱得真好", R.id.ly_item);
        assertEquals(View.GONE, textOnly.findViewById(R.id.ly_video).getVisibility());
        assertEquals(View.GONE, textOnly.findViewById(R.id.ly_image).getVisibility());

        videoRow.findViewById(R.id.ly_video).performClick();
        Intent play = nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("path").endsWith("/media/live.mp4"));
    }

    @Test
    public void longLivePostKeepsItsFullTextButtonWhenItsRowIsBoundAgain() {
        TestServer.loginAs("13800000003");
        // Seven line breaks give the post eight lines, long enough for its row to show the 全文
        // button.
        String text = "长帖" + System.nanoTime() + "\n二\n三\n四\n五\n六\n七\n八";
        HttpParams params = new HttpParams();
        params.put("category", "3");
        params.put("desc", text);
        TestServer.request(true, "post/add/", params);

        View live = liveTab();
        waitShown(live, text);
        waitShown(row(live, text, R.id.ly_item), "全文");
        // Binding the rows again, as a refresh does, gives the cut row the same long post.
        ((RecyclerView) live.findViewById(R.id.recycler)).getAdapter().notifyDataSetChanged();
        waitShown(live, text);
        waitShown(row(live, text, R.id.ly_item), "全文");
    }

    @Test
    public void broadcasterListSearchesByName() {
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class).setup().get();
        View list = activity.findViewById(R.id.recycler);
        waitShown(list, "主播小美");
        activity.findViewById(R.id.img_right).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_bar_search).getVisibility());
        EditText search = activity.findViewById(R.id.edit_search);
        search.setText("无此人");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShown(list, "暂无数据");
        search.setText("小美");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShown(list, "主播小美");

        row(list, "主播小美", R.id.ly_item).performClick();
        assertEquals("3", nextStarted().getStringExtra("user"));
    }

    @Test
    public void liveCircleFromHomePageTakesThumbsCommentsAndOwnersReply() {
        TestServer.loginAs("13800000004");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent().putExtra("user", "3")).setup().get();
        final View goTo = home.findViewById(R.id.img_goto);
        // img_goto becomes visible only after the home page has loaded, and the test can tap it
        // only then.
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return goTo.getVisibility() == View.VISIBLE;
            }
        });
        goTo.performClick();
        Intent intent = nextStarted();
        LiveCircleActivity circle = Robolectric.buildActivity(LiveCircleActivity.class, intent).setup().get();
        View list = circle.findViewById(R.id.recycler);
        waitShown(list, "唱得真好听");
        assertTrue(shown(list).contains("每晚 20:00-23:00"));

        ViewGroup impressions = circle.findViewById(R.id.recyc_impression);
        TextView impression = impressions.getChildAt(2).findViewById(R.id.tx_name);
        String text = impression.getText().toString();
        // The impression label has the form name(count): for a label 耐心(7), the substring runs
        // from after '(' to before the last character, giving 7, so 耐心(8) is expected after the
        // tap.
        int thumbs = Integer.parseInt(text.substring(text.indexOf('(') + 1, text.length() - 1));
        impressions.getChildAt(2).performClick();
        waitShown(list, "耐心(" + (thumbs + 1) + ")");
        assertTrue(impression.isSelected());

        String comment = "留言" + System.nanoTime();
        EditText input = circle.findViewById(R.id.ed_comment);
        input.setText(comment);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForToast("评论成功");
        waitShown(list, comment);

        // Logging in as another user does not change an open activity, so the circle is built
        // again from the same intent to load it as that user.
        TestServer.loginAs("13800000003");
        circle = Robolectric.buildActivity(LiveCircleActivity.class, intent).setup().get();
        list = circle.findViewById(R.id.recycler);
        waitShown(list, comment);
        row(list, comment, R.id.ly_item).performClick();
        input = circle.findViewById(R.id.ed_comment);
        // Tapping someone else's comment turns the input into a reply, with the commenter's name
        // in the hint.
        assertEquals("回复 玉石老张", input.getHint().toString());
        input.setText("谢谢老张");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForToast("回复成功");
        waitShown(list, "回复 玉石老张：谢谢老张");
        assertEquals("留一个脚印~", input.getHint().toString());
    }
}
