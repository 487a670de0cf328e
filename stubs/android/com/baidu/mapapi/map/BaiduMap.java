/*
 * Stand-in for the Baidu map SDK's (com.baidu.mapapi) map controller, which no registry serves.
 * Nothing is drawn: it keeps the status (centre and zoom) and the "my location" data that the app
 * sets, and tells the status listener of each change on the main thread, as the map does when it
 * has moved: start, change, finish, after setMapStatus, animateMapStatus or a drag on the MapView.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Until the app sets one, the map shows Beijing at zoom 12. */
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private OnMapStatusChangeListener listener;
    private boolean myLocationEnabled;
    private MyLocationData locationData;

    BaiduMap() {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(update.applyTo(status));
    }

    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(update.applyTo(status));
    }

    private void moveTo(final MapStatus next) {
        status = next;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onMapStatusChangeStart(next);
                listener.onMapStatusChange(next);
                listener.onMapStatusChangeFinish(next);
            }
        });
    }

    /** A drag on the MapView: the listener hears of it as the finger goes down, moves and lifts. */
    void dragStart() {
        if (listener != null) listener.onMapStatusChangeStart(status);
    }

    void dragBy(double dLat, double dLon) {
        status = new MapStatus(new LatLng(status.target.latitude + dLat, status.target.longitude + dLon), status.zoom);
        if (listener != null) listener.onMapStatusChange(status);
    }

    void dragEnd() {
        if (listener != null) listener.onMapStatusChangeFinish(status);
    }
}
