/*
 * Drives the full order flow for the seeded demo user: startLoggedIn builds the splash and then a
 * MainActivity kept in a controller so later intents can be delivered to it, openOrder submits the
 * cart and waits for the shipping price, and the tests then read the order, status and history
 * dialogs and screens. Dialog contents are compared as the list of all their texts turned into one
 * string, so expected strings follow view order. Each test sets its own cart contents because
 * G.netProductCart is cleared and refilled per test.
 */
package ir.zenrerix.android.store.demo;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.activity.OrderHistoryActivity;
import ir.zenrerix.android.store.demo.activity.OrderHistoryItemActivity;
import ir.zenrerix.android.store.demo.activity.ProductActivity;
import ir.zenrerix.android.store.demo.activity.SplashActivity;
import ir.zenrerix.android.store.demo.fragment.CartFragment;
import ir.zenrerix.android.store.demo.fragment.ProfileFragment;
import ir.zenrerix.android.store.demo.global.G;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Orders of the logged-in demo user (seed demo/123456, state 8 city 280): the order dialog, the
 * gateway's return, the order status dialog and the order history.
 */
public class OrderTest extends ShopTestCase {

    /**
     * Kept so tests can call newIntent on the same MainActivity and pause, stop and restart it, as
     * the system does when another app goes in front.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Joins every text in the dialog's window in view order, for example "[a, b, c]", so tests can
     * match prefixes or runs of neighbouring texts.
     */
    private static String shown(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView()).toString();
    }

    /**
     * The Cart page's view, found through the pager fragment of that type.
     */
    private View cart() {
        return tab(main, CartFragment.class);
    }

    /** Starts the app with an empty cart (MainActivity kept for new intents) and logs in on the Profile tab unless the splash did. */
    private void startLoggedIn() throws Exception {
        // Cleared first so items left by another test don't change the totals this test expects.
        G.netProductCart.clear();
        // The splash runs before MainActivity so that MainActivity starts with whatever the splash
        // loaded, and its intent is then taken from nextIntent().
        Robolectric.buildActivity(SplashActivity.class).setup();
        controller = Robolectric.buildActivity(MainActivity.class, nextIntent()).setup();
        main = controller.get();
        click(main, R.id.btnBottomProfile);
        View profile = tab(main, ProfileFragment.class);
        // Credentials are typed only when the login pane is showing; after a login the Profile
        // page shows liniMain instead.
        if (profile.findViewById(R.id.liniLogin).getVisibility() == View.VISIBLE) {
            ((EditText) profile.findViewById(R.id.edtUsername)).setText("demo");
            ((EditText) profile.findViewById(R.id.edtPassword)).setText("123456");
            profile.findViewById(R.id.btnLogin).performClick();
            waitUntil("the login", () -> profile.findViewById(R.id.liniMain).getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Submitting the cart opens the order dialog, which fetches the shipping price for the chosen
     * city before its totals are final.
     */
    private Dialog openOrder() throws Exception {
        click(main, R.id.btnBottomCart);
        cart().findViewById(R.id.btnSubmit).performClick();
        Dialog order = ShadowDialog.getLatestDialog();
        // Returns only once the price is shown, so callers can read totals and submit without
        // hitting the still-waiting toast.
        priced(order);
        return order;
    }

    private static void priced(Dialog order) throws Exception {
        // The spinner beside the shipping price hides when the server's answer arrives; settle()
        // then lets the totals redraw.
        waitUntil("the shipping price", () -> order.findViewById(R.id.progressBarPostPrice).getVisibility() == View.GONE);
        settle();
    }

    /**
     * Product 15 costs 260,000 at 30% off, so 182,000; one plus tap makes 2 units, 364,000 in all.
     */
    @Test
    public void doorOrderFromTheProductPageShowsTheTrackingCode() throws Exception {
        startLoggedIn();
        click(main, R.id.btnBottomHome);
        ViewGroup strip = (ViewGroup) main.findViewById(R.id.liniHScrollNewProducts);
        waitUntil("the new products strip", () -> strip.getChildCount() > 0);
        strip.getChildAt(0).performClick();
        ProductActivity product = next(ProductActivity.class);
        waitUntil("the product page", () -> product.findViewById(R.id.liniProduct).getVisibility() == View.VISIBLE);
        click(product, R.id.btnAddToCart);
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.btnCartPlus).performClick();
        add.findViewById(R.id.btnCartAddToCart).performClick();
        add.findViewById(R.id.btnGoToCart).performClick();
        // Go to cart started a MainActivity intent; delivering it to the kept activity switches
        // the pager to Cart (page 1).
        controller.newIntent(nextIntent());
        settle();
        assertEquals(1, main.getViewPager().getCurrentItem());
        assertEquals("[ثبت سفارش, 364,000 تومان, جمع کل سفارش : ]", CartTest.total(cart()));

        // Default shipping costs 15,000, so the total is 364,000 + 15,000 = 379,000; below 500,000
        // shipping isn't free.
        Dialog order = openOrder();
        assertTrue(shown(order).startsWith("[اطلاعات گیرنده, کاربر نمونه, 09120000000, تهران, استان :, تهران, شهر :, "
                + "1234567890, تهران، خیابان نمونه، پلاک ۱, روش ارسال, پست سفارشی, پست پیشتاز, پیک موتوری, "
                + "روش پرداخت, پرداخت در محل, پرداخت اینترنتی, کارت به کارت, 364,000 تومان, مبلغ سفارش :, "
                + "15,000 تومان, هزینه ارسال (سفارش بیش از 500,000 تومان رایگان), 379,000 تومان,"));
        // rdoDoor, the first payment choice, is selected by default.
        assertTrue(((RadioButton) order.findViewById(R.id.rdoDoor)).isChecked());
        // Unchecked radios draw the theme's grey, not the magenta of a colour it leaves unset.
        ColorStateList ring = ReflectionHelpers.getField(((RadioButton) order.findViewById(R.id.rdoCard)).getButtonDrawable(), "mStrokeColor");
        // mStrokeColor is read by reflection because the radio drawable exposes no getter for its
        // ring colour.
        assertEquals(0xff757575, ring.getDefaultColor());
        // Choosing the motor courier raises shipping to 30,000 and the total to 364,000 + 30,000 =
        // 394,000 after a new price request.
        order.findViewById(R.id.rdoMotor).performClick();
        priced(order);
        assertTrue(shown(order).contains("364,000 تومان, مبلغ سفارش :, 30,000 تومان, هزینه ارسال (سفارش بیش از 500,000 تومان رایگان), 394,000 تومان"));

        order.findViewById(R.id.btnCartSubmit).performClick();
        waitUntil("the tracking code", () -> order.findViewById(R.id.liniOrderCode).getVisibility() == View.VISIBLE);
        // The dialog now contains only the code's digits and one label, so stripping every
        // non-digit from the joined texts yields the tracking code, and the next assertion
        // confirms nothing else is shown.
        String code = shown(order).replaceAll("\\D", "");
        assertEquals("[کد پیگیری سفارش : " + code + ", بازگشت]", shown(order));
        assertEquals("سفارش شما با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());
        // A placed order empties the cart, so the Cart page shows its message pane.
        assertEquals(View.VISIBLE, cart().findViewById(R.id.liniMessage).getVisibility());
        order.findViewById(R.id.btnOrderCodeBack).performClick();
        assertFalse(order.isShowing());

        cart().findViewById(R.id.btnHistory).performClick();
        OrderHistoryActivity history = next(OrderHistoryActivity.class);
        waitUntil("the orders", () -> ((ListView) history.findViewById(R.id.lstOrder)).getChildCount() > 0);
        // Rows 2 to 5 of the first history row hold the tracking code, its label, the 394,000
        // total and the preparing status of a new order.
        assertEquals(Arrays.asList(code, "کد سفارش : ", "394,000 تومان", "در حال آماده سازی سفارش"),
                texts(history.findViewById(R.id.lstOrder)).subList(2, 6));
    }

    @Test
    public void orderDialogFollowsTheCityAndRefusesIncompleteOrders() throws Exception {
        startLoggedIn();
        // Three units at 182,000 are 546,000; over 500,000, shipping is free and the total equals
        // the order amount.
        G.netProductCart.add(CartTest.item(15, "گلدان سرامیکی دست ساز", "260000", "30", 3, 11));
        Dialog order = openOrder();
        assertTrue(shown(order).contains("پیک موتوری, روش پرداخت, پرداخت در محل, پرداخت اینترنتی, کارت به کارت, 546,000 تومان, "
                + "مبلغ سفارش :, ارسال رایگان, هزینه ارسال (سفارش بیش از 500,000 تومان رایگان), 546,000 تومان"));

        // The reply for a city the user has since left doesn't end the wait for the newest one.
        Spinner city = (Spinner) order.findViewById(R.id.spnCity);
        // Selecting city 0 asks the server for its shipping price.
        city.performItemClick(null, 0, 0);
        Thread.sleep(1000);
        // Swapping the API address to a server that never answers leaves the request for city 1
        // unanswered, so submitting is refused with the wait toast.
        G.apiUrl = silentServer();
        city.performItemClick(null, 1, 1);
        settle();
        order.findViewById(R.id.btnCartSubmit).performClick();
        assertEquals("لطفا منتظر بمانید ، سیستم در حال دریافت هزینه ارسال می باشد", ShadowToast.getTextOfLatestToast());
        G.apiUrl = apiUrl;
        // Switching back to city 0 starts a fresh request; the toast is reset so the next
        // assertion only passes if the refusal is shown again.
        city.performItemClick(null, 0, 0);
        ShadowToast.reset();
        order.findViewById(R.id.btnCartSubmit).performClick();
        assertEquals("لطفا منتظر بمانید ، سیستم در حال دریافت هزینه ارسال می باشد", ShadowToast.getTextOfLatestToast());
        priced(order);
        // City 0's price is 20,000 with no free-shipping rule: 546,000 + 20,000 = 566,000, and
        // this city offers neither the motor courier nor payment on delivery.
        assertTrue(shown(order).contains("اسلامشهر, شهر :, 1234567890, تهران، خیابان نمونه، پلاک ۱, روش ارسال, پست سفارشی, پست پیشتاز, "
                + "روش پرداخت, پرداخت اینترنتی, کارت به کارت, 546,000 تومان, مبلغ سفارش :, 20,000 تومان, هزینه ارسال, 566,000 تومان"));
        // With payment on delivery gone, the gateway becomes the selected payment.
        assertTrue(((RadioButton) order.findViewById(R.id.rdoGateway)).isChecked());
        // Tapping the card-to-card row shows the store's card details under that option.
        order.findViewById(R.id.liniRdoCard).performClick();
        assertTrue(shown(order).contains("کارت به کارت, بانک ملی\n6037 - 9912 - 3456 - 7890 \nبه نام مدیر فروشگاه نمونه, "));

        ((EditText) order.findViewById(R.id.edtAddress)).setText(" ");
        // An address of only a space counts as empty: the required-fields toast appears, the form
        // pane stays and the progress pane stays hidden.
        order.findViewById(R.id.btnCartSubmit).performClick();
        settle();
        assertEquals("لطفا تمامی قسمت های ستاره دار را تکمیل نمایید", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, order.findViewById(R.id.liniMain).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.liniProgress).getVisibility());
        // A refused order leaves the cart untouched.
        assertEquals(1, G.netProductCart.size());
    }

    @Test
    public void gatewayPaymentReturnsUnpaidAndKeepsTheCart() throws Exception {
        startLoggedIn();
        // Product 5 at 120,000 with no discount, one unit.
        G.netProductCart.add(CartTest.item(5, "روسری نخی طرح دار", "120000", "0", 1, 20));
        Dialog order = openOrder();
        order.findViewById(R.id.rdoGateway).performClick();
        order.findViewById(R.id.btnCartSubmit).performClick();
        // Gateway payment opens the payment page in a browser with ACTION_VIEW and closes the
        // order dialog.
        Intent payPage = nextIntent();
        assertEquals(Intent.ACTION_VIEW, payPage.getAction());
        assertTrue(payPage.getDataString().matches("https://store\\.example/apppay/\\w+"));
        assertFalse(order.isShowing());

        // The browser goes in front; its return page sends the user back with the payment
        // callback and, as browsers do, its own application id.
        controller.pause().stop();
        // Status=NOK marks a payment that did not go through.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("return://zarinpalpayment?Authority=1&Status=NOK"));
        back.putExtra("com.android.browser.application_id", "com.android.chrome");
        // The activity restarts with the callback as its new intent; the payment error toast then
        // shows and the Cart page is selected.
        controller.newIntent(back).restart().resume();
        settle();
        assertEquals("خطا در پرداخت مبلغ سفارش", ShadowToast.getTextOfLatestToast());
        assertEquals(1, main.getViewPager().getCurrentItem());
        // An unpaid order leaves the cart total unchanged at 120,000.
        assertEquals("[ثبت سفارش, 120,000 تومان, جمع کل سفارش : ]", CartTest.total(cart()));
    }

    @Test
    public void orderStatusShowsShippedPreparingOrNotFound() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shop_seed.json")), "UTF-8"));
        JSONArray orders = seed.getJSONArray("orders");
        // A copy of the first seeded order with id 1002 and status "0" gives a second code whose
        // answer is the preparing status, while 1001 keeps its shipped status.
        orders.put(new JSONObject(orders.getJSONObject(0).toString()).put("id", 1002).put("status", "0"));
        useSeed(seed);
        startLoggedIn();
        click(main, R.id.btnBottomCart);
        cart().findViewById(R.id.btnOrderStatus).performClick();
        Dialog status = ShadowDialog.getLatestDialog();
        // Submitting with no code is refused with a toast.
        status.findViewById(R.id.btnDlgOrderStatus).performClick();
        assertEquals("لطفا کد پیگیری سفارش را وارد کنید", ShadowToast.getTextOfLatestToast());
        String[][] answers = {{"1001", "بسته سفارش ارسال شده است"}, {"1002", "در حال آماده سازی سفارش"}};
        for (String[] answer : answers) {
            ((EditText) status.findViewById(R.id.edtOrderCode)).setText(answer[0]);
            status.findViewById(R.id.btnDlgOrderStatus).performClick();
            waitUntil("the status", () -> status.findViewById(R.id.liniOrderStatus).getVisibility() == View.VISIBLE);
            // Each known code replaces the form with the code, a heading and that order's status
            // text.
            assertEquals("[" + answer[0] + ", پیگیری سفارش, " + answer[1] + "]", shown(status));
        }
        ((EditText) status.findViewById(R.id.edtOrderCode)).setText("999");
        status.findViewById(R.id.btnDlgOrderStatus).performClick();
        // An unknown code closes the dialog and reports the order as not found in a toast.
        waitUntil("the dialog to close", () -> !status.isShowing());
        assertEquals("سفارش مورد نظر یافته نشد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsOrdersThenItemsThenTheProduct() throws Exception {
        startLoggedIn();
        click(main, R.id.btnBottomCart);
        cart().findViewById(R.id.btnHistory).performClick();
        OrderHistoryActivity history = next(OrderHistoryActivity.class);
        ListView orders = (ListView) history.findViewById(R.id.lstOrder);
        waitUntil("the orders", () -> orders.getChildCount() > 0);
        // Orders are listed newest first, so the seeded order 1001 is the last adapter position.
        int oldest = orders.getAdapter().getCount() - 1;
        orders.setSelection(oldest);
        settle();
        // ListView keeps children only for visible rows, so the adapter position is offset by the
        // first visible position; for example, 7 orders with the first visible at 3 put position 6
        // at child 3.
        View row = orders.getChildAt(oldest - orders.getFirstVisiblePosition());
        assertEquals(Arrays.asList("کاربر نمونه", "1402/07/20", "1001", "کد سفارش : ", "1,583,000 تومان", "بسته سفارش ارسال شده است"), texts(row));

        row.performClick();
        OrderHistoryItemActivity items = next(OrderHistoryItemActivity.class);
        ListView list = (ListView) items.findViewById(R.id.lstOrder);
        waitUntil("the items", () -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("کاربر نمونه", "→", "1402/07/20", "وضعیت : ارسال شده", "جمع کل : 1,583,000 تومان",
                "شلوار جین مردانه", "تعداد : 1", "320,000 تومان", "هدفون بی سیم", "تعداد : 2", "624,000 تومان"),
                texts(items.getWindow().getDecorView()));
        // Tapping the total explains it: 1,568,000 for products + 15,000 shipping = 1,583,000.
        click(items, R.id.txtTotalPrice);
        assertEquals("هزینه محصولات : 1,568,000 تومان , هزینه ارسال : 15,000 تومان", ShadowToast.getTextOfLatestToast());

        // Child 1 is the second item, the headphones, and opens its product page.
        list.getChildAt(1).performClick();
        ProductActivity product = next(ProductActivity.class);
        waitUntil("the product page", () -> product.findViewById(R.id.liniProduct).getVisibility() == View.VISIBLE);
        assertEquals("هدفون بی سیم", text(product, R.id.txtProductName));
    }
}
