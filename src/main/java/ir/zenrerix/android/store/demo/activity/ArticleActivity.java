/*
 * Displays one article received in the launching Intent as a string array under "ARTICLE". Index 1
 * fills both titles, 2 the abstract, 3 the HTML body, 4 the date and 5 the image URL. The body is
 * wrapped in a styled HTML shell and loaded into a web view, and http and https links open outside
 * it. Scroll callbacks move the header image at half speed and slide the title upward until it
 * pins at a minimum margin derived from the action bar height. menuInit is never called, so no
 * sliding menu exists here.
 */
package ir.zenrerix.android.store.demo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.AspectRatioImageView;
import ir.zenrerix.android.store.demo.helper.CustomWebView;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.helper.ObservableStickyScrollView;

public class ArticleActivity extends ActivityEnhanced implements View.OnClickListener, ObservableScrollViewCallbacks {

    private Bundle extras;
    /**
     * Without the extra, the array holds six nulls; index 0 is never read.
     */
    private String[] articleArr = new String[6];

    private CustomWebView wvBody;
    private com.rey.material.widget.LinearLayout liniBtnBack;
    private IranSansTextView txtTitle, txtArticleTitle, txtDate, txtAbstract;
    private LinearLayout liniImage;
    private AspectRatioImageView imgArticle;

    private ObservableStickyScrollView scrollView;
    /**
     * Title's top margin at scroll 0: G.dpToPx(250) plus 274.
     */
    private double mParallaxImageHeight;
    /**
     * Lowest margin the title may reach. It is 0 until the posted runnable measures the action
     * bar.
     */
    private int top = 0;
    private LinearLayout actionbar;

    /**
     * One params object is reused on every scroll event rather than allocated each time.
     */
    private LinearLayout.LayoutParams lpTopTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        xmlInit();

        activitySet();

    }

    private void xmlInit() {
        liniBtnBack = (com.rey.material.widget.LinearLayout) findViewById(R.id.liniBtnBack);
        txtTitle = (IranSansTextView) findViewById(R.id.txtTitle);
        txtArticleTitle = (IranSansTextView) findViewById(R.id.txtArticleTitle);
        txtDate = (IranSansTextView) findViewById(R.id.txtDate);
        txtAbstract = (IranSansTextView) findViewById(R.id.txtAbstract);
        wvBody = (CustomWebView) findViewById(R.id.wvBody);
        liniImage = (LinearLayout) findViewById(R.id.liniImage);
        imgArticle = (AspectRatioImageView) findViewById(R.id.imgArticle);
        scrollView = (ObservableStickyScrollView) findViewById(R.id.scrollView);
        actionbar = (LinearLayout) findViewById(R.id.actionbar);

    }

    private void activitySet() {

        liniBtnBack.setOnClickListener(this);
        scrollView.setScrollViewCallbacks(this);

        extras = getIntent().getExtras();
        if (extras != null && extras.getStringArray("ARTICLE") != null) {
            articleArr = extras.getStringArray("ARTICLE");
        }


        mParallaxImageHeight = G.dpToPx(250)+274;

        lpTopTitle = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        // The action bar has its height only after the first layout pass.
        actionbar.post(new Runnable() {
            @Override
            public void run() {
                // For example, a 112 px action bar gives 112 / 2 - 8 = 48.
                top = actionbar.getHeight() / 2 - 8;
            }
        });

        wvBody.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean result = true;
                // && binds tighter than ||, so this reads as (non-null and http) or (non-null and
                // https).
                if (url != null && url.startsWith("http://") || url != null && url.startsWith("https://")) {
                    // Returning true means the web view does not load the link itself.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    // Other schemes return false, so the web view handles them.
                    result = false;
                }
                return result;
            }
        });

        // Hardware layer on KitKat and later, software layer below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scrollView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            scrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        setData();

    }

    private void setData() {
        // Guards only against an empty array. The default six-null array still passes, so the
        // views receive null values.
        if (articleArr != null && articleArr.length > 0){
            txtTitle.setText(articleArr[1]);
            txtArticleTitle.setText(articleArr[1]);
            txtAbstract.setText(articleArr[2]);
            txtDate.setText(articleArr[4]);
            String pish = "<html><head>" +
                    "<style type=\"text/css\">" +
                    "@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/IRANSans.ttf\")}" +
                    "body {font-family: MyFont !important;font-size: 0.7em; color:#717171 ;text-align: justify; direction: rtl;} " +
                    "img{display: inline;height: auto;max-width: 100%; border-radius: 6px;}" +
                    "</style></head>" + "<body>";
            String pas = "</body></html>";
            String myHtmlString = pish + articleArr[3] + pas;
            // The null base URL means relative links in the body have nothing to resolve against.
            wvBody.loadDataWithBaseURL(null, myHtmlString, "text/html", "UTF-8", null);
            // default_pic shows while the image loads and replaces it if loading fails.
            Picasso.with(G.context).load(articleArr[5]).placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(imgArticle);

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.liniBtnBack:
                // This finishes G.currentActivity, which onResume set to this screen.
                G.currentActivity.finish();
                overridePendingTransition(R.anim.left_slide_in,R.anim.left_slide_out);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // menu is null here, so the base class goes straight to the normal back handling before
        // the slide animation is applied.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in,R.anim.left_slide_out);
    }


    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        // Parallax: the image moves half the scroll distance; scrollY 200 shifts it down 100.
        ViewHelper.setTranslationY(liniImage, scrollY / 2);
        // This local top shadows the field. For example, if mParallaxImageHeight were 1000 and
        // scrollY 300, the margin would be 700.
        int top = (int) (mParallaxImageHeight + scrollY*-1);

        // Once the computed margin falls below the minimum, the title pins at this.top.
        if (top >= this.top) {
            lpTopTitle.setMargins(0, top, 0, 0);
            txtTitle.setLayoutParams(lpTopTitle);
        } else {
            lpTopTitle.setMargins(0, this.top, 0, 0);
            txtTitle.setLayoutParams(lpTopTitle);
        }
    }

    /**
     * Required by the scroll callback interface; no action on touch down.
     */
    @Override
    public void onDownMotionEvent() {
    }

    /**
     * Required by the interface; no action on release or cancel.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }
}
