/** Stand-in for the AMap search SDK's RegeocodeResult (not available here): a reverse geocode answer. */
package com.amap.api.services.geocoder;

/**
 * The SDK's result also returns its query.
 */
public class RegeocodeResult {
    private final RegeocodeAddress mAddress;

    RegeocodeResult(RegeocodeAddress address) {
        mAddress = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return mAddress;
    }
}
