/*
 * Loads a nurse's service time slots from the server and lets the nurse choose a service address
 * for one slot on a map. onCreate builds two request helpers bound to the user's uuid and asks for
 * the list; TimeApi replaces the shared times array and refreshes the adapter. Tapping a row
 * stores it in current and opens AddressMapActivity. When that screen returns OK, SaveTimeApi
 * posts the new address for current's time_id; on success it marks this activity's result OK and
 * requests the list again so the row shows the saved address.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.User;
import com.yj.nurse.util.HttpUtil;

/**
 * 服务时间: 护士在上午、下午、晚上各从哪个地址出发服务, 点击一项在地图上选择地址
 */
public class TimeListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView back;
    private ListView list;
    private TimeAdapter adapter;
    /**
     * Starts as an empty array, so the adapter reports zero rows until the first reply replaces
     * it.
     */
    private JSONArray times = new JSONArray();
    /**
     * The last tapped row, kept while the map screen is open so onActivityResult knows which
     * time_id to save.
     */
    private JSONObject current;
    private TimeApi timeApi;
    private SaveTimeApi saveTimeApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = App.me().getLoginUser();
        // Both request helpers need the user's uuid, so without a user nothing is built and the
        // screen closes.
        if (user == null) {
            finish();
            return;
        }
        timeApi = new TimeApi(this, user.getUuid());
        saveTimeApi = new SaveTimeApi(this, user.getUuid());
        setContentView(R.layout.activity_time_list);
        back = findViewById(R.id.back);
        list = findViewById(R.id.list);
        back.setOnClickListener(this);
        // The adapter is set before list() is called, so the reply always has an adapter to
        // notify.
        list.setAdapter(adapter = new TimeAdapter());
        list.setOnItemClickListener(this);
        timeApi.list();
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
        //在地图上选择服务地址
        current = times.getJSONObject(position);
        Intent intent = new Intent(this, AddressMapActivity.class);
        // Only a slot that already has an address presets the map with it; getDoubleValue gives 0
        // for a missing lat or lon.
        if (current.getString("address") != null) {
            intent.putExtra(AddressMapActivity.REQUEST_ADDRESS, current.getString("address"));
            intent.putExtra(AddressMapActivity.REQUEST_LAT, current.getDoubleValue("lat"));
            intent.putExtra(AddressMapActivity.REQUEST_LON, current.getDoubleValue("lon"));
        }
        startActivityForResult(intent, AddressMapActivity.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All four conditions must hold: a map result, an OK code, returned data and a remembered
        // row; a missing lat or lon extra is sent as 0.
        if (requestCode == AddressMapActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null && current != null) {
            saveTimeApi.save(current.getString("time_id"), data.getStringExtra(AddressMapActivity.RESULT_ADDRESS),
                    data.getDoubleExtra(AddressMapActivity.RESULT_LAT, 0), data.getDoubleExtra(AddressMapActivity.RESULT_LON, 0));
        }
    }

    private class TimeApi extends HttpUtil {
        private final String uuid;

        private TimeApi(Context context, String uuid) {
            super(context);
            this.uuid = uuid;
        }

        private void list() {
            send(HttpRequest.HttpMethod.POST, "nurse/nurseTimeList.xhtml", "uuid", uuid);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                // The whole array is replaced rather than merged, and notifyDataSetChanged must
                // follow because the adapter reads times directly.
                times = JSON.parseArray(apiMsg.getResultInfo());
                adapter.notifyDataSetChanged();
            } else {
                // On failure only the server message is toasted and the old rows stay on screen.
                App.me().toast(apiMsg.getMessage());
            }
        }
    }

    private class SaveTimeApi extends HttpUtil {
        private final String uuid;

        private SaveTimeApi(Context context, String uuid) {
            super(context);
            this.uuid = uuid;
        }

        private void save(String time_id, String address, double lat, double lon) {
            send(HttpRequest.HttpMethod.POST, "nurse/saveNurseTime.xhtml",
                    "uuid", uuid, "time_id", time_id, "address", address, "lat", lat, "lon", lon);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                // Set only after a successful save, so the opening screen learns of a change once
                // this activity finishes.
                setResult(RESULT_OK);
                timeApi.list();
            }
            // The server message is toasted after both success and failure.
            App.me().toast(apiMsg.getMessage());
        }
    }

    class TimeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return times.size();
        }

        @Override
        public Object getItem(int position) {
            return times.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A fresh row is inflated only when the list offers no recycled one.
                convertView = View.inflate(TimeListActivity.this, R.layout.activity_time_list_home, null);
            }
            JSONObject time = times.getJSONObject(position);
            // A slot with no address yet shows "未设置服务地址" instead of an empty line.
            String address = time.getString("address");
            ((TextView) convertView.findViewById(R.id.text_time)).setText(time.getString("time"));
            ((TextView) convertView.findViewById(R.id.text_address)).setText(address == null ? "未设置服务地址" : address);
            return convertView;
        }
    }
}
