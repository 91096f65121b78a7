/*
 * Logs in once through the UI, then imitates a fresh process by clearing the static login fields
 * and starts the app again. It checks that the splash restores user 1 from the local database and
 * fills the profile from the server. It then stores the blocked user 2 with set_register and
 * restarts, expecting a toast, cleared static state and a database reset to "0".
 */
package ir.zenrerix.android.store.demo;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.database.Database;
import ir.zenrerix.android.store.demo.global.G;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start of a logged-in user: the splash reads the login from the local database, asks for
 * splash/{id} and fills the profile; a blocked account is logged out locally.
 */
public class SplashLoginTest extends ShopTestCase {

    @Test
    public void loggedInStartFillsProfileAndBlockedAccountLogsOut() throws Exception {
        MainActivity main = startApp();
        logIn(main);

        // A new process: only the local database remembers the login.
        G.loged_in = false;
        // The reset values match a logged-out process, with "0" as the user id.
        G.customerUserID = "0";
        G.profile.name = "";
        main = startApp();
        assertTrue(G.loged_in);
        assertEquals("1", G.customerUserID);
        assertEquals("کاربر نمونه", G.profile.name);
        click(main, R.id.btnBottomProfile);
        assertEquals("نام و نام خانوادگی : کاربر نمونه", text(main, R.id.txtName));

        // The blocked user 2 is stored as logged in, as the login stores a user.
        Database db = new Database(RuntimeEnvironment.getApplication());
        // set_register is given a user id and a key, the same kind of pair a login stores, so the
        // next start treats user 2 as logged in.
        db.open();
        db.set_register(2, "blocked-app-key-2");
        db.close();
        startApp();
        assertEquals("حساب شما موقتا مسدود شده است لطفا با ما تماس بگیرید", ShadowToast.getTextOfLatestToast());
        assertFalse(G.loged_in);
        assertEquals("0", G.customerUserID);
        db.open();
        // Both the registered status and the stored profile id read back as "0", so the logout was
        // written to the database and not only to G.
        assertEquals("0", db.get_registered_status());
        assertEquals("0", db.get_profile_id());
        db.close();
    }
}
