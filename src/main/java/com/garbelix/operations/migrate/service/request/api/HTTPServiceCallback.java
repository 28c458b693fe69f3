/*
 * A service-level name for an HTTP callback; it adds no methods.
 */
package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.HTTPCallback;

public interface HTTPServiceCallback extends HTTPCallback {
}
