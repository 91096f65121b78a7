// Stand-in for the ZarinPal payment SDK (com.zarinpal.ewallets.purchase), which no registry serves. A
// billing service, so this plain stand-in never takes a payment: every request fails, every check is unpaid.
package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.net.Uri;

public class ZarinPal {

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    public static PaymentRequest getPaymentRequest() {
        return new PaymentRequest();
    }

    /** Always a failed request: status -1, no authority, no gateway. */
    public void startPayment(PaymentRequest paymentRequest, OnCallbackRequestPaymentListener listener) {
        // The listener runs before startPayment returns, while the library answers only after its
        // network request.
        listener.onCallbackResultPaymentRequest(-1, null, null, null);
    }

    /** Always unpaid, whatever the uri (null included). */
    public void verificationPayment(Uri uri, OnCallbackVerificationPaymentListener listener) {
        listener.onCallbackResultVerificationPayment(false, null, new PaymentRequest());
    }
}
