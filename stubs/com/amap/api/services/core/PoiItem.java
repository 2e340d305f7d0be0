/** Stand-in for the AMap search SDK's PoiItem (not available here): one place of the stand-in's POI list. */
package com.amap.api.services.core;

public class PoiItem {
    private final String mTitle;
    private final String mSnippet;
    private final LatLonPoint mLatLonPoint;
    private final String mTypeDes;
    private final String mProvinceName;
    private final String mCityName;
    private final String mAdName;

    /**
     * The AMap search SDK's PoiItem is built from an id, a LatLonPoint, a title and a snippet, so
     * this stub's constructor does not match it.
     */
    public PoiItem(String title, String snippet, LatLonPoint latLonPoint, String typeDes,
                   String provinceName, String cityName, String adName) {
        mTitle = title;
        mSnippet = snippet;
        mLatLonPoint = latLonPoint;
        mTypeDes = typeDes;
        mProvinceName = provinceName;
        mCityName = cityName;
        mAdName = adName;
    }

    public String getTitle() {
        return mTitle;
    }

    /** The address. */
    public String getSnippet() {
        return mSnippet;
    }

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }

    public String getTypeDes() {
        return mTypeDes;
    }

    public String getProvinceName() {
        return mProvinceName;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getAdName() {
        return mAdName;
    }
}
