/**
 * Stand-in for the AMap location SDK's AMapLocationClient (not available here): startLocation gives
 * one fix to the listener on the main looper. The fix is the stand-in's setting
 * {@link #setTestLocation}, by default a point in the centre of 龙南 (Jiangxi). Without a location
 * permission it answers error 12, as the SDK does. onDestroy drops the listener, so a fix still on
 * its way reaches no one, as with the SDK's destroyed client.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static double sLatitude = 24.9107;
    private static double sLongitude = 114.7892;
    private static String sCity = "赣州市";
    private static String sAddress = "江西省赣州市龙南市龙南镇龙洲大道";

    private final Context mContext;
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        mContext = context;
    }

    /** Stand-in setting: the location every client reports from now on. */
    public static void setTestLocation(double latitude, double longitude, String city, String address) {
        sLatitude = latitude;
        sLongitude = longitude;
        sCity = city;
        sAddress = address;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        final AMapLocation location;
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            location = new AMapLocation(12, "缺少定位权限", 0, 0, "", "");
        } else if (mOption.isNeedAddress()) {
            location = new AMapLocation(0, "success", sLatitude, sLongitude, sCity, sAddress);
        } else {
            location = new AMapLocation(0, "success", sLatitude, sLongitude, "", "");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLocationChanged(location);
                }
            }
        });
    }

    public void onDestroy() {
        mListener = null;
    }
}
