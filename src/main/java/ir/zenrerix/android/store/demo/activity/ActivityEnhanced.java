/*
 * Builds the right-hand SlidingMenu and routes its six rows to other screens through the shared
 * G.currentActivity, which onResume points at whichever subclass came to the front. Each row
 * checks the current screen's simple class name, starts the target only if it differs, then
 * finishes the current screen unless it is MainActivity. On MainActivity it closes the menu
 * instead. The menuXxx methods recolour all six rows so that exactly one is white.
 */
package ir.zenrerix.android.store.demo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.rey.material.widget.LinearLayout;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.helper.SetStatusColor;
import ir.zenrerix.android.store.demo.helper.SimpleLineIconsTextView;

/**
 * Base for screens that share the right-hand sliding menu. A subclass that shows the menu calls
 * menuInit after setContentView, then the menuXxx method for its own row.
 */
public abstract class ActivityEnhanced extends FragmentActivity {

    /**
     * Null until menuInit runs; onBackPressed and the row listeners check for null before using
     * it.
     */
    public SlidingMenu menu;
    private View view;
    /**
     * Shared by every row listener; each click overwrites it with a new Intent before starting.
     */
    private Intent start;
    /**
     * These and the view fields below are bound only in menuInit, so calling a menuXxx method
     * first throws NullPointerException.
     */
    private LinearLayout liniHome, liniArticle, liniAbout, liniContact, liniShare, liniRegister;
    private IranSansTextView txtMnuUserName, txtMain, txtArticle, txtAbout, txtContact, txtShare, txtRegister;
    private SimpleLineIconsTextView iconMain, iconArticle, iconAbout, iconContact, iconShare, iconRegister;
    private ImageView lineRegister;

    @Override
    protected void onResume() {
        // Row listeners act on this shared reference rather than on the instance that built the
        // menu, so it must be refreshed on every resume.
        G.currentActivity = ActivityEnhanced.this;
        SetStatusColor.setColor("#2e3d9c");
        // Any screen coming to the front resets this shared counter to 0.
        G.mainActivityBackPressed = 0;
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // An open menu is closed first; a second back press then leaves the screen.
        if (menu != null && menu.isMenuShowing()) {
            menu.toggle();
        } else {
            super.onBackPressed();
        }
    }

    public void menuInit() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // The behind offset is 20% of the screen width in pixels; a 1080 px wide display gives
        // 216.
        int behindOffset = (int) (width * 0.2);

        menu = new SlidingMenu(G.context);
        menu.setMode(SlidingMenu.RIGHT);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setShadowWidth(15);
        menu.setBehindOffset(behindOffset);
        menu.setFadeDegree(0.35f);
        // SLIDING_CONTENT attaches the menu to this activity's content, so setContentView must
        // already have run.
        menu.attachToActivity(ActivityEnhanced.this, SlidingMenu.SLIDING_CONTENT);
        // Inflated with no parent; setMenu then places it in the menu container.
        view = G.inflater.inflate(R.layout.menu, null);
        menu.setMenu(view);

        liniHome = (LinearLayout) view.findViewById(R.id.liniHome);
        liniArticle = (LinearLayout) view.findViewById(R.id.liniArticle);
        liniAbout = (LinearLayout) view.findViewById(R.id.liniAbout);
        liniContact = (LinearLayout) view.findViewById(R.id.liniContact);
        liniShare = (LinearLayout) view.findViewById(R.id.liniShare);
        liniRegister = (LinearLayout) view.findViewById(R.id.liniRegister);

        txtMnuUserName = (IranSansTextView) view.findViewById(R.id.txtMnuUserName);
        txtMain = (IranSansTextView) view.findViewById(R.id.txtMain);
        txtArticle = (IranSansTextView) view.findViewById(R.id.txtArticle);
        txtAbout = (IranSansTextView) view.findViewById(R.id.txtAbout);
        txtContact = (IranSansTextView) view.findViewById(R.id.txtContact);
        txtShare = (IranSansTextView) view.findViewById(R.id.txtShare);
        txtRegister = (IranSansTextView) view.findViewById(R.id.txtRegister);

        iconMain = (SimpleLineIconsTextView) view.findViewById(R.id.iconMain);
        iconArticle = (SimpleLineIconsTextView) view.findViewById(R.id.iconArticle);
        iconAbout = (SimpleLineIconsTextView) view.findViewById(R.id.iconAbout);
        iconContact = (SimpleLineIconsTextView) view.findViewById(R.id.iconContact);
        iconShare = (SimpleLineIconsTextView) view.findViewById(R.id.iconShare);
        iconRegister = (SimpleLineIconsTextView) view.findViewById(R.id.iconRegister);
        lineRegister = (ImageView) view.findViewById(R.id.lineRegister);


        txtMnuUserName.setText(G.app_name);

        // The Register row and its divider are shown only when the flag is exactly "1". Any other
        // value sets both to GONE, so they take up no space.
        if(G.artin_menu.equals("1")) {
            liniRegister.setVisibility(View.VISIBLE);
            lineRegister.setVisibility(View.VISIBLE);
        }else {
            liniRegister.setVisibility(View.GONE);
            lineRegister.setVisibility(View.GONE);
        }
        // Class names are compared as strings, so renaming MainActivity or any target activity
        // silently breaks these checks.
        liniHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Away from MainActivity, finishing the current screen returns to the one below
                // it. Because menu rows finish non-main screens after starting the next, menu
                // navigation never stacks one menu screen on another.
                if (!G.currentActivity.getClass().getSimpleName().equals("MainActivity")) {
                    G.currentActivity.finish();
                } else {
                    // On MainActivity there is nothing to finish, so only the open menu is closed.
                    if(menu!=null && menu.isMenuShowing()) {
                        menu.toggle(false);
                    }
                }

            }
        });

        liniArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the row of the screen already shown does nothing, and the menu stays
                // open.
                if (!G.currentActivity.getClass().getSimpleName().equals("ArticleListActivity")) {
                    start = new Intent(G.currentActivity, ArticleListActivity.class);
                    // The target is started before the current screen finishes. Finishing first
                    // would expose the screen underneath before the new one appears.
                    G.currentActivity.startActivity(start);
                    if (!G.currentActivity.getClass().getSimpleName().equals("MainActivity")) {
                        G.currentActivity.finish();
                    } else {
                        if(menu!=null && menu.isMenuShowing()) {
                            menu.toggle(false);
                        }
                    }
                }

            }
        });


        liniAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same start-then-finish pattern as the Article row, targeting AboutActivity.
                if (!G.currentActivity.getClass().getSimpleName().equals("AboutActivity")) {
                    start = new Intent(G.currentActivity, AboutActivity.class);
                    G.currentActivity.startActivity(start);
                    if (!G.currentActivity.getClass().getSimpleName().equals("MainActivity")) {
                        G.currentActivity.finish();
                    } else {
                        if(menu!=null && menu.isMenuShowing()) {
                            menu.toggle(false);
                        }
                    }
                }

            }
        });

        liniContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same pattern, targeting ContactActivity.
                if (!G.currentActivity.getClass().getSimpleName().equals("ContactActivity")) {
                    start = new Intent(G.currentActivity, ContactActivity.class);
                    G.currentActivity.startActivity(start);
                    if (!G.currentActivity.getClass().getSimpleName().equals("MainActivity")) {
                        G.currentActivity.finish();
                    } else {
                        if(menu!=null && menu.isMenuShowing()) {
                            menu.toggle(false);
                        }
                    }
                }

            }
        });

        liniShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same pattern, targeting ShareActivity.
                if (!G.currentActivity.getClass().getSimpleName().equals("ShareActivity")) {
                    start = new Intent(G.currentActivity, ShareActivity.class);
                    G.currentActivity.startActivity(start);
                    if (!G.currentActivity.getClass().getSimpleName().equals("MainActivity")) {
                        G.currentActivity.finish();
                    } else {
                        if(menu!=null && menu.isMenuShowing()) {
                            menu.toggle(false);
                        }
                    }
                }

            }
        });

        liniRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same pattern, targeting ArtinActivity. This row is reachable only when the flag
                // above made it visible.
                if (!G.currentActivity.getClass().getSimpleName().equals("ArtinActivity")) {
                    start = new Intent(G.currentActivity, ArtinActivity.class);
                    G.currentActivity.startActivity(start);
                    if (!G.currentActivity.getClass().getSimpleName().equals("MainActivity")) {
                        G.currentActivity.finish();
                    } else {
                        if(menu!=null && menu.isMenuShowing()) {
                            menu.toggle(false);
                        }
                    }

                }

            }
        });

    }

    /**
     * Highlights Home in white and resets the other five rows to #90afff. Every row is set
     * explicitly because any earlier highlight may still be applied.
     */
    public void menuHome() {
        //Home
        iconMain.setTextColor(Color.parseColor("#FFFFFF"));
        // Icon and label of a row always receive the same colour.
        txtMain.setTextColor(Color.parseColor("#FFFFFF"));

        //Others
        iconArticle.setTextColor(Color.parseColor("#90afff"));
        // Every non-selected row uses the same light blue.
        txtArticle.setTextColor(Color.parseColor("#90afff"));

        iconAbout.setTextColor(Color.parseColor("#90afff"));
        txtAbout.setTextColor(Color.parseColor("#90afff"));

        iconContact.setTextColor(Color.parseColor("#90afff"));
        txtContact.setTextColor(Color.parseColor("#90afff"));

        iconShare.setTextColor(Color.parseColor("#90afff"));
        txtShare.setTextColor(Color.parseColor("#90afff"));

        iconRegister.setTextColor(Color.parseColor("#90afff"));
        txtRegister.setTextColor(Color.parseColor("#90afff"));
    }

    /**
     * Highlights Article and dims the rest; subclasses call it after menuInit.
     */
    public void menuArticle() {
        //Home
        iconMain.setTextColor(Color.parseColor("#90afff"));
        // Home is dimmed like any other row once another row is active.
        txtMain.setTextColor(Color.parseColor("#90afff"));

        //Others
        iconArticle.setTextColor(Color.parseColor("#FFFFFF"));
        // White marks the active row.
        txtArticle.setTextColor(Color.parseColor("#FFFFFF"));

        iconAbout.setTextColor(Color.parseColor("#90afff"));
        txtAbout.setTextColor(Color.parseColor("#90afff"));

        iconContact.setTextColor(Color.parseColor("#90afff"));
        txtContact.setTextColor(Color.parseColor("#90afff"));

        iconShare.setTextColor(Color.parseColor("#90afff"));
        txtShare.setTextColor(Color.parseColor("#90afff"));

        iconRegister.setTextColor(Color.parseColor("#90afff"));
        txtRegister.setTextColor(Color.parseColor("#90afff"));
    }

    /**
     * Highlights About; AboutActivity calls this at the end of activitySet.
     */
    public void menuAbout() {
        //Home
        iconMain.setTextColor(Color.parseColor("#90afff"));
        txtMain.setTextColor(Color.parseColor("#90afff"));

        //Others
        iconArticle.setTextColor(Color.parseColor("#90afff"));
        txtArticle.setTextColor(Color.parseColor("#90afff"));

        iconAbout.setTextColor(Color.parseColor("#FFFFFF"));
        // Only the About icon and label are white here.
        txtAbout.setTextColor(Color.parseColor("#FFFFFF"));

        iconContact.setTextColor(Color.parseColor("#90afff"));
        txtContact.setTextColor(Color.parseColor("#90afff"));

        iconShare.setTextColor(Color.parseColor("#90afff"));
        txtShare.setTextColor(Color.parseColor("#90afff"));

        iconRegister.setTextColor(Color.parseColor("#90afff"));
        txtRegister.setTextColor(Color.parseColor("#90afff"));
    }

    /**
     * Highlights Contact and dims the other five rows.
     */
    public void menuContact() {
        //Home
        iconMain.setTextColor(Color.parseColor("#90afff"));
        txtMain.setTextColor(Color.parseColor("#90afff"));

        //Others
        iconArticle.setTextColor(Color.parseColor("#90afff"));
        txtArticle.setTextColor(Color.parseColor("#90afff"));

        iconAbout.setTextColor(Color.parseColor("#90afff"));
        txtAbout.setTextColor(Color.parseColor("#90afff"));

        iconContact.setTextColor(Color.parseColor("#FFFFFF"));
        // Contact is the white row.
        txtContact.setTextColor(Color.parseColor("#FFFFFF"));

        iconShare.setTextColor(Color.parseColor("#90afff"));
        txtShare.setTextColor(Color.parseColor("#90afff"));

        iconRegister.setTextColor(Color.parseColor("#90afff"));
        txtRegister.setTextColor(Color.parseColor("#90afff"));
    }

    /**
     * Highlights Share and dims the other five rows.
     */
    public void menuShare() {
        //Home
        iconMain.setTextColor(Color.parseColor("#90afff"));
        txtMain.setTextColor(Color.parseColor("#90afff"));

        //Others
        iconArticle.setTextColor(Color.parseColor("#90afff"));
        txtArticle.setTextColor(Color.parseColor("#90afff"));

        iconAbout.setTextColor(Color.parseColor("#90afff"));
        txtAbout.setTextColor(Color.parseColor("#90afff"));

        iconContact.setTextColor(Color.parseColor("#90afff"));
        txtContact.setTextColor(Color.parseColor("#90afff"));

        iconShare.setTextColor(Color.parseColor("#FFFFFF"));
        // Share is the white row.
        txtShare.setTextColor(Color.parseColor("#FFFFFF"));

        iconRegister.setTextColor(Color.parseColor("#90afff"));
        txtRegister.setTextColor(Color.parseColor("#90afff"));
    }

    /**
     * Highlights Register. Its colours are still set while the row is hidden by the flag check.
     */
    public void menuRegister() {
        //Home
        iconMain.setTextColor(Color.parseColor("#90afff"));
        txtMain.setTextColor(Color.parseColor("#90afff"));

        //Others
        iconArticle.setTextColor(Color.parseColor("#90afff"));
        txtArticle.setTextColor(Color.parseColor("#90afff"));

        iconAbout.setTextColor(Color.parseColor("#90afff"));
        txtAbout.setTextColor(Color.parseColor("#90afff"));

        iconContact.setTextColor(Color.parseColor("#90afff"));
        txtContact.setTextColor(Color.parseColor("#90afff"));

        iconShare.setTextColor(Color.parseColor("#90afff"));
        txtShare.setTextColor(Color.parseColor("#90afff"));

        iconRegister.setTextColor(Color.parseColor("#FFFFFF"));
        // Register is the white row.
        txtRegister.setTextColor(Color.parseColor("#FFFFFF"));
    }

}
