/*
 * Hosts the main screen: a four-page ViewPager driven by a bottom tab bar, a side menu, and a
 * search box that opens ProductListActivity. Views and the activity itself are kept in public
 * static fields, so other classes can switch tabs or recolor them through the static
 * activateBottom methods. onNewIntent handles re-entry: extras can jump to the cart or profile
 * tab, and payment results arrive either as a "content" extra or as intent data checked by
 * ZarinPal. Both paths set G.payRefID and then call CartFragment.paySubmit.
 */
package ir.zenrerix.android.store.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.rey.material.widget.LinearLayout;
import com.zarinpal.ewallets.purchase.OnCallbackVerificationPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.adapter.FragmentAdapter;
import ir.zenrerix.android.store.demo.fragment.CartFragment;
import ir.zenrerix.android.store.demo.fragment.HomeFragment;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.FontAwesomTextView;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;

public class MainActivity extends ActivityEnhanced implements View.OnClickListener
{
    //Layout
    public static ViewPager viewPager;
    private LinearLayout
            btnBottomHome,
            btnBottomCategory,
            btnBottomCart,
            btnBottomProfile,
            liniDrawerIcon;
    /**
     * Static so code outside this activity can reach these views without an instance; they point
     * at the most recently created MainActivity's views.
     */
    public static LinearLayout
            liniDrawerSearch;
    public static IranSansTextView
            txtBottomHome,
            txtBottomCategory,
            txtBottomCart,
            txtBottomProfile,
            txtTitle;
    public static FontAwesomTextView
            icnBottomHome,
            icnBottomCategory,
            icnBottomCart,
            icnBottomProfile;
    public static MaterialSearchView searchView;

    //Variables
    public static Activity mainActivity;
    private FragmentAdapter fragmentAdapter;
    private Intent start;
    private Bundle extras;

    /**
     * This method will return the viewPager object
     *
     * @return viewPager object
     * */
    public ViewPager getViewPager()
    {
        // Looks the view up on demand if xmlInit has not yet filled the static field.
        if (viewPager == null)
            viewPager = (ViewPager) findViewById(R.id.view_pager);

        return viewPager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // menuInit runs before the views are bound; activitySet runs last because it wires
        // listeners onto views that xmlInit binds.
        menuInit();
        xmlInit();
        activitySet();
    }

    private void xmlInit()
    {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        btnBottomHome = (LinearLayout)findViewById(R.id.btnBottomHome);
        btnBottomCategory = (LinearLayout)findViewById(R.id.btnBottomCategory);
        btnBottomCart = (LinearLayout)findViewById(R.id.btnBottomCart);
        btnBottomProfile = (LinearLayout)findViewById(R.id.btnBottomProfile);
        liniDrawerIcon = (LinearLayout)findViewById(R.id.liniDrawerIcon);
        liniDrawerSearch = (LinearLayout)findViewById(R.id.liniDrawerSearch);
        icnBottomHome = (FontAwesomTextView)findViewById(R.id.icnBottomHome);
        icnBottomCategory = (FontAwesomTextView)findViewById(R.id.icnBottomCategory);
        icnBottomCart = (FontAwesomTextView)findViewById(R.id.icnBottomCart);
        icnBottomProfile = (FontAwesomTextView)findViewById(R.id.icnBottomProfile);
        txtBottomHome = (IranSansTextView) findViewById(R.id.txtBottomHome);
        txtBottomCategory = (IranSansTextView) findViewById(R.id.txtBottomCategory);
        txtBottomCart = (IranSansTextView) findViewById(R.id.txtBottomCart);
        txtBottomProfile = (IranSansTextView) findViewById(R.id.txtBottomProfile);
        txtTitle = (IranSansTextView)findViewById(R.id.txtTitle);

        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        searchView.setCursorDrawable(R.drawable.custom_cursor);
        searchView.setEllipsize(true);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // An empty submission does nothing; otherwise the trimmed query is passed to the
                // list screen with SEARCHED_LIST set to true.
                if (!query.equals(""))
                {
                    start = new Intent(G.currentActivity, ProductListActivity.class);
                    start.putExtra("SEARCHED_LIST", true);
                    start.putExtra("SEARCHED_STRING", query.trim());
                    startActivity(start);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                return false;
            }
        });
    }

    private void activitySet()
    {
        btnBottomHome.setOnClickListener(this);
        btnBottomCategory.setOnClickListener(this);
        btnBottomCart.setOnClickListener(this);
        btnBottomProfile.setOnClickListener(this);
        liniDrawerSearch.setOnClickListener(this);
        liniDrawerIcon.setOnClickListener(this);

        // Stored so the static finishSelf can close this activity from elsewhere.
        mainActivity = this;
        menuHome();

        viewPager.startAnimation(G.animAlpha);
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        // With four pages, a limit of 4 keeps every page alive, so switching tabs does not rebuild
        // fragments.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(3); //0 == Profile(far Left of ViewPager) ---- 1 == Cart ---- 2 == Category ---- 3 == Home(far Right of ViewPager)
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        extras = intent.getExtras();
        if (extras != null)
        {
            // The tab switch goes through performClick, so onClick recolors the tab bar and moves
            // the pager exactly as a user tap would.
            if (extras.getString("GOTO_CART") != null && extras.getString("GOTO_CART").equals("true"))
                btnBottomCart.performClick();
            if (extras.getString("GOTO_PROFILE") != null && extras.getString("GOTO_PROFILE").equals("true"))
                btnBottomProfile.performClick();

            // The payment result is handled only while G.payStatus is set. If G.splashLoaded is
            // false, control goes to SplashActivity instead.
            if (G.payStatus)
            {
                if (G.splashLoaded)
                {
                    // The content extra takes three forms. With a "z" it is split, and the first
                    // part decides success: "truez12345" gives payRefID "12345". Plain "true"
                    // calls paySubmit without changing G.payRefID. Anything else counts as a
                    // failure.
                    if (!extras.getString("content", "").equals(""))
                    {
                        String payResponse = extras.getString("content");
                        if (payResponse.contains("z"))
                        {
                            String[] responseArr = payResponse.split("z");
                            if (responseArr[0].equals("true"))
                            {
                                G.payRefID = responseArr[1];
                                CartFragment.paySubmit();
                            }
                            else
                            {
                                G.payRefID = "";
                                // payRefID was just cleared, and this branch sits inside the
                                // G.payStatus check, so the condition always holds here. The
                                // message is shown and payStatus is reset, so the result is not
                                // handled twice.
                                if (G.payStatus && G.payRefID.equals(""))
                                {
                                    G.msg("خطا در پرداخت مبلغ سفارش");
                                    G.payStatus = false;
                                }
                            }
                        }
                        else if (payResponse.equals("true"))
                            CartFragment.paySubmit();
                        else
                        {
                            G.payRefID = "";
                            if (G.payStatus && G.payRefID.equals(""))
                            {
                                G.msg("خطا در پرداخت مبلغ سفارش");
                                G.payStatus = false;
                            }
                        }
                        // Whatever the result, the cart tab is highlighted and shown so the order
                        // outcome is visible.
                        activateBottomCart();
                        viewPager.setCurrentItem(1);
                    }
                }
                else
                {
                    // CLEAR_TOP plus finish drops this instance so the app restarts from the
                    // splash screen.
                    start = new Intent(G.currentActivity.getApplicationContext(), SplashActivity.class);
                    start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(start);
                    finish();
                }
            }
        }
        // Runs on every new intent, whether or not the extras branch ran, and passes whatever data
        // URI arrived, possibly null, to the ZarinPal verification.
        Uri zarinPalData = intent.getData();
        ZarinPal.getPurchase(G.context).verificationPayment(zarinPalData, new OnCallbackVerificationPaymentListener()
        {
            @Override
            public void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest)
            {
                if (isPaymentSuccess)
                {
                    G.payRefID = refID;
                    CartFragment.paySubmit();
                }
                else
                {
                    G.payRefID = "";
                    // Unlike the extras path, payStatus may already be false here, and then the
                    // message is skipped.
                    if (G.payStatus && G.payRefID.equals(""))
                    {
                        G.msg("خطا در پرداخت مبلغ سفارش");
                        G.payStatus = false;
                    }
                }
                // The authority is saved whether verification succeeded or failed.
                G.order_auth_key = paymentRequest.getAuthority();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.liniDrawerIcon:
                // menu is null-checked because it may not have been created.
                if (menu != null)
                    menu.showMenu();
                break;

            case R.id.liniDrawerSearch:
                // Opens the search box; the listener set in xmlInit handles submission.
                searchView.showSearch();
                break;

            case R.id.btnBottomProfile:
                activateBottomProfile();
                viewPager.setCurrentItem(0);
                break;

            case R.id.btnBottomCart:
                activateBottomCart();
                viewPager.setCurrentItem(1);
                break;

            case R.id.btnBottomCategory:
                activateBottomCategory();
                viewPager.setCurrentItem(2);
                break;

            case R.id.btnBottomHome:
                activateBottomHome();
                viewPager.setCurrentItem(3);
                break;
        }
    }

    /**
     * Gives other classes the shared title view.
     */
    public static IranSansTextView getTextView()
    {
        return txtTitle;
    }

    public static void activateBottomHome()
    {
        icnBottomHome.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuActive));
        txtBottomHome.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuActive));
        icnBottomCategory.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
        txtBottomCategory.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
        icnBottomCart.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
        txtBottomCart.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
        icnBottomProfile.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
        txtBottomProfile.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
    }

    public static void activateBottomCategory()
    {
        icnBottomHome.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
        txtBottomHome.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
        icnBottomCategory.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuActive));
        txtBottomCategory.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuActive));
        icnBottomCart.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
        txtBottomCart.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
        icnBottomProfile.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
        txtBottomProfile.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
    }

    /**
     * Only this variant checks G.currentActivity for null, so it returns without effect instead of
     * throwing when G.currentActivity is null. The other three dereference it unconditionally.
     */
    public static void activateBottomCart()
    {
        if (G.currentActivity != null)
        {
            icnBottomHome.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
            txtBottomHome.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
            icnBottomCategory.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
            txtBottomCategory.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
            icnBottomCart.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuActive));
            txtBottomCart.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuActive));
            icnBottomProfile.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
            txtBottomProfile.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
        }
    }

    public static void activateBottomProfile()
    {
        icnBottomHome.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
        txtBottomHome.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
        icnBottomCategory.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
        txtBottomCategory.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
        icnBottomCart.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
        txtBottomCart.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuDeactive));
        icnBottomProfile.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuActive));
        txtBottomProfile.setTextColor(G.currentActivity.getResources().getColor(R.color.bottomMenuActive));
    }

    /**
     * Throws if mainActivity was never set, since it is assigned only in activitySet.
     */
    public static void finishSelf()
    {
        mainActivity.finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open menu, then returns to the Home page (index 3), and only on
        // Home does it count toward exiting.
        if (menu != null && menu.isMenuShowing())
            menu.toggle();
        else
        {
            searchView.closeSearch();

            if (viewPager.getCurrentItem() != 3)
                viewPager.setCurrentItem(3);
            else
            {
                // The counter requires two presses on Home: from 0, the first press shows a prompt
                // and raises it to 1; the next press exits. Any reset happens outside this method.
                if (G.mainActivityBackPressed != 1)
                {
                    G.msg("لطفا برای خروج از نرم افزار دوباره دکمه بازگشت را بزنید");
                    G.mainActivityBackPressed++;
                }
                else
                {
                    // Clearing splashLoaded means a later payment intent restarts from
                    // SplashActivity. The slider's auto-cycle is stopped before the activity
                    // finishes.
                    G.splashLoaded = false;

                    HomeFragment.sliderShow.stopAutoCycle();
                    finish();
                    super.onBackPressed();
                }
            }
        }
    }
}
