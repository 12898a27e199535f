/*
 * Stand-in for the Baidu location SDK's BDLocation (the Baidu location SDK can't be had here).
 * One position fix made by the stand-in LocationClient: coordinates, accuracy radius and the
 * address of the nearest known place.
 */
package com.baidu.location;

public class BDLocation {

    /** Kinds of fix (getLocType): a satellite, a network and an offline position. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final Address address;

    BDLocation(double latitude, double longitude, float radius, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return address.address;
    }

    public String getCity() {
        return address.city;
    }

    /** The stand-in's position comes from a setting, given as a network fix. */
    public int getLocType() {
        return TypeNetWorkLocation;
    }

    /** Never null; its fields are null when the address is unknown. */
    public Address getAddress() {
        return address;
    }
}
