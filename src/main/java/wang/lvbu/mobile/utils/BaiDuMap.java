package wang.lvbu.mobile.utils;

/**
 * Map helpers taking longitude first, as the scenic-spot list passes them.
 */
public class BaiDuMap {

    /**
     * Distance in kilometres between (lng1, lat1) and (lng2, lat2).
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        return GeoHash.GetDistance(lat1, lng1, lat2, lng2);
    }
}
