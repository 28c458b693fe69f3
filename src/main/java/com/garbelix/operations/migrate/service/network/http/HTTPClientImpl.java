/*
 * Sends HTTP requests over an HTTPConnection. request() only builds an HTTPTask around
 * requestInnerWithRetry and wraps it in an HTTPCallImpl, so nothing is sent until the call is
 * executed or enqueued. Each attempt merges the client and delegate headers into the request,
 * builds a new request from it and passes that through every registered interceptor, configures
 * timeouts, dispatches by method, and builds an HTTPResponse with either a buffered string body or
 * a live stream body. Failures become HTTPException values inside a RequestResult instead of being
 * thrown, and interceptors are told of responses and exceptions. The interceptor list and the
 * default headers are shared by every call from this client.
 */
package com.garbelix.operations.migrate.service.network.http;

import android.os.Build;
import android.text.TextUtils;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeaders;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseBody;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseStreamBody;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseStringBody;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HTTPClientImpl implements HTTPClient {

    public static final String TAG ="HTTPClientImpl";
    public static final int CONNECTION_TIMEOUT_DEFAULT =15000;
    public static final int SO_TIMEOUT_DEFAULT =15 *1000;
    /**
     * Lower bounds enforced by the setters; values passed to the setters never drop below 3000 ms.
     */
    private static final int CONNECTION_TIMEOUT_MIN = 3 * 1000;
    private static final int SO_TIMEOUT_MIN = 3 * 1000;


    /**
     * CopyOnWriteArrayList iterates over a snapshot, so calls running on network threads can loop
     * over it while interceptors are added or removed elsewhere.
     */
    private List<HTTPInterceptor> httpInterceptors=new CopyOnWriteArrayList<HTTPInterceptor>();
    private HTTPRequestHeaders headers=new HTTPRequestHeaders();

    /**
     * These two values are used only for requests without an HttpRequestConfig.
     */
    private int soTimeout = SO_TIMEOUT_DEFAULT;
    private int connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;


    public HTTPClientImpl(){
        // Field initializers run before the constructor body, so sslCompatInterceptor is already
        // assigned here; being added first, it sees each request before any later interceptor.
        addHTTPInterceptor(sslCompatInterceptor);
    }



    @Override
    public void addHTTPInterceptor(HTTPInterceptor httpInterceptor){
        if(httpInterceptor==null)
            return;
        // Appends, so interceptors run in the order they were added; null is ignored, but the same
        // interceptor can be added twice.
        httpInterceptors.add(httpInterceptors.size(),httpInterceptor);
    }

    @Override
    public void removeHTTPInterceptor(HTTPInterceptor httpInterceptor){
        // Removes only the first matching entry if it was added more than once.
        httpInterceptors.remove(httpInterceptor);
    }


    @Override
    public HTTPCall request(HTTPRequest request) {
        return request(request,null);
    }

    public HTTPCall request(final HTTPRequest request,HTTPConnection connectionIn){
        // Without a supplied connection each call gets its own HTTPConnectionImpl; either way both
        // attempts of a retry use this same connection object.
        final HTTPConnection connection=(connectionIn == null)?new HTTPConnectionImpl():connectionIn;

        HTTPTask task = new HTTPTask(new HTTPTask.TaksRunnable() {
            @Override
            public HTTPClientImpl.RequestResult httpRequest() {
                // Runs only when the call is executed or enqueued, not when request() returns.
                return requestInnerWithRetry(request,connection);
            }
        });


        HTTPCall call = new HTTPCallImpl(task);
        Log.d(TAG,"request:"+String.valueOf(request.getUrl())+", call hashCode:"+call.hashCode() );
        return call;
    }

    @Override
    public void setHeaders(Map<String, String> headersIn) {
        headers.setHeaders(headersIn);
    }

    /**
     * 只有传过来的定时大于3S 才生效，否则默认3S 可修改SO_TIMEOUT_MIN 代码可更改此值
     * @param timeout
     */
    public void setSoTimeout(int timeout) {
        // A timeout at or below the floor is raised to it: 2500 and 3000 both give 3000, while
        // 5000 stays 5000.
        if (timeout > SO_TIMEOUT_MIN) {
            soTimeout = timeout;
        } else {
            soTimeout =SO_TIMEOUT_MIN;
        }
    }

    /**
     * Same clamping as setSoTimeout: 1000 gives 3000 ms, while 20000 stays 20000 ms.
     */
    public void setConnectionTimeout(int consTimeout) {
        if (consTimeout > CONNECTION_TIMEOUT_MIN) {
            connectionTimeout = consTimeout;
        } else {
            connectionTimeout = CONNECTION_TIMEOUT_MIN;
        }
    }


    private void config(HTTPConnection connection,HTTPRequest request){
        // The client-wide timeouts apply only without a per-request config; with a config, its
        // timeouts are used as given and the 3000 ms floor does not apply.
        if(request.getHttpRequestConfig()==null){
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(soTimeout);
        }else {
            connection.setConnectTimeout(request.getHttpRequestConfig().getConnectTimeOut());
            connection.setReadTimeout(request.getHttpRequestConfig().getReadTimeOut());

            // Cache, output and input flags are copied only when the request enables output;
            // otherwise the connection keeps its own defaults.
            if(request.enableDoOutput()) {
                connection.setUseCaches(request.getHttpRequestConfig().isUseCaches());
                connection.setDoOutput(request.getHttpRequestConfig().isDoOutput());
                connection.setDoInput(request.getHttpRequestConfig().isDoInput());
            }
        }
    }

    private byte[] streamToBytes(InputStream inputStream) throws IOException {
        // A null stream gives null rather than an empty array, so callers must check for both.
        if(inputStream==null)
            return null;

        byte[] buffer = new byte[1024*4];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = 0;

        try {
            // Reading stops at end of stream (-1); an empty stream gives a zero-length array.
            while ((n = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }

            return out.toByteArray();
        }  finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.e(TAG,"",e);
            }
        }
    }

    /**
     * At most two attempts are made: one first try and one retry.
     */
    private RequestResult requestInnerWithRetry(HTTPRequest request,HTTPConnection connection){
        RequestResult  requestResult = requestInner(request,connection);
        if (requestResult.shouldRetry) {

            // Runtime failures are never retried, only ordinary exceptions.
            boolean isExcptionBounce = requestResult.exception != null
                    && !requestResult.runtimeError;

            // Any 4xx or 5xx status counts, so a 404 or 503 is retried while a 302 is not.
            boolean isResponseBounce = requestResult.response != null
                    && (requestResult.response.getCode() >= 400 && requestResult.response.getCode() < 600);

            if (isExcptionBounce || isResponseBounce) {
                Log.d(TAG, "request 基础重试机制 尝试重试");
                // The second result is returned whatever its outcome; its own shouldRetry is not
                // consulted.
                return requestInner(request,connection);
            }
        }

        return requestResult;
    }


    private RequestResult requestInner(HTTPRequest request,HTTPConnection connection) {

        if (request.getHeaders() == null) {
            request.setHeaders(new HTTPRequestHeaders());
        }

        // The client's default headers are merged into the caller's original request on every
        // attempt, including the retry.
        if (headers != null) {
            request.getHeaders().addHeaders(headers.getHeaders());
        }

        try {
            RequestResult requestResult = new RequestResult();

            // Headers from the request's delegate are merged after the client defaults.
            if ( request.getHeadersDelegate() != null ) {
                Log.d(TAG,"custom headers delegate.");
                Map<String, String> delegateHeaders = request.getHeadersDelegate().getHeaders();
                request.getHeaders().addHeaders(delegateHeaders);
            }


            requestResult.request=request;
            // Interceptors work on the request built through newBuilder; everything after uses
            // interceptedRequest, while interceptor callbacks and the result still refer to the
            // original request.
            requestResult.interceptedRequest=interceptRequest(requestResult);

            HTTPRequest interceptedRequest=requestResult.interceptedRequest;

            Log.i(TAG,"Resource api:"+interceptedRequest.getUrl());


            // Without a per-request config a failed request is retried by default.
            if(interceptedRequest.getHttpRequestConfig()!=null){
                requestResult.shouldRetry=interceptedRequest.getHttpRequestConfig().isShouldRetry();
            }else {
                requestResult.shouldRetry=true;
            }

            Log.d(TAG,"request 基础重试机制："+requestResult.shouldRetry);

            // A null URL fails before any connection is opened, with INVALID_REQUEST_URL.
            if(interceptedRequest.getUrl()==null){
                requestResult.exception=new HTTPException(HTTPExceptionCode.INVALID_REQUEST_URL,"domain is null.");
                interceptExcetption(requestResult);
                return requestResult;
            }

            try {
                // Timeouts and headers are applied after openConnection and before the method
                // call; an IOException in any of these three steps becomes CREATE_REQUEST_FAIL.
                connection.openConnection(interceptedRequest);

                config(connection,interceptedRequest);

                connection.headers(interceptedRequest.getHeaders().getHeaders());

            } catch (IOException ioException) {
                requestResult.exception=new HTTPException(HTTPExceptionCode.CREATE_REQUEST_FAIL,new Exception("http connect error.",ioException));
                interceptExcetption(requestResult);
                return requestResult;
            }

            if(!connection.isConnected()){
                Log.e(TAG,"Connection is closed!");
                requestResult.exception=new HTTPException(HTTPExceptionCode.CREATE_REQUEST_FAIL,new Exception("http connect closed."));
                interceptExcetption(requestResult);
                return requestResult;
            }

            // a stream body keeps the connection open until the body is consumed
            boolean keepConnection=false;
            try {

                // Matching is exact and case-sensitive: "get" or "DELETE" takes the default
                // branch, and a null method throws inside this try and is reported as
                // REQUEST_THROW_EXCEPTION_FAIL.
                switch (interceptedRequest.getMethod()) {
                    case "GET":
                        connection.list(interceptedRequest);
                        break;
                    case "HEAD":
                        connection.head(interceptedRequest);
                        break;
                    case "POST":
                        connection.create(interceptedRequest);
                        break;
                    case "PUT":
                        connection.update(interceptedRequest);
                        break;
                    case "PATCH":
                        connection.patch(interceptedRequest);
                        break;
                    default:
                        requestResult.exception = new HTTPException(HTTPExceptionCode.REQUEST_METHOD_UNSUPPORT, new Exception("unsupport request " + interceptedRequest.getMethod()));
                        interceptExcetption(requestResult);
                        // Returning from here still runs the finally block, so the connection is
                        // disconnected.
                        return requestResult;
                }

                //获取返回结果前，readtimeout已经做了更新

                HTTPResponse response = new HTTPResponse();

                int responseCode=connection.getResponseCode();
                response.setCode(responseCode);

                Map<String, List<String>> headerFields = connection.getHeaderFields();

                // The raw header map is stored and then parsed so that lookups such as
                // Content-Length below work.
                response.getHeaders().setOriginalHeaders(headerFields);
                response.getHeaders().parseHeaderFileds();

                // Only exactly 200 gets a success body; 201 or 204, for example, go to the
                // error-stream branch.
                if(responseCode ==200) {

                    HTTPResponseBody httpResponseBody;
                    // The connection gives "" for a missing content type. Binary and media types
                    // are returned as a live stream instead of being buffered in memory.
                    if (connection.getContentType().contains("application/octet-stream") || connection.getContentType().contains("application/gzip")
                        || connection.getContentType().startsWith("image/")||connection.getContentType().startsWith("video/")) {
                        Log.d(TAG, "Response is stream.");
                        // The stream body holds the connection, and keepConnection stops the
                        // finally block from disconnecting it.
                        httpResponseBody = new HTTPResponseStreamBody(connection.getInputStream(),connection);
                        keepConnection=true;
                    } else {
                        HTTPResponseStringBody httpResponseStringBody = new HTTPResponseStringBody();
                        // Every other content type is read fully into memory before the connection
                        // is disconnected.
                        byte[] bodyBytes = streamToBytes(connection.getInputStream());
                        httpResponseStringBody.setBodyBytes(bodyBytes);
                        httpResponseStringBody.parseString();
                        httpResponseBody = httpResponseStringBody;
                        Log.d(TAG, "Response is String.");
                    }

                    httpResponseBody.setContentType(connection.getContentType());

                    try {
                        // A missing header leaves the length unset, and a non-numeric value makes
                        // parseLong throw, which is logged and ignored.
                        String contentLength=response.getHeaders().get("Content-Length");
                        if(!TextUtils.isEmpty(contentLength)) {
                            httpResponseBody.setContentLength(Long.parseLong(contentLength));
                        }

                    }catch (Exception e){
                        LogUtils.e(TAG,"",e);
                    }

                    response.setBody(httpResponseBody);

                }else{
                    try {

                        // For non-200 codes the error stream supplies the body; a null or empty
                        // stream leaves the response with no body.
                        byte[] bodyBytes =streamToBytes(connection.getErrorStream());
                        if(bodyBytes!=null&&bodyBytes.length!=0) {
                            Log.d(TAG, "responseCode:" + responseCode + ",Response is exist.");
                            HTTPResponseStringBody httpResponseStringBody = new HTTPResponseStringBody();
                            httpResponseStringBody.setBodyBytes(bodyBytes);
                            httpResponseStringBody.parseString();
                            httpResponseStringBody.setContentType(connection.getContentType());
                            response.setBody(httpResponseStringBody);
                        }

                    } catch (Exception ioException) {
                        Log.e(TAG, "response code is not 200, read body error.", ioException);
                    }
                }

                // A non-200 status is still a response, not an exception, which is what lets
                // requestInnerWithRetry retry 4xx and 5xx codes.
                requestResult.response=response;
                // An exception from an interceptor here is caught below, after the response has
                // been stored, so that result carries both a response and an exception.
                interceptResponse(requestResult);
                return requestResult;
            } catch (Exception ioException) {
                // No body is handed on, so a stream body's connection is released too.
                keepConnection=false;
                requestResult.exception =new HTTPException(HTTPExceptionCode.REQUEST_THROW_EXCEPTION_FAIL,new Exception("http read error.",ioException));
                interceptExcetption(requestResult);
                return requestResult;
            }finally {
                // Runs on every return path above, including the unsupported-method return.
                if(!keepConnection)
                    connection.disconnect();
            }
        } catch (RuntimeException e){
            Log.e(TAG,"Exception in network thread.",e);

            // A fresh result leaves shouldRetry false and runtimeError true, so no retry follows
            // and no interceptor is told of the failure.
            RequestResult requestResult=new RequestResult();
            requestResult.request=request;
            requestResult.exception=new HTTPException(HTTPExceptionCode.REQUEST_THROW_RUNTIME_EXCEPTION_FAIL,new Exception("http error for RuntimeException!!",e));
            requestResult.runtimeError = true;
            return requestResult;
        }
    }



    private HTTPRequest interceptRequest(RequestResult requestResult){


        HTTPRequest httpRequest = requestResult.request.newBuilder().build();

        // Interceptors run in list order, and each one changes the same request instance in place.
        for(HTTPInterceptor httpInterceptor:httpInterceptors){
            httpInterceptor.interceptRequest(httpRequest);
        }

        return httpRequest;
    }

    private void interceptExcetption(RequestResult requestResult){
        // An exception from one interceptor ends the loop, so later interceptors are skipped, but
        // it is only logged and not passed on.
        try {
            for (HTTPInterceptor httpInterceptor : httpInterceptors) {
                httpInterceptor.interceptException(requestResult.request, requestResult.exception);
            }
        }catch (Exception e){
            Log.e(TAG,"interceptExcetption Exception happend!!!",e );
        }
    }


    private void interceptResponse(RequestResult requestResult){
        // Not guarded, so an interceptor exception here propagates into requestInner's read-error
        // handling.
        for(HTTPInterceptor httpInterceptor:httpInterceptors){
            httpInterceptor.interceptResponse(requestResult.request,requestResult.response);
        }
    }



    /**
     * Only logs the protocol of each request URL; its response and exception hooks do nothing.
     */
    private HTTPInterceptor sslCompatInterceptor = new HTTPInterceptor(){

        @Override
        public void interceptRequest(HTTPRequest request) {
            if(request.getUrl()!=null) {
                Log.d(TAG, "Protocol:" + request.getUrl().getProtocol());
            }

        }

        @Override
        public void interceptResponse(HTTPRequest request, HTTPResponse response) {

        }

        @Override
        public void interceptException(HTTPRequest request, HTTPException exception) {

        }
    };


    /**
     * Carries one attempt's outcome from requestInner through the retry check to HTTPCallImpl; on
     * early failures response stays null and exception is set.
     */
    public static class RequestResult{
        public HTTPRequest request;
        public HTTPRequest interceptedRequest;
        public HTTPResponse response;
        public HTTPException exception;
        public boolean shouldRetry;
        public boolean runtimeError = false;
    }


}
