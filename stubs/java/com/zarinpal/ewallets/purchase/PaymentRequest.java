// Stand-in for the ZarinPal payment SDK's PaymentRequest (com.zarinpal.ewallets.purchase): holds the
// request's fields; its authority stays null because the stand-in never starts a payment.
package com.zarinpal.ewallets.purchase;

public class PaymentRequest {

    private String merchantID;
    private long amount;
    private String description;
    private String callbackURL;
    private String authority;

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public String getAuthority() {
        return authority;
    }
}
