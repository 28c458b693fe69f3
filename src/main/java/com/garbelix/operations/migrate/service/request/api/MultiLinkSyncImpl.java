/*
 * Sends each GET, HEAD or POST to the first link of serviceURLBuilder.getPrefixes(), runs it with
 * execute on the calling thread and hands the result to an APIGatewayCallbackT wrapped around the
 * caller's callback. An attempt may fail with INVALID_REQUEST_URL, CREATE_REQUEST_FAIL or
 * REQUEST_THROW_EXCEPTION_FAIL while more than one link remains. In that case the wrapper drops
 * the head of the list and calls back into repeat, which points the same HTTPRequest at the new
 * head and executes it again. The wrapper and repeat share that one list, whose head is the link
 * of the latest attempt, and the link finally chosen is stored with setPickPrefix. Every request
 * config built here has retry switched off.
 */
package com.garbelix.operations.migrate.service.request.api;

import android.content.Context;

import com.garbelix.operations.migrate.service.helper.prefixengine.LinkInfo;
import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.network.http.HTTPClient;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.HTTPExceptionCode;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * HTTP service that tries the links of the service URL builder in order, moving on when a link
 * cannot be reached, and runs each request synchronously on the calling thread.
 */
public class MultiLinkSyncImpl extends BaseHTTPService {

    private static final String TAG = "MultiLinkSyncImpl";

    /**
     * Supplies the ordered link list for each request and records the chosen link; every wrapper
     * this class creates gets this same instance.
     */
    private ServiceURLBuilder serviceURLBuilder;
    private Context context;

    public MultiLinkSyncImpl(Context context, HTTPClient restAPIClient,
                             ServiceURLBuilder serviceURLBuilder) {
        super(restAPIClient);

        this.restAPIClient = restAPIClient;
        this.serviceURLBuilder = serviceURLBuilder;
        this.context = context;
    }

    /**
     * Decides, after each attempt of one request, whether to fall back to the next link or to
     * finish. When it finishes, it may record the link with setPickPrefix and forwards the outcome
     * to listener, which may be null. Its list is the one the request was built from and is
     * shortened in place, so a subclass's repeat must run a new attempt against the new head and
     * report back to this same wrapper.
     */
    public abstract static class APIGatewayCallbackT implements HTTPServiceCallback {
        private HTTPServiceCallback listener;
        private ServiceURLBuilder serviceURLBuilder;
        private Context context;
        /**
         * Links not yet given up on, head first; the head is the link the latest attempt used, and
         * it is what onResponse and the final failure path record.
         */
        private List<LinkInfo> prefixes;


        public APIGatewayCallbackT(List<LinkInfo> prefixes, HTTPServiceCallback listener,
                            ServiceURLBuilder serviceURLBuilder, Context context) {
            this.listener = listener;
            this.serviceURLBuilder = serviceURLBuilder;
            this.context = context;
            this.prefixes = prefixes;
        }

        /**
         * Exact negation of isNeedRetry, consulted only when a single link is left.
         */
        private boolean canSelectThisPrefixe(HTTPException exception) {

            if(exception.getError() != HTTPExceptionCode.INVALID_REQUEST_URL
                    && exception.getError() != HTTPExceptionCode.CREATE_REQUEST_FAIL
                    && exception.getError() != HTTPExceptionCode.REQUEST_THROW_EXCEPTION_FAIL){
                return true;
            }

            return false;
        }

        /**
         * True just for the three codes on which the request moves on to the next link.
         */
        private boolean isNeedRetry(HTTPException exception){
            if(exception.getError() == HTTPExceptionCode.INVALID_REQUEST_URL
                    || exception.getError() == HTTPExceptionCode.CREATE_REQUEST_FAIL
                    || exception.getError() == HTTPExceptionCode.REQUEST_THROW_EXCEPTION_FAIL){
                return true;
            }

            return false;
        }

        @Override
        public void onConnectionError(HTTPRequest request, HTTPException exception) {
            // Worked case with links [A, B, C]: A fails with CREATE_REQUEST_FAIL, so A is removed
            // and B is tried with [B, C]; B fails the same way and C is tried with [C]. Any other
            // code ends the fallback at once and goes to the listener, even with links left.
            if(prefixes.size() > 1){
                if(isNeedRetry(exception)){
                    // The head must be removed before repeat, which takes the URL from
                    // prefixes.get(0).
                    prefixes.remove(0);
                    repeat(prefixes,request);
                }else{
                    if (listener != null) {
                        listener.onConnectionError(request, exception);
                    }
                }
            }else {
                // Only one link is left; it is recorded only when the error is outside the three
                // fallback codes, so C in the worked case is not picked if it also fails with
                // CREATE_REQUEST_FAIL, and the listener is told either way.
                if(canSelectThisPrefixe(exception)) {
                    //全部请求失败，那就默认设置第一根link。
                    serviceURLBuilder.setPickPrefix(context, prefixes.get(0));
                }

                if (listener != null) {
                    listener.onConnectionError(request, exception);
                }
            }
        }

        @Override
        public void onResponse(HTTPRequest request, HTTPResponse response) {
            // The head is the link that just answered, because failed links were removed from the
            // front; it is recorded for every response, whatever its status.
            serviceURLBuilder.setPickPrefix(context,prefixes.get(0));

            if (listener != null) {
                listener.onResponse(request, response);
            }
        }

        public abstract void repeat(List<LinkInfo> prefixes,HTTPRequest request);
    }

    /**
     * Config for callers that pass none: only shouldRetry is set, to false.
     */
    private HTTPRequestConfig commonHTTPRequestConfig(){
        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();

        //默认不进行重试
        builder.shouldRetry(false);

        return builder.build();
    }

    /**
     * 生成对应的HTTPRequestConfig
     *
     * @param requestConfig 业务层透传进来的
     */
    private HTTPRequestConfig generatorHTTPRequestConfig(HTTPRequestConfig requestConfig){
        //业务层没有透传进来
        if(requestConfig == null){
            return commonHTTPRequestConfig();
        }else{
            // The caller's own object is changed in place, so its retry flag stays false after
            // this request.
            if(requestConfig.isShouldRetry()){
                Log.d(TAG,"want to assign HTTP Default Retry, ignore.");
            }

            //默认不进行重试
            requestConfig.setShouldRetry(false);

            return requestConfig;
        }
    }

    /**
     * 执行请求
     */
    private HTTPCall repeat(HTTPRequest httpRequest,List<LinkInfo> linkInfoList,String path, Map<String, String> query,HTTPServiceCallback apiGatewayCallbackT){
        // Reuses the request object built for the first attempt, changing only its URL here, then
        // executes it on this thread and passes the result to the wrapper. The wrapper may call
        // repeat again, one link shorter each time, so the nesting is at most one level per link.
        try {
            String baseURL = linkInfoList.get(0).getPrefix();
            String url = null;

            // A slash is inserted only when neither side has one: base ".../api" and path "users"
            // give ".../api/users"; urlAppendQuery then adds the query map.
            if(baseURL.endsWith("/") || path.startsWith("/")){
                 url = HTTPRequest.Builder.urlAppendQuery(baseURL + path, query);
            }else{
                 url = HTTPRequest.Builder.urlAppendQuery(baseURL + "/"+ path, query);
            }

            httpRequest.setUrl(new URL(url));

            HTTPCall httpCall = restAPIClient.request(httpRequest);
            try {
                apiGatewayCallbackT.onResponse(httpRequest, httpCall.execute());
            } catch (HTTPException exception) {
                apiGatewayCallbackT.onConnectionError(httpRequest, exception);
            }
            return httpCall;
        } catch (MalformedURLException e) {
            // A malformed URL is only logged: null is returned and neither the wrapper nor the
            // listener hears of this attempt.
            Log.e(TAG, "", e);
        }

        return null;
    }

    /**
     * Starts every request on getPrefixes().get(0), so the list must hold at least one link. The
     * same list feeds the wrapper, and because the first attempt and all fallbacks run
     * synchronously, they have all run before this method returns.
     */
    private HTTPCall request(HTTPRequest.Builder builder,String path, Map<String, String> query, HTTPServiceCallback httpServiceCallback){
        //使用0根link。
        List<LinkInfo> linkInfoList = serviceURLBuilder.getPrefixes();

        String baseURL = linkInfoList.get(0).getPrefix();
        if(baseURL.endsWith("/") || path.startsWith("/")){
            builder.url(baseURL + path,query);
        }else{
            builder.url(baseURL + "/" + path,query);
        }

        // The anonymous subclass captures path and query, so each fallback rebuilds the URL from
        // the same path and query on the next link.
        HTTPServiceCallback apiGatewayCallbackT = new APIGatewayCallbackT(linkInfoList,httpServiceCallback, serviceURLBuilder, context) {
            @Override
            public void repeat(List<LinkInfo> prefixes,HTTPRequest httpRequest) {
                MultiLinkSyncImpl.this.repeat(httpRequest,prefixes,path,query,this);
            }
        };

        HTTPRequest httpRequest = builder.build();
        HTTPCall httpCall = restAPIClient.request(httpRequest);
        try {
            apiGatewayCallbackT.onResponse(httpRequest, httpCall.execute());
        } catch (HTTPException exception) {
            apiGatewayCallbackT.onConnectionError(httpRequest, exception);
        }
        // Always the first attempt's call, even when a later link produced the response.
        return httpCall;

    }

    @Override
    public HTTPCall get(String path, Map<String, String> query, Map<String, String> headers,
            HTTPServiceCallback httpCallback) {
        return get(path, query, headers, false, httpCallback);
    }

    @Override
    public HTTPCall head(String path, Map<String, String> query, Map<String, String> headers,
            HTTPServiceCallback httpCallback) {


        // Without a client nothing is sent and no callback runs; every method here that builds a
        // request has this guard.
        if (restAPIClient == null) {
            return null;
        }

        HTTPRequest.Builder builder = new HTTPRequest.Builder();
        // head never takes a caller config, so the default non-retrying one is always used.
        HTTPRequestConfig requestConfig = generatorHTTPRequestConfig(null);

        builder.method("HEAD");
        builder.acceptEncoding("identity");
        builder.headers(headers);
        builder.requestConfig(requestConfig);

        return this.request(builder,path,query,httpCallback);

    }

    @Override
    public HTTPCall get(String path, Map<String, String> query, Map<String, String> headers,
            boolean withBody, HTTPServiceCallback httpCallback) {


        if (restAPIClient == null) {
            return null;
        }

        HTTPRequest.Builder builder = new HTTPRequest.Builder();

        // With withBody set, the query map is also written as a string body and output is enabled
        // for it.
        if (withBody) {
            builder.body(new HTTPRequestStringBody(query));
        }

        HTTPRequestConfig requestConfig = generatorHTTPRequestConfig(null);


        builder.method("GET");
        builder.setEnableDoOutput(withBody);
        builder.headers(headers);
        builder.requestConfig(requestConfig);

       return this.request(builder,path,query,httpCallback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers,
            Map<String, String> query, HTTPServiceCallback httpCallback) {
        // Map-only post: the map becomes a string body, and no URL query, delegate or config is
        // given, so the default non-retrying config applies.
        return post(path, headers, query, null, null, httpCallback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> parameters,
            HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig,
            HTTPServiceCallback httpCallback) {
        return post(path, headers, new HTTPRequestStringBody(parameters), headersDelegate, requestConfig,
                httpCallback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, HTTPRequestBody body,
            HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig,
            HTTPServiceCallback httpCallback) {
        return post(path, headers, null, body, headersDelegate, requestConfig, httpCallback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> urlParams,
            HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate,
            HTTPRequestConfig requestConfig, HTTPServiceCallback httpCallback) {
        return post(path, headers, urlParams, body, headersDelegate, null, requestConfig,
                httpCallback);
    }

    @Override
    public HTTPCall post(String path, Map<String, String> headers, Map<String, String> urlParams,
            HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate,
            HTTPRequestWriteListener writeListener, HTTPRequestConfig requestConfig,
            HTTPServiceCallback httpCallback) {


        if (restAPIClient == null) {
            return null;
        }

        HTTPRequestConfig httpRequestConfig = generatorHTTPRequestConfig(requestConfig);
        HTTPRequest.Builder builder = new HTTPRequest.Builder();

        // urlParams becomes the URL query string.
        builder.method("POST")
                .headers(headers)
                .body(body)
                .headersDelegate(headersDelegate)
                .writeListener(writeListener)
                .requestConfig(httpRequestConfig);
        return this.request(builder,path,urlParams,httpCallback);
    }

    @Override
    public HTTPCall get(String path, Map<String, String> query, Map<String, String> headers,
            HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig,
            HTTPServiceCallback httpCallback) {

        if (restAPIClient == null) {
            return null;
        }

        HTTPRequestConfig httpRequestConfig = generatorHTTPRequestConfig(requestConfig);
        HTTPRequest.Builder builder = new HTTPRequest.Builder();

        builder.method("GET")
                .headers(headers)
                .headersDelegate(headersDelegate)
                .requestConfig(httpRequestConfig);

        return this.request(builder,path,query,httpCallback);
    }
}
