/*
 * A WebView that installs its own WebChromeClient to show a page's fullscreen content over the
 * whole host activity. onShowCustomView adds the page's view to the activity's decor view, and
 * hideCustomView removes it again. customView and customViewCallback are non-null only while that
 * view is showing. Both constructors call init, but a later setWebChromeClient call would replace
 * this behaviour.
 */
package com.yj.nurse.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * WebView, 网页中的全屏内容 (如视频) 盖在整个窗口上, 返回键先关闭它
 */
public class CustomWebView extends WebView {

    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second request, or a context that is not an Activity, is refused by reporting
                // the view as hidden at once, so the page does not wait for it.
                if (customView != null || !(getContext() instanceof Activity)) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                customViewCallback = callback;
                ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(view,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
    }

    public boolean isCustomViewShowing() {
        return customView != null;
    }

    public void hideCustomView() {
        if (customView == null) {
            return;
        }
        ((ViewGroup) customView.getParent()).removeView(customView);
        // Cleared before notifying, so any nested call to hideCustomView during the callback finds
        // null and returns.
        customView = null;
        customViewCallback.onCustomViewHidden();
    }
}
