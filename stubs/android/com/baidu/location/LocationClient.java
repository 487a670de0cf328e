/*
 * Stand-in for the Baidu location SDK's (com.baidu.location) client, which no registry serves.
 * The location is a device: this one takes it from settings (system properties):
 *   nurse.location          "lat,lon" (as the coordinates the app asks for)
 *   nurse.location.city     the city name (as the app's city list names it)
 *   nurse.location.address  the address text
 * City and address are given only when the options ask for an address. Without nurse.location
 * (or with one that is no "lat,lon") each fix fails with BDLocation.TypeCriteriaException.
 * After start() a fix reaches the registered listeners on the main thread, then again every
 * scan span (when it is at least 1000 ms) until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(fix);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    private BDLocation locate() {
        String setting = System.getProperty("nurse.location");
        String[] latLon = setting == null ? new String[0] : setting.split(",");
        try {
            double lat = Double.parseDouble(latLon[0].trim()), lon = Double.parseDouble(latLon[1].trim());
            String city = option.needAddress ? System.getProperty("nurse.location.city") : null;
            String address = option.needAddress ? System.getProperty("nurse.location.address") : null;
            return new BDLocation(BDLocation.TypeGpsLocation, lat, lon, 10f, 0f, city, address);
        } catch (RuntimeException e) {
            return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, 0f, 0f, null, null);
        }
    }
}
