/*
 * Tests the Home tab's tag pages and thumbs, search, the share menu, a home fragment removed
 * mid-request and favorite removal, all through real screens that talk to TestServer. The static
 * helpers are package-visible. main opens the tabs with the guide skipped, and page waits for a
 * tag's RecyclerView to fill. lay gives a view a tall layout, row and text then find a row by
 * exact visible text, and waitFor polls a view or the latest toast. call sends a request through
 * the app's own HTTP client and blocks until either callback fires.
 */
package com.garvinor.longnan.ty_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.BaseHttp;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.TestServer;
import com.garvinor.longnan.app.LoginActivity;
import com.garvinor.longnan.app.MainActivity;
import com.garvinor.longnan.app.bean.AppConfigBean;
import com.garvinor.longnan.ty_mine.MyFavoriteActivity;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.view.SlidingTabLayout;
import com.garvinor.utils.PreferencesUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The Home tab: tags and their PostFragment pages (job 6), search (7), a post's share menu (36). */
@RunWith(RobolectricTestRunner.class)
public class HomePostsTest {

    @Before
    public void setUp() {
        TestServer.get();
        // Each test starts with no stored user.
        AppConfigUtil.setUserInfo(null);
    }

    /** The launcher's main screen, the guide already seen: the Home tab. */
    static MainActivity main() {
        PreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "is_guide", true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The Home tab's page for a tag, once its first page has arrived. */
    static RecyclerView page(MainActivity main, final String category) {
        // The home fragment sits in fl_content and keeps one child fragment per tag, told apart by
        // its category argument.
        final Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        final RecyclerView[] page = new RecyclerView[1];
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : home.getChildFragmentManager().getFragments()) {
                    // Pages whose view has not been built yet are skipped until a later poll.
                    if (f.getView() != null && category.equals(f.getArguments().getString("category"))) {
                        page[0] = f.getView().findViewById(R.id.recycler);
                    }
                }
                // More than one item means the page has received its first answer.
                return page[0] != null && page[0].getAdapter().getItemCount() > 1;
            }
        });
        return page[0];
    }

    static <T extends View> T lay(T v) {
        // A 50000-pixel height lets the RecyclerView bind every row of a long page at once, so
        // rows that would be off screen can be found.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 50000);
        return v;
    }

    /** Lays the list out tall enough for all its rows; the row showing the text, or null. */
    static View row(ViewGroup list, String text) {
        View v = text(lay(list), text);
        // Climbs from the matched text until its parent is the list itself, which makes v the row;
        // a null match stays null.
        while (v != null && v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    static TextView text(View root, String text) {
        // The text must match exactly, and isShown requires the view and all its ancestors to be
        // visible.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View waitRow(final ViewGroup list, final String text) {
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, text) != null;
            }
        });
        // Searched again after the wait, because the callable cannot hand its result out.
        return row(list, text);
    }

    static void waitForToast(String text) {
        waitFor(null, text);
    }

    /** Waits until the view, or the latest toast when view is null, shows the text. */
    static void waitFor(final TextView view, final String text) {
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With view null, the latest toast is compared instead.
                return text.equals(view == null ? ShadowToast.getTextOfLatestToast() : view.getText().toString());
            }
        });
    }

    private static void waitIdle(final SmartRefreshLayout refresh) {
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Idle means that neither a load more nor a refresh is still running.
                return !refresh.isLoading() && !refresh.isRefreshing();
            }
        });
    }

    static View popup() {
        // Robolectric records the most recently shown popup on the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A request through the app's HTTP client with params key, value, ...; the answer, or {"error"}. */
    static JSONObject call(boolean post, String path, String... params) {
        // Slot 0 receives a success body and slot 1 an error message.
        final String[] result = new String[2];
        HttpParams httpParams = new HttpParams();
        for (int i = 0; i < params.length; i += 2) {
            httpParams.put(params[i], params[i + 1]);
        }
        BaseCallback callback = new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                result[0] = body;
            }

            @Override
            public void onError(String msg) {
                result[1] = msg;
            }
        };
        if (post) {
            HttpUtil.post(path, httpParams, callback);
        } else {
            HttpUtil.get(path, httpParams, callback);
        }
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null || result[1] != null;
            }
        });
        JSONObject answer = result[0] != null ? JSONObject.parseObject(result[0]) : new JSONObject();
        // On error the answer is empty apart from error; on success the error key is set to null.
        answer.put("error", result[1]);
        return answer;
    }

    @Test
    public void homeTabShowsConfigTagsAndPagesEachTagsPosts() {
        MainActivity main = main();
        // Tag 11's page must list its own post and not one from tag 13.
        RecyclerView news = page(main, "11");
        List<String> tabs = new ArrayList<>();
        for (TextView tab : ((SlidingTabLayout) main.findViewById(R.id.sliding_tabs)).getTabTexts()) {
            tabs.add(tab.getText().toString());
        }
        // The tab titles come from the app config, in this order.
        assertEquals(Arrays.asList("推荐", "龙南新闻", "生活杂谈", "二手闲置"), tabs);
        assertNotNull(row(news, "龙南围屋入选文化遗产名录"));
        assertNull(row(news, "转让一个玻璃鱼缸"));

        // 推荐 lists every tag, ten a page: load more follows next until it is null.
        RecyclerView all = page(main, "1");
        // The 推荐 page, category 1, starts with exactly ten items.
        assertEquals(10, all.getAdapter().getItemCount());
        SmartRefreshLayout refresh = (SmartRefreshLayout) all.getParent();
        int count;
        do {
            // count keeps the size from before the latest load more; the loop ends on the first
            // load that adds nothing.
            count = all.getAdapter().getItemCount();
            assertTrue(refresh.autoLoadmore());
            waitIdle(refresh);
        } while (all.getAdapter().getItemCount() > count);
        assertTrue(count > 10);
        assertNotNull(row(all, "龙南人社区公约\n请文明发言，互相尊重。\n禁止发布广告和虚假信息。"));
        // A refresh drops back to the first page of ten.
        assertTrue(refresh.autoRefresh());
        waitIdle(refresh);
        assertEquals(10, all.getAdapter().getItemCount());
    }

    @Test
    public void thumbsNeedLoginThenSelectAndCountOnce() {
        MainActivity main = main();
        RecyclerView used = page(main, "13");
        // Logged out, a thumb tap opens LoginActivity instead of counting.
        row(used, "转让一个玻璃鱼缸").findViewById(R.id.tx_thumb_up).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // After signing in, the page is refreshed so the row is bound with this user's state
        // before the counts are read.
        TestServer.loginAs("13800000005");
        ((SmartRefreshLayout) used.getParent()).autoRefresh();
        waitIdle((SmartRefreshLayout) used.getParent());
        View row = row(used, "转让一个玻璃鱼缸");
        TextView up = row.findViewById(R.id.tx_thumb_up);
        TextView down = row.findViewById(R.id.tx_thumb_down);
        int ups = Integer.parseInt(up.getText().toString());
        int downs = Integer.parseInt(down.getText().toString());
        up.performClick();
        waitForToast("点赞成功");
        assertTrue(up.isSelected());
        // A second up tap is refused with a toast, and the count stays at one more than before.
        up.performClick();
        waitForToast("您已经赞过了");
        assertEquals("" + (ups + 1), up.getText().toString());
        // Down is counted on its own, so ups+1 and downs+1 both hold.
        down.performClick();
        waitForToast("已踩");
        assertTrue(down.isSelected());
        assertEquals("" + (downs + 1), down.getText().toString());
    }

    @Test
    public void searchListsPostsWithTheKeyword() {
        MainActivity main = main();
        page(main, "1");
        main.findViewById(R.id.img_search).performClick();
        SearchPostActivity search = Robolectric.buildActivity(SearchPostActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = search.findViewById(R.id.recycler);
        EditText keyword = search.findViewById(R.id.edit_search);
        keyword.setText("米粉");
        // The search runs from the keyboard's search action, not from a button.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitRow(list, "哪里有好吃的米粉店？");
        // Exactly one post matches the keyword.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void shareMenuSharesCopiesLinkAndReports() {
        TestServer.loginAs("13800000005");
        // The shared link is post 112's h5 page on the app's host.
        String url = BaseHttp.HOST + "h5/?name=post&id=112";
        MainActivity main = main();
        View share = row(page(main, "13"), "转让一个玻璃鱼缸").findViewById(R.id.ly_share);
        share.performClick();
        View pop = popup();
        pop.findViewById(R.id.ly_wx).performClick();
        waitForToast("分享成功");
        // SHARED holds the share actions recorded so far, and the last one is this tap's.
        ShareAction shared = ShareAction.SHARED.get(ShareAction.SHARED.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
        assertEquals(url, ((UMWeb) shared.getMedia()).getUrl());

        // The share menu is opened again for each choice.
        share.performClick();
        pop.findViewById(R.id.ly_link).performClick();
        waitForToast("已复制");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        share.performClick();
        pop.findViewById(R.id.ly_impeach).performClick();
        // The report reasons load into a list inside the popup, so the reason row is waited for.
        waitRow((ViewGroup) pop.findViewById(R.id.ly_reason).findViewById(R.id.recycler), "广告骚扰")
                .findViewById(R.id.tx_reason).performClick();
        waitForToast("举报成功，我们会尽快处理");
        // A successful report closes the popup.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** The cached app config (AppConfigUtil answers from its cache at once). */
    private static AppConfigBean config() {
        final AppConfigBean[] config = new AppConfigBean[1];
        // If the callback has not run by the time getAppConfig returns, null is returned.
        AppConfigUtil.getAppConfig(new AppConfigUtil.AppConfigCallback() {
            @Override
            public void onFailure(String errMsg) {
            }

            @Override
            public void onSuccess(AppConfigBean appConfigBean) {
                config[0] = appConfigBean;
            }
        });
        return config[0];
    }

    @Test
    public void homeLeftBeforeItsConfigArrivesBuildsNoTabs() {
        MainActivity main = main();
        page(main, "1");
        // The config object cached now; a different object appears once the second home's request
        // is answered.
        final AppConfigBean before = config();
        // A second home asks for the config and is gone before the answer is handled.
        HomeFragment home = new HomeFragment();
        // commitNow adds and then removes the second home at once, so its config request is still
        // outstanding when it is gone.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, home).commitNow();
        main.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        // Its answer (the one that replaces the cached config) is handled without a crash.
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An identity comparison, so any newly cached object counts, even one with equal
                // contents.
                return config() != before;
            }
        });
        // After removal the fragment has no view, and the late answer must not have given it one.
        assertNull(home.getView());
    }

    @Test
    public void thumbsStayWhenLoadMoreRebindsTheList() {
        // A fresh account, so the first post's thumbs start unselected for this user.
        TestServer.loginAs("13919190601");
        RecyclerView all = page(main(), "1");
        // lay makes the list bind its rows before the first child is read.
        TextView up = lay(all).getChildAt(0).findViewById(R.id.tx_thumb_up);
        final TextView down = all.getChildAt(0).findViewById(R.id.tx_thumb_down);
        int ups = Integer.parseInt(up.getText().toString());
        int downs = Integer.parseInt(down.getText().toString());
        up.performClick();
        waitForToast("点赞成功");
        down.performClick();
        // The down request finishes later, so its selection is polled.
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return down.isSelected();
            }
        });
        SmartRefreshLayout refresh = (SmartRefreshLayout) all.getParent();
        // Load more rebinds the list; row 0 must keep both selections and both raised counts.
        assertTrue(refresh.autoLoadmore());
        waitIdle(refresh);
        assertTrue(all.getAdapter().getItemCount() > 10);
        View first = lay(all).getChildAt(0);
        assertTrue(first.findViewById(R.id.tx_thumb_up).isSelected());
        assertEquals("" + (ups + 1), ((TextView) first.findViewById(R.id.tx_thumb_up)).getText().toString());
        assertTrue(first.findViewById(R.id.tx_thumb_down).isSelected());
        assertEquals("" + (downs + 1), ((TextView) first.findViewById(R.id.tx_thumb_down)).getText().toString());
    }

    @Test
    public void favoritesLoadMoreAfterEveryLoadedPostIsRemoved() {
        TestServer.loginAs("13919190602");
        // Eleven favorites, posts 101 to 111, which is one more than a page.
        for (int id = 101; id <= 111; id++) {
            TestServer.call(false, "action/like/", "type", "post", "id", "" + id);
        }
        // The favorites pager's second page holds the post list.
        ActivityController<MyFavoriteActivity> controller = Robolectric.buildActivity(MyFavoriteActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView posts = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof PostFragment) {
                posts = f.getView().findViewById(R.id.recycler);
            }
        }
        final RecyclerView list = posts;
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 10; // a page of the eleven
            }
        });
        // Each pass removes the top row through the confirm popup. The count falls from 10 to 1,
        // and after the last removal the empty marker shows.
        for (int i = 9; i >= 0; i--) {
            lay(list).getChildAt(0).findViewById(R.id.img_cancel).performClick();
            popup().findViewById(R.id.tx_choice1).performClick();
            final int left = i;
            TestServer.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // left is the number of rows that should remain; at zero the list shows 暂无数据
                    // instead.
                    return left > 0 ? list.getAdapter().getItemCount() == left : row(list, "暂无数据") != null;
                }
            });
        }
        SmartRefreshLayout refresh = (SmartRefreshLayout) list.getParent();
        // Load more must still start and finish after every loaded row has been removed.
        assertTrue(refresh.autoLoadmore());
        waitIdle(refresh);
        controller.pause().stop().destroy(); // its post list is off the event bus
    }
}
