/**
 * Stand-in for the AMap location SDK's AMapLocationClientOption (not available here): the location
 * settings. The stand-in has one source and gives one fix per start, so only needAddress changes
 * its answer; the other settings are taken and have no effect.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    private boolean mNeedAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        mNeedAddress = needAddress;
        return this;
    }

    public boolean isNeedAddress() {
        return mNeedAddress;
    }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        return this;
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
