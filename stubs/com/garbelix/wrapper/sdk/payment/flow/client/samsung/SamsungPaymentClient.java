/*
 * Stand-in for the Samsung Galaxy Store client: the Samsung IAP library is not served here, so
 * this client reports the store unavailable (error 120303) on every call and nothing is ever paid.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.samsung;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.error.utils.GPCWrapperExceptionUtils;
import com.garbelix.wrapper.sdk.payment.GPCPayment;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientAcknowledgePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientConsumePurchaseListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientInitializeListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientPurchasedListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQueryPurchasesListener;
import com.garbelix.wrapper.sdk.payment.flow.client.listener.GPCPaymentClientQuerySkuDetailsResponseListener;

import java.util.List;

public class SamsungPaymentClient implements IGPCPaymentClient {

    public SamsungPaymentClient(Activity activity) {
    }

    private static GPCWrapperException unavailable() {
        return GPCWrapperExceptionUtils.instantiatedGPCException("120303", "10", GPCPayment.GPCPurchaseFailureType.IAB_SETUP.ordinal());
    }

    @Override
    public void init(GPCPaymentClientInitializeListener l) {
        l.onInitialized(unavailable());
    }

    @Override
    public void purchaseFlow(String sku, String skuType, String accountId, String profileId, String payload, GPCPaymentClientPurchasedListener l) {
        l.onPurchased(unavailable(), null);
    }

    @Override
    public void queryPurchases(GPCPaymentClientQueryPurchasesListener l) {
        l.onQueryPurchasesFinished(unavailable(), null);
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String accountId, GPCPaymentClientAcknowledgePurchaseListener l) {
        l.onAcknowledgeFinished(unavailable());
    }

    @Override
    public void consume(GPCPaymentClientPurchase purchase, String accountId, GPCPaymentClientConsumePurchaseListener l) {
        l.onConsumeFinished(unavailable(), purchase);
    }

    @Override
    public void querySkuDetails(List<String> skuIdsOfInApp, List<String> skuIdsOfSubs, GPCPaymentClientQuerySkuDetailsResponseListener l) {
        l.onSkuDetailsResponse(unavailable(), null);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void destroy() {
    }
}
