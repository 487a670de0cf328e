/*
 * Stand-in for the Baidu map SDK's (com.baidu.mapapi) map status, which no registry serves: the
 * centre (target) and zoom level that the map keeps.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
