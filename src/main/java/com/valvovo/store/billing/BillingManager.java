/*
 * Wraps a BillingClient. The constructor starts the connection. On a successful setup the callback
 * hears onBillingClientSetupFinished, followed at once by the current purchases. Later purchase
 * results arrive through onPurchasesUpdated, which forwards only successful, non-null lists.
 * destroy() ends the connection.
 */
package com.valvovo.store.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.g;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to the billing client on construction, reports the finished setup and then every
 * purchase list to its BillingCallback. A purchase flow needs the Activity it was built with.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = BillingManager.class.getSimpleName();

    private final Context context;
    private final BillingCallback callback;
    private final BillingClient billingClient;
    /**
     * Stays SERVICE_DISCONNECTED until setup answers, then holds that answer whether or not it was
     * OK.
     */
    private int billingClientResponseCode = BillingClient.SERVICE_DISCONNECTED;

    /**
     * The manager calls onBillingClientSetupFinished and onPurchasesUpdated. A listener may
     * implement onBillingReady and onSubscriptionsQueried instead, which the defaults hand on to.
     */
    public interface BillingCallback {
        default void onBillingClientSetupFinished() {
            onBillingReady();
        }

        default void onPurchasesUpdated(List<g> purchases) {
            onSubscriptionsQueried(purchases);
        }

        /**
         * Both end points do nothing by default, so a listener may ignore either event.
         */
        default void onBillingReady() {
        }

        default void onSubscriptionsQueried(List<g> purchases) {
        }
    }

    public BillingManager(Context context, BillingCallback callback) {
        this.context = context;
        this.callback = callback;
        billingClient = new BillingClient(context, this);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                billingClientResponseCode = responseCode;
                // Any other code skips both the callback and the purchase query, and no retry is
                // made here.
                if (responseCode == BillingClient.OK) {
                    BillingManager.this.callback.onBillingClientSetupFinished();
                    queryPurchases();
                }
            }
        });
    }

    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    public void queryPurchases() {
        // Before the client is ready this does nothing, and the callback is not called.
        if (billingClient.isReady()) {
            callback.onPurchasesUpdated(billingClient.queryPurchases());
        }
    }

    public void initiatePurchaseFlow(String skuId, String billingType) {
        initiatePurchaseFlow(skuId, null, billingType);
    }

    public void initiatePurchaseFlow(String skuId, ArrayList<String> oldSkus, String billingType) {
        Log.d(TAG, "Buying " + skuId + " (" + billingType + ") over " + oldSkus);
        // Casts context to Activity, so a manager built with any other Context throws
        // ClassCastException here.
        billingClient.launchBillingFlow((Activity) context, skuId, oldSkus);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<g> purchases) {
        // Cancelled or failed flows, and OK with a null list, are only logged; the callback never
        // hears of them.
        if (responseCode == BillingClient.OK && purchases != null) {
            callback.onPurchasesUpdated(purchases);
        } else {
            Log.i(TAG, "Purchase not completed, response code " + responseCode);
        }
    }

    public void destroy() {
        billingClient.endConnection();
    }
}
