/*
 * Stand-in for the Baidu search SDK's OnGetGeoCoderResultListener (the Baidu map SDK can't be had
 * here). GeoCoder calls it on the main looper.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
