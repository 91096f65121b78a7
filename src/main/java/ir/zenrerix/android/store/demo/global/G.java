/*
 * Holds the process-wide state that every screen reads and writes. onCreate sets it up once:
 * system services, the font, storage paths, the request queue and device values. Around that sits
 * session, settings, error and payment state, plus the server-backed lists that screens fill and
 * adapters show. onCreate must finish before any static helper runs, because msg, dpToPx and
 * internetStatus all go through context. Error text reaches errorTitle and errorDesc through
 * setError or setServerError. The other helpers keep no state: number formatting, dp conversion,
 * connectivity, file copying and card-prefix lookup.
 */
package ir.zenrerix.android.store.demo.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.struct.ArticleStruct;
import ir.zenrerix.android.store.demo.struct.CartStruct;
import ir.zenrerix.android.store.demo.struct.CategoryStruct;
import ir.zenrerix.android.store.demo.struct.OrderHistoryStruct;
import ir.zenrerix.android.store.demo.struct.ProductCommentStruct;
import ir.zenrerix.android.store.demo.struct.ProductStruct;
import ir.zenrerix.android.store.demo.struct.ProfileStruct;
import ir.zenrerix.android.store.demo.struct.SliderStruct;
import ir.zenrerix.android.store.demo.struct.SplashProductStruct;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The application: shared state of every screen, filled in onCreate before any activity runs.
 */
public class G extends Application {

    /**
     * The application context, set in onCreate and null before it, so the static helpers below
     * must not run earlier.
     */
    public static Context context;
    /**
     * Never assigned here; SetStatusColor reads it, so a screen must set it before that call.
     */
    public static Activity currentActivity;
    public static LayoutInflater inflater;
    public static InputMethodManager imm;
    public static Typeface font;
    public static Animation animAlpha;
    /**
     * Set in onCreate: DIR_APP is the external app folder, or the internal files folder when
     * external storage is unavailable, and DIR_APP_TEMP is its temp subfolder.
     */
    public static String DIR_APP, DIR_APP_TEMP;

    // Server and device, sent as request headers
    public static String apiUrl;
    public static String apiKey = "demo";
    /**
     * A single Volley queue shared by every request, created in onCreate from the application
     * context.
     */
    public static RequestQueue queue;
    /**
     * IMEI holds Settings.Secure.ANDROID_ID, or "0" when that is null; device_name and
     * android_version come from Build.
     */
    public static String IMEI, device_name, android_version;

    // A published build does not log the server's responses
    public static boolean published = true;

    /**
     * Sixteen slots, each null until something assigns it.
     */
    public static String[] cartRequestParam = new String[16];
    public static String sortType = "0";
    /**
     * The account tests expect customerUserID to read "0" again after a logout.
     */
    public static String customerUserID = "0";
    public static String appKey = "0";
    public static boolean loged_in;
    public static ProfileStruct profile = new ProfileStruct();

    // Lists filled from the server; the adapters keep these same instances
    public static ArrayList<SliderStruct> netSlider = new ArrayList<>();
    public static ArrayList<CategoryStruct> netCategory = new ArrayList<>();
    public static ArrayList<SplashProductStruct> netSplashOfferProduct = new ArrayList<>();
    public static ArrayList<SplashProductStruct> netSplashProduct = new ArrayList<>();
    public static ArrayList<SplashProductStruct> netSplashBestSellingProducts = new ArrayList<>();
    public static ArrayList<ArticleStruct> netSplashArticle = new ArrayList<>();
    public static ArrayList<SplashProductStruct> netSplashRelatedProduct = new ArrayList<>();
    public static ArrayList<ArticleStruct> netArticle = new ArrayList<>();
    public static ArrayList<ProductStruct> netMoreProducts = new ArrayList<>();
    public static ArrayList<ProductStruct> netProducts = new ArrayList<>();
    public static ArrayList<ProductStruct> netSubProducts = new ArrayList<>();
    public static ArrayList<CategoryStruct> netSubCategory = new ArrayList<>();
    public static ArrayList<OrderHistoryStruct> netOrderHistory = new ArrayList<>();
    public static ArrayList<CartStruct> netOrderHistoryItem = new ArrayList<>();
    public static ArrayList<CartStruct> netProductCart = new ArrayList<>();
    public static ArrayList<ProductCommentStruct> netProductComments = new ArrayList<>();
    public static ArrayList<ProductCommentStruct> netProductMainComments = new ArrayList<>();

    // Shown by ErrorActivity; an empty title means a connection error
    public static String errorTitle = "", errorDesc = "";

    // Store settings from the splash request
    public static boolean appUpdate;
    public static String appUpdateUrl = "", appUpdateVersion = "";
    public static String app_name, about_text = "", zenrerix_text = "", artin_menu = "0";
    public static String app_owner_name = "", app_owner_card = "", zarinPalID = "";
    public static String comment_status = "1", comment_publish_status = "1", product_price_status = "0";

    // Payment and order
    public static String payRefID = "", order_auth_key = "", total_order_price = "";
    public static boolean payStatus, submit_order_clicked;

    public static boolean splashLoaded, runStatus, appLaunched;
    public static int mainActivityBackPressed = 0;
    public static String currentFragment = "";
    public static int gridImageWidth;
    public static float displayDensity;

    static {
        // Runs when the class loads, before onCreate, so profile's text fields are never null even
        // when read before a login fills them.
        profile.name = "";
        profile.email = "";
        profile.mobile = "";
        profile.postal_code = "";
        profile.address = "";
        profile.username = "";
        profile.app_key = "0";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The rey material widgets inflated through G.inflater need colorPrimary
        setTheme(R.style.AppTheme);

        // The fields below depend on this order: context must exist before queue is built from it.
        context = getApplicationContext();
        inflater = LayoutInflater.from(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Every IRANSans view constructor applies G.font, so it must be loaded here before any
        // layout inflates those views.
        font = Typeface.createFromAsset(getAssets(), "fonts/IRANSans.ttf");
        animAlpha = AnimationUtils.loadAnimation(this, R.anim.alpha);
        app_name = getString(R.string.app_name);

        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files folder is used instead.
        File dir = getExternalFilesDir(null);
        if (dir == null)
            dir = getFilesDir();
        DIR_APP = dir.getAbsolutePath();
        DIR_APP_TEMP = DIR_APP + "/temp";
        // mkdirs also creates DIR_APP when needed, and it simply returns false when the folder
        // already exists.
        new File(DIR_APP_TEMP).mkdirs();

        apiUrl = getString(R.string.api_url);
        queue = Volley.newRequestQueue(context);
        IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (IMEI == null)
            IMEI = "0";
        device_name = Build.MODEL;
        android_version = Build.VERSION.RELEASE;

        // The shipped database holds the settings row and the states and cities
        File db = getDatabasePath("storeDb");
        // Copies only when no database file exists yet, so a file that is already installed is
        // never overwritten by the shipped asset. The parent folder may not exist on a fresh
        // install, which is why mkdirs runs first.
        if (!db.exists()) {
            db.getParentFile().mkdirs();
            try {
                copy(getAssets().open("storeDb"), db.getAbsolutePath());
            } catch (IOException e) {
                // A failed copy is only printed, and startup goes on.
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the application context, so it works from any screen, but it must run on the main
     * thread; msgInThread covers the other threads.
     */
    public static void msg(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Same as msg, callable from any thread.
     */
    public static void msgInThread(final String text) {
        // Posting to the main looper queues the toast even when the caller is already on the main
        // thread, so it appears on a later pass of the loop.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                msg(text);
            }
        });
    }

    /**
     * 125000 becomes "125,000".
     */
    public static String format_num(int number) {
        // Locale.US makes the grouping separator a comma and the digits ASCII, whatever the device
        // locale is.
        return String.format(Locale.US, "%,d", number);
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 1.5, 5 dp gives 7.5, which becomes 8 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Reports only whether some network is connected, not whether the server can be reached.
     */
    public static boolean internetStatus() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The server answered with an error; a null message gets a generic text.
     */
    public static void setError(String message) {
        // Both setters leave errorTitle non-empty, which sets these cases apart from the
        // connection error that an empty title signals.
        errorTitle = "خطا در دریافت اطلاعات";
        errorDesc = message != null ? message : "خطایی رخ داده است ، لطفا دوباره تلاش کنید";
    }

    /**
     * The server could not be reached or failed; a null message gets a generic text.
     */
    public static void setServerError(String message) {
        errorTitle = "خطا در ارتباط با سرور";
        errorDesc = message != null ? message : "پاسخی از سرور دریافت نشد ، لطفا دوباره تلاش کنید";
    }

    public static void copyFile(String src, String dst) {
        try {
            // Any IOException, including a missing source file, is only printed, so callers get no
            // sign of failure.
            copy(new FileInputStream(src), dst);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream in, String dst) throws IOException {
        // Creates dst or empties an existing one, then copies in 8 KB chunks; read returns -1 at
        // the end of the stream, which ends the loop.
        OutputStream out = new FileOutputStream(dst);
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        out.close();
        in.close();
    }

    /**
     * The issuing bank of a card number, from its first six digits; "" when unknown.
     */
    public static String nameOfBank(String card) {
        // A card number shorter than six characters becomes "" and falls to the default. So does
        // one with spaces or other characters among its first six. When the first six digits equal
        // one case label, that case's name is returned.
        switch (card.length() < 6 ? "" : card.substring(0, 6)) {
            case "603799": return "ملی";
            case "589210": return "سپه";
            case "627961": return "صنعت و معدن";
            case "603770": return "کشاورزی";
            case "628023": return "مسکن";
            case "627760": return "پست بانک";
            case "502908": return "توسعه تعاون";
            case "627412": return "اقتصاد نوین";
            case "622106": return "پارسیان";
            case "502229": return "پاسارگاد";
            case "627488": return "کارآفرین";
            case "621986": return "سامان";
            case "639346": return "سینا";
            case "639607": return "سرمایه";
            case "636214": return "آینده";
            case "502806": return "شهر";
            case "502938": return "دی";
            case "603769": return "صادرات";
            case "610433": return "ملت";
            case "627353": return "تجارت";
            case "589463": return "رفاه";
            case "627381": return "انصار";
            case "639370": return "مهر اقتصاد";
            default: return "";
        }
    }
}
