/*
 * Shows nearby nurses on a map and in a list. The map centres on coordinates from the intent, or
 * on saved coordinates when those are zero, and one POST fetches the nurses for that point. A
 * reply fills rows (raw JSON, which carries the next-free-slot fields) and items (typed NurseInfo)
 * from the same array, so a list position indexes both. When an order id extra is present, a tap
 * sends the nurse to the booking screen with all incoming extras; otherwise it opens a profile
 * screen. A RESULT_OK from booking is passed back, and this screen closes too.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.NurseInfo;
import com.yj.nurse.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近护士: 地图以所给位置 ("address_lat", "address_lon") 为中心, 下方列出附近的护士, 点击看护士介绍
 */
public class NurseMapActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView back;
    private MapView mapView;
    private TextView empty;
    private ListView list;
    private NurseAdapter adapter;
    /**
     * Backing list for NurseAdapter; each successful reply clears and refills it.
     */
    private final List<NurseInfo> items = new ArrayList<>();
    // 护士的原始数据, 带最近可约的日期 "nextDate" 和时段 "nextTime"
    private JSONArray rows;

    private void assignViews() {
        back = findViewById(R.id.back);
        mapView = findViewById(R.id.mapView);
        empty = findViewById(R.id.empty);
        list = findViewById(R.id.list);
    }

    private void initViews() {
        back.setOnClickListener(this);
        list.setAdapter(adapter = new NurseAdapter(this));
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurse_map);
        assignViews();
        initViews();

        // getFloatExtra returns 0 when the extra is absent.
        float lat = getIntent().getFloatExtra("address_lat", 0);
        float lon = getIntent().getFloatExtra("address_lon", 0);
        // Either coordinate being 0 counts as missing, so both are replaced together from
        // preferences.
        if (lat == 0 || lon == 0) {
            // 还没有定位结果时用上次记下的位置
            SharedPreferences sp = App.me().getSharedPreferences("sys_city", Context.MODE_PRIVATE);
            // Reads keys "lat" and "lng" from the sys_city preferences; when those are unset too,
            // the fixed defaults written here are used.
            lat = sp.getFloat("lat", 22.270317f);
            lon = sp.getFloat("lng", 113.56381f);
        }
        // Centres at zoom level 15 on the chosen point.
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15));
        // The float coordinates widen to double for the request.
        new NearNurseApi(this).list(lat, lon);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the booking screen is started for a result, so an OK here means a booking was made;
        // it is forwarded and this screen closes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The map view's onDestroy is forwarded from the activity lifecycle before the superclass
        // call.
        mapView.onDestroy();
        super.onDestroy();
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
        NurseInfo info = items.get(position);
        // The presence of this extra decides between booking the nurse and only viewing her
        // profile.
        String orderId = getIntent().getStringExtra(BookNurseActivity.REQUEST_ORDER_ID);
        if (orderId != null) {
            // 为订单预约这位护士
            Intent book = new Intent(this, BookNurseActivity.class);
            // Copies every incoming extra, order id and any book date included, into the booking
            // intent.
            book.putExtras(getIntent());
            book.putExtra(BookNurseActivity.REQUEST_NURSE_ID, info.getId());
            // TextUtils.isEmpty treats an absent book date and an empty one alike.
            if (TextUtils.isEmpty(getIntent().getStringExtra(BookNurseActivity.REQUEST_BOOK_DATE))) {
                // 订单还没有日期: 用护士最近有空的一天和她的时段
                JSONObject row = rows.getJSONObject(position);
                book.putExtra(BookNurseActivity.REQUEST_MAP_TYPE, 1);
                book.putExtra(BookNurseActivity.REQUEST_NEXT_DATE, row.getString("nextDate"));
                book.putExtra(BookNurseActivity.REQUEST_NEXT_TIME, row.getString("nextTime"));
            }
            startActivityForResult(book, BookNurseActivity.REQUEST_CODE);
            return;
        }
        Intent intent = new Intent(this, DoctorActivity.class);
        intent.putExtra(DoctorActivity.REQUEST_NURSE_NAME, info.getName());
        intent.putExtra(DoctorActivity.REQUEST_NURSE_COMPANY, info.getCompany());
        intent.putExtra(DoctorActivity.REQUEST_NURSE_JEBLEVEL, info.getJobText());
        intent.putExtra(DoctorActivity.REQUEST_NURSE_SKILL, info.getSkill());
        // Builds a two-line text, for example "科室：外科\n工作年限：5年".
        intent.putExtra(DoctorActivity.REQUEST_NURSE_CONTENT, "科室：" + info.getOffice() + "\n工作年限：" + info.getWorking_years() + "年");
        intent.putExtra(DoctorActivity.REQUEST_NURSE_PHOTO, HttpUtil.getImageUrl(info.getPhoto()));
        intent.putExtra(DoctorActivity.REQUEST_NURSE_ADDRESS, info.getWorkPlace());
        startActivity(intent);
    }

    private class NearNurseApi extends HttpUtil {
        private NearNurseApi(Context context) {
            super(context);
        }

        private void list(double lat, double lon) {
            send(HttpRequest.HttpMethod.POST, "nurse/nearNurseList.xhtml", "lat", lat, "lon", lon);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                // rows can be null when the result body is empty; items then stays empty and the
                // empty label shows.
                rows = JSON.parseArray(apiMsg.getResultInfo());
                items.clear();
                if (rows != null) {
                    items.addAll(rows.toJavaList(NurseInfo.class));
                }
                adapter.notifyDataSetChanged();
                // The empty label is updated only after a successful reply.
                empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }
    }

    private class NurseAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        private NurseAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public NurseInfo getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is offered; both texts are rebound each
            // time.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_nurse_map_item, parent, false);
            }
            NurseInfo info = items.get(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(info.getName() + "  " + info.getJobText());
            ((TextView) convertView.findViewById(R.id.company)).setText(info.getCompany());
            return convertView;
        }
    }
}
