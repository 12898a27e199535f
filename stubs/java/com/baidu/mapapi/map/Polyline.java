/*
 * Stand-in for the Baidu map SDK's Polyline (the Baidu map SDK can't be had here).
 * A line through points, drawn by MapView with its width and colour.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {

    final List<LatLng> points;
    final int width;
    final int color;

    Polyline(List<LatLng> points, int width, int color, int zIndex) {
        super(zIndex);
        this.points = points;
        this.width = width;
        this.color = color;
    }
}
