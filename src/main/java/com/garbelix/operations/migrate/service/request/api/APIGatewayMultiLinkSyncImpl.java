package com.garbelix.operations.migrate.service.request.api;

import android.content.Context;

import com.garbelix.operations.migrate.service.network.http.HTTPClient;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;

/**
 * Blocking gateway service: each call tries the gateway prefixes in order and calls back before it
 * returns.
 */
public class APIGatewayMultiLinkSyncImpl extends MultiLinkSyncImpl {

    /**
     * Each call blocks its thread for the whole request, so callers keep it off the main thread;
     * the subclass does this on the network pool.
     */
    public APIGatewayMultiLinkSyncImpl(Context context, HTTPClient restAPIClient, ServiceURLBuilder serviceURLBuilder,
                                       APIGatewayHTTPServiceCallback.Handler handler, APIGatewayConfigProxy config) {
        super(context, restAPIClient, serviceURLBuilder);
    }
}
