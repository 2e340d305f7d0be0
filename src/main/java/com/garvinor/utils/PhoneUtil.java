/*
 * Reads screen measurements, system bar heights and device identifiers from Android services.
 * Lookups that fail or are refused return an empty string or 0 instead of throwing. The static MAC
 * and IMEI fields start empty and are not filled in here.
 */
package com.garvinor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 手机信息和屏幕尺寸工具。
 */
public class PhoneUtil {
    /** 设计稿宽度，屏幕比例以它为准 */
    private static final float DESIGN_WIDTH = 750f;

    public static String MAC = "";
    public static String IMEI = "";

    public static int getPhoneWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕宽度与设计稿宽度之比。
     */
    public static float getScreenRate(Context context) {
        // For example, a 1080-pixel-wide screen gives 1080 / 750 = 1.44.
        return getPhoneWidth(context) / DESIGN_WIDTH;
    }

    public static int getStatusBarHeights(Context context) {
        return getDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimen(context, "navigation_bar_height");
    }

    private static int getDimen(Context context, String name) {
        // Looks up the framework's own dimen resource by name. Id 0 means the device has no such
        // resource, and then 0 is returned.
        int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static String getAdresseMAC(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A missing Wi-Fi service, or any other exception, gives an empty string.
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMEI(Context context) {
        // Without READ_PHONE_STATE the ID is not requested at all, because getDeviceId throws a
        // SecurityException when the permission is missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean checkApkExist(Context context, String packageName) {
        try {
            // Only whether NameNotFoundException is thrown matters; the returned info is ignored.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 视图在屏幕上的位置，视图为空时返回null。
     */
    public static Rect locateView(View view) {
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // getLocationOnScreen gives the top-left corner and width and height give the opposite
        // one, so the Rect is in screen pixels. A view that has not been laid out yet has size 0
        // and gives an empty Rect.
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
