/*
 * Checks the article and about screens, which render their content into a WebView with
 * loadDataWithBaseURL. page() reads the last such call, and the tests poll it because the content
 * is fetched from the server after setup.
 */
package com.yj.nurse.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.yj.nurse.R;
import com.yj.nurse.controller.activity.AboutActivity;
import com.yj.nurse.controller.activity.NewsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** E3 and E4: an article by its id, the about page. */
public class ContentTest extends HomeCase {

    /**
     * Returns null until the screen has loaded any data, which is why the about test checks for
     * null first.
     */
    private static ShadowWebView.LoadDataWithBaseURL page(android.app.Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
    }

    @Test
    public void articleByIdIsFetchedAndRendered() {
        // The article id arrives inside a JSON string in the json extra, not as an extra of its
        // own.
        Intent intent = new Intent().putExtra("json", "{\"newsId\":\"3002\"}");
        NewsActivity news = start(NewsActivity.class, intent);
        await(() -> page(news).data.contains("护理评估功能上线"));
        assertTrue(page(news).data.contains("发布者：U护"));
        assertTrue(page(news).data.contains("在首页点击“护理评估”"));
        // The parameters recorded for the article request hold the id as newsId.
        assertEquals("3002", server.last.get("newsContent/getSingleNews.xhtml").get("newsId"));
    }

    @Test
    public void unknownArticleSaysSoAndMissingExtraFinishes() {
        Intent intent = new Intent().putExtra("json", "{\"newsId\":\"no-such\"}");
        NewsActivity news = start(NewsActivity.class, intent);
        await(() -> "该资讯不存在".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown id still renders a page, with the placeholder title.
        assertTrue(page(news).data.contains("无标题"));

        // Without the json extra, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(NewsActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aboutShowsItsArticle() {
        AboutActivity about = start(AboutActivity.class);
        // The null check comes first because page() returns null before any data has loaded.
        await(() -> page(about) != null && page(about).data.contains("关于U护"));
        assertNotNull(about.findViewById(R.id.back));
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }
}
