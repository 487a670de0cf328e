/*
 * Stand-in for the Baidu map SDK's (com.baidu.mapapi) geocode request, which no registry serves:
 * the city and the address text to find.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

    String city, address;

    public GeoCodeOption city(String city) {
        this.city = city;
        return this;
    }

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }
}
