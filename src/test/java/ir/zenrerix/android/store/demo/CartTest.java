/*
 * Exercises the Cart tab for a visitor who is not logged in. Tests fill G.netProductCart directly
 * with item and then open the tab, so the rows, the total bar and the edit dialog all reflect that
 * shared list. The edit helper opens a row's dialog and returns it through ShadowDialog. Totals
 * are read as the string form of the text list from the bar that contains btnSubmit.
 */
package ir.zenrerix.android.store.demo;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.activity.ProductActivity;
import ir.zenrerix.android.store.demo.fragment.CartFragment;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.struct.CartStruct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The Cart tab of a logged-out visitor: its rows, their edit dialog, and the buttons that need a login. */
public class CartTest extends ShopTestCase {

    /** A cart entry as ProductActivity.addToCart makes it. */
    static CartStruct item(int id, String title, String price, String discount, int quantity, int stock) {
        // The image is left empty, so these rows do not depend on a picture download.
        CartStruct item = new CartStruct();
        item.product_id = id;
        item.product_title = title;
        item.product_image = "";
        item.product_quantity = quantity;
        // product_main_quantity is the stock that caps how high the edit dialog's plus button can
        // go.
        item.product_main_quantity = stock;
        item.product_price = price;
        item.product_discount = discount;
        return item;
    }

    /** The cart total in the bar under the rows (the rows have their own txtPrice). */
    static String total(View cart) {
        // The parent of btnSubmit is the bar that holds the total, and List.toString gives the
        // bracketed, comma-separated form the tests compare against.
        return texts((View) cart.findViewById(R.id.btnSubmit).getParent()).toString();
    }

    private static Dialog edit(ListView rows, int row) throws Exception {
        rows.getChildAt(row).findViewById(R.id.btnEdit).performClick();
        // settle lets the dialog finish showing before getLatestDialog is read.
        settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cartTabListsDiscountedRowsAndEditsThem() throws Exception {
        MainActivity main = startApp();
        // Price 185000 with discount "10" is shown as 166,500, that is 185000 minus 10%.
        G.netProductCart.add(item(1, "پیراهن مردانه نخی", "185000", "10", 1, 3));
        G.netProductCart.add(item(5, "روسری نخی طرح دار", "120000", "0", 1, 20));
        click(main, R.id.btnBottomCart);
        View cart = tab(main, CartFragment.class);
        ListView rows = (ListView) cart.findViewById(R.id.lstCart);
        assertEquals(Arrays.asList("ویرایش", "پیراهن مردانه نخی", "تعداد : 1", "166,500 تومان",
                "ویرایش", "روسری نخی طرح دار", "تعداد : 1", "120,000 تومان"), texts(rows));
        // Total is 166,500 + 120,000 = 286,500.
        assertEquals("[ثبت سفارش, 286,500 تومان, جمع کل سفارشات : ]", total(cart));

        Dialog dialog = edit(rows, 0);
        // Starting from quantity 1 with a stock of 3, two clicks reach 3 and the third is refused
        // with a toast.
        for (int i = 0; i < 3; i++)
            dialog.findViewById(R.id.btnCartPlus).performClick();
        assertEquals("بیش از تعداد موجودی محصول", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.btnCartMinus).performClick();
        // After one minus the quantity is 2, and the line price is 2 × 166,500 = 333,000.
        assertEquals(Arrays.asList("تعداد سفارش : 2", "-", "+", "333,000 تومان", "حذف", "ویرایش"), texts(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.btnCartEdit).performClick();
        settle();
        assertEquals("سبد خرید شما با موفقیت ویرایش شد", ShadowToast.getTextOfLatestToast());
        assertEquals("تعداد : 2", ((TextView) rows.getChildAt(0).findViewById(R.id.txtQuantity)).getText().toString());
        // The edit is written back to the row and the total: 333,000 + 120,000 = 453,000.
        assertEquals("[ثبت سفارش, 453,000 تومان, جمع کل سفارشات : ]", total(cart));

        edit(rows, 1).findViewById(R.id.btnCartDelete).performClick();
        settle();
        assertEquals("محصول مورد نظر از سبد خرید شما حذف شد", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getChildCount());
        // Deleting the second row leaves 333,000; the total's label text after a delete is not the
        // one shown after an edit.
        assertEquals("[ثبت سفارش, 333,000 تومان, جمع کل سفارش : ]", total(cart));

        rows.getChildAt(0).performClick();
        ProductActivity product = next(ProductActivity.class);
        waitUntil("the product page", () -> product.findViewById(R.id.liniProduct).getVisibility() == View.VISIBLE);
        assertEquals("پیراهن مردانه نخی", text(product, R.id.txtProductName));

        edit(rows, 0).findViewById(R.id.btnCartDelete).performClick();
        settle();
        // Deleting the last row swaps the list for the empty message and brings the total to 0.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.liniMessage).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.swipeRefreshingLayout).getVisibility());
        assertEquals("[ثبت سفارش, 0 تومان, جمع کل سفارش : ]", total(cart));
    }

    @Test
    public void loggedOutCartButtonsAskForALogin() throws Exception {
        MainActivity main = startApp();
        click(main, R.id.btnBottomCart);
        View cart = tab(main, CartFragment.class);
        String logIn = "لطفا وارد حساب کاربری خود شده و یا ثبت نام کنید";
        for (int button : new int[] {R.id.btnHistory, R.id.btnOrderStatus}) {
            // The toast is reset each time, so every button must raise its own login toast.
            ShadowToast.reset();
            cart.findViewById(button).performClick();
            assertEquals(logIn, ShadowToast.getTextOfLatestToast());
        }
        // Neither button may start an activity or leave a dialog showing for a visitor.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        cart.findViewById(R.id.btnSubmit).performClick();
        settle();
        assertEquals(logIn, ShadowToast.getTextOfLatestToast());
        // After the submit is refused, the pager is at item 0.
        assertEquals(0, main.getViewPager().getCurrentItem());
    }
}
