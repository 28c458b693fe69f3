/*
 * Runs Google Play billing behind IGPCPaymentClient by wrapping a BillingManager and turning its
 * callbacks into this SDK's purchase, SKU and exception types. init creates billingManager, and
 * every other call goes through it. Before init, that field is null, so those calls fall into
 * their catch blocks and report failure or empty results. Setup results arrive later through
 * onBillingClientSetupFinished or onBillingClientSetupFail. Integer fields track progress:
 * initState guards against repeated setup, and purchaseState allows one purchase flow at a time
 * until onPurchasesUpdated resets it. Pending consumes sit in two maps keyed by purchase token, so
 * onConsumeFinished can match each asynchronous result to its listener and purchase.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.google;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.error.utils.GPCWrapperExceptionUtils;
import com.garbelix.wrapper.sdk.payment.GPCPayment;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.wrapper.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.google.billing.BillingManager;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.wrapper.util.GPCExcutor;
import com.garbelix.wrapper.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Google play implementation of {@link
 * com.garbelix.wrapper.sdk.payment.flow.client.IGPCPaymentClient}
 * and {@link BillingManager.BillingUpdatesListener}.
 *
 */
public class GoogleBillingPaymentClient implements IGPCPaymentClient, BillingManager.BillingUpdatesListener {

    private static final String TAG = "GBPaymentClient";

    /**
     * Setup state: 1 before any init, 2 while connecting, 3 once setup finished and -1 after a
     * failure. Only 2 and 3 block a new init.
     */
    private int initState = 1;

    /**
     * Purchase state: 4 while a flow runs and 5 once its result is delivered. The value -2 marks a
     * flow that threw at start and, like 5, lets the next flow begin.
     */
    private int purchaseState = 5;

    /**
     * Sku type of the latest flow. It is stamped on the purchases that arrive in that flow's
     * result.
     */
    private String purchaseFlowType = BillingClient.SkuType.INAPP;

    private Activity activity;

    private BillingManager billingManager;

    /**
     * Kept so the setup callbacks, which carry no listener, can reach the caller of init.
     */
    private GPCPaymentClientInitializeListener initializedListener;

    /**
     * Only the latest flow's listener is held. The state-4 guard in purchaseFlow stops a second
     * flow from overwriting it mid-flight.
     */
    private GPCPaymentClientPurchasedListener purchasedListener;

    /**
     * Pending consumes keyed by token. An entry lives from consume until onConsumeFinished removes
     * it.
     */
    private ConcurrentHashMap<String, GPCPaymentClientPurchase> consumePurchases;
    private ConcurrentHashMap<String, GPCPaymentClientConsumePurchaseListener> consumePurchaseListeners;

    public GoogleBillingPaymentClient(Activity activity) {
        this.activity = activity;
        this.consumePurchases = new ConcurrentHashMap<>();
        this.consumePurchaseListeners = new ConcurrentHashMap<>();
    }

    @Override
    public synchronized void init(GPCPaymentClientInitializeListener l) {
        // A second init while connecting or connected reports no error at once and keeps the first
        // listener for the setup callback. A new client (1) or a failed one (-1) goes on to
        // connect.
        if (initState == 3 || initState == 2) {
            LogUtils.w(TAG, "Developer Error!");
            onInitialized(l, GPCWrapperException.noneException());
            return;
        }
        initState = 2;
        this.initializedListener = l;

        try {
            if (billingManager == null) {
                billingManager = new BillingManager(activity, this);
            } else {
                //retry start connection
                LogUtils.d(TAG, "billingManager == null, retry  startServiceConnection");
                billingManager.startServiceConnection();
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, "init error!", ex);
            // Marking -1 lets a later init retry. The IAB_SETUP error then goes through the same
            // executor path as a setup callback.
            initState = -1;
            onInitialized(this.initializedListener,
                    GPCWrapperExceptionUtils.instantiatedGPCException(
                            "120303",
                            "10", GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal()));
        }
    }

    @Override
    public synchronized void purchaseFlow(String sku, String skuType, String accountId,
                                          String profileId, String payload, GPCPaymentClientPurchasedListener l) {
        LogUtils.i(TAG, "billingManager:" + billingManager);
        // A call while state is 4 gets "-2" and leaves the running flow's listener in place.
        if (purchaseState == 4) {
            l.onPurchased(GPCWrapperException.exception("-2"), null);
            return;
        }
        purchaseState = 4;
        // Type and listener are stored before starting, because the result arrives later through
        // onPurchasesUpdated(int, String, List).
        this.purchaseFlowType = skuType;
        this.purchasedListener = l;
        try {
            billingManager.initiatePurchaseFlow(sku, skuType, accountId, profileId);
        } catch (Exception ex) {
            LogUtils.e(TAG, "purchaseFlow", ex);
            // This catch also covers a null billingManager before init. The private overload used
            // next does not reset purchaseState, so it stays at -2, which still lets the next flow
            // start.
            purchaseState = -2;
            onPurchasesUpdated(GPCWrapperExceptionUtils
                    .instantiatedGPCException(
                            "120306",
                            "10"), null);
        }
    }

    @Override
    public void queryPurchases(GPCPaymentClientQueryPurchasesListener l) {
        LogUtils.i(TAG, "billingManager:" + billingManager);
        try {
            billingManager.queryPurchases(new BillingManager.QueryPurchasesListener() {
                @Override
                public void onQueryPurchasesFinished(List<Purchase> inAppPurchases, List<Purchase> subsPurchases) {
                    // In-app purchases come first, then subscriptions, each tagged with its own
                    // sku type. A null list adds nothing.
                    List<GPCPaymentClientPurchase> purchases = new ArrayList<>();
                    if (inAppPurchases != null) {
                        purchases.addAll(convertPurchases(BillingClient.SkuType.INAPP, inAppPurchases));
                    }

                    if (subsPurchases != null) {
                        purchases.addAll(convertPurchases(BillingClient.SkuType.SUBS, subsPurchases));
                    }
                    l.onQueryPurchasesFinished(GPCWrapperException.noneException(), purchases);
                }
            });
        } catch (Exception ex) {
            // A failed query reports no error and a null list rather than an empty one, so
            // listeners must handle null.
            l.onQueryPurchasesFinished(GPCWrapperException.noneException(), null);
            LogUtils.e(TAG, "queryPurchases!", ex);
        }
    }

    @Override
    public void acknowledgePurchase(final GPCPaymentClientPurchase purchase, String gpcAccountId,
                                    final GPCPaymentClientAcknowledgePurchaseListener l) {
        LogUtils.i(TAG, "billingManager:" + billingManager);
        LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase.hashCode());
        LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase);
        LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!:" + purchase.isAcknowledged());
        // An already acknowledged purchase succeeds at once, without a billing call.
        if (purchase.isAcknowledged()) {
            LogUtils.d(TAG, "acknowledge Purchase of isAcknowledged!!");
            l.onAcknowledgeFinished(GPCWrapperException.noneException());
            return;
        }
        try {
            billingManager.acknowledgePurchaseAsync(purchase.getToken(), gpcAccountId, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        LogUtils.d(TAG, "acknowledge Purchase(" + purchase.getSku() + ") ok");
                        l.onAcknowledgeFinished(GPCWrapperException.noneException());
                    } else {
                        LogUtils.d(TAG, "acknowledge Purchase(" + purchase.getSku() + ") fail");
                        // The billing response code becomes the error code as text, with the debug
                        // message attached.
                        l.onAcknowledgeFinished(GPCWrapperException.exception(
                                "" + billingResult.getResponseCode(), billingResult.getDebugMessage()));
                    }
                }
            });
        } catch (Exception ex) {
            LogUtils.e(TAG, "acknowledgePurchase!!", ex);
            l.onAcknowledgeFinished(GPCWrapperException.exception("-1"));
        }
    }

    @Override
    public synchronized void consume(GPCPaymentClientPurchase purchase, String gpcAccountId, GPCPaymentClientConsumePurchaseListener l) {
        LogUtils.i(TAG, "billingManager:" + billingManager);
        final String token = purchase.getToken();
        // A second consume for a token that is still pending returns without calling its listener.
        // Only the first listener receives the result.
        if (consumePurchases.containsKey(token)) {
            return;
        }
        // Entries go in before consumeAsync, so a result that arrives right away can still find
        // them.
        consumePurchases.put(token, purchase);
        consumePurchaseListeners.put(token, l);
        try {
            billingManager.consumeAsync(purchase.getToken(), gpcAccountId);
        } catch (Exception ex) {
            LogUtils.e(TAG, "consumeAsync!!", ex);
            // ERROR is not OK, so the listener gets "-1" and both map entries are removed.
            onConsumeFinished(token, BillingClient.BillingResponseCode.ERROR);
        }
    }

    @Override
    public void querySkuDetails(List<String> skuIdsOfInApp, List<String> skuIdsOfSubs,
                                GPCPaymentClientQuerySkuDetailsResponseListener l) {
        LogUtils.i(TAG, "billingManager:" + billingManager);
        // Shared by both stages. In-app results are added first, then subscriptions, and the list
        // is delivered once, after the second query.
        final List<GPCPaymentClientSkuDetails> retSkuDetailsList = new ArrayList<>();
        QuerySkuDetailsRunnable querySubSkuDetailsEndTask = new QuerySkuDetailsRunnable() {
            @Override
            public void run(List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null) {
                    retSkuDetailsList.addAll(convertSkuDetails(BillingClient.SkuType.SUBS, skuDetailsList));
                }
                l.onSkuDetailsResponse(GPCWrapperException.noneException(), retSkuDetailsList);
            }
        };

        // The queries run one after the other: the in-app callback starts the subscription query,
        // and that query's task reports the combined list. Billing errors are not passed on,
        // because a failed or thrown query only contributes nothing. With 2 in-app details and a
        // failed subscription query, the listener gets those 2 details and no error.
        querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuIdsOfInApp, new QuerySkuDetailsRunnable() {
            @Override
            public void run(List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null) {
                    retSkuDetailsList.addAll(convertSkuDetails(BillingClient.SkuType.INAPP, skuDetailsList));
                }
                querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuIdsOfSubs, querySubSkuDetailsEndTask);
            }
        });
    }

    @Override
    public void destroy() {
        LogUtils.i(TAG, "billingManager:" + billingManager);
        if (billingManager != null) {
            // Only the manager is released. initState, purchaseState and the manager reference all
            // keep their values.
            billingManager.destroy();
        }
    }

    private void querySkuDetailsAsync(final String skuType, final List<String> skuIds,
                                      final QuerySkuDetailsRunnable executeWhenFinished) {
        LogUtils.i(TAG, "billingManager:" + billingManager);
        try {
            // The BillingResult is ignored; only the list, possibly null, goes on to the next
            // step.
            billingManager.querySkuDetailsAsync(skuType, skuIds, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    excuteTaskWhenQueryFinished(executeWhenFinished, skuDetailsList);
                }
            });
        } catch (Exception ex) {
            // A throw, for example with no manager yet, still runs the next step with null, so the
            // chain reaches the listener.
            excuteTaskWhenQueryFinished(executeWhenFinished, null);
        }
    }

    private void excuteTaskWhenQueryFinished(QuerySkuDetailsRunnable executeWhenFinished, List<SkuDetails> skuDetailsList) {
        if (executeWhenFinished != null) {
            executeWhenFinished.run(skuDetailsList);
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
        // Marking 3 makes any later init return at once.
        initState = 3;
        onInitialized(initializedListener, GPCWrapperException.noneException());
    }

    @Override
    public void onBillingClientSetupFail() {
        initState = -1;
        onInitialized(initializedListener,
                GPCWrapperExceptionUtils.instantiatedGPCException(
                        "120303",
                        "10", GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal()));
    }

    /**
     * Listeners are notified through GPCExcutor rather than on the calling thread. A null listener
     * is skipped.
     */
    private void onInitialized(final GPCPaymentClientInitializeListener l, final GPCWrapperException e) {
        try {
            GPCExcutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onInitialized(e);
                    }
                }
            });
        } catch (Throwable t) {
            // the executor could not run the task, notify directly
            if (l != null) {
                l.onInitialized(e);
            }
        }
    }

    /**
     * This overload leaves purchaseState untouched; only the public overload resets it.
     */
    private void onPurchasesUpdated(GPCWrapperException e, List<GPCPaymentClientPurchase> purchases) {
        if (purchasedListener != null) {
            LogUtils.d(TAG, "purchasedListener != null");
            purchasedListener.onPurchased(e, purchases);
        }
    }

    @Override
    public void onConsumeFinished(String token, int responseCode) {
        // Removing the listener first means an unknown or already finished token finds nothing and
        // is ignored.
        GPCPaymentClientConsumePurchaseListener listener = this.consumePurchaseListeners.remove(token);
        if (listener != null) {
            GPCPaymentClientPurchase purchase = this.consumePurchases.remove(token);
            // Any code other than OK becomes "-1".
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                listener.onConsumeFinished(GPCWrapperException.noneException(), purchase);
            } else {
                listener.onConsumeFinished(GPCWrapperException.exception("-1"), purchase);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, String errorMessage, List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase p : purchases) {
                LogUtils.d(TAG, "Purchase isAcknowledged:" + p.isAcknowledged());
            }
        }
        // Success needs OK and at least one purchase. OK with a null or empty list is reported as
        // an error carrying the OK code.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            LogUtils.d(TAG, "Purchase successful try to post to gpc");
            onPurchasesUpdated(GPCWrapperException.noneException(), convertPurchases(purchaseFlowType, purchases));
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // User cancel maps to "-3". Every other code is passed on as text with the billing
            // message.
            onPurchasesUpdated(GPCWrapperException.exception("-3", "USER_CANCELED"), null);
        } else {
            onPurchasesUpdated(GPCWrapperException.exception("" + responseCode, errorMessage), null);
        }

        // Reset only after the listener runs, so a listener that starts a new flow from inside
        // this callback is refused with "-2".
        purchaseState = 5;
    }

    private List<GPCPaymentClientPurchase> convertPurchases(String skuType, List<Purchase> purchases) {
        List<GPCPaymentClientPurchase> ret = new ArrayList<>();
        // A purchase whose logging or wrapping throws, for example one with no skus, is logged and
        // left out. The result can therefore be shorter than the input.
        for (Purchase purchase : purchases) {
            try {
                LogUtils.e(TAG, "Purchase " + purchase.hashCode());
                LogUtils.e(TAG, "Purchase " + purchase);
                LogUtils.e(TAG, "Purchase " + purchase.getSkus().get(0) + " isAcknowledged:" + purchase.isAcknowledged());
                LogUtils.e(TAG, "Purchase DeveloperPayload " + purchase.getDeveloperPayload());
                ret.add(
                        new GPCPaymentClientPurchase(skuType, purchase));
            } catch (Exception ex) {
                LogUtils.e(TAG, "Convert Purchases", ex);
            }
        }
        return ret;
    }

    private List<GPCPaymentClientSkuDetails> convertSkuDetails(String skuType, List<SkuDetails> skuDetailsList) {
        List<GPCPaymentClientSkuDetails> ret = new ArrayList<>();
        // A detail that fails to wrap is skipped instead of failing the whole list.
        for (SkuDetails skuDetails : skuDetailsList) {
            try {
                ret.add(
                        new GPCPaymentClientSkuDetails(skuType, skuDetails));
            } catch (Exception ex) {
                LogUtils.e(TAG, "Convert SkuDetails", ex);
            }
        }
        return ret;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false: this client claims no activity result and leaves it to the caller.
        return false;
    }

    /**
     * Callback for one stage of querySkuDetails. It receives that stage's list, or null.
     */
    private interface QuerySkuDetailsRunnable {

        void run(List<SkuDetails> skuDetailsList);
    }
}
