/*
 * Builds each request against one fixed base URL, hands it to the HTTP client and enqueues it with
 * the caller's callback, so the result arrives through httpCallback and not through the return
 * value. The target is the plain string concatenation of baseUrl and path, or path alone when
 * baseUrl is null. Query maps go into the URL for HEAD and GET, except GET with withBody set,
 * while the map-based POST and send write their map as a string body. Every request method returns
 * null and sends nothing when restAPIClient is null, and caller configs are set on the request as
 * given.
 */
package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.network.http.HTTPClient;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.operations.migrate.utils.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class SingleLinkImpl extends BaseHTTPService {

    private static final String TAG = "SingleLinkHTTPServiceImpl";

    /**
     * Null when the constructor got null, an empty string or text that URL rejects; then each path
     * must be a full URL by itself. Public and not final, so it can be swapped after construction.
     */
    public URL baseUrl;

    public SingleLinkImpl(String baseURL, HTTPClient restAPIClient){
        super(restAPIClient);

        // A parse failure is only logged, so construction never fails on a bad base URL.
        if(baseURL != null && (!"".equals(baseURL))){
            try {
                this.baseUrl = new URL(baseURL);
            } catch (MalformedURLException e) {
                Log.e(TAG,"",e);
            }
        }
    }

    @Override
    public HTTPCall get(String path, Map<String, String> query, Map<String, String> headers, HTTPServiceCallback httpCallback) {
        return get(path,query, headers, false, httpCallback);
    }

    @Override
    public HTTPCall head(String path, Map<String, String> query, Map<String, String> headers, HTTPServiceCallback httpCallback) {


        // Guard shared by every request method; a null client means no request object is even
        // built.
        if(restAPIClient == null){
            return null;
        }

        HTTPRequest.Builder httpRequestBuilder = new HTTPRequest.Builder();

        if(baseUrl != null){
            // No separator is added: a base ending in "/api" and path "/users" give
            // ".../api/users", so the path has to bring its own leading slash.
            httpRequestBuilder.url(baseUrl.toString() + path,query);
        }else{
            httpRequestBuilder.url(path,query);
        }

        httpRequestBuilder.method("HEAD");

        httpRequestBuilder.headers(headers);

        httpRequestBuilder.acceptEncoding("identity");

        HTTPRequest httpRequest = httpRequestBuilder.build();
        HTTPCall httpCall = this.restAPIClient.request(httpRequest);
        // The outcome reaches httpCallback through enqueue; the call object is returned for the
        // caller to keep.
        httpCall.enqueue(httpCallback);
        return httpCall;
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> query, HTTPServiceCallback httpCallback) {


        if(restAPIClient == null){
            return null;
        }

        HTTPRequest.Builder httpRequestBuilder = new HTTPRequest.Builder();

        // The query map becomes the string body here, so the URL is the path only.
        if(baseUrl != null){
            httpRequestBuilder.url(baseUrl.toString() + path);
        }else{
            httpRequestBuilder.url(path);
        }

        httpRequestBuilder.method("POST")
                .headers(headers)
                .body(new HTTPRequestStringBody(query));

        HTTPRequest httpRequest = httpRequestBuilder.build();
        HTTPCall httpCall = this.restAPIClient.request(httpRequest);
        httpCall.enqueue(httpCallback);
        return httpCall;
    }

    @Override
    public HTTPCall get(String path, Map<String, String> query, Map<String, String> headers, boolean withBody,HTTPServiceCallback httpCallback){

        if(restAPIClient == null){
            return null;
        }


        HTTPRequest.Builder httpRequestBuilder = new HTTPRequest.Builder();

        // With withBody set the query map leaves the URL and becomes a string body, and output is
        // enabled to match.
        if (withBody) {
            if(baseUrl != null){
                httpRequestBuilder.url(baseUrl.toString() + path);
            }else{
                httpRequestBuilder.url(path);
            }

            httpRequestBuilder.body(new HTTPRequestStringBody(query));
        } else {
            if(baseUrl != null){
                httpRequestBuilder.url(baseUrl.toString() + path, query);
            }else{
                httpRequestBuilder.url(path,query);
            }
        }

        httpRequestBuilder.method("GET");
        httpRequestBuilder.setEnableDoOutput(withBody);
        httpRequestBuilder.headers(headers);

        HTTPRequest httpRequest = httpRequestBuilder.build();
        HTTPCall httpCall = this.restAPIClient.request(httpRequest);
        httpCall.enqueue(httpCallback);

        return httpCall;
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> parameters, HTTPRequestHeadersDelegate headersDelegate,HTTPRequestConfig httpRequestConfig, HTTPServiceCallback httpCallback) {
        // A form POST is send with the method fixed to POST.
        return send("POST", path, headers, parameters, headersDelegate, httpRequestConfig, httpCallback);
    }

    /**
     * Sends headers and a form body of the parameters under the given method: POST for post, or
     * another such as PUT or PATCH.
     */
    public HTTPCall send(String method, String path, Map<String, String> headers, Map<String, String> parameters, HTTPRequestHeadersDelegate headersDelegate,HTTPRequestConfig httpRequestConfig, HTTPServiceCallback httpCallback) {
        if(restAPIClient == null){
            return null;
        }

        HTTPRequest.Builder httpRequestBuilder = new HTTPRequest.Builder();

        if(baseUrl != null){
            httpRequestBuilder.url(baseUrl.toString() + path);
        }else{
            httpRequestBuilder.url(path);
        }

        // Any method is taken as given; the parameter map is always sent as a string body.
        httpRequestBuilder.method(method)
                .headers(headers)
                .body(new HTTPRequestStringBody(parameters));

        httpRequestBuilder.headersDelegate(headersDelegate);
        // The config goes on the request as passed, with no default and no change to its retry
        // flag, unlike MultiLinkSyncImpl.
        httpRequestBuilder.requestConfig(httpRequestConfig);

        HTTPRequest httpRequest = httpRequestBuilder.build();
        HTTPCall httpCall = this.restAPIClient.request(httpRequest);
        httpCall.enqueue(httpCallback);
        return httpCall;
    }


    @Override
    public HTTPCall get(String path, Map<String, String> query, Map<String, String> headers, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback httpCallback) {

        if(restAPIClient == null){
            return null;
        }

        HTTPRequest.Builder httpRequestBuilder = new HTTPRequest.Builder();

        // The query goes into the URL, with the same concatenation as head.
        if(baseUrl != null){
            httpRequestBuilder.url(baseUrl.toString() + path,query);
        }else{
            httpRequestBuilder.url(path,query);
        }

        httpRequestBuilder.method("GET")
                          .headers(headers)
                          .headersDelegate(headersDelegate)
                          .requestConfig(requestConfig);

        HTTPRequest httpRequest = httpRequestBuilder.build();
        HTTPCall httpCall = this.restAPIClient.request(httpRequest);
        httpCall.enqueue(httpCallback);

        return httpCall;
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback httpCallback) {
        // Passes null urlParams, so this overload adds no query of its own.
        return post(path, headers, null, body, headersDelegate, requestConfig, httpCallback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> urlParams, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback httpCallback) {
        // Fills in a null write listener; the eight-argument post does the work.
        return post(path, headers, urlParams, body, headersDelegate, null,requestConfig, httpCallback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> urlParams, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestWriteListener writeListener, HTTPRequestConfig requestConfig, HTTPServiceCallback httpCallback) {
        if(restAPIClient == null){
            return null;
        }

        HTTPRequest.Builder httpRequestBuilder = new HTTPRequest.Builder();

        if(baseUrl != null){
            // urlParams becomes the URL query string.
            httpRequestBuilder.url(baseUrl.toString() + path,urlParams);
        }else{
            httpRequestBuilder.url(path,urlParams);
        }

        // The body is sent as supplied; urlParams only shape the URL.
        httpRequestBuilder.method("POST")
                          .headers(headers)
                          .body(body)
                          .headersDelegate(headersDelegate)
                          .writeListener(writeListener)
                          .requestConfig(requestConfig);

        HTTPRequest httpRequest = httpRequestBuilder.build();
        HTTPCall httpCall = this.restAPIClient.request(httpRequest);
        httpCall.enqueue(httpCallback);
        return httpCall;
    }
}
