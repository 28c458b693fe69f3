/*
 * Each overridden call wraps the matching blocking superclass method in a BlockingRequest and
 * hands it to enqueue. enqueue captures the caller's looper and wraps the callback so that both
 * outcomes are posted there. It then submits the request to the network pool and returns a
 * cancel-only HTTPCall over the resulting Future. Only the two get overloads, head and the full
 * post are overridden here; the other HTTPService methods come from the superclass as they are.
 */
package com.garbelix.operations.migrate.service.request.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garbelix.operations.migrate.service.network.NetworkExcutor;
import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.network.http.HTTPCallback;
import com.garbelix.operations.migrate.service.network.http.HTTPClient;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;

import java.util.Map;
import java.util.concurrent.Future;

/**
 * Asynchronous gateway service: each call runs the blocking multi-link request on the network
 * pool and delivers its callback on the looper of the calling thread (the main looper when that
 * thread has none). The returned call can only be cancelled.
 */
public class APIGatewayMultiLinkImpl extends APIGatewayMultiLinkSyncImpl {

    public APIGatewayMultiLinkImpl(Context context, HTTPClient restAPIClient, ServiceURLBuilder serviceURLBuilder,
                                   APIGatewayHTTPServiceCallback.Handler handler, APIGatewayConfigProxy config) {
        super(context, restAPIClient, serviceURLBuilder, handler, config);
    }

    /**
     * One deferred call to a superclass method. send must run the request and report through the
     * callback it is given, because enqueue passes in its own looper-posting wrapper rather than
     * the caller's callback.
     */
    private interface BlockingRequest {
        void send(HTTPServiceCallback callback);
    }

    private HTTPCall enqueue(final BlockingRequest request, final HTTPServiceCallback callback) {
        // The looper is read here, on the calling thread, before anything is submitted. If it were
        // read inside the submitted task, it would be the pool thread's looper, not the caller's.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        // Both outcomes are re-posted rather than called directly, so the caller's callback never
        // runs on the pool thread. The null check happens at delivery time, so a request made with
        // no callback still runs and its result is dropped.
        final HTTPServiceCallback onCallerLooper = new HTTPServiceCallback() {
            @Override
            public void onResponse(final HTTPRequest httpRequest, final HTTPResponse response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResponse(httpRequest, response);
                    }
                });
            }

            @Override
            public void onConnectionError(final HTTPRequest httpRequest, final HTTPException exception) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onConnectionError(httpRequest, exception);
                    }
                });
            }
        };
        // submit is used rather than execute so a Future is kept for cancel. Cancelling before the
        // task starts means send never runs and nothing is posted. Once the task has started,
        // whether it stops depends on how the blocking request treats an interrupt.
        final Future<?> future = NetworkExcutor.instance().submit(new Runnable() {
            @Override
            public void run() {
                request.send(onCallerLooper);
            }
        });
        // The handle only offers cancellation. enqueue and execute throw because the request has
        // already been submitted, so callers must not try to run it a second time.
        return new HTTPCall() {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return future.cancel(mayInterruptIfRunning);
            }

            @Override
            public void enqueue(HTTPCallback httpCallback) {
                throw new IllegalStateException("the request is already running");
            }

            @Override
            public HTTPResponse execute() {
                throw new IllegalStateException("the request is already running");
            }
        };
    }

    @Override
    public HTTPCall get(final String path, final Map<String, String> query, final Map<String, String> headers,
                        final boolean withBody, HTTPServiceCallback httpCallback) {
        return enqueue(new BlockingRequest() {
            @Override
            public void send(HTTPServiceCallback callback) {
                // The qualified super is required. An unqualified get would resolve to this
                // override and submit again without end. A plain super inside the anonymous class
                // would refer to its own superclass instead.
                APIGatewayMultiLinkImpl.super.get(path, query, headers, withBody, callback);
            }
        }, httpCallback);
    }

    @Override
    public HTTPCall head(final String path, final Map<String, String> query, final Map<String, String> headers,
                         HTTPServiceCallback httpCallback) {
        return enqueue(new BlockingRequest() {
            @Override
            public void send(HTTPServiceCallback callback) {
                // This is the same wrapping as get. The superclass sees only the posting wrapper.
                APIGatewayMultiLinkImpl.super.head(path, query, headers, callback);
            }
        }, httpCallback);
    }

    @Override
    public HTTPCall get(final String path, final Map<String, String> query, final Map<String, String> headers,
                        final HTTPRequestHeadersDelegate headersDelegate, final HTTPRequestConfig requestConfig,
                        HTTPServiceCallback httpCallback) {
        return enqueue(new BlockingRequest() {
            @Override
            public void send(HTTPServiceCallback callback) {
                APIGatewayMultiLinkImpl.super.get(path, query, headers, headersDelegate, requestConfig, callback);
            }
        }, httpCallback);
    }

    @Override
    public HTTPCall post(final String path, final Map<String, String> headers, final Map<String, String> urlParams,
                         final HTTPRequestBody body, final HTTPRequestHeadersDelegate headersDelegate,
                         final HTTPRequestWriteListener writeListener, final HTTPRequestConfig requestConfig,
                         HTTPServiceCallback httpCallback) {
        return enqueue(new BlockingRequest() {
            @Override
            public void send(HTTPServiceCallback callback) {
                // This is the same wrapping for the full post. The write listener is passed
                // through and may be called on the pool thread, since only the callback is
                // re-posted.
                APIGatewayMultiLinkImpl.super.post(path, headers, urlParams, body, headersDelegate, writeListener, requestConfig, callback);
            }
        }, httpCallback);
    }
}
