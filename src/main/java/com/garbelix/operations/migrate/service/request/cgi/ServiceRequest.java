/*
 * Holds one service call: method, path, headers, parameters, an optional body, a URL builder and a
 * finish listener. Builder collects these values, and build copies its maps into a fresh request.
 * Path and URL builder have no public setters, so subclass builders set them. The getters return
 * the request's own maps, so changes made through them alter the request.
 */
package com.garbelix.operations.migrate.service.request.cgi;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;

import java.util.HashMap;
import java.util.Map;

public class ServiceRequest {

    private RequestMethod method = RequestMethod.GET;
    private String path;
    /**
     * Never null. build copies into this map, so later changes to the map given to the builder do
     * not reach the request.
     */
    private final HashMap<String, String> parameters = new HashMap<>();
    private final HashMap<String, String> heads = new HashMap<>();
    /**
     * build never sets body or enableDoOutput. A request made by Builder therefore has a null body
     * and false here.
     */
    private HashMap<String, String> body;
    private boolean enableDoOutput;
    private ServiceURLBuilder serviceURLBuilder;
    private ServiceRequestFinishListener requestFinishListener;

    public RequestMethod getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public HashMap<String, String> getHeads() {
        return heads;
    }

    public HashMap<String, String> getBody() {
        return body;
    }

    public boolean enableDoOutput() {
        return enableDoOutput;
    }

    public ServiceURLBuilder getServiceURLBuilder() {
        return serviceURLBuilder;
    }

    public ServiceRequestFinishListener getRequestFinishListener() {
        return requestFinishListener;
    }

    public static class Builder {
        /**
         * Defaults to GET; calling method(null) replaces that default with null.
         */
        private RequestMethod method = RequestMethod.GET;
        private Map<String, String> heads;
        private Map<String, String> parameters;
        private ServiceRequestFinishListener requestFinishListener;
        /**
         * Protected so that subclass builders can set them in their constructors. The base Builder
         * alone leaves both null.
         */
        protected String path;
        protected ServiceURLBuilder serviceURLBuilder;

        public Builder heads(Map<String, String> heads) {
            this.heads = heads;
            return this;
        }

        public Builder parameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder method(RequestMethod method) {
            this.method = method;
            return this;
        }

        public Builder requestFinishListener(ServiceRequestFinishListener listener) {
            this.requestFinishListener = listener;
            return this;
        }

        /**
         * A null heads or parameters map leaves that map of the request empty. Calling build twice
         * gives two requests with separate maps that share the listener and URL builder.
         */
        public ServiceRequest build() {
            ServiceRequest request = new ServiceRequest();
            request.method = method;
            request.path = path;
            request.serviceURLBuilder = serviceURLBuilder;
            request.requestFinishListener = requestFinishListener;
            if (heads != null) {
                request.heads.putAll(heads);
            }
            if (parameters != null) {
                request.parameters.putAll(parameters);
            }
            return request;
        }
    }

    public enum RequestMethod {
        GET, POST, PUT, PATCH
    }

    public enum RequestType {
        JSON, FORM
    }

    public interface ServiceRequestFinishListener {
        void onFinished(GPCException error, String bodyData);
    }
}
