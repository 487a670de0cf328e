/*
 * Stand-in for the Baidu map SDK's (com.baidu.mapapi) map view, which no registry serves. It draws
 * nothing: it holds the BaiduMap that keeps the status, and the four child views the real one has
 * (map surface, logo, scale, zoom controls) so the app can remove some by position. A finger drag
 * moves the centre the opposite way, as far as the pixels cover at the current zoom (256 px per
 * 360 degrees at zoom 0, Web Mercator).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();
    private final View zoomControls;
    private float lastX, lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new View(context)); // map surface
        addView(new View(context)); // logo
        addView(new View(context)); // scale
        zoomControls = new View(context);
        addView(zoomControls);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void onDestroy() {
        removeAllViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            map.dragStart();
            return true;
        case MotionEvent.ACTION_MOVE:
            double degreesPerPixel = 360 / (256 * Math.pow(2, map.getMapStatus().zoom));
            double cosLat = Math.cos(Math.toRadians(map.getMapStatus().target.latitude));
            map.dragBy((event.getY() - lastY) * degreesPerPixel * cosLat, -(event.getX() - lastX) * degreesPerPixel);
            lastX = event.getX();
            lastY = event.getY();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            map.dragEnd();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
