/*
 * Stand-in for the Baidu map SDK's (com.baidu.mapapi) geocoder, which no registry serves. With no
 * address database here it knows only the places the settings (system properties) name:
 *   nurse.places            "address=lat,lon;address=lat,lon;..."
 *   nurse.location.address  at nurse.location "lat,lon" (the device's place, see LocationClient)
 * A geocode finds the place named by the address (alone, or after the city); a reverse geocode
 * keeps the point it was given and names the known place within about 100 m of it. Otherwise the
 * result says RESULT_NOT_FOUND. Results reach the listener on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.LinkedHashMap;
import java.util.Map;

public class GeoCoder {

    private static final double NEAR = 0.001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Releases the geocoder: results still on their way reach no listener. */
    public void destroy() {
        listener = null;
    }

    public boolean geocode(GeoCodeOption option) {
        String address = option.address == null ? "" : option.address.trim();
        LatLng found = null;
        for (Map.Entry<String, LatLng> place : places().entrySet()) {
            if (place.getKey().equals(address) || place.getKey().equals(option.city + address)) found = place.getValue();
        }
        final GeoCodeResult result = new GeoCodeResult(address, found);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetGeoCodeResult(result);
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng point = option.location;
        String name = null;
        double best = NEAR;
        for (Map.Entry<String, LatLng> place : places().entrySet()) {
            if (point == null) break;
            double d = Math.hypot(place.getValue().latitude - point.latitude, place.getValue().longitude - point.longitude);
            if (d <= best) {
                best = d;
                name = place.getKey();
            }
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(name, point);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    private static Map<String, LatLng> places() {
        Map<String, LatLng> places = new LinkedHashMap<String, LatLng>();
        String list = System.getProperty("nurse.places", "");
        for (String entry : list.split(";")) {
            int eq = entry.lastIndexOf('=');
            if (eq > 0) put(places, entry.substring(0, eq).trim(), entry.substring(eq + 1));
        }
        String device = System.getProperty("nurse.location.address");
        if (device != null) put(places, device.trim(), System.getProperty("nurse.location", ""));
        return places;
    }

    private static void put(Map<String, LatLng> places, String name, String latLon) {
        String[] parts = latLon.split(",");
        try {
            places.put(name, new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())));
        } catch (RuntimeException e) {
            // not a "lat,lon": no place
        }
    }
}
