/*
 * Covers the product page a visitor sees: tapOnHome and openFromHome reach a product through its
 * Home card, loaded waits for the server's full product, and the tests check the preview-then-load
 * sequence, stock and discount display, the picture screen, error and retry panes, login prompts,
 * the cart dialog and the paged comments screen. Several tests build ProductActivity by hand from
 * the started intent with Robolectric.buildActivity so they can inspect it after create() and
 * before the load begins.
 */
package ir.zenrerix.android.store.demo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.zenrerix.android.store.demo.activity.CommentActivity;
import ir.zenrerix.android.store.demo.activity.ImageActivity;
import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.activity.ProductActivity;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.struct.ProductCommentStruct;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product page as a logged-out visitor sees it, its picture and the cart dialog. */
public class ProductTest extends ShopTestCase {

    /** Taps the product's card in the Home "new products" strip. */
    static void tapOnHome(MainActivity main, int id) throws Exception {
        // The strip fills in from the server, so taps wait until at least one card exists.
        final ViewGroup strip = (ViewGroup) main.findViewById(R.id.liniHScrollNewProducts);
        waitUntil("the new products strip", () -> strip.getChildCount() > 0);
        // Cards are matched to ids by index in G.netSplashProduct, which relies on the strip
        // showing its cards in that list's order.
        for (int i = 0; i < G.netSplashProduct.size(); i++)
            if (G.netSplashProduct.get(i).id == id)
                strip.getChildAt(i).performClick();
    }

    /** The product's page opened from Home, once loaded. */
    static ProductActivity openFromHome(MainActivity main, int id) throws Exception {
        // The tap starts the page and next(ProductActivity.class) builds it, so the page exists
        // before it is waited on.
        tapOnHome(main, id);
        return loaded(next(ProductActivity.class));
    }

    /**
     * The page shows liniProduct only once the full product has been drawn.
     */
    static ProductActivity loaded(ProductActivity product) throws Exception {
        waitUntil("the product", () -> product.findViewById(R.id.liniProduct).getVisibility() == View.VISIBLE);
        return product;
    }

    @Test
    public void productPageShowsPreviewThenTheWholeProduct() throws Exception {
        tapOnHome(startApp(), 7);
        // After create() alone the page already shows the name and price passed in the intent,
        // while the full product pane stays hidden until the load that follows start and resume.
        ActivityController<ProductActivity> opening = Robolectric.buildActivity(ProductActivity.class, started()).create();
        ProductActivity product = opening.get();
        assertEquals("گوشی هوشمند ۱۲۸ گیگابایت", text(product, R.id.txtProductName));
        assertEquals("9,310,000 تومان", text(product, R.id.txtProductPrice));
        assertEquals(View.GONE, product.findViewById(R.id.liniProduct).getVisibility());
        opening.start().resume().visible();
        loaded(product);

        assertEquals("گوشی موبایل", text(product, R.id.txtCategory));
        TextView lastPrice = (TextView) product.findViewById(R.id.txtProductLastPrice);
        // The struck-through price, 9,800,000, is the one before the discount; the shown price of
        // 9,310,000 is lower.
        assertEquals("9,800,000", lastPrice.getText().toString());
        assertTrue((lastPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("موجود در انبار", text(product, R.id.txtAvailable));
        assertEquals("6.5 اینچ", text(product, R.id.txtSize));
        WebView description = (WebView) product.findViewById(R.id.wvDescription);
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("دوربین سه گانه"));
        // The description's WebView client takes over links, returning true and starting a browser
        // intent for the url instead of loading it inside the page.
        assertTrue(shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "http://store.example/guide/warranty"));
        Intent link = started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://store.example/guide/warranty", link.getDataString());
        // The page lists 4 comments and shows the more button to reach all of them.
        assertEquals(4, ((ListView) product.findViewById(R.id.lstComments)).getAdapter().getCount());
        assertEquals(View.VISIBLE, product.findViewById(R.id.btnMoreComments).getVisibility());

        // The first of the 3 related cards is the headphones, which opens a second product page.
        ViewGroup related = (ViewGroup) product.findViewById(R.id.liniHScrollRelatedProducts);
        assertEquals(3, related.getChildCount());
        related.getChildAt(0).performClick();
        ProductActivity headphones = loaded(next(ProductActivity.class));
        assertEquals("هدفون بی سیم", text(headphones, R.id.txtProductName));
    }

    @Test
    public void outOfStockProductWithoutDiscountSizeOrComments() throws Exception {
        // Product 6 is out of stock: the add-to-cart button, the old price and the size row are
        // removed, and the comment error text is shown with no more button.
        ProductActivity bag = openFromHome(startApp(), 6);
        assertEquals("ناموجود", text(bag, R.id.txtAvailable));
        assertEquals(View.GONE, bag.findViewById(R.id.btnAddToCart).getVisibility());
        assertEquals(View.GONE, bag.findViewById(R.id.txtProductLastPrice).getVisibility());
        assertEquals(View.GONE, bag.findViewById(R.id.liniSize).getVisibility());
        assertEquals("600 گرم", text(bag, R.id.txtWeight));
        assertEquals(View.VISIBLE, bag.findViewById(R.id.txtCommentError).getVisibility());
        assertEquals(View.GONE, bag.findViewById(R.id.btnMoreComments).getVisibility());
    }

    @Test
    public void pictureOpensFullScreenAndZoomable() throws Exception {
        ProductActivity product = openFromHome(startApp(), 7);
        click(product, R.id.imgProduct);
        ImageActivity image = next(ImageActivity.class);
        SubsamplingScaleImageView picture = (SubsamplingScaleImageView) image.findViewById(R.id.imgImage);
        // The image arrives asynchronously, so the test waits before reading its source width of
        // 64 pixels.
        waitUntil("the picture", picture::isImageLoaded);
        assertEquals(64, picture.getSWidth());
        assertTrue(picture.isZoomEnabled());
        assertEquals("گوشی هوشمند ۱۲۸ گیگابایت", text(image, R.id.txtTitle));
        assertEquals(View.GONE, image.findViewById(R.id.progressBar).getVisibility());

        // A picture that can't be fetched stops the spinner.
        image = open(ImageActivity.class, new Intent(image, ImageActivity.class).putExtra("IMAGE", DEAD_SERVER + "x.png").putExtra("TITLE", "x"));
        // A URL on DEAD_SERVER can't be fetched; once the failure is handled the progress spinner
        // is hidden, the same as after a successful load.
        settle();
        assertEquals(View.GONE, image.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void productIdWaitsShowsNotFoundAndRetryLoadsAgain() throws Exception {
        startApp();
        // A local address the request can't reach, so loading fails and the error pane appears.
        G.apiUrl = "http://127.0.0.1:9/api/";
        ActivityController<ProductActivity> opening = Robolectric.buildActivity(ProductActivity.class,
                new Intent(G.context, ProductActivity.class).putExtra("PRODUCT_ID", "7")).create();
        ProductActivity product = opening.get();
        // Opened with only PRODUCT_ID, the page shows a spinner and hides its content until the
        // product arrives.
        assertEquals(View.VISIBLE, product.findViewById(R.id.progressBar2).getVisibility());
        assertEquals(View.GONE, product.findViewById(R.id.liniContainer).getVisibility());
        opening.start().resume().visible();
        waitUntil("the error pane", () -> product.findViewById(R.id.liniMessage1).getVisibility() == View.VISIBLE);
        G.apiUrl = apiUrl;
        // Retry uses the restored API address, loads the product and hides the id-only loading
        // pane.
        click(product, R.id.btnRetry1);
        loaded(product);
        assertEquals(View.GONE, product.findViewById(R.id.liniProductID).getVisibility());
        assertEquals("گوشی هوشمند ۱۲۸ گیگابایت", text(product, R.id.txtProductName));

        // Id 99 isn't in the seed, so the server's answer leads to the same message pane and the
        // content stays hidden.
        ProductActivity unknown = open(ProductActivity.class, new Intent(G.context, ProductActivity.class).putExtra("PRODUCT_ID", "99"));
        waitUntil("the not-found pane", () -> unknown.findViewById(R.id.liniMessage1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.liniContainer).getVisibility());
    }

    @Test
    public void loggedOutLikeAndCommentAskToLogIn() throws Exception {
        ProductActivity product = openFromHome(startApp(), 7);
        click(product, R.id.btnLike);
        assertEquals("لطفا وارد حساب کاربری خود شده و یا ثبت نام کنید", ShadowToast.getTextOfLatestToast());
        // Reset so the second assertion only passes if the comment button shows the toast itself.
        ShadowToast.reset();
        click(product, R.id.btnCommentSend);
        assertEquals("لطفا وارد حساب کاربری خود شده و یا ثبت نام کنید", ShadowToast.getTextOfLatestToast());
        // The like icon keeps its unliked grey 0xffb3b3b3 after the refused tap.
        assertEquals(0xffb3b3b3, ((TextView) product.findViewById(R.id.icnLike)).getCurrentTextColor());
    }

    @Test
    public void cartDialogAddsOnceEditsDeletesAndGoesToCart() throws Exception {
        MainActivity main = startApp();
        ProductActivity product = openFromHome(main, 7);
        click(product, R.id.btnAddToCart);
        Dialog cart = ShadowDialog.getLatestDialog();
        assertTrue(cart.isShowing());
        // The dialog opens at quantity 1 and the price of one unit.
        assertTrue(((TextView) cart.findViewById(R.id.txtCartQuantity)).getText().toString().endsWith(" : 1"));
        assertEquals("9,310,000 تومان", ((TextView) cart.findViewById(R.id.txtCartPrice)).getText().toString());
        // Minus at 1 keeps the quantity at 1; the plus taps then go 2, 3, 4 and the fourth is
        // refused with the stock toast, so stock caps it at 4.
        cart.findViewById(R.id.btnCartMinus).performClick();
        for (int i = 0; i < 4; i++)
            cart.findViewById(R.id.btnCartPlus).performClick();
        assertEquals("بیش از تعداد موجودی محصول", ShadowToast.getTextOfLatestToast());
        assertEquals("تعداد سفارش : 4", ((TextView) cart.findViewById(R.id.txtCartQuantity)).getText().toString());
        // The shown price follows the quantity: 4 × 9,310,000 = 37,240,000.
        assertEquals("37,240,000 تومان", ((TextView) cart.findViewById(R.id.txtCartPrice)).getText().toString());
        cart.findViewById(R.id.btnCartAddToCart).performClick();
        // Adding stores one cart entry with quantity 4 rather than four entries.
        assertEquals(1, G.netProductCart.size());
        assertEquals(4, G.netProductCart.get(0).product_quantity);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.liniAddSuccess).getVisibility());
        cart.findViewById(R.id.btnBack).performClick();
        assertEquals("موجود در سبد خرید", text(product, R.id.txtMainAddToCart));

        // The test keeps the first Dialog reference, so the page reuses that dialog on each tap;
        // for an item already in the cart it shows the update controls instead of the add button.
        click(product, R.id.btnAddToCart);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.liniUpdateCart).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.btnCartAddToCart).getVisibility());
        assertEquals("تعداد سفارش : 4", ((TextView) cart.findViewById(R.id.txtCartQuantity)).getText().toString());
        // Editing saves the lowered quantity, 4 - 1 = 3, into the same cart entry.
        cart.findViewById(R.id.btnCartMinus).performClick();
        cart.findViewById(R.id.btnCartEdit).performClick();
        assertEquals(3, G.netProductCart.get(0).product_quantity);
        click(product, R.id.btnAddToCart);
        // Deleting empties the cart and the page's button reverts to its add-to-cart label.
        cart.findViewById(R.id.btnCartDelete).performClick();
        assertEquals(0, G.netProductCart.size());
        assertEquals("افزودن به سبد خرید", text(product, R.id.txtMainAddToCart));

        // After adding again, go to cart starts MainActivity with GOTO_CART "true" as a string.
        click(product, R.id.btnAddToCart);
        cart.findViewById(R.id.btnCartAddToCart).performClick();
        cart.findViewById(R.id.btnGoToCart).performClick();
        Intent toCart = started();
        assertEquals("true", toCart.getStringExtra("GOTO_CART"));
        click(product, R.id.btnAddToCart);
        // The finish button also starts MainActivity; delivering that intent as a new intent
        // switches the pager to Cart (page 1).
        cart.findViewById(R.id.btnCartFinish).performClick();
        toCart = started();
        assertEquals(MainActivity.class.getName(), toCart.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toCart);
        settle();
        assertEquals(1, main.getViewPager().getCurrentItem());
        ListView rows = (ListView) main.findViewById(R.id.lstCart);
        assertEquals(1, rows.getAdapter().getCount());
        // The cart row's container opens the product by id: the id-only loading pane shows after
        // create() and the name appears once loaded.
        rows.getChildAt(0).findViewById(R.id.liniContainer).performClick();
        ActivityController<ProductActivity> opening = Robolectric.buildActivity(ProductActivity.class, started()).create();
        assertEquals(View.VISIBLE, opening.get().findViewById(R.id.liniProductID).getVisibility());
        opening.start().resume().visible();
        assertEquals("گوشی هوشمند ۱۲۸ گیگابایت", text(loaded(opening.get()), R.id.txtProductName));
    }

    @Test
    public void allCommentsPageOnScrollRefreshAndSayWhenThereAreNone() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shop_seed.json")), "UTF-8"));
        // Nine extra published comments for product 9, ids 101 to 109, give it ten in all with the
        // one seeded comment, so the list needs two pages.
        for (int i = 1; i <= 9; i++)
            seed.getJSONArray("comments").put(new JSONObject("{product_id: 9, user_id: 1, published: true, created_at: '1402/08/01'}")
                    .put("id", 100 + i).put("message", "دیدگاه " + i));
        useSeed(seed);
        ProductActivity product = openFromHome(startApp(), 9);
        click(product, R.id.btnProductMoreComments);
        CommentActivity all = next(CommentActivity.class);
        ListView list = (ListView) all.findViewById(R.id.lstComments);
        // Page 1 holds 10 comments; the last comment added leads the list.
        waitUntil("page 1", () -> list.getAdapter().getCount() == 10);
        assertEquals("دیدگاه های هدفون بی سیم", text(all, R.id.txtTitle));
        assertEquals("دیدگاه 9", texts(list).get(1));
        // Scrolling to the end requests page 2, which adds the single seeded comment as item 10.
        scrollToEnd(list);
        waitUntil("page 2", () -> list.getAdapter().getCount() == 11);
        assertEquals("حذف نویز خیلی خوب کار می کند.", ((ProductCommentStruct) list.getAdapter().getItem(10)).message);
        // The list must be at the top for the pull to refresh, which reloads page 1 and drops back
        // to 10 items.
        list.setSelection(0);
        pull(all.findViewById(R.id.swipeRefreshingLayout));
        waitUntil("page 1 again", () -> list.getAdapter().getCount() == 10);

        // Product 8 has no comments, so the screen shows its empty message instead of rows.
        CommentActivity none = open(CommentActivity.class, new Intent(G.context, CommentActivity.class).putExtra("PRODUCT_ID", "8"));
        waitUntil("the empty message", () -> none.findViewById(R.id.liniMessage).getVisibility() == View.VISIBLE);
        assertEquals("دیدگاهی یافت نشد", text(none, R.id.txtMessage));
    }
}
