/*
 * Stand-in for the Baidu map SDK's MapStatusUpdateFactory (the Baidu map SDK can't be had here).
 * Makes the map status changes the app asks for: a zoom level, a new centre, a full status, or
 * a box to fit on the screen.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(new MapStatus(null, zoom));
    }

    public static MapStatusUpdate newLatLng(LatLng target) {
        return new MapStatusUpdate(new MapStatus(target, Float.NaN));
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        if (bounds == null) {
            return new MapStatusUpdate(null);
        }
        return new MapStatusUpdate(bounds, width, height);
    }
}
