/*
 * A service callback type, with a nested handler for an invalid-date notice.
 */
package com.garbelix.operations.migrate.service.request.api;

public interface APIGatewayHTTPServiceCallback extends HTTPServiceCallback {

    interface Handler {
        void onInvalidDate();
    }
}
