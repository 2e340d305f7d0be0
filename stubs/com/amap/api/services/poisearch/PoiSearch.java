/**
 * Stand-in for the AMap search SDK's POI search (not available here): searches the stand-in's
 * place list. A place matches when its name or address holds the keyword (an empty keyword
 * matches all), its type starts with one of the query's "|"-separated categories (if any), it lies
 * in the query's city when the city limit is on, and it lies within the bound (if set). Bound
 * searches with distance sort come nearest first. Answers one page (page numbers from 0, page size
 * 20 unless set) on the main looper.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiStore;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Query mQuery;
    private SearchBound mBound;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    // Always reports success, even with no hits; the SDK passes an error code when
                    // the search fails.
                    mListener.onPoiSearched(new PoiResult(mQuery, search()), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private ArrayList<PoiItem> search() {
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem poi : PoiStore.all()) {
            if (matches(poi)) {
                found.add(poi);
            }
        }
        if (mBound != null && mBound.mDistanceSort) {
            PoiStore.sortByDistance(found, mBound.mCenter);
        }
        int from = Math.max(0, mQuery.mPageNum) * mQuery.mPageSize;
        int to = Math.min(found.size(), from + mQuery.mPageSize);
        return from < to ? new ArrayList<>(found.subList(from, to)) : new ArrayList<PoiItem>();
    }

    private boolean matches(PoiItem poi) {
        String keyword = mQuery.mQueryString == null ? "" : mQuery.mQueryString.trim();
        if (keyword.length() > 0 && !poi.getTitle().contains(keyword) && !poi.getSnippet().contains(keyword)) {
            return false;
        }
        if (!TextUtils.isEmpty(mQuery.mCategory)) {
            boolean inCategory = false;
            for (String category : mQuery.mCategory.split("\\|")) {
                // Matches type names only; the SDK also accepts numeric type codes as categories.
                if (category.length() > 0 && poi.getTypeDes().startsWith(category)) {
                    inCategory = true;
                }
            }
            if (!inCategory) {
                return false;
            }
        }
        if (mQuery.mCityLimit && !TextUtils.isEmpty(mQuery.mCity)
                && !poi.getCityName().startsWith(mQuery.mCity) && !poi.getAdName().startsWith(mQuery.mCity)) {
            return false;
        }
        return mBound == null || PoiStore.distance(mBound.mCenter, poi.getLatLonPoint()) <= mBound.mRadius;
    }

    public static class Query {
        private final String mQueryString;
        private final String mCategory;
        private final String mCity;
        private int mPageSize = 20;
        private int mPageNum;
        private boolean mCityLimit;

        /** query: keyword; category: "|"-separated types; city: the city name (empty: anywhere). */
        public Query(String query, String category, String city) {
            mQueryString = query;
            mCategory = category;
            mCity = city;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            mCityLimit = cityLimit;
        }
    }

    public static class SearchBound {
        private final LatLonPoint mCenter;
        private final int mRadius;
        private final boolean mDistanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            mCenter = center;
            mRadius = radiusInMeters;
            mDistanceSort = isDistanceSort;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
