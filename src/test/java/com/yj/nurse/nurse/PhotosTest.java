/*
 * Covers the photo screens reached from NurseOrderActivity: the nursing-photo grid with its
 * viewer, delete and upload, and the case-photo grid. photo() stores NurseCase.PNG in server.files
 * and returns its URL. Rows hold photos as comma-joined URL lists, which the tests read back after
 * each step. An upload picks a real file written to the device's pictures folder through
 * MultiImageSelectorActivity. The second test checks that a photo that cannot be fetched and a
 * file that cannot be decoded both leave the grid as it was.
 */
package com.yj.nurse.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.NurseOrderActivity;
import com.yj.nurse.controller.activity.NursePictureImgActivity;
import com.yj.nurse.controller.activity.NurseRecordActivity;
import com.yj.nurse.controller.activity.NurseRecordImgActivity;
import com.yj.nurse.controller.activity.NurseRrderPictureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** D4: the nursing photos of an order and the patient's case photos. */
public class PhotosTest extends NurseCase {

    /**
     * The key in server.files is the path relative to server.base(), and the URL is base plus that
     * path.
     */
    String photo(String name) {
        server.files.put("upload/order_photo/" + name, PNG);
        return server.base() + "upload/order_photo/" + name;
    }

    static int count(Activity a) {
        return ((GridView) a.findViewById(R.id.gview)).getAdapter().getCount();
    }

    @Test
    public void nursingPhotosOpenDeleteUploadAndCasePhotos() throws Exception {
        String first = photo("1.png"), second = photo("2.png"), cases = photo("3.png");
        JSONObject order = order("0004", 4, day(0));
        // Two URLs joined by a comma, in display order.
        order.put("order_photo", first + "," + second);
        order.put("patient_img_url", cases);
        NurseOrderActivity detail = start(NurseOrderActivity.class, new Intent().putExtra("orderId", order.getString("order_id")));
        // check_estimate existing marks the loaded detail layout.
        await(() -> detail.findViewById(R.id.check_estimate) != null);

        detail.findViewById(R.id.check_estimate).performClick();
        NurseRecordActivity records = open(detail, NurseRecordActivity.class);
        await(() -> count(records) == 2);
        assertEquals(View.VISIBLE, records.findViewById(R.id.menu).getVisibility());
        GridView grid = (GridView) records.findViewById(R.id.gview);
        // Item 0 is first, so the viewer opened next deletes first.
        grid.performItemClick(null, 0, 0);
        NurseRecordImgActivity viewer = open(records, NurseRecordImgActivity.class);
        viewer.findViewById(R.id.record_delete).performClick();
        await(viewer::isFinishing);
        // Deleting the first photo leaves only second in order_photo.
        assertEquals(second, order.getString("order_photo"));
        back(records, viewer);
        // The grid drops to one once the viewer's result has been handed back.
        assertEquals(1, count(records));

        // a picture from the device's pictures folder is uploaded and saved on the order
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        // The selector lists this file, the only one in the folder, as item 0.
        Files.write(new File(folder, "wound.png").toPath(), PNG);
        records.findViewById(R.id.menu).performClick();
        MultiImageSelectorActivity selector = open(records, MultiImageSelectorActivity.class);
        ((ListView) selector.findViewById(R.id.stub_selector_list)).performItemClick(null, 0, 0);
        back(records, selector);
        await(() -> count(records) == 2);
        // The new URL follows second and a comma, so second.length() + 1 characters are skipped to
        // reach it.
        String uploaded = order.getString("order_photo").substring(second.length() + 1);
        assertTrue(uploaded.startsWith(server.base() + "upload/order_photo/"));
        // The uploaded file is stored under its path relative to base, like photo() does.
        assertTrue(server.files.containsKey(uploaded.substring(server.base().length())));

        records.findViewById(R.id.back).performClick();
        // Leaving returns the updated comma-joined list in the "img" extra.
        assertEquals(second + "," + uploaded, shadowOf(records).getResultIntent().getStringExtra("img"));
        back(detail, records);

        detail.findViewById(R.id.order_picture).performClick();
        NurseRrderPictureActivity pictures = open(detail, NurseRrderPictureActivity.class);
        // One case photo, taken from patient_img_url.
        await(() -> count(pictures) == 1);
        ((GridView) pictures.findViewById(R.id.gview)).performItemClick(null, 0, 0);
        NursePictureImgActivity picture = open(pictures, NursePictureImgActivity.class);
        picture.findViewById(R.id.record_delete).performClick();
        await(picture::isFinishing);
        // Deleting the only case photo leaves patient_img_url as an empty string, and the grid
        // shows 暂无病例照片.
        assertEquals("", order.getString("patient_img_url"));
        back(pictures, picture);
        assertEquals("暂无病例照片", ((TextView) pictures.findViewById(R.id.text_no)).getText().toString());
    }

    @Test
    public void aPhotoThatFailsLeavesTheOthers() throws Exception {
        // The missing URL has no entry in server.files, so fetching it fails.
        String missing = server.base() + "upload/order_photo/gone.png", first = photo("1.png");
        JSONObject order = order("0004", 4, day(0));
        // Started directly, with the extras the detail screen would pass: the photo list, the
        // status and the account status.
        NurseRecordActivity records = start(NurseRecordActivity.class, new Intent().putExtra("orderId", order.getString("order_id"))
                .putExtra("order_photo", missing + "," + first).putExtra("status", "0004").putExtra("accountStatus", 4));
        // Both cells are present even though one photo cannot be fetched.
        await(() -> count(records) == 2);

        // a picture that can't be read is not uploaded (the decoder gives none, as a device's does)
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        Files.write(new File(folder, "broken.jpg").toPath(), "not a picture".getBytes());
        records.findViewById(R.id.menu).performClick();
        MultiImageSelectorActivity selector = open(records, MultiImageSelectorActivity.class);
        ((ListView) selector.findViewById(R.id.stub_selector_list)).performItemClick(null, 0, 0);
        back(records, selector);
        // The unreadable file gives the toast 图片无法读取, and the grid keeps its two cells.
        assertEquals("图片无法读取", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count(records));
    }
}
