package com.garbelix.operations.migrate.utils.common.eventcollection

import com.garbelix.operations.migrate.error.GPCException
import com.garbelix.operations.migrate.utils.SensitiveUtils
import com.garbelix.operations.utils.LogUtils

/**
 * Records SDK events that the caller does not see, such as a failure hidden by a cached value.
 */
class SDKEventHelper {
    companion object {
        private const val TAG = "SDKEvent"

        fun logSSOTokenFailedEvent(e: GPCException, accessToken: String?) {
            // Only the error's readable code and the masked form of accessToken reach the log;
            // accessToken may be null.
            LogUtils.w(TAG, "sso_token_failed code:" + e.readableUniqueCode + " access_token:" + SensitiveUtils.mask(accessToken))
        }
    }
}
