/*
 * The result of one service call: its error details and its raw data text.
 */
package com.garbelix.operations.migrate.service.request.prefixe;

public class ServiceCallResponse {
    public ServiceCallError error;
    public String data;
}
