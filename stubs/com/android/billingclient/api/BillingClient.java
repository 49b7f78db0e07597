// Stand-in for the Play Billing client (2.x API shape): BillingClient. Connects at once, offers a product
// for every asked id, and every purchase flow ends unpaid (USER_CANCELED) unless a test has called
// letNextPurchaseThrough(), which makes the next flow deliver one PURCHASED Purchase. Answers come later
// on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static boolean nextPurchaseGoesThrough = false;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub, whereas the real builder needs it to reach the Play
     * Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the next purchase flow (of any client) is paid. Applies once. */
    public static synchronized void letNextPurchaseThrough() {
        nextPurchaseGoesThrough = true;
    }

    private static synchronized boolean takeNextPurchase() {
        boolean through = nextPurchaseGoesThrough;
        nextPurchaseGoesThrough = false;
        return through;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always succeeds on the next main-looper turn, unlike the real client, which binds to the
     * Play Store service and can fail or disconnect.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Every requested id is answered as an available product, whereas the real client returns
     * details only for products configured for the app.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        if (params.skus != null) {
            for (String sku : params.skus) {
                details.add(new SkuDetails(sku, params.type));
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * No purchase screen is shown and the activity is ignored; the outcome is decided only by
     * letNextPurchaseThrough, not by the user.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails.getSku();
        final boolean paid = takeNextPurchase();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    String orderId = "GPA." + ThreadLocalRandom.current().nextLong(1000000000000000L, 10000000000000000L);
                    Purchase purchase = new Purchase(sku, Purchase.PurchaseState.PURCHASED, UUID.randomUUID().toString(), orderId, "");
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Purchase not paid."), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.purchaseToken;
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), token);
            }
        });
    }
}
