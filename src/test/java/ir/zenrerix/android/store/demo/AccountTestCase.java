/*
 * Shared steps for the account tests, built on ShopTestCase: opening the Profile tab, reaching the
 * latest dialog, filling fields, tapping and waiting for a toast, and logging in until the profile
 * panel appears.
 */
package ir.zenrerix.android.store.demo;

import android.view.View;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.fragment.ProfileFragment;

/**
 * Helpers for the account tests: the Profile tab, the dialogs it opens and the messages it shows.
 */
abstract class AccountTestCase extends ShopTestCase {

    /** Opens the Profile tab and returns its view. */
    static View profileTab(MainActivity main) throws Exception {
        click(main, R.id.btnBottomProfile);
        return tab(main, ProfileFragment.class);
    }

    /** The content of the dialog the app showed last. */
    static View dialog() {
        // Reads Robolectric's record of the most recent dialog, so callers must act on a dialog
        // before another one opens.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Taps the view and waits for the app to show the message. */
    static void tapFor(String message, View root, int id) throws Exception {
        // Clearing the recorded toasts first keeps an identical earlier message from ending the
        // wait too soon.
        ShadowToast.reset();
        root.findViewById(id).performClick();
        waitUntil("«" + message + "»", () -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void logIn(View tab, String username, String password) throws Exception {
        type(tab, R.id.edtUsername, username);
        type(tab, R.id.edtPassword, password);
        tab.findViewById(R.id.btnLogin).performClick();
        // Waits on the panel rather than on a toast, because success shows as liniMain becoming
        // visible.
        waitUntil("the profile panel", () -> tab.findViewById(R.id.liniMain).getVisibility() == View.VISIBLE);
    }
}
