/*
 * Drives the account flows under Robolectric. Each test opens the Profile tab in a logged-out
 * state, taps controls and waits for the expected toast or panel. Each test checks both the
 * session held in G and the login row saved through Database, read as registered status, profile
 * id and app key joined by spaces. G is static and outlives each test, so loggedOut first undoes
 * any login an earlier test left. The usernames, passwords and keys are fixed values the tests
 * expect the configured server to accept or reject.
 */
package ir.zenrerix.android.store.demo;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rey.material.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.activity.RegisterActivity;
import ir.zenrerix.android.store.demo.database.Database;
import ir.zenrerix.android.store.demo.global.G;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in, register, forgot password and log out, from the Profile tab of a logged-out user. The
 * tests share the app's state, so each first logs out a login an earlier one left.
 */
public class AccountTest extends AccountTestCase {

    /**
     * Logs out through the same confirm dialog the app shows; the login panel must then be
     * visible, and every test starts from that state.
     */
    private static View loggedOut(MainActivity main) throws Exception {
        View tab = profileTab(main);
        if (G.loged_in) {
            tab.findViewById(R.id.btnLogout).performClick();
            dialog().findViewById(R.id.btnYes).performClick();
        }
        assertEquals(View.VISIBLE, tab.findViewById(R.id.liniLogin).getVisibility());
        return tab;
    }

    private static String savedLogin() {
        Database db = new Database(G.context).open();
        // After the demo login this reads "1 1 demo-app-key-1", and after a logout "0 0 0".
        String saved = db.get_registered_status() + " " + db.get_profile_id() + " " + db.get_app_key();
        db.close();
        return saved;
    }

    @Test
    public void logInFromSubmitOrderReturnsToTheCart() throws Exception {
        MainActivity main = startApp();
        View tab = loggedOut(main);
        click(main, R.id.btnBottomCart);
        // Submitting an order while logged out must show the login prompt and move the pager to
        // position 0, the profile page.
        tapFor("لطفا وارد حساب کاربری خود شده و یا ثبت نام کنید", main.getWindow().getDecorView(), R.id.btnSubmit);
        assertEquals(0, main.getViewPager().getCurrentItem());

        tapFor("لطفا نام کاربری و رمز عبور خود را وارد کنید", tab, R.id.btnLogin);
        type(tab, R.id.edtUsername, "demo");
        type(tab, R.id.edtPassword, "654321");
        // A wrong password must show the error and leave the session logged out.
        tapFor("نام کاربری یا رمز عبور اشتباه است", tab, R.id.btnLogin);
        assertFalse(G.loged_in);

        logIn(tab, "demo", "123456");
        // A login started from the cart brings the pager back to position 1, the cart page.
        assertEquals(1, main.getViewPager().getCurrentItem());
        assertTrue(G.loged_in);
        assertEquals("1", G.customerUserID);
        assertEquals("demo-app-key-1", G.appKey);
        // The login must also be saved to the database, not only held in G.
        assertEquals("1 1 demo-app-key-1", savedLogin());
        assertTrue(texts(tab).containsAll(Arrays.asList("نام کاربری : demo", "نام و نام خانوادگی : کاربر نمونه",
                "ایمیل : demo@store.example", "موبایل : 09120000000", "کد پستی : 1234567890")));
    }

    private static void leaveUsername(RegisterActivity form, String username) {
        EditText field = (EditText) form.findViewById(R.id.edtUsername);
        // Focus goes into the field and then out of it, so any check tied to leaving the field
        // runs on the new text.
        field.requestFocus();
        field.setText(username);
        form.findViewById(R.id.edtName).requestFocus();
    }

    @Test
    public void registerChecksTheFormAndLogsTheNewUserIn() throws Exception {
        MainActivity main = startApp();
        View tab = loggedOut(main);
        tab.findViewById(R.id.txtRegister).performClick();
        RegisterActivity form = next(RegisterActivity.class);
        View root = form.getWindow().getDecorView();
        Spinner state = (Spinner) form.findViewById(R.id.spnState), city = (Spinner) form.findViewById(R.id.spnCity);
        // The form preselects the same name in both spinners, so the defaults are checked as text.
        assertEquals("تهران", state.getSelectedItem());
        assertEquals("تهران", city.getSelectedItem());

        type(root, R.id.edtName, "علی رضایی");
        type(root, R.id.edtPassword, "secret7");
        type(root, R.id.edtPasswordRepeat, "secret7");
        type(root, R.id.edtEmail, "ali@mail.com");
        leaveUsername(form, "demo");
        // A username that is taken shows txtNotCheck and blocks registration; a free one shows
        // txtCheck.
        waitUntil("the username check", () -> form.findViewById(R.id.txtNotCheck).getVisibility() == View.VISIBLE);
        tapFor("لطفا نام کاربری دیگری وارد کنید", root, R.id.btnRegister);
        leaveUsername(form, "newbie");
        waitUntil("the username check", () -> form.findViewById(R.id.txtCheck).getVisibility() == View.VISIBLE);

        // The checks are tried one at a time in this order, each fixed before the next: a blank
        // name, a repeat that does not match, a five-character password, a password the form
        // refuses, and an email without a domain suffix.
        type(root, R.id.edtName, " ");
        tapFor("لطفا تمامی اطلاعات را وارد کنید", root, R.id.btnRegister);
        type(root, R.id.edtName, "علی رضایی");
        type(root, R.id.edtPasswordRepeat, "secret8");
        tapFor("تکرار رمز عبور باید با رمز عبور برابر باشد", root, R.id.btnRegister);
        type(root, R.id.edtPassword, "abc12");
        type(root, R.id.edtPasswordRepeat, "abc12");
        tapFor("طول رمز عبور نباید کمتر از ۶ کاراکتر باشد ", root, R.id.btnRegister);
        type(root, R.id.edtPassword, "Password");
        type(root, R.id.edtPasswordRepeat, "Password");
        tapFor("لطفا برای امنیت بیشتر رمز عبور دیگری وارد کنید", root, R.id.btnRegister);
        type(root, R.id.edtPassword, "secret7");
        type(root, R.id.edtPasswordRepeat, "secret7");
        type(root, R.id.edtEmail, "ali@mail");
        tapFor("لطفا ایمیل معتبر وارد کنید", root, R.id.btnRegister);
        // Mixed case, a digit, a hyphen and several dots must all be accepted.
        type(root, R.id.edtEmail, "Ali@Mail-2.Example.com");

        // Choosing state index 0 reloads the city list from the shipped database with five
        // entries. City index 1 then becomes city_id 2, with state_id 1, in the profile.
        state.performItemClick(null, 0, 0);
        assertEquals(5, city.getAdapter().getCount());
        assertEquals("تبریز", city.getAdapter().getItem(0));
        city.performItemClick(null, 1, 1);
        form.findViewById(R.id.btnRegister).performClick();
        // Registering closes the form and logs the new user in directly.
        waitUntil("the register screen to close", form::isFinishing);

        assertTrue(G.loged_in);
        assertEquals("newbie", G.profile.username);
        assertEquals(1, G.profile.state_id);
        assertEquals(2, G.profile.city_id);
        // The ids come from the server, so the saved row is compared with G instead of fixed
        // values.
        assertEquals("1 " + G.customerUserID + " " + G.appKey, savedLogin());
        // A profile without a mobile number shows a placeholder in place of one.
        assertTrue(texts(tab).containsAll(Arrays.asList("نام کاربری : newbie", "موبایل : درج نشده")));
    }

    @Test
    public void forgotPasswordOpensTheStorePage() throws Exception {
        // Forgot password opens a browser page rather than an app screen: the next started intent
        // must be ACTION_VIEW with the store's password page address.
        loggedOut(startApp()).findViewById(R.id.txtForget).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://store.example/user/passforget/1", page.getDataString());
    }

    @Test
    public void logOutAsksFirst() throws Exception {
        View tab = loggedOut(startApp());
        logIn(tab, "demo", "123456");
        tab.findViewById(R.id.btnLogout).performClick();
        assertEquals("آیا می خواهید از حساب کاربری خود خارج شوید؟", ((TextView) dialog().findViewById(R.id.txtQuestion)).getText().toString());
        // Choosing No must close the dialog and keep both the session and the profile panel.
        dialog().findViewById(R.id.btnNo).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(G.loged_in);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.liniMain).getVisibility());

        tab.findViewById(R.id.btnLogout).performClick();
        // Confirming resets G and the saved row to "0" values and swaps the panels.
        dialog().findViewById(R.id.btnYes).performClick();
        assertFalse(G.loged_in);
        assertEquals("0", G.customerUserID);
        assertEquals("0 0 0", savedLogin());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.liniLogin).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.liniMain).getVisibility());
    }
}
