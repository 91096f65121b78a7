/*
 * Runs the start against three bad servers and checks the error screen the splash opens each time:
 * a closed port, the shop server restarted with a maintenance setting, and the image path that
 * answers with a picture. Along the way it checks that Retry finishes the error screen and starts
 * the splash again, and that this second start reaches the main screen.
 */
package ir.zenrerix.android.store.demo;

import android.view.View;

import org.junit.Test;

import java.net.ServerSocket;

import ir.zenrerix.android.store.demo.activity.ErrorActivity;
import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.activity.SplashActivity;
import ir.zenrerix.android.store.demo.global.G;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The error screen of the start: no answer from the server (Retry starts over), and the server
 * closing the store with its message (Exit closes).
 */
public class SplashErrorTest extends ShopTestCase {

    @Test
    public void noAnswerThenRetryAndServerRefusalThenExit() throws Exception {
        // Binding to port 0 and then closing the socket gives a port that was free a moment ago,
        // so nothing should be listening on it.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        G.apiUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/api/";
        ErrorActivity error = launch(ErrorActivity.class);
        assertEquals("خطا در ارتباط با سرور", text(error, R.id.txtTitle));
        assertEquals("پاسخی از سرور دریافت نشد ، لطفا دوباره تلاش کنید", text(error, R.id.txtDesc));

        // The real server is put back before Retry so that the second start succeeds.
        G.apiUrl = apiUrl;
        click(error, R.id.btnRetry);
        assertTrue(error.isFinishing());
        next(SplashActivity.class);
        next(MainActivity.class);

        // The server restarts with the maintenance text, which must appear as the screen's
        // description while Retry stays visible.
        useSettings("maintenance", "فروشگاه تا ساعت ۱۰ بسته است");
        error = launch(ErrorActivity.class);
        assertEquals("خطا در دریافت اطلاعات", text(error, R.id.txtTitle));
        assertEquals("فروشگاه تا ساعت ۱۰ بسته است", text(error, R.id.txtDesc));
        assertEquals(View.VISIBLE, error.findViewById(R.id.btnRetry).getVisibility());
        click(error, R.id.btnExit);
        assertTrue(error.isFinishing());

        // A reply that isn't JSON is an error too.
        G.apiUrl = notJson();
        // launch itself asserts that the screen the splash opens is ErrorActivity.
        launch(ErrorActivity.class);
    }
}
