/*
 * Stand-in for the Baidu map SDK's BaiduMap (the Baidu map SDK can't be had here).
 * The model behind a MapView: it keeps the overlays, the info window, the location layer and the
 * map status the app sets, and MapView shows them. Status changes (setMapStatus, and
 * animateMapStatus one main-looper turn later) that really move the map call the status change
 * listener: start, change, finish, posted to the main looper. A tap on a marker calls the marker
 * click listener with that marker; a drag on the MapView moves the centre and calls the status
 * listener in the same order. Calls may come from any thread; the view is refreshed on the main
 * thread.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    /** Reasons given to onMapStatusChangeStart. */
    private static final int REASON_GESTURE = 1;
    private static final int REASON_API_ANIMATION = 2;
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private boolean destroyed;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.refresh();
    }

    public synchronized MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        move(update, REASON_DEVELOPER_ANIMATION);
    }

    /** Moves the map one main-looper turn later, as the end of a (zero-length) animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        main.post(() -> move(update, REASON_API_ANIMATION));
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        synchronized (this) {
            overlays.add(overlay);
        }
        view.refresh();
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        synchronized (this) {
            overlays.clear();
            infoWindow = null;
        }
        view.refresh();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.refresh();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.refresh();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public Projection getProjection() {
        return new Projection(getMapStatus(), view.getWidth(), view.getHeight());
    }

    public void showInfoWindow(InfoWindow window) {
        synchronized (this) {
            infoWindow = window;
        }
        view.refresh();
    }

    public void hideInfoWindow() {
        synchronized (this) {
            infoWindow = null;
        }
        view.refresh();
    }

    // ---- used by MapView ----

    synchronized List<Overlay> overlaysInZOrder() {
        List<Overlay> copy = new ArrayList<>(overlays);
        Collections.sort(copy, (a, b) -> Integer.compare(a.zIndex, b.zIndex));
        return copy;
    }

    synchronized InfoWindow infoWindow() {
        return infoWindow;
    }

    MyLocationData shownLocation() {
        return myLocationEnabled ? myLocationData : null;
    }

    /** One line saying what the map shows. */
    String describe() {
        int markers = 0;
        int lines = 0;
        for (Overlay o : overlaysInZOrder()) {
            if (o instanceof Marker) {
                markers++;
            } else {
                lines++;
            }
        }
        MapStatus s = getMapStatus();
        return String.format(Locale.ROOT, "%s map %.5f, %.5f zoom %.1f | %d markers, %d lines%s",
                mapType == MAP_TYPE_NORMAL ? "normal" : "type " + mapType,
                s.target.latitude, s.target.longitude, s.zoom, markers, lines,
                shownLocation() != null ? " | my location" : "");
    }

    /** A tap at a pixel: the topmost marker there gets the click. */
    boolean tap(float x, float y) {
        List<Overlay> list = overlaysInZOrder();
        Projection projection = getProjection();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) instanceof Marker) {
                Marker marker = (Marker) list.get(i);
                if (view.markerBounds(marker, projection).contains((int) x, (int) y)) {
                    if (markerClickListener != null) {
                        markerClickListener.onMarkerClick(marker);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    void gestureStart() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(getMapStatus(), REASON_GESTURE);
        }
    }

    /** Drags the map so that the point under (fromX, fromY) ends under (toX, toY). */
    void gestureMove(float fromX, float fromY, float toX, float toY) {
        MapStatus now;
        synchronized (this) {
            Projection p = new Projection(status, view.getWidth(), view.getHeight());
            LatLng from = p.fromScreenLocation(fromX, fromY);
            LatLng to = p.fromScreenLocation(toX, toY);
            status = new MapStatus(new LatLng(status.target.latitude + from.latitude - to.latitude,
                    status.target.longitude + from.longitude - to.longitude), status.zoom);
            now = status;
        }
        view.refresh();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(now);
        }
    }

    void gestureFinish() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    void destroy() {
        destroyed = true;
        synchronized (this) {
            overlays.clear();
            infoWindow = null;
        }
    }

    private void move(MapStatusUpdate update, int reason) {
        if (update == null || destroyed) {
            return;
        }
        MapStatus before;
        MapStatus after;
        synchronized (this) {
            before = status;
            after = update.applyTo(status);
            if (after.equals(before)) {
                return;
            }
            status = after;
        }
        view.refresh();
        main.post(() -> {
            OnMapStatusChangeListener l = statusChangeListener;
            if (l != null && !destroyed) {
                l.onMapStatusChangeStart(before, reason);
                l.onMapStatusChange(after);
                l.onMapStatusChangeFinish(after);
            }
        });
    }
}
