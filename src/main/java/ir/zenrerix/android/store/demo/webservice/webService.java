/*
 * Sends HTTP requests to the store's API through Volley and hands the raw response body, as a
 * string, to listeners the caller supplies. Get builds a GET to G.apiUrl plus a page name. Post
 * builds a form-encoded POST whose body fields are chosen by an action name in param[0]. Both read
 * shared state from G (connection check, keys, device data, current activity), and Volley builds
 * headers when it sends the request, so G must already be set up by then. When G.internetStatus()
 * reports no connection, nothing is sent; ErrorActivity is opened and the current activity and
 * MainActivity are finished instead.
 */
package ir.zenrerix.android.store.demo.webservice;

import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.activity.ErrorActivity;
import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.global.G;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Base for the server calls: Get and Post queue Volley string requests with the app's headers, or
 * open ErrorActivity when there is no connection.
 */
public abstract class webService extends AsyncTask<String, Integer, String> {

    /**
     * Every instance shares the application's Volley RequestQueue (G.queue); Get and Post return at
     * once and results arrive only through the listeners.
     */
    public RequestQueue queue = G.queue;
    /**
     * Set only on the offline path, to the Intent that opens ErrorActivity; it stays null until
     * then.
     */
    public Intent start;

    /**
     * PageName is appended to G.apiUrl unchanged, so it must carry any path or query string
     * itself; for example, "products?page=2" is sent as G.apiUrl followed by exactly that text.
     * The listener receives the body, and errlsn receives Volley errors, timeouts included.
     */
    public void Get(Response.Listener<String> listener, Response.ErrorListener errlsn, final String PageName) {

        // The connection is checked once, before queueing. A connection lost after this point
        // shows up only through errlsn.
        if (G.internetStatus() == true) {
            // The retry policy set below allows 20 000 ms and zero retries, so a slow server gets
            // a single attempt before errlsn fires.
            StringRequest sr = new StringRequest(Request.Method.GET, G.apiUrl + PageName, listener, errlsn) {
                /** Passing some request headers* */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Volley calls this when it sends the request, so the values come from G at
                    // send time, not from the moment Get was called.
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("apikey", G.apiKey);
                    // G.currentActivity must be non-null when the request is sent, because the
                    // app_id string resource is read through it.
                    headers.put("appid", G.currentActivity.getResources().getString(R.string.app_id));
                    // Only GET sends the sort order; only POST sends appkey and an explicit
                    // Content-Type.
                    headers.put("productsort", G.sortType);
                    headers.put("imei", G.IMEI);
                    headers.put("devicename", G.device_name);
                    headers.put("androidversion", G.android_version);
                    headers.put("customerid", G.customerUserID);
                    return headers;
                }
            };

            /** Creating a Timeout of 20 seconds for the request that is sent via Volley */
            sr.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			/* Avoid cache from Volley */
            sr.setShouldCache(false);
			/* Adding the request to the queue */
            queue.add(sr);
        } else
            /* No internet connection: show the error screen */
        {
            // On this path nothing is queued and neither listener is ever called, so a caller
            // waiting for a response gets no callback.
            start = new Intent(G.currentActivity.getApplicationContext(), ErrorActivity.class);
            // If an ErrorActivity is already in the task, the activities above it are removed
            // rather than a second copy being stacked on top.
            start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            G.currentActivity.startActivity(start);
            // The current activity is finished after the start call, so going back from
            // ErrorActivity does not return to it.
            G.currentActivity.finish();
            MainActivity.finishSelf();
        }
    }

    /**
     * param[0] names the action and selects the body keys, and param[1] onward fill them in a
     * fixed order. For example, {"Login", "user1", "pass1"} posts mystoreusername=user1 and
     * mystorepassword=pass1. The array must be as long as its action requires, or getParams throws
     * ArrayIndexOutOfBoundsException when Volley builds the body.
     */
    public void Post(Response.Listener<String> listener, Response.ErrorListener errlsn, String PageName, final String[] param) {
        if (G.internetStatus()) {
            StringRequest sr = new StringRequest(Request.Method.POST, G.apiUrl + PageName, listener, errlsn) {
                /* Passing some request headers* */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    // States that the body is form-encoded, the format in which Volley encodes the
                    // map returned by getParams.
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("apikey", G.apiKey);
                    headers.put("appkey", G.appKey);
                    headers.put("appid", G.currentActivity.getResources().getString(R.string.app_id));
                    headers.put("imei", G.IMEI);
                    headers.put("devicename", G.device_name);
                    headers.put("androidversion", G.android_version);
                    headers.put("customerid", G.customerUserID);
                    return headers;
                }

                /* Passing the request params, chosen by the action in param[0] */
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it encodes the body, after Post has already returned.
                    // The param array is read at that point, so changing its elements before the
                    // request is sent changes what gets posted.
                    Map<String, String> params = new HashMap<>();

                    // An action with no matching case yields an empty map, and the POST goes out
                    // with no body fields. A null param[0] throws NullPointerException in the
                    // string switch.
                    switch (param[0]) {
                        case "Login":
                            params.put("mystoreusername", param[1]);
                            params.put("mystorepassword", param[2]);
                            break;
                        case "UsernameCheck":
                            params.put("mystoreusername", param[1]);
                            break;
                        // Register needs seven entries: the action, then name, username, password,
                        // email, state and city.
                        case "Register":
                            params.put("mystorename", param[1]);
                            params.put("mystoreusername", param[2]);
                            params.put("mystoreuserpassword", param[3]);
                            params.put("mystoreuseremail", param[4]);
                            params.put("mystoreuserstate", param[5]);
                            params.put("mystoreusercity", param[6]);
                            break;
                        case "Contact":
                            params.put("mystorename", param[1]);
                            params.put("mystoreemail", param[2]);
                            params.put("mystoremessage", param[3]);
                            break;
                        case "PostPrice":
                            params.put("city", param[1]);
                            break;
                        // Cart needs sixteen entries (indices 0 to 15): the action, the delivery
                        // details, the post type, three price totals, the order items, the pay
                        // type, the user id and the payment reference, all passed as strings.
                        case "Cart":
                            params.put("mystorename", param[1]);
                            params.put("mystoremobile", param[2]);
                            params.put("mystorepostal_code", param[3]);
                            params.put("mystorestate_id", param[4]);
                            params.put("mystorecity_id", param[5]);
                            params.put("mystoreaddress", param[6]);
                            params.put("mystoredescription", param[7]);
                            params.put("mystorepost_type", param[8]);
                            params.put("mystoretotal_price", param[9]);
                            params.put("mystorepost_price", param[10]);
                            params.put("mystorecart_total_price", param[11]);
                            params.put("mystoreorder_item", param[12]);
                            params.put("mystorepay_type", param[13]);
                            params.put("mystoreuser_id", param[14]);
                            params.put("mystorepay_ref_code", param[15]);
                            break;
                        case "Like":
                            params.put("product_id", param[1]);
                            break;
                        // The order is message, then product id, then user id; swapping them posts
                        // the values under the wrong keys.
                        case "Comment":
                            params.put("message", param[1]);
                            params.put("product_id", param[2]);
                            params.put("user_id", param[3]);
                            break;
                        // OrderAuth sends the user id together with the key, while CheckOrderAuth
                        // below sends only the key.
                        case "OrderAuth":
                            params.put("mystoreuser_id", param[1]);
                            params.put("mystoreorderauthkey", param[2]);
                            break;
                        case "CheckOrderAuth":
                            params.put("mystoreorderauthkey", param[1]);
                            break;
                        case "EmailEdit":
                            params.put("mystoreorderemail", param[1]);
                            break;
                        case "MobileEdit":
                            params.put("mystoreordermobile", param[1]);
                            break;
                        case "PostalCodeEdit":
                            params.put("mystoreorderpostalcode", param[1]);
                            break;
                        case "AddressEdit":
                            params.put("mystoreorderaddress", param[1]);
                            break;
                        // param[1] goes to the previous-password key and param[2] to the
                        // new-password key.
                        case "PassEdit":
                            params.put("mystorelastuserpass", param[1]);
                            params.put("mystorenewuserpass", param[2]);
                            break;
                    }
                    return params;
                }
            };
			/* Creating a Timeout of 20 seconds for the request that is sent via Volley */
            sr.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			/* Avoid cache from Volley */
            sr.setShouldCache(false);
			/* Adding the request to the queue */
            queue.add(sr);
        } else
            /* No internet connection: show the error screen */
        {
            // Handled the same way as the offline path in Get: nothing is sent and no listener
            // fires.
            start = new Intent(G.currentActivity.getApplicationContext(), ErrorActivity.class);
            start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            G.currentActivity.startActivity(start);
            G.currentActivity.finish();
            MainActivity.finishSelf();
        }
    }

}
