package com.garbelix.operations.migrate.service.helper;

import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.operations.utils.UserAgentHelperKt;

/**
 * The SDK user agent; empty before the application is known.
 */
public class UserAgentGenerator {

    public String generate() {
        // The static field is read on every call, so the agent appears as soon as the application
        // is set.
        if (OperationsSDKApplication.sApplication == null) {
            return "";
        }
        return UserAgentHelperKt.generate(OperationsSDKApplication.sApplication);
    }
}
