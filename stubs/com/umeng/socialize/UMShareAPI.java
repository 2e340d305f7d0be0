/**
 * Stand-in for the Umeng social SDK's UMShareAPI, sign-in part (not available here): no platform
 * app is opened. getPlatformInfo answers, on the main looper, with the info of the account a test
 * registered for that platform ({@link #registerAccount}, the stand-in's test entry); a platform
 * with no registered account answers onError.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** The action code of a user info request, passed to the listener. */
    private static final int ACTION_GET_INFO = 2;
    private static final UMShareAPI sInstance = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> sAccounts = new HashMap<>();

    public static UMShareAPI get(Context context) {
        return sInstance;
    }

    /** Stand-in test entry: the account that signs in on this platform, e.g. uid, openid, unionid, name, gender, iconurl. */
    public static void registerAccount(SHARE_MEDIA platform, Map<String, String> info) {
        sAccounts.put(platform, new HashMap<>(info));
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                Map<String, String> info = sAccounts.get(platform);
                if (info == null) {
                    listener.onError(platform, ACTION_GET_INFO, new IllegalStateException("没有可用的 " + platform + " 账号"));
                } else {
                    listener.onComplete(platform, ACTION_GET_INFO, new HashMap<>(info));
                }
            }
        });
    }

    /** No platform app is started here, so no result comes back to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Nothing is held for a platform app, so nothing to let go. */
    public void release() {
    }
}
