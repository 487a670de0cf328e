/*
 * Drives the map address picker through three starts: a located start refined by a search and
 * confirmed with OK, a start from an address passed in that is then relocated and dragged, and a
 * start with no location at all. Each test sets the device location, its address and the named
 * places as system properties before building the activity. The @After method clears them so
 * nothing carries over between tests.
 */
package com.yj.nurse.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.model.LatLng;
import com.yj.nurse.AppTestCase;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.AddressMapActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A9 pick an address on the map: my location, search, drag, OK. */
public class AddressMapTest extends AppTestCase {

    /**
     * The address the device location reports; the first two tests wait for the field to show it.
     */
    private static final String HOME = "珠海市香洲区人民东路1号";

    @After
    public void clearDevice() {
        System.clearProperty("nurse.location");
        System.clearProperty("nurse.location.address");
        System.clearProperty("nurse.places");
    }

    @Test
    public void locatesSearchesDragsAndReturns() {
        // The location is given as "lat,lon"; nurse.places lists name=lat,lon pairs split by
        // semicolons.
        System.setProperty("nurse.location", "22.27,113.56");
        System.setProperty("nurse.location.address", HOME);
        // the gate 100 px east of home at zoom 17
        System.setProperty("nurse.places", "拱北口岸=22.22,113.55;人民东路2号=22.27,113.56107");
        AddressMapActivity map = Robolectric.buildActivity(AddressMapActivity.class).setup().get();
        EditText address = map.findViewById(R.id.address);
        await(() -> HOME.equals(address.getText().toString()));

        address.setText("拱北口岸");
        map.findViewById(R.id.search).performClick();
        // The field's tag carries the point last found, and the search only counts once its
        // latitude is the gate's 22.22.
        await(() -> address.getTag() != null && ((LatLng) address.getTag()).latitude == 22.22);
        map.findViewById(R.id.ok).performClick();
        // OK hands back the field's text and the tagged point as address, lat and lon.
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals("拱北口岸", result.getStringExtra("address"));
        assertEquals(22.22, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(113.55, result.getDoubleExtra("lon", 0), 1e-9);
    }

    @Test
    public void myLocationAndDrag() {
        System.setProperty("nurse.location", "22.27,113.56");
        System.setProperty("nurse.location.address", HOME);
        System.setProperty("nurse.places", "旧地址=22.3,113.6;人民东路2号=22.27,113.56107");
        AddressMapActivity map = Robolectric.buildActivity(AddressMapActivity.class,
                new Intent().putExtra("address", "旧地址").putExtra("lat", 22.3).putExtra("lon", 113.6)).setup().get();
        EditText address = map.findViewById(R.id.address);
        await(() -> true);
        // The extras given at launch win over the device location, so the old address shows first.
        assertEquals("旧地址", address.getText().toString());

        map.findViewById(R.id.location).performClick();
        await(() -> HOME.equals(address.getText().toString()));

        address.setText("无此地");
        map.findViewById(R.id.search).performClick(); // not found: the next drag still fills the field
        await(() -> true);
        // Moving the finger 100 px left brings the centre 100 px east of home, onto 人民东路2号.
        drag(map.findViewById(R.id.mapView), -100);
        await(() -> "人民东路2号".equals(address.getText().toString()));
    }

    @Test
    public void withoutLocationNothingToReturn() {
        AddressMapActivity map = Robolectric.buildActivity(AddressMapActivity.class).setup().get();
        // With no location properties set, locating fails with this toast; OK then refuses with
        // the drag prompt and keeps the screen open.
        await(() -> "定位失败：62".equals(ShadowToast.getTextOfLatestToast()));
        map.findViewById(R.id.ok).performClick();
        assertEquals("请拖动地图中心点选择地址", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
    }

    /**
     * A down, a move and an up at 0, 10 and 20 ms, all at y 200, with x going from 200 to 200 +
     * dx.
     */
    private static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + dx, 200, 0));
    }
}
