package com.garbelix.operations.migrate.service.request.cgi.builder;

import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;

/**
 * A request to the API gateway; the path is sent as given.
 */
public class ServiceRequestAGBuilder extends ServiceRequest.Builder {

    /**
     * Leaves serviceURLBuilder null, unlike the UMS builder, so no prefixes go with the request.
     */
    public ServiceRequestAGBuilder(String path) {
        this.path = path;
    }
}
