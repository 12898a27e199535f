/*
 * Stand-in for the Baidu map SDK's Marker (the Baidu map SDK can't be had here).
 * An icon at a position; MapView draws it and a tap on it reaches BaiduMap's marker click
 * listener with this marker.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private final LatLng position;
    final BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon, int zIndex) {
        super(zIndex);
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }
}
