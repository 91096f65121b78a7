/*
 * Shows one store product. Whatever summary arrived with the launching intent is drawn at once,
 * then the full record is fetched from the "product/<id>" endpoint to fill in price, stock,
 * attributes, an HTML description, related-product cards and up to four comments. There are two
 * launch modes: a "PRODUCT" string array gives an immediate partial render, while a "PRODUCT_ID"
 * string hides the content behind a separate loading panel until the fetch succeeds. The cart
 * dialog reads and edits the shared G.netProductCart list, and checkProductInCart records the
 * matching index that the edit, delete and price code reuse afterwards. A comment dialog and a
 * like button post to their own endpoints, and scrolling moves the header image and the floating
 * title and price.
 */
package ir.zenrerix.android.store.demo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.nineoldandroids.view.ViewHelper;
import com.rey.material.widget.ProgressView;
import com.squareup.picasso.Picasso;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.adapter.CommentAdapter;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.CustomWebView;
import ir.zenrerix.android.store.demo.helper.ExpandableHeightListView;
import ir.zenrerix.android.store.demo.helper.FontAwesomTextView;
import ir.zenrerix.android.store.demo.helper.IranSansButton;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.helper.ObservableStickyScrollView;
import ir.zenrerix.android.store.demo.struct.CartStruct;
import ir.zenrerix.android.store.demo.struct.MainProductStruct;
import ir.zenrerix.android.store.demo.struct.ProductCommentStruct;
import ir.zenrerix.android.store.demo.struct.SplashProductStruct;
import ir.zenrerix.android.store.demo.webservice.webService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every button, both on the page and inside the two
 * dialogs, and as the scroll callback of the sticky scroll view. All user actions therefore arrive
 * through onClick and onScrollChanged.
 */
public class ProductActivity extends ActivityEnhanced implements View.OnClickListener, ObservableScrollViewCallbacks {
    private com.rey.material.widget.LinearLayout liniBtnBack;
    private ImageView imgProduct;
    private IranSansTextView txtProductName;
    private IranSansTextView txtProductPrice, txtProductLastPrice, txtTopOffer, txtAvailable, txtMessage;
    private IranSansTextView txtMainAddToCart;
    private ProgressView progressBar, progressBar2;
    private LinearLayout liniMessage, liniMessage1, liniProduct, liniProductID, btnAddToCart;
    private SwipeRefreshLayout swipeRefreshingLayout;
    private CustomWebView wvDescription;
    private RelativeLayout liniContainer, liniImage;
    /**
     * Holds the most recent request task. getProduct, sendComment and sendLike each replace it
     * with a new instance before calling execute.
     */
    private webService wb;
    /**
     * Shared by every outgoing navigation. Each onClick branch assigns a fresh Intent here before
     * starting it.
     */
    private Intent start;
    /**
     * Eight-slot product summary in the order id, title, category_id, image, price, discount,
     * quantity, category_title, which is the same layout the related-product cards send. It is
     * null unless a PRODUCT extra arrived or a PRODUCT_ID load succeeded, and setData does nothing
     * while it is null.
     */
    private String[] productArr = null;
    private ObservableStickyScrollView scrollView;
    private LinearLayout actionbar, liniTopOffer, liniTopDiscount, liniColor, liniSize, liniWeight, liniHScrollRelatedProducts, liniUpdateCart;
    private IranSansTextView txtTitle, txtTopPrice, txtCategory, txtColor, txtSize, txtWeight, txtRelatedProductError;
    private HorizontalScrollView hScrollRelatedProducts;
    private LinearLayout.LayoutParams lpTopTitle, lpTopPrice, lpRelatedProduct, lpRelatedProductCardView, lpRelatedProductLinear, lpRelatedProductTitle, lpRelatedProductPrice;
    private Bundle extras;
    /**
     * Starting vertical offset for the floating title and price. onScrollChanged subtracts the
     * scroll position from it, and it is computed once in activitySet.
     */
    private double mParallaxImageHeight;
    private LinearLayout liniMain, liniButtons, liniDescription;
    private LinearLayout liniAddSuccess;
    private ProgressView pgDialog;
    private EditText edtMessage;
    private LinearLayout btnLike, btnMoreComments, liniCommentButton, liniComments;
    private com.rey.material.widget.LinearLayout btnSend, btnGoToCart, btnCartDelete, btnCartEdit, btnCartFinish, btnBack, btnRetry, btnRetry1;
    private LinearLayout btnCartAddToCart;
    private IranSansTextView txtCartQuantity, txtCartPrice;
    private LinearLayout btnCartPlus, btnCartMinus;
    private IranSansButton btnCommentSend, btnProductMoreComments;
    private Dialog dlgCart, dlgComment;
    private FontAwesomTextView icnLike;
    /**
     * Holds at most the first four comments of the last response and backs commentAdapter. It is
     * therefore cleared and refilled in place rather than replaced, while the full list goes to
     * G.netProductComments.
     */
    private ArrayList<ProductCommentStruct> netProductComments = new ArrayList<>();
    private ArrayAdapter commentAdapter;
    private ExpandableHeightListView lstComments;
    private IranSansTextView txtCommentError;
    private View lstCommentTopLine;
    /**
     * In order, the slots hold the action name, the trimmed message, the product id and
     * G.customerUserID. sendComment fills them just before posting.
     */
    private String[] commentRequestParam = new String[4];
    /**
     * Action name and product id, filled by sendLike before each post.
     */
    private String[] likeRequestParam = new String[2];
    /**
     * Null until a response with status "true" has been parsed. Most click handlers and
     * checkProductInCart dereference it, and btnRetry sets it back to null.
     */
    private MainProductStruct product;
    /**
     * Quantity chosen in the cart dialog. The plus and minus buttons keep it between 1 and the
     * product's stock, opening the dialog resets it to 1, and the stored quantity replaces it when
     * the product is already in the cart.
     */
    private int cartQuantity = 1;
    /**
     * Both hold decimal integer strings. cartMainPrice is the discounted unit price set by
     * setMainPrice; cartPrice is the figure last shown, either that unit price or a cart line
     * total from setCartPrice.
     */
    private String cartPrice = "", cartMainPrice = "";
    /**
     * Result of the last checkProductInCart scan. addToCart and setCartPrice branch on it.
     */
    private boolean productInCart = false;
    /**
     * This is only meaningful right after checkProductInCart has found the product in
     * G.netProductCart.
     */
    private int existProductIndex = 0;
    /**
     * product_id is the PRODUCT_ID extra, or empty when none was given, and selects the id-only
     * launch mode throughout the class. request_product_id is the id appended to the "product/"
     * request path, taken from productArr[0] or from PRODUCT_ID when that extra exists.
     */
    private String product_id = "", request_product_id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        // Both dialogs must be built before xmlInit, because xmlInit looks up edtMessage, btnSend,
        // the cart buttons and other views inside dlgComment and dlgCart. Swapping the order would
        // make those lookups run on null dialogs.
        commentDlgInit();
        cartDlgInit();
        xmlInit();
        // Listeners and the first request are set up only after every view field has been bound.
        activitySet();
    }

    /**
     * Binds every view field. Views taken from dlgComment or dlgCart come from those dialogs'
     * content layouts, the rest from activity_product, and findViewById returns null for an id
     * that is not in the searched hierarchy.
     */
    private void xmlInit() {
        liniBtnBack = (com.rey.material.widget.LinearLayout) findViewById(R.id.liniBtnBack);
        txtTitle = (IranSansTextView) findViewById(R.id.txtTitle);
        txtProductName = (IranSansTextView) findViewById(R.id.txtProductName);
        txtProductPrice = (IranSansTextView) findViewById(R.id.txtProductPrice);
        txtProductLastPrice = (IranSansTextView) findViewById(R.id.txtProductLastPrice);
        imgProduct = (ImageView) findViewById(R.id.imgProduct);
        liniTopOffer = (LinearLayout) findViewById(R.id.liniTopOffer);
        liniTopDiscount = (LinearLayout) findViewById(R.id.liniTopDiscount);
        txtTopOffer = (IranSansTextView) findViewById(R.id.txtTopOffer);
        txtAvailable = (IranSansTextView) findViewById(R.id.txtAvailable);
        progressBar = (ProgressView) findViewById(R.id.progressBar);
        liniMessage = (LinearLayout) findViewById(R.id.liniMessage);
        liniProduct = (LinearLayout) findViewById(R.id.liniProduct);
        txtMessage = (IranSansTextView) findViewById(R.id.txtMessage);
        btnRetry = (com.rey.material.widget.LinearLayout) findViewById(R.id.btnRetry);
        btnAddToCart = (LinearLayout) findViewById(R.id.btnAddToCart);
        swipeRefreshingLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshingLayout);
        wvDescription = (CustomWebView) findViewById(R.id.wvDescription);
        liniImage = (RelativeLayout) findViewById(R.id.liniImage);
        scrollView = (ObservableStickyScrollView) findViewById(R.id.scrollView);
        actionbar = (LinearLayout) findViewById(R.id.actionbar);
        liniColor = (LinearLayout) findViewById(R.id.liniColor);
        liniSize = (LinearLayout) findViewById(R.id.liniSize);
        liniWeight = (LinearLayout) findViewById(R.id.liniWeight);
        txtTopPrice = (IranSansTextView) findViewById(R.id.txtTopPrice);
        txtCategory = (IranSansTextView) findViewById(R.id.txtCategory);
        txtColor = (IranSansTextView) findViewById(R.id.txtColor);
        txtSize = (IranSansTextView) findViewById(R.id.txtSize);
        txtWeight = (IranSansTextView) findViewById(R.id.txtWeight);
        txtRelatedProductError = (IranSansTextView) findViewById(R.id.txtRelatedProductError);
        liniHScrollRelatedProducts = (LinearLayout) findViewById(R.id.liniHScrollRelatedProducts);
        btnMoreComments = (LinearLayout) findViewById(R.id.btnMoreComments);
        btnCommentSend = (IranSansButton) findViewById(R.id.btnCommentSend);
        hScrollRelatedProducts = (HorizontalScrollView) findViewById(R.id.hScrollRelatedProducts);
        txtCommentError = (IranSansTextView) findViewById(R.id.txtCommentError);
        lstComments = (ExpandableHeightListView) findViewById(R.id.lstComments);
        lstCommentTopLine = findViewById(R.id.lstCommentTopLine);
        icnLike = (FontAwesomTextView) findViewById(R.id.icnLike);
        edtMessage = (EditText) dlgComment.findViewById(R.id.edtMessage);
        btnSend = (com.rey.material.widget.LinearLayout) dlgComment.findViewById(R.id.btnSend);
        pgDialog = (ProgressView) dlgComment.findViewById(R.id.pgDialog);
        btnLike = (LinearLayout) findViewById(R.id.btnLike);
        btnProductMoreComments = (IranSansButton) findViewById(R.id.btnProductMoreComments);
        txtCartQuantity = (IranSansTextView) dlgCart.findViewById(R.id.txtCartQuantity);
        btnCartPlus = (LinearLayout) dlgCart.findViewById(R.id.btnCartPlus);
        btnCartMinus = (LinearLayout) dlgCart.findViewById(R.id.btnCartMinus);
        btnCartAddToCart = (LinearLayout) dlgCart.findViewById(R.id.btnCartAddToCart);
        liniUpdateCart = (LinearLayout) dlgCart.findViewById(R.id.liniUpdateCart);
        txtCartPrice = (IranSansTextView) dlgCart.findViewById(R.id.txtCartPrice);
        btnCartDelete = (com.rey.material.widget.LinearLayout) dlgCart.findViewById(R.id.btnCartDelete);
        btnCartEdit = (com.rey.material.widget.LinearLayout) dlgCart.findViewById(R.id.btnCartEdit);
        liniMain = (LinearLayout) dlgCart.findViewById(R.id.liniMain);
        liniAddSuccess = (LinearLayout) dlgCart.findViewById(R.id.liniAddSuccess);
        liniButtons = (LinearLayout) dlgCart.findViewById(R.id.liniButtons);
        // This is the label inside the page's own add-to-cart button, not a dialog view.
        // checkProductInCart, addToCart and the delete handler switch its text between the added
        // and not-added wording.
        txtMainAddToCart = (IranSansTextView) findViewById(R.id.txtMainAddToCart);
        btnCartFinish = (com.rey.material.widget.LinearLayout) dlgCart.findViewById(R.id.btnCartFinish);
        btnBack = (com.rey.material.widget.LinearLayout) dlgCart.findViewById(R.id.btnBack);
        btnGoToCart = (com.rey.material.widget.LinearLayout) dlgCart.findViewById(R.id.btnGoToCart);
        liniContainer = (RelativeLayout) findViewById(R.id.liniContainer);
        liniMessage1 = (LinearLayout) findViewById(R.id.liniMessage1);
        liniProductID = (LinearLayout) findViewById(R.id.liniProductID);
        btnRetry1 = (com.rey.material.widget.LinearLayout) findViewById(R.id.btnRetry1);
        progressBar2 = (ProgressView) findViewById(R.id.progressBar2);
        liniComments = (LinearLayout) findViewById(R.id.liniComments);
        liniCommentButton = (LinearLayout) findViewById(R.id.liniCommentButton);
        liniDescription = (LinearLayout) findViewById(R.id.liniDescription);
    }

    /**
     * Wires listeners, reads the launch extras, picks the initial loading layout, draws any
     * summary data and starts the product request. It then configures the comment list, the
     * scrolling header, the refresh gesture, the description WebView and the visibility of the
     * comment section.
     */
    private void activitySet() {
        liniBtnBack.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        imgProduct.setOnClickListener(this);
        btnAddToCart.setOnClickListener(this);
        btnProductMoreComments.setOnClickListener(this);
        btnCommentSend.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnLike.setOnClickListener(this);
        btnCartPlus.setOnClickListener(this);
        btnCartMinus.setOnClickListener(this);
        btnCartAddToCart.setOnClickListener(this);
        btnCartDelete.setOnClickListener(this);
        btnCartEdit.setOnClickListener(this);
        btnCartFinish.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnGoToCart.setOnClickListener(this);
        btnRetry1.setOnClickListener(this);
        txtProductPrice.setOnClickListener(this);
        scrollView.setScrollViewCallbacks(this);
        // Both extras are optional. With only PRODUCT, the array's first slot becomes the request
        // id. When PRODUCT_ID is also present it overrides that id, because it is read second.
        // With neither, request_product_id stays empty and the request path is just "product/".
        extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getStringArray("PRODUCT") != null) {
                productArr = extras.getStringArray("PRODUCT");
                request_product_id = productArr[0];
            }
            if (extras.getString("PRODUCT_ID") != null) {
                product_id = extras.getString("PRODUCT_ID");
                request_product_id = product_id;
            }
        }
        // In the id-only launch nothing is known about the product yet, so the whole container is
        // hidden and the loading panel with progressBar2 stays up until getProduct finishes.
        // Otherwise the container is visible at once and setData fills it from productArr.
        if (!product_id.equals("")) {
            liniProductID.setVisibility(View.VISIBLE);
            liniContainer.setVisibility(View.GONE);
            progressBar2.setVisibility(View.VISIBLE);
            liniMessage1.setVisibility(View.GONE);
        } else {
            liniProductID.setVisibility(View.GONE);
            liniContainer.setVisibility(View.VISIBLE);
            progressBar2.setVisibility(View.GONE);
            liniMessage1.setVisibility(View.GONE);
        }
        // setData renders the cached summary synchronously. getProduct only starts the request,
        // and its callback later overwrites these values with the server's.
        setData();
        getProduct();
        // The adapter is bound to netProductComments itself, so later clear and add calls followed
        // by notifyDataSetChanged update the list without creating a new adapter.
        commentAdapter = new CommentAdapter(netProductComments);
        lstComments.setAdapter(commentAdapter);
        lstComments.setExpanded(true);
        // Read only by onScrollChanged and never recomputed, so later layout changes do not affect
        // it.
        mParallaxImageHeight = G.dpToPx(250) + 265;
        // Shared layout params for the floating title and price. The title takes the remaining
        // width through weight 1 on a zero base width. onScrollChanged mutates these same objects
        // and reassigns them on every scroll event.
        lpTopTitle = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lpTopPrice = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Views have not been laid out yet during onCreate, so the action bar's height is read
        // after the first layout pass. onScrollChanged uses top as the lowest margin the title and
        // price may reach.
        actionbar.post(new Runnable() {
            @Override
            public void run() {
                top = actionbar.getHeight() / 2 - 8;
            }
        });
        edtMessage.setTypeface(G.font);
        swipeRefreshingLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        // Pull-to-refresh reruns the whole fetch. The finally block in getProduct clears the
        // refresh indicator after any parsed success response, while the failure paths call
        // setRefreshing(false) only when product_id is empty.
        swipeRefreshingLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getProduct();
            }
        });
        wvDescription.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handle = false;
                if ((null != url) && (url.startsWith("http://"))) {
                    Context context = view.getContext();
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                    handle = true;
                } else if ((null != url) && (url.startsWith("https://"))) {
                    Context context = view.getContext();
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                    handle = true;
                }
                return (handle);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // enable hardware acceleration
            scrollView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            scrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // setLayoutDirection exists from API 17. On those releases the related-products strip is
        // laid out right to left, and older releases keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) hScrollRelatedProducts.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Only the exact string "0" hides the comment list and its buttons; any other
        // comment_status shows both.
        if (G.comment_status.equals("0")) {
            liniComments.setVisibility(View.GONE);
            liniCommentButton.setVisibility(View.GONE);
        } else {
            liniComments.setVisibility(View.VISIBLE);
            liniCommentButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds and executes a request task whose background step calls Get with a success listener
     * and an error listener. On status "true" it parses the product, related products and
     * comments, then updates the whole page in the finally block. A status other than "true",
     * malformed JSON and network errors each show an error panel that depends on the launch mode.
     */
    private void getProduct() {
        wb = new webService() {
            @Override
            protected String doInBackground(String... arg0) {
                // Get receives the success listener, the error listener and the path "product/"
                // plus request_product_id. That field is read when doInBackground runs, so it
                // reflects what activitySet stored.
                Get(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Raw responses are logged only while G.published is false.
                        if (!G.published) Log.d("response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Only the exact string "true" counts as success. Any other status
                            // value takes the error branch, which reads the message key.
                            if (status.equals("true")) {
                                try {
                                    // getJSONObject and each getString throw JSONException when a
                                    // key is missing. Control then jumps to the inner catch, and
                                    // the finally block still runs.
                                    JSONObject productsObject = jsonObject.getJSONObject("product");
                                    product = new MainProductStruct();
                                    product.id = productsObject.getInt("id");
                                    product.title = productsObject.getString("title");
                                    product.category_id = productsObject.getString("category_id");
                                    product.category_title = productsObject.getString("category_title");
                                    product.description = productsObject.getString("description");
                                    product.image = productsObject.getString("image");
                                    product.price = productsObject.getString("price");
                                    product.discount = productsObject.getString("discount");
                                    product.quantity = productsObject.getString("quantity");
                                    product.size = productsObject.getString("size");
                                    product.color = productsObject.getString("color");
                                    product.weight = productsObject.getString("weight");
                                    product.visits = productsObject.getString("visits");
                                    product.liked = productsObject.getString("liked");
                                    // The related-products list and its card row are emptied
                                    // before refilling, so a refresh replaces the cards instead of
                                    // appending a second set.
                                    G.netSplashRelatedProduct.clear();
                                    liniHScrollRelatedProducts.removeAllViewsInLayout();
                                    // getString returns the array's JSON text, which is parsed
                                    // again into a JSONArray. Both related_products and comments
                                    // must be present, or a JSONException ends parsing here.
                                    JSONArray productsArray = new JSONArray(jsonObject.getString("related_products"));
                                    for (int i = 0; i < productsArray.length(); i++) {
                                        JSONObject productArray_Object = productsArray.getJSONObject(i);
                                        SplashProductStruct item = new SplashProductStruct();
                                        item.id = productArray_Object.getInt("id");
                                        item.title = productArray_Object.getString("title");
                                        item.category_id = productArray_Object.getString("category_id");
                                        item.category_title = productArray_Object.getString("category_title");
                                        item.image = productArray_Object.getString("image");
                                        item.price = productArray_Object.getString("price");
                                        item.discount = productArray_Object.getString("discount");
                                        item.quantity = productArray_Object.getString("quantity");
                                        item.visits = productArray_Object.getString("visits");
                                        G.netSplashRelatedProduct.add(item);
                                    }
                                    // Both comment lists are cleared first. The local list backs
                                    // the on-page adapter, and the shared one receives every
                                    // comment.
                                    netProductComments.clear();
                                    G.netProductComments.clear();
                                    JSONArray commentsArray = new JSONArray(jsonObject.getString("comments"));
                                    for (int i = 0; i < commentsArray.length(); i++) {
                                        JSONObject commentsArray_Object = commentsArray.getJSONObject(i);
                                        ProductCommentStruct item = new ProductCommentStruct();
                                        item.id = commentsArray_Object.getInt("id");
                                        item.message = commentsArray_Object.getString("message");
                                        item.created_at = commentsArray_Object.getString("created_at");
                                        // Indices 0 to 3 go to the local list, so at most four
                                        // comments show on this page. With seven comments, four
                                        // are shown and all seven land in G.netProductComments.
                                        if (i <= 3) netProductComments.add(item);
                                        G.netProductComments.add(item);
                                    }
                                } catch (JSONException e) {
                                    // A parse failure is only logged. The finally block still runs
                                    // and chooses what to show from whether product is null.
                                    e.printStackTrace();
                                } finally {
                                    // Runs after a full parse and after a JSONException alike, so
                                    // the spinner and the refresh indicator are cleared in both
                                    // cases.
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshingLayout.setRefreshing(false);
                                    // A non-null product, set by this parse or an earlier one,
                                    // selects the filled layout. btnRetry nulls product before
                                    // refetching, so a retry that yields no product shows the
                                    // message layout.
                                    if (product != null) {
                                        // In the id-only mode no summary array existed yet. It is
                                        // rebuilt here from the parsed product in the eight-slot
                                        // layout and passed through setData to fill the title,
                                        // image and price views.
                                        if (!product_id.equals("")) {
                                            liniProductID.setVisibility(View.GONE);
                                            liniContainer.setVisibility(View.VISIBLE);
                                            progressBar2.setVisibility(View.GONE);
                                            liniMessage1.setVisibility(View.GONE);
                                            productArr = new String[8];
                                            // Round-trips product_id through Integer.valueOf,
                                            // which normalises it: "0042" becomes "42". A
                                            // non-numeric id throws NumberFormatException here.
                                            productArr[0] = String.valueOf(Integer.valueOf(product_id));
                                            productArr[1] = product.title;
                                            productArr[2] = product.category_id;
                                            productArr[3] = product.image;
                                            productArr[4] = product.price;
                                            productArr[5] = product.discount;
                                            productArr[6] = product.quantity;
                                            productArr[7] = product.category_title;
                                            setData();
                                        }
                                        liniMessage.setVisibility(View.GONE);
                                        liniProduct.setVisibility(View.VISIBLE);
                                        btnAddToCart.setVisibility(View.VISIBLE);
                                        liniProduct.startAnimation(G.animAlpha);
                                        // The description is wrapped in a minimal HTML page that
                                        // loads the IRANSans font from the app's assets, justifies
                                        // right-to-left text and caps images at the view width.
                                        // The server's HTML is inserted as-is between pish and
                                        // pas.
                                        String pish = "<html>" +
                                                "<head><style type=\"text/css\">" +
                                                "@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/IRANSans.ttf\")}" +
                                                "body {font-family: MyFont !important;font-size: 0.7em; padding-right:6px; padding-left:6px; color:#717171 ;"
                                                + "text-align: justify; direction: rtl;} img{display: inline;height: auto;max-width: 100%; border-radius: 6px;}"
                                                + "</style></head>" +
                                                "<body>";
                                        String pas = "</body></html>";
                                        String myHtmlString = pish + product.description + pas;
                                        wvDescription.loadDataWithBaseURL(null, myHtmlString, "text/html", "UTF-8", null);
                                        txtCategory.setText(product.category_title);
                                        // An empty description hides the whole description block
                                        // rather than showing an empty WebView.
                                        if (product.description.equals("")) {
                                            liniDescription.setVisibility(View.GONE);
                                        } else
                                            liniDescription.setVisibility(View.VISIBLE);
                                        // Only the exact string "0" hides the add-to-cart button.
                                        if (product.quantity.equals("0")) {
                                            btnAddToCart.setVisibility(View.GONE);
                                        } else
                                            btnAddToCart.setVisibility(View.VISIBLE);
                                        // Price display has three outcomes. When
                                        // product_price_status is "1" and the user is logged out,
                                        // a fixed notice in red replaces the price. Otherwise the
                                        // price is shown in green: discount "0" gives the plain
                                        // price, and any other discount shows the struck-through
                                        // list price, a discount badge and the reduced price.
                                        if (G.product_price_status.equals("1")) {
                                            if (G.loged_in) {
                                                if (product.discount.equals("0")) {
                                                    txtProductPrice.setText(G.format_num(Integer.valueOf(product.price)) + " " + "تومان");
                                                    txtTopPrice.setText(G.format_num(Integer.valueOf(product.price)) + " " + "تومان");
                                                    txtProductLastPrice.setVisibility(View.GONE);
                                                    liniTopOffer.setVisibility(View.GONE);
                                                    liniTopDiscount.setVisibility(View.GONE);
                                                } else {
                                                    liniTopOffer.setVisibility(View.VISIBLE);
                                                    liniTopDiscount.setVisibility(View.VISIBLE);
                                                    txtProductLastPrice.setVisibility(View.VISIBLE);
                                                    txtProductLastPrice.setText(G.format_num(Integer.valueOf(product.price)));
                                                    txtTopOffer.setText(product.discount + " " + "درصد تخفیف");
                                                    // The discount is applied in integer arithmetic and
                                                    // truncated. For example, price 125000 with discount
                                                    // 15 gives 125000*15/100 = 18750, so the final price
                                                    // is 106250. With price 999 and discount 15 the cut
                                                    // is 149, not 149.85, giving 850.
                                                    int discountedPrice = Integer.valueOf(product.price) - (int) ((Integer.valueOf(product.price) * (long) Integer.valueOf(product.discount)) / 100);
                                                    // The strike-through flag is ORed into the existing
                                                    // paint flags, so no other flag is cleared and it
                                                    // stays set for later loads.
                                                    txtProductLastPrice.setPaintFlags(txtProductLastPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                                    txtProductPrice.setText(G.format_num(discountedPrice) + " " + "تومان");
                                                    txtTopPrice.setText(G.format_num(discountedPrice) + " " + "تومان");
                                                }
                                                txtProductPrice.setTextColor(Color.parseColor("#009900"));
                                            } else {
                                                txtProductPrice.setText("نمایش قیمت برای اعضا");
                                                // The floating header price is blanked while the
                                                // main price view shows the notice.
                                                txtTopPrice.setText("");
                                                txtProductPrice.setTextColor(Color.parseColor("#d93d3d"));
                                                txtProductLastPrice.setVisibility(View.GONE);
                                            }
                                        } else {
                                            if (product.discount.equals("0")) {
                                                txtProductPrice.setText(G.format_num(Integer.valueOf(product.price)) + " " + "تومان");
                                                txtTopPrice.setText(G.format_num(Integer.valueOf(product.price)) + " " + "تومان");
                                                txtProductLastPrice.setVisibility(View.GONE);
                                                liniTopOffer.setVisibility(View.GONE);
                                                liniTopDiscount.setVisibility(View.GONE);
                                            } else {
                                                liniTopOffer.setVisibility(View.VISIBLE);
                                                liniTopDiscount.setVisibility(View.VISIBLE);
                                                txtProductLastPrice.setVisibility(View.VISIBLE);
                                                txtProductLastPrice.setText(G.format_num(Integer.valueOf(product.price)));
                                                txtTopOffer.setText(product.discount + " " + "درصد تخفیف");
                                                // Same truncating formula as the logged-in branch.
                                                // The multiplication is done in long, so price times
                                                // discount cannot overflow int: 30000000 × 80 =
                                                // 2400000000 exceeds 2147483647, and dividing by 100
                                                // brings the result back into int range before the
                                                // cast.
                                                int discountedPrice = Integer.valueOf(product.price) - (int) ((Integer.valueOf(product.price) * (long) Integer.valueOf(product.discount)) / 100);
                                                txtProductLastPrice.setPaintFlags(txtProductLastPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                                txtProductPrice.setText(G.format_num(discountedPrice) + " " + "تومان");
                                                txtTopPrice.setText(G.format_num(discountedPrice) + " " + "تومان");
                                            }
                                            txtProductPrice.setTextColor(Color.parseColor("#009900"));
                                        }
                                        // The stock text uses a numeric test, so any quantity
                                        // above zero reads as available.
                                        if (Integer.valueOf(product.quantity) > 0) {
                                            txtAvailable.setText("موجود در انبار");
                                            txtAvailable.setTextColor(Color.parseColor("#009900"));
                                        } else {
                                            txtAvailable.setText("ناموجود");
                                            txtAvailable.setTextColor(Color.parseColor("#c73f1d"));
                                        }
                                        // The color, size and weight rows each appear only when
                                        // their string is non-empty, and the text is shown exactly
                                        // as the server sent it.
                                        if (product.color.equals(""))
                                            liniColor.setVisibility(View.GONE);
                                        else {
                                            liniColor.setVisibility(View.VISIBLE);
                                            txtColor.setText(product.color);
                                        }
                                        if (product.size.equals("")) {
                                            liniSize.setVisibility(View.GONE);
                                        } else {
                                            liniSize.setVisibility(View.VISIBLE);
                                            txtSize.setText(product.size);
                                        }
                                        if (product.weight.equals("")) {
                                            liniWeight.setVisibility(View.GONE);
                                        } else {
                                            liniWeight.setVisibility(View.VISIBLE);
                                            txtWeight.setText(product.weight);
                                        }
                                        // Cards are built only when at least one related product
                                        // was parsed. Otherwise the strip is hidden and the error
                                        // text is shown.
                                        if (G.netSplashRelatedProduct.size() > 0) {
                                            liniHScrollRelatedProducts.setVisibility(View.VISIBLE);
                                            hScrollRelatedProducts.setVisibility(View.VISIBLE);
                                            txtRelatedProductError.setVisibility(View.GONE);
                                            setRelatedProducts();
                                        } else {
                                            liniHScrollRelatedProducts.setVisibility(View.GONE);
                                            hScrollRelatedProducts.setVisibility(View.GONE);
                                            txtRelatedProductError.setVisibility(View.VISIBLE);
                                        }
                                        // More than four comments means some were left out of the
                                        // on-page list, so the more-comments button appears. With
                                        // exactly four it stays hidden.
                                        if (G.netProductComments.size() > 4)
                                            btnMoreComments.setVisibility(View.VISIBLE);
                                        else
                                            btnMoreComments.setVisibility(View.GONE);
                                        // notifyDataSetChanged is needed because
                                        // netProductComments was changed in place above.
                                        if (netProductComments.size() > 0) {
                                            lstCommentTopLine.setVisibility(View.GONE);
                                            txtCommentError.setVisibility(View.GONE);
                                            lstComments.setVisibility(View.VISIBLE);
                                            commentAdapter.notifyDataSetChanged();
                                        } else {
                                            lstCommentTopLine.setVisibility(View.VISIBLE);
                                            txtCommentError.setVisibility(View.VISIBLE);
                                            lstComments.setVisibility(View.GONE);
                                        }
                                        // Only liked equal to "1" gives the liked colour; any
                                        // other value shows neutral grey.
                                        if (product.liked.equals("1"))
                                            icnLike.setTextColor(Color.parseColor("#c73f1d"));
                                        else
                                            icnLike.setTextColor(Color.parseColor("#b3b3b3"));
                                        // checkProductInCart must come after product is set,
                                        // because it compares cart entries with product.id.
                                        // setMainPrice then stores the unit price that the plus,
                                        // minus and delete handlers use.
                                        checkProductInCart();
                                        setMainPrice();
                                    } else {
                                        // No product was parsed. The id-only mode shows its retry
                                        // panel, and the other mode hides the content and shows a
                                        // fixed message.
                                        if (!product_id.equals("")) {
                                            liniContainer.setVisibility(View.GONE);
                                            progressBar2.setVisibility(View.GONE);
                                            liniMessage1.setVisibility(View.VISIBLE);
                                        } else {
                                            btnAddToCart.setVisibility(View.GONE);
                                            liniProduct.setVisibility(View.GONE);
                                            liniMessage.setVisibility(View.VISIBLE);
                                            liniMessage.startAnimation(G.animAlpha);
                                            txtMessage.setText("محصولی یافته نشد");
                                        }
                                    }
                                }
                            } else {
                                // The server's message is shown only when G.published is false.
                                // Otherwise a generic error text is shown.
                                String error_msg = jsonObject.getString("message");
                                // Same split as the other failure paths: id-only launches show
                                // liniMessage1 with btnRetry1, and the other mode shows
                                // liniMessage with btnRetry.
                                if (!product_id.equals("")) {
                                    liniProductID.setVisibility(View.VISIBLE);
                                    liniContainer.setVisibility(View.GONE);
                                    progressBar2.setVisibility(View.GONE);
                                    liniMessage1.setVisibility(View.VISIBLE);
                                } else {
                                    liniProductID.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    liniProduct.setVisibility(View.GONE);
                                    btnAddToCart.setVisibility(View.GONE);
                                    swipeRefreshingLayout.setRefreshing(false);
                                    liniMessage.setVisibility(View.VISIBLE);
                                    liniMessage.startAnimation(G.animAlpha);
                                    if (!G.published)
                                        txtMessage.setText(error_msg);
                                    else txtMessage.setText("خطا در دریافت اطلاعات");
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON, or a missing status or message key, lands here. It
                            // shows the same layouts as a non-true status, with the exception text
                            // only while G.published is false.
                            e.printStackTrace();
                            if (!product_id.equals("")) {
                                liniProductID.setVisibility(View.VISIBLE);
                                liniContainer.setVisibility(View.GONE);
                                progressBar2.setVisibility(View.GONE);
                                liniMessage1.setVisibility(View.VISIBLE);
                            } else {
                                liniProductID.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                liniProduct.setVisibility(View.GONE);
                                btnAddToCart.setVisibility(View.GONE);
                                swipeRefreshingLayout.setRefreshing(false);
                                liniMessage.setVisibility(View.VISIBLE);
                                liniMessage.startAnimation(G.animAlpha);
                                if (!G.published)
                                    txtMessage.setText(e.toString());
                                else txtMessage.setText("خطا در دریافت اطلاعات");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures reported through Volley's error listener take the same two-mode
                        // error layouts. The error's text is shown only while G.published is
                        // false.
                        error.printStackTrace();
                        if (!product_id.equals("")) {
                            liniProductID.setVisibility(View.VISIBLE);
                            liniContainer.setVisibility(View.GONE);
                            progressBar2.setVisibility(View.GONE);
                            liniMessage1.setVisibility(View.VISIBLE);
                        } else {
                            liniProductID.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            liniProduct.setVisibility(View.GONE);
                            btnAddToCart.setVisibility(View.GONE);
                            swipeRefreshingLayout.setRefreshing(false);
                            liniMessage.setVisibility(View.VISIBLE);
                            liniMessage.startAnimation(G.animAlpha);
                            if (!G.published)
                                txtMessage.setText(error.toString());
                            else txtMessage.setText("خطا در دریافت اطلاعات");
                        }
                    }
                }, "product/" + request_product_id);
                return null;
            }
        };
        // execute starts the task. The listeners above run only when Get delivers a response or an
        // error.
        wb.execute();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for buttons on the page and in both dialogs, all registered in
        // activitySet.
        switch (v.getId()) {
            case R.id.liniBtnBack:
                // Finishes G.currentActivity rather than calling finish on this instance, then
                // applies the left-slide transition.
                G.currentActivity.finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                break;

            case R.id.btnRetry:
                // Nulling product first makes the finally block in getProduct show the message
                // layout if the retry yields no product, instead of redrawing the earlier data.
                product = null;
                liniProduct.setVisibility(View.GONE);
                liniMessage.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getProduct();
                break;

            case R.id.btnRetry1:
                // Retry for the id-only mode. It hides that mode's error panel and shows
                // progressBar2 while getProduct runs again.
                liniMessage1.setVisibility(View.GONE);
                progressBar2.setVisibility(View.VISIBLE);
                getProduct();
                break;

            case R.id.btnSend:
                // Only an exactly empty field is rejected here; sendComment trims the text before
                // sending it.
                if (!edtMessage.getText().toString().equals("")) {
                    // Flips the soft keyboard's visibility before the request starts.
                    G.imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    sendComment();
                } else G.msg("لطفا متن دیدگاه خود را وارد کنید");
                break;

            case R.id.imgProduct:
                // The image viewer opens only after a product has loaded and when its image is not
                // the text "null", which org.json's getString returns for a JSON null.
                if (product != null)
                    if (!product.image.equals("null")) {
                        start = new Intent(G.currentActivity, ir.zenrerix.android.store.demo.activity.ImageActivity.class);
                        start.putExtra("IMAGE", product.image);
                        start.putExtra("TITLE", product.title);
                        startActivity(start);
                        G.currentActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    }
                break;

            case R.id.txtProductPrice:
                // Tapping the price does something only while prices are limited and the user is
                // logged out. It returns to MainActivity with GOTO_PROFILE, and CLEAR_TOP closes
                // any activities above an existing MainActivity.
                if (G.product_price_status.equals("1") && !G.loged_in) {
                    start = new Intent(getApplicationContext(), MainActivity.class);
                    start.putExtra("GOTO_PROFILE", "true");
                    start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(start);
                }
                break;

            case R.id.btnLike:
                if (product != null) {
                    // The icon colour is flipped before the request, based on the liked value
                    // loaded with the product. sendLike later sets the colour from the server's
                    // status.
                    if (G.loged_in) {
                        if (product.liked.equals("1"))
                            icnLike.setTextColor(Color.parseColor("#b3b3b3"));
                        else icnLike.setTextColor(Color.parseColor("#c73f1d"));
                        sendLike();
                    } else
                        G.msg("لطفا وارد حساب کاربری خود شده و یا ثبت نام کنید");
                }
                break;

            case R.id.btnProductMoreComments:
                // product.id is read without a null check, so this button assumes a product has
                // loaded.
                start = new Intent(G.currentActivity, CommentActivity.class);
                start.putExtra("PRODUCT_ID", String.valueOf(product.id));
                start.putExtra("PRODUCT_TITLE", product.title);
                startActivity(start);
                break;

            case R.id.btnCommentSend:
                // The comment dialog opens with an empty field each time. Logged-out users get a
                // message instead.
                if (G.loged_in) {
                    edtMessage.setText("");
                    dlgComment.show();
                } else G.msg("لطفا وارد حساب کاربری خود شده و یا ثبت نام کنید");
                break;

            case R.id.btnAddToCart:
                // Both branches open the same dialog; product_price_status "1" only adds the login
                // requirement. Order matters: cartQuantity is reset, checkProductInCart sets
                // productInCart, existProductIndex and the dialog layout, and setCartPrice then
                // uses them, replacing the quantity with the stored one when the product is
                // already in the cart.
                if (G.product_price_status.equals("1")) {
                    if (G.loged_in) {
                        cartQuantity = 1;
                        txtCartQuantity.setText("تعداد سفارش\u200c" + " : " + cartQuantity);
                        checkProductInCart();
                        setCartPrice();
                        dlgCart.show();
                    } else
                        G.msg("لطفا وارد حساب کاربری خود شده و یا ثبت نام کنید");
                } else {
                    cartQuantity = 1;
                    txtCartQuantity.setText("تعداد سفارش\u200c" + " : " + cartQuantity);
                    checkProductInCart();
                    setCartPrice();
                    dlgCart.show();
                }
                break;

            case R.id.btnCartPlus:
                // The quantity is capped at the product's stock count, so with stock "0" or "1" it
                // cannot rise above 1. The total is the discounted unit price times the quantity:
                // cartMainPrice "45000" with quantity 3 shows 135000.
                if (cartQuantity < Integer.valueOf(product.quantity)) {
                    cartQuantity++;
                    txtCartQuantity.setText("تعداد سفارش" + " : " + cartQuantity);
                    txtCartPrice.setText(G.format_num(Integer.valueOf(cartMainPrice) * cartQuantity) + " " + "تومان");
                } else
                    G.msg("بیش از تعداد موجودی محصول");
                break;

            case R.id.btnCartMinus:
                // The quantity never drops below 1; at 1 the tap does nothing.
                if (cartQuantity > 1) {
                    cartQuantity--;
                    txtCartQuantity.setText("تعداد سفارش" + " : " + cartQuantity);
                    txtCartPrice.setText(G.format_num(Integer.valueOf(cartMainPrice) * cartQuantity) + " " + "تومان");
                }
                break;

            case R.id.btnGoToCart:
                // Dismisses the dialog, then returns to MainActivity with GOTO_CART. CLEAR_TOP
                // closes activities above an existing MainActivity.
                dlgCart.dismiss();
                start = new Intent(getApplicationContext(), MainActivity.class);
                start.putExtra("GOTO_CART", "true");
                start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(start);
                break;

            case R.id.btnBack:
                dlgCart.dismiss();
                break;

            case R.id.btnCartEdit:
                // existProductIndex is the position found by the last checkProductInCart call.
                // It points at this product only while the cart has not been reordered or shrunk
                // since that call.
                CartStruct existProduct = G.netProductCart.get(existProductIndex);
                // The chosen quantity is written into the cart entry found by the last scan. The
                // price and discount stored there are left unchanged.
                existProduct.product_quantity = cartQuantity;
                // With stock "0" the edit is still saved, and an extra message is shown before the
                // success message.
                if (product.quantity.equals("0")) {
                    G.msg("موجودی محصول مورد نظر به اتمام رسیده است. رسیدگی به سفارش شما ممکن است از چند ساعت تا چند روز به طول بیانجامد");
                    G.msg("موجودی محصول مورد نظر به اتمام رسیده است. رسیدگی به سفارش شما ممکن است از چند ساعت تا چند روز به طول بیانجامد");
                }

                G.msg("سبد خرید شما با موفقیت ویرایش شد");
                dlgCart.dismiss();
                break;

            case R.id.btnCartDelete:
                // Removes the entry at the index recorded by the last checkProductInCart. It then
                // switches the dialog back to its add state and resets the price to one unit and
                // the quantity to 1.
                G.netProductCart.remove(existProductIndex);
                liniAddSuccess.setVisibility(View.GONE);
                liniMain.setVisibility(View.VISIBLE);
                liniUpdateCart.setVisibility(View.GONE);
                btnCartAddToCart.setVisibility(View.VISIBLE);
                txtMainAddToCart.setText("افزودن به سبد خرید");
                btnCartFinish.setVisibility(View.GONE);
                txtCartPrice.setText(G.format_num(Integer.valueOf(cartMainPrice)) + " " + "تومان");
                cartPrice = cartMainPrice;
                cartQuantity = 1;
                productInCart = false;
                G.msg("محصول مورد نظر از سبد خرید شما حذف شد");
                dlgCart.dismiss();
                break;

            case R.id.btnCartFinish:
                // Same navigation as btnGoToCart: dismiss, then open MainActivity with GOTO_CART
                // and CLEAR_TOP.
                dlgCart.dismiss();
                start = new Intent(getApplicationContext(), MainActivity.class);
                start.putExtra("GOTO_CART", "true");
                start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(start);
                break;

            case R.id.btnCartAddToCart:
                addToCart();
                break;
        }
    }

    /**
     * Scans the cart again before adding, so the same product id cannot be added twice. When the
     * product is already present nothing is added, and the dialog keeps the layout
     * checkProductInCart just set. A new entry stores the chosen quantity, the stock count, and
     * the list price and discount separately rather than a computed total; the dialog then swaps
     * to its success panel.
     */
    private void addToCart() {
        checkProductInCart();
        if (!productInCart) {
            CartStruct cartItem = new CartStruct();
            cartItem.product_id = product.id;
            cartItem.product_title = product.title;
            cartItem.product_image = product.image;
            cartItem.product_quantity = cartQuantity;
            // Integer.valueOf requires quantity to be a decimal integer string.
            cartItem.product_main_quantity = Integer.valueOf(product.quantity);
            cartItem.product_price = product.price;
            cartItem.product_discount = product.discount;
            G.netProductCart.add(cartItem);
            liniMain.setVisibility(View.GONE);
            liniButtons.setVisibility(View.GONE);
            liniAddSuccess.setVisibility(View.VISIBLE);
            // An out-of-stock product can still be added. An extra message is shown, but the entry
            // stays in the cart.
            if (product.quantity.equals("0")) {
                G.msg("موجودی محصول مورد نظر به اتمام رسیده است. رسیدگی به سفارش شما ممکن است از چند ساعت تا چند روز به طول بیانجامد");
                G.msg("موجودی محصول مورد نظر به اتمام رسیده است. رسیدگی به سفارش شما ممکن است از چند ساعت تا چند روز به طول بیانجامد");
            }
            txtMainAddToCart.setText("موجود در سبد خرید");
        }
    }

    /**
     * Lowest top margin for the floating title and price: half the action bar's height minus 8,
     * set once by the post in activitySet. It is 0 until that runnable has run.
     */
    private int top = 0;

    /**
     * Called by the observable scroll view on every scroll. It moves the header image and
     * repositions the floating title and price from the current scroll offset.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // The header image moves down by half the scroll distance, giving a parallax effect.
        // Integer division means scrollY 301 moves it 150 pixels.
        ViewHelper.setTranslationY(liniImage, scrollY / 2);
        // dy falls as the page scrolls up. With mParallaxImageHeight 900 and top 40, scrollY 300
        // gives dy 600, so both views follow the content. scrollY 880 gives dy 20, below top, so
        // the else branch pins both margins at 40.
        int dy = (int) (mParallaxImageHeight + scrollY * (-1));
        if (dy >= top) {
            lpTopTitle.setMargins(0, dy, 0, 0);
            lpTopPrice.setMargins(G.dpToPx(19), dy, 0, 0);
            txtTitle.setLayoutParams(lpTopTitle);
            txtTopPrice.setLayoutParams(lpTopPrice);
        } else {
            lpTopTitle.setMargins(0, top, 0, 0);
            lpTopPrice.setMargins(G.dpToPx(19), top, 0, 0);
            txtTitle.setLayoutParams(lpTopTitle);
            txtTopPrice.setLayoutParams(lpTopPrice);
        }
    }

    /**
     * onDownMotionEvent and onUpOrCancelMotionEvent are required by ObservableScrollViewCallbacks;
     * no action is taken for either.
     */
    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Builds one card per related product and adds it to liniHScrollRelatedProducts. Each card is
     * a CardView holding a vertical LinearLayout with a 140 by 100 image, a one-line title and a
     * price. The caller removes the previous cards first, so calling this again without clearing
     * would duplicate them.
     */
    private void setRelatedProducts() {
        if (G.netSplashRelatedProduct.size() > 0) {
            final ArrayList<String> productImages = new ArrayList<>();
            for (int i = 0; i < G.netSplashRelatedProduct.size(); i++) {
                final SplashProductStruct relatedProduct;
                relatedProduct = G.netSplashRelatedProduct.get(i);
                productImages.add(relatedProduct.image);
                // Each layout-params field gets a fresh object on each iteration, so every card's
                // views keep their own instances and only the last set remains in the fields.
                lpRelatedProduct = new LinearLayout.LayoutParams(G.dpToPx(140), G.dpToPx(100));
                ImageView imageView = new ImageView(G.currentActivity);
                // The image, title and price of card i all get view id i, so ids repeat within a
                // card and restart at 0 on each rebuild.
                int id = i;
                imageView.setId(id);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(lpRelatedProduct);
                lpRelatedProductCardView = new LinearLayout.LayoutParams(CardView.LayoutParams.WRAP_CONTENT, CardView.LayoutParams.WRAP_CONTENT);
                CardView productCardView = new CardView(G.currentActivity);
                productCardView.setCardElevation(0);
                productCardView.setRadius(8);
                lpRelatedProductCardView.setMargins(12, 7, 12, 7);
                productCardView.setLayoutParams(lpRelatedProductCardView);
                productCardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
                lpRelatedProductLinear = new LinearLayout.LayoutParams(CardView.LayoutParams.MATCH_PARENT, CardView.LayoutParams.MATCH_PARENT);
                LinearLayout relatedProductLinear = new LinearLayout(G.currentActivity);
                relatedProductLinear.setOrientation(LinearLayout.VERTICAL);
                relatedProductLinear.setLayoutParams(lpRelatedProductLinear);
                lpRelatedProductTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lpRelatedProductTitle.setMargins(2, 12, 2, 2);
                IranSansTextView txtRelatedProductTitle = new IranSansTextView(G.currentActivity);
                txtRelatedProductTitle.setId(id);
                txtRelatedProductTitle.setLayoutParams(lpRelatedProductTitle);
                txtRelatedProductTitle.setText(relatedProduct.title);
                txtRelatedProductTitle.setTextColor(Color.parseColor("#9e9e9e"));
                txtRelatedProductTitle.setTextSize(10);
                txtRelatedProductTitle.setGravity(Gravity.CENTER);
                txtRelatedProductTitle.setMaxLines(1);
                lpRelatedProductPrice = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lpRelatedProductPrice.setMargins(2, 0, 2, 12);
                IranSansTextView txtRelatedProductPrice = new IranSansTextView(G.currentActivity);
                txtRelatedProductPrice.setId(id);
                txtRelatedProductPrice.setLayoutParams(lpRelatedProductPrice);
                // Same three-way price rule as the main price: a notice for logged-out users when
                // product_price_status is "1", otherwise the plain price or the truncated
                // discounted price in green.
                if (G.product_price_status.equals("1")) {
                    if (G.loged_in) {
                        if (relatedProduct.discount.equals("0")) {
                            txtRelatedProductPrice.setText(G.format_num(Integer.valueOf(relatedProduct.price)) + " " + "تومان");
                        } else {
                            int discountedPrice = Integer.valueOf(relatedProduct.price) - (int) ((Integer.valueOf(relatedProduct.price) * (long) Integer.valueOf(relatedProduct.discount)) / 100);
                            txtRelatedProductPrice.setText(G.format_num(discountedPrice) + " " + "تومان");
                        }
                        txtRelatedProductPrice.setTextColor(Color.parseColor("#009900"));
                    } else {
                        txtRelatedProductPrice.setText("نمایش قیمت برای اعضا");
                        txtRelatedProductPrice.setTextColor(Color.parseColor("#d93d3d"));
                    }
                } else {
                    if (relatedProduct.discount.equals("0")) {
                        txtRelatedProductPrice.setText(G.format_num(Integer.valueOf(relatedProduct.price)) + " " + "تومان");
                    } else {
                        int discountedPrice = Integer.valueOf(relatedProduct.price) - (int) ((Integer.valueOf(relatedProduct.price) * (long) Integer.valueOf(relatedProduct.discount)) / 100);
                        txtRelatedProductPrice.setText(G.format_num(discountedPrice) + " " + "تومان");
                    }
                    txtRelatedProductPrice.setTextColor(Color.parseColor("#009900"));
                }

                txtRelatedProductPrice.setTextSize(10);
                txtRelatedProductPrice.setGravity(Gravity.CENTER);
                // The listener captures this iteration's relatedProduct. On tap it opens a new
                // ProductActivity with the eight-slot PRODUCT array, so the next page starts with
                // a summary render and then loads this id.
                productCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String[] relatedProductArr = new String[8];
                        relatedProductArr[0] = String.valueOf(relatedProduct.id);
                        relatedProductArr[1] = relatedProduct.title;
                        relatedProductArr[2] = relatedProduct.category_id;
                        relatedProductArr[3] = relatedProduct.image;
                        relatedProductArr[4] = relatedProduct.price;
                        relatedProductArr[5] = relatedProduct.discount;
                        relatedProductArr[6] = relatedProduct.quantity;
                        relatedProductArr[7] = relatedProduct.category_title;
                        start = new Intent(G.currentActivity, ProductActivity.class);
                        start.putExtra("PRODUCT", relatedProductArr);
                        startActivity(start);
                        G.currentActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

                    }
                });
                // Picasso loads the image asynchronously into the card's ImageView, showing
                // default_pic while loading and when loading fails.
                Picasso.with(G.context)
                        .load(relatedProduct.image)
                        .placeholder(R.mipmap.default_pic)
                        .error(R.mipmap.default_pic)
                        .into(imageView);
                relatedProductLinear.addView(imageView);
                relatedProductLinear.addView(txtRelatedProductTitle);
                relatedProductLinear.addView(txtRelatedProductPrice);
                productCardView.addView(relatedProductLinear);
                liniHScrollRelatedProducts.addView(productCardView);
            }
        }
    }

    /**
     * Posts the comment to the "setcomment" endpoint. The send button is swapped for a spinner and
     * the dialog is made non-cancelable while the request runs. Success, server refusal, bad JSON
     * and network error each restore the button, hide the spinner and dismiss the dialog.
     */
    private void sendComment() {
        btnSend.setVisibility(View.GONE);
        pgDialog.setVisibility(View.VISIBLE);
        commentRequestParam[0] = "Comment";
        // Trimming here keeps leading and trailing whitespace out of the request. The next slot
        // reads product.id, so a product must have loaded.
        commentRequestParam[1] = edtMessage.getText().toString().trim();
        commentRequestParam[2] = String.valueOf(product.id);
        commentRequestParam[3] = G.customerUserID;

        dlgComment.setCancelable(false);
        wb = new webService() {
            @Override
            protected String doInBackground(String... arg0) {
                Post(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!G.published)
                            Log.d("response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Cancelable is restored as soon as the response parses with a status.
                            // The catch and error paths restore it after dismissing.
                            dlgComment.setCancelable(true);
                            // Both outcomes show the server's own message field; only success also
                            // clears the typed text.
                            if (status.equals("true")) {
                                G.msgInThread(jsonObject.getString("message"));
                                edtMessage.setText("");
                                btnSend.setVisibility(View.VISIBLE);
                                pgDialog.setVisibility(View.GONE);
                                dlgComment.dismiss();
                            } else {
                                G.msgInThread(jsonObject.getString("message"));
                                btnSend.setVisibility(View.VISIBLE);
                                pgDialog.setVisibility(View.GONE);
                                dlgComment.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (G.published)
                                G.msgInThread("خطا در دریافت اطلاعات");
                            else G.msgInThread(e.toString());
                            btnSend.setVisibility(View.VISIBLE);
                            pgDialog.setVisibility(View.GONE);
                            dlgComment.dismiss();
                            dlgComment.setCancelable(true);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if (G.published)
                            G.msgInThread("خطا در دریافت اطلاعات");
                        else G.msgInThread(error.toString());
                        btnSend.setVisibility(View.VISIBLE);
                        pgDialog.setVisibility(View.GONE);
                        dlgComment.dismiss();
                        dlgComment.setCancelable(true);
                    }
                }, "setcomment", commentRequestParam);
                return null;
            }
        };
        wb.execute();
    }

    /**
     * Posts a like for the current product to "setlike". The icon colour follows the returned
     * status, "true" giving the liked colour and anything else grey. A JSON or network failure is
     * only logged, so the colour chosen in onClick stays.
     */
    private void sendLike() {
        likeRequestParam[0] = "Like";
        likeRequestParam[1] = String.valueOf(product.id);
        wb = new webService() {
            @Override
            protected String doInBackground(String... arg0) {
                Post(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!G.published)
                            Log.d("response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("true"))
                                icnLike.setTextColor(Color.parseColor("#c73f1d"));
                            else
                                icnLike.setTextColor(Color.parseColor("#b3b3b3"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }, "setlike", likeRequestParam);
                return null;
            }
        };
        wb.execute();
    }

    /**
     * Scans G.netProductCart linearly by product id; the first match sets productInCart and
     * existProductIndex and stops the scan. The cart dialog and the page button label then take
     * the matching state: edit, delete and finish controls for a product already in the cart, the
     * add button otherwise. liniAddSuccess is hidden in both branches, so reopening the dialog
     * after an add starts from the main panel. product must be non-null.
     */
    private void checkProductInCart() {
        // The reset means a product removed from the cart elsewhere reads as absent.
        // existProductIndex keeps its old value when there is no match.
        productInCart = false;
        for (int i = 0; i < G.netProductCart.size(); i++) {
            if (G.netProductCart.get(i).product_id == product.id) {
                productInCart = true;
                existProductIndex = i;
                break;
            }
        }
        if (productInCart) {
            liniAddSuccess.setVisibility(View.GONE);
            liniMain.setVisibility(View.VISIBLE);
            liniButtons.setVisibility(View.VISIBLE);
            liniUpdateCart.setVisibility(View.VISIBLE);
            btnCartAddToCart.setVisibility(View.GONE);
            txtMainAddToCart.setText("موجود در سبد خرید");
            btnCartFinish.setVisibility(View.VISIBLE);
        } else {
            liniAddSuccess.setVisibility(View.GONE);
            liniMain.setVisibility(View.VISIBLE);
            liniUpdateCart.setVisibility(View.GONE);
            liniButtons.setVisibility(View.VISIBLE);
            btnCartAddToCart.setVisibility(View.VISIBLE);
            txtMainAddToCart.setText("افزودن به سبد خرید");
            btnCartFinish.setVisibility(View.GONE);
        }
    }

    /**
     * For a product already in the cart, shows the stored quantity and its line total. Otherwise
     * it shows one unit through setMainPrice.
     */
    private void setCartPrice() {
        if (productInCart) {
            CartStruct existProduct = G.netProductCart.get(existProductIndex);
            txtCartQuantity.setText("تعداد سفارش" + " : " + existProduct.product_quantity);
            cartQuantity = existProduct.product_quantity;
            // The total uses the price stored in the cart entry but the discount of the freshly
            // loaded product. Stored price "125000", quantity 2 and discount "15" give a unit
            // price of 106250 and a cartPrice of "212500".
            if (product.discount.equals("0"))
                cartPrice = String.valueOf(Integer.valueOf(existProduct.product_price) * existProduct.product_quantity);
            else {
                int discountedPrice = Integer.valueOf(existProduct.product_price) - (int) ((Integer.valueOf(existProduct.product_price) * (long) Integer.valueOf(product.discount)) / 100);
                cartPrice = String.valueOf(existProduct.product_quantity * discountedPrice);
            }
            txtCartPrice.setText(G.format_num(Integer.valueOf(cartPrice)) + " " + "تومان");
        } else {
            setMainPrice();
        }
    }

    /**
     * Sets cartPrice and cartMainPrice to the discounted price of one unit and shows it in the
     * cart dialog. With discount "0" the price string is copied unchanged. With price "50000" and
     * discount "10" the cut is 5000, giving "45000". The plus, minus and delete handlers rely on
     * cartMainPrice, so this runs after each product load.
     */
    private void setMainPrice() {
        if (product.discount.equals("0")) {
            cartPrice = product.price;
        } else {
            int discountedPrice = Integer.valueOf(product.price) - (int) ((Integer.valueOf(product.price) * (long) Integer.valueOf(product.discount)) / 100);
            cartPrice = String.valueOf(discountedPrice);
        }
        txtCartPrice.setText(G.format_num(Integer.valueOf(cartPrice)) + " " + "تومان");
        cartMainPrice = cartPrice;
    }

    /**
     * Builds the comment dialog with no title bar, a transparent window background and the
     * PauseDialogAnimation style. requestWindowFeature must come before setContentView, because
     * Android rejects feature requests once content has been added.
     */
    private void commentDlgInit() {
        dlgComment = new Dialog(this);
        dlgComment.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgComment.getWindow().setBackgroundDrawable((new ColorDrawable(
                Color.TRANSPARENT)));
        dlgComment.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dlgComment.setContentView(R.layout.comment_dlg);
    }

    /**
     * Same setup as commentDlgInit, applied to the cart dialog with the cart_dlg layout.
     */
    private void cartDlgInit() {
        dlgCart = new Dialog(this);
        dlgCart.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgCart.getWindow().setBackgroundDrawable((new ColorDrawable(
                Color.TRANSPARENT)));
        dlgCart.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dlgCart.setContentView(R.layout.cart_dlg);
    }

    /**
     * Renders the summary in productArr into the title, name, image, price and stock views, using
     * slots 1 (title), 3 (image), 4 (price), 5 (discount) and 6 (quantity). It does nothing while
     * productArr is null. The price rules match those applied after a full load, and slots 4, 5
     * and 6 must be decimal integer strings.
     */
    private void setData() {
        if (productArr != null) {
            txtTitle.setText(productArr[1]);
            txtProductName.setText(productArr[1]);
            Picasso.with(G.context)
                    .load(productArr[3])
                    .placeholder(R.mipmap.default_pic)
                    .error(R.mipmap.default_pic)
                    .into(imgProduct);
            if (G.product_price_status.equals("1")) {
                if (G.loged_in) {
                    if (productArr[5].equals("0")) {
                        txtProductPrice.setText(G.format_num(Integer.valueOf(productArr[4])) + " " + "تومان");
                        txtTopPrice.setText(G.format_num(Integer.valueOf(productArr[4])) + " " + "تومان");
                        txtProductLastPrice.setVisibility(View.GONE);
                        liniTopOffer.setVisibility(View.GONE);
                        liniTopDiscount.setVisibility(View.GONE);
                    } else {
                        liniTopOffer.setVisibility(View.VISIBLE);
                        liniTopDiscount.setVisibility(View.VISIBLE);
                        txtProductLastPrice.setVisibility(View.VISIBLE);
                        txtProductLastPrice.setText(G.format_num(Integer.valueOf(productArr[4])));
                        txtTopOffer.setText(productArr[5] + " " + "درصد تخفیف");
                        int discountedPrice = Integer.valueOf(productArr[4]) - (int) ((Integer.valueOf(productArr[4]) * (long) Integer.valueOf(productArr[5])) / 100);
                        txtProductLastPrice.setPaintFlags(txtProductLastPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        txtProductPrice.setText(G.format_num(discountedPrice) + " " + "تومان");
                        txtTopPrice.setText(G.format_num(discountedPrice) + " " + "تومان");
                    }
                    txtProductPrice.setTextColor(Color.parseColor("#009900"));
                } else {
                    txtProductPrice.setText("نمایش قیمت برای اعضا");
                    txtTopPrice.setText("");
                    txtProductPrice.setTextColor(Color.parseColor("#d93d3d"));
                    txtProductLastPrice.setVisibility(View.GONE);
                }
            } else {
                if (productArr[5].equals("0")) {
                    txtProductPrice.setText(G.format_num(Integer.valueOf(productArr[4])) + " " + "تومان");
                    txtTopPrice.setText(G.format_num(Integer.valueOf(productArr[4])) + " " + "تومان");
                    txtProductLastPrice.setVisibility(View.GONE);
                    liniTopOffer.setVisibility(View.GONE);
                    liniTopDiscount.setVisibility(View.GONE);
                } else {
                    liniTopOffer.setVisibility(View.VISIBLE);
                    liniTopDiscount.setVisibility(View.VISIBLE);
                    txtProductLastPrice.setVisibility(View.VISIBLE);
                    txtProductLastPrice.setText(G.format_num(Integer.valueOf(productArr[4])));
                    txtTopOffer.setText(productArr[5] + " " + "درصد تخفیف");
                    int discountedPrice = Integer.valueOf(productArr[4]) - (int) ((Integer.valueOf(productArr[4]) * (long) Integer.valueOf(productArr[5])) / 100);
                    txtProductLastPrice.setPaintFlags(txtProductLastPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    txtProductPrice.setText(G.format_num(discountedPrice) + " " + "تومان");
                    txtTopPrice.setText(G.format_num(discountedPrice) + " " + "تومان");
                }
                txtProductPrice.setTextColor(Color.parseColor("#009900"));
            }
            // Any quantity above zero reads as in stock; zero or a negative value reads as
            // unavailable.
            if (Integer.valueOf(productArr[6].toString()) > 0) {
                txtAvailable.setText("موجود در انبار");
                txtAvailable.setTextColor(Color.parseColor("#009900"));
            } else {
                txtAvailable.setText("ناموجود");
                txtAvailable.setTextColor(Color.parseColor("#c73f1d"));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // product stays null until the first successful load, and checkProductInCart reads
        // product.id. When the activity comes back into view, this refreshes the button label in
        // case the cart was changed elsewhere.
        if (product != null)
            checkProductInCart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has finished the activity, so this left-slide pair
        // replaces the default exit animation.
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }
}
