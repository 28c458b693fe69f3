/*
 * Receives the response of one service call when it completes.
 */
package com.garbelix.operations.migrate.service.request.prefixe;

public interface ServiceCallResponseListener {
    void onReponse(ServiceCallResponse response);
}
