/**
 * Stand-in for the AMap search SDK's GeocodeSearch (not available here): reverse geocode over the
 * stand-in's place list. The answer, on the main looper, has the places within the query's radius
 * (nearest first) and an address made from the nearest place's region and street; a point more than
 * 20 km from every listed place has no address and no places.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiStore;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    /** The coordinate system of AMap (GCJ-02), the one the stand-in's places use. */
    public static final String AMAP = "autonavi";
    private static final double COVERAGE = 20000;

    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    // Always reports success here; the SDK passes an error code when the search
                    // fails.
                    mListener.onRegeocodeSearched(new RegeocodeResult(reverse(query)), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private static RegeocodeAddress reverse(RegeocodeQuery query) {
        List<PoiItem> all = new ArrayList<>(PoiStore.all());
        PoiStore.sortByDistance(all, query.getPoint());
        if (all.isEmpty() || PoiStore.distance(query.getPoint(), all.get(0).getLatLonPoint()) > COVERAGE) {
            return new RegeocodeAddress(null, new ArrayList<PoiItem>());
        }
        PoiItem nearest = all.get(0);
        String address = nearest.getProvinceName() + nearest.getCityName() + nearest.getAdName() + nearest.getSnippet();
        return new RegeocodeAddress(address, PoiStore.near(query.getPoint(), query.getRadius()));
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
