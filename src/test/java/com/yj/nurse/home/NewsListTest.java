/*
 * Drives the notice list screen against the fake server. With a city code set, it waits for a
 * first page of ten rows and checks the type and city parameters that were sent. It then scrolls
 * to the end twice: the first time loads a second page of two rows, and the second time still
 * leaves page 2 as the last request. A row tap goes to login while logged out; after login, the
 * same tap starts a screen whose JSON extra names the article.
 */
package com.yj.nurse.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.NewsListActivity;

import org.junit.Test;

/** E3: the city's notices, page by page; an article opens for a logged-in user. */
public class NewsListTest extends HomeCase {

    @Test
    public void noticesPageInAndOpenOnceLoggedIn() {
        App.me().setCityCode(440400);
        NewsListActivity news = start(NewsListActivity.class);
        ListView list = news.findViewById(R.id.list);
        // The first page holds exactly ten rows. The checks below read the parameters of the most
        // recent notices request the server recorded.
        await(() -> list.getCount() == 10);
        assertEquals("402881ee4eb387cd014eb397ef1e0002", server.last.get("newsContent/pageListNoticesToPhone.xhtml").get("newsTypeid"));
        assertEquals("440400", server.last.get("newsContent/pageListNoticesToPhone.xhtml").get("cityCode"));

        list.setSelection(9);
        await(() -> list.getLastVisiblePosition() == 9);
        // setSelection reports no scroll state, so the list's own scroll listener is called with
        // IDLE once row 9 is the last visible one; this is what grows the list from 10 to 12.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> list.getCount() == 12);
        list.setSelection(11);
        await(() -> list.getLastVisiblePosition() == 11);
        // A second idle at the new end, row 11, must leave page 2 as the last request, as the
        // assertion below reads it.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("2", server.last.get("newsContent/pageListNoticesToPhone.xhtml").get("page"));

        // The view is null and both position and id are 11. With no user logged in, the tap starts
        // the login screen, not the article.
        list.performItemClick(null, 11, 11);
        assertEquals("LoginActivity", next(news));
        login(server.addUser(1, "13800000001", "e14fcd72fc01736928c70c08a0328de5", "张三", 1));
        list.performItemClick(null, 11, 11);
        Intent article = shadowOf(news).getNextStartedActivity();
        assertEquals("3012", JSON.parseObject(article.getStringExtra("json")).getString("newsId"));
    }
}
