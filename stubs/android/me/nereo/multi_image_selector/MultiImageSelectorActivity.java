/*
 * Stand-in for the image picker me.nereo.multi_image_selector.MultiImageSelectorActivity, which no
 * registry serves: the extras and the result its callers use. It lists the image files of the
 * device's pictures folder (Environment.DIRECTORY_PICTURES), newest first; a tap returns that
 * picture's path in the string list extra EXTRA_RESULT (RESULT_OK). The callers ask for one
 * picture (MODE_SINGLE, count 1), so one tap picks; there is no camera here, so no camera entry.
 * Back returns RESULT_CANCELED.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yj.nurse.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;

    /**
     * None of the request extras is read here, so every call picks a single picture with no camera
     * entry; the library's picker reads show_camera, max_select_count and select_count_mode and
     * can return several paths.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_multi_image_selector);

        final List<File> images = images(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        ListView list = findViewById(R.id.stub_selector_list);
        list.setEmptyView(findViewById(R.id.stub_selector_empty));
        list.setAdapter(new ArrayAdapter<File>(this, R.layout.stub_multi_image_selector_item, images) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) view = getLayoutInflater().inflate(R.layout.stub_multi_image_selector_item, parent, false);
                File image = getItem(position);
                ((TextView) view.findViewById(R.id.stub_selector_name)).setText(image.getName());
                Picasso.with(MultiImageSelectorActivity.this).load(image).resize(128, 128).centerCrop()
                        .into((ImageView) view.findViewById(R.id.stub_selector_thumb));
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> result = new ArrayList<String>();
                result.add(images.get(position).getAbsolutePath());
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
                finish();
            }
        });
        findViewById(R.id.stub_selector_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Only the top level of the public pictures folder is scanned, and files are picked by
     * extension alone; the library's picker instead queries the device's media store, so it finds
     * images in any folder.
     */
    private static List<File> images(File folder) {
        File[] files = folder.listFiles();
        List<File> images = new ArrayList<File>();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp"))) {
                images.add(file);
            }
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return images;
    }
}
