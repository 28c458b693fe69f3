/*
 * Performs one prepared ServiceRequest, which carries its own finish listener.
 */
package com.garbelix.operations.migrate.service.request.prefixe;

import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;

public interface IServiceCall {
    void call(ServiceRequest request);
}
