/*
 * Stand-in for the Baidu location SDK's LocationClient (the Baidu location SDK can't be had here).
 * No positioning hardware or network is used: the position is a setting, the system property
 * "baidu.location" as "lat,lng" (bd09ll), defaulting to the first place of
 * stubs/data/baidu_places.json. start() and, while started, requestLocation() each deliver one
 * fix to the registered listeners, posted to the main looper; a fix is dropped if the client was
 * stopped before it is delivered. The fix's address is that of the nearest place (within 50 km)
 * when the option asks for an address.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    /** The system property holding the position, "lat,lng". */
    public static final String POSITION_PROPERTY = "baidu.location";
    private static final float RADIUS_METERS = 30f;

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        if (!started) {
            started = true;
            deliver();
        }
    }

    public void stop() {
        started = false;
    }

    /** Asks for one more fix: 0 when one is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        deliver();
        return 0;
    }

    private void deliver() {
        final BDLocation location = makeFix();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) {
                return;
            }
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                if (started) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation makeFix() {
        LatLng position = configuredPosition();
        Address address = new Address(null, null);
        if (option.wantsAddress()) {
            PoiInfo nearest = PlaceList.nearest(position, PlaceList.MAX_GEOCODE_METERS);
            if (nearest != null) {
                address = new Address(nearest.address, nearest.city);
            }
        }
        return new BDLocation(position.latitude, position.longitude, RADIUS_METERS, address);
    }

    private static LatLng configuredPosition() {
        String value = System.getProperty(POSITION_PROPERTY);
        if (value != null) {
            String[] parts = value.split(",");
            if (parts.length == 2) {
                try {
                    return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
                } catch (NumberFormatException ignored) {
                    // fall back to the default below
                }
            }
        }
        List<PoiInfo> places = PlaceList.all();
        return places.isEmpty() ? new LatLng(22.5490, 114.0660) : places.get(0).location;
    }
}
