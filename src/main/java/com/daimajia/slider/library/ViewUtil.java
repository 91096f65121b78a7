/*
 * Static view helpers: a view-id generator that uses its own atomic counter below API 17 and the
 * platform call from API 17, a membership test over a state array, and a background setter that
 * chooses the call by API level.
 */
package com.daimajia.slider.library;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {

    /**
     * Integer division, so this is 16 ms rather than 16.67.
     */
    public static final long FRAME_DURATION = 1000 / 60;

    @SuppressLint("NewApi")
    public static int generateViewId() {

        if (Build.VERSION.SDK_INT < 17) {
            // Compare-and-set loop: if another thread moves the counter between the get and the
            // set, the set fails and the loop retries with the fresh value.
            for (; ; ) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }else{
            return View.generateViewId();
        }
    }

    /**
     * Starts at 1, so the first id handed out on the pre-17 path is 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static boolean hasState(int[] states, int state) {
        // A null state array counts as not containing the state.
        if (states == null) return false;

        for (int s : states) {
            if (s == state) return true;
        }

        return false;
    }

    public static void setBackground(View v, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(drawable);
        } else {
            v.setBackgroundDrawable(drawable);
        }
    }
}
