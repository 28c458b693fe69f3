/*
 * Callback reporting the end of a purchase acknowledge, with its GPCWrapperException.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;

public interface GPCPaymentClientAcknowledgePurchaseListener {
    void onAcknowledgeFinished(GPCWrapperException e);
}
