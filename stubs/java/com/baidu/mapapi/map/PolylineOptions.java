/*
 * Stand-in for the Baidu map SDK's PolylineOptions (the Baidu map SDK can't be had here).
 * Points, width and colour of a Polyline to add; like the SDK it needs at least two points.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {

    private List<LatLng> points;
    private int width = 5;
    private int color = 0xFF000000;

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        if (points == null || points.size() < 2) {
            throw new IllegalArgumentException("a polyline needs at least two points");
        }
        this.points = new ArrayList<>(points);
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (points == null) {
            throw new IllegalStateException("polyline points not set");
        }
        return new Polyline(points, width, color, 0);
    }
}
