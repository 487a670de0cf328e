/*
 * Stand-in for the Baidu location SDK's (com.baidu.location) fix, which no registry serves: the
 * members the app reads. LocationClient fills it from the device settings it stands in for.
 */
package com.baidu.location;

public class BDLocation {

    /** Fix types the app accepts as a position. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    /** No position to be had (no location setting on this device). */
    public static final int TypeCriteriaException = 62;

    private final int locType;
    private final double latitude, longitude;
    private final float radius, direction;
    private final String city, addrStr;

    BDLocation(int locType, double latitude, double longitude, float radius, float direction, String city, String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.city = city;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
