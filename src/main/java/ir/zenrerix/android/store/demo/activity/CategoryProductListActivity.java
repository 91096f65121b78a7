/*
 * Shows one store category: a header image with a parallax effect, an optional list of
 * sub-categories, and a product list that grows one page at a time as the user scrolls. For a
 * "main" list, getCategory fetches the sub-categories first and then calls getProduct. Any other
 * list type goes straight to getProduct. Pull-to-refresh, retry and re-sorting reset the paging
 * fields and start again from page 1. The results land in shared lists on G, which the adapters
 * already wrap, so each reply clears or appends to those lists and then notifies the adapters.
 */
package ir.zenrerix.android.store.demo.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nineoldandroids.view.ViewHelper;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.ProgressView;
import com.squareup.picasso.Picasso;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.adapter.ProductAdapter;
import ir.zenrerix.android.store.demo.adapter.SubCategoryAdapter;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.ExpandableHeightListView;
import ir.zenrerix.android.store.demo.helper.IranSansButton;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.helper.ObservableStickyScrollView;
import ir.zenrerix.android.store.demo.struct.CategoryStruct;
import ir.zenrerix.android.store.demo.struct.ProductStruct;
import ir.zenrerix.android.store.demo.webservice.webService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.egslava.blurredview.BlurredImageView;

/**
 * Category screen: a header image with a parallax effect, an optional sub-category list and a
 * product list that loads one page at a time. Paging, pull-to-refresh, retry and re-sorting all go
 * through getProduct. Only one request runs at a time, guarded by requestRunning.
 */
public class CategoryProductListActivity
        extends ActivityEnhanced
        implements View.OnClickListener,
                    ObservableScrollViewCallbacks {
    private ObservableStickyScrollView scrollView;
    private ProgressView progressBar;
    private ProgressBar progressBar2;
    private SwipeRefreshLayout swipeRefreshingLayout;
    private LinearLayout liniBtnBack,btnRetry;
    private IranSansTextView txtMessage, txtTitle,txtCategoryDescription,txtSort;
    private BlurredImageView imgCategory;
    private android.widget.LinearLayout liniMessage,liniMain,liniCategory,liniProducts,btnSort;
    private RelativeLayout liniImage;
    /**
     * Both lists are expanded to their full height inside the scroll view, so paging is driven by
     * the scroll view's position rather than by the lists themselves.
     */
    private ExpandableHeightListView lstSubCategory,lstProduct ;
    /**
     * Set when a request starts, and every response, error and parse-failure path must clear it.
     * Otherwise getCategory and getProduct silently do nothing from then on.
     */
    private boolean requestRunning = false;
    /**
     * Both adapters wrap shared lists on G. Each reply refills those same lists in place and then
     * calls notifyDataSetChanged, so new adapters are never built.
     */
    private ArrayAdapter subCategoryAdapter,productAdapter;
    /**
     * Extras from the launching intent. The five CATEGORY_* and LIST_TYPE strings below are copied
     * out of them in activitySet.
     */
    private Bundle extras=null;
    /**
     * These buttons live inside dlgSort's layout, not in the activity layout, so they are looked
     * up through the dialog.
     */
    private IranSansButton btnSortNews,btnSortOffer,btnSortSell,btnSortVisit,btnSortLth,btnSortHtL;
    private View sortTopLine;
    private Dialog dlgSort;

    /**
     * strListType picks the mode: "main" loads sub-categories and then products, and anything else
     * loads products only. strID forms part of both request paths.
     */
    private String strID=null, strTitle=null, strImage=null, strDescription=null,strListType=null;
    /**
     * One-based page number sent in the product request path. It goes up by one on each
     * bottom-of-list load and is set back to 1 on refresh, retry and sort.
     */
    private int page=1;
    private double mParallaxImageHeight;


    /**
     * Holds the most recently started request task. A new one is built for every fetch.
     */
    private webService wb;
    /**
     * swipeRefresh marks a pull-to-refresh load, which keeps the current content on screen instead
     * of swapping in the full-screen progress view. bottomReached marks a next-page load, which
     * makes getProduct append rather than replace.
     */
    private boolean swipeRefresh = false,bottomReached=false;
    /**
     * Scroll offset at which the last next-page load fired. A further page is requested only when
     * the user scrolls past this point.
     */
    private int lastBottomPosition=0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_product_list);

        // dialogInit must run before xmlInit, because xmlInit looks up the sort buttons through
        // dlgSort; a null dialog would fail there.
        dialogInit();
        xmlInit();
        activitySet();
    }
    private void xmlInit(){

        txtTitle = (IranSansTextView) findViewById(R.id.txtTitle);
        txtCategoryDescription = (IranSansTextView) findViewById(R.id.txtCategoryDescription);
        liniBtnBack = (LinearLayout) findViewById(R.id.liniBtnBack);
        progressBar = (ProgressView) findViewById(R.id.progressBar);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        swipeRefreshingLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshingLayout);
        lstProduct = (ExpandableHeightListView) findViewById(R.id.lstProduct);
        lstSubCategory = (ExpandableHeightListView) findViewById(R.id.lstSubCategory);
        btnRetry = (LinearLayout) findViewById(R.id.btnRetry);
        imgCategory = (BlurredImageView) findViewById(R.id.imgCategory);
        liniMessage = (android.widget.LinearLayout) findViewById(R.id.liniMessage);
        liniMain = (android.widget.LinearLayout) findViewById(R.id.liniMain);
        liniCategory = (android.widget.LinearLayout) findViewById(R.id.liniCategory);
        liniProducts = (android.widget.LinearLayout) findViewById(R.id.liniProducts);
        btnSort = (android.widget.LinearLayout) findViewById(R.id.btnSort);
        txtMessage = (IranSansTextView) findViewById(R.id.txtMessage);
        txtSort = (IranSansTextView) findViewById(R.id.txtSort);
        scrollView = (ObservableStickyScrollView) findViewById(R.id.scrollView);
        liniImage = (RelativeLayout) findViewById(R.id.liniImage);
        btnSortNews = (IranSansButton)dlgSort.findViewById(R.id.btnSortNews);
        btnSortOffer = (IranSansButton)dlgSort.findViewById(R.id.btnSortOffer);
        btnSortSell = (IranSansButton)dlgSort.findViewById(R.id.btnSortSell);
        btnSortVisit = (IranSansButton)dlgSort.findViewById(R.id.btnSortVisit);
        btnSortLth = (IranSansButton)dlgSort.findViewById(R.id.btnSortLth);
        btnSortHtL = (IranSansButton)dlgSort.findViewById(R.id.btnSortHtL);
        sortTopLine = findViewById(R.id.sortTopLine);
    }


    private void activitySet(){

        // Each extra is copied only when it is present, so a missing one leaves its field null.
        extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("CATEGORY_ID")!= null) {
                strID = extras.getString("CATEGORY_ID");
            }
            if (extras.getString("CATEGORY_TITLE")!= null) {
                strTitle = extras.getString("CATEGORY_TITLE");
            }
            if (extras.getString("CATEGORY_IMAGE")!= null) {
                strImage = extras.getString("CATEGORY_IMAGE");
            }
            if (extras.getString("CATEGORY_DESCRIPTION")!= null) {
                strDescription = extras.getString("CATEGORY_DESCRIPTION");
            }
            if (extras.getString("LIST_TYPE")!= null) {
                strListType = extras.getString("LIST_TYPE");
            }

        }

        // Routes scroll events to onScrollChanged, which drives both the parallax header and the
        // loading of further pages.
        scrollView.setScrollViewCallbacks(this);

        liniBtnBack.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        btnSort.setOnClickListener(this);
        btnSortNews.setOnClickListener(this);
        btnSortOffer.setOnClickListener(this);
        btnSortSell.setOnClickListener(this);
        btnSortVisit.setOnClickListener(this);
        btnSortLth.setOnClickListener(this);
        btnSortHtL.setOnClickListener(this);


                // Each visit starts with sort code "0", the same code the first sort button sets.
                G.sortType = "0";

        txtTitle.setText("لیست " + strTitle);

        txtCategoryDescription.setText(strDescription);

        // strListType is dereferenced here without a null check, so the intent must carry
        // LIST_TYPE. Any value other than "main" is treated as a product-only list that uses
        // G.netSubProducts.
        if (strListType.equals("main")){
            subCategoryAdapter = new SubCategoryAdapter(G.netSubCategory);
            lstSubCategory.setAdapter(subCategoryAdapter);
            lstSubCategory.setExpanded(true);

            productAdapter = new ProductAdapter(G.netProducts);
            lstProduct.setAdapter(productAdapter);
            lstProduct.setExpanded(true);
        }else{
            lstSubCategory.setVisibility(View.GONE);

            productAdapter = new ProductAdapter(G.netSubProducts);
            lstProduct.setAdapter(productAdapter);
            lstProduct.setExpanded(true);
        }

        // Shows the default picture while loading and if loading fails. Only on success does it
        // set the blurred view's radius to 1.
        Picasso.with(G.context).load(strImage)
                .placeholder(R.mipmap.default_pic)
                .error(R.mipmap.default_pic)
                .into(imgCategory, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        imgCategory.setRadius(1);
                    }

                    @Override
                    public void onError() {

                    }
                });

        swipeRefreshingLayout.setColorSchemeResources(R.color.orange,R.color.green,R.color.blue);
        swipeRefreshingLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a running request would be dropped by the requestRunning guard
                // anyway, so the spinner is just stopped. Otherwise the paging state is reset to
                // page 1 and swipeRefresh is set so the visible content stays in place while
                // reloading.
                if (!requestRunning) {
                    swipeRefresh = true;
                    bottomReached = false;
                    lastBottomPosition = 0;
                    page = 1;
                    getCategoryOrProduct();
                }else{
                    swipeRefreshingLayout.setRefreshing(false);
                }
            }
        });

        mParallaxImageHeight = G.dpToPx(170) + 88;
        getCategoryOrProduct();
    }

    /**
     * For "main", getCategory chains into getProduct after its own reply. For other lists only
     * products are fetched.
     */
    private void getCategoryOrProduct(){
        if (strListType.equals("main")) {
            getCategory();
        }else{
            getProduct();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.liniBtnBack:
                // Finishes whatever activity G.currentActivity holds and plays the same left-slide
                // transition as onBackPressed.
                G.currentActivity.finish();
                overridePendingTransition(R.anim.left_slide_in,R.anim.left_slide_out);
                break;
            case R.id.btnRetry:
                // Unlike pull-to-refresh, retry leaves swipeRefresh false, so the sections are
                // hidden and the central progress view is shown while the first page reloads.
                swipeRefresh = false;
                bottomReached = false;
                lastBottomPosition = 0;
                page = 1;
                getCategoryOrProduct();
                break;
            case R.id.btnSort:
                // Sorting is only offered while no request is running. A sort started during a
                // load would otherwise be swallowed by getProduct's guard.
                if (!requestRunning)
                    dlgSort.show();
                break;
            // Each sort button stores its code ("0" to "5") in G.sortType, updates the label in
            // txtSort, tells the sticky scroll view that its sticky part changed, and reloads
            // products from page 1.
            case R.id.btnSortNews:
                G.sortType="0";
                txtSort.setText("جدیدترین");
                scrollView.notifyStickyAttributeChanged();
                getSortedProducts();
                break;
            case R.id.btnSortOffer:
                G.sortType="1";
                txtSort.setText("پیشنهاد ویژه");
                scrollView.notifyStickyAttributeChanged();
                getSortedProducts();
                break;
            case R.id.btnSortSell:
                G.sortType="2";
                txtSort.setText("پرفروش ترین");
                scrollView.notifyStickyAttributeChanged();
                getSortedProducts();
                break;
            case R.id.btnSortVisit:
                G.sortType="3";
                txtSort.setText("پربازدیدترین");
                scrollView.notifyStickyAttributeChanged();
                getSortedProducts();
                break;
            case R.id.btnSortLth:
                G.sortType="4";
                txtSort.setText("قیمت کم به زیاد");
                scrollView.notifyStickyAttributeChanged();
                getSortedProducts();
                break;
            case R.id.btnSortHtL:
                G.sortType="5";
                txtSort.setText("قیمت زیاد به کم");
                scrollView.notifyStickyAttributeChanged();
                getSortedProducts();
                break;

        }
    }


    /**
     * Loads the sub-categories of strID and then hands off to getProduct. It does nothing while
     * another request is running.
     */
    private void getCategory(){
        if (!requestRunning) {
            requestRunning = true;
            btnRetry.setVisibility(View.VISIBLE);


            // On a first load or retry the old sections are hidden behind the progress view. A
            // pull-to-refresh keeps them visible.
            if (!swipeRefresh){
                liniCategory.setVisibility(View.GONE);
                liniProducts.setVisibility(View.GONE);
                liniMessage.setVisibility(View.GONE);

                progressBar.setVisibility(View.VISIBLE);
            }



            wb = new webService() {
                @Override
                protected String doInBackground(String... strings) {
                    // The success listener parses the reply and the error listener handles a
                    // failed request. Both end by clearing requestRunning.
                    Get(new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    if (!G.published)
                                        Log.d("response", response);

                                    JSONObject jsonBody = null;

                                    try {
                                        jsonBody = new JSONObject(response);

                                        // The status is compared as the string "true", so a reply
                                        // with any other status value takes the message branch
                                        // below.
                                        if (jsonBody.getString("status").equals("true")) {
                                            try {
                                                // The sub-category list is cleared before parsing,
                                                // so a reply replaces any earlier entries rather
                                                // than adding to them.
                                                G.netSubCategory.clear();

                                                // The "category" value is read as a string and
                                                // parsed again as an array. Each item must have an
                                                // integer id and string fields, or the inner catch
                                                // fires.
                                                JSONArray jsonArray = new JSONArray(jsonBody.getString("category"));

                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jSubBody = jsonArray.getJSONObject(i);
                                                    CategoryStruct cs = new CategoryStruct();

                                                    cs.id = jSubBody.getInt("id");
                                                    cs.title = jSubBody.getString("title");
                                                    cs.description = jSubBody.getString("description");
                                                    cs.parent_id = jSubBody.getString("parent_id");
                                                    cs.image = jSubBody.getString("image");

                                                    G.netSubCategory.add(cs);
                                                }


                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                requestRunning = false;
                                            } finally {
                                                // Must be cleared before getProduct below.
                                                // getProduct does nothing while requestRunning is true.
                                                requestRunning = false;

                                                // Reloads the header image on each successful
                                                // category reply, with the same placeholder and
                                                // radius handling as in activitySet.
                                                Picasso.with(G.context).load(strImage)
                                                        .placeholder(R.mipmap.default_pic)
                                                        .error(R.mipmap.default_pic)
                                                        .into(imgCategory, new com.squareup.picasso.Callback() {
                                                            @Override
                                                            public void onSuccess() {
                                                                imgCategory.setRadius(1);

                                                            }

                                                            @Override
                                                            public void onError() {

                                                            }
                                                        });

                                                // swipeRefresh is still set at this point during a
                                                // pull-to-refresh, so getProduct keeps the content
                                                // visible too. getProduct is also what finally stops
                                                // the refresh spinner.
                                                getProduct();
                                            }
                                        } else {
                                            // A non-true status must still carry a "message"
                                            // string; if it is missing, getString throws and the
                                            // outer catch handles it.
                                            String error_msg = jsonBody.getString("message");

                                            progressBar.setVisibility(View.GONE);
                                            liniCategory.setVisibility(View.GONE);
                                            liniMessage.setVisibility(View.VISIBLE);
                                            swipeRefreshingLayout.setRefreshing(false);
                                            swipeRefresh = false;


                                            // The server's own message is shown only when
                                            // G.published is false. A published build shows a
                                            // fixed text instead.
                                            if (!G.published) {
                                                txtMessage.setText(error_msg);
                                            }else{
                                                txtMessage.setText("خطا در دریافت اطلاعات");
                                            }
                                            requestRunning = false;

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                        progressBar.setVisibility(View.GONE);
                                        liniCategory.setVisibility(View.GONE);
                                        liniMessage.setVisibility(View.VISIBLE);
                                        swipeRefreshingLayout.setRefreshing(false);
                                        swipeRefresh = false;


                                        if (!G.published) {
                                            txtMessage.setText(e.toString());
                                        }else{
                                            txtMessage.setText("خطا در دریافت اطلاعات");
                                        }
                                        requestRunning = false;

                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();

                                    progressBar.setVisibility(View.GONE);
                                    liniCategory.setVisibility(View.GONE);
                                    liniMessage.setVisibility(View.VISIBLE);
                                    swipeRefreshingLayout.setRefreshing(false);
                                    swipeRefresh = false;


                                    if (!G.published) {
                                        txtMessage.setText(error.toString());
                                    }else{
                                        txtMessage.setText("خطا در دریافت اطلاعات");
                                    }

                                    requestRunning = false;
                                }
                            }, "category/" + strID
                    );

                    return null;
                }
            };

            wb.execute();
        }
    }


    /**
     * Fetches one page of products for strID. On a bottom-reached load it appends to the current
     * list; otherwise it replaces the list. It does nothing while another request is running.
     */
    private void getProduct(){

        if (!requestRunning) {
            requestRunning = true;
            btnRetry.setVisibility(View.VISIBLE);

            // The full-screen loading state is used only for a first load, retry or sort.
            // Next-page loads show progressBar2 instead, and refreshes keep the list on screen.
            if (!bottomReached && !swipeRefresh){
                liniCategory.setVisibility(View.GONE);
                liniProducts.setVisibility(View.GONE);
                liniMessage.setVisibility(View.GONE);

                progressBar.setVisibility(View.VISIBLE);
            }


            wb = new webService() {
                @Override
                protected String doInBackground(String... strings) {
                    Get(new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    if (!G.published)
                                        Log.d("response", response);

                                    JSONObject jsonBody = null;

                                    try {
                                        jsonBody = new JSONObject(response);

                                        if (jsonBody.getString("status").equals("true")) {
                                            try {
                                                // Only a page-1 load clears the list. A next-page
                                                // load appends, so after pages 1 and 2 of 10 items
                                                // each the list holds 20.
                                                if (!bottomReached){
                                                    if (strListType.equals("main")){
                                                        G.netProducts.clear();
                                                    }else {
                                                        G.netSubProducts.clear();
                                                    }
                                                }

                                                // Each product needs an integer id and eight string
                                                // fields; a missing one throws, and the items parsed
                                                // so far are kept.
                                                JSONArray jsonArray = new JSONArray(jsonBody.getString("product"));

                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jSubBody = jsonArray.getJSONObject(i);
                                                    ProductStruct ps = new ProductStruct();

                                                    ps.id = jSubBody.getInt("id");
                                                    ps.title = jSubBody.getString("title");
                                                    ps.category_id = jSubBody.getString("category_id");
                                                    ps.category_title = jSubBody.getString("category_title");
                                                    ps.image = jSubBody.getString("image");
                                                    ps.price = jSubBody.getString("price");
                                                    ps.discount = jSubBody.getString("discount");
                                                    ps.quantity = jSubBody.getString("quantity");
                                                    ps.visits = jSubBody.getString("visits");

                                                    if (strListType.equals("main")) {
                                                        G.netProducts.add(ps);
                                                    }else{
                                                        G.netSubProducts.add(ps);
                                                    }
                                                }


                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                requestRunning = false;
                                            } finally {
                                                // This finally block runs on both full and partial
                                                // parses. It always stops both progress bars and the
                                                // refresh spinner, then shows the list or the empty
                                                // message.
                                                swipeRefreshingLayout.setRefreshing(false);

                                                progressBar.setVisibility(View.GONE);
                                                progressBar2.setVisibility(View.GONE);

                                                // The sub-category section is shown whenever
                                                // G.netSubCategory has entries, whichever list type
                                                // is active.
                                                if (G.netSubCategory.size() > 0) {
                                                    liniCategory.setVisibility(View.VISIBLE);
                                                    sortTopLine.setVisibility(View.VISIBLE);
                                                }


                                                if (strListType.equals("main")){
                                                    // After an empty next page the appended list is
                                                    // still non-empty, so the products stay visible.
                                                    // Because lastBottomPosition keeps the old offset
                                                    // and the page cannot scroll further, no further
                                                    // page is requested until a reset.
                                                    if (G.netProducts.size() > 0) {

                                                        productAdapter.notifyDataSetChanged();
                                                        subCategoryAdapter.notifyDataSetChanged();

                                                        liniProducts.setVisibility(View.VISIBLE);
                                                        liniMessage.setVisibility(View.GONE);

                                                        // The fade-in plays only when the list was replaced,
                                                        // not when a page was appended.
                                                        if (!bottomReached)
                                                            liniMain.startAnimation(G.animAlpha);
                                                    } else {
                                                        liniProducts.setVisibility(View.GONE);

                                                        liniMessage.setVisibility(View.VISIBLE);
                                                        liniMessage.startAnimation(G.animAlpha);
                                                        sortTopLine.setVisibility(View.GONE);

                                                        // An empty product list with sub-categories present
                                                        // shows a prompt to pick a sub-category and hides
                                                        // retry. With no sub-categories it shows a
                                                        // no-products text instead.
                                                        if (G.netSubCategory.size() > 0) {
                                                            txtMessage.setText("لطفا یکی از زیر دسته های بالا را انتخاب کنید");
                                                            btnRetry.setVisibility(View.GONE);
                                                        } else {
                                                            txtMessage.setText("محصولی در این دسته بندی یافته نشد");
                                                        }
                                                    }
                                                } else {
                                                    // Product-only lists never show the sub-category
                                                    // list, so it is hidden again on every reply.
                                                    lstSubCategory.setVisibility(View.GONE);
                                                    if (G.netSubProducts.size() > 0){
                                                        productAdapter.notifyDataSetChanged();

                                                        liniProducts.setVisibility(View.VISIBLE);
                                                        lstProduct.setVisibility(View.VISIBLE);
                                                        liniMessage.setVisibility(View.GONE);
                                                    }else {
                                                        liniProducts.setVisibility(View.GONE);

                                                        liniMessage.setVisibility(View.VISIBLE);
                                                        liniMessage.startAnimation(G.animAlpha);
                                                        sortTopLine.setVisibility(View.GONE);

                                                        txtMessage.setText("محصولی در این دسته بندی یافته نشد");
                                                    }
                                                }
                                                // Clearing these three flags last makes the next
                                                // scroll, refresh or sort able to start a new
                                                // request.
                                                bottomReached = false;
                                                swipeRefresh = false;
                                                requestRunning = false;
                                            }
                                        } else {
                                            // A non-true status hides the whole product section,
                                            // even on a next-page load, and shows the message view
                                            // in its place.
                                            String error_msg = jsonBody.getString("message");

                                            progressBar.setVisibility(View.GONE);
                                            liniProducts.setVisibility(View.GONE);
                                            liniMessage.setVisibility(View.VISIBLE);
                                            swipeRefreshingLayout.setRefreshing(false);
                                            progressBar2.setVisibility(View.GONE);


                                            if (!G.published) {
                                                txtMessage.setText(error_msg);
                                            }else{
                                                txtMessage.setText("خطا در دریافت اطلاعات");
                                            }


                                            bottomReached = false;
                                            swipeRefresh = false;

                                            requestRunning = false;

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                        progressBar.setVisibility(View.GONE);
                                        liniProducts.setVisibility(View.GONE);
                                        liniMessage.setVisibility(View.VISIBLE);
                                        swipeRefreshingLayout.setRefreshing(false);
                                        progressBar2.setVisibility(View.GONE);


                                        if (!G.published) {
                                            txtMessage.setText(e.toString());
                                        }else{
                                            txtMessage.setText("خطا در دریافت اطلاعات");
                                        }


                                        bottomReached = false;
                                        swipeRefresh = false;

                                        requestRunning = false;

                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();

                                    progressBar.setVisibility(View.GONE);
                                    liniProducts.setVisibility(View.GONE);
                                    liniMessage.setVisibility(View.VISIBLE);
                                    swipeRefreshingLayout.setRefreshing(false);
                                    progressBar2.setVisibility(View.GONE);


                                    if (!G.published) {
                                        txtMessage.setText(error.toString());
                                    }else{
                                        txtMessage.setText("خطا در دریافت اطلاعات");
                                    }


                                    bottomReached = false;
                                    swipeRefresh = false;

                                    requestRunning = false;
                                }
                            }, "categoryproducts/" + strID + "/" + page
                    );

                    return null;
                }
            };

            wb.execute();
        }
    }


    @SuppressLint("NewApi")
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // The header moves at half the scroll speed: a scrollY of 300 shifts it by 150.
        ViewHelper.setTranslationY(liniImage, scrollY / 2);

        // load the next page once the bottom of the list is reached
        if (!scrollView.canScrollVertically(0) && scrollY!=0 && !requestRunning && !bottomReached && scrollY > lastBottomPosition && !swipeRefresh){
            // All six conditions must hold. scrollY != 0 stops a list too short to scroll from
            // firing at once, and scrollY > lastBottomPosition stops repeat loads at the same
            // spot. For example, a load fired at 1200 allows the next only once content has grown
            // and the user scrolls past 1200.
            bottomReached = true;
            swipeRefresh = false;
            lastBottomPosition = scrollY;

            progressBar2.setVisibility(View.VISIBLE);
            progressBar2.startAnimation(G.animAlpha);

            // page is advanced before the call, so the request path carries the next page number.
            // bottomReached, set above, makes getProduct append instead of replace.
            page++;

            getProduct();

        }
    }

    /**
     * Required by ObservableScrollViewCallbacks. Touch-down needs no handling here.
     */
    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Required by ObservableScrollViewCallbacks. Only onScrollChanged is used.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }


    /**
     * Builds the sort dialog once per activity. It has no title bar, a transparent window
     * background so only the sort_dlg layout shows, and a custom window animation.
     */
    private  void dialogInit(){
        dlgSort = new Dialog(this);
        dlgSort.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgSort.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlgSort.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dlgSort.setContentView(R.layout.sort_dlg);
    }


    /**
     * Closes the dialog and reloads products from page 1 with the sort code already stored in
     * G.sortType. It calls getProduct directly, so sub-categories are not fetched again.
     */
    private void getSortedProducts(){
        dlgSort.dismiss();

        bottomReached = false;
        swipeRefresh = false;
        lastBottomPosition = 0;
        page = 1;

        getProduct();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same left-slide transition as the on-screen back button.
        overridePendingTransition(R.anim.left_slide_in,R.anim.left_slide_out);
    }
}
