/** Stand-in for the AMap search SDK's RegeocodeQuery (not available here): a point and the radius in metres for nearby places (the stand-in has one coordinate system). */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint mPoint;
    private final float mRadius;

    /**
     * latLonType is ignored here; the SDK also accepts GeocodeSearch.GPS points.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        mPoint = point;
        mRadius = radius;
    }

    public LatLonPoint getPoint() {
        return mPoint;
    }

    public float getRadius() {
        return mRadius;
    }
}
