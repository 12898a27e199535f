/*
 * Stand-in for the Baidu search SDK's GeoCodeResult (the Baidu map SDK can't be had here).
 * The app's listener receives it; the stand-in GeoCoder only answers reverse lookups, so it is
 * never produced.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    private LatLng location;

    public LatLng getLocation() {
        return location;
    }
}
