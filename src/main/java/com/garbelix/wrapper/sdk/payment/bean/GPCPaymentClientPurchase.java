/*
 * Wraps a Billing library Purchase, exposing its token, its acknowledged flag and its first sku,
 * and keeps the sku type beside it.
 */
package com.garbelix.wrapper.sdk.payment.bean;

import com.android.billingclient.api.Purchase;

/**
 * A store purchase with its sku type ("inapp" or "subs").
 */
public class GPCPaymentClientPurchase {

    private final String skuType;
    private final Purchase purchase;

    public GPCPaymentClientPurchase(String skuType, Purchase purchase) {
        this.skuType = skuType;
        this.purchase = purchase;
    }

    public String getToken() {
        return purchase.getPurchaseToken();
    }

    public boolean isAcknowledged() {
        return purchase.isAcknowledged();
    }

    public String getSku() {
        // Only the first sku is returned. An empty sku list makes get(0) throw
        // IndexOutOfBoundsException.
        return purchase.getSkus().get(0);
    }
}
