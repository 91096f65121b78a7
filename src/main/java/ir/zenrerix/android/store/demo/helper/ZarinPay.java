/*
 * Runs a payment through the ZarinPal library, then reports the result to the app's server.
 * payment builds a request from G.zarinPalID, the amount, the description and a return callback,
 * and starts it; only a callback status of 100 goes on to setOrderAuth. setOrderAuth posts the
 * authority key with G.customerUserID to the "setpayauth" endpoint, and starts the Intent the
 * library returned when the server answers status "true". Every failure path shows the same error
 * message and dismisses CartFragment.dlgOrder, so that dialog must exist before payment is called.
 */
package ir.zenrerix.android.store.demo.helper;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import ir.zenrerix.android.store.demo.fragment.CartFragment;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.webservice.webService;

import org.json.JSONException;
import org.json.JSONObject;

public class ZarinPay {

    public static webService wb;
    /**
     * Static POST parameters in the order method name, user id, authority key; each setOrderAuth
     * call overwrites them for all instances.
     */
    private static String[] postOrderAuthRequestParam = new String[3];

    /**
     * The amount goes to the library unchanged; no conversion or check is done here.
     */
    public void payment(Long amount, String Description) {
        ZarinPal purchase = ZarinPal.getPurchase(G.context);
        PaymentRequest pay_request = ZarinPal.getPaymentRequest();
        pay_request.setMerchantID(G.zarinPalID);
        pay_request.setAmount(amount);
        pay_request.setDescription(Description);
        pay_request.setCallbackURL("return://zarinpalpayment");
        purchase.startPayment(pay_request, new OnCallbackRequestPaymentListener() {
            @Override
            public void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent) {

                // Any other status ends the flow here with the error message.
                if (status == 100)
                    setOrderAuth(authority, intent);
                else {
                    G.msg("خطا در پرداخت ، لطفا دوباره تلاش کنید");
                    CartFragment.dlgOrder.dismiss();
                }
            }
        });
    }

    private void setOrderAuth(String auth_key, final Intent intent) {
        postOrderAuthRequestParam[0] = "OrderAuth";
        postOrderAuthRequestParam[1] = G.customerUserID;
        postOrderAuthRequestParam[2] = auth_key;

        wb = new webService() {
            @Override
            protected String doInBackground(String... strings) {
                Post(new Response.Listener<String>() {
                         @Override
                         public void onResponse(String response) {

                             if (!G.published)
                                 Log.d("response", response);

                             try {
                                 JSONObject object = new JSONObject(response);

                                 if (object.getString("status").equals("true")) {
                                     CartFragment.dlgOrder.dismiss();
                                     // The Intent from the payment callback is started only after
                                     // the server has stored the authority key.
                                     G.currentActivity.startActivity(intent);
                                 } else {
                                     G.msg("خطا در پرداخت ، لطفا دوباره تلاش کنید");
                                     CartFragment.dlgOrder.dismiss();
                                 }
                             } catch (JSONException e) {
                                 // A reply that cannot be parsed is handled like a failed payment.
                                 e.printStackTrace();
                                 G.msg("خطا در پرداخت ، لطفا دوباره تلاش کنید");
                                 CartFragment.dlgOrder.dismiss();
                             }

                         }
                     }, new Response.ErrorListener() {
                         @Override
                         public void onErrorResponse(VolleyError error) {
                             error.printStackTrace();
                             G.msg("خطا در پرداخت ، لطفا دوباره تلاش کنید");
                             CartFragment.dlgOrder.dismiss();
                         }
                     }, "setpayauth", postOrderAuthRequestParam
                );
                return null;
            }
        };

        wb.execute();
    }
}
