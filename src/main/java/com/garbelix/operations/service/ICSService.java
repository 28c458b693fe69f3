/*
 * Asks where the customer-service entry leads for a game id and ssoToken. The answer arrives
 * through the callback.
 */
package com.garbelix.operations.service;

public interface ICSService {
    void gotoForward(String gameId, String ssoToken, OnGotoForwardResultCallback resultCallback);
}
