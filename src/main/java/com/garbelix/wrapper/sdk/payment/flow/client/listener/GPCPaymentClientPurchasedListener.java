/*
 * Callback for a purchase flow's result: a GPCWrapperException outcome and the list of purchases
 * returned.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;

import java.util.List;

public interface GPCPaymentClientPurchasedListener {
    void onPurchased(GPCWrapperException e, List<GPCPaymentClientPurchase> purchases);
}
