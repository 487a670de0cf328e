/*
 * Shows a paged list of news items with pull-to-refresh and loading on scroll. A refresh requests
 * page 1 and clears the adapter when the reply arrives; reaching the last row asks ServeApi for
 * the next page, which is sent only while the previous reply was a full page. ServeApi's page and
 * hasMore are shared between refresh, next and onSuccess. Tapping a row opens NewsActivity with
 * the item as JSON when a user is logged in, and LoginActivity otherwise.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.News;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.adapter.ServeListAdapter;
import com.yj.nurse.ui.listener.OnScrollLastItemListener;
import com.yj.nurse.ui.listener.OnScrollListener;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 文章列表画面
 */
public class NewsListActivity extends Activity implements View.OnClickListener, PtrHandler, AdapterView.OnItemClickListener, OnScrollLastItemListener {
    /**
     * Created in onCreate before the posted autoRefresh can reach onRefreshBegin.
     */
    private ServeApi serveApi;

    private ImageView back;
    private PullToRefreshLayout pull;
    private ListView list;
    /**
     * Assigned in initViews; onSuccess writes into it, so replies must arrive after initViews.
     */
    private ServeListAdapter adapter;

    private class ServeApi extends HttpUtil {
        /**
         * The next page to request: set to 1 by refresh and raised by one after each reply that
         * has a newsList array.
         */
        private int page;
        /**
         * Cleared by refresh so scroll-triggered next() calls do nothing until the page-1 reply
         * shows a full page.
         */
        private boolean hasMore;

        private void refresh() {
            page = 1;
            hasMore = false;
            // The current page number is sent under both "page" and "pageNum".
            send(HttpRequest.HttpMethod.POST, "newsContent/pageListNoticesToPhone.xhtml", "newsTypeid", "402881ee4eb387cd014eb397ef1e0002", "cityCode", App.me().getCityCode(), "page", page, "pageNum", page);
        }

        private void next() {
            if (hasMore) {
                send(HttpRequest.HttpMethod.POST, "newsContent/pageListNoticesToPhone.xhtml", "newsTypeid", "402881ee4eb387cd014eb397ef1e0002", "cityCode", App.me().getCityCode(), "page", page, "pageNum", page);
            }
        }

        @Override
        public void onSuccess(ApiMsg msg) {
            if (msg.isSuccess()) {
                String result = msg.getResultInfo();
                // The reply must be an object with a "newsList" array; without it the list, page
                // and hasMore stay as they were.
                JSONArray array = JSON.parseObject(result).getJSONArray("newsList");
                if (array != null) {
                    // Clearing only when the page-1 reply arrives keeps the old rows visible while
                    // a refresh is loading.
                    if (page == 1) {
                        adapter.clear();
                    }
                    for (int i = 0; i < array.size(); i++) {
                        News news = array.getObject(i, News.class);
                        adapter.add(news);
                    }
                    adapter.notifyDataSetChanged();
                    page++;
                    // A full page is 10 or more items: a first reply of 10 moves page to 2 and
                    // allows next(), while a reply of 7 stops further loading.
                    hasMore = array.size() >= 10;
                }
            } else {
                App.me().toast(msg.getMessage());
            }
        }

        @Override
        public void onFinished() {
            pull.refreshComplete();
        }
    }

    private void assignViews() {
        back = findViewById(R.id.back);
        pull = findViewById(R.id.pull);
        list = findViewById(R.id.list);
    }

    private void initViews() {
        back.setOnClickListener(this);
        pull.setPtrHandler(this);
        list.setOnItemClickListener(this);
        // This activity is passed in as the OnScrollLastItemListener, so onScrollLastItem asks for
        // the next page.
        list.setOnScrollListener(new OnScrollListener(this));
        list.setAdapter(adapter = new ServeListAdapter(this));
        pull.post(new Runnable() {
            @Override
            public void run() {
                pull.autoRefresh();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        serveApi = new ServeApi();

        setContentView(R.layout.activity_serve_list);

        assignViews();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Uses only the library's default pull-down check on the list.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        serveApi.refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a logged-in user the tap opens the login screen instead of the article.
        User user = App.me().getLoginUser();
        if (user != null) {
            Intent intent = new Intent(this, NewsActivity.class);
            News news = adapter.getItem(position);
            // The item travels as JSON under NewsActivity.REQUEST_JSON, and NewsActivity
            // finishes at once if it cannot parse it.
            intent.putExtra(NewsActivity.REQUEST_JSON, JSON.toJSONString(news));
            startActivity(intent);
        } else {
            startActivityForResult(new Intent(App.me().getApplicationContext(), LoginActivity.class), LoginActivity.REQUEST_CODE);
        }

    }

    @Override
    public void onScrollLastItem(AbsListView view) {
        // Does nothing unless the last reply was a full page.
        serveApi.next();
    }
}
