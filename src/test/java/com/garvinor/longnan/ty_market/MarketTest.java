/*
 * Robolectric tests of the market: the product list in the main tab, the search page and its
 * history, the product detail page, and the shop page, each checked against the server's own JSON
 * answer fetched directly over HttpURLConnection with the app's session cookie. texts binds every
 * adapter item into a fresh holder, so list contents are read regardless of scrolling, and
 * waitForNames polls until the list equals the server's names in order. Detail-page helpers jump
 * to a section with its tab and wait for it to be laid out and filled. The tests after the rules
 * marker host ProductListFragment in a bare FragmentActivity to check how its arguments pick a
 * page type, how the sort bars follow the order, how search history is kept, and how the detail
 * tab bar follows jumps.
 */
package com.garvinor.longnan.ty_market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvinor.longnan.R;
import com.garvinor.longnan.TestServer;
import com.garvinor.longnan.app.MainActivity;
import com.garvinor.longnan.app.bean.AppConfigBean;
import com.garvinor.longnan.message.rongyun.ChatActivity;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    @Before
    public void setUp() {
        TestServer.get();
        // Each test starts with no user info stored, so a test that needs one logs in itself.
        AppConfigUtil.setUserInfo(null);
    }

    /** The server's own answer to a GET, read past the app's HTTP client (the session cookie is sent). */
    private static JSONObject server(String pathAndQuery) throws Exception {
        // The base URL comes from the api.host system property, and the stored Cookie preference
        // (empty when absent) is sent so answers depend on the same login as the app's.
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("api.host") + pathAndQuery).openConnection();
        conn.setRequestProperty("Cookie", PreferencesUtil.getString(RuntimeEnvironment.getApplication(), "Cookie", ""));
        InputStream in = conn.getInputStream();
        // The \A delimiter makes the whole stream one token, so next() returns the entire body; an
        // empty body makes it throw NoSuchElementException.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return JSONObject.parseObject(body);
    }

    private static List<String> serverNames(String query) throws Exception {
        // Names are kept in the server's order, since the lists are compared with equals and a
        // different order must fail.
        JSONArray results = server("products/?" + query).getJSONArray("results");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            names.add(results.getJSONObject(i).getString("name"));
        }
        return names;
    }

    /** The texts of view {@code id} in every item of the list from position {@code from}, bound as the list binds them. */
    @SuppressWarnings("unchecked")
    private static List<String> texts(RecyclerView list, int from, int id) {
        // Each item is bound into a new holder that is never attached, so the result covers every
        // item from the given position on, whatever is on screen; a null adapter yields an empty
        // list.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = from; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(id);
            // Items whose layout lacks the id, such as a head row, add nothing instead of failing.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static List<String> names(View page) {
        // Starting at position 1 skips the list's first item, so what remains lines up with the
        // server's results.
        return texts((RecyclerView) page.findViewById(R.id.recycler), 1, R.id.tx_name);
    }

    private static void waitForNames(final View page, final List<String> expected) {
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes only when the names match the expected list exactly, in length and in
                // order.
                return names(page).equals(expected);
            }
        });
    }

    private static void waitForText(final TextView view, final String text) {
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    private static void search(EditText box, String keyword) {
        box.setText(keyword);
        // Firing IME_ACTION_SEARCH runs the box's editor-action listener as the keyboard's search
        // key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Opens the search page as a head tag does, once the config (which its filter pop needs) is loaded. */
    private static ActivityController<SearchActivity> openSearch(String id, String name) {
        // A one-element array lets the anonymous callback set a flag the wait below can read; a
        // failure leaves it false, so the wait never succeeds.
        final boolean[] loaded = new boolean[1];
        AppConfigUtil.getAppConfig(new AppConfigUtil.AppConfigCallback() {
            @Override
            public void onSuccess(AppConfigBean appConfig) {
                loaded[0] = true;
            }

            @Override
            public void onFailure(String errMsg) {
            }
        });
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded[0];
            }
        });
        return Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("id", id).putExtra("name", name)).setup();
    }

    /** "1" for each selected view, "0" for the others. */
    private static String selected(View page, int... ids) {
        // For ids a, b, c where only b is selected the result is 010; the tests compare whole
        // strings, so each position must match.
        StringBuilder states = new StringBuilder();
        for (int id : ids) {
            states.append(page.findViewById(id).isSelected() ? '1' : '0');
        }
        return states.toString();
    }

    @Test
    public void marketTabListsSortsFiltersAndOpensProduct() throws Exception {
        PreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "is_guide", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ly_tabs)).getChildAt(2).performClick();
        shadowOf(main.getMainLooper()).idle();
        View page = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProductListFragment) {
                page = fragment.getView();
            }
        }
        List<String> rec = serverNames("");
        // An empty first page would make every later wait pass trivially, so the test insists on
        // at least one product.
        assertFalse(rec.isEmpty());
        waitForNames(page, rec);

        page.findViewById(R.id.ly_sort_hot).performClick();
        List<String> hot = serverNames("order_by=hot");
        // Each sort must give a different order than the previous one, otherwise waiting for it
        // would not prove the list was reloaded.
        assertNotEquals(rec, hot);
        waitForNames(page, hot);
        page.findViewById(R.id.ly_float_sort_latest).performClick();
        List<String> latest = serverNames("order_by=latest");
        assertNotEquals(hot, latest);
        waitForNames(page, latest);

        RecyclerView list = page.findViewById(R.id.recycler);
        // Scrolling to the top and idling lays out position 1, the first product, so
        // findViewByPosition(1) does not return null.
        list.scrollToPosition(0);
        shadowOf(main.getMainLooper()).idle();
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.ly_item).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped product is the first result of the latest order, so its id must be the one
        // passed to the detail page.
        assertEquals(server("products/?order_by=latest").getJSONArray("results").getJSONObject(0).getString("id"), detail.getStringExtra("id"));

        // A tag of the head opens the search page on that category; its filter pop narrows the list.
        RecyclerView tags = page.findViewById(R.id.recycler_tag);
        tags.getLayoutManager().findViewByPosition(1).performClick();
        Intent tag = shadowOf(main).getNextStartedActivity();
        assertEquals("挂件", tag.getStringExtra("name"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, tag).setup().get();
        View results = search.findViewById(R.id.layout_container);
        waitForNames(results, serverNames("category=20"));
        search.findViewById(R.id.ly_sort_common).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.edit_price_max)).setText("800");
        pop.findViewById(R.id.btn_confirm).performClick();
        List<String> filtered = serverNames("category=20&price1=800");
        assertNotEquals(serverNames("category=20"), filtered);
        waitForNames(results, filtered);
        // The filter tab stays selected after a confirmed filter.
        assertTrue(search.findViewById(R.id.text_common).isSelected());
    }

    /** Jumps to a section with its top-bar tab and returns the section's view once laid out. */
    private static View section(final Activity detail, int tab, final int position) {
        // The tab click scrolls the section list; the wait ends once the section at that position
        // has a laid-out view.
        detail.findViewById(tab).performClick();
        final RecyclerView sections = detail.findViewById(R.id.recycler);
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sections.getLayoutManager().findViewByPosition(position) != null;
            }
        });
        return sections.getLayoutManager().findViewByPosition(position);
    }

    /**
     * The pictures of the details section once all have arrived: each one lengthens the section, so
     * one arriving after a jump to the guesses pushes them back off the screen.
     */
    private static LinearLayout pictures(Activity detail) {
        // Section 1 holds the details; its container is polled until every child has a drawable,
        // and an empty container passes at once.
        final LinearLayout images = section(detail, R.id.ly_loca_desc, 1).findViewById(R.id.ly_container);
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < images.getChildCount(); i++) {
                    // The cast assumes every child of the container is an ImageView.
                    if (((ImageView) images.getChildAt(i)).getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        return images;
    }

    /** The guess grid's names once loaded (the grid loads when its section first shows). */
    private static List<String> guesses(Activity detail) {
        // Section 2 holds the guess grid; its own list is read through texts so items off screen
        // count as well.
        final RecyclerView guess = section(detail, R.id.ly_loca_recommend, 2).findViewById(R.id.recycler);
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(guess, 0, R.id.tx_name).isEmpty();
            }
        });
        return texts(guess, 0, R.id.tx_name);
    }

    private static ProductDetailActivity openDetail(String id) {
        final ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three sections, product, details and guesses, exist only after the detail answer
                // arrives; the section helpers rely on this.
                return ((RecyclerView) detail.findViewById(R.id.recycler)).getAdapter().getItemCount() == 3;
            }
        });
        return detail;
    }

    @Test
    public void productDetailShowsImagesAndGuessesLikeTogglesChatAndShopOpen() throws Exception {
        TestServer.loginAs("13800000001");
        ProductDetailActivity detail = openDetail("406");
        // The expected texts come from the same endpoint, fetched with the logged-in user's
        // cookie.
        JSONObject product = server("product/detail/?id=406");
        View head = section(detail, R.id.ly_loca_product, 0);
        assertEquals(product.getString("desc"), ((TextView) head.findViewById(R.id.tx_desc)).getText().toString());
        LinearLayout images = pictures(detail);
        assertEquals(product.getJSONArray("images").size(), images.getChildCount());
        List<String> guessed = guesses(detail);
        // The product being viewed must not appear among its own guesses.
        assertFalse(guessed.contains(product.getString("name")));
        // Scrolled far away and back, the list may make new holders for the sections: they fill too.
        RecyclerView sections = detail.findViewById(R.id.recycler);
        RecyclerView.Adapter adapter = sections.getAdapter();
        // A fresh holder for section 1 must rebuild the same number of pictures from the loaded
        // data, not from an earlier holder.
        RecyclerView.ViewHolder again = adapter.createViewHolder(sections, adapter.getItemViewType(1));
        adapter.bindViewHolder(again, 1);
        assertEquals(images.getChildCount(), ((LinearLayout) again.itemView.findViewById(R.id.ly_container)).getChildCount());
        again = adapter.createViewHolder(sections, adapter.getItemViewType(2));
        adapter.bindViewHolder(again, 2);
        final RecyclerView grid = again.itemView.findViewById(R.id.recycler);
        // The new holder's grid fills asynchronously like the first one, so it is polled before
        // its names are compared.
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(grid, 0, R.id.tx_name).isEmpty();
            }
        });
        assertEquals(guessed, texts(grid, 0, R.id.tx_name));

        TextView fancy = detail.findViewById(R.id.tx_fancy);
        // The starting state is read from the server, and two taps flip it and flip it back, so
        // the product ends as it began and the test holds whatever state a previous run left.
        boolean liked = product.getBooleanValue("has_liked");
        assertEquals(liked ? "已收藏" : "收藏", fancy.getText().toString());
        detail.findViewById(R.id.ly_fancy).performClick();
        waitForText(fancy, liked ? "收藏" : "已收藏");
        assertEquals(!liked, server("product/detail/?id=406").getBooleanValue("has_liked"));
        detail.findViewById(R.id.ly_fancy).performClick();
        waitForText(fancy, liked ? "已收藏" : "收藏");
        assertEquals(liked, server("product/detail/?id=406").getBooleanValue("has_liked"));

        detail.findViewById(R.id.ly_service).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        // Resolving through the package manager finds the target activity whether the intent names
        // the class or is matched by the manifest.
        assertEquals(ChatActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        detail.findViewById(R.id.ly_shop).performClick();
        Intent shop = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(product.getJSONObject("owner").getString("id"), shop.getStringExtra("id"));
        detail.findViewById(R.id.img_right).performClick();
        // The right top-bar icon opens a popup window on the detail page.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void searchFindsByKeywordAndKeepsHistoryAcrossOpenings() throws Exception {
        // Opening the search page waits for the app config first, since its filter pop needs it.
        ActivityController<SearchActivity> first = openSearch("10", "手镯");
        waitForNames(first.get().findViewById(R.id.layout_container), serverNames("category=10"));
        EditText box = first.get().findViewById(R.id.edit_search);
        search(box, "佛公");
        List<String> found = serverNames("keywords=" + URLEncoder.encode("佛公", "UTF-8"));
        assertFalse(found.isEmpty());
        waitForNames(first.get().findViewById(R.id.layout_container), found);
        // With results shown for a keyword, the history panel is hidden.
        assertEquals(View.GONE, first.get().findViewById(R.id.ly_history).getVisibility());
        // The first page is fully destroyed before the next opens, so the second can show the
        // keyword only if the history was stored.
        first.pause().stop().destroy();

        ActivityController<SearchActivity> second = openSearch("20", "挂件");
        // The clear button empties the box and brings the history panel back.
        second.get().findViewById(R.id.img_clear).performClick();
        View history = second.get().findViewById(R.id.ly_history);
        assertEquals(View.VISIBLE, history.getVisibility());
        RecyclerView entries = history.findViewById(R.id.recycler);
        assertEquals(Collections.singletonList("佛公"), texts(entries, 0, R.id.tx_key));

        // Deleting the last entry by itself also empties the history of the next opening.
        shadowOf(second.get().getMainLooper()).idle();
        entries.getLayoutManager().findViewByPosition(0).findViewById(R.id.img_delete).performClick();
        second.pause().stop().destroy();
        SearchActivity third = openSearch("20", "挂件").get();
        third.findViewById(R.id.img_clear).performClick();
        // After the only entry was deleted on the second page, the third opening shows an empty
        // history.
        assertTrue(texts((RecyclerView) third.findViewById(R.id.ly_history).findViewById(R.id.recycler), 0, R.id.tx_key).isEmpty());
    }

    /**
     * Taps before the server has answered do nothing, and a page left by then stays as it is; once
     * answered, the taps work. The server stand-in answers one request at a time under its own
     * lock, so holding that lock keeps every answer back.
     */
    @Test
    public void tapsBeforeTheAnswersWaitForThem() throws Exception {
        TestServer.loginAs("13800000001");
        // No config loaded yet, as when the app's first config request has not come back.
        TestServer.forgetAppConfig();
        ProductDetailActivity detail;
        ShopDetailActivity shop;
        SearchActivity search;
        final ActivityController<ShopDetailActivity> left;
        // Everything in this block runs while the server's lock is held, so none of these pages
        // gets an answer yet.
        synchronized (TestServer.get()) {
            detail = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("id", "406")).setup().get();
            detail.findViewById(R.id.ly_service).performClick();
            // No activity is started when the chat button is tapped before the detail answer
            // arrives.
            assertNull(shadowOf(detail).getNextStartedActivity());
            shop = Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra("id", "4")).setup().get();
            shop.findViewById(R.id.img_more).performClick();
            // No popup window exists at this point in the test, so null shows the tap on the more
            // icon opened nothing.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
            search = Robolectric.buildActivity(SearchActivity.class,
                    new Intent().putExtra("id", "10").putExtra("name", "手镯")).setup().get();
            search((EditText) search.findViewById(R.id.edit_search), "圆条");
            search.findViewById(R.id.ly_sort_common).performClick();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
            left = Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra("id", "4")).setup();
            // This page is destroyed while its answer is still held back.
            left.pause().stop().destroy();
        }
        // Read by reflection; renaming the field makes getDeclaredField throw NoSuchFieldException
        // and fails this test.
        final Field header = ShopDetailActivity.class.getDeclaredField("mUserInfoBean");
        header.setAccessible(true);
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The wait ends once the answer has filled the destroyed page's field.
                return header.get(left.get()) != null;
            }
        });

        final RecyclerView sections = detail.findViewById(R.id.recycler);
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sections.getAdapter().getItemCount() == 3;
            }
        });
        detail.findViewById(R.id.ly_service).performClick();
        assertEquals(ChatActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(shadowOf(detail).getNextStartedActivity(), 0).activityInfo.name);
        waitForText((TextView) shop.findViewById(R.id.tx_name), "玉石老张的店铺");
        shop.findViewById(R.id.img_more).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Dismissing this popup keeps it from satisfying the check below, which reads only the
        // latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        final View filter = search.findViewById(R.id.ly_sort_common);
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tap is repeated on every poll because a tap before the config arrives does
                // nothing; the wait ends once the filter pop is showing.
                filter.performClick();
                PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return pop != null && pop.isShowing();
            }
        });
    }

    @Test
    public void shopShowsOnlyItsProductsAndSearchesWithin() throws Exception {
        // Shop 4 lists only its owner's products, and every row shows the same owner name.
        ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent().putExtra("id", "4")).setup().get();
        waitForText((TextView) shop.findViewById(R.id.tx_name), "玉石老张的店铺");
        View page = shop.findViewById(R.id.ly_container);
        List<String> own = serverNames("user=4");
        // The shop list must differ from the whole market, otherwise waiting for it would not
        // prove the filter.
        assertNotEquals(serverNames(""), own);
        waitForNames(page, own);
        assertEquals(Collections.nCopies(own.size(), "玉石老张"),
                texts((RecyclerView) page.findViewById(R.id.recycler), 1, R.id.tx_owner_name));

        search((EditText) shop.findViewById(R.id.edit_search), "圆条");
        List<String> found = serverNames("user=4&keywords=" + URLEncoder.encode("圆条", "UTF-8"));
        // A keyword in the shop must narrow within the shop, giving a different list than the same
        // keyword across the market.
        assertNotEquals(serverNames("keywords=" + URLEncoder.encode("圆条", "UTF-8")), found);
        waitForNames(page, found);
    }

    // ---------------------------------------------------------------- rules

    private static View addList(FragmentActivity host, int container, Bundle args) {
        // commitNow runs the transaction at once, so the fragment's view exists when it is
        // returned; null arguments leave the fragment without any.
        ProductListFragment fragment = new ProductListFragment();
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(container, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void pageTypeComesFromArguments() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View market = addList(host, android.R.id.content, null);
        Bundle search = new Bundle();
        search.putBoolean("isSearch", true);
        search.putString("id", "20");
        View category = addList(host, android.R.id.content, search);
        Bundle shop = new Bundle();
        shop.putBoolean("isSearch", true);
        shop.putString("user", "2");
        View own = addList(host, android.R.id.content, shop);

        waitForNames(market, serverNames(""));
        assertEquals(View.VISIBLE, market.findViewById(R.id.ly_sort).getVisibility());
        waitForNames(category, serverNames("category=20"));
        assertEquals(View.GONE, category.findViewById(R.id.ly_sort).getVisibility());
        assertEquals(View.GONE, category.findViewById(R.id.banner).getVisibility());
        // A user id makes it a shop page even when isSearch is set.
        waitForNames(own, serverNames("user=2"));
        assertEquals(View.GONE, own.findViewById(R.id.ly_sort).getVisibility());
    }

    @Test
    public void sortBarSelectionFollowsTheOrder() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View market = addList(host, android.R.id.content, null);
        shadowOf(host.getMainLooper()).idle();
        int[] tabs = {R.id.tx_sort_rec, R.id.tx_sort_hot, R.id.tx_sort_latest,
                R.id.tx_float_sort_rec, R.id.tx_float_sort_hot, R.id.tx_float_sort_latest};
        // The inline and the floating sort bar start on 推荐 together, so 100100; a tap on either
        // bar moves the selection on both.
        assertEquals("100100", selected(market, tabs));
        market.findViewById(R.id.ly_sort_hot).performClick();
        assertEquals("010010", selected(market, tabs));
        market.findViewById(R.id.ly_float_sort_latest).performClick();
        assertEquals("001001", selected(market, tabs));

        // On the search page a new keyword sets the sort back to 综合.
        SearchActivity search = openSearch("10", "手镯").get();
        int[] searchTabs = {R.id.tx_sort_rec, R.id.tx_sort_hot, R.id.tx_sort_latest};
        search.findViewById(R.id.ly_sort_hot).performClick();
        assertEquals("010", selected(search.getWindow().getDecorView(), searchTabs));
        search((EditText) search.findViewById(R.id.edit_search), "圆条");
        assertEquals("100", selected(search.getWindow().getDecorView(), searchTabs));
    }

    @Test
    public void historyPutsRepeatedKeywordFirstAndClears() {
        SearchActivity search = openSearch("10", "手镯").get();
        EditText box = search.findViewById(R.id.edit_search);
        search(box, "圆条");
        search(box, "观音");
        search(box, "圆条");
        search.findViewById(R.id.img_clear).performClick();
        // Idling lets the history list lay out after the clear button shows it.
        shadowOf(search.getMainLooper()).idle();
        RecyclerView history = search.findViewById(R.id.ly_history).findViewById(R.id.recycler);
        assertEquals(Arrays.asList("圆条", "观音"), texts(history, 0, R.id.tx_key));

        TextView clear = search.findViewById(R.id.tx_clear);
        assertEquals("清空全部搜索记录", clear.getText().toString());
        clear.performClick();
        // The clear-all action asks for confirmation in a popup window, and the history is emptied
        // only by its confirm button.
        PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        dialog.getContentView().findViewById(R.id.tx_confirm).performClick();
        assertTrue(texts(history, 0, R.id.tx_key).isEmpty());
        assertEquals("无历史记录", clear.getText().toString());
        // The default x tells a missing preference apart from one saved empty: the history must be
        // stored as an empty string.
        assertEquals("", PreferencesUtil.getString(search, "searchHistory", "x"));
    }

    @Test
    public void detailSectionTabsFollowTheJumps() {
        ProductDetailActivity detail = openDetail("406");
        // Once the images and the guesses have loaded, each section is taller than the screen.
        final RecyclerView sections = detail.findViewById(R.id.recycler);
        // Waiting for the details section to grow taller than the list ensures each tab jump lands
        // on a different section with the others off screen.
        final View images = (View) pictures(detail).getParent();
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return images.getHeight() > sections.getHeight();
            }
        });
        guesses(detail);
        View bar = detail.findViewById(R.id.layout_location);
        int[] tabs = {R.id.tx_loca_product, R.id.tx_loca_desc, R.id.tx_loca_recommend};
        int[] jumps = {R.id.ly_loca_product, R.id.ly_loca_desc, R.id.ly_loca_recommend};
        // Jumping from the last section to the first checks each tab's selection and the bar's
        // alpha, which is 0 at the first section and 1 elsewhere.
        for (int i : new int[]{2, 1, 0}) {
            section(detail, jumps[i], i);
            shadowOf(detail.getMainLooper()).idle();
            assertEquals(new String[]{"100", "010", "001"}[i], selected(bar, tabs));
            assertEquals(i == 0 ? 0f : 1f, bar.getAlpha(), 0.01f);
        }
    }
}
