/*
 * Shows an order's case photos in a grid. A background thread downloads the comma-separated URLs
 * from the intent with Picasso's blocking get. A Handler posts the bitmaps to the main thread,
 * which adds them to data_list and refreshes the grid and the empty tip. Tapping a photo stores
 * its record in ActionDatas and opens NursePictureImgActivity for a result. An OK result with data
 * removes the tapped entry, whose index was kept in poi.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yj.nurse.R;
import com.yj.nurse.model.NurseRecord;
import com.yj.nurse.util.ActionDatas;

import java.util.ArrayList;

/**
 * 患者的病例照片: 点击查看大图
 */
public class NurseRrderPictureActivity extends Activity implements View.OnClickListener {
    public static final String REQUEST_ORDER_ID = "orderId";
    public static final String REQUEST_ORDER_PHOTO = "order_photo";

    private ImageView back;
    private GridView gview;
    private TextView text_no;
    private PictureAdapter adapter;
    private String orderId;
    /**
     * Changed only on the main thread: filled through handler.post, read by the adapter, shortened
     * in onActivityResult.
     */
    private final ArrayList<NurseRecord> data_list = new ArrayList<NurseRecord>();
    /**
     * Index of the last tapped photo, -1 until the first tap.
     */
    private int poi = -1;
    /**
     * Created on the main thread, so runnables posted to it run there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurse_order_picture);
        orderId = getIntent().getStringExtra(REQUEST_ORDER_ID);
        final String order_photo = getIntent().getStringExtra(REQUEST_ORDER_PHOTO);
        back = findViewById(R.id.back);
        gview = findViewById(R.id.gview);
        text_no = findViewById(R.id.text_no);
        back.setOnClickListener(this);
        gview.setAdapter(adapter = new PictureAdapter());
        gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                poi = position;
                // The record is passed through ActionDatas; only the order id goes as an intent
                // extra.
                ActionDatas.setNr(data_list.get(position));
                Intent intent = new Intent(NurseRrderPictureActivity.this, NursePictureImgActivity.class);
                intent.putExtra(NursePictureImgActivity.REQUEST_ORDER_ID, orderId);
                startActivityForResult(intent, NursePictureImgActivity.REQUEST_CODE);
            }
        });
        //下载照片
        new Thread() {
            @Override
            public void run() {
                final ArrayList<NurseRecord> records = new ArrayList<NurseRecord>();
                try {
                    if (order_photo != null) {
                        for (String url : order_photo.split(",")) {
                            // Skips empty segments, as from "a,,b" or a trailing comma.
                            if (url.length() > 0) {
                                // get() blocks until the image loads, which is why this loop runs
                                // off the main thread.
                                Bitmap bm = Picasso.with(NurseRrderPictureActivity.this).load(url).get();
                                records.add(new NurseRecord(url, bm));
                            }
                        }
                    }
                } catch (Exception e) {
                    // One failed download ends the loop; photos loaded before it are still shown,
                    // and later URLs are not tried.
                    Log.e("reg", "err", e);
                }
                // setTip runs even when nothing loaded, so the empty tip appears.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        data_list.addAll(records);
                        adapter.notifyDataSetChanged();
                        setTip();
                    }
                });
            }
        }.start();
    }

    private void setTip() {
        if (data_list.size() == 0) {
            text_no.setVisibility(View.VISIBLE);
            text_no.setText("暂无病例照片");
        } else {
            text_no.setVisibility(View.GONE);
        }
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //照片已删除
        if (requestCode == NursePictureImgActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // poi still holds the position tapped before the viewer opened, so the same entry is
            // removed.
            data_list.remove(poi);
            adapter.notifyDataSetChanged();
            setTip();
        }
    }

    class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data_list.size();
        }

        @Override
        public Object getItem(int position) {
            return data_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses a recycled cell when one is offered; the bitmap is rebound on every call.
                convertView = View.inflate(NurseRrderPictureActivity.this, R.layout.activity_nurse_itme, null);
            }
            ((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(data_list.get(position).getBm());
            return convertView;
        }
    }
}
