/*
 * Base class for the app's Robolectric tests. Before each test it makes sure a local shop server
 * process is running, started with python3 on a free port, and points G.apiUrl at it; after the
 * class it ends that process. The server's first output line holds its address, and the text from
 * "http" on becomes apiUrl. The helpers start the app through the splash, wait for the activities
 * it starts by idling the main looper, click and read views, and restart the server on changed
 * seed data. useSettings and useSeed replace the running server, so later tests in the class see
 * the new data.
 */
package ir.zenrerix.android.store.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.activity.SplashActivity;
import ir.zenrerix.android.store.demo.global.G;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement shop server (stubs/shop_server.py), one
 * server per test class; each test class runs in its own JVM (surefire reuseForks=false) because
 * the app keeps its state in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

    private static Process server;
    /**
     * The base address the server announced, ending in /api/. It is kept so that tests which point
     * G.apiUrl elsewhere can put it back.
     */
    protected static String apiUrl;
    /** An address where no server answers. */
    protected static final String DEAD_SERVER = "http://127.0.0.1:1/api/";
    /**
     * Created on first use and kept open. Nothing here calls accept, so connections wait
     * unanswered.
     */
    private static java.net.ServerSocket silent;

    /** An address where the server answers every request with a picture, not JSON. */
    protected static String notJson() {
        return apiUrl.replace("/api/", "/img/");
    }

    /** An address where a server takes each request and never answers. */
    protected static String silentServer() throws Exception {
        // Port 0 lets the system pick a free port, and later calls reuse the same socket and port.
        if (silent == null)
            silent = new java.net.ServerSocket(0);
        return "http://127.0.0.1:" + silent.getLocalPort() + "/api/";
    }

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            // With "--port 0" the server picks its own port. stderr is merged into the output, so
            // the first line read is whatever the process prints first, which is expected to
            // contain the address.
            server = new ProcessBuilder("python3", "stubs/shop_server.py", "--port", "0").redirectErrorStream(true).start();
            // readLine blocks until the first line arrives or the output ends. Null means the
            // process ended without printing anything.
            String line = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8")).readLine();
            assertNotNull("shop server did not start", line);
            apiUrl = line.substring(line.indexOf("http"));
        }
        // This runs before every test because tests overwrite the static G.apiUrl, and that value
        // would otherwise carry over into the next test.
        G.apiUrl = apiUrl;
    }

    @AfterClass
    public static void stopServer() {
        // The field is set to null even when no server was running, so the next @Before always
        // starts a fresh one.
        if (server != null)
            server.destroy();
        server = null;
    }

    /** Restarts this class's server on a copy of the seed whose settings take the given values (key, value, ...). */
    protected static void useSettings(String... keyValues) throws Exception {
        // The seed file is read and each key is set on its "settings" object. Pairs are taken two
        // at a time, so an odd number of arguments throws when it reaches the missing value.
        org.json.JSONObject seed = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/shop_seed.json")), "UTF-8"));
        for (int i = 0; i < keyValues.length; i += 2)
            seed.getJSONObject("settings").put(keyValues[i], keyValues[i + 1]);
        useSeed(seed);
    }

    /** Restarts this class's server on a copy of the given seed (e.g. stubs/shop_seed.json read and changed). */
    protected static void useSeed(org.json.JSONObject seed) throws Exception {
        // The changed seed is written to a temporary file that is deleted when the JVM exits, and
        // the server is given that file with --seed.
        java.io.File copy = java.io.File.createTempFile("shop_seed", ".json");
        copy.deleteOnExit();
        java.nio.file.Files.write(copy.toPath(), seed.toString().getBytes("UTF-8"));
        // The old process is stopped before the new one starts on a new port.
        stopServer();
        server = new ProcessBuilder("python3", "stubs/shop_server.py", "--port", "0", "--seed", copy.getPath()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8")).readLine();
        // Both the app and the saved apiUrl move to the new server, so later @Before calls keep
        // pointing at it.
        G.apiUrl = apiUrl = line.substring(line.indexOf("http"));
    }

    /** Idles the main looper (and its clock) until the condition holds, for up to 20 s. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The 20 s deadline is wall-clock time. Each round moves the looper's clock forward 50 ms
        // and then sleeps 20 ms of real time, so the server's answers can arrive in between.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Boolean.TRUE.equals treats a null result as false.
            if (Boolean.TRUE.equals(condition.call()))
                return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Idles the main looper for a while, letting server answers arrive. */
    protected static void settle() throws Exception {
        // Runs a fixed 20 rounds, about 1 s of looper time and 0.5 s of real sleep, with no
        // condition that ends it early.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    /** The intent of the next activity the app starts, waited for. */
    protected static Intent nextIntent() throws Exception {
        // A one-element array lets the lambda store the intent, because a captured local variable
        // must be effectively final.
        final Intent[] intent = new Intent[1];
        waitUntil("an activity to be started", () -> {
            // getNextStartedActivity takes the intent off the queue, so each started activity is
            // returned only once.
            intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return intent[0] != null;
        });
        return intent[0];
    }

    /** After the app settles, the intent of the next activity it started, or null when none. */
    protected static Intent started() throws Exception {
        settle();
        // This takes from the same queue as nextIntent, so it returns null once every started
        // intent has been consumed.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity the app started, which must be of the given class, created and resumed. */
    protected static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = nextIntent();
        // The assertion fails if the app started an activity of another class. The same intent is
        // then used to build the activity and run it through setup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view of the main screen's page that holds the fragment of the given class. */
    protected static View tab(MainActivity main, Class<? extends Fragment> type) {
        // The first fragment of the given class wins. Its view may still be null if that fragment
        // has not created it yet.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return fragment.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Launches the app as its launcher does and waits for the main screen. */
    protected static MainActivity startApp() throws Exception {
        return launch(MainActivity.class);
    }

    /** Launches the app as its launcher does and waits for the screen the splash opens. */
    protected static <T extends Activity> T launch(Class<T> type) throws Exception {
        // Only the splash is built here, and whatever it starts is picked up by next.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next(type);
    }

    /** Logs the seed user in through the Profile tab, as a user would. */
    protected static void logIn(MainActivity main) throws Exception {
        // The username and password fields are looked up on the whole main screen, so they must be
        // on screen after this click. The wait below ends only when G.loged_in is set and liniMain
        // is shown.
        click(main, R.id.btnBottomProfile);
        ((EditText) main.findViewById(R.id.edtUsername)).setText("demo");
        ((EditText) main.findViewById(R.id.edtPassword)).setText("123456");
        click(main, R.id.btnLogin);
        waitUntil("the login", () -> G.loged_in && main.findViewById(R.id.liniMain).isShown());
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Builds and runs the activity directly from the given intent, without waiting for the app
        // to start it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the visible text views under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so none of its texts are collected.
        // Empty texts are skipped too, and children are walked in index order.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    protected static String text(Activity activity, int id) {
        // Fails with a ClassCastException if the id does not belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) throws Exception {
        // Every click is followed by settle, so any request the click sends can be answered before
        // the test reads the screen.
        activity.findViewById(id).performClick();
        settle();
    }

    /** Pulls the SwipeRefreshLayout down as a finger would: it starts spinning and its refresh listener runs. */
    protected static void pull(View swipeRefreshLayout) throws Exception {
        ((android.support.v4.widget.SwipeRefreshLayout) swipeRefreshLayout).setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(swipeRefreshLayout, "mListener")).onRefresh();
        // The refresh listener is read from the layout's private mListener field and called
        // directly, as a real pull would do. settle then lets the reload it starts finish.
        settle();
    }

    /** Scrolls the list to its last row and lets it come to rest, as a fling to the end would. */
    protected static void scrollToEnd(android.widget.AbsListView list) throws Exception {
        // For a list of 10 rows this selects row 9; an empty list gets -1.
        list.setSelection(list.getCount() - 1);
        settle();
        // The idle scroll state is handed by hand to the scroll listener the app set, as it would
        // receive when a fling comes to rest.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    /** Whether the image view shows a picture from the server (64 px wide; the app's default picture is 96). */
    protected static boolean fromServer(View imageView) {
        android.graphics.drawable.Drawable picture = ((android.widget.ImageView) imageView).getDrawable();
        // A server picture is told apart from the default one only by its width, 64 against 96.
        // Any drawable that is not a BitmapDrawable counts as not from the server.
        return picture instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) picture).getBitmap().getWidth() == 64;
    }
}
