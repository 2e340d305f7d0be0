package com.garvinor.longnan.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.garvinor.longnan.TestServer;
import com.garvinor.utils.QiNiuUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** QiNiuUtil's image uploads through the QiNiu stand-in into the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QiNiuUtilTest {
    private final Object[] mResult = new Object[1];

    @Before
    public void setUp() {
        TestServer.get();
        AppConfigUtil.setUserInfo(null);
    }

    private QiNiuUtil.UploadFileListener listener() {
        return new QiNiuUtil.UploadFileListener() {
            @Override
            public void onUploadComplete(SparseArray<String> url) {
                mResult[0] = url;
            }

            @Override
            public void onUploadFail(String errMsg) {
                mResult[0] = errMsg;
            }
        };
    }

    private static File file(String name, int size, byte fill) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, fill);
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
        return f;
    }

    private static byte[] stored(String key) throws Exception {
        InputStream in = new URL(TestServer.get().getHost().replace("rest/v1/", "media/") + key).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void resultsKeepTheOrderOfTheGivenPaths() throws Exception {
        // Before the upload token has come, an upload fails (and fetches it again).
        QiNiuUtil util = new QiNiuUtil();
        util.uploadImages(Arrays.asList("/nothing.jpg"), "sys/feedback/", listener());
        assertEquals("当前网络不佳，上传图片失败", mResult[0]);
        TestServer.waitUploadToken(util);

        // Remote addresses only: answered at once, nothing uploaded.
        mResult[0] = null;
        util.uploadImages(Arrays.asList("http://a/1.jpg", "http://a/2.jpg"), "sys/feedback/", listener());
        assertEquals("http://a/2.jpg", ((SparseArray<?>) mResult[0]).get(1));

        // A big first file finishing last still lands at 0; a null closes up, a remote address stays.
        File big = file("big.jpg", 1 << 20, (byte) 1);
        File small = file("small.jpg", 10, (byte) 2);
        mResult[0] = null;
        List<String> paths = Arrays.asList(big.getPath(), null, "http://a/3.jpg", small.getPath());
        util.uploadImages(paths, "sys/feedback/", listener());
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mResult[0] != null;
            }
        });
        SparseArray<?> keys = (SparseArray<?>) mResult[0];
        assertEquals(3, keys.size());
        assertEquals("http://a/3.jpg", keys.get(1));
        assertTrue(((String) keys.get(0)).startsWith("sys-feedback-"));
        assertEquals(1 << 20, stored((String) keys.get(0)).length);
        assertArrayEquals(new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, stored((String) keys.get(2)));

        // Remote addresses followed by a null: answered at once too.
        mResult[0] = null;
        util.uploadImages(Arrays.asList("http://a/4.jpg", null), "sys/feedback/", listener());
        assertEquals("http://a/4.jpg", ((SparseArray<?>) mResult[0]).get(0));

        // With a token the server no longer takes, images, audio and video report the failure
        // (a new util: its one token request is answered before the token is spoilt).
        QiNiuUtil expired = new QiNiuUtil();
        TestServer.waitUploadToken(expired).set(expired, "expired");
        mResult[0] = null;
        expired.uploadImages(Arrays.asList(small.getPath()), "sys/feedback/", listener());
        waitForFailure("当前网络不佳，上传图片失败");
        expired.uploadAudio(small.getPath(), "action/comment/", 3, listener());
        waitForFailure("当前网络不佳，上传失败");
        expired.uploadVideo(small.getPath(), "post/add/", new QiNiuUtil.UploadVideoListener() {
            @Override
            public void onUploadComplete(String url) {
                mResult[0] = url;
            }

            @Override
            public void onUploadFail(String errMsg) {
                mResult[0] = errMsg;
            }
        });
        waitForFailure("当前网络不佳，上传视频失败");
    }

    private void waitForFailure(String message) {
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mResult[0] != null;
            }
        });
        assertEquals(message, mResult[0]);
        mResult[0] = null;
    }
}
