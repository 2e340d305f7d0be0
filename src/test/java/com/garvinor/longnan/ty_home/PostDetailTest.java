/*
 * Drives the post detail and comment detail screens under Robolectric by clicking real views, then
 * checks both the screen and the backend's stored data through call. Before each test, setUp
 * clears the stored user, and most tests then log in under their own phone number. Replies arrive
 * asynchronously, so every check waits on rows, toasts or selection states rather than reading
 * views at once. open is the shared entry: it checks the intent's target, builds the detail and
 * blocks until the head text and all three rows are present. The last tests skip the activity flow
 * and bind PostHeadNormalAdapter directly or parcel a comment bean.
 */
package com.garvinor.longnan.ty_home;

import static com.garvinor.longnan.ty_home.HomePostsTest.call;
import static com.garvinor.longnan.ty_home.HomePostsTest.popup;
import static com.garvinor.longnan.ty_home.HomePostsTest.row;
import static com.garvinor.longnan.ty_home.HomePostsTest.waitForToast;
import static com.garvinor.longnan.ty_home.HomePostsTest.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvinor.longnan.R;
import com.garvinor.longnan.TestServer;
import com.garvinor.longnan.app.MainActivity;
import com.garvinor.longnan.ty_home.adapter.PostHeadNormalAdapter;
import com.garvinor.longnan.ty_home.bean.DetailCommentsBean;
import com.garvinor.longnan.ty_home.bean.PostBean;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** PostDetailActivity (job 8) and CommentDetailActivity (job 9). */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    @Before
    public void setUp() {
        TestServer.get();
        // Clears any stored user so a login from an earlier test does not carry over; tests that
        // need a user call loginAs themselves.
        AppConfigUtil.setUserInfo(null);
    }

    /** The detail once its head and its comments (which rebind the thumbs row) have arrived. */
    private static PostDetailActivity open(Intent intent, String text) {
        // Fails early if the intent would start some other screen, for example when a clicked row
        // opens a different activity than the detail.
        assertEquals(PostDetailActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the detail begins its own loads here and the
        // waits below cover them.
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        final RecyclerView list = detail.findViewById(R.id.recycler);
        // The head must show the post's text before the row count is checked.
        waitRow(list, text);
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A count of three means the comments have loaded as well, so callers can query
                // the thumbs views after their final rebind.
                return list.getAdapter().getItemCount() == 3; // head, thumbs, comments
            }
        });
        return detail;
    }

    @Test
    public void detailLikesThumbsCommentsAndOpensTheCommentsDetail() {
        TestServer.loginAs("13800000005");
        // Opens the detail the way a user does: a click on a row of home page "11" makes
        // MainActivity start an intent, and open then runs that intent.
        MainActivity main = HomePostsTest.main();
        row(HomePostsTest.page(main, "11"), "龙南围屋入选文化遗产名录").performClick();
        PostDetailActivity detail = open(shadowOf(main).getNextStartedActivity(), "龙南围屋入选文化遗产名录");
        RecyclerView list = detail.findViewById(R.id.recycler);

        TextView up = HomePostsTest.lay(list).findViewById(R.id.tx_thumb_up);
        // Reads the current count so the check after the tap holds whatever count earlier runs
        // left behind; for example, 7 must become "8".
        int ups = Integer.parseInt(up.getText().toString());
        up.performClick();
        waitForToast("点赞成功");
        assertEquals("" + (ups + 1), up.getText().toString());
        assertTrue(up.isSelected());

        // For this viewer, the menu hides delete; ownerDeletesOwnPostFromItsMenu shows the
        // reverse, where the owner sees delete and report is hidden.
        detail.findViewById(R.id.img_right).performClick();
        assertEquals(View.GONE, popup().findViewById(R.id.ly_delete).getVisibility());
        popup().findViewById(R.id.ly_fancy).performClick();
        // The label turns to 取消收藏 only after the favourite is saved, and the server's favorites
        // list is checked afterwards as well.
        HomePostsTest.waitFor((TextView) popup().findViewById(R.id.tx_fancy), "取消收藏");
        assertTrue(call(false, "favorites/", "type", "post").toJSONString().contains("龙南围屋入选文化遗产名录"));

        // nanoTime makes the text unique, so waitRow finds this run's comment and not one stored
        // by an earlier run.
        String txt = "围屋值得一看 " + System.nanoTime();
        EditText input = detail.findViewById(R.id.ed_comment_txt);
        input.setText(txt);
        detail.findViewById(R.id.btn_send).performClick();
        waitForToast("评论成功");
        // A successful send empties the input.
        assertEquals("", input.getText().toString());
        // The comments are a list inside the list; a reply starts from a comment's own screen.
        waitRow(list, txt);
        // The parent of tx_title is the comments row, and its nested recycler holds the individual
        // comment items.
        RecyclerView comments = ((View) list.findViewById(R.id.tx_title).getParent()).findViewById(R.id.recycler);
        row(comments, txt).findViewById(R.id.ly_item).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), next.getComponent().getClassName());
        // Besides the target class, the intent must carry source_id, which
        // commentDetailRepliesToAReplyOrToTheComment also passes when it builds the comment screen
        // directly.
        assertEquals("4", next.getStringExtra("source_id"));
    }

    @Test
    public void ownerDeletesOwnPostFromItsMenu() {
        TestServer.loginAs("13800000001");
        // Creates a fresh post through the API so the deletion touches no shared data; the
        // returned id is used both to open the post and to verify its removal.
        String id = call(true, "post/add/", "desc", "马上删除的帖子", "category", "12").getString("id");
        PostDetailActivity detail = open(new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra("id", id), "马上删除的帖子");
        detail.findViewById(R.id.img_right).performClick();
        assertEquals(View.GONE, popup().findViewById(R.id.ly_impeach).getVisibility());
        popup().findViewById(R.id.ly_delete).performClick();
        // The confirmation is a second layer inside the popup, and nothing is deleted until its 删除
        // row is clicked.
        waitRow((ViewGroup) popup().findViewById(R.id.ly_confirm_delete), "删除").performClick();
        waitForToast("删除成功");
        // After deleting, the detail closes itself and leaves RESULT_OK for the screen that
        // started it.
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The backend now answers 帖子不存在 for the id, which shows the post was removed and not only
        // hidden on screen.
        assertEquals("帖子不存在", call(false, "post/detail/", "id", id).getString("error"));
    }

    @Test
    public void commentDetailRepliesToAReplyOrToTheComment() {
        TestServer.loginAs("13800000005");
        // As PostDetailActivity opens a comment of post 102, whose owner is user 1.
        CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class)
                        .putExtra("id", "202").putExtra("source_id", "1")).setup().get();
        ViewGroup list = detail.findViewById(R.id.recycler);
        View reply = waitRow(list, "龙南公园");
        // img_source appears on the comment's own row and stays hidden on a reply row like the one
        // checked next.
        assertEquals(View.VISIBLE, reply.findViewById(R.id.img_source).getVisibility());
        assertEquals(View.GONE, row(list, "回复 龙南小王：谢谢//龙南公园").findViewById(R.id.img_source).getVisibility());

        EditText input = detail.findViewById(R.id.ed_comment_txt);
        // Tapping a reply row makes it the reply target, and the hint names the person being
        // answered.
        reply.findViewById(R.id.ly_item).performClick();
        assertEquals("回复 龙南小王", input.getHint().toString());
        String txt = "好的 " + System.nanoTime();
        input.setText(txt);
        detail.findViewById(R.id.btn_send).performClick();
        waitForToast("回复成功");
        // After the send, the hint falls back to plain 回复, so the next message is not aimed at the
        // same reply.
        assertEquals("回复", input.getHint().toString());
        // A new reply is shown in the same form as the existing ones: 回复 name：text//comment.
        assertNotNull(waitRow(list, "回复 龙南小王：" + txt + "//龙南公园"));

        // Tapping the comment itself drops the reply target.
        row(list, "龙南公园").findViewById(R.id.ly_item).performClick();
        row(list, "在哪个公园？").findViewById(R.id.ly_item).performClick();
        txt = "顶 " + System.nanoTime();
        input.setText(txt);
        detail.findViewById(R.id.btn_send).performClick();
        // Only checks that the sent text appears somewhere in the list.
        assertNotNull(waitRow(list, txt));
    }

    /**
     * Builds the detail intent for a post id in the form open expects.
     */
    private static Intent detail(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("id", id);
    }

    /**
     * The click reaches the server first and the selected state changes only afterwards, so this
     * polls until the state matches.
     */
    private static void waitSelected(final View view, final boolean selected) {
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.isSelected() == selected;
            }
        });
    }

    /** The comments list inside the detail's list. */
    private static RecyclerView comments(RecyclerView list) {
        // Looks the nested list up again on every call because rebinding the rows can replace
        // their views.
        return ((View) HomePostsTest.lay(list).findViewById(R.id.tx_title).getParent()).findViewById(R.id.recycler);
    }

    @Test
    public void replyTargetSendsAReplyNotAComment() {
        TestServer.loginAs("13919190603");
        PostDetailActivity detail = open(detail("102"), "今天天气不错，去龙南公园走走");
        // The post's comment count before sending; a reply to comment 202 must leave it unchanged.
        int comments = call(false, "comments/", "type", "post", "id", "102").getIntValue("count");
        // Sets the reply target directly, the same effect a tapped comment has, with the third
        // argument left null.
        detail.setReply("回复 龙南小王", "202", null);
        final EditText input = detail.findViewById(R.id.ed_comment_txt);
        String txt = "在龙南公园 " + System.nanoTime();
        input.setText(txt);
        detail.findViewById(R.id.btn_send).performClick();
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The hint returning to 评论 marks that the send has finished and the target has
                // been cleared.
                return "评论".equals(input.getHint().toString());
            }
        });
        // The text is listed under comment 202's replies, and the check below confirms the post
        // gained no new comment.
        assertTrue(call(false, "comment/replys/", "comment_id", "202").toJSONString().contains(txt));
        assertEquals(comments, call(false, "comments/", "type", "post", "id", "102").getIntValue("count"));
    }

    @Test
    public void thumbsStayWhenMoreCommentsLoad() {
        TestServer.loginAs("13919190604");
        String id = call(true, "post/add/", "desc", "十一条评论的帖子", "category", "12").getString("id");
        // Eleven comments give the load-more step something to fetch after the first page.
        for (int i = 1; i <= 11; i++) {
            call(true, "action/comment/", "id", id, "type", "post", "txt", "第" + i + "条评论");
        }
        PostDetailActivity detail = open(detail(id), "十一条评论的帖子");
        final RecyclerView list = detail.findViewById(R.id.recycler);
        View up = HomePostsTest.lay(list).findViewById(R.id.tx_thumb_up);
        up.performClick();
        waitSelected(up, true);
        // This row is found before any further load, so 第11条评论 is among the first page's rows.
        View commentUp = row(comments(list), "第11条评论").findViewById(R.id.tx_thumb_up);
        commentUp.performClick();
        waitSelected(commentUp, true);

        // autoLoadmore returns true when it starts a load, and the wait below expects all 11
        // comments to be present afterwards.
        assertTrue(((SmartRefreshLayout) detail.findViewById(R.id.ly_refresh)).autoLoadmore());
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments(list).getAdapter().getItemCount() == 11;
            }
        });
        // The views are fetched again after the load because the rows were rebound, and the
        // selection and the count of 1 must survive that rebind.
        TextView upAfter = HomePostsTest.lay(list).findViewById(R.id.tx_thumb_up);
        assertTrue(upAfter.isSelected());
        assertEquals("1", upAfter.getText().toString());
        TextView commentUpAfter = row(comments(list), "第11条评论").findViewById(R.id.tx_thumb_up);
        assertTrue(commentUpAfter.isSelected());
        assertEquals("1", commentUpAfter.getText().toString());
    }

    @Test
    public void broadcasterFollowedThenUnfollowedFromTheDetail() {
        TestServer.loginAs("13919190605");
        PostDetailActivity detail = open(detail("105"), "小美昨晚的歌唱得真好");
        RecyclerView list = detail.findViewById(R.id.recycler);
        // The follow button sits inside the broadcaster block of the head row.
        View focus = HomePostsTest.lay(list).findViewById(R.id.ly_broadcaster).findViewById(R.id.img_focus);
        assertFalse(focus.isSelected());
        focus.performClick();
        waitSelected(focus, true);
        focus.performClick();
        waitSelected(focus, false);
        // After a follow and an unfollow, the follow favourites no longer list 主播小美.
        assertFalse(call(false, "favorites/", "type", "follow").toJSONString().contains("主播小美"));
    }

    @Test
    public void moreDoesNothingWithoutTheDetail() {
        // Without a login and with an id that has no post, the detail never receives its data.
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, detail("999999")).setup().get();
        detail.findViewById(R.id.img_right).performClick();
        // The first tap on the menu button only shows the 帖子不存在 toast.
        waitForToast("帖子不存在");
        detail.findViewById(R.id.img_right).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The second tap must not show a menu: either no popup was ever created or the popup is
        // not showing.
        assertTrue(pop == null || !pop.isShowing());
    }

    @Test
    public void commentTravelsInAnIntent() {
        // fastjson builds the bean from the backend's JSON; the bean is then written into an
        // Intent parcel and read back, so a non-serializable field in it or its nested obj fails
        // here.
        DetailCommentsBean comment = JSONObject.parseObject(
                call(false, "comment/detail/", "id", "202").toJSONString(), DetailCommentsBean.class);
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("comment", comment).writeToParcel(parcel, 0);
        // Rewinds the parcel before reading; otherwise createFromParcel would start at the end of
        // the written data.
        parcel.setDataPosition(0);
        DetailCommentsBean read = (DetailCommentsBean) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("comment");
        parcel.recycle();
        // The nested post survives the round trip along with its id.
        assertEquals("102", read.getObj().getId());
    }

    private static View bindHead(FragmentActivity host, JSONObject post) {
        // Reparses the post JSON into a PostBean, so edits the test makes to the JSONObject reach
        // the adapter.
        PostHeadNormalAdapter adapter = new PostHeadNormalAdapter(host, JSONObject.parseObject(post.toJSONString(), PostBean.class));
        // View type 0 and position 0 build the head without any RecyclerView, with a bare
        // FrameLayout as the parent.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder.itemView;
    }

    @Test
    public void headShowsPartsWithoutTextOrBigImage() {
        JSONObject post = call(false, "post/detail/", "id", "102");
        JSONArray contents = post.getJSONArray("contents");
        // green and blue hold the URLs the viewer should receive: the first part's big_image, and
        // the second part's plain image because its big_image is removed below.
        String green = contents.getJSONObject(0).getString("big_image");
        String blue = contents.getJSONObject(1).getString("image");
        // Its second part, a picture, comes with neither text nor a big image.
        contents.getJSONObject(1).remove("txt");
        contents.getJSONObject(1).remove("big_image");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View head = bindHead(host, post);
        assertEquals("今天天气不错，去龙南公园走走", ((TextView) head.findViewById(R.id.tx_content)).getText().toString());
        ((ViewGroup) head.findViewById(R.id.nine_grid_view)).getChildAt(1).performClick();
        // Tapping the second cell starts the viewer with every picture's URL in order, using image
        // where big_image is missing.
        assertEquals(Arrays.asList(green, blue), shadowOf(host).getNextStartedActivity().getStringArrayListExtra("list"));

        contents.remove(0);
        // Once the first part is gone, no remaining part has text, so tx_content is hidden.
        assertEquals(View.GONE, bindHead(host, post).findViewById(R.id.tx_content).getVisibility());
    }
}
