// Stand-in for the Play Billing client's BillingClient. Nothing is ever paid here: the purchase
// list is empty unless a test sets it with setTestPurchases, and a purchase flow for a sku not in
// that list answers USER_CANCELED. Answers come back on the main thread, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_DISCONNECTED = -1;

    private static final List<g> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    /**
     * The context is ignored here; the real client uses it to bind to the Play Store billing
     * service.
     */
    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook only: the purchases the store reports from now on. */
    public static void setTestPurchases(List<g> testPurchases) {
        purchases.clear();
        purchases.addAll(testPurchases);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Setup always finishes with OK here; the real client can report failures such as
                // an unavailable billing service.
                ready = true;
                stateListener.onBillingSetupFinished(OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    public List<g> queryPurchases() {
        return new ArrayList<>(purchases);
    }

    public int launchBillingFlow(Activity activity, final String sku, final List<String> oldSkus) {
        if (!ready) {
            return SERVICE_DISCONNECTED;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (g purchase : purchases) {
                    if (purchase.a().equals(sku)) {
                        // An upgrade replaces the plans it was bought over.
                        for (int i = purchases.size() - 1; i >= 0; i--) {
                            if (oldSkus != null && oldSkus.contains(purchases.get(i).a())) {
                                purchases.remove(i);
                            }
                        }
                        listener.onPurchasesUpdated(OK, new ArrayList<>(purchases));
                        return;
                    }
                }
                listener.onPurchasesUpdated(USER_CANCELED, null);
            }
        });
        return OK;
    }
}
