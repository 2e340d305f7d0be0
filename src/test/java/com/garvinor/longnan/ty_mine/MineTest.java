/*
 * Drives the 我的 tab of MainActivity and the screens it leads to (settings, user info, follow and
 * fans lists, favorites, punishments, feedback and the shop application) against the shared
 * TestServer under Robolectric. startMine opens the launcher at the fifth tab and keeps the tab
 * fragment's view in mMine, which mineStarts and the login-state checks read; tearDown destroys
 * that launcher. Every action is a click, and results are checked by polling: waitScreen lays out
 * a window and searches its visible texts, waitToast and waitPopupTip watch the latest toast or
 * popup, and clickStarts waits for the next started screen. Screens a click would start are built
 * by hand from the captured intent, and their results are passed back with receiveResult.
 */
package com.garvinor.longnan.ty_mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.longnan.R;
import com.garvinor.longnan.TestServer;
import com.garvinor.longnan.app.LoginActivity;
import com.garvinor.longnan.app.MainActivity;
import com.garvinor.longnan.app.bean.UserInfoBean;
import com.garvinor.longnan.message.MessageEvent;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.utils.PreferencesUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cn.finalteam.galleryfinal.PhotoSelectActivity;
import io.rong.eventbus.EventBus;
import io.rong.imlib.RongIMClient;

/** The 我的 tab and the screens it opens. Users 139090900xx/139090911xx are this class's own. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * The launcher built by startMine; stays null in tests that never open the tab, which tearDown
     * checks for.
     */
    private ActivityController<MainActivity> mMain;
    /**
     * Root view of the MineFragment, set once that fragment has a view.
     */
    private View mMine;

    @Before
    public void setUp() {
        // Before each test the shared server is touched and the cached user is cleared, so every
        // test starts signed out until it calls loginAs.
        TestServer.get();
        AppConfigUtil.setUserInfo(null);
    }

    @After
    public void tearDown() {
        if (mMain != null) {
            // Without this, login and logout events posted by later tests would still reach this
            // test's launcher.
            mMain.pause().stop().destroy(); // off the event bus
        }
    }

    /** Starts the launcher past the guide and opens the 我的 tab. */
    private void startMine() {
        // Marks the guide as already seen, so the launcher shows its tabs instead of the guide.
        PreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "is_guide", true);
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) mMain.get().findViewById(R.id.ly_tabs)).getChildAt(4).performClick();
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragment is added only after the tab click is handled, so the manager is
                // scanned again on each poll; if several match, the last one's view is kept.
                for (Fragment f : mMain.get().getSupportFragmentManager().getFragments()) {
                    mMine = f instanceof MineFragment ? f.getView() : mMine;
                }
                return mMine != null;
            }
        });
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The visible texts of a view tree after a layout pass. */
    private static String screen(View root) {
        // Measures and lays out at a fixed 720 by 1280 so lists and pagers create their rows,
        // which they would not do in a tree that was never laid out.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        StringBuilder sb = new StringBuilder();
        texts(root, sb);
        return sb.toString();
    }

    /**
     * Depth-first walk that appends each visible TextView's text followed by '|'; a view that is
     * not VISIBLE is skipped with its whole subtree, e.g. a GONE tip adds nothing. EditText and
     * Button are TextViews, so their texts are included too.
     */
    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private static void waitScreen(final Activity activity, final String text, final boolean shown) {
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Lays out the whole window on every poll and waits until the text is present when
                // shown is true, or absent when it is false.
                return screen(activity.getWindow().getDecorView()).contains(text) == shown;
            }
        });
    }

    private static void waitToast(final String text) {
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a test that expects the same text twice
                // resets ShadowToast first.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Clicks the view and returns the screen it starts (after the server's answer if it asks). */
    private static Intent clickStarts(final Activity from, View view) {
        // The click may start a screen at once or only after a server reply, so the queue of
        // started screens is polled; getNextStartedActivity removes the intent it returns, so each
        // call sees a new start.
        view.performClick();
        // A one-element array lets the anonymous Callable hand the intent back to the method.
        final Intent[] next = new Intent[1];
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    private String mineStarts(int id) {
        // Gives the class name of the screen started by clicking a view in the 我的 tab.
        return clickStarts(mMain.get(), mMine.findViewById(id)).getComponent().getClassName();
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void waitPopupTip(final String tip) {
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // Waits for a popup that is showing and whose tx_tip matches, so a leftover popup
                // with another tip does not end the wait.
                return pop != null && pop.isShowing() && tip.equals(text(pop.getContentView(), R.id.tx_tip));
            }
        });
    }

    private static int drawableRes(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Answers the open photo picker with the one photo in the Pictures folder. */
    private static void pickPhoto() throws Exception {
        // Writes an 8 by 8 PNG into the public Pictures folder so the picker has a photo to list;
        // each call overwrites the same file.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "jade.png"));
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The app started the picker, so it is built from the application's next started intent
        // and carries the app's request.
        Activity picker = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // In the picker's layout the photo list is the first child and the confirm control the
        // second; the first item is checked, then confirmed.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(0)).setItemChecked(0, true);
        root.getChildAt(1).performClick();
    }

    /** Waits until the screen's QiNiu helper has its upload token (fetched when the screen opens). */
    private static void waitUploadToken(Object screen) {
        // Uploads made in later steps need this token, so tests wait for it before choosing a
        // photo or committing.
        TestServer.waitUploadToken(TestServer.uploadUtil(screen));
    }

    private void assertLoggedOutLook() {
        // The name changes only after an event or a server reply, so it is polled; once it reads
        // 点击登录, the tip, the follow placeholder and the hidden balance are checked at once.
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "点击登录".equals(text(mMine, R.id.tx_name));
            }
        });
        assertEquals(View.VISIBLE, mMine.findViewById(R.id.tx_login_tip).getVisibility());
        assertEquals(View.VISIBLE, mMine.findViewById(R.id.hide_follow_count).getVisibility());
        assertEquals(View.GONE, mMine.findViewById(R.id.tx_point_count).getVisibility());
    }

    @Test
    public void mineTabShowsUserAndOpensEntries() {
        // loginAs returns the account's user bean, whose name, balance and counts the tab must
        // show as text.
        UserInfoBean me = TestServer.loginAs("13800000003");
        startMine();
        waitScreen(mMain.get(), me.getName(), true);
        assertEquals(String.valueOf(me.getBalance()), text(mMine, R.id.tx_point_count));
        assertEquals(String.valueOf(me.getFollow_count()), text(mMine, R.id.tx_follow_count));
        assertEquals(String.valueOf(me.getFans_count()), text(mMine, R.id.tx_fans_count));
        assertEquals(View.GONE, mMine.findViewById(R.id.tx_login_tip).getVisibility());

        // Each mineStarts call consumes one started intent, so these checks stay in step with
        // their clicks.
        assertEquals(SettingActivity.class.getName(), mineStarts(R.id.img_setting));
        assertEquals(UserInfoActivity.class.getName(), mineStarts(R.id.ly_user));
        assertEquals(MyFavoriteActivity.class.getName(), mineStarts(R.id.ly_favorite));
        assertEquals(BlackHouseActivity.class.getName(), mineStarts(R.id.ly_black_house));
        // The follow and fans entries open the same kind of list, told apart by the type extra.
        assertEquals("follow", clickStarts(mMain.get(), mMine.findViewById(R.id.ly_follow)).getStringExtra("type"));
        assertEquals("fans", clickStarts(mMain.get(), mMine.findViewById(R.id.ly_fans)).getStringExtra("type"));
        // 主播小美's shop application was turned down: the shop entry shows the status with the reason.
        mMine.findViewById(R.id.ly_post).performClick();
        waitPopupTip("审核未通过：资料不完整");
    }

    @Test
    public void mineTabFollowsLoginState() {
        // Starts signed out, so entries that need an account open LoginActivity instead.
        startMine();
        assertLoggedOutLook();
        assertEquals(LoginActivity.class.getName(), mineStarts(R.id.ly_follow));
        assertEquals(LoginActivity.class.getName(), mineStarts(R.id.img_setting));

        UserInfoBean me = TestServer.loginAs("13800000001");
        // The tab learns of the login through a login_success event on EventBus's default
        // instance.
        EventBus.getDefault().post(new MessageEvent("login_success"));
        waitScreen(mMain.get(), me.getName(), true);
        assertEquals(View.VISIBLE, mMine.findViewById(R.id.tx_follow_count).getVisibility());
        assertEquals(View.GONE, mMine.findViewById(R.id.hide_follow_count).getVisibility());

        // A logout event alone must reset the tab and leave AppConfigUtil reporting no login.
        EventBus.getDefault().post(new MessageEvent("logout"));
        assertLoggedOutLook();
        assertFalse(AppConfigUtil.isLogin());
    }

    @Test
    public void logoutFromSettingsReturnsMineTabToLoggedOut() {
        UserInfoBean me = TestServer.loginAs("13800000001");
        startMine();
        waitScreen(mMain.get(), me.getName(), true);
        // Robolectric does not launch started screens itself, so settings is built from the intent
        // the gear icon started.
        Activity setting = Robolectric.buildActivity(SettingActivity.class,
                clickStarts(mMain.get(), mMine.findViewById(R.id.img_setting))).setup().get();
        setting.findViewById(R.id.btn_logout).performClick();
        // Logout first asks for confirmation in a popup.
        popup().findViewById(R.id.tx_confirm).performClick();
        waitToast("已退出登录");
        assertTrue(setting.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // The stored session cookie is cleared, and the launcher's tab, still alive, falls back to
        // the logged-out look.
        assertEquals("", PreferencesUtil.getString(setting, "Cookie"));
        assertLoggedOutLook();
    }

    @Test
    public void settingsShowTheCacheSizeAndClearItEachTime() throws Exception {
        // A 2048-byte file in image_manager_disk_cache makes the size line read 2.00KB, that is
        // 2048 / 1024 shown with two decimals.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache");
        cache.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(cache, "first.0"));
        out.write(new byte[2048]);
        out.close();
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        waitScreen(setting, "2.00KB", true);
        setting.findViewById(R.id.layout_clear_cache).performClick();
        popup().findViewById(R.id.tx_confirm).performClick();
        waitScreen(setting, "0.00KB", true);

        // mkdirs makes sure the folder exists again in case the first clear removed it; the new
        // empty file adds nothing to the size, so the second clear is checked by the file being
        // gone.
        cache.mkdirs();
        final File later = new File(cache, "later.0");
        new FileOutputStream(later).close();
        setting.findViewById(R.id.layout_clear_cache).performClick();
        popup().findViewById(R.id.tx_confirm).performClick();
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !later.exists();
            }
        });
    }

    @Test
    public void kickFromImLogsOutAndOpensLogin() {
        UserInfoBean me = TestServer.loginAs("13800000001");
        startMine();
        waitScreen(mMain.get(), me.getName(), true);
        // Reports this account as signed in elsewhere; the app must then toast, start
        // LoginActivity from the launcher, turn off the login flag, clear the cookie and reset the
        // tab.
        RongIMClient.simulateKick();
        waitToast("您的账号已在其他设备登录，请重新登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(mMain.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppConfigUtil.isLogin());
        assertEquals("", PreferencesUtil.getString(mMain.get(), "Cookie"));
        assertLoggedOutLook();
    }

    @Test
    public void userInfoEditsAvatarNameGenderAndBirthday() throws Exception {
        // Each editing test uses its own account from this class's range, so saved changes do not
        // touch other tests' data.
        TestServer.loginAs("13909090024");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitScreen(info, "龙南人0024", true);

        info.findViewById(R.id.ly_name).performClick();
        // The name screen was started for a result; it is built from that intent, and its result
        // code and intent go back to the info screen through receiveResult, which leads to
        // onActivityResult.
        ShadowActivity.IntentForResult toName = shadowOf(info).getNextStartedActivityForResult();
        Activity name = Robolectric.buildActivity(ModifyNameActivity.class, toName.intent).setup().get();
        ((EditText) name.findViewById(R.id.ed_name)).setText("龙南小明");
        name.findViewById(R.id.btn_commit).performClick();
        assertTrue(name.isFinishing());
        shadowOf(info).receiveResult(toName.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        waitScreen(info, "龙南小明", true);

        // Reset so an older 操作成功 toast cannot end the next wait early.
        ShadowToast.reset();
        info.findViewById(R.id.ly_sex).performClick();
        // In the gender popup tx_choice1 is male, as the ic_info_male icon and the server's gender
        // "1" show.
        popup().findViewById(R.id.tx_choice1).performClick();
        waitToast("操作成功");
        assertEquals(R.drawable.ic_info_male, drawableRes(info, R.id.img_sex));

        info.findViewById(R.id.ly_birthday).performClick();
        ((DatePicker) popup().findViewById(R.id.picker_date)).updateDate(2000, 1, 3);
        popup().findViewById(R.id.tx_confirm).performClick();
        waitScreen(info, "2000-2-3", true);

        // The avatar goes through the screen's upload helper, so its token must be there before
        // the photo is picked.
        waitUploadToken(info);
        ShadowToast.reset();
        info.findViewById(R.id.ly_avatar).performClick();
        pickPhoto();
        waitToast("操作成功");
        // The account is read back from the server to show that each edit was saved there, not
        // only on screen.
        JSONObject mine = TestServer.call(false, "account/mine/");
        assertEquals("龙南小明", mine.getString("name"));
        assertEquals("1", mine.getString("gender"));
        assertEquals("2000-2-3", mine.getString("birthday"));
        assertTrue(mine.getString("avatar").contains("/media/account-update_profile-"));
    }

    @Test
    public void userInfoBindsAndUnbindsWechat() {
        TestServer.loginAs("13909090124");
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitScreen(info, "龙南人0124", true);
        assertEquals("未绑定", text(info.getWindow().getDecorView(), R.id.tx_wx));
        info.findViewById(R.id.ly_qq).performClick(); // no QQ account on this device
        waitToast("授权失败");

        // Registers a WEIXIN account with this uid in the share API, so the next bind succeeds and
        // the uid shows as the bound account.
        UMShareAPI.registerAccount(SHARE_MEDIA.WEIXIN, Collections.singletonMap("uid", "wx-i9-0124"));
        info.findViewById(R.id.ly_wx).performClick();
        waitScreen(info, "wx-i9-0124", true);
        // Tapping an already bound account asks to unbind instead of binding again.
        info.findViewById(R.id.ly_wx).performClick();
        assertEquals("确定要解绑微信吗？", text(popup(), R.id.tx_tip));
        popup().findViewById(R.id.tx_confirm).performClick();
        waitToast("解绑成功");
        waitScreen(info, "wx-i9-0124", false);
        assertEquals("未绑定", text(info.getWindow().getDecorView(), R.id.tx_wx));
    }

    @Test
    public void modifyMobileBindsWithCodeAndRefusesWrongCode() {
        TestServer.loginAs("13909090224");
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitScreen(info, "13909090224", true);
        info.findViewById(R.id.ly_mobile).performClick();
        ShadowActivity.IntentForResult toMobile = shadowOf(info).getNextStartedActivityForResult();
        Activity mobile = Robolectric.buildActivity(ModifyMobileActivity.class, toMobile.intent).setup().get();
        ((EditText) mobile.findViewById(R.id.ed_mobile)).setText("13909090225");
        mobile.findViewById(R.id.tx_send_code).performClick();
        waitToast("验证码已发送");
        ((EditText) mobile.findViewById(R.id.ed_code)).setText("000000x");
        mobile.findViewById(R.id.btn_commit).performClick();
        waitToast("验证码错误");
        assertFalse(mobile.isFinishing());

        ((EditText) mobile.findViewById(R.id.ed_code)).setText(TestServer.get().smsCode("13909090225"));
        mobile.findViewById(R.id.btn_commit).performClick();
        waitToast("绑定成功");
        assertTrue(mobile.isFinishing());
        // Only the result code is passed back, with no result intent, and the info screen must
        // still show the new number.
        shadowOf(info).receiveResult(toMobile.intent, shadowOf(mobile).getResultCode(), null);
        waitScreen(info, "13909090225", true);
    }

    @Test
    public void followListUnfollows() {
        TestServer.loginAs("13909090026");
        // Follows user 3 through the server first, so the follow list has one row.
        TestServer.call(false, "action/like/", "type", "user", "id", "3");
        Activity follows = Robolectric.buildActivity(FollowOrFansActivity.class, new Intent().putExtra("type", "follow")).setup().get();
        waitScreen(follows, "主播小美", true);
        // Tapping the status of a followed user asks before unfollowing, and tx_choice1 confirms
        // it.
        follows.findViewById(R.id.img_status).performClick();
        popup().findViewById(R.id.tx_choice1).performClick();
        waitToast("已取消关注");
        waitScreen(follows, "暂无数据", true);
        // The server's follow count shows the unfollow was saved and not only hidden from the
        // list.
        assertEquals(0, TestServer.call(false, "favorites/", "type", "follow").getIntValue("count"));
    }

    @Test
    public void followOrFansTypePicksTheListAndPages() {
        // Account a follows user 3; the loop's accounts ending 10 to 20 then each follow a, giving
        // a eleven fans.
        String a = TestServer.loginAs("13909090126").getId();
        TestServer.call(false, "action/like/", "type", "user", "id", "3");
        for (int i = 10; i <= 20; i++) { // eleven fans: more than one page
            TestServer.loginAs("139090911" + i);
            TestServer.call(false, "action/like/", "type", "user", "id", a);
        }
        // Signs back in as a, since the loop left its last fan signed in.
        TestServer.loginAs("13909090126");

        Activity follows = Robolectric.buildActivity(FollowOrFansActivity.class, new Intent().putExtra("type", "follow")).setup().get();
        // The header shows the follow total, and the one followed user carries the followed icon.
        waitScreen(follows, "共1关注", true);
        assertTrue(screen(follows.getWindow().getDecorView()).contains("主播小美"));
        assertEquals(R.drawable.ic_list_follow_sel, drawableRes(follows, R.id.img_status));

        // Any other type, even none, loads the fans list.
        waitScreen(Robolectric.buildActivity(FollowOrFansActivity.class).setup().get(), "共10粉丝", true);
        // Built as FollowOrFansActivity so onLoadmore can be called directly; the first page shows
        // ten fans, and loading more shows eleven.
        FollowOrFansActivity fans = Robolectric.buildActivity(FollowOrFansActivity.class, new Intent().putExtra("type", "fans")).setup().get();
        waitScreen(fans, "共10粉丝", true);
        fans.onLoadmore();
        waitScreen(fans, "共11粉丝", true);
        // A fan not followed back is followed at once, without asking.
        assertTrue(screen(fans.getWindow().getDecorView()).contains("龙南人1120"));
        // The first status icon belongs to a fan not followed back; one tap follows that fan and
        // turns the icon into ic_list_follow_both.
        assertEquals(R.drawable.ic_list_follow, drawableRes(fans, R.id.img_status));
        fans.findViewById(R.id.img_status).performClick();
        waitToast("关注成功");
        // A layout pass lets the list rebind its rows before the icon is read again.
        screen(fans.getWindow().getDecorView());
        assertEquals(R.drawable.ic_list_follow_both, drawableRes(fans, R.id.img_status));
    }

    @Test
    public void favoritesShowPostsAndProductsAndUnlike() {
        TestServer.loginAs("13909090027");
        // Likes post 104 and product 401 so each favorites tab has one entry; products are on page
        // 0 and posts on page 1.
        TestServer.call(false, "action/like/", "type", "post", "id", "104");
        TestServer.call(false, "action/like/", "type", "product", "id", "401");
        ActivityController<MyFavoriteActivity> controller = Robolectric.buildActivity(MyFavoriteActivity.class).setup();
        MyFavoriteActivity favorites = controller.get();
        waitScreen(favorites, "冰种翡翠圆条手镯", true);
        ((ViewPager) favorites.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitScreen(favorites, "龙南老街改造完成了", true);

        ((ViewPager) favorites.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Only the product fragment's cancel button is clicked, since the posts fragment's view
        // may hold the same id.
        for (Fragment f : favorites.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFavoriteProductFragment) {
                f.getView().findViewById(R.id.img_cancel).performClick();
            }
        }
        popup().findViewById(R.id.tx_choice1).performClick();
        waitToast("已取消收藏");
        waitScreen(favorites, "冰种翡翠圆条手镯", false);
        // The server counts show that only the product was removed and the post favorite is still
        // there.
        assertEquals(0, TestServer.call(false, "favorites/", "type", "product").getIntValue("count"));
        assertEquals(1, TestServer.call(false, "favorites/", "type", "post").getIntValue("count"));
        controller.pause().stop().destroy(); // its post list is off the event bus
    }

    @Test
    public void blackHouseListsRecords() {
        // Built with no login in this test; the records show the rule notice, the punishment and
        // its note.
        Activity black = Robolectric.buildActivity(BlackHouseActivity.class).setup().get();
        waitScreen(black, "加微信买便宜货", true);
        String screen = screen(black.getWindow().getDecorView());
        assertTrue(screen.contains("小黑屋规则更新"));
        assertTrue(screen.contains("禁言3天"));
        assertTrue(screen.contains("批注：发布广告"));
    }

    @Test
    public void punishVoiceNoteStopsWhenTheScreenCloses() {
        // Collects each MediaPlayer the app creates, so its state can be read through the shadow.
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        // The voice URL is the test server's media path next to its rest/v1/ API root.
        String voice = TestServer.get().getHost().replace("rest/v1/", "media/voice_12");
        // Registers the URL with ShadowMediaPlayer as a 12000 ms clip, which Robolectric requires
        // before a player can prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(12000, 0));
        TestServer.loginAs("13800000001");
        ActivityController<MyPunishActivity> controller = Robolectric.buildActivity(MyPunishActivity.class).setup();
        controller.get().playRecord(voice, new ImageView(controller.get()));
        // Idling the main looper runs the queued prepare and start steps.
        shadowOf(controller.get().getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        // Destroying the screen must release the player and move it to END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void feedbackWithTextAndPhotoPosts() throws Exception {
        TestServer.loginAs("13800000001");
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Feedback is built from the intent that the settings entry started.
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                clickStarts(setting, setting.findViewById(R.id.layout_feedback))).setup().get();
        ((EditText) feedback.findViewById(R.id.ed_advice)).setText("希望增加夜间模式");
        // Laid out so the photo grid has its add cell ready to click.
        screen(feedback.getWindow().getDecorView());
        feedback.findViewById(R.id.photo).performClick();
        // tx_choice2 leads to the photo picker that pickPhoto answers.
        popup().findViewById(R.id.tx_choice2).performClick();
        pickPhoto();
        screen(feedback.getWindow().getDecorView());
        assertEquals(2, ((ViewGroup) feedback.findViewById(R.id.grid_photo)).getChildCount()); // photo + add cell
        // The commit uploads the photo, so the upload token must already be there.
        waitUploadToken(feedback);
        feedback.findViewById(R.id.btn_commit).performClick();
        waitToast("感谢您的反馈");
        assertTrue(feedback.isFinishing());
    }

    /** Confirms the open photo picker with nothing chosen. */
    private static void pickNoPhoto() {
        // Same picker layout as pickPhoto, but confirm is clicked with nothing checked.
        Activity picker = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
    }

    /** Opens the photo picker from the feedback grid's add cell (its last cell). */
    private static void openFeedbackPicker(Activity feedback) {
        ViewGroup grid = feedback.findViewById(R.id.grid_photo);
        screen(feedback.getWindow().getDecorView());
        // The add cell is the grid's last child, so its index moves up as photos are added, e.g.
        // from 0 to 1 after one photo.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.photo).performClick();
        popup().findViewById(R.id.tx_choice2).performClick();
    }

    @Test
    public void feedbackPhotoPicksKeepTheAddCellAndAFailedPostCanBeRetried() throws Exception {
        TestServer.loginAs("13909090421");
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ViewGroup grid = feedback.findViewById(R.id.grid_photo);
        openFeedbackPicker(feedback);
        // Confirming an empty pick must leave only the add cell.
        pickNoPhoto();
        screen(feedback.getWindow().getDecorView());
        assertEquals(1, grid.getChildCount()); // the add cell
        openFeedbackPicker(feedback);
        pickPhoto();
        openFeedbackPicker(feedback);
        pickNoPhoto(); // a photo stays a photo, not a video
        screen(feedback.getWindow().getDecorView());
        assertEquals(2, grid.getChildCount()); // photo + add cell
        // The kept cell still shows a photo, with its video marker hidden.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.video).getVisibility());

        // The session ends before the post: the photo is uploaded, the post refused.
        waitUploadToken(feedback);
        // Clearing the stored cookie drops the session on the app side, so the post is refused
        // after the photo upload.
        PreferencesUtil.putString(feedback, "Cookie", "");
        feedback.findViewById(R.id.btn_commit).performClick();
        waitToast("请先登录");
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()); // status off: the form can be used again
        assertFalse(feedback.isFinishing());
        // After a new login the same form commits again without picking the photo anew.
        TestServer.loginAs("13909090421");
        feedback.findViewById(R.id.btn_commit).performClick();
        waitToast("感谢您的反馈");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void shopApplicationPostsAndMineShowsWaiting() {
        // A fresh account with no shop application, so the shop entry starts the apply screen.
        TestServer.loginAs("13909090035");
        startMine();
        waitScreen(mMain.get(), "龙南人0035", true);
        Activity apply = Robolectric.buildActivity(ApplyShopActivity.class,
                clickStarts(mMain.get(), mMine.findViewById(R.id.ly_post))).setup().get();
        // Committing the intro screen finishes it and starts the form.
        Intent next = clickStarts(apply, apply.findViewById(R.id.btn_commit));
        assertTrue(apply.isFinishing());
        Activity form = Robolectric.buildActivity(PostShopInfoActivity.class, next).setup().get();
        // The form fills in the account's mobile number by itself.
        waitScreen(form, "13909090035", true);
        ((EditText) form.findViewById(R.id.ed_name)).setText("王小龙");
        ((EditText) form.findViewById(R.id.ed_wx)).setText("wxlong");
        ((EditText) form.findViewById(R.id.ed_desc)).setText("翡翠手镯");
        form.findViewById(R.id.btn_commit).performClick();
        waitToast("申请已提交，请等待审核");
        assertTrue(form.isFinishing());

        // Back on the launcher's tab, the shop entry now shows the pending status in a popup.
        mMine.findViewById(R.id.ly_post).performClick();
        waitPopupTip("审核中...");
    }

    @Test
    public void shopFormPhotoPickedAgainReplacesTheSlotsPhoto() throws Exception {
        TestServer.loginAs("13909090036");
        PostShopInfoActivity form = Robolectric.buildActivity(PostShopInfoActivity.class).setup().get();
        waitScreen(form, "13909090036", true);
        // Picking twice for the same slot must replace its photo and not add one, so two slots
        // give two stored paths.
        form.findViewById(R.id.img_id1).performClick();
        pickPhoto();
        form.findViewById(R.id.img_id1).performClick();
        pickPhoto();
        form.findViewById(R.id.img_shop1).performClick();
        pickPhoto();
        // Read through reflection because mImgPaths is private.
        Field paths = PostShopInfoActivity.class.getDeclaredField("mImgPaths");
        paths.setAccessible(true);
        assertEquals(2, ((List<?>) paths.get(form)).size()); // what the application uploads
        // Deleting the first ID photo removes its path and leaves only the shop photo.
        form.findViewById(R.id.img_id_del1).performClick();
        assertEquals(1, ((List<?>) paths.get(form)).size());
    }

    @Test
    public void shopFormNeedsNameAndBoundMobile() {
        AppConfigUtil.setUserInfo(new UserInfoBean()); // signed in without a mobile (e.g. by WeChat)
        Activity form = Robolectric.buildActivity(PostShopInfoActivity.class).setup().get();
        // The checks run in order, name first and then mobile; each failure toasts and keeps the
        // form open.
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.ed_name)).setText("王小龙");
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("请先绑定手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // The bind link opens ModifyMobileActivity so a number can be added.
        assertEquals(ModifyMobileActivity.class.getName(),
                clickStarts(form, form.findViewById(R.id.tx_bind_mobile)).getComponent().getClassName());
    }
}
