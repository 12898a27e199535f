/*
 * Stand-in for the Baidu map SDK's Projection (the Baidu map SDK can't be had here).
 * Turns a position into a pixel of the MapView for the map's current status: the target is at
 * the view's centre, 256 * 2^zoom pixels span 360 degrees of longitude, and latitude is
 * stretched by 1 / cos(latitude) of the target (a local Mercator).
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360.0;
    }

    private double xScale() {
        return pixelsPerDegree(status.zoom);
    }

    private double yScale() {
        return pixelsPerDegree(status.zoom) / Math.max(0.01, Math.cos(Math.toRadians(status.target.latitude)));
    }

    public Point toScreenLocation(LatLng point) {
        if (point == null) {
            return null;
        }
        double x = width / 2.0 + (point.longitude - status.target.longitude) * xScale();
        double y = height / 2.0 - (point.latitude - status.target.latitude) * yScale();
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    /** The position shown at a pixel (used by MapView for drags). */
    LatLng fromScreenLocation(float x, float y) {
        double lng = status.target.longitude + (x - width / 2.0) / xScale();
        double lat = status.target.latitude - (y - height / 2.0) / yScale();
        return new LatLng(lat, lng);
    }
}
