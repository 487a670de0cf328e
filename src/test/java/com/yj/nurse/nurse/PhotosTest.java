package com.yj.nurse.nurse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.NurseOrderActivity;
import com.yj.nurse.controller.activity.NursePictureImgActivity;
import com.yj.nurse.controller.activity.NurseRecordActivity;
import com.yj.nurse.controller.activity.NurseRecordImgActivity;
import com.yj.nurse.controller.activity.NurseRrderPictureActivity;

import org.junit.Test;

/** D4: the nursing photos of an order and the patient's case photos. */
public class PhotosTest extends NurseCase {

    String photo(String name) {
        server.files.put("upload/order_photo/" + name, PNG);
        return server.base() + "upload/order_photo/" + name;
    }

    static int count(Activity a) {
        return ((GridView) a.findViewById(R.id.gview)).getAdapter().getCount();
    }

    @Test
    public void nursingPhotosOpenAndDeleteAndCasePhotos() {
        String first = photo("1.png"), second = photo("2.png"), cases = photo("3.png");
        JSONObject order = order("0004", 4, day(0));
        order.put("order_photo", first + "," + second);
        order.put("patient_img_url", cases);
        NurseOrderActivity detail = start(NurseOrderActivity.class, new Intent().putExtra("orderId", order.getString("order_id")));
        await(() -> detail.findViewById(R.id.check_estimate) != null);

        detail.findViewById(R.id.check_estimate).performClick();
        NurseRecordActivity records = open(detail, NurseRecordActivity.class);
        await(() -> count(records) == 2);
        assertEquals(View.VISIBLE, records.findViewById(R.id.menu).getVisibility());
        GridView grid = (GridView) records.findViewById(R.id.gview);
        grid.performItemClick(null, 0, 0);
        NurseRecordImgActivity viewer = open(records, NurseRecordImgActivity.class);
        viewer.findViewById(R.id.record_delete).performClick();
        await(viewer::isFinishing);
        assertEquals(second, order.getString("order_photo"));
        back(records, viewer);
        assertEquals(1, count(records));
        records.findViewById(R.id.back).performClick();
        assertEquals(second, shadowOf(records).getResultIntent().getStringExtra("img"));
        back(detail, records);

        detail.findViewById(R.id.order_picture).performClick();
        NurseRrderPictureActivity pictures = open(detail, NurseRrderPictureActivity.class);
        await(() -> count(pictures) == 1);
        ((GridView) pictures.findViewById(R.id.gview)).performItemClick(null, 0, 0);
        NursePictureImgActivity picture = open(pictures, NursePictureImgActivity.class);
        picture.findViewById(R.id.record_delete).performClick();
        await(picture::isFinishing);
        assertEquals("", order.getString("patient_img_url"));
        back(pictures, picture);
        assertEquals("暂无病例照片", ((TextView) pictures.findViewById(R.id.text_no)).getText().toString());
    }
}
