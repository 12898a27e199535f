/*
 * Part of the stand-in for the Baidu map SDK's offline maps (the Baidu map SDK can't be had here);
 * not a Baidu class. The process-wide state behind every MKOfflineMap instance, as the SDK keeps
 * downloaded maps on the device: the city list from stubs/data/baidu_offline_cities.json, the maps
 * already installed there, and the downloads. One city downloads at a time (others wait): every
 * TICK_MS of real time (so a test's Host.waitFor moves it; Robolectric's paused main-looper clock
 * would hold a postDelayed back), on the main looper, its ratio grows by STEP percent and size follows, until 100 and
 * FINISHED. Each change is reported to the live listeners as (TYPE_DOWNLOAD_UPDATE, cityID),
 * posted to the main looper. The state starts afresh when the Application changes (a new app
 * start, e.g. the next Robolectric test).
 */
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.Map;

final class OfflineDownloads {

    static final long TICK_MS = 300;
    static final int STEP = 10;

    private static OfflineDownloads current;

    private final Object owner;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ArrayList<MKOLSearchRecord> cities = new ArrayList<>();
    private final Map<Integer, MKOLSearchRecord> byId = new HashMap<>();
    private final LinkedHashMap<Integer, MKOLUpdateElement> elements = new LinkedHashMap<>();
    private final List<MKOfflineMapListener> listeners = new ArrayList<>();
    private MKOLUpdateElement downloading;
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "offline-maps");
        t.setDaemon(true);
        return t;
    });
    /** Moves on when a download stops, so its pending tick is dropped. */
    private int generation;

    private OfflineDownloads(Object owner) {
        this.owner = owner;
        load();
    }

    static synchronized OfflineDownloads get() {
        Object app = currentApplication();
        if (current == null || (app != null && app != current.owner)) {
            if (current != null) {
                current.generation++;
            }
            current = new OfflineDownloads(app);
        }
        return current;
    }

    synchronized void addListener(MKOfflineMapListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    synchronized void removeListener(MKOfflineMapListener listener) {
        listeners.remove(listener);
    }

    synchronized ArrayList<MKOLSearchRecord> cityList() {
        ArrayList<MKOLSearchRecord> copy = new ArrayList<>();
        for (MKOLSearchRecord r : cities) {
            copy.add(copy(r));
        }
        return copy;
    }

    synchronized MKOLUpdateElement info(int cityID) {
        MKOLUpdateElement e = elements.get(cityID);
        return e == null ? null : e.copy();
    }

    synchronized ArrayList<MKOLUpdateElement> allInfo() {
        if (elements.isEmpty()) {
            return null;
        }
        ArrayList<MKOLUpdateElement> list = new ArrayList<>();
        for (MKOLUpdateElement e : elements.values()) {
            list.add(e.copy());
        }
        return list;
    }

    synchronized boolean start(int cityID) {
        MKOLSearchRecord record = byId.get(cityID);
        if (record == null) {
            return false;
        }
        MKOLUpdateElement e = elements.get(cityID);
        if (e != null) {
            if (e.status == MKOLUpdateElement.DOWNLOADING || e.status == MKOLUpdateElement.WAITING) {
                return true;
            }
            if (e.status == MKOLUpdateElement.FINISHED) {
                return false;
            }
        } else {
            e = element(record);
            elements.put(cityID, e);
        }
        if (downloading == null) {
            begin(e);
        } else {
            e.status = MKOLUpdateElement.WAITING;
        }
        report(cityID);
        return true;
    }

    /** Downloads the newer version of a finished map that has one, from the start. */
    synchronized boolean update(int cityID) {
        MKOLUpdateElement e = elements.get(cityID);
        if (e == null || e.status != MKOLUpdateElement.FINISHED || !e.update) {
            return false;
        }
        e.ratio = 0;
        e.size = 0;
        e.status = MKOLUpdateElement.SUSPENDED;
        return start(cityID);
    }

    synchronized boolean pause(int cityID) {
        MKOLUpdateElement e = elements.get(cityID);
        if (e == null || (e.status != MKOLUpdateElement.DOWNLOADING && e.status != MKOLUpdateElement.WAITING)) {
            return false;
        }
        e.status = MKOLUpdateElement.SUSPENDED;
        report(cityID);
        if (e == downloading) {
            generation++;
            downloading = null;
            startNextWaiting();
        }
        return true;
    }

    synchronized boolean remove(int cityID) {
        MKOLUpdateElement e = elements.remove(cityID);
        if (e == null) {
            return false;
        }
        if (e == downloading) {
            generation++;
            downloading = null;
            startNextWaiting();
        }
        return true;
    }

    private void begin(MKOLUpdateElement e) {
        e.status = MKOLUpdateElement.DOWNLOADING;
        downloading = e;
        later();
    }

    private void later() {
        int g = generation;
        TIMER.schedule(() -> main.post(() -> tick(g)), TICK_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void tick(int g) {
        MKOLUpdateElement e = downloading;
        if (e == null || current != this || g != generation) {
            return;
        }
        e.ratio = Math.min(100, e.ratio + STEP);
        e.size = e.serversize * e.ratio / 100;
        if (e.ratio >= 100) {
            e.status = MKOLUpdateElement.FINISHED;
            e.update = false;
            downloading = null;
            report(e.cityID);
            startNextWaiting();
        } else {
            report(e.cityID);
            later();
        }
    }

    private void startNextWaiting() {
        for (MKOLUpdateElement e : elements.values()) {
            if (e.status == MKOLUpdateElement.WAITING) {
                begin(e);
                report(e.cityID);
                return;
            }
        }
    }

    private void report(int cityID) {
        main.post(() -> {
            List<MKOfflineMapListener> now;
            synchronized (this) {
                if (current != this) {
                    return;
                }
                now = new ArrayList<>(listeners);
            }
            for (MKOfflineMapListener l : now) {
                l.onGetOfflineMapState(MKOfflineMap.TYPE_DOWNLOAD_UPDATE, cityID);
            }
        });
    }

    private static MKOLUpdateElement element(MKOLSearchRecord record) {
        MKOLUpdateElement e = new MKOLUpdateElement();
        e.cityID = record.cityID;
        e.cityName = record.cityName;
        e.serversize = record.size;
        e.status = MKOLUpdateElement.UNDEFINED;
        return e;
    }

    private void load() {
        String text = PlaceList.readResource("baidu_offline_cities.json");
        if (text == null) {
            System.err.println("baidu_offline_cities.json not on the class path: no offline cities");
            return;
        }
        try {
            JSONObject root = new JSONObject(text);
            JSONArray arr = root.getJSONArray("cities");
            for (int i = 0; i < arr.length(); i++) {
                cities.add(record(arr.getJSONObject(i)));
            }
            JSONArray installed = root.optJSONArray("installed");
            for (int i = 0; installed != null && i < installed.length(); i++) {
                JSONObject o = installed.getJSONObject(i);
                MKOLSearchRecord r = byId.get(o.getInt("cityID"));
                if (r != null) {
                    MKOLUpdateElement e = element(r);
                    e.status = MKOLUpdateElement.FINISHED;
                    e.ratio = 100;
                    e.size = r.size;
                    e.update = o.optBoolean("update", false);
                    elements.put(r.cityID, e);
                }
            }
        } catch (Exception e) {
            System.err.println("baidu_offline_cities.json unreadable: " + e);
        }
    }

    private MKOLSearchRecord record(JSONObject o) throws Exception {
        MKOLSearchRecord r = new MKOLSearchRecord();
        r.cityID = o.getInt("cityID");
        r.cityName = o.getString("cityName");
        r.size = o.getLong("size");
        JSONArray children = o.optJSONArray("childCities");
        if (children != null) {
            r.childCities = new ArrayList<>();
            for (int i = 0; i < children.length(); i++) {
                r.childCities.add(record(children.getJSONObject(i)));
            }
        }
        byId.put(r.cityID, r);
        return r;
    }

    private static MKOLSearchRecord copy(MKOLSearchRecord r) {
        MKOLSearchRecord c = new MKOLSearchRecord();
        c.cityID = r.cityID;
        c.cityName = r.cityName;
        c.size = r.size;
        if (r.childCities != null) {
            c.childCities = new ArrayList<>();
            for (MKOLSearchRecord child : r.childCities) {
                c.childCities.add(copy(child));
            }
        }
        return c;
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
