/*
 * Drives the app in Robolectric through the article screens and checks what they show against the
 * stub shop's articles. Each test starts the app with startApp, follows it to the next activity
 * with next, and uses waitUntil for network results before asserting. The first test covers
 * opening the list, paging, pull-to-refresh, opening an article and going back. The second covers
 * the error, retry and empty states of the list. The third checks the article page's fields, its
 * HTML body, how its WebView handles links, and how its header moves on scroll.
 */
package ir.zenrerix.android.store.demo;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import ir.zenrerix.android.store.demo.activity.ArticleActivity;
import ir.zenrerix.android.store.demo.activity.ArticleListActivity;
import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.global.G;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The article list (Home's "more articles" or the side menu) and the article page.
 */
public class ArticleTest extends ShopTestCase {

    @Test
    public void articleListFromMenuAndHomePagesRefreshesAndGoesBack() throws Exception {
        // The side menu opens the list over Home, which stays.
        MainActivity main = startApp();
        // The drawer has to be open before its article entry can be clicked.
        click(main, R.id.liniDrawerIcon);
        click(main, R.id.liniArticle);
        final ListView fromMenu = (ListView) next(ArticleListActivity.class).findViewById(R.id.lstArticle);
        // Opening the list from the menu must neither finish Home nor leave the side menu showing.
        assertFalse(main.isFinishing() || main.menu.isMenuShowing());
        waitUntil("the list from the menu", fromMenu::isShown);

        main.findViewById(R.id.btnMoreArticles).performClick();
        ArticleListActivity list = next(ArticleListActivity.class);
        final ListView rows = (ListView) list.findViewById(R.id.lstArticle);
        waitUntil("the first page", rows::isShown);
        settle();
        // A page holds 10 articles, so the first load shows exactly 10 rows.
        assertEquals(10, rows.getCount());
        final View first = rows.getChildAt(0);
        assertEquals(Arrays.asList("تخفیف های فصلی", "1402/08/18", "زمان حراج های فروشگاه."), texts(first));
        // The row is captured in a final local because the lambda reads it after the image request
        // completes.
        waitUntil("its picture", () -> fromServer(first.findViewById(R.id.imgArticle)));

        scrollToEnd(rows);
        // Scrolling to the end loads page 2, which adds 3 more, so 10 + 3 = 13.
        waitUntil("page 2", () -> rows.getCount() == 13);
        // Paging appends to G.netArticle instead of replacing it, so its first entry is still the
        // first article of page 1.
        assertEquals("تخفیف های فصلی", G.netArticle.get(0).title);
        pull(list.findViewById(R.id.swipeRefreshingLayout));
        // A pull drops the extra pages and reloads only page 1, so the count goes from 13 back to
        // 10.
        waitUntil("page 1 again", () -> rows.getCount() == 10);

        View row = rows.getChildAt(0);
        row.findViewById(R.id.liniMain).performClick();
        // The ARTICLE extra is a string array whose index 1 must equal the row's first text, the
        // title.
        assertEquals(texts(row).get(0), next(ArticleActivity.class).getIntent().getStringArrayExtra("ARTICLE")[1]);
        list.onBackPressed();
        assertTrue(list.isFinishing());
        // Going back finishes the list and sets left_slide_in as the enter animation.
        assertEquals(R.anim.left_slide_in, shadowOf(list).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void articleListShowsRetryAfterAnErrorAndSaysWhenThereAreNone() throws Exception {
        MainActivity main = startApp();
        // The list is opened while the API points at a server that does not answer, so its first
        // load fails.
        G.apiUrl = DEAD_SERVER;
        main.findViewById(R.id.btnMoreArticles).performClick();
        final ArticleListActivity list = next(ArticleListActivity.class);
        waitUntil("the error", () -> list.findViewById(R.id.liniMessage).getVisibility() == View.VISIBLE);
        assertEquals("خطا در دریافت اطلاعات", text(list, R.id.txtMessage));
        // While the error panel shows, the swipe layout holding the list is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.swipeRefreshingLayout).getVisibility());

        G.apiUrl = apiUrl;
        click(list, R.id.btnRetry);
        waitUntil("the articles", () -> list.findViewById(R.id.swipeRefreshingLayout).getVisibility() == View.VISIBLE);
        assertEquals(10, ((ListView) list.findViewById(R.id.lstArticle)).getCount());
        assertEquals(View.GONE, list.findViewById(R.id.liniMessage).getVisibility());

        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shop_seed.json")), "UTF-8"));
        // Reseeds the stub with an empty articles array so the next pull gets an empty reply
        // instead of an error.
        useSeed(seed.put("articles", new JSONArray()));
        pull(list.findViewById(R.id.swipeRefreshingLayout));
        waitUntil("the empty message", () -> list.findViewById(R.id.liniMessage).getVisibility() == View.VISIBLE);
        assertEquals("مطلبی یافته نشد", text(list, R.id.txtMessage));
        stopServer();
    }

    @Test
    public void homeArticleOpensThePageWithBodyLinksAndMovingHeader() throws Exception {
        final ListView home = (ListView) startApp().findViewById(R.id.lstArticle);
        waitUntil("Home's articles", () -> home.getChildCount() > 1);
        home.getChildAt(1).findViewById(R.id.liniMain).performClick();
        ArticleActivity page = next(ArticleActivity.class);
        assertEquals("پیگیری سفارش", text(page, R.id.txtTitle));
        assertEquals("پیگیری سفارش", text(page, R.id.txtArticleTitle));
        assertEquals("1402/08/01", text(page, R.id.txtDate));
        assertEquals("کد پیگیری را کجا وارد کنیم.", text(page, R.id.txtAbstract));
        waitUntil("the picture", () -> fromServer(page.findViewById(R.id.imgArticle)));

        WebView body = (WebView) page.findViewById(R.id.wvBody);
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(body).getLastLoadDataWithBaseURL();
        // The body is loaded as data with a null base URL; the font is still found because it is
        // referenced by an absolute android_asset URL inside the HTML.
        assertNull(html.baseUrl);
        assertTrue(html.data.contains("src: url(\"file:///android_asset/fonts/IRANSans.ttf\")"));
        assertTrue(html.data.contains("<body><p>کد پیگیری را در بخش سبد خرید وارد کنید.</p>"));
        // An http link is intercepted (returns true) and handed to an ACTION_VIEW intent for the
        // same URL.
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "http://store.example/blog/12"));
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://store.example/blog/12", view.getDataString());
        // An android_asset URL is not intercepted, so the WebView loads it itself and no activity
        // starts.
        assertFalse(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "file:///android_asset/a.html"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        page.findViewById(R.id.scrollView).scrollTo(0, 200);
        // The image block moves at half the scroll speed: a scroll of 200 gives a translation of
        // 100.
        assertEquals(100f, page.findViewById(R.id.liniImage).getTranslationY(), 0f);
        // The title's top margin shrinks by the full scroll: 250dp in pixels plus 274, minus the
        // 200 scrolled.
        assertEquals(G.dpToPx(250) + 274 - 200, ((LinearLayout.LayoutParams) page.findViewById(R.id.txtTitle).getLayoutParams()).topMargin);
    }
}
