/*
 * Shorthands over GPCWrapperException's factories. Both pass situation through as given, null
 * included. Only the three-argument form sets a sub-type, so the two-argument form leaves subType
 * at 0.
 */
package com.garbelix.wrapper.sdk.error.utils;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;

public class GPCWrapperExceptionUtils {

    /**
     * subType is the ordinal of a GPCPayment.GPCPurchaseFailureType.
     */
    public static GPCWrapperException instantiatedGPCException(String code, String situation, int subType) {
        return GPCWrapperException.exception(code, situation).subType(subType);
    }

    public static GPCWrapperException instantiatedGPCException(String code, String situation) {
        return GPCWrapperException.exception(code, situation);
    }
}
