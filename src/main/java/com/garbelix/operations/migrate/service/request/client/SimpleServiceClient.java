/*
 * Sends GET and POST calls through an HTTPService gateway and sorts each reply into success,
 * business error or failure for a ServiceClientResponseListener. Both constructors set the connect
 * and read timeouts once in a shared requestConfig, which every later request from this client
 * reuses. Each call wraps the caller's listener in a new HTTPServiceCallback that decides the
 * outcome from the HTTP result and the body's error.code field.
 */
package com.garbelix.operations.migrate.service.request.client;

import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.request.api.GenericSingleLinkImpl;
import com.garbelix.operations.migrate.service.request.api.HTTPService;
import com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback;
import com.garbelix.operations.migrate.service.request.prefixe.ServiceCallDefaultCommonHeadsBuilder;
import com.garbelix.operations.migrate.utils.Log;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Request client that processes responses in a generic way.
 *
 */

public class SimpleServiceClient implements IServiceClient {
    public static final String TAG = "SimpleServiceClient";
    private static final int CONNECTION_TIMEOUT_DEFAULT = 15000;
    private static final int SO_TIMEOUT_DEFAULT = 15000;

    /**
     * Public and mutable: replacing it redirects all later calls made by this client.
     */
    public HTTPService apiGateway;

    /**
     * Shared by every request this client makes, so changing it affects all later calls.
     */
    public HTTPRequestConfig requestConfig = new HTTPRequestConfig();

    /**
     * Called from both constructors, so a subclass can override this and readTimeout to change the
     * values stored in requestConfig.
     */
    public int connectTimeout() {
        return CONNECTION_TIMEOUT_DEFAULT;
    }

    public int readTimeout() {
        return SO_TIMEOUT_DEFAULT;
    }

    public SimpleServiceClient(HTTPService apiGateway) {
        this.apiGateway = apiGateway;
        requestConfig.setConnectTimeOut(connectTimeout());
        requestConfig.setReadTimeOut(readTimeout());
    }


    /**
     * Builds its own gateway from the base URL and wraps default common headers made from gameId,
     * secretKey and apiVersion.
     */
    @Deprecated
    public SimpleServiceClient(String baseURL, String apiVersion, String gameId, String secretKey) {
        apiGateway = GenericSingleLinkImpl.create(baseURL
                , new ServiceClientHeadersBuilder(baseURL
                        , new ServiceCallDefaultCommonHeadsBuilder(gameId, secretKey, apiVersion)));
        requestConfig.setConnectTimeOut(connectTimeout());
        requestConfig.setReadTimeOut(readTimeout());
    }

    /**
     * Outcomes: a connection error gives onFail(-1), and a non-success HTTP reply gives onFail
     * with its status code. A success reply is parsed as JSON and split on error.code.
     */
    private HTTPServiceCallback  instantiatedResponseListener(final ServiceClientResponseListener listener){
        return new HTTPServiceCallback() {
            @Override
            public void onConnectionError(HTTPRequest request, HTTPException he) {
                listener.onFail(-1);
            }

            @Override
            public void onResponse(HTTPRequest request, HTTPResponse httpResponse) {

                if (httpResponse.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(httpResponse.getBody().getString());
                        // A missing "error" object or "code" field throws here and is caught
                        // below, just like unparsable JSON.
                        int errorCode = jsonObject.getJSONObject("error").getInt("code");
                        // Example: a body of {"error":{"code":0}} goes to onSuccess, and
                        // {"error":{"code":3}} goes to onBusinessError(3, body).
                        if (errorCode == 0) {
                            listener.onSuccess(jsonObject);
                        } else {
                            listener.onBusinessError(errorCode, jsonObject);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                        // Code 5001 covers any parse or lookup failure, and also any exception
                        // thrown by onSuccess or onBusinessError above, since those calls sit
                        // inside the try.
                        listener.onFail(5001);
                    }
                } else {
                    listener.onFail(httpResponse.getCode());
                }
            }
        };
    }

    @Override
    public void get(String path,
                    HashMap<String, String> getParams,
                    HTTPRequestHeadersDelegate headsDelegate,
                    final ServiceClientResponseListener listener) {
        // The parameter map goes in the slot after the path and the next slot is null; post below
        // swaps the two.
        apiGateway.get(path,getParams,null, headsDelegate,requestConfig,instantiatedResponseListener(listener));
    }

    @Override
    public void post(String path,
                     HashMap<String, String> postParams,
                     HTTPRequestHeadersDelegate headsDelegate,
                     final ServiceClientResponseListener listener) {
        apiGateway.post(path,null,postParams,headsDelegate,requestConfig,instantiatedResponseListener(listener));
    }
}
