package com.garbelix.wrapper.sdk;

public class GPCSDKConstant {

    /**
     * The store a payment client talks to.
     */
    public enum PaymentType {
        GOOGLE_PLAY, BAZAAR, HUAWEI, SAMSUNG
    }
}
