/*
 * Tests the Category tab, the category and sub-category pages, and the product lists reached from
 * Home, the profile and search. Before each test, biggerShop reseeds the stub server with six
 * extra socks in category 4 and three extra categories, and every assertion on counts and order
 * relies on that seed. Helpers open the tab or a category, wait for a list to finish loading, run
 * a search from the drawer, and read product titles from the adapter. Several tests point G.apiUrl
 * at a dead, silent or non-JSON server to reach the error and retry paths, then restore apiUrl.
 */
package ir.zenrerix.android.store.demo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.zenrerix.android.store.demo.activity.CategoryProductListActivity;
import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.activity.ProductActivity;
import ir.zenrerix.android.store.demo.activity.ProductListActivity;
import ir.zenrerix.android.store.demo.fragment.CategoryFragment;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.struct.ProductStruct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Category tab, the category pages and the product lists (more products, liked,
 * search). The shop here has six more men's socks, so clothing fills two pages (of 10), an empty
 * category and a category whose only sub-category is empty.
 */
public class CategoryAndProductListTest extends ShopTestCase {

    @Before
    public void biggerShop() throws Exception {
        // The seed file is read fresh each time, so changes made here do not build up across
        // tests.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shop_seed.json")), "UTF-8"));
        // Ids 16 to 21 add six socks in category 4 with stock 5, priced 200000 + id; that makes
        // clothing span two pages of 10.
        for (int id = 16; id <= 21; id++)
            seed.getJSONArray("products").put(new JSONObject().put("id", id).put("title", "جوراب مردانه " + id)
                    .put("category_id", 4).put("price", 200000 + id).put("discount", 0).put("quantity", 5).put("visits", 1)
                    .put("sold", 1).put("size", "").put("color", "").put("weight", "").put("description", ""));
        // Two new top-level categories (null parent) and category 12 under 11, so 11 has one
        // sub-category with no products.
        seed.getJSONArray("categories").put(category(10, "اسباب بازی", JSONObject.NULL))
                .put(category(11, "کتاب", JSONObject.NULL)).put(category(12, "رمان", 11));
        useSeed(seed);
    }

    private static JSONObject category(int id, String title, Object parent) throws Exception {
        // parent_id is JSONObject.NULL for a top-level category, since a Java null would leave the
        // key out.
        return new JSONObject().put("id", id).put("title", title).put("description", "").put("parent_id", parent);
    }

    private static View categoryTab(MainActivity main) throws Exception {
        click(main, R.id.btnBottomCategory);
        return tab(main, CategoryFragment.class);
    }

    /** Taps the category at the position on the Category tab and waits for its page to load. */
    private static CategoryProductListActivity openCategory(MainActivity main, int position) throws Exception {
        ListView list = (ListView) categoryTab(main).findViewById(R.id.lstCategory);
        // setSelection scrolls the row into view; settle lets the layout run before the children
        // are read.
        list.setSelection(position);
        settle();
        // ListView children cover only the visible rows, so the child index is the position minus
        // the first visible position, e.g. position 4 with row 2 first on screen gives child 2.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.cvCategory).performClick();
        final CategoryProductListActivity page = next(CategoryProductListActivity.class);
        // The page is loaded once its progress bar is gone; the second settle lets the rows be
        // laid out.
        waitUntil("the category page", () -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        settle();
        return page;
    }

    private static ProductListActivity loaded(final ProductListActivity list) throws Exception {
        waitUntil("the product list", () -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        settle();
        return list;
    }

    private static ProductListActivity search(MainActivity main, String query) throws Exception {
        click(main, R.id.liniDrawerSearch);
        // The search box is taken as the first child of search_view.
        EditText box = (EditText) ((ViewGroup) main.findViewById(R.id.search_view)).getChildAt(0);
        box.setText(query);
        // Firing IME_ACTION_SEARCH stands in for pressing the keyboard's search key and starts the
        // search list.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return loaded(next(ProductListActivity.class));
    }

    private static List<String> titles(ListView rows) {
        List<String> out = new ArrayList<>();
        // Titles are read from the adapter items, not the views, so rows that are not laid out are
        // included too.
        for (int i = 0; i < rows.getCount(); i++)
            out.add(((ProductStruct) rows.getItemAtPosition(i)).title);
        return out;
    }

    @Test
    public void categoryTabListsTheSplashCategoriesRefreshesAndOpensOne() throws Exception {
        MainActivity main = startApp();
        final View tab = categoryTab(main);
        final ListView list = (ListView) tab.findViewById(R.id.lstCategory);
        // The tab shows the 5 categories it already has when the app starts.
        assertEquals(5, list.getCount());
        assertEquals(Arrays.asList("پوشاک", "کالای دیجیتال"), Arrays.asList(texts(list.getChildAt(0)).get(0), texts(list.getChildAt(1)).get(0)));
        // The lambda reads the first row's image once it has loaded from the stub server.
        waitUntil("the pictures", () -> fromServer(list.getChildAt(0).findViewById(R.id.imgCategory)));

        // A pull asks the server again; when that fails, Retry does, also after a reply that isn't JSON.
        G.apiUrl = DEAD_SERVER;
        pull(tab.findViewById(R.id.swipeRefreshingLayout));
        waitUntil("the error panel", () -> tab.findViewById(R.id.liniMessage).isShown());
        // The second failure comes from a reply that is not JSON, so the retry path must handle a
        // parse failure as well as a network one.
        G.apiUrl = notJson();
        tab.findViewById(R.id.btnRetry).performClick();
        // The wait also requires the progress bar to be hidden, so the retry must have finished
        // and not just be showing the old panel.
        waitUntil("the error panel again", () -> tab.findViewById(R.id.liniMessage).isShown() && !tab.findViewById(R.id.progressBar).isShown());
        G.apiUrl = apiUrl;
        tab.findViewById(R.id.btnRetry).performClick();
        waitUntil("the categories again", list::isShown);
        assertEquals(5, list.getCount());

        // A page opened while an earlier one still waits for the server loads its own products.
        G.apiUrl = silentServer();
        list.getChildAt(0).findViewById(R.id.cvCategory).performClick();
        next(CategoryProductListActivity.class);
        G.apiUrl = apiUrl;
        list.getChildAt(0).findViewById(R.id.cvCategory).performClick();
        final CategoryProductListActivity page = next(CategoryProductListActivity.class);
        Bundle extras = page.getIntent().getExtras();
        assertEquals("1", extras.getString("CATEGORY_ID"));
        assertEquals("پوشاک", extras.getString("CATEGORY_TITLE"));
        assertEquals("لباس مردانه و زنانه", extras.getString("CATEGORY_DESCRIPTION"));
        // The image extra is the API URL with /api/ replaced by the category's image path.
        assertEquals(apiUrl.replace("/api/", "/img/category-1.png"), extras.getString("CATEGORY_IMAGE"));
        assertEquals("main", extras.getString("LIST_TYPE"));
        waitUntil("its products", () -> page.findViewById(R.id.lstProduct).isShown());
    }

    @Test
    public void categoryPageShowsSubCategoriesPagesSortsAndOpensProducts() throws Exception {
        final CategoryProductListActivity page = openCategory(startApp(), 0);
        assertEquals("لیست پوشاک", text(page, R.id.txtTitle));
        assertEquals("لباس مردانه و زنانه", text(page, R.id.txtCategoryDescription));
        waitUntil("the blurred picture", () -> fromServer(page.findViewById(R.id.imgCategory)));
        final ListView subs = (ListView) page.findViewById(R.id.lstSubCategory);
        assertEquals(Arrays.asList("پوشاک مردانه", "پوشاک زنانه"), texts(subs));
        final ListView products = (ListView) page.findViewById(R.id.lstProduct);
        // Clothing's first page is full at 10 products.
        assertEquals(10, products.getCount());

        // The bottom of the page appends the next page; past the last page nothing changes.
        final View scroll = page.findViewById(R.id.scrollView);
        // Scrolling far past the bottom loads the next page: the 2 products left bring the count
        // to 12.
        scroll.scrollTo(0, 100000);
        waitUntil("page 2", () -> products.getCount() == 12);
        settle();
        scroll.scrollTo(0, 100000);
        // A scroll after the last page still shows the bottom progress bar, but the empty reply
        // adds nothing.
        assertTrue(page.findViewById(R.id.progressBar2).isShown());
        waitUntil("page 3", () -> !page.findViewById(R.id.progressBar2).isShown());
        assertEquals(12, products.getCount());
        assertTrue(products.isShown());

        page.findViewById(R.id.btnSort).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        sort.findViewById(R.id.btnSortLth).performClick();
        // Choosing a sort reloads from page 1, so the count returns to 10 and the dialog closes.
        waitUntil("page 1 by price", () -> products.getCount() == 10);
        settle();
        assertFalse(sort.isShowing());
        assertEquals("قیمت کم به زیاد", text(page, R.id.txtSort));
        assertEquals("روسری نخی طرح دار", texts(products.getChildAt(0)).get(0));
        products.getChildAt(0).findViewById(R.id.liniMain).performClick();
        // The PRODUCT extra holds the product id at index 0; the cheapest product has id 5.
        assertEquals("5", next(ProductActivity.class).getIntent().getStringArrayExtra("PRODUCT")[0]);

        subs.getChildAt(1).findViewById(R.id.btnSubCategory).performClick();
        final CategoryProductListActivity sub = next(CategoryProductListActivity.class);
        // The second sub-category button opens category 5 as a "sub" list.
        assertEquals("5", sub.getIntent().getStringExtra("CATEGORY_ID"));
        assertEquals("sub", sub.getIntent().getStringExtra("LIST_TYPE"));
        final ListView subProducts = (ListView) sub.findViewById(R.id.lstProduct);
        waitUntil("its products", subProducts::isShown);
        assertEquals(Arrays.asList("کیف دستی زنانه چرم", "روسری نخی طرح دار", "مانتو زنانه تابستانی"), titles(subProducts));
        // A sub-category page does not show a sub-category list of its own.
        assertFalse(sub.findViewById(R.id.lstSubCategory).isShown());
        // A pull here reloads its products and leaves the parent page's sub-categories alone.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) sub.findViewById(R.id.swipeRefreshingLayout);
        pull(swipe);
        waitUntil("the refresh", () -> !swipe.isRefreshing());
        assertEquals(3, subProducts.getCount());
        // The parent page's adapter still holds its 2 sub-categories after the sub page refreshes.
        assertEquals(2, subs.getAdapter().getCount());

        // A pull that fails stops spinning, here and on the parent page.
        G.apiUrl = DEAD_SERVER;
        // Both screens are pulled in turn with the dead server, and each must stop refreshing once
        // its error panel shows.
        for (Activity screen : new Activity[]{sub, page}) {
            pull(screen.findViewById(R.id.swipeRefreshingLayout));
            waitUntil("the error panel", () -> screen.findViewById(R.id.liniMessage).isShown());
            assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshingLayout)).isRefreshing());
        }
    }

    @Test
    public void emptyCategoriesShowTheAppsMessages() throws Exception {
        MainActivity main = startApp();
        // Position 3 is the added toys category, which has no products and no sub-categories.
        CategoryProductListActivity page = openCategory(main, 3);
        assertEquals("لیست اسباب بازی", text(page, R.id.txtTitle));
        assertEquals(Arrays.asList("محصولی در این دسته بندی یافته نشد", "تلاش مجدد"), texts(page.findViewById(R.id.liniMessage)));

        page = openCategory(main, 4);
        // Position 4 is books: its one sub-category is listed and the message asks the user to
        // pick it.
        assertEquals(Arrays.asList("رمان"), texts(page.findViewById(R.id.lstSubCategory)));
        assertEquals(Arrays.asList("لطفا یکی از زیر دسته های بالا را انتخاب کنید"), texts(page.findViewById(R.id.liniMessage)));

        // The empty sub-category's own page has no sub-categories to point to.
        ((ListView) page.findViewById(R.id.lstSubCategory)).getChildAt(0).findViewById(R.id.btnSubCategory).performClick();
        final CategoryProductListActivity sub = next(CategoryProductListActivity.class);
        waitUntil("the sub-category page", () -> sub.findViewById(R.id.liniMessage).isShown());
        // The empty sub-category gets the plain "no products" message, not the one pointing to
        // sub-categories.
        assertEquals(Arrays.asList("محصولی در این دسته بندی یافته نشد", "تلاش مجدد"), texts(sub.findViewById(R.id.liniMessage)));

        // Retry after a failed first load fetches this category's own sub-categories too.
        G.apiUrl = DEAD_SERVER;
        // With the server dead the first load fails; after apiUrl is restored, retry must reach
        // the same empty state as a normal load.
        final CategoryProductListActivity toys = openCategory(main, 3);
        G.apiUrl = apiUrl;
        click(toys, R.id.btnRetry);
        waitUntil("the products", () -> toys.findViewById(R.id.liniMessage).isShown());
        assertEquals(Arrays.asList("محصولی در این دسته بندی یافته نشد", "تلاش مجدد"), texts(toys.findViewById(R.id.liniMessage)));
    }

    @Test
    public void moreOffersListPagesSortsRefreshesAndOpensProducts() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.btnMoreOffer).performClick();
        ProductListActivity list = loaded(next(ProductListActivity.class));
        final ListView rows = (ListView) list.findViewById(R.id.lstProduct);
        assertEquals("لیست محصولات", text(list, R.id.txtTitle));
        assertEquals("پیشنهاد ویژه", text(list, R.id.txtSort));
        assertEquals(10, rows.getCount());
        // The offers list begins with the product the stub ranks first for that list.
        assertEquals("گلدان سرامیکی دست ساز", texts(rows.getChildAt(0)).get(0));

        scrollToEnd(rows);
        // Scrolling to the end adds a second full page of 10, giving 20.
        waitUntil("page 2", () -> rows.getCount() == 20);
        pull(list.findViewById(R.id.swipeRefreshingLayout));
        waitUntil("page 1 again", () -> rows.getCount() == 10);

        list.findViewById(R.id.btnSort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSortHtL).performClick();
        // Sorting high to low puts the dearest product, the phone, first.
        waitUntil("the dearest first", () -> titles(rows).get(0).equals("گوشی هوشمند ۱۲۸ گیگابایت"));
        assertEquals("قیمت زیاد به کم", text(list, R.id.txtSort));
        View row = rows.getChildAt(0);
        row.findViewById(R.id.liniMain).performClick();
        assertEquals(texts(row).get(0), next(ProductActivity.class).getIntent().getStringArrayExtra("PRODUCT")[1]);
    }

    @Test
    public void productListShowsRetryAfterAnErrorAndSaysWhenNothingIsFound() throws Exception {
        MainActivity main = startApp();
        G.apiUrl = DEAD_SERVER;
        main.findViewById(R.id.btnMoreNew).performClick();
        // loaded only waits for the progress bar to go, so it returns even when the load has
        // failed.
        ProductListActivity list = loaded(next(ProductListActivity.class));
        assertEquals(Arrays.asList("خطا در دریافت اطلاعات", "تلاش مجدد"), texts(list.findViewById(R.id.liniMessage)));
        G.apiUrl = apiUrl;
        click(list, R.id.btnRetry);
        final ListView rows = (ListView) list.findViewById(R.id.lstProduct);
        waitUntil("the newest products", rows::isShown);
        // Newest comes first, so sock 21, the last one seeded, heads the list.
        assertEquals("جوراب مردانه 21", titles(rows).get(0));
        assertFalse(list.findViewById(R.id.liniMessage).isShown());

        list = search(main, "دوچرخه");
        // A search with no match shows the search's own empty message with Retry.
        assertEquals(Arrays.asList("محصولی یافته نشد", "تلاش مجدد"), texts(list.findViewById(R.id.liniMessage)));
    }

    @Test
    public void likedListShowsTheLoggedInCustomersLikes() throws Exception {
        MainActivity main = startApp();
        logIn(main);
        click(main, R.id.btnLikedList);
        ProductListActivity list = loaded(next(ProductListActivity.class));
        assertEquals("لیست محصولات مورد علاقه", text(list, R.id.txtTitle));
        // The liked list hides the sort bar.
        assertFalse(list.findViewById(R.id.liniSort).isShown());
        // The stub's seed user has liked exactly these two products.
        assertEquals(Arrays.asList("هدفون بی سیم", "کاپشن زمستانی مردانه"), titles((ListView) list.findViewById(R.id.lstProduct)));
    }

    @Test
    public void searchListsTheMatchingProducts() throws Exception {
        ProductListActivity list = search(startApp(), "مانتو");
        assertEquals("جستجو : مانتو", text(list, R.id.txtTitle));
        // Search results have no sort bar either.
        assertFalse(list.findViewById(R.id.liniSort).isShown());
        assertEquals(Arrays.asList("مانتو زنانه تابستانی"), titles((ListView) list.findViewById(R.id.lstProduct)));
    }
}
