/** Stand-in for the AMap search SDK's RegeocodeAddress (not available here): the address of a point and the places near it. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * Only address and places here; the SDK also gives province, city, district.
 */
public class RegeocodeAddress {
    private final String mFormatAddress;
    private final List<PoiItem> mPois;

    RegeocodeAddress(String formatAddress, List<PoiItem> pois) {
        mFormatAddress = formatAddress;
        mPois = pois;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }

    public List<PoiItem> getPois() {
        return mPois;
    }
}
