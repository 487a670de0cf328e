/*
 * Shows the evaluation records page for the id passed in the "patience_id" extra. The base address
 * comes from HttpUtil.getUrl under the key "nurse.grade", with a fallback, and the id is appended
 * as the uid query parameter. The back button walks the WebView's history first and closes the
 * screen only when there is no earlier page.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.yj.nurse.R;
import com.yj.nurse.util.HttpUtil;

/**
 * 评估记录: 评估网站中被服务人 ("patience_id") 的历次评估
 */
public class WebViewActivity extends Activity {

    private ImageView back;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        back = findViewById(R.id.back);
        webView = findViewById(R.id.webView);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // The page needs JavaScript and DOM storage; setting a WebViewClient keeps followed links
        // inside this view rather than handing them to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(HttpUtil.getUrl("nurse.grade", "http://203.0.113.10:802/") + "ap/Apply/EvaluateRecord?uid="
                + getIntent().getStringExtra("patience_id"));
    }
}
