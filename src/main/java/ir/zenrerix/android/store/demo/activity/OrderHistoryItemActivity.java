/*
 * Shows the items of one order. activitySet reads the order's ID, title, prices, date and status
 * from the launching Intent's extras, fills the header, binds G.netOrderHistoryItem to an
 * OrderHistoryItemAdapter and loads the items from "orderhistoryitems/" plus the ID.
 * getOrderHistory shares the refresh flag with the swipe listener and the Retry button to choose
 * between hiding the screen behind a progress bar and refreshing in place. The response listener
 * refills the shared item list and reveals the header, divider and list together, or hides them
 * and shows the message panel. Each swipe or Retry tap starts a new request, even while one is
 * running.
 */
package ir.zenrerix.android.store.demo.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.ProgressView;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.adapter.OrderHistoryItemAdapter;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.struct.CartStruct;
import ir.zenrerix.android.store.demo.webservice.webService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryItemActivity extends ActivityEnhanced implements View.OnClickListener {
    private LinearLayout liniBtnBack, btnRetry;
    private ListView lstOrder;
    private android.widget.LinearLayout liniTop, liniMessage;
    private View topLine;
    private SwipeRefreshLayout swipeRefreshingLayout;
    private IranSansTextView txtTitle, txtDate, txtTotalPrice, txtShipingPrice;
    private IranSansTextView txtMessage;
    private ProgressView progressBar;
    private webService wb;
    private ArrayAdapter orderHistoryItemAdapter;
    /**
     * Set by a swipe so the header and list stay visible during the reload. Retry and a successful
     * response set it back to false.
     */
    private boolean refresh = false;
    private Bundle extras;
    /**
     * Defaults for the order fields. Each is replaced only by a non-null extra with the matching
     * key.
     */
    private String orderID = "", orderTitle = "", orderPrice = "", orderPriceShipping = "", orderDate = "", orderStatus = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_item_history);

        xmlInit();
        activitySet();
    }

    private void xmlInit() {
        liniBtnBack = (LinearLayout) findViewById(R.id.liniBtnBack);
        lstOrder = (ListView) findViewById(R.id.lstOrder);
        swipeRefreshingLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshingLayout);
        liniMessage = (android.widget.LinearLayout) findViewById(R.id.liniMessage);
        liniTop = (android.widget.LinearLayout) findViewById(R.id.liniTop);
        txtMessage = (IranSansTextView) findViewById(R.id.txtMessage);
        txtTitle = (IranSansTextView) findViewById(R.id.txtTitle);
        txtDate = (IranSansTextView) findViewById(R.id.txtDate);
        txtShipingPrice = (IranSansTextView) findViewById(R.id.txtShipingPrice);
        txtTotalPrice = (IranSansTextView) findViewById(R.id.txtTotalPrice);
        btnRetry = (LinearLayout) findViewById(R.id.btnRetry);
        progressBar = (ProgressView) findViewById(R.id.progressBar);
        topLine = findViewById(R.id.topLine);
    }

    private void activitySet() {

        // Extras are read first because the title, date, totals, status text and request path all
        // depend on them.
        extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("ID") != null)
                orderID = extras.getString("ID");

            if (extras.getString("TITLE") != null) {
                orderTitle = extras.getString("TITLE");
                txtTitle.setText(orderTitle);
            }
            if (extras.getString("PRICE") != null)
                orderPrice = extras.getString("PRICE");
            if (extras.getString("SHIPPING_PRICE") != null)
                orderPriceShipping = extras.getString("SHIPPING_PRICE");
            if (extras.getString("DATE") != null)
                orderDate = extras.getString("DATE");
            if (extras.getString("STATUS") != null)
                orderStatus = extras.getString("STATUS");

        }


        liniBtnBack.setOnClickListener(this);
        btnRetry.setOnClickListener(this);

        txtDate.setText(orderDate);


        // PRICE and SHIPPING_PRICE must be decimal integer strings, or Integer.valueOf throws
        // NumberFormatException. The two are summed before formatting: for example, 120000 and
        // 15000 pass 135000 to G.format_num.
        txtTotalPrice.setText("جمع کل : " + G.format_num((Integer.valueOf(orderPrice) + Integer.valueOf(orderPriceShipping))) + " تومان");

        // The status text is written to txtShipingPrice. Only "0" and "1" set it; any other value
        // leaves the view as the layout set it.
        if (orderStatus.equals("0"))
            txtShipingPrice.setText("وضعیت :  آماده سازی ارسال");
        else if (orderStatus.equals("1")) txtShipingPrice.setText("وضعیت : ارسال شده");


        orderHistoryItemAdapter = new OrderHistoryItemAdapter(G.netOrderHistoryItem);
        lstOrder.setAdapter(orderHistoryItemAdapter);

        swipeRefreshingLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        // Nothing checks for a running load here, so every swipe sends another request. refresh
        // keeps the current content visible meanwhile.
        swipeRefreshingLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refresh = true;
                getOrderHistory();

            }
        });

        // Tapping the total shows product and shipping costs separately through G.msg, parsing the
        // same two integer strings again.
        txtTotalPrice.setOnClickListener(this);
        getOrderHistory();
    }

    @Override
    public void onClick(View view) {
        // Back closes G.currentActivity with the left slide transition. Retry reloads with the
        // full-screen progress bar. The total tap repeats the Integer.valueOf parsing, so the same
        // precondition on the prices applies.
        switch (view.getId()) {
            case R.id.liniBtnBack:
                G.currentActivity.finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                break;
            case R.id.btnRetry:
                refresh = false;
                getOrderHistory();
                break;
            case R.id.txtTotalPrice:
                G.msg("هزینه محصولات : " + G.format_num(Integer.valueOf(orderPrice)) + " تومان" + " , هزینه ارسال : " + G.format_num(Integer.valueOf(orderPriceShipping)) + " تومان");
                break;
        }
    }

    /**
     * Hides the message panel first. When this is not a swipe refresh, the header, divider and
     * list are hidden as well, so only the progress bar shows until a listener reveals the right
     * view.
     */
    private void getOrderHistory() {
        liniMessage.setVisibility(View.GONE);
        if (!refresh) {
            swipeRefreshingLayout.setVisibility(View.GONE);
            liniTop.setVisibility(View.GONE);
            topLine.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        // The request path appends orderID to "orderhistoryitems/". For ID "42" the request goes
        // to "orderhistoryitems/42".
        wb = new webService() {
            protected String doInBackground(String... arg0) {

                Get(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!G.published)
                            Log.d("response", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Status is compared as text after getString coerces it, so a JSON
                            // boolean true or the string "true" both match. Anything else goes to
                            // the server-message branch.
                            if (object.getString("status").equals("true")) {
                                try {

                                    // Clearing before the loop means a JSONException partway
                                    // through keeps only the items parsed before it. The finally
                                    // block still shows them if there is at least one.
                                    G.netOrderHistoryItem.clear();
                                    refresh = false;
                                    JSONArray orderItems = new JSONArray(object.getString("order_items"));
                                    for (int i = 0; i < orderItems.length(); i++) {
                                        JSONObject itemObject = orderItems.getJSONObject(i);
                                        // Items are stored as CartStruct, with the JSON "id" going
                                        // into product_id and "quantity" read as an int.
                                        CartStruct orderItem = new CartStruct();
                                        orderItem.product_id = itemObject.getInt("id");
                                        orderItem.product_title = itemObject.getString("title");
                                        orderItem.product_price = itemObject.getString("price");
                                        orderItem.product_image = itemObject.getString("image");
                                        orderItem.product_quantity = itemObject.getInt("quantity");

                                        G.netOrderHistoryItem.add(orderItem);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Runs after a full or partial parse. It stops the swipe
                                    // spinner and the progress bar, then shows the header, divider
                                    // and list only if the list is non-empty, and otherwise the
                                    // message panel with a fixed text.
                                    swipeRefreshingLayout.setRefreshing(false);
                                    progressBar.setVisibility(View.GONE);
                                    if (G.netOrderHistoryItem.size() > 0) {
                                        orderHistoryItemAdapter.notifyDataSetChanged();
                                        liniTop.setVisibility(View.VISIBLE);
                                        topLine.setVisibility(View.VISIBLE);
                                        swipeRefreshingLayout.setVisibility(View.VISIBLE);
                                        swipeRefreshingLayout.startAnimation(G.animAlpha);
                                    } else {
                                        liniTop.setVisibility(View.GONE);
                                        topLine.setVisibility(View.GONE);
                                        swipeRefreshingLayout.setVisibility(View.GONE);
                                        liniMessage.setVisibility(View.VISIBLE);
                                        liniMessage.startAnimation(G.animAlpha);
                                        txtMessage.setText("سفارشی یافته نشد");
                                    }
                                }
                            } else {
                                // A missing "message" key throws into the outer catch, which hides
                                // the same views and shows the panel.
                                String error_msg = object.getString("message");
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshingLayout.setVisibility(View.GONE);
                                liniTop.setVisibility(View.GONE);
                                topLine.setVisibility(View.GONE);
                                liniMessage.setVisibility(View.VISIBLE);
                                liniMessage.startAnimation(G.animAlpha);
                                if (!G.published) txtMessage.setText(error_msg);
                                else txtMessage.setText("سفارشی یافته نشد");
                            }

                        } catch (JSONException e) {
                            // Covers a body that is not a JSON object or that lacks "status". The
                            // exception text is shown only when G.published is false.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            swipeRefreshingLayout.setVisibility(View.GONE);
                            liniTop.setVisibility(View.GONE);
                            topLine.setVisibility(View.GONE);
                            liniMessage.setVisibility(View.VISIBLE);
                            liniMessage.startAnimation(G.animAlpha);
                            if (!G.published)
                                txtMessage.setText(e.toString());
                            else txtMessage.setText("سفارشی یافته نشد");
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors hide the header, divider and list and show the
                        // message panel. The error text appears when G.published is false, and a
                        // fixed text otherwise.
                        error.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshingLayout.setVisibility(View.GONE);
                        liniTop.setVisibility(View.GONE);
                        topLine.setVisibility(View.GONE);
                        liniMessage.setVisibility(View.VISIBLE);
                        liniMessage.startAnimation(G.animAlpha);
                        if (!G.published)
                            txtMessage.setText(error.toString());
                        else txtMessage.setText("سفارشی یافته نشد");
                    }
                }, "orderhistoryitems/" + orderID);
                return null;
            }
        };
        wb.execute();
    }

    @Override
    public void onBackPressed() {
        // System back plays the same left slide transition as the on-screen back button.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }
}
