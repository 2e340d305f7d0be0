/*
 * Exercises the message tab, the three notice lists, the chat screen and push handling against
 * TestServer and the IM client, with each test starting without a stored user and with the guide
 * marked seen. Badge counts are seeded through preferences, incoming IM traffic through
 * RongIMClient.simulateReceive, and pushes through PushManager.sendTransmit with a JSON payload
 * built by payload. The private helpers wait for screen or server state with TestServer.waitUntil,
 * find views by their text after an explicit layout pass, and read posted notifications back by
 * title. As a result, every assertion runs only after the asynchronous work it depends on has
 * finished.
 */
package com.garvinor.longnan.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.TestServer;
import com.garvinor.longnan.app.H5Activity;
import com.garvinor.longnan.app.LoginActivity;
import com.garvinor.longnan.app.MainActivity;
import com.garvinor.longnan.message.rongyun.ChatActivity;
import com.garvinor.longnan.message.rongyun.MessageFragment;
import com.garvinor.longnan.message.rongyun.RongCloudListener;
import com.garvinor.longnan.message.view.LikeActivity;
import com.garvinor.longnan.message.view.NotificationActivity;
import com.garvinor.longnan.message.view.ReplyActivity;
import com.garvinor.longnan.ty_home.CommentDetailActivity;
import com.garvinor.longnan.ty_home.PostDetailActivity;
import com.garvinor.longnan.ty_market.ProductDetailActivity;
import com.garvinor.longnan.ty_mine.HomePageActivity;
import com.garvinor.longnan.ty_mine.MyPunishActivity;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.utils.PreferencesUtil;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.rong.eventbus.EventBus;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.TextMessage;

/** Jobs 19-22: the message tab, the notice lists, chat and push. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * The application context, fetched again in setUp for each test.
     */
    private Context mApp;

    @Before
    public void setUp() {
        TestServer.get();
        // Sets the stored user to null, so a test is signed in only if it calls login.
        AppConfigUtil.setUserInfo(null);
        mApp = RuntimeEnvironment.getApplication();
        // Marks the guide as seen, so MainActivity goes straight to its tabs.
        PreferencesUtil.putBoolean(mApp, "is_guide", true);
    }

    // ---------------------------------------------------------------- job 19

    @Test
    public void messageTabShowsBadgesAndConversationsAndEntriesOpenTheirLists() {
        // Unread counts for the three entries are written before openMessageTab, so the tab has
        // them when it is built.
        PreferencesUtil.putInt(mApp, "noti_system", 3);
        PreferencesUtil.putInt(mApp, "noti_comment", 1);
        PreferencesUtil.putInt(mApp, "noti_like", 2);
        MainActivity main = openMessageTab();
        View tab = tab(main);
        int[] entries = {R.id.ly_system, R.id.ly_comment, R.id.ly_thumb_up};
        int[] badges = {R.id.tx_count_system, R.id.tx_count_comment, R.id.tx_count_like};
        Class<?>[] lists = {NotificationActivity.class, ReplyActivity.class, LikeActivity.class};
        String[] counts = {"3", "1", "2"};
        for (int i = 0; i < 3; i++) {
            TextView badge = tab.findViewById(badges[i]);
            assertEquals(counts[i], badge.getText().toString());
            // While logged out, a tap on any entry opens LoginActivity and leaves the badge
            // showing.
            tab.findViewById(entries[i]).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertEquals(View.VISIBLE, badge.getVisibility());
        }

        login();
        // The nanoTime suffix makes the text unique, so waitForText cannot match an earlier
        // message with the same words.
        String text = "还有货吗" + System.nanoTime();
        RongIMClient.simulateReceive(Conversation.ConversationType.PRIVATE, "rc_4", TextMessage.obtain(text));
        // The conversation row shows the sender's name and the last text on two lines. The whole
        // joined string is given so that the endsWith match in find pins the row to this sender.
        waitForText(main, "玉石老张\n" + text);
        for (int i = 0; i < 3; i++) {
            // Once logged in, a tap clears the entry's badge and opens its own list activity.
            tab.findViewById(entries[i]).performClick();
            assertEquals(View.GONE, tab.findViewById(badges[i]).getVisibility());
            assertEquals(lists[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void badgeShowsAtMost99AndHidesAtZero() {
        // 100 is above the cap, so the badge must read 99. noti_like is not written in this test,
        // so it counts as zero and its badge stays hidden.
        PreferencesUtil.putInt(mApp, "noti_system", 100);
        View tab = tab(openMessageTab());
        TextView system = tab.findViewById(R.id.tx_count_system);
        assertEquals("99", system.getText().toString());
        assertEquals(View.VISIBLE, system.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tx_count_like).getVisibility());
    }

    @Test
    public void messageTabViewMadeAgainStillFollowsTheBadges() {
        MainActivity main = openMessageTab();
        Fragment tab = messageTab(main);
        // Detaching and then attaching makes the fragment build a new view; the badge must follow
        // events on that new view, not only on the first one.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        PreferencesUtil.putInt(mApp, "noti_like", 4);
        // The notification event makes the tab read the counts from preferences again, picking up
        // the 4 written just above.
        EventBus.getDefault().post(new MessageEvent("notification"));
        // The view is fetched after the reattach so that it belongs to the newly built hierarchy.
        TextView badge = tab.getView().findViewById(R.id.tx_count_like);
        assertEquals("4", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    // ---------------------------------------------------------------- job 20

    @Test
    public void noticeListsOpenTargetsMarkReadAndDelete() {
        login();
        Activity notices = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Each row holds the notice text, the screen its tap must open, the extra key to check and
        // that key's value; a null key means no extra is checked.
        Object[][] targets = {
                {"欢迎加入龙南人", H5Activity.class, H5Activity.EX_URL, TestServer.get().getHost() + "h5/?name=about"},
                {"社区公约", PostDetailActivity.class, "id", "101"},
                {"玉石老张关注了你", HomePageActivity.class, "user", "4"},
                {"好物上新", ProductDetailActivity.class, "id", "404"},
                {"处罚通知", MyPunishActivity.class, null, null}};
        // Declared outside the loop so that the last opened intent, the punishment screen's, can
        // be used to start that screen below.
        Intent opened = null;
        for (Object[] target : targets) {
            // row climbs from the matched text up to the ly_item container, which takes the click.
            row(waitForText(notices, (String) target[0]), R.id.ly_item).performClick();
            opened = shadowOf(notices).getNextStartedActivity();
            assertEquals(((Class<?>) target[1]).getName(), opened.getComponent().getClassName());
            if (target[2] != null) {
                assertEquals(target[3], opened.getStringExtra((String) target[2]));
            }
        }
        // Opening notice 702 of type 1 must mark it read on the server; the flag is polled because
        // the request finishes later.
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return serverNotice(1, "702").getBooleanValue("is_read");
            }
        });
        // Starts the punishment screen from the intent the last notice produced and waits for its
        // content.
        waitForText(Robolectric.buildActivity(MyPunishActivity.class, opened).setup().get(), "你懂什么");

        Activity replies = Robolectric.buildActivity(ReplyActivity.class).setup().get();
        row(waitForText(replies, "回复了你：谢谢"), R.id.ly_content).performClick();
        Intent comment = shadowOf(replies).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("202", comment.getStringExtra("id"));
        ((View) row(waitForText(replies, "评论了你的帖子：风景真好"), R.id.ly_content).getParent()).findViewById(R.id.tx_delete).performClick();
        // The delete button is reached through the parent of the row's ly_content part, and the
        // toast confirms that the deletion succeeded.
        waitForToast("删除成功");
        assertNull(find(replies, "评论了你的帖子：风景真好"));
        // The deletion must also remove notice 703 of type 2 on the server, not only the row.
        assertNull(serverNotice(2, "703"));

        Activity likes = Robolectric.buildActivity(LikeActivity.class).setup().get();
        View like = row(waitForText(likes, "赞了你的帖子"), R.id.ly_content);
        // A like row shows the liker's name as well as the action text.
        assertNotNull(find(like, "主播小美"));
        like.performClick();
        // Tapping a like opens the liked post, id 102.
        assertEquals("102", shadowOf(likes).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void twoQuickDeletesInTheLikeAndReplyListsRemoveTheirOwnRows() throws Exception {
        // A new user with a like and a message from each of three seed users, so the seed notices stay.
        String mobile = "13909091881";
        // loginAs returns the signed-in user, whose id becomes the target of the comment below.
        String me = TestServer.loginAs(mobile).getId();
        // A comment on the new user's own page gives the three peers something to like.
        String mine = TestServer.call(true, "action/comment/", "type", "user", "id", me, "txt", "我的留言").getString("id");
        // Each peer signs in, likes that comment and leaves a message, so the like list and the
        // reply list each get three rows.
        for (String peer : new String[]{"13800000002", "13800000003", "13800000004"}) {
            TestServer.loginAs(peer);
            TestServer.call(false, "action/thumbup/", "type", "comment", "id", mine);
            TestServer.call(true, "action/comment/", "type", "user", "id", me, "txt", "你好");
        }
        // Switches back to the new user, who owns the notices.
        TestServer.loginAs(mobile);
        for (Class<? extends Activity> type : Arrays.asList(LikeActivity.class, ReplyActivity.class)) {
            final Activity list = Robolectric.buildActivity(type).setup().get();
            // Waits for a known peer's row before the three names are read in display order.
            waitForText(list, "玉石老张");
            RecyclerView rows = list.findViewById(R.id.recycler);
            // The names are captured before any delete, because deletions shift the rows.
            final String[] names = new String[3];
            for (int i = 0; i < 3; i++) {
                names[i] = ((TextView) rows.getChildAt(i).findViewById(R.id.tx_name)).getText().toString();
            }
            // The second row is tapped before either reply is handled; the first reply comes in first.
            rows.getChildAt(0).findViewById(R.id.tx_delete).performClick();
            // Both taps happen on the test thread without idling the looper; the pause gives the
            // first request time to leave before the second tap.
            Thread.sleep(300);
            rows.getChildAt(1).findViewById(R.id.tx_delete).performClick();
            TestServer.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Each answer must remove its own row: the first two names are gone and the
                    // third is still shown.
                    return find(list, names[0]) == null && find(list, names[1]) == null && find(list, names[2]) != null;
                }
            });
        }
    }

    // ---------------------------------------------------------------- job 21

    @Test
    public void chatFromConversationShowsPeerNameSendsTextAndProductLink() {
        login();
        String hello = "在吗" + System.nanoTime();
        // A simulated incoming private text from rc_2 creates the conversation that the tab will
        // list.
        RongIMClient.simulateReceive(Conversation.ConversationType.PRIVATE, "rc_2", TextMessage.obtain(hello));
        MainActivity main = openMessageTab();
        waitForText(main, hello).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The chat intent is resolved through the package manager instead of read from its
        // component, so whatever target it uses must land on ChatActivity.
        assertEquals(ChatActivity.class.getName(), mApp.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // Messages show as name, full-width colon, then text.
        waitForText(chat, "翡翠阿玲：" + hello);
        final TextView title = chat.findViewById(R.id.conversation_title);
        // The title may fill in later than the messages, so it is polled.
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "翡翠阿玲".equals(title.getText().toString());
            }
        });
        // Opened from a conversation, with no product parameters, the screen keeps the product
        // card hidden.
        assertEquals(View.GONE, chat.findViewById(R.id.layout_product).getVisibility());
        String reply = "在的" + System.nanoTime();
        sendText(chat, reply);
        // A message this user sent shows with 我 as its name.
        waitForText(chat, "我：" + reply);
        // The newest stored message in the rc_2 conversation must be the reply itself.
        assertEquals(reply, lastText(Conversation.ConversationType.PRIVATE, "rc_2").getContent());

        String link = TestServer.get().getHost() + "product/?id=404";
        // A rong URI with product parameters shows the product card, filled from its query.
        ChatActivity card = openChat("private", "rc_4", link);
        assertEquals(View.VISIBLE, card.findViewById(R.id.layout_product).getVisibility());
        assertEquals("和田玉手镯", ((TextView) card.findViewById(R.id.text_name)).getText().toString());
        // sendLinkAndWait returns once the card hides; the newest stored text is then the link.
        sendLinkAndWait(card);
        assertEquals(link, lastText(Conversation.ConversationType.PRIVATE, "rc_4").getContent());
    }

    @Test
    public void chatTypeComesFromUriAndLinkGoesPrivateWithProductIdAfterIdMarker() {
        login();
        long n = System.nanoTime();
        // Two conversations share rc_5 but differ in type, and the URI path chooses which one the
        // screen shows.
        RongIMClient.simulateReceive(Conversation.ConversationType.CUSTOMER_SERVICE, "rc_5", TextMessage.obtain("客服" + n));
        RongIMClient.simulateReceive(Conversation.ConversationType.PRIVATE, "rc_5", TextMessage.obtain("私聊" + n));
        ChatActivity chat = openChat("customer_service", "rc_5", "http://shop.example/p?id=405");
        waitForText(chat, "客服" + n);
        // The private message must not appear in the customer-service chat.
        assertNull(find(chat, "私聊" + n));
        // Even from a customer-service chat the link goes to the private conversation, with an
        // extra holding the number after id=, here 405 from p?id=405.
        sendLinkAndWait(chat);
        assertEquals("{\"productId\":405}", lastText(Conversation.ConversationType.PRIVATE, "rc_5").getExtra());
        // The customer-service conversation still ends with its received text, untouched by the
        // send.
        assertEquals("客服" + n, lastText(Conversation.ConversationType.CUSTOMER_SERVICE, "rc_5").getContent());
    }

    @Test
    public void chatOpenedFromPushWhileDisconnectedConnectsAgainAndSendsTheLink() {
        login();
        // The IM connection was lost while the app was in the background.
        RongCloudListener.isLogin = false;
        String link = "http://shop.example/p?id=406";
        // The push=true query opens the screen as from a notification; the IM login must come back
        // before the link can be sent.
        ChatActivity chat = openChat("private", "rc_4", link, "push", "true");
        waitForImLogin();
        sendLinkAndWait(chat);
        assertEquals(link, lastText(Conversation.ConversationType.PRIVATE, "rc_4").getContent());
    }

    @Test
    public void chatTapsOnAnUnknownPortraitAPlainLinkOrAFileAreLeftToTheKit() {
        // No user has this IM id, so the profile request fails.
        ChatActivity chat = openChat("private", "rc_99", "http://shop.example/p?id=405");
        // The profile request for rc_99 fails, and the server's message is shown as a toast.
        waitForToast("用户不存在");
        // false means the portrait tap is declined here.
        assertFalse(chat.onUserPortraitClick(chat, Conversation.ConversationType.PRIVATE, new UserInfo("rc_99", "rc_99", null)));
        // A file whose extra is not JSON, a file with no extra and a plain shop link are all
        // declined.
        FileMessage notJson = FileMessage.obtain(Uri.parse("file:///sdcard/b.pdf"));
        notJson.setExtra("b.pdf");
        MessageContent[] plain = {TextMessage.obtain("http://shop.example/p?id=405"),
                FileMessage.obtain(Uri.parse("file:///sdcard/a.pdf")), notJson};
        for (MessageContent content : plain) {
            assertFalse(chat.onMessageClick(chat, null, Message.obtain("rc_99", Conversation.ConversationType.PRIVATE, content)));
        }
        // None of the declined taps may start an activity.
        assertNull(shadowOf(chat).getNextStartedActivity());

        String video = "http://media.example/im-video/a.mp4";
        // A text pointing at an im-video URL is handled here, and the started screen gets the URL
        // in its path extra.
        assertTrue(chat.onMessageClick(chat, null, Message.obtain("rc_99", Conversation.ConversationType.PRIVATE, TextMessage.obtain(video))));
        assertEquals(video, shadowOf(chat).getNextStartedActivity().getStringExtra("path"));
    }

    // ---------------------------------------------------------------- job 22

    @Test
    public void pushShowsNotificationAddsBadgeAndTapOpensTarget() {
        // The app's own package is in front, so the tapped intent must carry openApp false.
        topTask(mApp.getPackageName());
        MainActivity main = openMessageTab();
        // The push alias must already be stored by the time the tab is up.
        assertFalse(PreferencesUtil.getString(mApp, "getui_alias").isEmpty());
        TextView badge = tab(main).findViewById(R.id.tx_count_comment);
        assertEquals(View.GONE, badge.getVisibility());

        // badge_type comment with badge 2 targets the comment entry's counter.
        push(payload("新回复", "comment", "202").fluentPut("badge_type", "comment").fluentPut("badge", 2));
        Notification notification = notification("新回复");
        assertEquals("推送内容", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The channel named by MessageType.NOTIFICATION must exist once a push has been shown.
        assertNotNull(notificationManager().getNotificationChannel(MessageType.NOTIFICATION));
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        try {
            // Sending the content intent acts as the user's tap; PendingIntent.send throws a
            // checked exception, which is rethrown as a test failure.
            notification.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The started activity is read from the application, because the pending intent was sent
        // outside any activity.
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("202", tapped.getStringExtra("id"));
        assertFalse(tapped.getBooleanExtra("openApp", true));
    }

    @Test
    public void pushActionPicksTheScreenAndOpenAppWhenAnotherAppIsInFront() {
        // A launcher task in front means the app is in the background, so every target intent must
        // carry openApp true.
        topTask("com.android.launcher");
        String url = TestServer.get().getHost() + "h5/?name=about";
        // Each case holds the action, the object, the expected screen (null when the intent names
        // no component) and the extra key that carries the object.
        Object[][] cases = {
                {"h5", url, H5Activity.class, "url"},
                {"comment", "202", CommentDetailActivity.class, "id"},
                {"post", "101", PostDetailActivity.class, "id"},
                {"product", "404", ProductDetailActivity.class, "id"},
                {"user", "4", HomePageActivity.class, "user"},
                {"my_black", null, MyPunishActivity.class, null},
                {"unknown", "1", null, null}};
        for (Object[] c : cases) {
            // All pushes are sent first; their notifications are then found by their distinct
            // titles.
            push(payload("动作" + c[0], (String) c[0], (String) c[1]));
        }
        for (Object[] c : cases) {
            // getSavedIntent reads the intent inside the PendingIntent without sending it.
            Intent intent = shadowOf(notification("动作" + c[0]).contentIntent).getSavedIntent();
            ComponentName target = intent.getComponent();
            // The unknown action still gets a notification, but its intent names no component.
            assertEquals(c[2] == null ? null : ((Class<?>) c[2]).getName(), target == null ? null : target.getClassName());
            if (c[3] != null) {
                assertEquals(c[1], intent.getStringExtra((String) c[3]));
            }
            assertTrue(intent.getBooleanExtra("openApp", false));
        }
    }

    @Test
    public void soundOnlyForUnmutedPushesMoreThan3SecondsAfterTheLastAlert() throws Exception {
        topTask(mApp.getPackageName());
        // is_mute n asks for sound. The first unmuted alert plays the app's raw push_sound with
        // vibration.
        push(payload("声音1", "post", "101").fluentPut("is_mute", "n"));
        Notification first = notification("声音1");
        // The sound URI ends in a resource id, which is resolved back to type and entry name to
        // check the file.
        int sound = Integer.parseInt(first.sound.getLastPathSegment());
        assertEquals("raw/push_sound", mApp.getResources().getResourceTypeName(sound) + "/" + mApp.getResources().getResourceEntryName(sound));
        assertEquals(Notification.DEFAULT_VIBRATE, first.defaults & Notification.DEFAULT_VIBRATE);
        // A second unmuted push right away is silent, because it falls within 3 seconds of the
        // last alert.
        push(payload("声音2", "post", "101").fluentPut("is_mute", "n"));
        assertNull(notification("声音2").sound);

        // 3.1 seconds is past the 3-second gap, so muting alone decides the next two pushes.
        Thread.sleep(3100);
        // payload defaults to is_mute y, so this push stays silent despite the gap.
        push(payload("声音3", "post", "101"));
        assertNull(notification("声音3").sound);
        push(payload("声音4", "post", "101").fluentPut("is_mute", "n"));
        // Unmuted and still past the gap, because the muted push played nothing, so this one
        // sounds.
        assertNotNull(notification("声音4").sound);

        // is_local n shows no notification but still adds its badge of 1 to the system counter,
        // which is payload's default badge_type.
        push(payload("不显示", "post", "101").fluentPut("is_local", "n").fluentPut("badge", 1));
        assertEquals(1, PreferencesUtil.getInt(mApp, "noti_system", 0));
        assertNull(notification("不显示"));
    }

    // ---------------------------------------------------------------- helpers

    private void login() {
        // Signs in as a seed user on the server and connects the IM client with the token that
        // comes back.
        RongCloudListener.connect(TestServer.loginAs("13800000001").getRctoken());
        waitForImLogin();
    }

    private static void waitForImLogin() {
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Set by RongCloudListener; nothing that needs the IM session can be trusted to
                // work before it turns true.
                return RongCloudListener.isLogin;
            }
        });
    }

    /** The launcher with its 消息 tab chosen; the other tabs' hidden views use some of the same ids. */
    private static MainActivity openMessageTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ly_tabs)).getChildAt(3).performClick();
        // The tab switch goes through the main looper, so the looper is idled before the tab is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View tab(MainActivity main) {
        return messageTab(main).getView();
    }

    private static Fragment messageTab(MainActivity main) {
        // The message tab is picked out by type among the activity's fragments. If it was never
        // created, the test fails.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageFragment) {
                return fragment;
            }
        }
        throw new AssertionError("no message tab");
    }

    /** query: more key, value pairs for the launch URI. */
    private ChatActivity openChat(String type, String targetId, String link, String... query) {
        // Builds a rong URI with the package as host and the conversation type in the path. The
        // product fields fill the chat screen's card, and the cover URL is made by swapping the
        // API path for media/green.png.
        Uri.Builder uri = Uri.parse("rong://" + mApp.getPackageName() + "/conversation/" + type).buildUpon()
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("product_name", "和田玉手镯")
                .appendQueryParameter("product_price", "1200.00")
                .appendQueryParameter("product_cover", TestServer.get().getHost().replace("rest/v1/", "media/green.png"))
                .appendQueryParameter("product_link", link);
        // query must hold key, value pairs; an odd length throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < query.length; i += 2) {
            uri.appendQueryParameter(query[i], query[i + 1]);
        }
        return Robolectric.buildActivity(ChatActivity.class, new Intent(Intent.ACTION_VIEW, uri.build())).setup().get();
    }

    /** Types into the conversation's text box and taps its 发送 button. */
    private static void sendText(ChatActivity chat, String text) {
        // The text box is taken to be the first child of the 发送 button's parent.
        View send = find(chat, "发送");
        ((EditText) ((ViewGroup) send.getParent()).getChildAt(0)).setText(text);
        send.performClick();
    }

    private static void sendLinkAndWait(final ChatActivity chat) {
        // The product card hides once the link is sent, and that is the signal polled below.
        chat.findViewById(R.id.btn_sendlink).performClick();
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.findViewById(R.id.layout_product).getVisibility() == View.GONE;
            }
        });
    }

    private static TextMessage lastText(Conversation.ConversationType type, String targetId) {
        // The newest message is expected last in the list; an empty conversation throws.
        List<Message> messages = RongIMClient.getInstance().getMessages(type, targetId);
        return (TextMessage) messages.get(messages.size() - 1).getContent();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The device's front task: GetuiIntentService tells the target screen whether the app was in front. */
    private static void topTask(String packageName) {
        // Robolectric's activity manager then reports this single task as running, with its
        // package as the one in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Front");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private static JSONObject payload(String title, String action, String object) {
        // Defaults: shown locally, muted, and a system badge of 0. Tests override single fields
        // with fluentPut.
        return new JSONObject().fluentPut("title", title).fluentPut("body", "推送内容").fluentPut("is_local", "y")
                .fluentPut("is_mute", "y").fluentPut("action", action).fluentPut("object", object)
                .fluentPut("badge_type", "system").fluentPut("badge", 0);
    }

    private static void push(JSONObject payload) {
        // Hands the UTF-8 JSON to the app's push handling; idling the looper lets the posted work,
        // such as the notification, happen before returning.
        PushManager.getInstance().sendTransmit(RuntimeEnvironment.getApplication(), payload.toJSONString().getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Notification notification(String title) {
        for (Notification n : shadowOf(notificationManager()).getAllNotifications()) {
            // String.valueOf turns a missing title into the string null, so a notification with no
            // title never matches.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    /** A notice of the signed-in user as the server keeps it, or null. */
    private static JSONObject serverNotice(int type, String id) {
        // A one-slot array lets the callback hand the body back to this method.
        final String[] body = new String[1];
        HttpParams params = new HttpParams();
        params.put("type", type);
        HttpUtil.get("sys/notifications/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                body[0] = json;
            }

            @Override
            public void onError(String msg) {
                throw new AssertionError(msg);
            }
        });
        // The request is answered asynchronously, so this method blocks here until onSuccess has
        // stored the body.
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return body[0] != null;
            }
        });
        // Only the results array of this single response is searched.
        for (Object o : JSON.parseObject(body[0]).getJSONArray("results")) {
            if (id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static void waitForToast(final String text) {
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the most recent toast counts, so an older toast with the same text does not
                // match once another has followed.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the screen, laid out as a phone would, shows a text view with this text. */
    private static View waitForText(final Activity activity, final String text) {
        final View[] found = new View[1];
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every poll lays the screen out again, so views added since the last check are
                // measured and can be found.
                found[0] = find(activity, text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static View find(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // Lists create their rows only during layout, so a fixed 720 by 4000 pass brings the rows
        // into being before the search.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 4000);
        return find(root, text);
    }

    private static View find(View view, String text) {
        // Anything not VISIBLE is pruned together with its subtree, so a TextView inside a hidden
        // parent is never returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // endsWith lets a caller give only the tail of a longer text, such as a message after its
        // sender prefix.
        if (view instanceof TextView && ((TextView) view).getText().toString().endsWith(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The enclosing view with this id (a list row or its clickable part). */
    private static View row(View view, int id) {
        // Climbs through parents until the id matches. If no ancestor has it, the cast fails when
        // the climb passes the top view.
        while (view.getId() != id) {
            view = (View) view.getParent();
        }
        return view;
    }
}
