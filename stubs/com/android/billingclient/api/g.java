// Stand-in for the Play Billing client's Purchase (shrunk g): a() is the purchased sku.
package com.android.billingclient.api;

public class g {
    private final String sku;

    public g(String sku) {
        this.sku = sku;
    }

    public String a() {
        return sku;
    }
}
