/*
 * Drives the app under Robolectric through AppRun, from the main screen's unread badge to the
 * article list, into one article's web page, and back to a hidden badge. setUp builds a fresh
 * AppRun for each test and tearDown closes it, so no signed-in state or open screens carry over
 * between tests. The article list is read through the row and text helpers of ShopTest and
 * MembershipTest.
 */
package com.misalin.teabuddy;

import static com.misalin.teabuddy.AppRun.idleFor;
import static com.misalin.teabuddy.AppRun.waitUntil;
import static com.misalin.teabuddy.ShopTest.itemView;
import static com.misalin.teabuddy.MembershipTest.rows;
import static com.misalin.teabuddy.MembershipTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.misalin.teabuddy.ui.activity.MainActivity;
import com.tencent.smtt.sdk.WebView;
import com.misalin.teabuddy.ui.activity.store.article.ArticleDetailActivity;
import com.misalin.teabuddy.ui.activity.store.article.ArticleListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shop's articles: the shop tab's badge counts those not yet seen, the list shows them newest
 * first, one opens in its web page, and the badge goes down.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void articlesListedAndOpenedAndUnreadCountGoesDown() throws Exception {
        run.loggedInWithBoundBrewer();
        MainActivity main = run.startMainScreen();
        // No tap selects the shop's page of the main screen in this version: a swipe does.
        ViewPager pages = main.findViewById(R.id.viewpager);
        pages.setCurrentItem(0);
        TextView unread = main.findViewById(R.id.tv_unread);
        // Both conditions must hold, since checking the text alone would pass while the badge is
        // still hidden.
        waitUntil(() -> unread.getVisibility() == View.VISIBLE && "2".contentEquals(unread.getText()));

        // A second of idling lets pending work finish before the tap, so the click reaches a
        // settled screen.
        idleFor(1000);
        main.findViewById(R.id.layout_live).performClick();
        ArticleListActivity list = run.open(ArticleListActivity.class);
        RecyclerView articles = list.findViewById(R.id.recyclerView);
        // Waiting for exactly three rows keeps the title checks below from reading a list that is
        // still loading.
        waitUntil(() -> rows(articles) == 3);
        // Rows 0 and 2 are checked because their titles fix the newest-first order.
        assertEquals("冬天喝什么茶", text(itemView(articles, 0), R.id.tv_title));
        assertEquals("龙井的四种泡法", text(itemView(articles, 2), R.id.tv_title));

        // The middle row, which the URL check below expects to be article 2.
        itemView(articles, 1).performClick();
        ArticleDetailActivity detail = run.open(ArticleDetailActivity.class);
        WebView page = detail.findViewById(R.id.webview);
        // The page is loaded from the test server's base URL, so the path alone identifies the
        // article.
        assertEquals(run.server.baseUrl() + "/appadmin/page/article/2.html", page.getUrl());
        // The page is fetched again and its body checked for the article's heading and first
        // paragraph.
        assertTrue(AppRun.page(page.getUrl()).contains("<h1>铁观音该用多少度的水</h1><p>铁观音宜用一百度的沸水冲泡"));

        // Leaving the shop page and coming back to it lets the badge be refreshed, and it is then
        // expected to be hidden.
        pages.setCurrentItem(1);
        idleFor(1000);
        pages.setCurrentItem(0);
        waitUntil(() -> unread.getVisibility() == View.INVISIBLE);
    }
}
