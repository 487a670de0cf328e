/*
 * Shows the nurse home screen: a banner carousel fed by the server above a list built from local
 * data. onCreate requests banner URLs first, then finds the views and fills the list from getData.
 * A successful reply passes the non-null URLs to initBanners, which turns each into a Banner,
 * reuses or creates the pager adapter, and attaches it to the pager and page indicator. The
 * refresh handler never lets a pull start, so the banner request's finish callback is the only
 * place refreshComplete is called.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.viewpagerindicator.CirclePageIndicator;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Banner;
import com.yj.nurse.ui.adapter.BannerPagerAdapter;
import com.yj.nurse.ui.view.FragmentViewPager;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 护士首页
 */
public class NurseHomeActivity extends Activity implements View.OnClickListener, PtrHandler,
        BannerPagerAdapter.onBannerClickListener {
    private PullToRefreshLayout pull;
    private BannerApi bannerApi;
    private BannerPagerAdapter bannerPagerAdapter;
    private FragmentViewPager bannerPager;
    private CirclePageIndicator indicator;
    private ListView list;
    /**
     * Rows for HomeAdapter; it must be set before the adapter is attached because getCount reads
     * its size.
     */
    private List<Map<String, Object>> data;
    private HomeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurse_home);

        // Init banner
        bannerApi = new BannerApi();
        bannerApi.getBannerPic();
        // Init views
        pull = findViewById(R.id.pull);
        bannerPager = findViewById(R.id.bannerPager);
        indicator = findViewById(R.id.indicator);
        list = findViewById(R.id.list);
        // Init list data
        data = getData();

        list.setDivider(null);
        pull.setPtrHandler(this);
        list.setAdapter(adapter = new HomeAdapter()); // requires data
    }

    /**
     * Builds ten maps with the same image, title and info; the adapter only reads title.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 10; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", R.drawable.ic_launcher);
            map.put("title", "订单A");
            map.put("info", "快乐源于生活...");
            list.add(map);
        }
        return list;
    }

    /**
     * Runs on each successful banner reply. The first call creates the adapter and registers this
     * activity for banner clicks; later calls clear it, so new URLs replace the old banners
     * instead of being appended.
     */
    private void initBanners(List<String> urls) {
        if (bannerPagerAdapter == null) {
            bannerPagerAdapter = new BannerPagerAdapter(this);
            bannerPagerAdapter.setOnBannerClickListener(this);
        } else {
            bannerPagerAdapter.clear();
        }

        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            // Null entries are skipped but still advance i, so titles follow list positions: for
            // [a, null, c] the two banners are numbered 1 and 3.
            if (url != null) {
                Banner banner = new Banner();
                // Keeps only the digits before an image extension: ".../img/42.png?v=3" gives
                // "42". A URL that does not match is left whole as the id.
                banner.setId(url.replaceAll("^.*/(\\d+)\\.(jpg|png|gif|jpeg).*$", "$1"));
                banner.setTitle("图片" + (i + 1));
                banner.setUrl(url);
                banner.setType(0);
                bannerPagerAdapter.add(banner);
            }
        }

        bannerPager.setAdapter(bannerPagerAdapter);
        // The pager needs its adapter before CirclePageIndicator.setViewPager, which rejects a
        // pager that has none.
        indicator.setViewPager(bannerPager);
        bannerPager.setPlaying(true);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBannerClick(View v, ArrayList<Banner> items, Banner current) {
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Returning false means a pull gesture never starts a refresh.
        return false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
    }

    private class BannerApi extends HttpUtil {
        private void getBannerPic() {
            send(HttpRequest.HttpMethod.POST, "newsContent/getBannerPic.xhtml");
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                List<String> urls = JSON.parseArray(apiMsg.getResultInfo(), String.class);
                if (urls != null) {
                    initBanners(urls);
                }
            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }

        @Override
        public void onFinished() {
            // Stops the pull indicator once the banner request ends.
            pull.refreshComplete();
        }
    }

    class HomeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The holder caches the row's child views in the view tag, so recycled rows skip
            // findViewById.
            holder viewHolder;
            if (view == null) {
                getLayoutInflater();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_time_list_home, null);
                viewHolder = new holder();
                viewHolder.yout = view.findViewById(R.id.yout);
                viewHolder.text_address = view.findViewById(R.id.text_address);
                view.setTag(viewHolder);
            } else {
                viewHolder = (holder) view.getTag();
            }
            // Only the title is shown, placed in the address text view.
            viewHolder.text_address.setText((String) data.get(i).get("title"));
            return view;
        }

        class holder {
            RelativeLayout yout;
            TextView text_address;
        }
    }
}
