/*
 * Runs a visitor, never logged in, against a store configured by useSettings to show prices to
 * members only, and checks that the product page hides the price and steers the visitor to log in.
 */
package ir.zenrerix.android.store.demo;

import android.content.Intent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.activity.ProductActivity;

import static org.junit.Assert.assertEquals;

/** A store that shows prices to members only (product_price_status "1"), to a visitor. */
public class MembersPriceTest extends ShopTestCase {

    @Test
    public void priceReadsForMembersAndOpensTheProfileTab() throws Exception {
        // The setting must be in place before startApp() so the app reads it while loading.
        useSettings("product_price_status", "1");
        MainActivity main = startApp();
        // Product 7 is opened from its card on Home and returned once its page has loaded.
        ProductActivity product = ProductTest.openFromHome(main, 7);
        assertEquals("نمایش قیمت برای اعضا", text(product, R.id.txtProductPrice));
        // With prices hidden, the struck-through old price is removed too, not only the current
        // price.
        assertEquals(View.GONE, product.findViewById(R.id.txtProductLastPrice).getVisibility());
        // Adding to the cart is refused for a visitor with the login toast.
        click(product, R.id.btnAddToCart);
        assertEquals("لطفا وارد حساب کاربری خود شده و یا ثبت نام کنید", ShadowToast.getTextOfLatestToast());

        // Tapping the price text starts an intent carrying GOTO_PROFILE "true" as a string, not a
        // boolean.
        click(product, R.id.txtProductPrice);
        Intent toProfile = started();
        assertEquals("true", toProfile.getStringExtra("GOTO_PROFILE"));
        // Delivering that intent as a new intent to the running MainActivity, as a singleTop
        // relaunch would, moves the pager to the Profile page (0), where the login pane is shown.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toProfile);
        settle();
        assertEquals(0, main.getViewPager().getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.liniLogin).getVisibility());
    }
}
