/*
 * Shows a paged product list in one of three modes picked from the intent extras: the whole
 * catalogue, the liked products, or the results of a search. Each mode has its own loader. A
 * loader sends one GET with the current page number, turns the returned JSON into ProductStruct
 * rows in the shared list G.netMoreProducts, and the adapter displays that list. The fields page,
 * bottomReached, swipeRefresh and requestRunning tie the first load, pull-to-refresh, retry, the
 * scroll-to-end page loads and the sort changes together. When bottomReached is set, a load
 * appends to the rows already shown; otherwise it clears them first. Every success and error path
 * resets the flags so the next load can start.
 */
package ir.zenrerix.android.store.demo.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.ProgressView;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.adapter.ProductAdapter;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansButton;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.struct.ProductStruct;
import ir.zenrerix.android.store.demo.webservice.webService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends ActivityEnhanced implements View.OnClickListener {

    /**
     * Task for the most recent request. Each loader replaces it with a new anonymous webService
     * and starts it.
     */
    private webService wb;

    /**
     * Built over G.netMoreProducts, so the parse loops fill the adapter's data directly, and
     * notifyDataSetChanged makes the new rows show.
     */
    private ArrayAdapter productAdapter;

    /**
     * Intent extras, read once in activitySet. They may be null when the screen is opened without
     * any.
     */
    private Bundle extras;

    /**
     * Sort dialog built by dialogInit. Its layout holds the six sort buttons, which are all wired
     * to onClick.
     */
    private Dialog dlgSort;

    /**
     * liniMessage holds txtMessage and is shown for errors and for an empty result. liniSort is
     * the sort row, which is hidden in liked and search modes.
     */
    private android.widget.LinearLayout liniProducts, liniMessage, liniSort;
    private LinearLayout btnRetry;
    private RelativeLayout liniImage;
    private LinearLayout liniBtnBack;
    private android.widget.LinearLayout btnSort;
    /**
     * Wraps the product list and is shown or hidden as one unit. Loaders hide it while a fresh
     * load runs or when a message is shown.
     */
    private SwipeRefreshLayout swipeRefreshingLayout;

    private IranSansTextView txtMessage, txtSort, txtTitle;
    private IranSansButton btnSortNews, btnSortOffer, btnSortSell, btnSortVisit, btnSortLth, btnSortHtL;

    private ListView lstProduct;

    private View sortTopLine;

    /**
     * progressBar is the full-screen indicator for fresh loads. progressBar2 is shown only while a
     * further page loads at the bottom of the list.
     */
    private ProgressView progressBar;
    private ProgressBar progressBar2;

    /**
     * One-based page number added to the end of each request path. Refresh, retry and sort set it
     * back to 1; reaching the end of the list increments it.
     */
    private int page = 1;

    /**
     * Guard that allows only one request at a time on this screen. Every exit path of a response
     * or error handler must set it back to false, or no later load can start.
     */
    private boolean requestRunning = false;
    /**
     * True while a pull-to-refresh load runs. It makes the loader keep the current list on screen
     * and stops scroll-triggered page loads.
     */
    private boolean swipeRefresh = false;
    /**
     * True while a further page loads. It tells the response handler to append rows instead of
     * clearing G.netMoreProducts, and it keeps the list visible during the load.
     */
    private boolean bottomReached = false;
    /**
     * Reset to 0 together with page on refresh, retry and sort.
     */
    private int lastBottomPosition = 0;

    /**
     * Sort code taken from the SORT_TYPE extra. When it stays empty, activitySet uses the default
     * "0".
     */
    private String sortType = "";

    /**
     * Mode flags from the extras. If both are set, liked mode wins, because every dispatch checks
     * liked_list first.
     */
    private boolean liked_list = false;
    private boolean searched_list = false;
    /**
     * Search text from the extras. It appears in the title and, with spaces changed to
     * underscores, in the search request path.
     */
    private String searched_string = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // dialogInit must run before xmlInit, because xmlInit looks up the sort buttons inside
        // dlgSort. xmlInit must run before activitySet, which uses every view it finds.
        super.onCreate(savedInstanceState);
        // The layout must be inflated before xmlInit can find the activity's views.
        setContentView(R.layout.activity_product_list);

        dialogInit();
        xmlInit();
        activitySet();
    }


    /**
     * Finds every view the screen uses and stores it in a field. The activity views come from the
     * content view, and the sort buttons come from the dialog's own layout.
     */
    private void xmlInit() {
        txtTitle = (IranSansTextView) findViewById(R.id.txtTitle);
        liniBtnBack = (LinearLayout) findViewById(R.id.liniBtnBack);

        progressBar = (ProgressView) findViewById(R.id.progressBar);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);

        lstProduct = (ListView) findViewById(R.id.lstProduct);
        swipeRefreshingLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshingLayout);

        btnRetry = (LinearLayout) findViewById(R.id.btnRetry);

        liniMessage = (android.widget.LinearLayout) findViewById(R.id.liniMessage);
        liniProducts = (android.widget.LinearLayout) findViewById(R.id.liniProducts);
        btnSort = (android.widget.LinearLayout) findViewById(R.id.btnSort);

        txtMessage = (IranSansTextView) findViewById(R.id.txtMessage);
        txtSort = (IranSansTextView) findViewById(R.id.txtSort);
        liniImage = (RelativeLayout) findViewById(R.id.liniImage);

        btnSortNews = (IranSansButton) dlgSort.findViewById(R.id.btnSortNews);
        btnSortOffer = (IranSansButton) dlgSort.findViewById(R.id.btnSortOffer);
        btnSortSell = (IranSansButton) dlgSort.findViewById(R.id.btnSortSell);
        btnSortVisit = (IranSansButton) dlgSort.findViewById(R.id.btnSortVisit);
        btnSortLth = (IranSansButton) dlgSort.findViewById(R.id.btnSortLth);
        btnSortHtL = (IranSansButton) dlgSort.findViewById(R.id.btnSortHtL);

        sortTopLine = findViewById(R.id.sortTopLine);

        liniSort = (android.widget.LinearLayout) findViewById(R.id.liniSort);
    }

    /**
     * Reads the extras to pick the mode and the sort, wires the click listeners, sets the title,
     * binds the adapter, installs the refresh and scroll listeners, and starts the first load. The
     * adapter is bound before that load so the response handler has something to notify.
     */
    private void activitySet() {
        extras = getIntent().getExtras();
        if (extras != null) {
            // getString returns null for a missing key, so sortType keeps its default of "" when
            // no sort is passed.
            if (extras.getString("SORT_TYPE") != null) {
                sortType = extras.getString("SORT_TYPE");
            }
            // getBoolean returns false for a missing key, so a mode turns on only when the extra
            // is explicitly true.
            if (extras.getBoolean("LIKED_LIST")) {
                liked_list = true;
            }
            if (extras.getBoolean("SEARCHED_LIST")) {
                searched_list = true;
            }
            if (extras.getString("SEARCHED_STRING") != null) {
                searched_string = extras.getString("SEARCHED_STRING");
            }
        }

        // Copies a passed sort into the static G.sortType and shows the label for it. For example,
        // SORT_TYPE "2" gives G.sortType "2" and the same text btnSortSell sets. Codes other than
        // 0, 1 and 2 are stored but leave txtSort unchanged.
        if (!sortType.equals("")) {
            G.sortType = sortType;
            switch (G.sortType) {
                case "1":
                    txtSort.setText("پیشنهاد ویژه");
                    break;
                case "0":
                    txtSort.setText("جدیدترین");
                    break;
                case "2":
                    txtSort.setText("پرفروش ترین");
                    break;
            }
        } else {
            // With no SORT_TYPE the global is forced to "0", the code btnSortNews uses, so a value
            // left in G from earlier use does not carry over.
            G.sortType = "0";
        }

        liniBtnBack.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        btnSort.setOnClickListener(this);
        btnSortNews.setOnClickListener(this);
        btnSortOffer.setOnClickListener(this);
        btnSortSell.setOnClickListener(this);
        btnSortVisit.setOnClickListener(this);
        btnSortLth.setOnClickListener(this);
        btnSortHtL.setOnClickListener(this);

        // Liked and search lists get their own titles and no sort row. The search title uses
        // searched_string before any underscore replacement, because the loaders change it only
        // later.
        if (liked_list) {
            txtTitle.setText("لیست محصولات مورد علاقه");
            liniSort.setVisibility(View.GONE);
        } else if(searched_list){
            txtTitle.setText("جستجو : "+ searched_string);
            liniSort.setVisibility(View.GONE);
        } else {
            txtTitle.setText("لیست محصولات");
            liniSort.setVisibility(View.VISIBLE);
        }

        // G.netMoreProducts is static, so rows from an earlier screen may still be in it. The
        // first load clears it because bottomReached is false at that point.
        productAdapter = new ProductAdapter(G.netMoreProducts);
        lstProduct.setAdapter(productAdapter);

        swipeRefreshingLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        swipeRefreshingLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 with bottomReached false, so the response clears
                // the list and refills it. swipeRefresh is set true so the loader leaves the
                // current rows visible behind the spinner.
                if (!requestRunning) {
                    swipeRefresh = true;
                    bottomReached = false;
                    lastBottomPosition = 0;
                    page = 1;
                    if (liked_list) {
                        getLikedProduct();
                    } else if (searched_list) {
                        getSearchedProduct();
                    } else {
                        getProduct();
                    }
                } else {
                    // While another request runs, no load starts, so the spinner is stopped at
                    // once; otherwise it would keep spinning with nothing to end it.
                    swipeRefreshingLayout.setRefreshing(false);
                }
            }
        });

        // First load. bottomReached and swipeRefresh are both false here, so the loader hides the
        // list and message and shows the full-screen progress.
        if (liked_list) {
            getLikedProduct();
        } else if (searched_list) {
            getSearchedProduct();
        } else {
            getProduct();
        }

        lstProduct.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Last scroll state seen. It is updated only when the guard below lets the call
            // through, and onScroll reads it.
            int mScrollState = SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll events are ignored while a request or refresh runs, so a page load never
                // overlaps another load.
                if(!requestRunning && !swipeRefresh) {
                    mScrollState = scrollState;
                    // Worked example: with 20 rows, count - threshold is 19, so the next page
                    // loads once the idle list's last visible position is 19, meaning the last row
                    // is on screen.
                    int threshold = 1;
                    int count = lstProduct.getCount();

                    // load the next page once scrolling stops at the end of the list
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (lstProduct.getLastVisiblePosition() >= count
                                - threshold) {
                            // page is incremented before the load, so a list showing page 1 asks
                            // for page 2.
                            page++;
                            progressBar2.setVisibility(View.VISIBLE);
                            // This makes the loader keep the list visible and makes the response
                            // append to it, with only the small bottom indicator showing.
                            bottomReached = true;
                            if (liked_list) {
                                getLikedProduct();
                            } else if (searched_list) {
                                getSearchedProduct();
                            } else {
                                getProduct();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView list, int firstItem, int visibleCount, int totalCount) {
                // While the list is moving, asks each visible child to lay itself out again, and
                // stops at the first missing child.
                if (mScrollState != SCROLL_STATE_IDLE) {
                    for (int i = 0; i < visibleCount; i++) {
                        View listItem = list.getChildAt(i);
                        if (listItem == null) {
                            break;
                        }

                        if (i == 0) {
                            listItem.getTop();
                            listItem.getHeight();
                        }
                        listItem.requestLayout();
                    }
                }
            }
        });

    }


    @Override
    public void onClick(View view) {
        // Handles the back button, retry, the sort row and the six sort buttons in the dialog,
        // dispatching on the view id.
        switch (view.getId()) {
            case R.id.liniBtnBack:
                // Finishes the activity held in G.currentActivity and then plays the same slide
                // animation as onBackPressed.
                G.currentActivity.finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                break;
            case R.id.btnRetry:
                // Retry resets the same state as pull-to-refresh, but with swipeRefresh false, so
                // the loader hides the message and shows the full-screen progress. If a request is
                // still running, the loader does nothing.
                swipeRefresh = false;
                bottomReached = false;
                lastBottomPosition = 0;
                page = 1;
                if (liked_list) {
                    getLikedProduct();
                } else if (searched_list) {
                    getSearchedProduct();
                } else {
                    getProduct();
                }
                break;
            case R.id.btnSort:
                // The dialog opens only when no request is running. getSortedProducts depends on
                // this.
                if (!requestRunning)
                    dlgSort.show();
                break;
            // Each sort button stores its code in G.sortType, from "0" to "5", shows its label in
            // txtSort, and reloads. The labels for codes 0, 1 and 2 match those in activitySet.
            case R.id.btnSortNews:
                G.sortType = "0";
                txtSort.setText("جدیدترین");
                getSortedProducts();
                break;
            case R.id.btnSortOffer:
                G.sortType = "1";
                txtSort.setText("پیشنهاد ویژه");
                getSortedProducts();
                break;
            case R.id.btnSortSell:
                G.sortType = "2";
                txtSort.setText("پرفروش ترین");
                getSortedProducts();
                break;
            case R.id.btnSortVisit:
                G.sortType = "3";
                txtSort.setText("پربازدیدترین");
                getSortedProducts();
                break;
            case R.id.btnSortLth:
                G.sortType = "4";
                txtSort.setText("قیمت کم به زیاد");
                getSortedProducts();
                break;
            case R.id.btnSortHtL:
                G.sortType = "5";
                txtSort.setText("قیمت زیاد به کم");
                getSortedProducts();
                break;
        }
    }


    /**
     * Loads one page of the catalogue. The guard claims requestRunning, a fresh load swaps the
     * list for the progress view, and the request runs through a webService whose doInBackground
     * calls Get with a success listener, an error listener and the path. The listeners update the
     * views and the shared list, and every path ends by clearing bottomReached, swipeRefresh and
     * requestRunning.
     */
    private void getProduct() {
        if(!requestRunning) {
            requestRunning = true;
            // This step only runs for a first load, retry or sort. Page loads and pull-to-refresh
            // keep the current rows on screen.
            if (!bottomReached && !swipeRefresh) {
                liniMessage.setVisibility(View.GONE);
                swipeRefreshingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            wb = new webService() {
                @Override
                protected String doInBackground(String... strings) {
                    Get(new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The raw response is logged only when G.published is false. The same
                            // flag chooses between detailed and generic error text below.
                            if (!G.published) {
                                Log.d("response", response);
                            }
                            try {
                                JSONObject object = new JSONObject(response);
                                // status is compared as a string, so only the value "true" counts
                                // as success. Anything else goes to the branch that shows the
                                // server message.
                                if (object.getString("status").equals("true")) {
                                    boolean failed = false;
                                    try {
                                        // A fresh load or refresh replaces the rows, so refreshing
                                        // page 1 shows only the new results. A page load appends,
                                        // so page 2 adds to page 1's rows.
                                        if (!bottomReached) {
                                            G.netMoreProducts.clear();
                                        }
                                        // getString gives the JSON text of the product value, and
                                        // that text is parsed again as an array. If it is not an
                                        // array, the exception lands in the catch below.
                                        JSONArray products = new JSONArray(object.getString("product"));
                                        for (int i = 0; i < products.length(); i++) {
                                            JSONObject productsObject = products.getJSONObject(i);
                                            ProductStruct product = new ProductStruct();
                                            // getInt and getString throw JSONException when a key
                                            // is missing. Rows parsed before that point stay in
                                            // G.netMoreProducts, but because failed is set, the
                                            // adapter is not notified.
                                            product.id = productsObject.getInt("id");
                                            product.title = productsObject.getString("title");
                                            product.category_id = productsObject.getString("category_id");
                                            product.category_title = productsObject.getString("category_title");
                                            product.image = productsObject.getString("image");
                                            product.price = productsObject.getString("price");
                                            product.discount = productsObject.getString("discount");
                                            product.quantity = productsObject.getString("quantity");
                                            product.visits = productsObject.getString("visits");
                                            G.netMoreProducts.add(product);
                                        }
                                    } catch (JSONException e) {
                                        // This catch shows the error view. The finally block then
                                        // runs too, and failed stops it from overwriting that
                                        // view.
                                        e.printStackTrace();
                                        failed = true;
                                        progressBar.setVisibility(View.GONE);
                                        swipeRefreshingLayout.setVisibility(View.GONE);
                                        liniMessage.setVisibility(View.VISIBLE);
                                        liniMessage.startAnimation(G.animAlpha);
                                        if (!G.published) {
                                            txtMessage.setText(e.toString());
                                        } else {
                                            txtMessage.setText("خطا در دریافت اطلاعات");
                                        }
                                        bottomReached = false;
                                        swipeRefresh = false;
                                        requestRunning = false;
                                    } finally {
                                        // This finally block also runs after the catch above; the
                                        // error the catch shows stays. Otherwise the rows are
                                        // shown, or the not-found message when there are none.
                                        swipeRefreshingLayout.setRefreshing(false);
                                        progressBar.setVisibility(View.GONE);
                                        progressBar2.setVisibility(View.GONE);
                                        // Worked example: if page 3 returns an empty array while
                                        // 40 rows are already loaded, the size is 40, so the list
                                        // stays visible and no not-found text appears. An empty
                                        // page 1 has size 0 and shows the not-found text.
                                        if (!failed && G.netMoreProducts.size() > 0) {
                                            productAdapter.notifyDataSetChanged();
                                            swipeRefreshingLayout.setVisibility(View.VISIBLE);
                                            // The fade plays only for page 1, so appending a page
                                            // does not flash the whole list.
                                            if (page == 1) {
                                                swipeRefreshingLayout.startAnimation(G.animAlpha);
                                            }
                                        } else if (!failed) {
                                            swipeRefreshingLayout.setVisibility(View.GONE);
                                            liniMessage.setVisibility(View.VISIBLE);
                                            liniMessage.startAnimation(G.animAlpha);
                                            txtMessage.setText("محصولی یافته نشد");
                                        }
                                        bottomReached = false;
                                        swipeRefresh = false;
                                        requestRunning = false;
                                    }
                                } else {
                                    // Server-side failure. getString throws if message is missing,
                                    // and that goes to the outer catch below, which shows the same
                                    // error screen.
                                    String error_msg = object.getString("message");
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshingLayout.setVisibility(View.GONE);
                                    swipeRefreshingLayout.setRefreshing(false);
                                    progressBar2.setVisibility(View.GONE);
                                    liniMessage.setVisibility(View.VISIBLE);
                                    liniMessage.startAnimation(G.animAlpha);
                                    if (!G.published) {
                                        txtMessage.setText(error_msg);
                                    } else {
                                        txtMessage.setText("خطا در دریافت اطلاعات");
                                    }
                                    bottomReached = false;
                                    swipeRefresh = false;
                                    requestRunning = false;
                                }
                            } catch (JSONException e) {
                                // Reached when the response is not valid JSON or has no status.
                                // Like every error path here, it hides both indicators and the
                                // list before showing the message.
                                e.printStackTrace();
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshingLayout.setVisibility(View.GONE);
                                swipeRefreshingLayout.setRefreshing(false);
                                progressBar2.setVisibility(View.GONE);
                                liniMessage.setVisibility(View.VISIBLE);
                                liniMessage.startAnimation(G.animAlpha);
                                if (!G.published) {
                                    txtMessage.setText(e.toString());
                                } else {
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
                            // Volley's error callback, for failures such as a network error. It
                            // shows the same error view as the parse failures.
                            error.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            swipeRefreshingLayout.setVisibility(View.GONE);
                            swipeRefreshingLayout.setRefreshing(false);
                            progressBar2.setVisibility(View.GONE);
                            liniMessage.setVisibility(View.VISIBLE);
                            liniMessage.startAnimation(G.animAlpha);
                            if (!G.published) {
                                txtMessage.setText(error.toString());
                            } else {
                                txtMessage.setText("خطا در دریافت اطلاعات");
                            }
                            bottomReached = false;
                            swipeRefresh = false;
                            requestRunning = false;
                        }
                    }, "products/0/" + page);
                    // The result is not used; the work and the view updates happen in the
                    // listeners given to Get.
                    return null;
                }
            };
            // Starts the task. The guard above makes sure at most one task from these loaders runs
            // at a time.
            wb.execute();
        }
    }


    /**
     * Loads one page of the liked products, with the same guard, parsing and view handling as
     * getProduct and the path "likedproducts/0/" plus the page. The one difference is in published
     * mode: a status other than "true" shows the same text as an empty result, not the generic
     * error.
     */
    private void getLikedProduct() {
        if(!requestRunning) {
            requestRunning = true;
            if (!bottomReached && !swipeRefresh) {
                liniMessage.setVisibility(View.GONE);
                swipeRefreshingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            wb = new webService() {
                @Override
                protected String doInBackground(String... strings) {
                    Get(new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (!G.published) {
                                Log.d("response", response);
                            }
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getString("status").equals("true")) {
                                    boolean failed = false;
                                    try {
                                        if (!bottomReached) {
                                            // Cleared only for a fresh load or refresh; page loads
                                            // append to the liked rows already shown.
                                            G.netMoreProducts.clear();
                                        }
                                        JSONArray products = new JSONArray(object.getString("product"));
                                        for (int i = 0; i < products.length(); i++) {
                                            JSONObject productsObject = products.getJSONObject(i);
                                            ProductStruct product = new ProductStruct();
                                            product.id = productsObject.getInt("id");
                                            product.title = productsObject.getString("title");
                                            product.category_id = productsObject.getString("category_id");
                                            product.category_title = productsObject.getString("category_title");
                                            product.image = productsObject.getString("image");
                                            product.price = productsObject.getString("price");
                                            product.discount = productsObject.getString("discount");
                                            product.quantity = productsObject.getString("quantity");
                                            product.visits = productsObject.getString("visits");
                                            G.netMoreProducts.add(product);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        failed = true;
                                        progressBar.setVisibility(View.GONE);
                                        swipeRefreshingLayout.setVisibility(View.GONE);
                                        liniMessage.setVisibility(View.VISIBLE);
                                        liniMessage.startAnimation(G.animAlpha);
                                        if (!G.published) {
                                            txtMessage.setText(e.toString());
                                        } else {
                                            txtMessage.setText("خطا در دریافت اطلاعات");
                                        }
                                        bottomReached = false;
                                        swipeRefresh = false;
                                        requestRunning = false;
                                    } finally {
                                        swipeRefreshingLayout.setRefreshing(false);
                                        progressBar.setVisibility(View.GONE);
                                        progressBar2.setVisibility(View.GONE);
                                        // A failed parse has already set up the error view, so
                                        // only a clean parse shows the rows or the empty-result
                                        // text.
                                        if (!failed && G.netMoreProducts.size() > 0) {
                                            productAdapter.notifyDataSetChanged();
                                            swipeRefreshingLayout.setVisibility(View.VISIBLE);
                                            if (page == 1) {
                                                swipeRefreshingLayout.startAnimation(G.animAlpha);
                                            }
                                        } else if (!failed) {
                                            swipeRefreshingLayout.setVisibility(View.GONE);
                                            liniMessage.setVisibility(View.VISIBLE);
                                            liniMessage.startAnimation(G.animAlpha);
                                            txtMessage.setText("محصولی یافته نشد");
                                        }
                                        bottomReached = false;
                                        swipeRefresh = false;
                                        requestRunning = false;
                                    }
                                } else {
                                    String error_msg = object.getString("message");
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshingLayout.setVisibility(View.GONE);
                                    swipeRefreshingLayout.setRefreshing(false);
                                    progressBar2.setVisibility(View.GONE);
                                    liniMessage.setVisibility(View.VISIBLE);
                                    liniMessage.startAnimation(G.animAlpha);
                                    if (!G.published) {
                                        txtMessage.setText(error_msg);
                                    } else {
                                        // In published mode this is the empty-result text, so a
                                        // server refusal looks the same as having no liked
                                        // products.
                                        txtMessage.setText("محصولی یافته نشد");
                                    }
                                    bottomReached = false;
                                    swipeRefresh = false;
                                    requestRunning = false;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshingLayout.setVisibility(View.GONE);
                                swipeRefreshingLayout.setRefreshing(false);
                                progressBar2.setVisibility(View.GONE);
                                liniMessage.setVisibility(View.VISIBLE);
                                liniMessage.startAnimation(G.animAlpha);
                                if (!G.published) {
                                    txtMessage.setText(e.toString());
                                } else {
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
                            swipeRefreshingLayout.setVisibility(View.GONE);
                            swipeRefreshingLayout.setRefreshing(false);
                            progressBar2.setVisibility(View.GONE);
                            liniMessage.setVisibility(View.VISIBLE);
                            liniMessage.startAnimation(G.animAlpha);
                            if (!G.published) {
                                txtMessage.setText(error.toString());
                            } else {
                                txtMessage.setText("خطا در دریافت اطلاعات");
                            }
                            bottomReached = false;
                            swipeRefresh = false;
                            requestRunning = false;
                        }
                    }, "likedproducts/0/" + page);
                    return null;
                }
            };
            wb.execute();
        }
    }



    /**
     * Loads one page of search results, using the same flow as getProduct. The search text is
     * placed in the path, and a server refusal in published mode shows the empty-result text.
     */
    private void getSearchedProduct() {
        if(!requestRunning) {
            requestRunning = true;
            // Spaces become underscores before the text goes into the path. For example, "red
            // shoe" gives "searchproduct/red_shoe/1". The field itself is overwritten, and later
            // calls find no spaces left to change.
            searched_string = searched_string.replace(" ", "_");
            if (!bottomReached && !swipeRefresh) {
                liniMessage.setVisibility(View.GONE);
                swipeRefreshingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            wb = new webService() {
                @Override
                protected String doInBackground(String... strings) {
                    Get(new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (!G.published) {
                                Log.d("response", response);
                            }
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getString("status").equals("true")) {
                                    boolean failed = false;
                                    try {
                                        if (!bottomReached) {
                                            // A refresh or retry replaces the search rows, and a
                                            // scroll page load appends to them.
                                            G.netMoreProducts.clear();
                                        }
                                        JSONArray products = new JSONArray(object.getString("product"));
                                        for (int i = 0; i < products.length(); i++) {
                                            JSONObject productsObject = products.getJSONObject(i);
                                            ProductStruct product = new ProductStruct();
                                            product.id = productsObject.getInt("id");
                                            product.title = productsObject.getString("title");
                                            product.category_id = productsObject.getString("category_id");
                                            product.category_title = productsObject.getString("category_title");
                                            product.image = productsObject.getString("image");
                                            product.price = productsObject.getString("price");
                                            product.discount = productsObject.getString("discount");
                                            product.quantity = productsObject.getString("quantity");
                                            product.visits = productsObject.getString("visits");
                                            G.netMoreProducts.add(product);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        failed = true;
                                        progressBar.setVisibility(View.GONE);
                                        swipeRefreshingLayout.setVisibility(View.GONE);
                                        liniMessage.setVisibility(View.VISIBLE);
                                        liniMessage.startAnimation(G.animAlpha);
                                        if (!G.published) {
                                            txtMessage.setText(e.toString());
                                        } else {
                                            txtMessage.setText("خطا در دریافت اطلاعات");
                                        }
                                        bottomReached = false;
                                        swipeRefresh = false;
                                        requestRunning = false;
                                    } finally {
                                        swipeRefreshingLayout.setRefreshing(false);
                                        progressBar.setVisibility(View.GONE);
                                        progressBar2.setVisibility(View.GONE);
                                        // As in the other loaders, an empty page after earlier
                                        // pages keeps the list visible, and an empty first page
                                        // shows the empty-result text.
                                        if (!failed && G.netMoreProducts.size() > 0) {
                                            productAdapter.notifyDataSetChanged();
                                            swipeRefreshingLayout.setVisibility(View.VISIBLE);
                                            if (page == 1) {
                                                swipeRefreshingLayout.startAnimation(G.animAlpha);
                                            }
                                        } else if (!failed) {
                                            swipeRefreshingLayout.setVisibility(View.GONE);
                                            liniMessage.setVisibility(View.VISIBLE);
                                            liniMessage.startAnimation(G.animAlpha);
                                            txtMessage.setText("محصولی یافته نشد");
                                        }
                                        bottomReached = false;
                                        swipeRefresh = false;
                                        requestRunning = false;
                                    }
                                } else {
                                    String error_msg = object.getString("message");
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshingLayout.setVisibility(View.GONE);
                                    swipeRefreshingLayout.setRefreshing(false);
                                    progressBar2.setVisibility(View.GONE);
                                    liniMessage.setVisibility(View.VISIBLE);
                                    liniMessage.startAnimation(G.animAlpha);
                                    if (!G.published) {
                                        txtMessage.setText(error_msg);
                                    } else {
                                        // This is the same text as an empty result, so in
                                        // published mode a refused search looks like a search with
                                        // no matches.
                                        txtMessage.setText("محصولی یافته نشد");
                                    }
                                    bottomReached = false;
                                    swipeRefresh = false;
                                    requestRunning = false;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshingLayout.setVisibility(View.GONE);
                                swipeRefreshingLayout.setRefreshing(false);
                                progressBar2.setVisibility(View.GONE);
                                liniMessage.setVisibility(View.VISIBLE);
                                liniMessage.startAnimation(G.animAlpha);
                                if (!G.published) {
                                    txtMessage.setText(e.toString());
                                } else {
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
                            swipeRefreshingLayout.setVisibility(View.GONE);
                            swipeRefreshingLayout.setRefreshing(false);
                            progressBar2.setVisibility(View.GONE);
                            liniMessage.setVisibility(View.VISIBLE);
                            liniMessage.startAnimation(G.animAlpha);
                            if (!G.published) {
                                txtMessage.setText(error.toString());
                            } else {
                                txtMessage.setText("خطا در دریافت اطلاعات");
                            }
                            bottomReached = false;
                            swipeRefresh = false;
                            requestRunning = false;
                        }
                    }, "searchproduct/" + searched_string + "/" + page);
                    return null;
                }
            };
            wb.execute();
        }
    }

    /**
     * Builds the sort dialog once, without a title bar, on a transparent window background so only
     * the layout's own drawing shows, and with the window animation style set. It must run before
     * xmlInit, which looks up the sort buttons in this dialog.
     */
    private void dialogInit() {
        dlgSort = new Dialog(this);
        dlgSort.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgSort.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlgSort.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dlgSort.setContentView(R.layout.sort_dlg);
    }



    /**
     * Closes the dialog and restarts the catalogue from page 1 as a fresh load. The dialog opens
     * only while no request is running, so getProduct does load.
     */
    private void getSortedProducts() {
        // Closed first so the dialog is gone before the full-screen progress appears.
        dlgSort.dismiss();
        bottomReached = false;
        swipeRefresh = false;
        lastBottomPosition = 0;
        page = 1;
        // This always loads the catalogue endpoint. The sort row is hidden in liked and search
        // modes.
        getProduct();
    }


    /**
     * Finishes the activity in the usual way and then sets the slide animation.
     * overridePendingTransition takes effect when it is called right after the activity finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }
}
