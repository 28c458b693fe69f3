package com.garbelix.wrapper.sdk.payment.bean;

import com.android.billingclient.api.SkuDetails;

/**
 * A store product with its sku type ("inapp" or "subs").
 */
public class GPCPaymentClientSkuDetails {

    private final String skuType;
    private final SkuDetails skuDetails;

    public GPCPaymentClientSkuDetails(String skuType, SkuDetails skuDetails) {
        this.skuType = skuType;
        this.skuDetails = skuDetails;
    }

    public SkuDetails getSkuDetails() {
        // GPCBridgeDispatcher sends this object's original JSON to the page as is.
        return skuDetails;
    }
}
