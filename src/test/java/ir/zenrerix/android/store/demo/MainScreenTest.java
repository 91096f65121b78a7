/*
 * Exercises MainActivity through the test base's helpers: each test calls startApp() for a fresh
 * main screen, drives it with clicks and Back presses, and checks the view pager position, titles,
 * text colours and the intents it starts. The expected names and prices come from the stub
 * server's seed data, so the Home assertions change if that seed changes. Screens the app opens
 * are read back with started() for the bare intent or next(type) for the built activity. The
 * search test reuses the one search box on MainActivity for several queries, opening the drawer
 * search again before each.
 */
package ir.zenrerix.android.store.demo;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import ir.zenrerix.android.store.demo.activity.AboutActivity;
import ir.zenrerix.android.store.demo.activity.ArtinActivity;
import ir.zenrerix.android.store.demo.activity.ArticleActivity;
import ir.zenrerix.android.store.demo.activity.ArticleListActivity;
import ir.zenrerix.android.store.demo.activity.ContactActivity;
import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.activity.ProductActivity;
import ir.zenrerix.android.store.demo.activity.ProductListActivity;
import ir.zenrerix.android.store.demo.activity.ShareActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen: bottom tabs and Back, the Home tab, the side menu and the search box. */
public class MainScreenTest extends ShopTestCase {

    /** The texts of the strip's card at the index. */
    private static List<String> card(MainActivity main, int strip, int index) {
        // Each child of the horizontal strip container is one product card; the card's texts come
        // back in view order, name first and then the formatted price.
        return texts(((ViewGroup) main.findViewById(strip)).getChildAt(index));
    }

    /**
     * Each row of tabs holds the button id, the pager page it selects and the label whose colour
     * marks the selected tab: Profile is page 0, Cart 1, Category 2 and Home 3, which is also the
     * page the app starts on.
     */
    @Test
    public void bottomButtonsSwitchPagesAndBackReturnsHomeThenExits() throws Exception {
        MainActivity main = startApp();
        int[][] tabs = {{R.id.btnBottomProfile, 0, R.id.txtBottomProfile}, {R.id.btnBottomCart, 1, R.id.txtBottomCart},
                {R.id.btnBottomCategory, 2, R.id.txtBottomCategory}, {R.id.btnBottomHome, 3, R.id.txtBottomHome}};
        // Indexed by pager page, not by row order, so titles[tab[1]] is the title expected for the
        // page just selected.
        String[] titles = {"حساب کاربری", "سبد خرید", "دسته بندی ها", "فروشگاه نمونه"};
        for (int[] tab : tabs) {
            click(main, tab[0]);
            assertEquals(tab[1], main.getViewPager().getCurrentItem());
            assertEquals(titles[tab[1]], text(main, R.id.txtTitle));
            // Exactly one label may be highlighted: the tapped tab's label must be 0xff2e3d9c and
            // every other label 0xff9e9e9e. The reference comparison other == tab works because
            // both loops walk the same array.
            for (int[] other : tabs)
                assertEquals(other == tab ? 0xff2e3d9c : 0xff9e9e9e, ((TextView) main.findViewById(other[2])).getCurrentTextColor());
        }

        // Back on any page other than Home returns to Home (page 3) and re-highlights its label
        // instead of leaving the activity.
        click(main, R.id.btnBottomProfile);
        main.onBackPressed();
        settle();
        assertEquals(3, main.getViewPager().getCurrentItem());
        assertEquals(0xff2e3d9c, ((TextView) main.findViewById(R.id.txtBottomHome)).getCurrentTextColor());
        assertFalse(main.isFinishing());

        // On Home the first Back only shows a toast and keeps the activity; a second Back finishes
        // it.
        main.onBackPressed();
        assertEquals("لطفا برای خروج از نرم افزار دوباره دکمه بازگشت را بزنید", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsServerShopAndOpensWhatIsTapped() throws Exception {
        MainActivity main = startApp();
        // newest first: 15 (260000 at 30% off), then 14 (380000, no discount)
        assertEquals(Arrays.asList("گلدان سرامیکی دست ساز", "182,000 تومان"), card(main, R.id.liniHScrollNewProducts, 0));
        // Card 1 is product 14, which has no discount, so its list price of 380,000 is shown
        // unchanged.
        assertEquals(Arrays.asList("تابلو دکوراتیو بوم", "380,000 تومان"), card(main, R.id.liniHScrollNewProducts, 1));
        assertEquals(Arrays.asList("گلدان سرامیکی دست ساز", "182,000 تومان"), card(main, R.id.liniHScrollOfferProducts, 0));
        assertEquals(Arrays.asList("لیوان سرامیکی", "95,000 تومان"), card(main, R.id.liniHScrollBestSelling, 0));
        // The strip is laid out right to left, so card 0 sits at the right edge.
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.findViewById(R.id.hScrollNewProducts).getLayoutDirection());

        ((ViewGroup) main.findViewById(R.id.liniHScrollNewProducts)).getChildAt(0).performClick();
        // The card passes the product as a string array whose first element is the id; product 15
        // is the first card.
        Intent intent = started();
        assertEquals(ProductActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("15", intent.getStringArrayExtra("PRODUCT")[0]);

        // Each "more" button opens the product list with its own sort code: offers "1", new
        // products "0" and best selling "2", matched by index with sorts.
        int[] more = {R.id.btnMoreOffer, R.id.btnMoreNew, R.id.btnMoreBestSelling};
        String[] sorts = {"1", "0", "2"};
        for (int i = 0; i < 3; i++) {
            click(main, more[i]);
            intent = started();
            assertEquals(ProductListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(sorts[i], intent.getStringExtra("SORT_TYPE"));
        }

        // Only the row's inner container liniMain reacts to taps, so the click goes to it rather
        // than to the list row itself.
        ListView articles = (ListView) main.findViewById(R.id.lstArticle);
        articles.getChildAt(0).findViewById(R.id.liniMain).performClick();
        // The article is passed as a string array; element 1 holds the title of the first article
        // in the seed.
        assertEquals("تخفیف های فصلی", next(ArticleActivity.class).getIntent().getStringArrayExtra("ARTICLE")[1]);
        click(main, R.id.btnMoreArticles);
        // The HOME flag tells the article list that Home opened it.
        assertTrue(next(ArticleListActivity.class).getIntent().getBooleanExtra("HOME", false));

        // a tap on the shown slide: slide 1 has a url, slide 2 a product
        SliderLayout slider = (SliderLayout) main.findViewById(R.id.slider);
        // setCurrentPosition without animation makes getCurrentSlider return slide 0 at once, so
        // the click reaches the intended slide.
        slider.setCurrentPosition(0, false);
        slider.getCurrentSlider().getView().performClick();
        intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A slide with a url opens it with ACTION_VIEW; a slide with a product opens
        // ProductActivity with only PRODUCT_ID set, here "7".
        assertEquals("http://store.example/offers", intent.getDataString());
        slider.setCurrentPosition(1, false);
        slider.getCurrentSlider().getView().performClick();
        assertEquals("7", next(ProductActivity.class).getIntent().getStringExtra("PRODUCT_ID"));

        // The category button on Home switches the pager to page 2 rather than starting a new
        // screen.
        click(main, R.id.btnCategory);
        assertEquals(2, main.getViewPager().getCurrentItem());
    }

    @Test
    public void sideMenuOpensEachScreenAndBackClosesIt() throws Exception {
        // The side menu highlights the row of the current screen in white (0xffffffff) and shows
        // the other rows in 0xff90afff.
        MainActivity main = startApp();
        click(main, R.id.liniDrawerIcon);
        assertTrue(main.menu.isMenuShowing());
        assertEquals(0xffffffff, ((TextView) main.findViewById(R.id.txtMain)).getCurrentTextColor());
        assertEquals(0xff90afff, ((TextView) main.findViewById(R.id.txtAbout)).getCurrentTextColor());
        // With the menu open, Back only closes the menu; the activity is not finished.
        main.onBackPressed();
        assertFalse(main.menu.isMenuShowing());
        assertFalse(main.isFinishing());

        // The Home row on the main screen just closes the menu, because main is already the home
        // screen.
        click(main, R.id.liniDrawerIcon);
        click(main, R.id.liniHome);
        assertFalse(main.menu.isMenuShowing());
        assertFalse(main.isFinishing());

        click(main, R.id.liniDrawerIcon);
        // Opening About from main leaves main running, while About in turn highlights its own row
        // and dims Main.
        click(main, R.id.liniAbout);
        assertFalse(main.menu.isMenuShowing());
        AboutActivity about = next(AboutActivity.class);
        assertEquals(0xffffffff, ((TextView) about.findViewById(R.id.txtAbout)).getCurrentTextColor());
        assertEquals(0xff90afff, ((TextView) about.findViewById(R.id.txtMain)).getCurrentTextColor());
        click(about, R.id.liniDrawerIcon);
        // As on main, Back on About with the menu open only closes the menu.
        about.onBackPressed();
        assertFalse(about.isFinishing());
        click(about, R.id.liniDrawerIcon);
        click(about, R.id.liniContact);
        // Leaving About for another menu screen finishes About, so the menu screens don't pile up
        // on the back stack.
        assertTrue(about.isFinishing());
        ContactActivity contact = next(ContactActivity.class);
        click(contact, R.id.liniDrawerIcon);
        click(contact, R.id.liniShare);
        ShareActivity share = next(ShareActivity.class);
        click(share, R.id.liniDrawerIcon);
        // The studio row liniRegister is visible in the Share screen's menu, so the chain can
        // continue to ArtinActivity.
        assertEquals(View.VISIBLE, share.findViewById(R.id.liniRegister).getVisibility());
        click(share, R.id.liniRegister);
        ArtinActivity artin = next(ArtinActivity.class);
        click(artin, R.id.liniDrawerIcon);
        click(artin, R.id.liniArticle);
        ArticleListActivity articles = next(ArticleListActivity.class);
        click(articles, R.id.liniDrawerIcon);
        // Home from a menu screen finishes it and starts nothing: started() is null because the
        // main activity already running is reused.
        click(articles, R.id.liniHome);
        assertTrue(articles.isFinishing());
        assertNull(started());
    }

    @Test
    public void searchListsTheServersMatches() throws Exception {
        MainActivity main = startApp();
        // The drawer search icon shows search_view, and its first child is the EditText that takes
        // the query.
        click(main, R.id.liniDrawerSearch);
        View box = main.findViewById(R.id.search_view);
        assertEquals(View.VISIBLE, box.getVisibility());
        EditText query = (EditText) ((ViewGroup) box).getChildAt(0);
        // An empty query submitted with the search action is ignored and starts no screen.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(started());

        // The spaces around the word are dropped: the list title shows the trimmed query, " گوشی "
        // becoming "گوشی".
        query.setText(" گوشی ");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ProductListActivity list = next(ProductListActivity.class);
        assertTrue(list.getIntent().getBooleanExtra("SEARCHED_LIST", false));
        assertEquals("جستجو : گوشی", text(list, R.id.txtTitle));
        final ListView found = (ListView) list.findViewById(R.id.lstProduct);
        // The results arrive from the server after the activity is built, so the test waits for
        // the two matching rows before reading them.
        waitUntil("the matches", () -> found.getChildCount() == 2);
        assertTrue(texts(found).containsAll(Arrays.asList("گوشی ساده دکمه ای", "گوشی هوشمند ۱۲۸ گیگابایت")));

        // A second, longer query narrows the server's matches to a single product.
        click(main, R.id.liniDrawerSearch);
        query.setText("گوشی ساده");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView one = (ListView) next(ProductListActivity.class).findViewById(R.id.lstProduct);
        waitUntil("the match", () -> one.getChildCount() == 1);

        click(main, R.id.liniDrawerSearch);
        query.setText("یخچال");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ProductListActivity none = next(ProductListActivity.class);
        // A query with no matches shows the message pane instead of rows.
        waitUntil("the not-found text", () -> none.findViewById(R.id.liniMessage).getVisibility() == View.VISIBLE);
        assertEquals("محصولی یافته نشد", text(none, R.id.txtMessage));
    }
}
