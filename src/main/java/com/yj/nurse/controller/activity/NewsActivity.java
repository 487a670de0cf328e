/*
 * Shows one news article in a WebView by filling an HTML template from the raw resources with the
 * title, the time and author line, and the body of a News object. The News arrives as JSON in the
 * intent extra and is drawn at once; if it does not parse to a News the activity finishes before
 * any layout is set. A posted autoRefresh then triggers onRefreshBegin, which sends a POST for the
 * same news id, and a successful reply is drawn again through initNews. Links opened from the page
 * go to an external ACTION_VIEW intent instead of the WebView.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import org.jsoup.nodes.Element;

/**
 * 文章详情画面
 */
public class NewsActivity extends Activity implements View.OnClickListener, PtrHandler {
    /**
     * Created in onCreate only when the extra parses, and used by onRefreshBegin to fetch the same
     * article again.
     */
    private NewsApi newsApi;
    /**
     * Intent extra key for the article JSON; NewsListActivity fills it when opening this screen.
     */
    public static final String REQUEST_JSON = "json";

    private ImageView back;
    private PullToRefreshLayout pull;
    private CustomWebView webView;

    /**
     * Request wrapper bound to one article id; its callbacks render the reply and close the
     * refresh header.
     */
    private class NewsApi extends HttpUtil {
        private final String newsId;

        private NewsApi(String newsId) {
            this.newsId = newsId;
        }

        private void info() {

            // The article id is sent as the "newsId" parameter, and the reply arrives in onSuccess
            // and onFinished.
            send(HttpRequest.HttpMethod.POST, "newsContent/getSingleNews.xhtml", "newsId", this.newsId);
        }

        @Override
        public void onSuccess(ApiMsg msg) {
            // A failed reply only shows the server message, so the version already drawn from the
            // intent stays on screen.
            if (msg.isSuccess()) {
                String resultInfo = msg.getResultInfo();
                News news = JSON.parseObject(resultInfo, News.class);
                if (news != null) {
                    initNews(news);
                }
            } else {
                App.me().toast(msg.getMessage());
            }
        }

        @Override
        public void onFinished() {
            // Closes the refresh header opened by autoRefresh or by a manual pull.
            pull.refreshComplete();
        }
    }

    private void assignViews() {
        back = findViewById(R.id.back);
        pull = findViewById(R.id.pull);
        webView = findViewById(R.id.webView);
    }

    private void initViews() {
        back.setOnClickListener(this);
        pull.setPtrHandler(this);

        WebSettings setting = webView.getSettings();
        // setRenderPriority is deprecated from API 18, so it is applied only on older devices.
        if (Build.VERSION.SDK_INT < 18) {
            setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL the page tries to open is handed to another app, and returning true
                // keeps the WebView on the article.
                NewsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });

        // Posted to the view's queue so autoRefresh runs after the layout set in onCreate is
        // attached.
        pull.post(new Runnable() {
            @Override
            public void run() {
                pull.autoRefresh();
            }
        });
    }


    /**
     * Reads the whole template into memory in 4096-byte chunks, parses it with Jsoup, fills it and
     * loads the result into the WebView.
     */
    private void initNews(News news) {
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        InputStream is = getResources().openRawResource(R.raw.template);
        try {
            for (; ; ) {
                int len = is.read(bytes);
                if (len == -1) {
                    break;
                }
                html.write(bytes, 0, len);
            }
        } catch (Exception e) {
            // A read error is only logged, and whatever bytes were read so far are still parsed
            // below.
            LogUtil.e(NewsActivity.class, e.getMessage(), e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                LogUtil.e(NewsActivity.class, e.getMessage(), e);
            }
        }

        // ByteArrayOutputStream.toString() decodes with the platform default charset.
        Document document = Jsoup.parse(html.toString());
        Element title = document.getElementById("title");
        // The template must contain elements with ids title, info and content, because
        // getElementById returns null for a missing id.
        title.text(news.getNewsTitle());
        Element info = document.getElementById("info");

        info.text(String.format("%s 发布者：%s", news.getCreateTime(), news.getAuthor()));
        Element content = document.getElementById("content");
        // The body is inserted as HTML so its markup renders, while title and info are set as
        // plain text.
        content.html(news.getNewsDetail());

        // The base URL gives relative links and images in the body a host to resolve against.
        webView.loadDataWithBaseURL("http://uh.example", document.html(), null, "UTF-8", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String data = getIntent().getStringExtra(REQUEST_JSON);

        News news = JSON.parseObject(data, News.class);
        if (news != null) {
            newsApi = new NewsApi(news.getNewsId());

            // The layout is set only for a valid article, so webView stays null when this method
            // finishes early, which finish() checks.
            setContentView(R.layout.activity_serve);

            assignViews();
            initViews();
            // The intent's copy is shown immediately; the refresh posted in initViews replaces it
            // with the server's copy.
            initNews(news);

        } else {
            finish();
        }

    }

    @Override
    public void finish() {
        if (webView != null) {
            // Loads a blank page before finishing so the article page stops.
            webView.loadUrl("about:blank");
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // When the WebView is showing its custom view, Back hides it instead of leaving the
        // screen.
        if (webView != null && webView.isCustomViewShowing()) {
            webView.hideCustomView();
        } else {
            super.onBackPressed();
        }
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
        // The WebView scrolls its own content, so a pull is allowed only when it is at the top and
        // the library's default check also agrees.
        return webView.getScrollY() == 0 && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        newsApi.info();
    }

}
