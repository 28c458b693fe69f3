/*
 * Stand-in for the Huawei AppGallery store client: the Huawei IAP library is not served here, so
 * this client reports the store unavailable on every call and nothing is ever paid.
 */
package com.garbelix.wrapper.sdk.payment.flow.client.huawei;

import android.app.Activity;

import com.garbelix.wrapper.sdk.payment.flow.client.samsung.SamsungPaymentClient;

public class HuaweiPaymentClient extends SamsungPaymentClient {

    public HuaweiPaymentClient(Activity activity) {
        super(activity);
    }
}
