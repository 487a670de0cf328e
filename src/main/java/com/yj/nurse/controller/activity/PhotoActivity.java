/*
 * Shows a set of images full screen, one page each. open() puts a field name, a JSON array and a
 * start index into the intent. onCreate reads the image URL from that field of each array element
 * into a BannerPagerAdapter. It exits when the field name is missing or the array is null or
 * empty. The counter text follows the current page as "n/total".
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.yj.nurse.R;
import com.yj.nurse.model.Banner;
import com.yj.nurse.ui.adapter.BannerPagerAdapter;
import com.yj.nurse.ui.view.FragmentViewPager;

/**
 * 大图: 全屏逐张查看一组图片
 */
public class PhotoActivity extends Activity implements ViewPager.OnPageChangeListener {
    public static final String REQUEST_KEY = "key";
    public static final String REQUEST_JSON = "json";
    public static final String REQUEST_INDEX = "index";

    private FragmentViewPager pager;
    private TextView index;
    private BannerPagerAdapter adapter;

    /**
     * @param key   图片地址在每一项中的字段名
     * @param json  图片列表 (JSON 数组)
     * @param index 先显示第几张
     */
    public static void open(Context context, String key, String json, int index) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra(REQUEST_KEY, key);
        intent.putExtra(REQUEST_JSON, json);
        intent.putExtra(REQUEST_INDEX, index);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra(REQUEST_KEY);
        JSONArray array = JSON.parseArray(getIntent().getStringExtra(REQUEST_JSON));
        if (key == null || array == null || array.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_photo);
        pager = findViewById(R.id.pager);
        index = findViewById(R.id.index);

        adapter = new BannerPagerAdapter(this);
        for (int i = 0; i < array.size(); i++) {
            Banner banner = new Banner();
            // An element without the field gives a null URL but still adds a page.
            banner.setUrl(array.getJSONObject(i).getString(key));
            adapter.add(banner);
        }
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        // Clamps the start index: with 3 images, 5 becomes 2 and -1 becomes 0.
        int current = Math.max(0, Math.min(getIntent().getIntExtra(REQUEST_INDEX, 0), adapter.getCount() - 1));
        pager.setCurrentItem(current, false);
        // Called directly so the counter is set for the first page, for example "1/3" at index 0.
        onPageSelected(current);
    }

    @Override
    public void onPageSelected(int position) {
        // Positions start at zero, hence the +1.
        index.setText((position + 1) + "/" + adapter.getCount());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
