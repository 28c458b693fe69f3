/*
 * One prepared request that can be run with execute, handed to a callback with enqueue, or
 * cancelled.
 */
package com.garbelix.operations.migrate.service.network.http;

import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;

public interface HTTPCall {
    boolean cancel(boolean mayInterruptIfRunning);

    void enqueue(HTTPCallback callback);

    HTTPResponse execute() throws HTTPException;
}
