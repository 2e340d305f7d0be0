/**
 * Part of the AMap search SDK stand-in (not available here): the place list that reverse geocode
 * and POI search run over, read once from the classpath resource com/amap/api/services/pois.json.
 */
package com.amap.api.services.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PoiStore {
    private static List<PoiItem> sPois;

    private PoiStore() {
    }

    public static synchronized List<PoiItem> all() {
        if (sPois == null) {
            List<PoiItem> pois = new ArrayList<>();
            JSONArray array = JSON.parseArray(readResource("com/amap/api/services/pois.json"));
            for (int i = 0; i < array.size(); i++) {
                JSONObject o = array.getJSONObject(i);
                pois.add(new PoiItem(o.getString("name"), o.getString("address"),
                        new LatLonPoint(o.getDoubleValue("lat"), o.getDoubleValue("lon")), o.getString("type"),
                        o.getString("provinceName"), o.getString("cityName"), o.getString("adName")));
            }
            sPois = Collections.unmodifiableList(pois);
        }
        return sPois;
    }

    /** Metres between two points on the earth's surface. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The places within radius metres of center, nearest first. */
    public static List<PoiItem> near(final LatLonPoint center, double radius) {
        List<PoiItem> result = new ArrayList<>();
        for (PoiItem poi : all()) {
            if (distance(center, poi.getLatLonPoint()) <= radius) {
                result.add(poi);
            }
        }
        sortByDistance(result, center);
        return result;
    }

    public static void sortByDistance(List<PoiItem> pois, final LatLonPoint center) {
        Collections.sort(pois, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                return Double.compare(distance(center, a.getLatLonPoint()), distance(center, b.getLatLonPoint()));
            }
        });
    }

    private static String readResource(String name) {
        InputStream in = PoiStore.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("missing classpath resource " + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }
}
