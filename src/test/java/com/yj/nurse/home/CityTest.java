/*
 * Opens the city picker with an empty intent, finds the row whose item equals the city name, and
 * clicks it; the picker finishes with RESULT_OK and returns the name with its numeric code, here
 * 440400.
 */
package com.yj.nurse.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.yj.nurse.R;
import com.yj.nurse.controller.activity.SwitchCityActivity;

import org.junit.Test;

/** City by hand: the cities of the city table, the chosen one's name and code handed back. */
public class CityTest extends HomeCase {

    @Test
    public void switchCityReturnsNameAndCode() {
        SwitchCityActivity cities = start(SwitchCityActivity.class);
        ListView list = cities.findViewById(R.id.list);
        // Stays -1 if the city is not in the list.
        int zhuhai = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("珠海市".equals(list.getItemAtPosition(i))) {
                zhuhai = i;
            }
        }
        list.performItemClick(null, zhuhai, 0);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(cities).getResultCode());
        assertEquals("珠海市", shadowOf(cities).getResultIntent().getStringExtra("name"));
        assertEquals(440400, shadowOf(cities).getResultIntent().getIntExtra("code", 0));
    }
}
