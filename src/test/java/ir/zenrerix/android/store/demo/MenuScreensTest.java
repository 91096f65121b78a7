package ir.zenrerix.android.store.demo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import ir.zenrerix.android.store.demo.activity.AboutActivity;
import ir.zenrerix.android.store.demo.activity.ArtinActivity;
import ir.zenrerix.android.store.demo.activity.ContactActivity;
import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.activity.ShareActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The screens the side menu opens: About, Contact, Share and the studio page. */
public class MenuScreensTest extends ShopTestCase {

    /**
     * Must match the description in the stub seed exactly; the share test also relies on the
     * shared text beginning with it.
     */
    private static final String ABOUT = "فروشگاه نمونه یک فروشگاه آزمایشی است که پوشاک، کالای دیجیتال و لوازم خانه را با ارسال به سراسر کشور عرضه می کند.";

    /**
     * Opens the side menu on the given screen, taps the row and returns the activity that row
     * started.
     */
    private static <T extends Activity> T fromMenu(Activity screen, int row, Class<T> type) throws Exception {
        click(screen, R.id.liniDrawerIcon);
        click(screen, row);
        return next(type);
    }

    @Test
    public void aboutShowsServerTextAndCopyright() throws Exception {
        AboutActivity about = fromMenu(startApp(), R.id.liniAbout, AboutActivity.class);
        assertEquals(ABOUT, text(about, R.id.txtAbout2));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("Copyright\u00A9  2017-" + year + " فروشگاه نمونه", text(about, R.id.txtCopyRight));
    }

    @Test
    public void contactSendsOnlyACompleteMessageWithAValidEmail() throws Exception {
        MainActivity main = startApp();
        // Logging in first lets Contact prefill the name and email from the account.
        logIn(main);

        ContactActivity contact = fromMenu(main, R.id.liniContact, ContactActivity.class);
        // Both fields come prefilled with the demo account's name and email.
        assertEquals("کاربر نمونه", text(contact, R.id.edtName));
        assertEquals("demo@store.example", text(contact, R.id.edtEmail));
        EditText email = (EditText) contact.findViewById(R.id.edtEmail);
        EditText message = (EditText) contact.findViewById(R.id.edtMessage);
        // Sending with the message still empty is refused with the required-fields toast.
        click(contact, R.id.btnSend);
        assertEquals("لطفا تمامی بخش های ستاره دار را وارد کنید", ShadowToast.getTextOfLatestToast());
        message.setText("ارسال به شیراز چند روز طول می کشد؟");
        // "demo@store" has no dot in its domain and is rejected as an invalid email; the send
        // button keeps its label because nothing was sent.
        email.setText("demo@store");
        click(contact, R.id.btnSend);
        assertEquals("لطفا ایمیل معتبر وارد کنید", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, contact.findViewById(R.id.txtButtonSend).getVisibility());

        // Upper-case letters, a hyphen and several domain levels are all accepted.
        email.setText("Demo@Mail-2.Store.example");
        click(contact, R.id.btnSend);
        waitUntil("the answer", () -> "پیام شما با موفقیت ارسال شد".equals(ShadowToast.getTextOfLatestToast()));
        // After the server confirms, the message field is cleared while the name and email stay,
        // and the send label shows again.
        assertEquals("", message.getText().toString());
        assertEquals(View.VISIBLE, contact.findViewById(R.id.txtButtonSend).getVisibility());
    }

    @Test
    public void shareSendsTheTextOrThePackageFile() throws Exception {
        ShareActivity share = fromMenu(startApp(), R.id.liniShare, ShareActivity.class);
        click(share, R.id.liniShareApp);
        Intent text = started();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        String body = text.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text ends with the APK link, built from the API address by replacing "/api/"
        // with "/demo.apk".
        assertTrue(body, body.startsWith(ABOUT) && body.endsWith(apiUrl.replace("/api/", "/demo.apk")));

        click(share, R.id.liniBluetooth);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The Bluetooth row starts a chooser that wraps a send intent aimed at the
        // com.android.bluetooth package.
        Intent file = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.bluetooth", file.getPackage());
        // The stream is a file Uri of the installed APK's sourceDir, so the app shares its own
        // package file.
        assertEquals(Uri.fromFile(new File(share.getApplicationInfo().sourceDir)), file.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void studioPageShowsItsTextAndOpensItsSite() throws Exception {
        ArtinActivity artin = fromMenu(startApp(), R.id.liniRegister, ArtinActivity.class);
        assertEquals("برای سفارش اپلیکیشن فروشگاهی اختصاصی خود با ما در تماس باشید.", text(artin, R.id.txtArtin));
        // The button opens the studio's site in a browser with ACTION_VIEW.
        click(artin, R.id.btnArtin);
        Intent site = started();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.demo-studio.example", site.getDataString());
    }
}
