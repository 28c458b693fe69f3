package com.garbelix.wrapper.sdk.payment.flow.client;

import android.content.Intent;

import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;

import java.util.List;

/**
 * IB client signature.
 *
 */
public interface IGPCPaymentClient {
    /**
     * Init ib client.
     *
     * @param l
     */
    void init(GPCPaymentClientInitializeListener l);

    /**
     * Purchase flow.
     *
     * @param sku
     * @param skuType
     * @param accountId
     * @param profileId
     * @param payload
     * @param l
     */
    void purchaseFlow(String sku, String skuType, String accountId, String profileId,
                      String payload, GPCPaymentClientPurchasedListener l);

    /**
     * Query purchases.
     *
     * @param l
     */
    void queryPurchases(GPCPaymentClientQueryPurchasesListener l);

    /**
     * Acknowledge purchase.
     *
     * @param purchase
     * @param accountId
     * @param l
     */
    void acknowledgePurchase(GPCPaymentClientPurchase purchase, String accountId,
                             GPCPaymentClientAcknowledgePurchaseListener l);

    /**
     * Consume
     *
     * @param purchase
     * @param accountId
     * @param l
     */
    void consume(GPCPaymentClientPurchase purchase, String accountId,
                 GPCPaymentClientConsumePurchaseListener l);

    /**
     * Query sku details
     *
     * @param skuIdsOfInApp
     * @param skuIdsOfSubs
     * @param l
     */
    void querySkuDetails(List<String> skuIdsOfInApp, List<String> skuIdsOfSubs, GPCPaymentClientQuerySkuDetailsResponseListener l);

    /**
     * Raised after activity result.
     *
     * @param requestCode
     * @param resultCode  the result code of activity result.
     * @param data        the result data of activity result.
     * @return true if you handled the code (request code), and in this case,
     * IGPCPaymentClient will not handle the current activity result.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Destroy the instance of IGPCPaymentClient, and release the resources
     */
    void destroy();
}
