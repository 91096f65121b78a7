/*
 * Builds the store's home screen inside a fragment. onCreateView finds the views, fills the slider
 * from G.netSlider, binds the article list and calls setData. setData empties each product strip
 * and refills it from its list through setOfferProducts, setNewProducts or setBestSellingProducts,
 * and hides any section whose list is empty. setUserVisibleHint runs setData again whenever the
 * pager shows this page. Taps reach onClick, onSliderClick or a per-card listener, and each of
 * these starts an activity with extras. The slider auto-cycles between onResume and onPause, and
 * onScrollChanged moves it by half the scroll distance.
 */
package ir.zenrerix.android.store.demo.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.activity.ArticleListActivity;
import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.activity.ProductActivity;
import ir.zenrerix.android.store.demo.activity.ProductListActivity;
import ir.zenrerix.android.store.demo.activity.SplashActivity;
import ir.zenrerix.android.store.demo.adapter.HomeArticleAdapter;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.ExpandableHeightListView;
import ir.zenrerix.android.store.demo.helper.IranSansButton;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.struct.SplashProductStruct;

import java.util.ArrayList;

/**
 * Home page of the main pager. It shows a parallax image slider, three horizontal product strips
 * (offers, new, best selling) and an article list, all built from the G.net* lists. The product
 * strips are rebuilt each time the page becomes visible.
 */
public class HomeFragment extends Fragment implements Handler.Callback, View.OnClickListener, BaseSliderView.OnSliderClickListener, ObservableScrollViewCallbacks
{
    /**
     * The three horizontal scrollers only get their layout direction set here. The cards
     * themselves go into the matching liniHScroll* layouts inside them.
     */
    private HorizontalScrollView hScrollNewProducts, hScrollBestSelling, hScrollOfferProducts;
    /**
     * liniOfferProducts, liniNewProducts, liniBestSelling and liniArticles are whole sections that
     * setData shows or hides. The liniHScroll* layouts are the card containers that setData
     * empties and the strip builders fill.
     */
    private LinearLayout liniOfferProducts, liniNewProducts, liniBestSelling, liniHScrollNewProducts, liniHScrollBestSelling, liniHScrollOfferProducts, liniArticles;
    private IranSansButton btnCategory;
    /**
     * Uses this fragment as its callback. onPause drops anything still queued on it.
     */
    private Handler mHandler;
    private ObservableScrollView mScrollView;
    private View lineOfferProducts, lineNewProducts, lineBestSellingProducts;
    /**
     * The strip builders assign a new object to each of these for every card, so each view keeps
     * its own params. After a build, the fields hold only the last card's values.
     */
    private LinearLayout.LayoutParams lpSplashProduct, lpSplashProductCardView, lpSplashProductLinear, lpSplashProductTitle, lpSplashProductPrice;
    /**
     * Static, so it points at the slider of whichever view of this fragment was inflated most
     * recently.
     */
    public static SliderLayout sliderShow;
    /**
     * Shared by every navigation path. Each path assigns a new Intent here before starting it, so
     * no extras carry over from an earlier tap.
     */
    private Intent start;
    /**
     * Created in onCreateView before setData runs. setData calls notifyDataSetChanged on it, and a
     * null adapter at that point would throw.
     */
    private ArrayAdapter articleAdapter;
    private ExpandableHeightListView lstArticle;
    /**
     * txtMessage's visibility follows only the new-products list. An empty offers or best-selling
     * list hides just its own section.
     */
    private IranSansTextView txtMessage, btnMoreOffer, btnMoreNew, btnMoreBestSelling, btnMoreArticles;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment. Code should
     * go through newInstance.
     */
    public HomeFragment() {
    }

    /**
     * Takes no arguments and sets no Bundle. Everything the page shows is read from the G.net*
     * lists when the view is built.
     */
    public static HomeFragment newInstance()
    {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.home_fragment, container, false);

        // Messages posted to this handler come back to handleMessage below.
        mHandler = new Handler(this);

        btnCategory = (IranSansButton) v.findViewById(R.id.btnCategory);
        mScrollView = (ObservableScrollView) v.findViewById(R.id.scroll);
        liniOfferProducts = (LinearLayout) v.findViewById(R.id.liniOfferProducts);
        liniNewProducts = (LinearLayout) v.findViewById(R.id.liniNewProducts);
        liniBestSelling = (LinearLayout) v.findViewById(R.id.liniBestSelling);
        liniHScrollNewProducts = (LinearLayout) v.findViewById(R.id.liniHScrollNewProducts);
        liniHScrollBestSelling = (LinearLayout) v.findViewById(R.id.liniHScrollBestSelling);
        liniHScrollOfferProducts = (LinearLayout) v.findViewById(R.id.liniHScrollOfferProducts);
        liniArticles = (LinearLayout) v.findViewById(R.id.liniArticles);
        hScrollNewProducts = (HorizontalScrollView) v.findViewById(R.id.hScrollNewProducts);
        hScrollBestSelling = (HorizontalScrollView) v.findViewById(R.id.hScrollBestSelling);
        hScrollOfferProducts = (HorizontalScrollView) v.findViewById(R.id.hScrollOfferProducts);
        txtMessage = (IranSansTextView) v.findViewById(R.id.txtMessage);

        btnMoreOffer = (IranSansTextView) v.findViewById(R.id.btnMoreOffer);
        btnMoreNew = (IranSansTextView) v.findViewById(R.id.btnMoreNew);
        btnMoreBestSelling = (IranSansTextView) v.findViewById(R.id.btnMoreBestSelling);
        btnMoreArticles = (IranSansTextView) v.findViewById(R.id.btnMoreArticles);

        lineOfferProducts = v.findViewById(R.id.lineOfferProducts);
        lineNewProducts = v.findViewById(R.id.lineNewProducts);
        lineBestSellingProducts = v.findViewById(R.id.lineBestSellingProducts);

        // Assigns the static field, so sliderShow now refers to this inflation's slider until
        // another view is created.
        sliderShow = (SliderLayout) v.findViewById(R.id.slider);

        lstArticle = (ExpandableHeightListView) v.findViewById(R.id.lstArticle);


        // Fades in the whole scroll content with the shared animation in G.animAlpha.
        mScrollView.startAnimation(G.animAlpha);

        btnCategory.setOnClickListener(this);
        btnMoreOffer.setOnClickListener(this);
        btnMoreNew.setOnClickListener(this);
        btnMoreBestSelling.setOnClickListener(this);
        btnMoreArticles.setOnClickListener(this);

        // Must run after sliderShow is found. It reads G.netSlider as it is now, and later changes
        // to that list do not appear until slideShowInit runs again.
        slideShowInit();

        // setUserVisibleHint checks this flag before it touches sliderShow or calls setData, so
        // the flag must be set in the same pass that finds the views.
        G.appLaunched = true;

        // The adapter is built over the G.netSplashArticle list, and setData later only asks it to
        // redraw.
        articleAdapter = new HomeArticleAdapter(G.netSplashArticle);
        lstArticle.setAdapter(articleAdapter);
        lstArticle.setExpanded(true);

        // Must come after the adapter is set and every container is found, because setData uses
        // both.
        setData();

        // Registered after the content is built, so scroll events reach onScrollChanged only once
        // the slider exists.
        mScrollView.setScrollViewCallbacks(this);


        //region |RTL| Support
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // setLayoutDirection exists only from API 17, hence the version check. With RTL the
            // strips start at the right edge, and the first card of each list is placed there.
            hScrollOfferProducts.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            hScrollNewProducts.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            hScrollBestSelling.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        //endregion


        return v;

    }

    @Override
    public void onPause() {
        // Stops the slider timer so slides do not keep changing while the page is not in the
        // foreground.
        sliderShow.stopAutoCycle();

        // A null token removes every pending callback and message for mHandler, so nothing queued
        // runs after the pause.
        mHandler.removeCallbacksAndMessages(null);

        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Restarts the cycle that onPause stopped.
        sliderShow.startAutoCycle();

        super.onResume();
    }

    @Override
    public void onStop()
    {
        // Stops the cycle again on stop. A second stop after onPause leaves the slider idle.
        sliderShow.stopAutoCycle();

        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // Calls super first so the framework records the hint before the checks below.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            // Marks the home tab in the bottom bar and fades the activity's title text to the app
            // name each time the page comes into view.
            MainActivity.activateBottomHome();

            MainActivity.getTextView().startAnimation(G.animAlpha);
            MainActivity.getTextView().setText(G.app_name);

            // Records "home" as the current page and resets G.mainActivityBackPressed to 0.
            G.currentFragment = "home";
            G.mainActivityBackPressed = 0;

            // The pager can call this before onCreateView has run. Gating on G.appLaunched keeps
            // sliderShow and setData from being used before the views exist, and once it passes,
            // each return to this page rebuilds the strips from the current lists.
            if (G.appLaunched)
            {
                sliderShow.startAutoCycle();
                setData();

                MainActivity.liniDrawerSearch.setVisibility(View.VISIBLE);
                MainActivity.searchView.closeSearch();
            }

            // When G.runStatus is false, SplashActivity is started with FLAG_ACTIVITY_CLEAR_TOP.
            // If SplashActivity is already in the task, the activities above it are cleared.
            if(!G.runStatus)
            {
                start = new Intent(G.currentActivity.getApplicationContext(), SplashActivity.class);
                start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                G.currentActivity.startActivity(start);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false tells the Handler that the message was not handled here.
        return false;
    }

    //region initialize slider show
    public void slideShowInit()
    {
        // Clears earlier slides first, so calling this again does not add each slide twice.
        sliderShow.removeAllSliders();

        for (int i = 0; i < G.netSlider.size(); i++)
        {
            // One slide is made for each entry of G.netSlider, in list order.
            DefaultSliderView sliderView = new DefaultSliderView(G.context);

            // FIT scales the image into the slide bounds. Every slide reports taps to
            // onSliderClick.
            sliderView.image(G.netSlider.get(i).image).setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(this);

            // The bundle carries the entry's url and product_id, so onSliderClick can tell from
            // the tapped slide where to go.
            sliderView.bundle(new Bundle());

            sliderView.getBundle().putString("url", G.netSlider.get(i).url);
            sliderView.getBundle().putString("product_id", G.netSlider.get(i).product_id);

            sliderShow.addSlider(sliderView);
        }

        sliderShow.setPresetTransformer(SliderLayout.Transformer.Default);
        sliderShow.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderShow.setCustomAnimation(new DescriptionAnimation());
        // Sets a 5000 ms interval between automatic slide changes.
        sliderShow.setDuration(5000);
    }
    //endregion

    //region slider show on click listener
    @Override
    public void onSliderClick(BaseSliderView slider)
    {

        // The literal text "null" marks an empty field. A real url takes precedence over
        // product_id, and when both read "null" the tap does nothing.
        if (!slider.getBundle().get("url").toString().equals("null"))
        {
            // The system picks an app able to open the URI.
            start = new Intent(Intent.ACTION_VIEW, Uri.parse(slider.getBundle().get("url").toString()));
            startActivity(start);
        }
        else if (!slider.getBundle().get("product_id").toString().equals("null"))
        {
            // Without a url, the product page opens with only the product_id as its PRODUCT_ID
            // extra, unlike the strip cards, which send a full PRODUCT array.
            start = new Intent(G.currentActivity, ProductActivity.class);
            start.putExtra("PRODUCT_ID", slider.getBundle().get("product_id").toString());
            G.currentActivity.startActivity(start);
            G.currentActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }
    }

    /**
     * Before dispatching, each click forwards a KEYCODE_MENU press to MainActivity.onKeyDown with
     * a null event. Then the view id selects either a pager switch or a list activity.
     */
    @Override
    public void onClick(View v)
    {
        ((MainActivity)getActivity()).onKeyDown(KeyEvent.KEYCODE_MENU, null);

        switch (v.getId())
        {
            // Moves MainActivity's pager to page index 2 instead of starting an activity.
            case R.id.btnCategory:
                ((MainActivity)getActivity()).getViewPager().setCurrentItem(2);
                break;
            // ProductListActivity takes the sort as a string code. Offers send "1", new products
            // "0" and best selling "2".
            case R.id.btnMoreOffer:
                start = new Intent(G.currentActivity, ProductListActivity.class);
                start.putExtra("SORT_TYPE", "1");
                G.currentActivity.startActivity(start);
                G.currentActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                break;
            case R.id.btnMoreNew:
                start = new Intent(G.currentActivity, ProductListActivity.class);
                start.putExtra("SORT_TYPE", "0");
                G.currentActivity.startActivity(start);
                G.currentActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                break;
            case R.id.btnMoreBestSelling:
                start = new Intent(G.currentActivity, ProductListActivity.class);
                start.putExtra("SORT_TYPE", "2");
                G.currentActivity.startActivity(start);
                G.currentActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                break;
            // The article list is opened with HOME set to true.
            case R.id.btnMoreArticles:
                start = new Intent(G.currentActivity, ArticleListActivity.class);
                start.putExtra("HOME", true);
                G.currentActivity.startActivity(start);
                G.currentActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                break;
        }
    }
    //endregion

    //region home scrollview scroll view scroll listeners
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging)
    {
        // Moves the slider down by half the scroll offset, so it scrolls up at half speed. For
        // example, scrollY 300 gives a translation of 150. Integer division drops the remainder,
        // so 301 also gives 150.
        ViewHelper.setTranslationY(sliderShow, scrollY / 2);
    }

    /**
     * Required by ObservableScrollViewCallbacks; touch-down needs no action here.
     */
    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Required by the interface; the slider position depends only on onScrollChanged.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }
    //endregion


    //region initialize offer products
    private void setOfferProducts()
    {
        // Builds one card per entry of G.netSplashOfferProduct and appends it to
        // liniHScrollOfferProducts. setData empties that container first. An empty list adds
        // nothing.
        if(G.netSplashOfferProduct.size() > 0)
        {
            ArrayList<String> productImages = new ArrayList<>();
            for (int i = 0; i < G.netSplashOfferProduct.size(); i++)
            {
                // Declared final so the click listener below captures this iteration's product,
                // and each card opens its own item.
                final SplashProductStruct splashProduct = G.netSplashOfferProduct.get(i);

                productImages.add(splashProduct.image);

                // Converts 140 x 100 dp to pixels, so the image has the same physical size on
                // every screen density. FIT_XY stretches the picture to fill that box whatever its
                // aspect ratio.
                lpSplashProduct = new LinearLayout.LayoutParams(G.dpToPx(140), G.dpToPx(100));

                ImageView imageView = new ImageView(G.currentActivity);
                imageView.setId(i);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(lpSplashProduct);

                lpSplashProductCardView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                CardView productCardView = new CardView(G.currentActivity);
                productCardView.setCardElevation(0);
                productCardView.setRadius(8);
                // LayoutParams margins are in raw pixels, unlike the dp image size, so the spacing
                // between cards shrinks on denser screens.
                lpSplashProductCardView.setMargins(12, 7, 12, 7);
                productCardView.setLayoutParams(lpSplashProductCardView);
                productCardView.setCardBackgroundColor(Color.parseColor("#ffffff"));

                lpSplashProductLinear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                LinearLayout relatedProductLinear = new LinearLayout(G.currentActivity);
                relatedProductLinear.setOrientation(LinearLayout.VERTICAL);
                relatedProductLinear.setLayoutParams(lpSplashProductLinear);

                lpSplashProductTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpSplashProductTitle.setMargins(2, 12, 2, 2);

                IranSansTextView txtRelatedProductTitle = new IranSansTextView(G.currentActivity);
                txtRelatedProductTitle.setId(i);
                txtRelatedProductTitle.setLayoutParams(lpSplashProductTitle);
                txtRelatedProductTitle.setText(splashProduct.title);
                txtRelatedProductTitle.setTextColor(Color.parseColor("#9e9e9e"));
                txtRelatedProductTitle.setTextSize(10);
                txtRelatedProductTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                // The title is kept to one line, so long names do not change card height and the
                // strip stays even.
                txtRelatedProductTitle.setMaxLines(1);

                lpSplashProductPrice = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpSplashProductPrice.setMargins(2, 0, 2, 12);

                IranSansTextView txtRelatedProductPrice = new IranSansTextView(G.currentActivity);
                txtRelatedProductPrice.setId(i);
                txtRelatedProductPrice.setLayoutParams(lpSplashProductPrice);

                // With G.product_price_status equal to "1", the price shows only when G.loged_in
                // is true, and guests get a red members-only label. Any other status shows the
                // price to everyone. In both paths a discount of exactly "0" prints the list price
                // unchanged.
                if(G.product_price_status.equals("1"))
                {
                    if(G.loged_in)
                    {
                        if (splashProduct.discount.equals("0"))
                        {
                            txtRelatedProductPrice.setText(G.format_num(Integer.valueOf(splashProduct.price)) + " تومان");
                        }
                        else
                        {
                            // The multiplication runs in long, so price times discount cannot
                            // overflow int. The deduction is truncated by integer division. For
                            // example, price 150000 and discount 15 deduct 22500, giving 127500.
                            // Price 999 and discount 10 deduct 99, giving 900. A non-numeric price
                            // or discount makes Integer.valueOf throw.
                            int price = Integer.valueOf(splashProduct.price) - (int) ((Integer.valueOf(splashProduct.price) * (long) Integer.valueOf(splashProduct.discount)) / 100);
                            txtRelatedProductPrice.setText(G.format_num(price) + " تومان");
                        }
                        txtRelatedProductPrice.setTextColor(Color.parseColor("#009900"));
                    }
                    else
                    {
                        // The members-only text and its red color replace the price. No number is
                        // parsed on this path.
                        txtRelatedProductPrice.setText("نمایش قیمت برای اعضا");
                        txtRelatedProductPrice.setTextColor(Color.parseColor("#d93d3d"));
                    }
                }
                else
                {
                    if (splashProduct.discount.equals("0"))
                    {
                        txtRelatedProductPrice.setText(G.format_num(Integer.valueOf(splashProduct.price)) + " تومان");
                    }
                    else
                    {
                        int price = Integer.valueOf(splashProduct.price) - (int) ((Integer.valueOf(splashProduct.price) * (long) Integer.valueOf(splashProduct.discount)) / 100);
                        txtRelatedProductPrice.setText(G.format_num(price) + " تومان");
                    }
                    txtRelatedProductPrice.setTextColor(Color.parseColor("#009900"));
                }

                txtRelatedProductPrice.setTextSize(10);
                txtRelatedProductPrice.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                // Tapping anywhere on the card, image or text, opens ProductActivity with the
                // array below.
                productCardView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The receiver gets a bare array, so position is the only key: id, title,
                        // category_id, image, price, discount, quantity, category_title. Keep this
                        // order in step with whatever reads "PRODUCT".
                        String[] product =
                        {
                                String.valueOf(splashProduct.id),
                                splashProduct.title,
                                splashProduct.category_id,
                                splashProduct.image,
                                splashProduct.price,
                                splashProduct.discount,
                                splashProduct.quantity,
                                splashProduct.category_title,
                        };

                        start = new Intent(G.currentActivity, ProductActivity.class);
                        start.putExtra("PRODUCT", product);
                        startActivity(start);
                        G.currentActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    }
                });

                // Picasso loads the image off the main thread. default_pic shows while loading and
                // stays if the load fails.
                Picasso.with(G.context).load(splashProduct.image).placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(imageView);

                relatedProductLinear.addView(imageView);
                relatedProductLinear.addView(txtRelatedProductTitle);
                relatedProductLinear.addView(txtRelatedProductPrice);

                productCardView.addView(relatedProductLinear);

                // Cards are appended in list order. Child order inside the card, image then title
                // then price, is the vertical order on screen.
                liniHScrollOfferProducts.addView(productCardView);

            }
        }
    }
    //endregion

    //region initialize new products
    private void setNewProducts()
    {
        // Same card layout and price rules as setOfferProducts, fed from G.netSplashProduct and
        // placed in liniHScrollNewProducts.
        if(G.netSplashProduct.size() > 0)
        {
            ArrayList<String> productImages = new ArrayList<>();
            for (int i = 0; i < G.netSplashProduct.size(); i++)
            {
                // Final so each card's listener keeps its own product.
                final SplashProductStruct splashProduct = G.netSplashProduct.get(i);

                productImages.add(splashProduct.image);

                // Same 140 x 100 dp image box as the offer cards, so every strip shares one card
                // size.
                lpSplashProduct = new LinearLayout.LayoutParams(G.dpToPx(140), G.dpToPx(100));

                ImageView imageView = new ImageView(G.currentActivity);
                imageView.setId(i);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(lpSplashProduct);

                lpSplashProductCardView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                CardView productCardView = new CardView(G.currentActivity);
                productCardView.setCardElevation(0);
                productCardView.setRadius(8);
                lpSplashProductCardView.setMargins(12, 7, 12, 7);
                productCardView.setLayoutParams(lpSplashProductCardView);
                productCardView.setCardBackgroundColor(Color.parseColor("#ffffff"));

                lpSplashProductLinear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                LinearLayout relatedProductLinear = new LinearLayout(G.currentActivity);
                relatedProductLinear.setOrientation(LinearLayout.VERTICAL);
                relatedProductLinear.setLayoutParams(lpSplashProductLinear);

                lpSplashProductTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpSplashProductTitle.setMargins(2, 12, 2, 2);

                IranSansTextView txtRelatedProductTitle = new IranSansTextView(G.currentActivity);
                txtRelatedProductTitle.setId(i);
                txtRelatedProductTitle.setLayoutParams(lpSplashProductTitle);
                txtRelatedProductTitle.setText(splashProduct.title);
                txtRelatedProductTitle.setTextColor(Color.parseColor("#9e9e9e"));
                txtRelatedProductTitle.setTextSize(10);
                txtRelatedProductTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                txtRelatedProductTitle.setMaxLines(1);

                lpSplashProductPrice = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpSplashProductPrice.setMargins(2, 0, 2, 12);

                IranSansTextView txtRelatedProductPrice = new IranSansTextView(G.currentActivity);
                txtRelatedProductPrice.setId(i);
                txtRelatedProductPrice.setLayoutParams(lpSplashProductPrice);

                // Same price gating as the offer strip: with status "1", only logged-in users see
                // a number. Otherwise every card shows its price.
                if(G.product_price_status.equals("1"))
                {
                    if(G.loged_in)
                    {
                        if (splashProduct.discount.equals("0"))
                        {
                            txtRelatedProductPrice.setText(G.format_num(Integer.valueOf(splashProduct.price)) + " تومان");
                        }
                        else
                        {
                            // The discount is applied in long arithmetic and truncated. For
                            // example, 80000 at 25 percent gives 80000 − 20000 = 60000.
                            int price = Integer.valueOf(splashProduct.price) - (int) ((Integer.valueOf(splashProduct.price) * (long) Integer.valueOf(splashProduct.discount)) / 100);
                            txtRelatedProductPrice.setText(G.format_num(price) + " تومان");
                        }
                        txtRelatedProductPrice.setTextColor(Color.parseColor("#009900"));
                    }
                    else
                    {
                        txtRelatedProductPrice.setText("نمایش قیمت برای اعضا");
                        txtRelatedProductPrice.setTextColor(Color.parseColor("#d93d3d"));
                    }
                }
                else
                {
                    if (splashProduct.discount.equals("0"))
                    {
                        txtRelatedProductPrice.setText(G.format_num(Integer.valueOf(splashProduct.price)) + " تومان");
                    }
                    else
                    {
                        int price = Integer.valueOf(splashProduct.price) - (int) ((Integer.valueOf(splashProduct.price) * (long) Integer.valueOf(splashProduct.discount)) / 100);
                        txtRelatedProductPrice.setText(G.format_num(price) + " تومان");
                    }
                    txtRelatedProductPrice.setTextColor(Color.parseColor("#009900"));
                }


                txtRelatedProductPrice.setTextSize(10);
                txtRelatedProductPrice.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                productCardView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Uses the same field order as the offer strip's array, because the
                        // receiver reads PRODUCT only by position.
                        String[] product =
                        {
                                String.valueOf(splashProduct.id),
                                splashProduct.title,
                                splashProduct.category_id,
                                splashProduct.image,
                                splashProduct.price,
                                splashProduct.discount,
                                splashProduct.quantity,
                                splashProduct.category_title,
                        };

                        start = new Intent(G.currentActivity, ProductActivity.class);
                        start.putExtra("PRODUCT", product);
                        startActivity(start);
                        G.currentActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    }
                });

                // Falls back to default_pic while loading and on failure.
                Picasso.with(G.context).load(splashProduct.image).placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(imageView);

                relatedProductLinear.addView(imageView);
                relatedProductLinear.addView(txtRelatedProductTitle);
                relatedProductLinear.addView(txtRelatedProductPrice);

                productCardView.addView(relatedProductLinear);

                // Appended after any cards already present, so setData's clearing step is what
                // keeps a rebuild from showing duplicates.
                liniHScrollNewProducts.addView(productCardView);

            }
        }
    }
    //endregion

    //region initialize best selling products
    private void setBestSellingProducts()
    {
        // Same card layout and rules again, fed from G.netSplashBestSellingProducts and placed in
        // liniHScrollBestSelling.
        if(G.netSplashBestSellingProducts.size() > 0)
        {
            ArrayList<String> productImages = new ArrayList<>();
            for (int i = 0; i < G.netSplashBestSellingProducts.size(); i++)
            {
                // Captured as final so each listener opens the product it was built for.
                final SplashProductStruct splashProduct = G.netSplashBestSellingProducts.get(i);

                productImages.add(splashProduct.image);

                // The 140 x 100 dp image box matches the other two strips.
                lpSplashProduct = new LinearLayout.LayoutParams(G.dpToPx(140), G.dpToPx(100));

                ImageView imageView = new ImageView(G.currentActivity);
                imageView.setId(i);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(lpSplashProduct);

                lpSplashProductCardView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                CardView productCardView = new CardView(G.currentActivity);
                productCardView.setCardElevation(0);
                productCardView.setRadius(8);
                lpSplashProductCardView.setMargins(12, 7, 12, 7);
                productCardView.setLayoutParams(lpSplashProductCardView);
                productCardView.setCardBackgroundColor(Color.parseColor("#ffffff"));

                lpSplashProductLinear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                LinearLayout relatedProductLinear = new LinearLayout(G.currentActivity);
                relatedProductLinear.setOrientation(LinearLayout.VERTICAL);
                relatedProductLinear.setLayoutParams(lpSplashProductLinear);

                lpSplashProductTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpSplashProductTitle.setMargins(2, 12, 2, 2);

                IranSansTextView txtRelatedProductTitle = new IranSansTextView(G.currentActivity);
                txtRelatedProductTitle.setId(i);
                txtRelatedProductTitle.setLayoutParams(lpSplashProductTitle);
                txtRelatedProductTitle.setText(splashProduct.title);
                txtRelatedProductTitle.setTextColor(Color.parseColor("#9e9e9e"));
                txtRelatedProductTitle.setTextSize(10);
                txtRelatedProductTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                txtRelatedProductTitle.setMaxLines(1);

                lpSplashProductPrice = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpSplashProductPrice.setMargins(2, 0, 2, 12);

                IranSansTextView txtRelatedProductPrice = new IranSansTextView(G.currentActivity);
                txtRelatedProductPrice.setId(i);
                txtRelatedProductPrice.setLayoutParams(lpSplashProductPrice);

                // The price is shown, or replaced by the members-only label, under the same status
                // and login rules as the other strips.
                if(G.product_price_status.equals("1"))
                {
                    if(G.loged_in)
                    {
                        if (splashProduct.discount.equals("0"))
                        {
                            txtRelatedProductPrice.setText(G.format_num(Integer.valueOf(splashProduct.price)) + " تومان");
                        }
                        else
                        {
                            // For example, price 45000 with discount 10 shows 45000 − 4500 =
                            // 40500. An odd case such as 45001 at 10 percent deducts 4500, so
                            // 40501 is shown.
                            int price = Integer.valueOf(splashProduct.price) - (int) ((Integer.valueOf(splashProduct.price) * (long) Integer.valueOf(splashProduct.discount)) / 100);
                            txtRelatedProductPrice.setText(G.format_num(price) + " تومان");
                        }
                        txtRelatedProductPrice.setTextColor(Color.parseColor("#009900"));
                    }
                    else
                    {
                        txtRelatedProductPrice.setText("نمایش قیمت برای اعضا");
                        txtRelatedProductPrice.setTextColor(Color.parseColor("#d93d3d"));
                    }
                }
                else
                {
                    if (splashProduct.discount.equals("0"))
                    {
                        txtRelatedProductPrice.setText(G.format_num(Integer.valueOf(splashProduct.price)) + " تومان");
                    }
                    else
                    {
                        int price = Integer.valueOf(splashProduct.price) - (int) ((Integer.valueOf(splashProduct.price) * (long) Integer.valueOf(splashProduct.discount)) / 100);
                        txtRelatedProductPrice.setText(G.format_num(price) + " تومان");
                    }
                    txtRelatedProductPrice.setTextColor(Color.parseColor("#009900"));
                }

                txtRelatedProductPrice.setTextSize(10);
                txtRelatedProductPrice.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                productCardView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Keep this order identical to the other strips' arrays, since
                        // ProductActivity reads the same PRODUCT positions whichever strip was
                        // tapped.
                        String[] product =
                        {
                                String.valueOf(splashProduct.id),
                                splashProduct.title,
                                splashProduct.category_id,
                                splashProduct.image,
                                splashProduct.price,
                                splashProduct.discount,
                                splashProduct.quantity,
                                splashProduct.category_title,
                        };

                        start = new Intent(G.currentActivity, ProductActivity.class);
                        start.putExtra("PRODUCT", product);
                        startActivity(start);
                        G.currentActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    }
                });

                Picasso.with(G.context).load(splashProduct.image).placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(imageView);

                relatedProductLinear.addView(imageView);
                relatedProductLinear.addView(txtRelatedProductTitle);
                relatedProductLinear.addView(txtRelatedProductPrice);

                productCardView.addView(relatedProductLinear);

                // Appended in list order; the RTL direction set in onCreateView puts the first
                // card at the right edge.
                liniHScrollBestSelling.addView(productCardView);

            }
        }
    }
    //endregion

    private void setData()
    {
        //region card view new products
        if(liniHScrollNewProducts != null)
        {
            // Each strip is emptied before it is rebuilt, because setData runs on every visible
            // hint and the builders only append.
            liniHScrollNewProducts.removeAllViewsInLayout();
            if(G.netSplashProduct.size() > 0)
            {
                setNewProducts();

                // The new-products section and its divider line appear only when the list has
                // entries. txtMessage shows in their place when the list is empty, regardless of
                // the other lists.
                liniNewProducts.setVisibility(View.VISIBLE);
                lineNewProducts.setVisibility(View.VISIBLE);
                txtMessage.setVisibility(View.GONE);
            }
            else
            {
                liniNewProducts.setVisibility(View.GONE);
                lineNewProducts.setVisibility(View.GONE);
                txtMessage.setVisibility(View.VISIBLE);

            }
        }

        //endregion

        //region card view best selling products
        if(liniHScrollBestSelling != null)
        {
            // The best-selling strip is cleared and rebuilt the same way, and its section and
            // divider are hidden when the list is empty.
            liniHScrollBestSelling.removeAllViewsInLayout();
            if(G.netSplashBestSellingProducts.size() > 0)
            {
                setBestSellingProducts();

                liniBestSelling.setVisibility(View.VISIBLE);
                lineBestSellingProducts.setVisibility(View.VISIBLE);
            }
            else
            {
                liniBestSelling.setVisibility(View.GONE);
                lineBestSellingProducts.setVisibility(View.GONE);
            }
        }
        //endregion

        //region card view offer products
        if(liniHScrollOfferProducts != null)
        {
            // The offer strip is handled likewise. An empty G.netSplashOfferProduct hides only the
            // offer section and line.
            liniHScrollOfferProducts.removeAllViewsInLayout();
            if(G.netSplashOfferProduct.size() > 0)
            {
                setOfferProducts();

                liniOfferProducts.setVisibility(View.VISIBLE);
                lineOfferProducts.setVisibility(View.VISIBLE);
            }
            else
            {
                liniOfferProducts.setVisibility(View.GONE);
                lineOfferProducts.setVisibility(View.GONE);
            }
        }
        //endregion

        //region set articles data
        if (liniArticles != null)
        {
            // The article list is not rebuilt, because its adapter already holds
            // G.netSplashArticle. It is asked to redraw, and the whole section is hidden when the
            // list is empty.
            if (G.netSplashArticle.size() > 0)
            {
                articleAdapter.notifyDataSetChanged();
                liniArticles.setVisibility(View.VISIBLE);
            }
            else
                liniArticles.setVisibility(View.GONE);
        }

        //endregion
    }
}
