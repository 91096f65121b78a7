/*
 * Checks how server settings and the product seed change the Home tab and the side menu.
 * useSettings and useSeed change the stub's data before startApp, so the splash load picks up the
 * new values.
 */
package ir.zenrerix.android.store.demo;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

import ir.zenrerix.android.store.demo.activity.MainActivity;

import static org.junit.Assert.assertEquals;

/** What the server's settings and product list change on the Home tab and in the side menu. */
public class HomeSettingsTest extends ShopTestCase {

    private static String price(MainActivity main) {
        // Reads the second text of the first card in the new-products row, which is where its
        // price or the members-only notice appears.
        return texts(((ViewGroup) main.findViewById(R.id.liniHScrollNewProducts)).getChildAt(0)).get(1);
    }

    @Test
    public void membersOnlyPricesShowAfterLoginAndNoStudioRow() throws Exception {
        // Prices are shown only to members, and the drawer row that zenrerix_menu controls is
        // hidden.
        useSettings("product_price_status", "1", "zenrerix_menu", "0");
        MainActivity main = startApp();
        assertEquals("نمایش قیمت برای اعضا", price(main));
        click(main, R.id.liniDrawerIcon);
        assertEquals(View.GONE, main.findViewById(R.id.liniRegister).getVisibility());
        main.onBackPressed();

        logIn(main);
        click(main, R.id.btnBottomHome);
        // After login the same card shows the real price.
        assertEquals("182,000 تومان", price(main));
    }

    @Test
    public void noProductsShowsTheMessage() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shop_seed.json")), "UTF-8"));
        // An empty product array hides the new-products block and shows the "no products" message
        // instead.
        useSeed(seed.put("products", new JSONArray()));
        MainActivity main = startApp();
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtMessage).getVisibility());
        assertEquals("محصولی یافته نشد", text(main, R.id.txtMessage));
        assertEquals(View.GONE, main.findViewById(R.id.liniNewProducts).getVisibility());
    }
}
