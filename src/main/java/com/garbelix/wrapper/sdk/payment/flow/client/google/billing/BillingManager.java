/*
 * Wraps one Google Play BillingClient that is built for the activity and registered with the
 * manager as its purchase listener. The constructor starts the connection, and setup success or
 * failure goes to the BillingUpdatesListener. Product queries fill a sku cache that the purchase
 * flow reads, so a purchase after a query starts at once, and otherwise the flow first queries
 * that single sku. Purchase results, failures to start, and consume results all reach the same
 * listener. destroy ends the connection.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.google.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.garbelix.wrapper.util.LogUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Google Play Billing for one activity: connects as soon as it is made, and reports purchases and
 * consumes to its BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;
    /** Products seen in queries, by sku, for the purchase flow. */
    private final Map<String, SkuDetails> skuDetailsCache = new ConcurrentHashMap<>();

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The Billing library requires enablePendingPurchases before build. The manager itself is
        // the listener, so store purchase updates arrive through onPurchasesUpdated below.
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // The connection starts inside the constructor, so the listener has to be ready for setup
        // callbacks as soon as the manager exists.
        startServiceConnection();
    }

    public void startServiceConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.i(TAG, "setup:" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onBillingClientSetupFinished();
                } else {
                    listener.onBillingClientSetupFail();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged. startServiceConnection is public, so a caller can
                // connect again.
                LogUtils.w(TAG, "billing service disconnected");
            }
        });
    }

    /**
     * Starts the store's purchase screen for the sku, looking its details up first when no query
     * has returned them; a failure to start arrives as onPurchasesUpdated with its code.
     */
    public void initiatePurchaseFlow(String sku, String skuType, final String accountId, final String profileId) {
        SkuDetails details = skuDetailsCache.get(sku);
        if (details != null) {
            launchBillingFlow(details, accountId, profileId);
            return;
        }
        querySkuDetailsAsync(skuType, Collections.singletonList(sku), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // The details found are launched directly. The query has also cached them, so a
                // later purchase of the same sku skips the lookup.
                if (list != null && !list.isEmpty()) {
                    launchBillingFlow(list.get(0), accountId, profileId);
                } else {
                    // An OK response with no details still counts as a failure and is reported as
                    // ITEM_UNAVAILABLE. Otherwise the store's own code is passed on, with null
                    // purchases.
                    int code = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : billingResult.getResponseCode();
                    listener.onPurchasesUpdated(code, billingResult.getDebugMessage(), null);
                }
            }
        });
    }

    private void launchBillingFlow(SkuDetails details, String accountId, String profileId) {
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSkuDetails(details);
        // Each id is attached only when it is given, so a null id leaves the purchase without it.
        if (accountId != null) {
            params.setObfuscatedAccountId(accountId);
        }
        if (profileId != null) {
            params.setObfuscatedProfileId(profileId);
        }
        BillingResult result = billingClient.launchBillingFlow(activity, params.build());
        // A flow that cannot start reports through onPurchasesUpdated, the same path as a finished
        // purchase, so the listener has a single place for results.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            listener.onPurchasesUpdated(result.getResponseCode(), result.getDebugMessage(), null);
        }
    }

    /**
     * In-app purchases, then subscriptions; one answer with both.
     */
    public void queryPurchases(final QueryPurchasesListener queryListener) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult inAppResult, final List<Purchase> inApp) {
                // The subscription query runs only after the in-app query answers, and both lists
                // reach the listener together. Neither BillingResult is passed on, so a failed
                // query shows up only as its list.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult subsResult, List<Purchase> subs) {
                        queryListener.onQueryPurchasesFinished(inApp, subs);
                    }
                });
            }
        });
    }

    public void acknowledgePurchaseAsync(String purchaseToken, String accountId, AcknowledgePurchaseResponseListener responseListener) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(params, responseListener);
    }

    public void consumeAsync(String purchaseToken, String accountId) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                // Consume results go to the manager's listener rather than a per-call callback, so
                // callers match them by token.
                listener.onConsumeFinished(token, billingResult.getResponseCode());
            }
        });
    }

    public void querySkuDetailsAsync(String skuType, List<String> skuIds, final SkuDetailsResponseListener responseListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skuIds).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // Every returned detail is cached by sku before the caller's listener runs, so a
                // purchase started from that callback finds it. A null list caches nothing and is
                // passed on unchanged.
                if (list != null) {
                    for (SkuDetails details : list) {
                        skuDetailsCache.put(details.getSku(), details);
                    }
                }
                responseListener.onSkuDetailsResponse(billingResult, list);
            }
        });
    }

    public void destroy() {
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        listener.onPurchasesUpdated(billingResult.getResponseCode(), billingResult.getDebugMessage(), purchases);
    }

    /**
     * Receives setup, consume and purchase results. purchases is null when the flow failed to
     * start or the sku lookup failed.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onBillingClientSetupFail();

        void onConsumeFinished(String token, int responseCode);

        void onPurchasesUpdated(int responseCode, String errorMessage, List<Purchase> purchases);
    }

    public interface QueryPurchasesListener {
        void onQueryPurchasesFinished(List<Purchase> inAppPurchases, List<Purchase> subsPurchases);
    }
}
