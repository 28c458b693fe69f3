/*
 * Static access to two shared factories: one makes legacy service clients, the other HTTP clients.
 * The factories are single instances, but each create call builds a new object. This is why each
 * GenericSingleLinkImpl gets its own HTTP client.
 */
package com.garbelix.operations.migrate.utils.factory;

import com.garbelix.operations.migrate.service.network.http.HTTPClient;
import com.garbelix.operations.migrate.service.network.http.HTTPClientImpl;
import com.garbelix.operations.migrate.service.request.general.ILegacyServiceClient;
import com.garbelix.operations.migrate.service.request.general.LegacyServiceClient;

public class Factory {

    private static final ServiceFactory SERVICE_FACTORY = new ServiceFactory();
    private static final HTTPFactory HTTP_FACTORY = new HTTPFactory();

    public static ServiceFactory serviceFactory() {
        return SERVICE_FACTORY;
    }

    public static HTTPFactory httpFactory() {
        return HTTP_FACTORY;
    }

    public static class ServiceFactory {
        public ILegacyServiceClient createService() {
            return new LegacyServiceClient();
        }
    }

    public static class HTTPFactory {
        public HTTPClient createHTTPClient() {
            return new HTTPClientImpl();
        }
    }
}
