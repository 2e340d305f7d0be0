/*
 * Drives H5Activity against the shared server, opened two ways: by URL with share data after a
 * real sign-in, and by page name from the post screen. It checks the loaded URL and that the
 * WebView carries the session cookie and refuses mixed content. It also checks that a QQ share
 * goes out with the user's share URL, that the page's JS bridge can open the share menu from a
 * background thread, and that the back button finishes the screen.
 */
package com.garvinor.longnan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garvinor.http.BaseHttp;
import com.garvinor.longnan.R;
import com.garvinor.longnan.TestServer;
import com.garvinor.longnan.app.bean.UserInfoBean;
import com.garvinor.longnan.ty_home.PostNewActivity;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Job 5: H5Activity and H5Fragment. */
@RunWith(RobolectricTestRunner.class)
public class H5Test {

    @Before
    public void setUp() {
        TestServer.get();
        // Each test starts signed out; loginAs then signs in and caches the profile.
        AppConfigUtil.setUserInfo(null);
    }

    @Test
    public void opensPagesByUrlWithCookiesOrByNameAndShares() throws Exception {
        UserInfoBean user = TestServer.loginAs("13800000001");
        // By url with a share, as the Mine tab opens the invite page.
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, new Intent(RuntimeEnvironment.getApplication(), H5Activity.class)
                .putExtra("url", user.getInvite_page()).putExtra("share", user.getShare())).setup().get();
        assertEquals(user.getInvite_page(), shadowOf((WebView) h5.findViewById(R.id.webView)).getLastLoadedUrl());
        // The session cookie from the HTTP client's sign-in must show up in the WebView's cookie
        // store for the server's host.
        assertTrue(CookieManager.getInstance().getCookie(BaseHttp.HOST).contains("sessionid="));
        // A secure page loads no plain http scripts beside the JS bridge and the session.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((WebView) h5.findViewById(R.id.webView)).getSettings().getMixedContentMode());
        h5.findViewById(R.id.img_right).performClick();
        // The share button opens a popup, and the QQ entry is clicked inside that popup's content
        // view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ly_qq).performClick();
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "分享成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The last entry of ShareAction.SHARED is read as the share just made, and its platform
        // and link are compared with the user's share data.
        ShareAction shared = ShareAction.SHARED.get(ShareAction.SHARED.size() - 1);
        assertEquals(SHARE_MEDIA.QQ, shared.getPlatform());
        assertEquals(user.getShare().getUrl(), ((UMWeb) shared.getMedia()).getUrl());

        // The page's invite button calls the bridge on the WebView's JS thread: the share menu opens.
        H5Fragment page = (H5Fragment) h5.getSupportFragmentManager().findFragmentByTag("h5");
        // WebAppInterface is an inner class, so it has to be built on the page fragment found by
        // the tag h5.
        final H5Fragment.WebAppInterface bridge = page.new WebAppInterface(h5);
        final Throwable[] thrown = new Throwable[1];
        // The bridge is called off the main thread, the way WebView calls JavaScript interfaces.
        // Any Throwable is kept so that the test fails on it after the join instead of losing it
        // in the other thread.
        Thread js = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    bridge.inviteFriends();
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }
        });
        js.start();
        js.join();
        // Runs the work the bridge posted to the main thread before checking that the popup is
        // showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(thrown[0]);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // By name, from the post screen's rule icon; no share menu; back closes it.
        PostNewActivity post = Robolectric.buildActivity(PostNewActivity.class).setup().get();
        post.findViewById(R.id.img_right).performClick();
        h5 = Robolectric.buildActivity(H5Activity.class, shadowOf(post).getNextStartedActivity()).setup().get();
        // When opened by name, the page URL is built from the host plus the name and version
        // query.
        assertEquals(BaseHttp.HOST + "h5/?name=post_rule&version=1.0.3",
                shadowOf((WebView) h5.findViewById(R.id.webView)).getLastLoadedUrl());
        // With no share data, the share icon is hidden.
        assertEquals(View.GONE, h5.findViewById(R.id.img_right).getVisibility());
        h5.findViewById(R.id.img_back).performClick();
        assertTrue(h5.isFinishing());
    }
}
