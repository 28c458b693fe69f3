package com.garbelix.wrapper.sdk.payment;

public class GPCPayment {

    /**
     * The step of a purchase that failed.
     */
    public enum GPCPurchaseFailureType {
        /**
         * The ordinal of a value is what GPCWrapperException.subType carries.
         */
        IAB_SETUP
    }
}
