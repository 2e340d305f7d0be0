package com.garvinor.longnan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URL;
import java.util.concurrent.Callable;

import api.ApiServer;

/**
 * The server stand-in shared by all tests of one run, on the port that api.host names, and a
 * bounded wait that idles the main looper until the app has handled the server's answers.
 */
public final class TestServer {
    private static ApiServer sServer;

    private TestServer() {
    }

    public static synchronized ApiServer get() {
        if (sServer == null) {
            try {
                sServer = ApiServer.start(new URL(System.getProperty("api.host")).getPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sServer;
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
