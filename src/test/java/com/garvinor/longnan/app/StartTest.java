/*
 * Drives a first launch from end to end under Robolectric. It first checks that application
 * startup set up the shared context and the IM listener and stored a push alias. It then follows
 * MainActivity to GuideActivity and back: the intent captured from each screen starts the next
 * one, so every screen starts exactly as the previous one asked. Finally it taps the main screen's
 * five tabs in order, and each tab must select itself and show its fragment.
 */
package com.garvinor.longnan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvinor.base.BaseApplication;
import com.garvinor.longnan.R;
import com.garvinor.longnan.TestServer;
import com.garvinor.longnan.message.rongyun.MessageFragment;
import com.garvinor.longnan.message.rongyun.RongCloudListener;
import com.garvinor.longnan.ty_home.HomeFragment;
import com.garvinor.longnan.ty_live.LiveFragment;
import com.garvinor.longnan.ty_market.ProductListFragment;
import com.garvinor.longnan.ty_mine.MineFragment;
import com.garvinor.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Called only for its side effect; the returned instance is discarded.
        TestServer.get();
    }

    @Test
    public void firstStartShowsGuideThenMainWithFiveTabs() {
        // The application set up the app context, the IM stand-in's listener and push.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull(BaseApplication.applicationContext);
        assertNotNull(RongCloudListener.getInstance());
        // The alias is stored some time after startup, so the preference is polled until it is
        // non-empty instead of being asserted at once.
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PreferencesUtil.getString(RuntimeEnvironment.getApplication(), "getui_alias", "").isEmpty();
            }
        });

        // Unlike the other tests, this one never writes the is_guide preference, so this first
        // MainActivity must start GuideActivity and finish itself.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent guideIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertTrue(first.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        // The go button stays hidden until the last of the five pages, index 4 counted from zero.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.GONE, guide.findViewById(R.id.btn_go).getVisibility());
        pager.setCurrentItem(4);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_go).getVisibility());
        guide.findViewById(R.id.btn_go).performClick();
        Intent mainIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        MainActivity main = controller.get();
        assertFalse(main.isFinishing());
        ViewGroup tabs = main.findViewById(R.id.ly_tabs);
        String[] names = {"首页", "直播", "市场", "消息", "我的"};
        Class<?>[] screens = {HomeFragment.class, LiveFragment.class, ProductListFragment.class, MessageFragment.class, MineFragment.class};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
            tabs.getChildAt(i).performClick();
            // Idling the main looper runs the queued fragment transaction, so the fragment manager
            // reflects the tap before the checks.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(tabs.getChildAt(i).isSelected());
            // Fragments from earlier tabs may still be in the manager, so isVisible is what
            // singles out the expected class; a fragment must also sit in fl_content.
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
            boolean found = false;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.getClass() == screens[i] && f.isVisible()) {
                    found = true;
                }
            }
            // The tab name is the assertion message, so a failure reports which tab broke.
            assertTrue(names[i], found && shown != null);
        }
        // The tabs listen for login events; later tests must not reach them.
        controller.pause().stop().destroy();
    }
}
