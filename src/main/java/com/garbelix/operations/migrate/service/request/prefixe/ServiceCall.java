package com.garbelix.operations.migrate.service.request.prefixe;

import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.operations.migrate.ConfigurationManager;

/**
 * A signed service call with the game id and secret key of the current configuration.
 */
public class ServiceCall extends ServiceCallImpl {

    /**
     * Game id and secret key are read once, here; a later configuration change needs a new
     * ServiceCall.
     */
    public ServiceCall() {
        super(OperationsSDKApplication.sApplication,
                ConfigurationManager.sharedInstance().configuration().getGameId(),
                ConfigurationManager.sharedInstance().configuration().getSecretKey());
    }
}
