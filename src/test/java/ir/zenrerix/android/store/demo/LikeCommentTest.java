/*
 * Tests liking and commenting as the stub's seed user on the product at Home position 7. loggedIn
 * starts the app and logs in through the Profile tab; ProductTest.openFromHome opens the product
 * page. The like state is read from the heart icon's text color, and comments are sent through the
 * dialog that btnCommentSend opens, with the server's reply seen as a toast.
 */
package ir.zenrerix.android.store.demo;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.zenrerix.android.store.demo.activity.CommentActivity;
import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.activity.ProductActivity;
import ir.zenrerix.android.store.demo.activity.ProductListActivity;
import ir.zenrerix.android.store.demo.global.G;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
/** Likes and comments of the seed user demo, logged in through the Profile tab. */
public class LikeCommentTest extends ShopTestCase {

    /**
     * The title of the product at Home position 7, which the liked list and the comments screen
     * title are checked against.
     */
    private static final String PHONE = "گوشی هوشمند ۱۲۸ گیگابایت";

    private static MainActivity loggedIn() throws Exception {
        MainActivity main = startApp();
        // Logs in only when G.loged_in is false, so a session that is already logged in is not
        // logged in a second time.
        if (!G.loged_in) {
            logIn(main);
        }
        return main;
    }

    private static void comment(ProductActivity product, String text) throws Exception {
        click(product, R.id.btnCommentSend);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtMessage)).setText(text);
        // Clearing the toast first makes the wait below react only to the reply to this send.
        ShadowToast.reset();
        dialog.findViewById(R.id.btnSend).performClick();
        waitUntil("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static int heart(ProductActivity product) {
        // The like state is visible only as the heart's text color.
        return ((TextView) product.findViewById(R.id.icnLike)).getCurrentTextColor();
    }

    @Test
    public void likeTurnsTheHeartAsTheServerSaysAndListsTheProduct() throws Exception {
        MainActivity main = loggedIn();
        ProductActivity product = ProductTest.openFromHome(main, 7);
        assertEquals(0xffb3b3b3, heart(product));
        click(product, R.id.btnLike);
        // Each click waits for the color to change, because the heart follows the server's reply
        // and not the click itself.
        waitUntil("a red heart", () -> heart(product) == 0xffc73f1d);
        click(product, R.id.btnLike);
        waitUntil("a grey heart", () -> heart(product) == 0xffb3b3b3);
        click(product, R.id.btnLike);
        waitUntil("a red heart", () -> heart(product) == 0xffc73f1d);

        click(main, R.id.btnBottomProfile);
        click(main, R.id.btnLikedList);
        ProductListActivity liked = next(ProductListActivity.class);
        waitUntil("the liked list", () -> texts(liked.findViewById(R.id.lstProduct)).contains(PHONE));
    }

    @Test
    public void commentIsSentAndShownOnThePageAndInAllComments() throws Exception {
        MainActivity main = loggedIn();
        ProductActivity product = ProductTest.openFromHome(main, 7);
        click(product, R.id.btnCommentSend);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnSend).performClick();
        // Sending an empty comment is refused at once with a toast and the dialog stays open.
        assertEquals("لطفا متن دیدگاه خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        comment(product, "رنگ مشکی آن زیباست.");
        assertEquals("دیدگاه شما ثبت شد", ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());

        product = ProductTest.openFromHome(main, 7);
        // A fresh product page shows the new comment as the second text in its comment list.
        assertEquals("رنگ مشکی آن زیباست.", texts(product.findViewById(R.id.lstComments)).get(1));
        // A screen opened while an earlier one still waits for the server loads its own comments.
        G.apiUrl = silentServer();
        // The first comments screen waits on a server that never answers; the second one must
        // still load its own comments.
        click(product, R.id.btnProductMoreComments);
        next(CommentActivity.class);
        G.apiUrl = apiUrl;
        click(product, R.id.btnProductMoreComments);
        CommentActivity all = next(CommentActivity.class);
        ListView list = (ListView) all.findViewById(R.id.lstComments);
        waitUntil("the comments", () -> list.getAdapter().getCount() > 0);
        assertEquals("دیدگاه های " + PHONE, text(all, R.id.txtTitle));
        assertEquals("رنگ مشکی آن زیباست.", texts(list).get(1));

        // A next page that fails shows Retry, which loads from page 1 again.
        int count = list.getAdapter().getCount();
        G.apiUrl = DEAD_SERVER;
        scrollToEnd(list);
        waitUntil("the error panel", () -> all.findViewById(R.id.liniMessage).isShown());
        G.apiUrl = apiUrl;
        click(all, R.id.btnRetry);
        waitUntil("the comments again", list::isShown);
        // Retry reloads from page 1, so the list holds the same number of comments as before the
        // failed page.
        assertEquals(count, list.getAdapter().getCount());
    }
}
