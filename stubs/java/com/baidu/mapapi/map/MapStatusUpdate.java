/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate (the Baidu map SDK can't be had here).
 * A change of map status made by MapStatusUpdateFactory; BaiduMap applies it to its current
 * status.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    private final MapStatus status;       // target and/or zoom to set (missing parts are kept)
    private final LatLngBounds bounds;     // or a box to fit into width x height pixels
    private final int width;
    private final int height;

    MapStatusUpdate(MapStatus status) {
        this(status, null, 0, 0);
    }

    MapStatusUpdate(LatLngBounds bounds, int width, int height) {
        this(null, bounds, width, height);
    }

    private MapStatusUpdate(MapStatus status, LatLngBounds bounds, int width, int height) {
        this.status = status;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    /** The status after this update, from the current one. */
    MapStatus applyTo(MapStatus current) {
        if (bounds != null) {
            return fit(bounds, width > 0 ? width : 1080, height > 0 ? height : 1920);
        }
        if (status == null) {
            return current;
        }
        LatLng target = status.target != null ? status.target : current.target;
        float zoom = Float.isNaN(status.zoom) ? current.zoom : MapStatus.clampZoom(status.zoom);
        return new MapStatus(target, zoom);
    }

    /** Centre of the box, with the largest zoom at which it fits into width x height pixels. */
    private static MapStatus fit(LatLngBounds b, int width, int height) {
        LatLng centre = b.getCenter();
        double lngSpan = b.northeast.longitude - b.southwest.longitude;
        double latSpan = b.northeast.latitude - b.southwest.latitude;
        double zoom = MapStatus.MAX_ZOOM;
        if (lngSpan > 0) {
            zoom = Math.min(zoom, log2(width / (lngSpan * Projection.pixelsPerDegree(0))));
        }
        if (latSpan > 0) {
            double cos = Math.cos(Math.toRadians(centre.latitude));
            zoom = Math.min(zoom, log2(height * cos / (latSpan * Projection.pixelsPerDegree(0))));
        }
        return new MapStatus(centre, MapStatus.clampZoom((float) Math.floor(zoom * 10) / 10f));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
