package com.garbelix.operations.migrate.account.service;

import com.garbelix.operations.migrate.account.ssotoken.SSOToken;
import com.garbelix.operations.migrate.error.GPCException;

/**
 * Receives the outcome of ISessionService.requestSSOToken.
 */
public interface RequestSSOTokenListener {
    /**
     * The token is null when e reports an error.
     */
    void onFinished(GPCException e, SSOToken token);
}
