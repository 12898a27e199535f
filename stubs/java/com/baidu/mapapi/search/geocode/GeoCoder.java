/*
 * Stand-in for the Baidu search SDK's GeoCoder (the Baidu map SDK can't be had here).
 * Reverse geocoding works on the small place list in stubs/data/baidu_places.json: the answer
 * carries the queried point, the address of the nearest place (within 50 km) and the places of
 * its city within 5 km, nearest first; with no place that near it is RESULT_NOT_FOUND. The
 * answer is posted to the main looper, as the real SDK answers asynchronously; nothing is
 * delivered after destroy().
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Starts a lookup; false when the option has no location or the coder was destroyed. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        PoiInfo nearest = PlaceList.nearest(option.location, PlaceList.MAX_GEOCODE_METERS);
        final ReverseGeoCodeResult result;
        if (nearest == null) {
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, option.location, null, null);
        } else {
            List<PoiInfo> pois = PlaceList.poisAround(option.location, nearest.city);
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, option.location, nearest.address, pois);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
