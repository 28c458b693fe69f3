/*
 * Process-wide link between the TSH page and the store client. init must run first: it releases
 * any earlier client, reads the product ids and connects a Google Play client whose result sets
 * storeReady. Every answer goes to the registered page handler. onQueryProducts sends back a
 * product list. onRepay sends back either a purchase failure code or, after each bought purchase
 * has been consumed, a finished or failed repayment. Each answer reads the handler into a local
 * once, so an unregistered handler is skipped.
 */
package com.garbelix.tsh.bridge;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.garbelix.operations.base.JavaScriptHandlerImpl;
import com.garbelix.operations.sdk.R;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.wrapper.sdk.GPCSDKConstant;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.wrapper.sdk.payment.flow.client.GPCPaymentClientProxy;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Bridges the TSH page's repayment calls to the Google Play store client and answers through the
 * registered page handler. The repayment products are the in-app products named by the string
 * array ops_a_repayment_products, which a game overrides in its own resources.
 */
public class GPCBridgeDispatcher {

    private static final String TAG = "GPCBridgeDispatcher";

    /**
     * Created on the first call to sharedInstance, under the class lock, and shared by every
     * dialog after that.
     */
    private static GPCBridgeDispatcher sInstance;

    private GPCPaymentClientProxy paymentClient;
    /**
     * Stays empty until init reads the resource array, which keeps repayment off before init.
     */
    private List<String> products = Collections.emptyList();
    /**
     * Volatile because the init callback that writes it and the callers of isRepaymentEnable need
     * not run on the same thread.
     */
    private volatile boolean storeReady;
    /**
     * Volatile, and copied into a local before each use, so the null check and the call that
     * follows see the same handler even if unregisterJsHandler runs in between.
     */
    private volatile JavaScriptHandlerImpl jsHandler;

    public static synchronized GPCBridgeDispatcher sharedInstance() {
        if (sInstance == null) {
            sInstance = new GPCBridgeDispatcher();
        }
        return sInstance;
    }

    /**
     * Connects a store client for the activity that shows the page; the client of an earlier page
     * is released first.
     */
    public void init(Activity activity) {
        if (paymentClient != null) {
            paymentClient.destroy();
        }
        // Reset before connecting, so repayment reads as unavailable until the new client reports
        // success, even if the previous client was connected.
        storeReady = false;
        products = Arrays.asList(activity.getResources().getStringArray(R.array.ops_a_repayment_products));
        paymentClient = new GPCPaymentClientProxy(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY);
        paymentClient.init(new GPCPaymentClientInitializeListener() {
            @Override
            public void onInitialized(GPCWrapperException e) {
                LogUtils.i(TAG, "store init:" + e.getCode());
                // Any code other than the no-error code leaves storeReady false. The code is
                // logged in every case.
                storeReady = !e.isOccurred();
            }
        });
    }

    public void registerJsHandler(JavaScriptHandlerImpl jsHandler) {
        this.jsHandler = jsHandler;
    }

    public void unregisterJsHandler() {
        this.jsHandler = null;
    }

    /**
     * Repayment is offered when the store is connected and the game names repayment products.
     */
    public boolean isRepaymentEnable() {
        return storeReady && !products.isEmpty();
    }

    public void onQueryProducts() {
        // The page still gets an answer here: a failure code and an empty array.
        if (!isRepaymentEnable()) {
            queried(JavaScriptHandlerImpl.QUERY_PRODUCTS_FAILED, new JSONArray());
            return;
        }
        paymentClient.querySkuDetails(products, Collections.<String>emptyList(), new GPCPaymentClientQuerySkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(GPCWrapperException e, List<GPCPaymentClientSkuDetails> details) {
                JSONArray items = new JSONArray();
                // An entry that fails to parse stops the loop, but entries already added are still
                // sent. A null details list is caught the same way. Success needs at least one
                // parsed product: 3 ids with 2 returned gives success with 2 items, and none
                // returned gives failure.
                try {
                    for (GPCPaymentClientSkuDetails item : details) {
                        items.put(new JSONObject(item.getSkuDetails().getOriginalJson()));
                    }
                } catch (Exception ex) {
                    LogUtils.e(TAG, "", ex);
                }
                queried(items.length() > 0 ? JavaScriptHandlerImpl.QUERY_PRODUCTS_SUCCESS
                        : JavaScriptHandlerImpl.QUERY_PRODUCTS_FAILED, items);
            }
        });
    }

    private void queried(int code, JSONArray items) {
        JavaScriptHandlerImpl handler = jsHandler;
        if (handler != null) {
            handler.onQueried(code, items);
        }
    }

    /**
     * Buys the product; a bought repayment is consumed, so it can be paid again later.
     */
    public void onRepay(String productId) {
        // On success every returned purchase is consumed, and the handler hears nothing until each
        // consume finishes. On error, code "-3" is reported as a cancel, "-2" as an order still
        // processing, and any other code as a plain purchase failure.
        paymentClient.purchaseFlow(productId, BillingClient.SkuType.INAPP, null, null, null, new GPCPaymentClientPurchasedListener() {
            @Override
            public void onPurchased(GPCWrapperException e, List<GPCPaymentClientPurchase> purchases) {
                if (!e.isOccurred()) {
                    for (GPCPaymentClientPurchase purchase : purchases) {
                        consume(purchase);
                    }
                } else if ("-3".equals(e.getCode())) {
                    purchaseFailed(JavaScriptHandlerImpl.TRANSACTION_PURCHASE_CANCEL);
                } else if ("-2".equals(e.getCode())) {
                    purchaseFailed(JavaScriptHandlerImpl.HAS_PROCESSING_ORDER);
                } else {
                    purchaseFailed(JavaScriptHandlerImpl.TRANSACTION_PURCHASE_FAILED);
                }
            }
        });
    }

    /**
     * Each consumed purchase gives the page its own callback, so two purchases in one result give
     * two answers.
     */
    private void consume(GPCPaymentClientPurchase purchase) {
        paymentClient.consume(purchase, null, new GPCPaymentClientConsumePurchaseListener() {
            @Override
            public void onConsumeFinished(GPCWrapperException e, GPCPaymentClientPurchase purchase) {
                JavaScriptHandlerImpl handler = jsHandler;
                // With no handler listening, the consume has still happened, but nothing is
                // reported.
                if (handler == null) {
                    return;
                }
                if (e.isOccurred()) {
                    handler.onRepaymentFailed();
                } else {
                    handler.onTransactionPurchaseFinished();
                }
            }
        });
    }

    private void purchaseFailed(int code) {
        JavaScriptHandlerImpl handler = jsHandler;
        if (handler != null) {
            handler.onTransactionPurchaseFailed(code);
        }
    }

    /**
     * Forwards the host activity's results to the current store client. Before init there is no
     * client, and the call does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (paymentClient != null) {
            paymentClient.onActivityResult(requestCode, resultCode, data);
        }
    }
}
