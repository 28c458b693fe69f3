/*
 * Builds requests the same way as SingleLinkImpl, joining one fixed base URL to the path by string
 * concatenation, but runs each with execute on the calling thread. The response goes to
 * httpCallback.onResponse and an HTTPException to onConnectionError, both before the method
 * returns, so the returned call has already run. The callback is called directly and must not be
 * null. Only HTTPException is caught, so any other exception from execute or the callback reaches
 * the caller. A null restAPIClient makes every request method return null without calling the
 * callback.
 */
package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.network.http.HTTPClient;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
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

public class SingleLinkSyncImpl extends BaseHTTPService {

    private static final String TAG = "SingleLinkSyncImpl";

    /**
     * Left null for a null, empty or unparsable constructor argument, in which case path is used
     * as the whole URL; public and reassignable.
     */
    public URL baseUrl;

    public SingleLinkSyncImpl(String baseURL, HTTPClient restAPIClient){
        super(restAPIClient);

        // Parse errors are logged and swallowed, leaving baseUrl null.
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

        // Without a client nothing is built and the callback is never called.
        if(restAPIClient == null){
            return null;
        }

        HTTPRequest.Builder httpRequestBuilder = new HTTPRequest.Builder();

        if(baseUrl != null){
            // Joined with no separator: a base ending in "/api" plus "/users" gives
            // ".../api/users", so the path needs its own leading slash.
            httpRequestBuilder.url(baseUrl.toString() + path,query);
        }else{
            httpRequestBuilder.url(path,query);
        }

        httpRequestBuilder.method("HEAD");

        httpRequestBuilder.acceptEncoding("identity");
        httpRequestBuilder.headers(headers);

        HTTPRequest httpRequest = httpRequestBuilder.build();
        HTTPCall httpCall = this.restAPIClient.request(httpRequest);

        // Blocking call: the callback runs on this thread with either the response or the
        // HTTPException.
        try {
            httpCallback.onResponse(httpRequest,httpCall.execute());
        } catch (HTTPException exception) {
            httpCallback.onConnectionError(httpRequest,exception);
        }

        return httpCall;
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> query, HTTPServiceCallback httpCallback) {

        if(restAPIClient == null){
            return null;
        }

        HTTPRequest.Builder httpRequestBuilder = new HTTPRequest.Builder();

        // The query map is sent as a string body, so the URL carries the path only.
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

        try {
            httpCallback.onResponse(httpRequest,httpCall.execute());
        } catch (HTTPException exception) {
            httpCallback.onConnectionError(httpRequest,exception);
        }

        return httpCall;
    }

    @Override
    public HTTPCall get(String path, Map<String, String> query, Map<String, String> headers, boolean withBody,HTTPServiceCallback httpCallback){

        if(restAPIClient == null){
            return null;
        }


        HTTPRequest.Builder httpRequestBuilder = new HTTPRequest.Builder();

        // With withBody set the query map moves into a string body and output is enabled;
        // otherwise it is appended to the URL.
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
        try {
            httpCallback.onResponse(httpRequest,httpCall.execute());
        } catch (HTTPException exception) {
            httpCallback.onConnectionError(httpRequest,exception);
        }

        return httpCall;
    }

    /**
     * Same as SingleLinkImpl's send with POST, but executed here; the delegate and config are used
     * as passed.
     */
    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> parameters, HTTPRequestHeadersDelegate headersDelegate,HTTPRequestConfig httpRequestConfig, HTTPServiceCallback httpCallback) {


        if(restAPIClient == null){
            return null;
        }

        HTTPRequest.Builder httpRequestBuilder = new HTTPRequest.Builder();

        if(baseUrl != null){
            httpRequestBuilder.url(baseUrl.toString() + path);
        }else{
            httpRequestBuilder.url(path);
        }

        httpRequestBuilder.method("POST")
                .headers(headers)
                .body(new HTTPRequestStringBody(parameters));

        httpRequestBuilder.headersDelegate(headersDelegate);
        httpRequestBuilder.requestConfig(httpRequestConfig);

        HTTPRequest httpRequest = httpRequestBuilder.build();
        HTTPCall httpCall = this.restAPIClient.request(httpRequest);
        try {
            httpCallback.onResponse(httpRequest,httpCall.execute());
        } catch (HTTPException exception) {
            httpCallback.onConnectionError(httpRequest,exception);
        }

        return httpCall;
    }


    @Override
    public HTTPCall get(String path, Map<String, String> query, Map<String, String> headers, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback httpCallback) {

        if(restAPIClient == null){
            return null;
        }

        HTTPRequest.Builder httpRequestBuilder = new HTTPRequest.Builder();

        if(baseUrl != null){
            // The query is appended to the URL as in head; the config is used unchanged.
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

        try {
            httpCallback.onResponse(httpRequest,httpCall.execute());
        } catch (HTTPException exception) {
            httpCallback.onConnectionError(httpRequest,exception);
        }

        return httpCall;
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback httpCallback) {
        // Passes null urlParams, so no query comes from this overload.
        return post(path, headers, null, body, headersDelegate, requestConfig, httpCallback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> urlParams, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback httpCallback) {
        // Fills in a null write listener before the full post.
        return post(path, headers, urlParams, body, headersDelegate, null,requestConfig, httpCallback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> urlParams, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestWriteListener writeListener, HTTPRequestConfig requestConfig, HTTPServiceCallback httpCallback) {
        if(restAPIClient == null){
            return null;
        }

        HTTPRequest.Builder httpRequestBuilder = new HTTPRequest.Builder();

        if(baseUrl != null){
            // urlParams builds the query string.
            httpRequestBuilder.url(baseUrl.toString() + path,urlParams);
        }else{
            httpRequestBuilder.url(path,urlParams);
        }

        // urlParams shape only the URL; the body is sent as supplied.
        httpRequestBuilder.method("POST")
                .headers(headers)
                .body(body)
                .headersDelegate(headersDelegate)
                .writeListener(writeListener)
                .requestConfig(requestConfig);

        HTTPRequest httpRequest = httpRequestBuilder.build();
        HTTPCall httpCall = this.restAPIClient.request(httpRequest);

        // The result, a response or an HTTPException, is delivered here before the call is
        // returned.
        try {
            httpCallback.onResponse(httpRequest,httpCall.execute());
        } catch (HTTPException exception) {
            httpCallback.onConnectionError(httpRequest,exception);
        }

        return httpCall;
    }
}
