/*
 * Drives the market's common filter pop and its category selector pop under Robolectric against
 * the test server's sys/config. Each test taps cells and types into boxes the way a user would,
 * then checks what the listener receives. setUp fetches a config through HttpUtil and blocks until
 * the callback fills it. showFilterPop builds a pop on that config, logs every listener event into
 * mEvents and keeps the last bean in mBean. The tap, cell and type helpers search mContent, the
 * content view of the latest popup window, so a pop must be shown before they run; each helper
 * idles the main looper so redraws land before the asserts.
 */
package com.garvinor.longnan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.baselibrary.R;
import com.garvinor.bean.CommonFilterBean;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.TestServer;
import com.garvinor.longnan.app.bean.AppConfigBean;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.pop.CategorySelectorPop;
import com.garvinor.ui.pop.CommonFilterPop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The market's filter pops on the server's sys/config, as the product screens build them. */
@RunWith(RobolectricTestRunner.class)
public class FilterPopTest {
    private AppCompatActivity mActivity;
    private AppConfigBean mConfig;
    /**
     * Listener events in the order they fire ("show", "confirm", "reset", "dismiss"); the tests
     * compare its toString against whole sequences, and nothing clears it within a test.
     */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * The bean from the last reset or confirm callback; it stays null until one of them fires.
     */
    private CommonFilterBean mBean;
    /**
     * Content view of the popup shown most recently; set by showFilterPop and by the selector
     * test, and searched by every helper.
     */
    private View mContent;

    @Before
    public void setUp() {
        TestServer.get();
        // Runs with no user info set.
        AppConfigUtil.setUserInfo(null);
        mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A config of its own (the app's cached one is shared by the other tests).
        final String[] body = new String[1];
        HttpUtil.get("sys/config/", null, new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                body[0] = result;
            }

            @Override
            public void onError(String msg) {
                // Turns a failed fetch into an AssertionError instead of leaving body[0] null.
                throw new AssertionError(msg);
            }
        });
        // Blocks until the callback has stored the body; the parse below would otherwise get null.
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return body[0] != null;
            }
        });
        // Parsed with fastjson into the bean whose product tags, size ranges and price ranges feed
        // both pops.
        mConfig = JSONObject.parseObject(body[0], AppConfigBean.class);
    }

    /**
     * Builds a filter pop on the config's tags, sizes and prices with a listener that logs each
     * event and keeps the bean from reset or confirm. It then shows the pop over the decor view
     * and captures its content view before idling, so the helpers find laid-out cells.
     */
    private CommonFilterPop showFilterPop() {
        CommonFilterPop pop = new CommonFilterPop(mActivity, mConfig.getProduct_tags(), mConfig.getSize_ranges(),
                mConfig.getPrice_ranges(), new CommonFilterPop.OnFilterListener() {
            @Override
            public void reset(CommonFilterBean bean) {
                mEvents.add("reset");
                mBean = bean;
            }

            @Override
            public void confirm(CommonFilterBean bean) {
                mEvents.add("confirm");
                mBean = bean;
            }

            @Override
            public void onPopShow() {
                mEvents.add("show");
            }

            @Override
            public void onPopDismiss() {
                mEvents.add("dismiss");
            }
        });
        // Showing fires onPopShow, so mEvents gains "show" here, as the first test asserts.
        pop.showAtLocation(mActivity.getWindow().getDecorView());
        // Read right after showing, while this pop is the latest popup window Robolectric has
        // recorded.
        mContent = latestPop().getContentView();
        idle();
        return pop;
    }

    private static PopupWindow latestPop() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Runs the main looper a second on, so that relayouts and the pops' animations finish. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the cell at this position of the list or grid with this id; gives its text after the redraw. */
    private TextView tap(int listId, int position) {
        // position is a child index among the laid-out views, not an adapter position.
        View cell = ((ViewGroup) mContent.findViewById(listId)).getChildAt(position);
        // Category rows take the click on the row itself; tag, size and price cells take it on
        // their text_name view.
        View target = listId == R.id.recyc_category ? cell : cell.findViewById(R.id.text_name);
        target.performClick();
        idle();
        // Looks the cell up again after idling, so the returned view reflects the redraw.
        return cell(listId, position);
    }

    private TextView cell(int listId, int position) {
        View cell = ((ViewGroup) mContent.findViewById(listId)).getChildAt(position);
        // Category rows show their name in tx_name, and the grids show theirs in text_name.
        return cell.findViewById(listId == R.id.recyc_category ? R.id.tx_name : R.id.text_name);
    }

    private void type(int editId, String text) {
        EditText edit = mContent.findViewById(editId);
        // Focus comes first so the text changes in a focused box as it would under typing; focus
        // stays there afterwards, which the size chip step of the third test relies on.
        edit.requestFocus();
        edit.setText(text);
        idle();
    }

    /**
     * Checks that an empty confirm gives an unselected filter, then builds a full one. The steps
     * are 手镯 (row 1), its tag at position 1, a price chip and a size chip, and the confirmed bean
     * must carry the tag's id and the chips' bounds.
     */
    @Test
    public void categoryTagAndPriceMakeTheFilter() {
        showFilterPop();
        assertEquals("[show]", mEvents.toString());
        // Nothing chosen: an empty, unselected filter.
        mContent.findViewById(R.id.btn_confirm).performClick();
        // Confirm fires confirm and then dismiss, in that order.
        assertEquals("[show, confirm, dismiss]", mEvents.toString());
        assertFalse(mBean.isSelected());
        assertNull(mBean.getCategory());

        showFilterPop();
        // 手镯 shows its tags without "全部" and the size section; 挂件 hides the sizes.
        tap(R.id.recyc_category, 2);
        assertEquals(View.GONE, mContent.findViewById(R.id.layout_size).getVisibility());
        tap(R.id.recyc_category, 1);
        assertEquals(View.VISIBLE, mContent.findViewById(R.id.layout_tag).getVisibility());
        assertEquals(View.VISIBLE, mContent.findViewById(R.id.layout_size).getVisibility());
        assertEquals("圆条", tap(R.id.grid_shape, 0).getText().toString());
        assertTrue(tap(R.id.grid_shape, 1).isSelected());
        // The config that the screens share keeps its "全部" entries.
        assertEquals("全部", mConfig.getProduct_tags().get(1).getChildren().get(0).getName());
        // Picking position 1 moves the selection, so position 0 is no longer selected.
        assertFalse(cell(R.id.grid_shape, 0).isSelected());

        // A price chip empties the boxes; a second tap deselects it.
        type(R.id.edit_price_min, "100");
        assertTrue(tap(R.id.grid_price, 0).isSelected());
        assertEquals("", ((EditText) mContent.findViewById(R.id.edit_price_min)).getText().toString());
        assertFalse(tap(R.id.grid_price, 0).isSelected());
        // Price chip 1 and size chip 2 give the bounds asserted below: 500 to 2000 and 58 to 60.
        tap(R.id.grid_price, 1);
        tap(R.id.grid_size, 2);
        mContent.findViewById(R.id.btn_confirm).performClick();
        assertTrue(mBean.isSelected());
        // The category is the chosen tag's id, 12, not 手镯's own id 10. Because the grid leaves out
        // "全部", grid position 1 is the config's child 2, which the selector test returns as 贵妃:12.
        assertEquals("12", mBean.getCategory());
        assertEquals("500", mBean.getPrice0());
        assertEquals("2000", mBean.getPrice1());
        assertEquals("58", mBean.getSize0());
        assertEquals("60", mBean.getSize1());
        // Confirm also closes the pop.
        assertFalse(latestPop().isShowing());
    }

    /**
     * Checks typed prices: typing drops the selected chip, a minimum above the maximum is refused,
     * and one bound alone passes. Reset empties both the bean and the pop, which stays empty when
     * the pop is reopened.
     */
    @Test
    public void typedRangeIsCheckedAndResetClearsEverything() {
        CommonFilterPop pop = showFilterPop();
        // Row 3 is the entry confirmed as "30" below; it has no tags, so the tag section is
        // hidden.
        tap(R.id.recyc_category, 3);
        assertEquals(View.GONE, mContent.findViewById(R.id.layout_tag).getVisibility());
        // Typing in a box drops the chosen chip.
        assertTrue(tap(R.id.grid_price, 2).isSelected());
        type(R.id.edit_price_min, "500");
        assertFalse(cell(R.id.grid_price, 2).isSelected());
        // 500 as the minimum and 100 as the maximum make min above max, so the confirm below is
        // refused.
        type(R.id.edit_price_max, "100");
        mContent.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入正确的价格区间", ShadowToast.getTextOfLatestToast());
        // A refused confirm fires no event and leaves the pop open.
        assertEquals("[show]", mEvents.toString());
        assertTrue(latestPop().isShowing());

        // One bound alone goes through unchecked, with the category.
        type(R.id.edit_price_max, "");
        mContent.findViewById(R.id.btn_confirm).performClick();
        // The category is 30 from the row tapped above, and the cleared maximum comes through as
        // null rather than an empty string.
        assertEquals("30", mBean.getCategory());
        assertEquals("500", mBean.getPrice0());
        assertNull(mBean.getPrice1());

        // Reset hands on an empty filter, clears the boxes and closes.
        pop.showAtLocation(mActivity.getWindow().getDecorView());
        idle();
        tap(R.id.grid_price, 0);
        mContent.findViewById(R.id.btn_reset).performClick();
        // Reset fires reset then dismiss, so these are the last two events.
        assertEquals("reset", mEvents.get(mEvents.size() - 2));
        assertEquals("dismiss", mEvents.get(mEvents.size() - 1));
        assertFalse(mBean.isSelected());
        assertNull(mBean.getPrice0());
        // Reopened to check that the cleared boxes and chip persist in the pop itself, not only in
        // the bean.
        pop.showAtLocation(mActivity.getWindow().getDecorView());
        idle();
        assertEquals("", ((EditText) mContent.findViewById(R.id.edit_price_min)).getText().toString());
        assertFalse(cell(R.id.grid_price, 0).isSelected());
    }

    /**
     * Checks that a tag and size chosen under one category do not reach the filter after switching
     * to another, and that a price box holding only "." is refused.
     */
    @Test
    public void switchingCategoryDropsItsTagAndSizeAndABareDotIsNoPrice() {
        showFilterPop();
        // Under 手镯: its last tag, and a size chip picked while a size box has focus.
        tap(R.id.recyc_category, 1);
        tap(R.id.grid_shape, 1);
        type(R.id.edit_size_min, "50");
        assertTrue(tap(R.id.grid_size, 2).isSelected());
        // 挂件 shows its own tags, none chosen, and no sizes.
        tap(R.id.recyc_category, 2);
        assertEquals(View.GONE, mContent.findViewById(R.id.layout_size).getVisibility());
        // Position 1 now holds a tag of 挂件 and is not selected, although position 1 under 手镯 was.
        assertFalse(cell(R.id.grid_shape, 1).isSelected());

        // A price box holding only "." makes the range wrong.
        type(R.id.edit_price_min, ".");
        type(R.id.edit_price_max, "100");
        mContent.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入正确的价格区间", ShadowToast.getTextOfLatestToast());
        assertTrue(latestPop().isShowing());

        // The filter is 挂件 and the price, with no tag or size of 手镯.
        type(R.id.edit_price_min, "");
        mContent.findViewById(R.id.btn_confirm).performClick();
        // With no tag chosen under row 2, the category is "20".
        assertEquals("20", mBean.getCategory());
        // Only the maximum was typed, so price1 is 100; both sizes stay null even though a size
        // chip was picked under 手镯.
        assertEquals("100", mBean.getPrice1());
        assertNull(mBean.getSize0());
        assertNull(mBean.getSize1());
    }

    /**
     * Checks the two-level selector. A childless parent is returned at once. A parent with
     * children opens a child list headed by its name, and the first child returns the parent
     * itself.
     */
    @Test
    public void categorySelectorGivesParentOrChild() {
        // Each confirm appends "text:id".
        final List<String> chosen = new ArrayList<>();
        CategorySelectorPop pop = new CategorySelectorPop(mActivity, new CategorySelectorPop.OnFilterListener() {
            @Override
            public void confirm(String text, String id) {
                chosen.add(text + ":" + id);
            }
        });
        pop.setAdapter(mConfig.getProduct_tags());
        pop.showPopAtLocation(mActivity.getWindow().getDecorView());
        mContent = latestPop().getContentView();
        idle();
        ViewGroup parents = mContent.findViewById(R.id.list_parent);
        // Three parents, and 手镯 comes first, even though the config's entry 0 is "全部" (asserted
        // below); the selector does not list that entry.
        assertEquals(3, parents.getChildCount());
        assertEquals("手镯", ((TextView) parents.getChildAt(0).findViewById(R.id.text_name)).getText().toString());

        // A parent without children is chosen at once.
        parents.getChildAt(2).findViewById(R.id.layout_item).performClick();
        idle();
        assertEquals("[摆件:30]", chosen.toString());
        // Choosing leaves the config's first entry, "全部", in place.
        assertEquals("全部", mConfig.getProduct_tags().get(0).getName());
        assertFalse(latestPop().isShowing());

        // A parent with children opens them; "全部" stands for the parent.
        pop.showPopAtLocation(mActivity.getWindow().getDecorView());
        parents.getChildAt(0).findViewById(R.id.layout_item).performClick();
        idle();
        assertEquals(View.VISIBLE, mContent.findViewById(R.id.layout_child).getVisibility());
        assertEquals("手镯", ((TextView) mContent.findViewById(R.id.tx_title)).getText().toString());
        ViewGroup children = mContent.findViewById(R.id.list_child);
        // Child 0 returns 手镯:10, the parent's own text and id.
        children.getChildAt(0).findViewById(R.id.layout_item).performClick();
        idle();
        pop.showPopAtLocation(mActivity.getWindow().getDecorView());
        parents.getChildAt(0).findViewById(R.id.layout_item).performClick();
        idle();
        // Child 2 returns 贵妃:12, the same id the filter pop confirms for tag position 1 under 手镯.
        children.getChildAt(2).findViewById(R.id.layout_item).performClick();
        assertEquals("[摆件:30, 手镯:10, 贵妃:12]", chosen.toString());
        assertEquals(View.GONE, mContent.findViewById(R.id.layout_child).getVisibility());
    }
}
