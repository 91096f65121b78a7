/*
 * Sets the status bar colour of whatever activity G.currentActivity holds, and does nothing below
 * API 21, which lacks setStatusBarColor.
 */
package ir.zenrerix.android.store.demo.helper;

import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import ir.zenrerix.android.store.demo.global.G;

/**
 * Colours the status bar of G.currentActivity (Android 5.0 and later).
 */
public class SetStatusColor {

    public static void setColor(String color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = G.currentActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // color must be a string Color.parseColor accepts, such as "#RRGGBB"; anything else
            // throws IllegalArgumentException.
            window.setStatusBarColor(Color.parseColor(color));
        }
    }
}
