/*
 * Supplies the game id, secret key and token for gateway request headers.
 */
package com.garbelix.operations.migrate.service.request.api;

public interface APIGatewayConfigProxy {
    String getGameId();

    String getSecretKey();

    String getToken();
}
