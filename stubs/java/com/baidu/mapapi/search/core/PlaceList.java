/*
 * Part of the stand-in for the Baidu map, search and location SDK (which can't be had here); not a
 * Baidu class. Holds the small place list shipped as stubs/data/baidu_places.json (loaded from the
 * class path) and answers the questions GeoCoder, PoiSearch and LocationClient ask of it: the
 * nearest place, the places around a point, and the places of a city matching a keyword.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class PlaceList {

    /** A point farther than this from every place has no address (RESULT_NOT_FOUND). */
    public static final double MAX_GEOCODE_METERS = 50_000;
    /** Places within this distance of a point are its POIs. */
    public static final double POI_RADIUS_METERS = 5_000;
    private static final int MAX_POIS = 10;

    private static List<PoiInfo> places;

    private PlaceList() {
    }

    /** Copies of every place, in file order. */
    public static synchronized List<PoiInfo> all() {
        if (places == null) {
            places = load();
        }
        List<PoiInfo> copy = new ArrayList<>();
        for (PoiInfo p : places) {
            copy.add(copy(p));
        }
        return copy;
    }

    /** The nearest place within maxMeters of point, or null. */
    public static PoiInfo nearest(LatLng point, double maxMeters) {
        List<PoiInfo> around = around(point, maxMeters, 1, null);
        return around.isEmpty() ? null : around.get(0);
    }

    /** Places within maxMeters of point (of the given city when city is not null), nearest first. */
    public static List<PoiInfo> around(LatLng point, double maxMeters, int max, String city) {
        List<PoiInfo> found = new ArrayList<>();
        if (point == null) {
            return found;
        }
        for (PoiInfo p : all()) {
            if (distanceMeters(point, p.location) <= maxMeters && (city == null || sameCity(city, p.city))) {
                found.add(p);
            }
        }
        Collections.sort(found, (a, b) -> Double.compare(distanceMeters(point, a.location), distanceMeters(point, b.location)));
        return found.size() > max ? new ArrayList<>(found.subList(0, max)) : found;
    }

    /** POIs around a point: places of the nearest place's city within POI_RADIUS_METERS. */
    public static List<PoiInfo> poisAround(LatLng point, String city) {
        return around(point, POI_RADIUS_METERS, MAX_POIS, city);
    }

    /** Places of the city whose name or address contains the keyword (case-insensitive). */
    public static List<PoiInfo> search(String city, String keyword) {
        List<PoiInfo> found = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return found;
        }
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        for (PoiInfo p : all()) {
            boolean matches = (p.name != null && p.name.toLowerCase(Locale.ROOT).contains(k))
                    || (p.address != null && p.address.toLowerCase(Locale.ROOT).contains(k));
            if (matches && (city == null || city.isEmpty() || sameCity(city, p.city))) {
                found.add(p);
            }
        }
        return found;
    }

    /** "深圳" and "深圳市" name the same city. */
    public static boolean sameCity(String a, String b) {
        return a != null && b != null && stripCity(a).equals(stripCity(b));
    }

    private static String stripCity(String s) {
        String t = s.trim().toLowerCase(Locale.ROOT);
        return t.endsWith("市") ? t.substring(0, t.length() - 1) : t;
    }

    /** Great-circle distance in metres. */
    public static double distanceMeters(LatLng a, LatLng b) {
        double r = 6_371_000;
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Reads a data file shipped in stubs/data from the class path; null when it is missing. */
    public static String readResource(String name) {
        try (InputStream in = PlaceList.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static List<PoiInfo> load() {
        List<PoiInfo> list = new ArrayList<>();
        String text = readResource("baidu_places.json");
        if (text == null) {
            System.err.println("baidu_places.json not on the class path: the place list is empty");
            return list;
        }
        try {
            JSONArray arr = new JSONObject(text).getJSONArray("places");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                PoiInfo p = new PoiInfo();
                p.name = o.getString("name");
                p.address = o.getString("address");
                p.city = o.getString("city");
                p.location = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
                list.add(p);
            }
        } catch (Exception e) {
            System.err.println("baidu_places.json unreadable: " + e);
        }
        return list;
    }

    private static PoiInfo copy(PoiInfo p) {
        PoiInfo c = new PoiInfo();
        c.name = p.name;
        c.address = p.address;
        c.city = p.city;
        c.location = p.location;
        return c;
    }
}
