/*
 * Starts the app's SDKs in onCreate. It initializes RongIM and RongCloudListener in the main
 * process only, sets the Umeng social context, creates a high-importance notification channel on
 * Android 8.0+, and starts push with GetuiIntentService. Static helpers return the build's version
 * name and the current process name. findUserById fetches a profile through HttpUtil and writes it
 * into RongIM's user cache.
 */
package com.garvinor.longnan.app;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.base.BaseApplication;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.BuildConfig;
import com.garvinor.longnan.message.MessageType;
import com.garvinor.longnan.message.getui.GetuiIntentService;
import com.garvinor.longnan.message.rongyun.ChatUserBean;
import com.garvinor.longnan.message.rongyun.RongCloudListener;
import com.garvinor.utils.AppLogger;
import com.igexin.sdk.PushManager;
import com.umeng.socialize.utils.ContextUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 应用入口：初始化即时通讯、推送和分享。
 */
public class MyApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // 即时通讯只在主进程初始化
        if (getApplicationInfo().packageName.equals(getCurProcessName(this))) {
            RongIM.init(this);
            RongCloudListener.init(this);
        }
        ContextUtil.setContext(this);
        // 推送的本地通知发在这个渠道上，8.0起渠道不存在时通知不显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(MessageType.NOTIFICATION, "消息通知", NotificationManager.IMPORTANCE_HIGH));
        }
        PushManager.getInstance().initialize(this);
        PushManager.getInstance().registerPushIntentService(this, GetuiIntentService.class);
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * 当前进程名
     */
    public static String getCurProcessName(Context context) {
        // Looks up this pid among the running processes. When that list is null or has no match,
        // it falls back to the manifest's process name.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getApplicationInfo().processName;
    }

    /**
     * 按融云id取用户资料，刷新融云的用户信息缓存。
     */
    public static void findUserById(final String rcid) {
        HttpParams params = new HttpParams();
        // put skips null values, so a null rcid sends the request without the parameter.
        params.put("rcid", rcid);
        HttpUtil.get("account/info_by_rcid/", params, new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                ChatUserBean bean = JSONObject.parseObject(result, ChatUserBean.class);
                // A null avatar becomes "" so that Uri.parse always gets a string; the name is
                // passed on exactly as returned.
                String avatar = bean.getAvatar() == null ? "" : bean.getAvatar();
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(rcid, bean.getName(), Uri.parse(avatar)));
            }

            @Override
            public void onError(String msg) {
                // Failures are only logged, and RongIM's cache keeps whatever it already held for
                // this id.
                AppLogger.e(msg);
            }
        });
    }
}
