/*
 * Starts the app through the splash and checks that the main screen opens on page 3, with the app
 * name as its title. Home must show the first product and the first article the splash loaded into
 * G. The test also prints Home's texts and the bottom bar's labels to standard output, turning
 * line breaks inside a text into spaces so each text prints on one line.
 */
package ir.zenrerix.android.store.demo;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.util.List;

import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.fragment.HomeFragment;
import ir.zenrerix.android.store.demo.global.G;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the launcher's splash loads the shop from the server and opens Home. It also prints
 * what Home shows (the README's start command runs this test).
 */
public class StartTest extends ShopTestCase {

    @Test
    public void splashOpensHomeFilledFromServer() throws Exception {
        MainActivity main = startApp();
        final ViewGroup strip = (ViewGroup) main.findViewById(R.id.liniHScrollNewProducts);
        // The strip fills only after the server answers, so its first child shows that Home has
        // loaded.
        waitUntil("the new products strip", () -> strip.getChildCount() > 0);

        // The view pager must open on page 3.
        assertEquals(3, main.getViewPager().getCurrentItem());
        assertEquals(G.app_name, text(main, R.id.txtTitle));
        List<String> shown = texts(tab(main, HomeFragment.class));
        System.out.println("\n=== " + text(main, R.id.txtTitle) + " ===");
        for (String line : shown)
            System.out.println(line.replace('\n', ' '));
        // The parent of the Home button is taken as the bottom bar, so this prints the labels of
        // its buttons.
        System.out.println("=== " + texts((View) main.findViewById(R.id.btnBottomHome).getParent()) + " ===\n");
        // The expected titles come from the lists the splash filled in G, so the check follows
        // whatever the seed holds.
        assertTrue(shown.contains(G.netSplashProduct.get(0).title));
        assertTrue(shown.contains(G.netSplashArticle.get(0).title));
    }
}
