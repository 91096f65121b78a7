/*
 * Shows the order history list. On create it binds the shared G.netOrderHistory list to an
 * OrderHistoryAdapter and loads it from the "orderhistory" endpoint, and swipe-to-refresh and the
 * Retry button load it again through getOrderHistory. getOrderHistory uses requestRunning to allow
 * one load at a time, and refresh to choose between a full-screen progress bar and the swipe
 * spinner. The response listener rebuilds the shared list in place and then shows either the list
 * or the message panel; the error paths show the message panel. The adapter must exist before the
 * first load, because the success path calls notifyDataSetChanged on it.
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
import ir.zenrerix.android.store.demo.adapter.OrderHistoryAdapter;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.struct.OrderHistoryStruct;
import ir.zenrerix.android.store.demo.webservice.webService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryActivity extends ActivityEnhanced implements View.OnClickListener {
    private LinearLayout liniBtnBack, btnRetry;
    private ListView lstOrder;
    private SwipeRefreshLayout swipeRefreshingLayout;
    private android.widget.LinearLayout liniMessage;
    private IranSansTextView txtMessage;
    private ProgressView progressBar;
    /**
     * It is true while a request is in flight, and every completion path in getOrderHistory sets
     * it back to false. A new path that skips the reset would block all later loads.
     */
    private boolean requestRunning = false;
    private webService wb;
    /**
     * Built on G.netOrderHistory. The success path refills that list and then calls
     * notifyDataSetChanged on this adapter so the rows follow it.
     */
    private ArrayAdapter orderHistoryAdapter;
    /**
     * True only for a load started by a swipe, where it keeps the list visible and skips the
     * full-screen progress bar. Retry sets it false, and a successful response clears it.
     */
    private boolean refresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        xmlInit();
        activitySet();
    }

    private void xmlInit() {
        liniBtnBack = (LinearLayout) findViewById(R.id.liniBtnBack);
        lstOrder = (ListView) findViewById(R.id.lstOrder);
        swipeRefreshingLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshingLayout);
        liniMessage = (android.widget.LinearLayout) findViewById(R.id.liniMessage);
        txtMessage = (IranSansTextView) findViewById(R.id.txtMessage);
        btnRetry = (LinearLayout) findViewById(R.id.btnRetry);
        progressBar = (ProgressView) findViewById(R.id.progressBar);
    }

    /**
     * Runs after xmlInit because every line here uses the views that xmlInit looks up. The adapter
     * is set before the first getOrderHistory call.
     */
    private void activitySet() {
        liniBtnBack.setOnClickListener(this);
        btnRetry.setOnClickListener(this);

        orderHistoryAdapter = new OrderHistoryAdapter(G.netOrderHistory);
        lstOrder.setAdapter(orderHistoryAdapter);

        swipeRefreshingLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        swipeRefreshingLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during a running load is ignored. The spinner is stopped here because
                // this swipe starts no request whose success path would call setRefreshing(false).
                if (!requestRunning) {
                    refresh = true;
                    getOrderHistory();
                } else {
                    swipeRefreshingLayout.setRefreshing(false);
                }

            }
        });

        // Initial load. refresh is still false, so the progress bar replaces the list.
        getOrderHistory();
    }

    @Override
    public void onClick(View view) {
        // Back finishes G.currentActivity and plays the left slide transition. Retry clears
        // refresh so the reload shows the full-screen progress bar.
        switch (view.getId()) {
            case R.id.liniBtnBack:
                G.currentActivity.finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                break;
            case R.id.btnRetry:
                refresh = false;
                getOrderHistory();
                break;
        }
    }

    /**
     * Does nothing while requestRunning is true, so a Retry tap during a load is dropped just like
     * a swipe.
     */
    private void getOrderHistory() {
        if (!requestRunning) {
            requestRunning = true;
            liniMessage.setVisibility(View.GONE);
            // show progressbar if its not swipe down to refresh
            if (!refresh) {
                swipeRefreshingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            // doInBackground only issues Get with the two listeners and the "orderhistory" path
            // and returns null. The listeners below do all parsing and view updates.
            wb = new webService() {
                protected String doInBackground(String... arg0) {

                    Get(new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (!G.published)
                                Log.d("response", response);
                            try {
                                JSONObject object = new JSONObject(response);
                                // getString coerces values, so status sent as a JSON boolean true
                                // or as the string "true" both take this branch. Any other value
                                // shows the server's message.
                                if (object.getString("status").equals("true")) {
                                    try {

                                        // The list is cleared before parsing, so a malformed entry
                                        // stops the loop and keeps only the earlier orders. For
                                        // example, if the third of five orders lacks "price", two
                                        // orders are shown.
                                        G.netOrderHistory.clear();
                                        refresh = false;
                                        // orders is read as text and parsed again, so either a
                                        // JSON array or a string holding array text is accepted.
                                        JSONArray orders = new JSONArray(object.getString("orders"));
                                        for (int i = 0; i < orders.length(); i++) {
                                            JSONObject ordersObject = orders.getJSONObject(i);
                                            OrderHistoryStruct order = new OrderHistoryStruct();
                                            order.id = ordersObject.getInt("id");
                                            order.name = ordersObject.getString("name");
                                            order.created_at = ordersObject.getString("created_at");
                                            order.price = ordersObject.getString("price");
                                            order.shipping_price = ordersObject.getString("shipping_price");
                                            order.status = ordersObject.getString("status");
                                            G.netOrderHistory.add(order);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // This finally block runs after both a full parse and a
                                        // caught JSONException. The spinners always stop and
                                        // requestRunning is released, and an empty list shows the
                                        // message panel with a fixed text.
                                        swipeRefreshingLayout.setRefreshing(false);
                                        progressBar.setVisibility(View.GONE);
                                        if (G.netOrderHistory.size() > 0) {
                                            orderHistoryAdapter.notifyDataSetChanged();
                                            swipeRefreshingLayout.setVisibility(View.VISIBLE);
                                            swipeRefreshingLayout.startAnimation(G.animAlpha);
                                        } else {
                                            swipeRefreshingLayout.setVisibility(View.GONE);
                                            liniMessage.setVisibility(View.VISIBLE);
                                            liniMessage.startAnimation(G.animAlpha);
                                            txtMessage.setText("سفارشی یافته نشد");
                                        }
                                        requestRunning = false;
                                    }
                                } else {
                                    // A missing "message" key throws here and lands in the outer
                                    // catch, which still hides the progress bar and releases
                                    // requestRunning.
                                    String error_msg = object.getString("message");
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshingLayout.setVisibility(View.GONE);
                                    liniMessage.setVisibility(View.VISIBLE);
                                    liniMessage.startAnimation(G.animAlpha);
                                    // When G.published is false the server's own message is shown;
                                    // otherwise a fixed text is shown.
                                    if (!G.published)
                                        txtMessage.setText(error_msg);
                                    else txtMessage.setText("سفارشی یافته نشد");
                                    requestRunning = false;
                                }

                            } catch (JSONException e) {
                                // Reached for a body that is not a JSON object or that lacks
                                // "status". The exception text is shown only when G.published is
                                // false.
                                e.printStackTrace();
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshingLayout.setVisibility(View.GONE);
                                liniMessage.setVisibility(View.VISIBLE);
                                liniMessage.startAnimation(G.animAlpha);
                                if (!G.published)
                                    txtMessage.setText(e.toString());
                                else txtMessage.setText("سفارشی یافته نشد");
                                requestRunning = false;
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or HTTP failure, requestRunning is released here so that
                            // Retry and swipe work again.
                            error.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            swipeRefreshingLayout.setVisibility(View.GONE);
                            liniMessage.setVisibility(View.VISIBLE);
                            liniMessage.startAnimation(G.animAlpha);
                            if (!G.published)
                                txtMessage.setText(error.toString());
                            else txtMessage.setText("سفارشی یافته نشد");
                            requestRunning = false;
                        }
                    }, "orderhistory");
                    return null;
                }
            };
            wb.execute();

        }
    }

    @Override
    public void onBackPressed() {
        // System back also plays the left slide transition, matching the on-screen back button.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }

}
