/*
 * Stand-in for the Baidu map SDK's MapStatus (the Baidu map SDK can't be had here).
 * Where the map looks: its centre (target) and zoom level (3 to 21). A status built without a
 * target or zoom keeps the map's current one when applied.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MapStatus)) {
            return false;
        }
        MapStatus other = (MapStatus) o;
        return Float.compare(zoom, other.zoom) == 0
                && (target == null ? other.target == null : target.equals(other.target));
    }

    @Override
    public int hashCode() {
        return (target == null ? 0 : target.hashCode()) * 31 + Float.hashCode(zoom);
    }

    @Override
    public String toString() {
        return "MapStatus{target=" + target + ", zoom=" + zoom + "}";
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
