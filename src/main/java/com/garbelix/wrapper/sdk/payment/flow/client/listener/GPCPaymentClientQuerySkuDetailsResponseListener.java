/*
 * Callback for a finished SKU details query, receiving its GPCWrapperException outcome and the
 * list of GPCPaymentClientSkuDetails returned.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.listener;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;

import java.util.List;

public interface GPCPaymentClientQuerySkuDetailsResponseListener {
    void onSkuDetailsResponse(GPCWrapperException e, List<GPCPaymentClientSkuDetails> details);
}
