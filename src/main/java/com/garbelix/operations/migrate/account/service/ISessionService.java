/*
 * Exchanges an access token for an SSO token, answered through the listener.
 */
package com.garbelix.operations.migrate.account.service;

public interface ISessionService {
    void requestSSOToken(String accessToken, RequestSSOTokenListener listener);
}
