/*
 * Lists the cities stored in the local areaDb table and returns the tapped one to the caller.
 * initViews reads each row once into two parallel lists: codes from column 2 and names from column
 * 3. Index i in both lists therefore describes the same row, and a list position maps straight
 * onto them. The current city shown at the top comes from the "sys_city" preferences.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.util.areaDb;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市: 城市来自城市表, 选中后返回 "name" 城市名和 "code" 城市代码
 */
public class SwitchCityActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView back;
    private TextView current;
    private ListView list;
    /**
     * names and codes are filled together in one loop, so they always have the same length and
     * order.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Integer> codes = new ArrayList<>();

    private void assignViews() {
        back = findViewById(R.id.back);
        current = findViewById(R.id.current);
        list = findViewById(R.id.list);
    }

    private void initViews() {
        back.setOnClickListener(this);
        // The value is null when no city has ever been stored, and the screen then shows "未选择".
        String city = App.me().getSharedPreferences("sys_city", Context.MODE_PRIVATE).getString("city", null);
        current.setText("当前城市：" + (city == null ? "未选择" : city));

        areaDb area = new areaDb(this);
        area.open();
        Cursor cu = area.getall();
        // moveToNext starts before the first row; an empty table leaves both lists empty and the
        // list view blank.
        while (cu.moveToNext()) {
            codes.add(cu.getInt(2));
            names.add(cu.getString(3));
        }
        // The cursor and the database are closed once the rows are copied, so the adapter depends
        // only on the in-memory lists.
        cu.close();
        area.close();
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_city);
        assignViews();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("name", names.get(position));
        // intValue unboxes the code so the extra is stored as an int, and the caller must read it
        // with getIntExtra.
        intent.putExtra("code", codes.get(position).intValue());
        setResult(RESULT_OK, intent);
        finish();
    }
}
