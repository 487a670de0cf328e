/*
 * Shows an about page whose content is a single news record fetched from the server. Opening the
 * screen triggers the pull-to-refresh, whose handler posts the request through the inner NewsApi.
 * A successful reply is parsed into News, and its detail HTML is placed inside the body of a raw
 * HTML template before the web view loads it. Whatever the outcome, the request's finish callback
 * ends the refresh indicator.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.News;
import com.yj.nurse.ui.view.CustomWebView;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;
import com.yj.nurse.util.LogUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class AboutActivity extends Activity implements View.OnClickListener, PtrHandler {

    private ImageView back;
    private PullToRefreshLayout pull;
    private CustomWebView webView;

    /**
     * Created in onCreate before the views are bound; its callbacks use pull and webView, which
     * assignViews sets before any refresh can start.
     */
    private NewsApi newsApi;

    private void assignViews() {
        back = findViewById(R.id.back);
        pull = findViewById(R.id.pull);
        webView = findViewById(R.id.webView);
    }

    private void initViews() {
        back.setOnClickListener(this);

        pull.setPtrHandler(this);
        // Posted so autoRefresh runs after onCreate returns; autoRefresh then calls
        // onRefreshBegin, which sends the first request without a user pull.
        pull.post(new Runnable() {
            @Override
            public void run() {
                pull.autoRefresh();
            }
        });
    }

    private void initNews(News news) {
        // Reads the whole template in 4096-byte chunks until read returns -1; a read error is only
        // logged, and whatever was read so far is still parsed below.
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        InputStream inputStream = getResources().openRawResource(R.raw.template);
        try {
            while (true) {
                int count = inputStream.read(bytes);
                if (count == -1) break;
                html.write(bytes, 0, count);
            }
        } catch (Exception e) {
            LogUtil.e(NewsActivity.class, e.getMessage(), e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                LogUtil.e(NewsActivity.class, e.getMessage(), e);
            }
        }

        // Only the body's content is replaced by the news detail, so anything the template puts in
        // head is kept for every page.
        Document document = Jsoup.parse(html.toString());
        document.getElementsByTag("body").html(news.getNewsDetail());
        // The base URL gives relative links and images in the news HTML a host to resolve against.
        webView.loadDataWithBaseURL("http://nurse.example", document.html(), null, "UTF-8", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsApi = new NewsApi();
        setContentView(R.layout.activity_about);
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
    public void finish() {
        // Loading a blank page before closing replaces the news page, so its content stops along
        // with the activity.
        if (webView != null) webView.loadUrl("about:blank");
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the web view's custom view if one is showing, and only otherwise
        // leaves the screen.
        if (webView != null && webView.isCustomViewShowing()) {
            webView.hideCustomView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Refresh is allowed only while the web view is scrolled to its top, so pulling down
        // inside a scrolled page scrolls the page rather than reloading it.
        return webView.getScrollY() == 0 && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // The reply comes back through NewsApi.onSuccess and onFinished.
        newsApi.info();
    }

    /**
     * 指定接口请求
     */
    private class NewsApi extends HttpUtil {
        private void info() {
            // Posts one fixed news id as the newsId parameter.
            this.send(HttpRequest.HttpMethod.POST, "newsContent/getSingleNews.xhtml", "newsId", "402881ee4eba48ab014eba6a2a4d0011");
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // On success the result JSON becomes a News, and a null parse leaves the page as it
            // was; on failure the server message is shown as a toast.
            if (apiMsg.isSuccess()) {
                String resultInfo = apiMsg.getResultInfo();
                News news = JSON.parseObject(resultInfo, News.class);
                if (news != null) initNews(news);
            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }

        @Override
        public void onFinished() {
            // Ends the refresh indicator started by autoRefresh or by a user pull.
            pull.refreshComplete();
        }
    }

}
