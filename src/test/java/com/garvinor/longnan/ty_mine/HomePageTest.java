/*
 * Drives the user home page under Robolectric against the shared TestServer. Each test logs in as
 * a test account and opens a page for a user id through open, which returns only after the head's
 * name text is filled. It then clicks views and polls with waitUntil or waitShown until the
 * server's answer shows on screen. Helpers find a tab's fragment view, pull the digits out of
 * counters and read which drawable the follow icon was made from, so tests can compare values
 * before and after an action. Reward tests open the reward sheet through rewardPop, which returns
 * only after the balance has loaded, before they choose an amount.
 */
package com.garvinor.longnan.ty_mine;

import static com.garvinor.longnan.ty_live.LiveTest.shown;
import static com.garvinor.longnan.ty_live.LiveTest.waitForToast;
import static com.garvinor.longnan.ty_live.LiveTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvinor.http.HttpParams;
import com.garvinor.longnan.R;
import com.garvinor.longnan.TestServer;
import com.garvinor.longnan.app.H5Activity;
import com.garvinor.longnan.ty_home.PostFragment;
import com.garvinor.longnan.ty_live.LiveCircleActivity;
import com.garvinor.longnan.ty_market.ShopDetailActivity;
import com.garvinor.longnan.ui.RewardPop;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.view.SlidingTabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * Before each test the shared server is touched and the cached user is cleared, so no login
     * carries over from an earlier test; each test then signs in with loginAs as it needs.
     */
    @Before
    public void setUp() {
        TestServer.get();
        AppConfigUtil.setUserInfo(null);
    }

    /** A user's home page as the app opens it, once its head has loaded. */
    private static HomePageActivity open(String user) {
        // The user id travels in the "user" extra; setup() takes the activity through create,
        // start and resume, so its head request is already on its way.
        final HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class,
                new Intent().putExtra("user", user)).setup().get();
        // The name text starts empty and is filled when the head data arrives, so a non-empty name
        // marks the page as loaded; counters and the follow icon are only read after this wait.
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) page.findViewById(R.id.tx_name)).getText().length() > 0;
            }
        });
        return page;
    }

    /**
     * Returns the root view of the first fragment in the manager that is an instance of tab, e.g.
     * PostFragment for the posts list; fails the test if no such fragment is attached.
     */
    private static View list(HomePageActivity page, Class<?> tab) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    private static int number(String text) {
        // Removes every non-digit and parses what is left, so a label such as "获豆(12)" gives 12; a
        // text with no digits at all makes parseInt throw.
        return Integer.parseInt(text.replaceAll("[^0-9]", ""));
    }

    private static int fans(HomePageActivity page) {
        return number(((TextView) page.findViewById(R.id.tx_fans_count)).getText().toString());
    }

    private static int rewarded(HomePageActivity page) {
        // The tab title at index 2 carries the rewarded count in brackets, read with the same
        // digit stripping.
        return number(((SlidingTabLayout) page.findViewById(R.id.sliding_tabs)).getTabTexts().get(2).getText().toString());
    }

    private static int followIcon(HomePageActivity page) {
        // The shadow records which drawable resource the icon was built from, so the follow state
        // is read as sel_homepage_follow or sel_homepage_unfollow instead of by comparing images.
        return shadowOf(((ImageView) page.findViewById(R.id.img_follow)).getDrawable()).getCreatedFromResId();
    }

    private static void waitFollowIcon(final HomePageActivity page, final int icon) {
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return followIcon(page) == icon;
            }
        });
    }

    /** Opens the reward sheet from the page and gives its content once the balance is shown. */
    private static View rewardPop(HomePageActivity page) {
        // Clicking the reward area shows a popup, and the application's latest popup window is
        // taken as that sheet.
        page.findViewById(R.id.ly_reward).performClick();
        final View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The option labels appear with the sheet, but the balance text is filled by a separate
        // load, so both waits are needed before a caller reads tx_my_point.
        waitShown(pop, "100豆豆");
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) pop.findViewById(R.id.tx_my_point)).getText().length() > 0;
            }
        });
        return pop;
    }

    @Test
    public void otherUsersPageFollowsAndShowsPostsCommentsAndRewards() {
        // Signs in as a viewer account and opens user 3's page, whose posts, comments and rewards
        // come from the test server's data.
        TestServer.loginAs("13800000004");
        HomePageActivity page = open("3");
        assertEquals("主播小美", ((TextView) page.findViewById(R.id.tx_name)).getText().toString());
        waitShown(list(page, PostFragment.class), "今晚八点直播间见");
        waitShown(list(page, MyCommentsFragment.class), "风景真好");
        waitShown(list(page, MyRewardFragment.class), "支持主播");

        // The test reads the current follow state instead of assuming one, so it passes whether or
        // not this account already follows user 3: e.g. 5 fans and not followed gives 6 after one
        // click and 5 again after the second.
        int fans = fans(page);
        boolean followed = followIcon(page) == R.drawable.sel_homepage_follow;
        page.findViewById(R.id.img_follow).performClick();
        waitFollowIcon(page, followed ? R.drawable.sel_homepage_unfollow : R.drawable.sel_homepage_follow);
        // A newly opened page is used for the check, so the count comes from the server and not
        // from the first page's local update.
        assertEquals(fans + (followed ? -1 : 1), fans(open("3")));
        page.findViewById(R.id.img_follow).performClick();
        waitFollowIcon(page, followed ? R.drawable.sel_homepage_follow : R.drawable.sel_homepage_unfollow);
        assertEquals(fans, fans(open("3")));
    }

    @Test
    public void rewardsTabWorksWhenItsViewIsMadeAgain() {
        TestServer.loginAs("13800000004");
        HomePageActivity page = open("3");
        // Keeps the last MyRewardFragment found in the fragment manager.
        Fragment rewards = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            rewards = f instanceof MyRewardFragment ? f : rewards;
        }
        // As a pager's adapter does with a page it lets go of and takes back.
        page.getSupportFragmentManager().beginTransaction().detach(rewards).commitNow();
        page.getSupportFragmentManager().beginTransaction().attach(rewards).commitNow();
        waitShown(list(page, MyRewardFragment.class), "支持主播");
    }

    @Test
    public void ownPageHidesFollowRewardAndChatAndOthersGoToCircleOrShop() {
        // Own page: user 1 looking at user 1, so the follow, reward, function and goto controls
        // must all be gone.
        TestServer.loginAs("13800000001");
        HomePageActivity own = open("1");
        assertEquals(View.GONE, own.findViewById(R.id.img_follow).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.ly_reward).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.img_function).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.img_goto).getVisibility());

        // User 3's goto opens LiveCircleActivity and user 2's opens ShopDetailActivity, each with
        // the user's id extra, and only user 3 shows the post icon, so the target depends on the
        // kind of user the server returns.
        HomePageActivity broadcaster = open("3");
        assertEquals(View.VISIBLE, broadcaster.findViewById(R.id.img_follow).getVisibility());
        assertEquals(View.VISIBLE, broadcaster.findViewById(R.id.ly_reward).getVisibility());
        assertEquals(View.VISIBLE, broadcaster.findViewById(R.id.img_function).getVisibility());
        assertEquals(View.VISIBLE, broadcaster.findViewById(R.id.img_post).getVisibility());
        broadcaster.findViewById(R.id.img_goto).performClick();
        Intent circle = shadowOf(broadcaster).getNextStartedActivity();
        assertEquals(LiveCircleActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals("3", circle.getStringExtra("id"));

        HomePageActivity shop = open("2");
        assertEquals(View.GONE, shop.findViewById(R.id.img_post).getVisibility());
        shop.findViewById(R.id.img_goto).performClick();
        Intent detail = shadowOf(shop).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("id"));
    }

    @Test
    public void commentsTabLoadsTheNextPage() {
        TestServer.loginAs("13800000004");
        // nanoTime makes the prefix unique to this run, so comments left on the same post by other
        // runs or tests never match.
        String prefix = "老张第" + System.nanoTime() + "条";
        // Eleven comments on post 111 are more than one page holds: the newest, number 10, shows
        // first, and number 0 appears only after loading more.
        for (int i = 0; i < 11; i++) {
            HttpParams params = new HttpParams();
            params.put("id", "111");
            params.put("type", "post");
            params.put("txt", prefix + i);
            TestServer.request(true, "action/comment/", params);
        }
        HomePageActivity page = open("4");
        View comments = list(page, MyCommentsFragment.class);
        View list = comments.findViewById(R.id.recycler);
        waitShown(list, prefix + 10);
        assertFalse(shown(list).contains(prefix + 0));
        ((SmartRefreshLayout) comments.findViewById(R.id.ly_refresh)).autoLoadmore();
        waitShown(list, prefix + 0);
        // Counts only this run's rows; 11 shows that the second page added the missing comment
        // without repeating any from the first.
        int mine = 0;
        for (String text : shown(list)) {
            mine += text.startsWith(prefix) ? 1 : 0;
        }
        assertEquals(11, mine);
    }

    @Test
    public void rewardPopWhoseAmountsFailedSaysSoAndAsksAgainOnAnOptionTap() throws Exception {
        TestServer.loginAs("13800000001");
        HomePageActivity page = open("3");
        // No config cached, and its request fails, as offline.
        TestServer.forgetAppConfig();
        TestServer.get().failOnce("sys/config/");
        RewardPop reward = new RewardPop(page, new RewardPop.OnRewardListener() {
            @Override
            public void onReward(int amount) {
            }
        });
        waitForToast("服务暂不可用，请稍后重试");
        // With the amounts missing, the first tap on an option asks for the config again; once the
        // amounts show, a second tap selects the option.
        reward.showAtLocation(page.getWindow().getDecorView());
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.ly_point1).performClick();
        waitShown(pop, "10豆豆");
        pop.findViewById(R.id.ly_point1).performClick();
        assertTrue(pop.findViewById(R.id.bg_reward1).isSelected());
    }

    @Test
    public void rewardLowersBalanceAndShowsInRewardsButNotAboveBalance() {
        TestServer.loginAs("13800000001");
        HomePageActivity page = open("3");
        // Rewarding 20 from user 1 must raise the rewarded tab count by 20, add a row for the
        // giver to the rewards list, and show a balance 20 lower in a newly opened sheet, e.g. 500
        // becomes 480.
        int rewarded = rewarded(page);
        View pop = rewardPop(page);
        int balance = number(((TextView) pop.findViewById(R.id.tx_my_point)).getText().toString());
        pop.findViewById(R.id.ly_point2).performClick();
        pop.findViewById(R.id.img_reward).performClick();
        waitForToast("打赏成功");
        waitShown(page.findViewById(R.id.sliding_tabs), "获豆(" + (rewarded + 20) + ")");
        View rewards = list(page, MyRewardFragment.class).findViewById(R.id.recycler);
        waitShown(rewards, "打赏了20豆豆");
        assertEquals("龙南小王", ((TextView) rewards.findViewById(R.id.tx_name)).getText().toString());
        assertEquals("打赏了20豆豆", ((TextView) rewards.findViewById(R.id.tx_txt)).getText().toString());
        waitShown(rewardPop(page), String.valueOf(balance - 20));

        // User 5's balance is expected to be below the fourth option, 100, so that reward is
        // refused with the low-balance toast.
        TestServer.loginAs("13800000005");
        page = open("3");
        pop = rewardPop(page);
        pop.findViewById(R.id.ly_point4).performClick();
        pop.findViewById(R.id.img_reward).performClick();
        waitForToast("豆豆余额不足，请先充值");
    }

    @Test
    public void rewardPopSendsOnlyTheChosenAmount() {
        TestServer.loginAs("13800000001");
        HomePageActivity page = open("3");
        int rewarded = rewarded(page);
        View pop = rewardPop(page);
        // All four amounts must be shown; pressing reward with none chosen only toasts and sends
        // nothing.
        assertTrue(shown(pop).containsAll(Arrays.asList("10豆豆", "20豆豆", "50豆豆", "100豆豆")));
        pop.findViewById(R.id.img_reward).performClick();
        waitForToast("请选择打赏数量");

        // Only one option can be selected: picking option 1 after option 3 clears option 3.
        pop.findViewById(R.id.ly_point3).performClick();
        assertTrue(pop.findViewById(R.id.bg_reward3).isSelected());
        pop.findViewById(R.id.ly_point1).performClick();
        assertTrue(pop.findViewById(R.id.bg_reward1).isSelected());
        assertFalse(pop.findViewById(R.id.bg_reward3).isSelected());
        pop.findViewById(R.id.img_reward).performClick();
        waitForToast("打赏成功");
        waitShown(page.findViewById(R.id.sliding_tabs), "获豆(" + (rewarded + 10) + ")");
        // After a successful reward the sheet closes and its selection is cleared, so reopening it
        // and pressing reward toasts again instead of sending 10 a second time.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertFalse(window.isShowing());
        assertFalse(pop.findViewById(R.id.bg_reward1).isSelected());

        rewardPop(page).findViewById(R.id.img_reward).performClick();
        waitForToast("请选择打赏数量");
        // The get-points link on the sheet opens H5Activity with the name extra "zuandou".
        pop.findViewById(R.id.tx_get_point).performClick();
        Intent rule = shadowOf(page).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), rule.getComponent().getClassName());
        assertEquals("zuandou", rule.getStringExtra("name"));
    }
}
