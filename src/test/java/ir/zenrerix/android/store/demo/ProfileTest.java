/*
 * Drives the Profile tab of a logged-in user through the edit dialogs, the password dialog and the
 * liked and history buttons. It checks each outcome by the message handed to tapFor or by the
 * texts the tab shows afterwards. Every test starts the app and gets the tab through loggedIn, so
 * the tests share whatever login the static state in G still holds. The password test ends logged
 * in with the new password, so a later loggedIn in the same JVM finds G.loged_in set and does not
 * log in again.
 */
package ir.zenrerix.android.store.demo;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.activity.OrderHistoryActivity;
import ir.zenrerix.android.store.demo.activity.ProductListActivity;
import ir.zenrerix.android.store.demo.global.G;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Profile tab of a logged-in user: field edits, the password and the two lists. The tests
 * share the app's state, so each logs in only when no earlier one left the login in place.
 */
public class ProfileTest extends AccountTestCase {

    /**
     * Returns the Profile tab and logs in as the seed user only when G.loged_in is false. A login
     * that an earlier test in this JVM left in place is reused as it is, because the static state
     * outlives each test.
     */
    private static View loggedIn(MainActivity main) throws Exception {
        View tab = profileTab(main);
        if (!G.loged_in)
            logIn(tab, "demo", "123456");
        return tab;
    }

    /**
     * Makes one edit: the field's button opens a dialog, the value goes into the given field, and
     * the dialog's confirm button is tapped with the message expected back. dialog() is called for
     * each step, so each step works on whatever dialog is showing at that moment.
     */
    private static void edit(View tab, int button, int field, String value, String message) throws Exception {
        tab.findViewById(button).performClick();
        type(dialog(), field, value);
        tapFor(message, dialog(), R.id.btnEditTextView);
    }

    @Test
    public void editsReachTheServerTheNextStartAndTheOrderForm() throws Exception {
        MainActivity main = startApp();
        View tab = loggedIn(main);
        // Each field is tried first with a value the app rejects and then with one it accepts. The
        // rejected values are an email with no dot after the @, a mobile of 10 digits against the
        // 11 of "09121234567", an empty postal code, and an address of a single space, which is
        // treated like an empty one.
        edit(tab, R.id.btnEmailEdit, R.id.edtEmail, "new@mail", "لطفا ایمیل معتبر وارد کنید");
        edit(tab, R.id.btnEmailEdit, R.id.edtEmail, "new@mail.com", "ایمیل با موفقیت ویرایش شد");
        edit(tab, R.id.btnMobileEdit, R.id.edtMobile, "0912123456", "لطفا شماره موبایل معتبر وارد کنید");
        edit(tab, R.id.btnMobileEdit, R.id.edtMobile, "09121234567", "شماره موبایل با موفقیت ویرایش شد");
        edit(tab, R.id.btnPostalCodeEdit, R.id.edtPostalCode, "", "لطفا کد پستی خود را وارد کنید");
        edit(tab, R.id.btnPostalCodeEdit, R.id.edtPostalCode, "1111122222", "کد پستی با موفقیت ویرایش شد");
        edit(tab, R.id.btnAddressEdit, R.id.edtAddress, " ", "لطفا آدرس خود را وارد کنید");
        edit(tab, R.id.btnAddressEdit, R.id.edtAddress, "قم، خیابان ۲", "آدرس با موفقیت ویرایش شد");
        // Only the dialog from the last, accepted edit is checked here, and it must be closed, so
        // a success dismisses its dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Each label is joined to its value with " : ", as the tab lays them out.
        List<String> shown = Arrays.asList("ایمیل : new@mail.com", "موبایل : 09121234567", "کد پستی : 1111122222", "آدرس : قم، خیابان ۲");
        assertTrue(texts(tab).containsAll(shown));

        // A new process has only the login kept in the local database.
        G.profile.email = G.profile.mobile = G.profile.postal_code = G.profile.address = "";
        // The four fields in G.profile were cleared, so this second start can only show the edited
        // values if the splash fetches them again from the server.
        main = startApp();
        assertTrue(texts(profileTab(main)).containsAll(shown));
        // The order form opened from the cart's submit button must come prefilled with the saved
        // mobile, postal code and address.
        click(main, R.id.btnBottomCart);
        click(main, R.id.btnSubmit);
        assertTrue(texts(dialog()).containsAll(Arrays.asList("09121234567", "1111122222", "قم، خیابان ۲")));
    }

    @Test
    public void passwordChangeChecksItAndNeedsTheOldOne() throws Exception {
        View tab = loggedIn(startApp());
        tab.findViewById(R.id.btnPassEdit).performClick();
        View dlg = dialog();
        // With all three fields still empty, the first check the app makes is that every part is
        // filled.
        tapFor("لطفا تمامی بخش های رمز عبور را وارد کنید", dlg, R.id.btnEditPass);
        type(dlg, R.id.edtLastPass, "654321");
        type(dlg, R.id.edtNewPass, "abc12");
        type(dlg, R.id.edtNewPassRepeat, "abc13");
        // The checks are met one at a time, in this order: the repeat must equal the new password,
        // the new one must have at least 6 characters ("abc12" has 5), "password" is refused as a
        // value, and last the old password must match ("654321" is not the seed's "123456").
        tapFor("تکرار رمز عبور جدید باید با رمز عبور جدید برابر باشد", dlg, R.id.btnEditPass);
        type(dlg, R.id.edtNewPassRepeat, "abc12");
        tapFor("طول رمز عبور نباید کمتر از ۶ کاراکتر باشد ", dlg, R.id.btnEditPass);
        type(dlg, R.id.edtNewPass, "password");
        type(dlg, R.id.edtNewPassRepeat, "password");
        tapFor("لطفا رمز عبور دیگری وارد کنید", dlg, R.id.btnEditPass);
        type(dlg, R.id.edtNewPass, "secret77");
        type(dlg, R.id.edtNewPassRepeat, "secret77");
        tapFor("رمز عبور فعلی اشتباه است", dlg, R.id.btnEditPass);

        // The button is clicked again and all three fields are refilled before the right old
        // password is tried.
        tab.findViewById(R.id.btnPassEdit).performClick();
        type(dlg, R.id.edtLastPass, "123456");
        type(dlg, R.id.edtNewPass, "secret77");
        type(dlg, R.id.edtNewPassRepeat, "secret77");
        tapFor("رمز عبور با موفقیت تغییر کرد", dlg, R.id.btnEditPass);

        // After logging out through the confirm dialog, the old password must fail and the new one
        // must work, which shows the server stored the change.
        tab.findViewById(R.id.btnLogout).performClick();
        dialog().findViewById(R.id.btnYes).performClick();
        type(tab, R.id.edtUsername, "demo");
        type(tab, R.id.edtPassword, "123456");
        tapFor("نام کاربری یا رمز عبور اشتباه است", tab, R.id.btnLogin);
        logIn(tab, "demo", "secret77");
    }

    @Test
    public void likedAndHistoryButtonsOpenTheirLists() throws Exception {
        View tab = loggedIn(startApp());
        // Each button starts its own activity, and next checks its class and builds it. The wait
        // covers the list loading from the server: the liked list must hold the seed's wireless
        // headphones.
        tab.findViewById(R.id.btnLikedList).performClick();
        ProductListActivity liked = next(ProductListActivity.class);
        waitUntil("the liked products", () -> texts(liked.findViewById(R.id.lstProduct)).contains("هدفون بی سیم"));
        tab.findViewById(R.id.btnHistory).performClick();
        OrderHistoryActivity history = next(OrderHistoryActivity.class);
        // The list of texts is turned into one string, so "1001" may appear anywhere inside a
        // row's text.
        waitUntil("the orders", () -> texts(history.findViewById(R.id.lstOrder)).toString().contains("1001"));
    }
}
