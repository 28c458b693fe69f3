/*
 * Callback for a finished consume, given the GPCWrapperException outcome and the
 * GPCPaymentClientPurchase it concerned.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;

public interface GPCPaymentClientConsumePurchaseListener {
    void onConsumeFinished(GPCWrapperException e, GPCPaymentClientPurchase purchase);
}
