/*
 * Robolectric tests drive the product, resale, points and charge screens against a TestServer.
 * Each test logs into that server and calls it directly, then compares what the screens show with
 * server state such as the point balance. Each test builds activities with Robolectric, finds its
 * fragment pages by their arguments, and uses helpers that look views up by id on an activity or a
 * view. The helpers lay the tree out at a fixed size so list rows exist, and poll with waitUntil
 * until asynchronous HTTP answers reach the UI. Names built from System.nanoTime keep rows left by
 * earlier runs from matching.
 */
package com.garvinor.longnan.ty_mine;

import static com.garvinor.longnan.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.TestServer;
import com.garvinor.longnan.ty_market.ProductDetailActivity;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.longnan.wxapi.WXPayEntryActivity;
import com.garvinor.utils.QiNiuUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

/** My products, resale, points and charging (jobs 28, 29, 31, 32). */
@RunWith(RobolectricTestRunner.class)
public class MyProductPointTest {
    /**
     * The resale tests use this row as the second item. Sorting must reorder it against the new
     * resale, and the keyword search and the 700 to 800 price filter must hide it.
     */
    private static final String SEED_RESALE = "观音挂件，寓意平安"; // user 1's, 1280, product on sale

    @Before
    public void setUp() {
        TestServer.get();
        // Clears the stored user info so no login carries over from an earlier test; each test
        // logs in itself.
        AppConfigUtil.setUserInfo(null);
    }

    @After
    public void tearDown() {
        // paidChargeIsCreditedOnce turns both paid flags on. Resetting them here keeps later tests
        // getting unpaid answers from WeChat and Alipay.
        WXAPIFactory.setTestPaid(false);
        PayTask.setTestPaid(false);
    }

    /** Job 28: a shop user posts a product from My products; what is missing is refused first. */
    @Test
    public void postedProductShowsInMyProducts() throws Exception {
        TestServer.loginAs("13800000004");
        // Read from the server before posting; a successful post must cost exactly 10 points,
        // checked after the post finishes.
        int before = balance();
        MyProductListActivity list = Robolectric.buildActivity(MyProductListActivity.class).setup().get();
        // The page whose "status" argument is 1 is the on-sale tab, where the new product must
        // appear.
        View selling = page(list, "status", 1);
        click(selling, R.id.layout_add_new);
        // The request intent is kept so the same intent can later be handed back to the list as a
        // result.
        Intent request = shadowOf(list).getNextStartedActivity();
        AddOrEditProductActivity add = Robolectric.buildActivity(AddOrEditProductActivity.class, request).setup().get();

        // Posting with nothing filled in checks one field per click: description first, then
        // images, then category. Each click must report only the first thing still missing.
        click(add, R.id.btn_post);
        assertEquals("请填写产品描述", ShadowToast.getTextOfLatestToast());
        // nanoTime modulo 100000 gives a suffix of up to five digits, so repeated runs on one
        // server post distinct names.
        String name = "新品摆件" + System.nanoTime() % 100000;
        type(add, R.id.edit_desc, name + "，雕工细");
        click(add, R.id.btn_post);
        assertEquals("请上传至少一张图片", ShadowToast.getTextOfLatestToast());
        // With none set, the picker is closed without a choice, and the grid must keep its cell
        // count unchanged.
        pickPhoto(add, true); // nothing chosen: the add-photo cell stays
        pickPhoto(add, false);
        click(add, R.id.btn_post);
        assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());
        click(add, R.id.layout_category);
        ((ViewGroup) popup().findViewById(R.id.list_parent)).getChildAt(2).findViewById(R.id.layout_item).performClick();
        assertEquals("摆件", text(add, R.id.tx_category));
        type(add, R.id.edit_price, "1234");
        click(add, R.id.btn_post);
        // Posting is asynchronous, so the activity finishing is the signal that the server
        // accepted it.
        waitUntil(finishing(add));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before - 10, balance());

        // Returning RESULT_OK for the captured request lets the list pick up the new product. The
        // row is then found by name and its price read with the currency prefix.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("¥ 1234", text(waitRow(selling, name), R.id.text_price));
    }

    /** MyProductListFragment's status actions in edit mode: off sale, on sale again (costs points), delete; the failed tab. */
    @Test
    public void statusActionsMoveProductsBetweenTabs() {
        TestServer.loginAs("13800000002");
        String name = "上下架" + System.nanoTime() % 100000;
        // The product is made directly on the server, so the test starts from a known on-sale row
        // without going through the post screen.
        TestServer.call(true, "product/add/", "desc", name, "images", "jade.png", "category", "30");
        MyProductListActivity list = Robolectric.buildActivity(MyProductListActivity.class).setup().get();
        // Status 1 is on sale, status 2 is the off-sale tab, and status 0 is the failed tab, which
        // already holds a seeded row.
        View selling = page(list, "status", 1);
        View sold = page(list, "status", 2);
        View failed = page(list, "status", 0);

        // layout_manage_product switches the page into edit mode, where row taps select rows
        // instead of opening them.
        click(selling, R.id.layout_manage_product);
        assertEquals("下架", text(selling, R.id.text_off));
        // The off-sale action with no row selected must be refused with a toast before any popup
        // opens.
        click(selling, R.id.text_off);
        assertEquals("您还没有选择产品", ShadowToast.getTextOfLatestToast());
        tap(selling, name);
        // The select-all label carries the number of selected rows; one tap gives 1.
        assertEquals("全选（1）", text(selling, R.id.text_select_all));
        click(selling, R.id.text_off);
        assertEquals("确定下架这1件宝贝", text(popup(), R.id.tx_content));
        click(popup(), R.id.tx_confirm);
        waitToast("已下架1件宝贝");
        waitGone(selling, name);

        // Putting a product back on sale costs points, so the balance is read just before.
        int before = balance();
        click(sold, R.id.layout_manage_product);
        assertEquals("上架", text(sold, R.id.text_off));
        tap(sold, name);
        click(sold, R.id.text_off);
        assertEquals("上架每件宝贝需10豆豆", text(popup(), R.id.tx_tip));
        click(popup(), R.id.tx_confirm);
        waitToast("上架成功");
        waitGone(sold, name);
        assertEquals(before - 10, balance());

        // The on-sale tab is still in edit mode from the first step, so this tap selects the row
        // instead of opening it.
        tap(selling, name);
        click(selling, R.id.text_delete);
        click(popup(), R.id.tx_confirm);
        waitToast("删除成功");
        waitGone(selling, name);

        // The failed tab offers no off or on action, and its rows hide the edit button. INVISIBLE
        // rather than GONE keeps the button's space in the row.
        click(failed, R.id.layout_manage_product);
        assertEquals(View.GONE, failed.findViewById(R.id.text_off).getVisibility());
        assertEquals(View.INVISIBLE, waitRow(failed, "弥勒佛吊坠").findViewById(R.id.text_edit).getVisibility());
    }

    /** AddOrEditProductActivity's edit mode: the product's values (video included) are loaded and saved back. */
    @Test
    public void editModeLoadsAndSavesProduct() {
        TestServer.loginAs("13800000004");
        String name = "编辑挂件" + System.nanoTime() % 100000;
        // The video value is a server key, so the edit screen can show and keep an existing video.
        String id = TestServer.call(true, "product/add/", "desc", name, "images", "jade.png", "category", "30",
                "size", "30*20", "video", "product-add--" + name).getString("id");
        // Snapshot of the stored product, used after saving to prove the images and the video were
        // sent back unchanged.
        JSONObject old = TestServer.call(false, "product/detail4edit/", "id", id);
        MyProductListActivity list = Robolectric.buildActivity(MyProductListActivity.class).setup().get();
        View selling = page(list, "status", 1);
        waitRow(selling, name).findViewById(R.id.text_edit).performClick();
        Intent request = shadowOf(list).getNextStartedActivity();
        AddOrEditProductActivity edit = Robolectric.buildActivity(AddOrEditProductActivity.class, request).setup().get();
        // The post button reads "完成" only once the product's details are loaded, so the fields are
        // filled before they are checked.
        waitUntil(shows(edit, R.id.btn_post, "完成"));
        assertEquals(View.GONE, edit.findViewById(R.id.layout_tips).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_video).getVisibility());
        assertEquals(name, text(edit, R.id.edit_desc));
        assertEquals("摆件", text(edit, R.id.tx_category));
        // The stored size "30*20" is split, and its second part, 20, goes into the width field.
        assertEquals("20", text(edit, R.id.edit_width));

        type(edit, R.id.edit_price, "99.5");
        click(edit, R.id.btn_post);
        waitUntil(finishing(edit));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JSONObject saved = TestServer.call(false, "product/detail4edit/", "id", id);
        // The typed 99.5 comes back from the server with two decimals, and size, images and video
        // stay as loaded.
        assertEquals("99.50", saved.getString("price"));
        assertEquals("30*20", saved.getString("size"));
        assertEquals(old.getJSONArray("images"), saved.getJSONArray("images"));
        assertEquals(old.getString("video"), saved.getString("video"));
    }

    /** AddOrEditProductActivity: after a refused post or a failed upload, the retry sends each image and the kept video once. */
    @Test
    public void failedEditIsRetriedWithEachImageOnce() throws Exception {
        TestServer.loginAs("13800000004");
        String name = "重试挂件" + System.nanoTime() % 100000;
        String id = TestServer.call(true, "product/add/", "desc", name, "images", "jade.png", "category", "30",
                "video", "product-add--" + name).getString("id");
        String video = TestServer.call(false, "product/detail4edit/", "id", id).getString("video");

        AddOrEditProductActivity edit = openEdit(id);
        // "1.2.3" must fail the price check. The retry with a valid price must then succeed and
        // still carry the untouched video key.
        type(edit, R.id.edit_price, "1.2.3");
        click(edit, R.id.btn_post);
        waitToast("价格格式不正确");
        type(edit, R.id.edit_price, "88");
        click(edit, R.id.btn_post);
        waitUntil(finishing(edit));
        assertEquals(video, TestServer.call(false, "product/detail4edit/", "id", id).getString("video"));

        edit = openEdit(id);
        // Adds a second picture next to the one already stored, so the retry below has a new image
        // to upload.
        pickPhoto(edit, false);
        // Dropping the fetched token makes the first upload fail; the screen must then ask for a
        // token again, awaited below.
        uploadToken(edit, true); // its request failed
        click(edit, R.id.btn_post);
        waitToast("当前网络不佳，上传图片失败");
        uploadToken(edit, false); // asked for again
        click(edit, R.id.btn_post);
        waitUntil(finishing(edit));
        // Two images means the stored one was kept and the new one was added once, not twice,
        // across the failed and the retried post.
        assertEquals(2, TestServer.call(false, "product/detail4edit/", "id", id).getJSONArray("images").size());

        edit = openEdit(id);
        // The video is replaced. Deleting it and tapping add starts a picker for a result, which
        // is answered with a path and a duration. The path points at the PNG that pickPhoto wrote.
        click(edit, R.id.img_video_delete);
        click(edit, R.id.layout_add);
        File clip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jade.png");
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("path", clip.getPath()).putExtra("duration", "00:03"));
        uploadToken(edit, true);
        click(edit, R.id.btn_post);
        waitToast("当前网络不佳，上传视频失败");
        uploadToken(edit, false);
        click(edit, R.id.btn_post);
        waitUntil(finishing(edit));
        JSONObject saved = TestServer.call(false, "product/detail4edit/", "id", id);
        // Still two images after the video retry, and the video key differs from the first one, so
        // the new clip was uploaded and saved.
        assertEquals(2, saved.getJSONArray("images").size());
        assertFalse(video.equals(saved.getString("video")));
    }

    /** MyProductListFragment: first-page answers that cross (quick typing) replace the rows; the tag filter waits for the app config. */
    @Test
    public void crossingFirstPagesReplaceRows() throws Exception {
        TestServer.loginAs("13800000004");
        String prefix = "叠页" + System.nanoTime() % 100000 + "号";
        StringBuilder ids = new StringBuilder();
        // Eleven products is more than one page, so the keyword search below gets a full first
        // page and more behind it.
        for (int i = 0; i < 11; i++) { // more than a page
            ids.append(i > 0 ? "," : "").append(TestServer.call(true, "product/add/", "desc", prefix + i,
                    "images", "jade.png", "category", "30").getString("id"));
        }
        // The comma-joined ids move all eleven off sale in one call, into the tab whose status is
        // 2.
        TestServer.call(false, "product/sold/", "ids", ids.toString()); // off sale, out of the market

        // A slow network: the app config is not in yet when the tag filter is tapped.
        TestServer.forgetAppConfig();
        // Four tasks that block on this latch are queued on the app's HTTP executor. They hold
        // back the screen's requests, including the app config, until the latch is released.
        final CountDownLatch slow = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            http().execute(new Runnable() {
                public void run() {
                    try {
                        slow.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            });
        }
        View sold;
        try {
            sold = page(Robolectric.buildActivity(MyProductListActivity.class).setup().get(), "status", 2);
            click(sold, R.id.layout_sort_tag);
        } finally {
            // Released in finally, so the blocked tasks end even if building the screen throws;
            // otherwise they would keep holding the executor.
            slow.countDown();
        }
        // The row of the last-made product appears only after the held-back requests, including
        // the config, have come in.
        waitRow(sold, prefix + 10);

        // Two keyword queries in a row both start a first-page load. Whichever answer lands last
        // must replace the rows, not add to them.
        type(sold, R.id.ed_keyword, prefix.substring(0, prefix.length() - 1));
        type(sold, R.id.ed_keyword, prefix);
        // Done only when no HTTP task runs or waits and the main looper is idle, so every answer
        // has reached the adapter.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return http().getActiveCount() == 0 && http().getQueue().isEmpty()
                        && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
        // Ten rows is one page of the eleven matches; rows appended from both answers would give
        // more.
        assertEquals(10, ((RecyclerView) sold.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    /** Job 29: a product put up for resale from its detail shows in My resale, is sorted, searched, filtered and deleted. */
    @Test
    public void resaleFromProductDetailShowsInMyResale() {
        TestServer.loginAs("13800000001");
        // The resale flow writes to external storage, so both storage permissions are granted up
        // front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The WeChat timeline share after a resale is not run: the host can't decode into MediaStore.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
            }
        });
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("id", "404")).setup().get();
        // The resale button is used only once the detail screen's list has rows, meaning the
        // product is loaded.
        waitUntil(hasRows(detail.findViewById(R.id.recycler)));
        click(detail, R.id.ly_resale);
        String desc = "转售佛公" + System.nanoTime() % 100000;
        type(popup(), R.id.ed_price, "777");
        type(popup(), R.id.ed_desc, desc);
        click(popup(), R.id.tx_confirm);
        waitToast("准备跳转微信...");

        MyResaleListActivity resale = Robolectric.buildActivity(MyResaleListActivity.class).setup().get();
        View onSale = page(resale, "status", 1);
        // The new resale shows in the on-sale tab with the resale price and its suffix, and is
        // absent from the status 2 tab.
        assertEquals("¥ 777（转售价）", text(waitRow(onSale, desc), R.id.text_price));
        waitRow(onSale, SEED_RESALE);
        assertNull(row(page(resale, "status", 2), desc));

        // Each sort gives an order the list did not show before, so each wait sees its own answer.
        click(onSale, R.id.layout_sort_time);
        waitUntil(before(onSale, SEED_RESALE, desc));
        click(onSale, R.id.layout_sort_price);
        waitUntil(before(onSale, desc, SEED_RESALE));

        // The keyword matches only the new resale, so the seed row must leave the list. Clearing
        // the keyword must bring it back.
        type(onSale, R.id.ed_keyword, desc);
        waitGone(onSale, SEED_RESALE);
        click(onSale, R.id.img_clear_keyword);
        waitRow(onSale, SEED_RESALE);
        // A 700 to 800 price range keeps the 777 resale and drops the seed row.
        click(onSale, R.id.layout_sort_tag);
        type(popup(), R.id.edit_price_min, "700");
        type(popup(), R.id.edit_price_max, "800");
        click(popup(), R.id.btn_confirm);
        waitGone(onSale, SEED_RESALE);

        // Deleting in edit mode needs a selected row and a confirmed popup, and the row must then
        // leave the list.
        click(onSale, R.id.layout_manage_product);
        tap(onSale, desc);
        click(onSale, R.id.text_delete);
        click(popup(), R.id.tx_confirm);
        waitToast("删除成功");
        waitGone(onSale, desc);
    }

    /** MyResaleListFragment's selection in edit mode: row taps toggle, select all fills and clears, leaving edit mode drops it. */
    @Test
    public void resaleSelectionInEditMode() {
        TestServer.loginAs("13800000001");
        MyResaleListActivity resale = Robolectric.buildActivity(MyResaleListActivity.class).setup().get();
        View onSale = page(resale, "status", 1);
        // Outside edit mode a row tap opens the product detail. The row count, taken now that rows
        // are loaded, is what select-all should reach.
        tap(onSale, SEED_RESALE);
        int count = ((RecyclerView) onSale.findViewById(R.id.recycler)).getAdapter().getItemCount();
        assertEquals(ProductDetailActivity.class.getName(),
                shadowOf(resale).getNextStartedActivity().getComponent().getClassName());

        click(onSale, R.id.layout_manage_product);
        // Edit mode hides the tabs, so the user cannot switch pages while rows are selected.
        assertEquals(View.GONE, resale.findViewById(R.id.sliding_tabs).getVisibility());
        click(onSale, R.id.text_delete);
        click(popup(), R.id.tx_confirm);
        assertEquals("您还没有选择产品", ShadowToast.getTextOfLatestToast());

        TextView all = onSale.findViewById(R.id.text_select_all);
        tap(onSale, SEED_RESALE);
        assertEquals("全选（1）", all.getText().toString());
        View tick = row(onSale, SEED_RESALE).findViewById(R.id.img_select);
        // A selected row shows its tick and marks it selected; a second tap clears both and the
        // count returns to 0.
        assertTrue(tick.isShown() && tick.isSelected());
        tap(onSale, SEED_RESALE);
        assertEquals("全选（0）", all.getText().toString());
        // Select-all toggles: the first click selects every row and marks the label selected, and
        // the second clears both.
        all.performClick();
        assertEquals("全选（" + count + "）", all.getText().toString());
        assertTrue(all.isSelected());
        all.performClick();
        assertEquals("全选（0）", all.getText().toString());
        assertFalse(all.isSelected());

        // A row is selected before leaving edit mode. The test then checks that text_right drops
        // the selection, hides the edit bar and shows the tabs again.
        tap(onSale, SEED_RESALE);
        click(resale, R.id.text_right);
        assertEquals("全选（0）", all.getText().toString());
        assertEquals(View.GONE, onSale.findViewById(R.id.layout_edit).getVisibility());
        assertEquals(View.VISIBLE, resale.findViewById(R.id.sliding_tabs).getVisibility());
    }

    /** Job 31: My points shows the balance, what points are for and how to earn them, and the flow. */
    @Test
    public void myPointsShowsBalanceUsageAndFlow() {
        TestServer.loginAs("13800000001");
        // A reward of 1 point creates a flow entry. The balance is read afterwards, so the shown
        // balance must already include it.
        TestServer.call(true, "reward/add/", "target_user", "3", "amount", "1");
        String balance = String.valueOf(balance());
        MyPointActivity points = Robolectric.buildActivity(MyPointActivity.class).setup().get();
        waitUntil(shows(points, R.id.tx_point, balance));
        // Both rows must appear on the page whose "type" argument is 2. The type 1 page must list
        // the charge row with its rate.
        waitRow(page(points, "type", 2), "打赏");
        waitRow(page(points, "type", 2), "发布/上架宝贝");
        assertEquals("1元=10豆豆", text(waitRow(page(points, "type", 1), "充值"), R.id.tx_count));

        // text_right opens the flow list; its intent is taken from the points activity and started
        // by hand.
        click(points, R.id.text_right);
        PointFlowActivity flow = Robolectric.buildActivity(PointFlowActivity.class,
                shadowOf(points).getNextStartedActivity()).setup().get();
        View newest = waitRow(flow.findViewById(android.R.id.content), "打赏 主播小美");
        assertEquals("-1豆豆", text(newest, R.id.tx_amount));
        // The reward row is a deduction: the amount carries a minus sign and its view is not
        // selected.
        assertFalse(newest.findViewById(R.id.tx_amount).isSelected());
    }

    /**
     * Job 32: charging from My points reaches WeChat and Alipay, which answer unpaid; the balance
     * stays, also when the app reports an unpaid order as paid.
     */
    @Test
    public void unpaidChargeKeepsBalance() {
        TestServer.loginAs("13800000001");
        int before = balance();
        MyPointActivity points = Robolectric.buildActivity(MyPointActivity.class).setup().get();
        click(points, R.id.btn_charge);
        PointChargeActivity charge = Robolectric.buildActivity(PointChargeActivity.class,
                shadowOf(points).getNextStartedActivity()).setup().get();
        // With both paid flags off, WeChat answers unpaid. Its answer screen finishes with a
        // cancel toast, and Alipay then reports failure.
        choose(charge);
        WXPayEntryActivity wx = payByWechat(charge);
        assertTrue(wx.isFinishing());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        click(charge, R.id.btn_alipay);
        waitToast("支付失败");

        // A success answer (errCode 0) for the order WeChat answered unpaid credits nothing.
        Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(wx.getIntent()).putExtra("_wxapi_resp_errcode", 0)).setup();
        waitToast("订单不存在或已处理");
        // Nor does a direct pay_ok for an Alipay order that was never paid.
        String alipay = TestServer.call(true, "blance/prepare_charge/", "type", "1", "amount", "6").getString("order_info");
        try {
            // call(true, ...) is expected to throw an AssertionError carrying the server's
            // refusal. Reaching the next line would mean the order was credited.
            TestServer.call(true, "blance/pay_ok/", "resp", alipay);
            throw new IllegalStateException("an unpaid order was credited");
        } catch (AssertionError e) {
            assertEquals("订单不存在或已处理", e.getMessage());
        }
        // Balance must equal the starting value after every refused path above.
        assertEquals(before, balance());
    }

    /** PointChargeActivity's result handling: no choice is refused; a paid order is credited once and shown. */
    @Test
    public void paidChargeIsCreditedOnce() {
        TestServer.loginAs("13800000001");
        int before = balance();
        PointChargeActivity charge = Robolectric.buildActivity(PointChargeActivity.class).setup().get();
        // Both SDKs now answer paid. Paying before choosing an amount must still be refused with a
        // toast.
        WXAPIFactory.setTestPaid(true);
        PayTask.setTestPaid(true);
        click(charge, R.id.btn_wechat);
        waitToast("请选择充值金额");

        choose(charge);
        WXPayEntryActivity wx = payByWechat(charge);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The first choice is worth 60 points, so one paid WeChat charge raises the shown balance
        // by 60.
        waitUntil(shows(charge, R.id.tx_point, "剩余：" + (before + 60) + "豆豆"));
        // The same answer delivered again credits nothing more.
        Robolectric.buildActivity(WXPayEntryActivity.class, wx.getIntent()).setup();
        waitToast("订单不存在或已处理");

        // The chosen amount is still set, so the Alipay charge adds another 60. The server balance
        // then reads plus 120, matching the screen.
        click(charge, R.id.btn_alipay);
        waitUntil(shows(charge, R.id.tx_point, "剩余：" + (before + 120) + "豆豆"));
        assertEquals(before + 120, balance());
    }

    // ---------------------------------------------------------------- helpers

    private static int balance() {
        // Asks the server, not the UI, so the checks compare screens against the stored balance.
        return TestServer.call(false, "account/my_balance/").getIntValue("balance");
    }

    /**
     * ShadowToast.showedToast matches any toast shown so far, not only the latest one, so the wait
     * passes even if other toasts came after it.
     */
    private static void waitToast(final String text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /**
     * Compares the whole text exactly, so a label that only contains the expected value does not
     * count.
     */
    private static Callable<Boolean> shows(final Activity activity, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        };
    }

    /**
     * A layout pass is run before counting, because list children are created only when the list
     * is laid out.
     */
    private static Callable<Boolean> hasRows(final ViewGroup list) {
        return new Callable<Boolean>() {
            public Boolean call() {
                layout(list);
                return list.getChildCount() > 0;
            }
        };
    }

    /** The page (fragment view) whose argument key has this value. */
    private static View page(Activity activity, String key, int value) {
        // Bundle.getInt gives 0 for a missing key, so value 0 also matches a fragment whose
        // arguments lack the key. The first match in the manager's order wins.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt(key) == value) {
                return f.getView();
            }
        }
        // Failing with the key and value names which page was missing instead of causing a null
        // pointer later.
        throw new AssertionError("no page " + key + " " + value);
    }

    /**
     * Measures and lays out the whole window at exactly 720 by 1280. Lists then create their
     * visible rows, and getTop values are set for before().
     */
    private static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /**
     * Accepts an activity or a view; any other root fails with a ClassCastException.
     */
    private static View view(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    private static void click(Object root, int id) {
        view(root, id).performClick();
    }

    /**
     * setText runs the field's TextWatchers as typing would, which is what starts the keyword
     * searches.
     */
    private static void type(Object root, int id, String text) {
        ((EditText) view(root, id)).setText(text);
    }

    private static String text(Object root, int id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    /** The row of a page's list named {@code name}, or null. */
    private static View row(View page, String name) {
        // Layout runs first, so only rows that fit in the 1280 pixel height can be found. A row
        // matches on text_name or on tx_name, whichever its layout has.
        RecyclerView list = page.findViewById(R.id.recycler);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.text_name) != null && name.equals(text(row, R.id.text_name))
                    || row.findViewById(R.id.tx_name) != null && name.equals(text(row, R.id.tx_name))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Waits for the row, then looks it up again so the caller gets the row as currently laid out.
     */
    private static View waitRow(View page, String name) {
        waitRow(page, name, true);
        return row(page, name);
    }

    private static void waitGone(View page, String name) {
        waitRow(page, name, false);
    }

    /**
     * Polls until the row's presence equals shown; waitGone uses false to wait for a row to leave.
     */
    private static void waitRow(final View page, final String name, final boolean shown) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return (row(page, name) != null) == shown;
            }
        });
    }

    /** Taps the row (in edit mode: selects or unselects it). */
    private static void tap(View page, String name) {
        // layout_item is the row's click target, so outside edit mode this opens the product and
        // in edit mode it toggles selection.
        waitRow(page, name).findViewById(R.id.layout_item).performClick();
    }

    /** Both rows show, the first above the second. */
    private static Callable<Boolean> before(final View page, final String first, final String second) {
        return new Callable<Boolean>() {
            public Boolean call() {
                View a = row(page, first);
                View b = row(page, second);
                // Both rows must be laid out in the same pass; comparing their tops gives their
                // on-screen order.
                return a != null && b != null && a.getTop() < b.getTop();
            }
        };
    }

    /** The content of the popup shown last. */
    private static View popup() {
        // Robolectric's latest popup is the one opened last; its content is laid out so its lists
        // have children.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        layout(content);
        return content;
    }

    /** Picks a picture of the Pictures folder (or, none: nothing) through the add-photo cell and the picker. */
    private static void pickPhoto(Activity activity, boolean none) throws Exception {
        // Writes a 24 by 24 PNG named jade.png into Pictures, so the picker has one picture to
        // list. The video step reuses the same file.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "jade.png"));
        Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ViewGroup grid = activity.findViewById(R.id.grid_photo);
        layout(grid);
        int cells = grid.getChildCount();
        // The last grid cell is the add-photo cell, so its photo view opens the picker.
        grid.getChildAt(cells - 1).findViewById(R.id.photo).performClick();
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The picker's first content child holds the picture ListView at index 0 and the confirm
        // button at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        layout(root);
        if (!none) {
            shadowOf((ListView) root.getChildAt(0)).performItemClick(0);
        }
        root.getChildAt(1).performClick(); // 确定
        layout(grid);
        // The grid holds the pictures plus the add-photo cell, so one pick adds exactly one cell.
        assertEquals(none ? cells : cells + 1, grid.getChildCount()); // the pictures and the add-photo cell
    }

    /**
     * Opens the edit screen with only the product id. The wait for "完成" means the product has
     * loaded before the caller changes fields.
     */
    private static AddOrEditProductActivity openEdit(String id) {
        AddOrEditProductActivity edit = Robolectric.buildActivity(AddOrEditProductActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        waitUntil(shows(edit, R.id.btn_post, "完成"));
        return edit;
    }

    /** Waits for the screen's QiNiu upload token (asked for when it opens); drop: then forgets it. */
    private static void uploadToken(Object screen, boolean drop) throws Exception {
        // waitUploadToken returns the token field once the screen's request has filled it. Setting
        // it to null makes the next upload fail.
        QiNiuUtil util = TestServer.uploadUtil(screen);
        Field token = TestServer.waitUploadToken(util);
        if (drop) {
            token.set(util, null);
        }
    }

    /** The app's HTTP client threads. */
    private static ThreadPoolExecutor http() {
        try {
            // EXECUTOR is read by reflection as a ThreadPoolExecutor, so tests can block it and
            // read its active count and queue.
            Field executor = HttpUtil.class.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            return (ThreadPoolExecutor) executor.get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Chooses the first charge (60 for 6 yuan). */
    private static void choose(PointChargeActivity charge) {
        // Waits for the choice grid to have cells before clicking the first one, whose ly_item is
        // the click target.
        ViewGroup grid = charge.findViewById(R.id.grid_choice);
        waitUntil(hasRows(grid));
        grid.getChildAt(0).findViewById(R.id.ly_item).performClick();
    }

    /** Pays with WeChat and opens the app's answer screen the stand-in starts. */
    private static WXPayEntryActivity payByWechat(final PointChargeActivity charge) {
        click(charge, R.id.btn_wechat);
        // A one-element array lets the polling callable hand the captured intent back to this
        // method.
        final Intent[] answer = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the charge activity's next started activity until the WeChat pay call has
                // started the answer screen.
                answer[0] = shadowOf(charge).getNextStartedActivity();
                return answer[0] != null;
            }
        });
        // Building the answer screen with that intent runs its result handling, which produces the
        // success or cancel toast.
        return Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup().get();
    }
}
