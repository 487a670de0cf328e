/*
 * Seeds nurse users with work coordinates and profile fields, then opens the map screen around a
 * point. The first test expects only the two nurses near the point, nearest first. It follows the
 * first row to the introduction screen and checks the level and skill ids shown as text, and that
 * the skill header hides and shows its list. The second test opens the map with no coordinates and
 * checks the empty view and the latitude sent in the request.
 */
package com.yj.nurse.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.DoctorActivity;
import com.yj.nurse.controller.activity.NurseMapActivity;

import org.junit.Test;

/** E1's nurses map and E4's nurse introduction. */
public class NurseMapTest extends HomeCase {

    /**
     * The phone is made unique from the server's fresh id. The fields set after addUser go on the
     * returned user row, and the list and introduction screens show them as read below.
     */
    private JSONObject nurse(String name, double lat, double lon) {
        JSONObject nurse = server.addUser(2, "1380000" + server.newId(), "x", name, 2);
        nurse.put("workPlaceLat", lat);
        nurse.put("workPlaceLon", lon);
        nurse.put("company", "珠海市人民医院");
        nurse.put("jobLevel", "0003");
        nurse.put("nurse_expertise_id", "1,3");
        nurse.put("office", "外科");
        nurse.put("working_years", 8);
        return nurse;
    }

    @Test
    public void nearNursesListedNearestFirstAndIntroduced() {
        nurse("远护士", 23.13, 113.26);      // 广州, far away
        nurse("王护士", 22.28, 113.57);
        nurse("陈护士", 22.2705, 113.5640);
        // The point is about 30 m from the third nurse (0.0002° in each axis) and about 1.2 km
        // from the second (0.0097° north, 0.0062° east). So the nearest-first list of two must
        // begin with the third.
        Intent intent = new Intent().putExtra("address_lat", 22.270317f).putExtra("address_lon", 113.56381f);
        NurseMapActivity map = start(NurseMapActivity.class, intent);
        assertEquals(22.270317, ((MapView) map.findViewById(R.id.mapView)).getMap().getMapStatus().target.latitude, 1e-5);

        ListView list = map.findViewById(R.id.list);
        await(() -> list.getCount() == 2);
        // Row 0 is clicked with its real child view and opens the introduction of the nearest
        // nurse.
        list.performItemClick(list.getChildAt(0), 0, 0);
        DoctorActivity doctor = open(map, DoctorActivity.class);
        assertEquals("陈护士", ((TextView) doctor.findViewById(R.id.name)).getText().toString());
        // jobLevel 0003 is shown as the level title after the company, and the skill ids "1,3"
        // become two names joined by "、".
        assertEquals("珠海市人民医院 主管护师", ((TextView) doctor.findViewById(R.id.company)).getText().toString());
        assertEquals("基础护理、伤口护理", ((TextView) doctor.findViewById(R.id.skill_1)).getText().toString());

        // The first click hides the skill text and the second shows it again.
        doctor.findViewById(R.id.layout1).performClick();
        assertEquals(View.GONE, doctor.findViewById(R.id.skill_1).getVisibility());
        doctor.findViewById(R.id.layout1).performClick();
        assertEquals(View.VISIBLE, doctor.findViewById(R.id.skill_1).getVisibility());
        assertTrue(((TextView) doctor.findViewById(R.id.content)).getText().toString().contains("外科"));
    }

    @Test
    public void noNurseNearSaysSo() {
        nurse("远护士", 23.13, 113.26);
        // With no coordinates in the intent, the request's latitude still begins with the same
        // 22.270317 that the first test passes, and the far nurse is not listed.
        NurseMapActivity map = start(NurseMapActivity.class, new Intent());
        await(() -> map.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals("22.270317", server.last.get("nurse/nearNurseList.xhtml").get("lat").substring(0, 9));
        assertFalse(((ListView) map.findViewById(R.id.list)).getCount() > 0);
    }
}
