/*
 * Runs the app's start twice under changed server settings: the first ErrorActivity launch, after
 * a store-version change, goes unchecked, and the second, after an app-version change, must show
 * the update screen with Retry hidden. After Download is clicked, the test polls until the
 * installer intent appears, and only then checks the intent, the saved file, the absent temp copy,
 * the full progress bar and the finishing activity.
 */
package ir.zenrerix.android.store.demo;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.daimajia.numberprogressbar.NumberProgressBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ir.zenrerix.android.store.demo.activity.ErrorActivity;
import ir.zenrerix.android.store.demo.global.G;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A server with another app or store version stops the start with the update screen, whose
 * Download fetches the app and hands it to the installer.
 */
public class UpdateTest extends ShopTestCase {

    @Test
    public void otherVersionShowsUpdateAndDownloadInstalls() throws Exception {
        useSettings("store_version", "1.1");
        launch(ErrorActivity.class);

        useSettings("app_version", "2.0");
        final ErrorActivity update = launch(ErrorActivity.class);
        assertEquals("به روز رسانی نرم افزار", text(update, R.id.txtTitle));
        assertEquals(View.GONE, update.findViewById(R.id.btnRetry).getVisibility());
        click(update, R.id.btnDownload);
        // A one-element array lets the lambda hand the found intent out.
        final Intent[] install = new Intent[1];
        // getNextStartedActivity takes the intent off the shadow application's queue, so it has to
        // be kept on the poll that finds it.
        waitUntil("the installer", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

        File apk = new File(G.DIR_APP + "/demo.apk");
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(Uri.fromFile(apk), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(22, apk.length());
        assertFalse(new File(G.DIR_APP_TEMP + "/demo.apk").exists());
        assertEquals(100, ((NumberProgressBar) update.findViewById(R.id.pb)).getProgress());
        assertTrue(update.isFinishing());
    }
}
