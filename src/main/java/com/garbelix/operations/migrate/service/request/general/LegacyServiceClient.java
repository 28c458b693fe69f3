/*
 * Turns GET, HEAD, form POST, JSON POST, multipart upload and file download calls into requests on
 * one HTTPService gateway, and turns the gateway's replies back into listener calls. Most request
 * methods build a header map, an HTTPRequestConfig with timeouts, retry and stream flags, and a
 * body where one is needed, then hand all of it to the gateway with a callback. Most callbacks get
 * onConnectionError or onResponse, pack the status, body text, headers and a GPCException into a
 * HashMap under the shared key constants, and then unpack that map in process to call the
 * listener. Connection failures become code 4000 and unwanted HTTP statuses become 6000.
 * DownloadCallback is the only callback that writes a response body to a file.
 */
package com.garbelix.operations.migrate.service.request.general;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.HTTPInterceptor;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestBytesBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestFileBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestMultipartBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseBody;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseHeaders;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.garbelix.operations.migrate.service.request.api.GenericSingleLinkImpl;
import com.garbelix.operations.migrate.service.request.api.HTTPService;
import com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback;
import com.garbelix.operations.migrate.utils.AsyncTask;
import com.garbelix.operations.migrate.utils.FileHelper;
import com.garbelix.operations.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LegacyServiceClient implements ILegacyServiceClient {

    /**
     * Log tag shared by every LogUtils call in this class.
     */
    private static final String TAG = "LegacyServiceClient";

    /**
     * Result-map key for the HTTP status. The base Callback stores 0 here on a connection error,
     * so the (int) unboxing in the General callbacks' process never meets a missing value.
     */
    private static final String STATUS_CODE = "statuscode";

    /**
     * Result-map key for the response text, or for a status message in downloads. It may hold
     * null, and every process method reads a null here without failing.
     */
    private static final String RAW_RESPONSE = "rawresponse";

    /**
     * Result-map key for the GPCException. Success paths store GPCException.noneException()
     * instead of null, so listeners always get an error object to inspect.
     */
    private static final String _ERROR = "error";

    /**
     * Result-map key for response headers. Downloads store the raw HTTPResponseHeaders, while the
     * header callbacks store an HTTPResponseLowerCaseHeaders wrapper and cast back to that type. A
     * map must be read by the process that matches how it was filled.
     */
    private static final String HEADERS = "headers";

    /**
     * Fixed multipart boundary, used only by the multipart postRequest. The same string is given
     * to the body builder and written into the Content-Type header, and the two must match or the
     * receiver cannot split the parts.
     */
    private static final String BOUNDARY = "-----OPS---sdk";

    /**
     * Charset for field bytes in generateMultiRequestBody and for the charset labels in the upload
     * part headers.
     */
    private static final String CHAR_SET = "UTF-8";

    /**
     * Gateway that every request passes through. addHTTPInterceptor registers interceptors here,
     * so they apply to every later request made through this gateway.
     */
    private HTTPService apiGateway;

    public LegacyServiceClient() {
        apiGateway = GenericSingleLinkImpl.create(null, null);
    }

    /**
     * Same as the no-argument constructor, except that the gateway gets the given base URL.
     */
    public LegacyServiceClient(String baseUrl) {
        apiGateway = GenericSingleLinkImpl.create(baseUrl, null);
    }

    /**
     * Takes a gateway built elsewhere, so several clients can share one gateway and its
     * interceptors.
     */
    public LegacyServiceClient(HTTPService apiGateway) {
        this.apiGateway = apiGateway;
    }

    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> paramMap, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener listener) {
        // Forwards to the overload with separate connect and read timeouts and retry on, using the
        // interface's default delays for both.
        return this.getRequest(url, paramMap, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, headersDelegate, listener);
    }

    @Override
    public HTTPCall getRequest(String url,
                               HashMap<String, String> paramMap,
                               HTTPRequestHeadersDelegate headersDelegate,
                               HeadersRequestListener listener) {
        // SO_TIMEOUT_DELAY becomes the read timeout. The chain ends in the private getRequest with
        // retry enabled.
        return getRequest(url, paramMap, SO_TIMEOUT_DELAY, headersDelegate, listener);
    }

    @Override
    public HTTPCall getRequest(String url,
                               HashMap<String, String> paramMap,
                               int timeOut,
                               HTTPRequestHeadersDelegate headersDelegate,
                               HeadersRequestListener listener) {
        // Retry is on here. getRequestWithourRetry reaches the same private method with false.
        return getRequest(url, paramMap, timeOut, true, headersDelegate, listener);
    }

    /**
     * Sends form fields and files as one multipart POST with the fixed BOUNDARY. A timeOut of 0 or
     * less keeps the builder's default read timeout, and no connect timeout is set. The reply goes
     * through GeneralRequestMultipartCallback, so both 200 and 304 count as success.
     */
    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> paramMap, HashMap<String, File> fileParam, int timeOut, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener listener) {
        HashMap<String, String> header = new HashMap<>();
        header.put("Connection", "keep-alive");
        header.put("Cache-Control", "no-cache");
        // A header whose name and value are the same string. The multipart postRequest and
        // postFile send it; postFileRequest and downloads do not.
        header.put("flag_ignore_apigateway_digest", "flag_ignore_apigateway_digest");

        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        if( timeOut > 0) {
            LogUtils.d(TAG, "getRequest timeOut:" + timeOut);
            builder.readTimeOut(timeOut);
        }

        HTTPRequestConfig config = builder.doOutput(true).doInput(true).useCaches(false).build();

        HTTPRequestMultipartBody.Build bodyBuild = new HTTPRequestMultipartBody.Build();

        // Text fields are appended before files, so they come first in the body. Within each group
        // the order follows HashMap iteration, which is not fixed.
        generateMultiRequestBody(paramMap, fileParam, bodyBuild);

        HTTPRequestBody body = bodyBuild.boundary(BOUNDARY.getBytes())
                .build();
        // The header must name the same boundary that was given to the builder just above.
        body.setContentType("multipart/form-data;boundary=" + BOUNDARY);

        return apiGateway.post(url, header, body, headersDelegate, config, new GeneralRequestMultipartCallback(listener));
    }

    /**
     * A GET whose body DownloadCallback writes through FileHelper under destDir with the name
     * localFileName. The read timeout is fixed at 60000 whatever the defaults are, and no connect
     * timeout is set. The listener hears the outcome once, after the write has finished.
     */
    @Override
    public HTTPCall downloadFileRequest(String url,
                                        HashMap<String, String> paramMap,
                                        String localFileName,
                                        String destDir,
                                        HTTPRequestHeadersDelegate headersDelegate,
                                        DownloadRequestListener listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Connection", "Keep-Alive");

        HTTPRequestConfig config = (new HTTPRequestConfig.Builder()).readTimeOut(60000).doOutput(true).doInput(true).useCaches(false).build();

        return apiGateway.get(url, paramMap, headers, headersDelegate, config, new DownloadCallback(localFileName, destDir, listener));
    }

    /**
     * Null or empty maps add no parts. Each text value becomes a bytes part whose only header is a
     * Content-Disposition naming the field. An encoding failure would skip just that field and log
     * it, but UTF-8 is a charset every Java runtime must support.
     */
    private void generateMultiRequestBody(HashMap<String, String> paramMap, HashMap<String, File> fileParam, HTTPRequestMultipartBody.Build buildBody) {
        if (null != paramMap && paramMap.size() > 0) {
            for (String key : paramMap.keySet()) {
                try {
                    // The buffer is sized to exactly the encoded length, so its backing array
                    // holds the value with no trailing zeros. For example, "héllo" encodes to 6
                    // bytes and gives a 6-byte array.
                    ByteBuffer buffer = ByteBuffer.allocate(0 + paramMap.get(key).getBytes(CHAR_SET).length);
                    buffer.put(paramMap.get(key).getBytes(CHAR_SET));
                    HTTPRequestBody httpRequestBody = new HTTPRequestBytesBody(buffer.array());

                    List<String> headers = new ArrayList<>();
                    headers.add("Content-Disposition: form-data; name=\"" + key + "\"");

                    buildBody.appendBody(httpRequestBody, headers);
                } catch (UnsupportedEncodingException e) {
                    LogUtils.e(TAG, "", e);
                }
            }
        }

        // Each file key becomes the form field name, and the File's own name becomes the filename.
        // A null File value would fail at getName below.
        if (fileParam != null && fileParam.size() > 0) {
            for (String key : fileParam.keySet()) {
                LogUtils.d(TAG, "upload file path:" + key);

                HTTPRequestBody httpRequestBody = new HTTPRequestFileBody(fileParam.get(key));
                List<String> headers = new ArrayList<>();
                headers.add("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileParam.get(key).getName() + "\"");
                // File parts here carry Content-Type multipart/form-data, unlike the octet-stream
                // label used by the upload builder further down.
                headers.add("Content-Type: multipart/form-data");

                buildBody.appendBody(httpRequestBody, headers);
            }
        }
    }

    /**
     * Conditional GET with no headers delegate.
     */
    @Override
    public HTTPCall getRequest(String url,
                               HashMap<String, String> paramMap,
                               String ETag,
                               GetRequestWithETagListener listener) {
        return this.getRequest(url, paramMap, ETag, null, listener);
    }

    @Override
    public HTTPCall getRequest(String url,
                               HashMap<String, String> paramMap,
                               String ETag,
                               HTTPRequestHeadersDelegate headersDelegate,
                               GetRequestWithETagListener listener) {
        Map<String, String> headers = new HashMap<>();
        // A null ETag is sent as an empty value instead of leaving the header out.
        headers.put("If-None-Match", ETag == null ? "" : ETag);

        // Connect and read timeouts are the interface defaults, and the retry flag keeps the
        // builder's default.
        HTTPRequestConfig config = new HTTPRequestConfig.Builder()
                .connectTimeOut(CONNECTION_TIMEOUT_DELAY)
                .readTimeOut(SO_TIMEOUT_DELAY)
                .build();

        // ETagRequestCallback reports 200 as new content and 304 as unchanged. It also returns the
        // reply's ETag, which the caller can pass into the next call.
        return apiGateway.get(url, paramMap, headers, headersDelegate, config, new ETagRequestCallback(listener));
    }

    /**
     * Uses the default connect delay.
     */
    @Override
    public HTTPCall postJSONRequest(String url, String in, GeneralRequestListener listener) {
        return this.postJSONRequest(url, in, CONNECTION_TIMEOUT_DELAY, listener);
    }

    /**
     * Posts the string unchanged as application/json. Nothing here checks that it is valid JSON.
     * Only the connect timeout can be changed; the read timeout is always SO_TIMEOUT_DELAY, and
     * null is passed for the headers delegate.
     */
    @Override
    public HTTPCall postJSONRequest(String url, String in, int connectTimeout, GeneralRequestListener listener) {
        HashMap<String, String> headers = new HashMap<>();
        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        builder.readTimeOut(SO_TIMEOUT_DELAY)
                .connectTimeOut(connectTimeout);
        HTTPRequestConfig config = builder.doOutput(true)
                .doInput(true).useCaches(false).build();

        HTTPRequestBody httpRequestBody = new HTTPRequestStringBody(in);
        httpRequestBody.setContentType("application/json");

        return apiGateway.post(url, headers, httpRequestBody, null, config, new GeneralRequestJsonCallback(listener));
    }

    /**
     * Uploads at most one file plus text fields as a multipart POST. Write progress and the final
     * reply go straight to the FilePostListener, not through a Callback subclass. params go to the
     * gateway apart from formDataParams, which become body parts.
     */
    @Override
    public HTTPCall postFile(String url,
                             String filePath,
                             String fileName,
                             String fileKey,
                             HashMap<String, String> params,
                             HashMap<String, String> formDataParams,
                             HTTPRequestHeadersDelegate delegate,
                             final FilePostListener listener) {
        // A new random boundary for each call, so it is unlikely to occur inside the uploaded
        // bytes.
        String boundary = UUID.randomUUID().toString();

        Map<String, String> header = new HashMap<>();
        header.put("Connection", "Keep-Alive");
        header.put("flag_ignore_apigateway_digest", "flag_ignore_apigateway_digest");

        // Fixed read timeout of 60000; no connect timeout is set.
        HTTPRequestConfig config = new HTTPRequestConfig.Builder().readTimeOut(60000).doOutput(true).doInput(true).useCaches(false).build();

        // If filePath is null or names no existing file, the body holds only the text fields and
        // the request is still sent.
        HTTPRequestMultipartBody body = generateHttpRequestMultipartBody(filePath, fileName, fileKey, formDataParams, boundary, listener);

        // Passes the gateway's write events on to the caller. The calls are not guarded, so
        // listener must be non-null.
        HTTPRequestWriteListener writeListener = new HTTPRequestWriteListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
                listener.onProgress(currentSize, totalSize);
            }

            @Override
            public void onStart() {
                listener.onStart();
            }
        };

        // This gateway overload takes params, the body and the write listener together, which is
        // how progress reaches the caller.
        HTTPCall call = apiGateway.post(url, header, params, body, delegate, writeListener, config, new HTTPServiceCallback() {

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException exception) {
                // Code 4000 wraps the transport error's code, turned into a string, as its
                // underlying exception.
                GPCException error = GPCException
                        .exception("4000")
                        .underlyingException(GPCException.exception("" + exception.getError().getCode()));

                listener.onConnectionError(error);
            }

            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                // Success here is whatever response.isSuccess says, not the 200/304 test used in
                // Callback. onSuccess gets the whole response object, not just its text.
                if (response.isSuccess()) {
                    listener.onSuccess(response);
                } else {
                    // Any other status becomes 6000, with the status as the underlying code. For
                    // example, a 413 reply gives underlying "413", and the response is passed
                    // along so its body can still be read.
                    GPCException error = GPCException
                            .exception("6000")
                            .underlyingException(GPCException.exception("" + response.getCode()));

                    listener.onRemoteServiceFailure(error, response);
                }
            }
        });

        return call;
    }

    /**
     * Appends each text field first, labelled text/plain with the charset and 8bit transfer
     * encoding, then at most one file part. The boundary is applied last, and the Content-Type
     * string is built from the same value.
     */
    private HTTPRequestMultipartBody generateHttpRequestMultipartBody(String filePath, String fileName, String fileParamName, HashMap<String, String> paramMap, String boundary, FilePostListener listener) {
        HTTPRequestMultipartBody.Build bodyBuild = new HTTPRequestMultipartBody.Build();

        if (null != paramMap && paramMap.size() > 0) {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                ByteBuffer buffer = ByteBuffer.allocate(0 + entry.getValue().getBytes().length);
                buffer.put(entry.getValue().getBytes());
                HTTPRequestBody httpRequestBody = new HTTPRequestBytesBody(buffer.array());

                List<String> headers = new ArrayList<>();
                headers.add("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"");
                headers.add("Content-Type: text/plain; charset=" + CHAR_SET);
                headers.add("Content-Transfer-Encoding: 8bit");

                bodyBuild.appendBody(httpRequestBody, headers);
            }
        }

        LogUtils.d(TAG, "upload file path:" + filePath);
        // A null path or a missing file is skipped without any error, so the request goes out
        // without a file part.
        if( null != filePath ) {
            File file = new File(filePath);
            if (file.exists()) {//判断是否存在

                HTTPRequestBody httpRequestBody = new HTTPRequestFileBody(file);

                List<String> headers = new ArrayList<>();
                // The given fileName is written as the filename, not the name taken from the path,
                // so it can differ from the file on disk.
                headers.add("Content-Disposition: form-data; name=\"" + fileParamName + "\"; filename=\"" + fileName + "\"");
                headers.add("Content-Type: application/octet-stream; charset=" + CHAR_SET);

                bodyBuild.appendBody(httpRequestBody, headers);
            }
        }

        // The boundary bytes and the Content-Type set below come from the same string, which keeps
        // the two in step.
        HTTPRequestMultipartBody httpRequestMultipartBody = bodyBuild.boundary(boundary.getBytes())
                .build();
        httpRequestMultipartBody.setContentType("multipart/form-data;boundary=" + boundary);

        return httpRequestMultipartBody;
    }

    /**
     * Same body layout as postFile, but with no progress events and without the extra flag header.
     * The reply goes through GeneralRequestCallback, so 200 and 304 both count as success, and the
     * listener gets the body text instead of the response object.
     */
    @Override
    public HTTPCall postFileRequest(String url,
                                    String filePath,
                                    String fileName,
                                    String paramName,
                                    HashMap<String, String> paramMap,
                                    HTTPRequestHeadersDelegate headersDelegate,
                                    GeneralRequestListener listener) {
        String boundary = UUID.randomUUID().toString();

        Map<String, String> header = new HashMap<>();
        header.put("Connection", "Keep-Alive");

        HTTPRequestConfig config = new HTTPRequestConfig.Builder().readTimeOut(60000).doOutput(true).doInput(true).useCaches(false).build();


        // null is passed for the listener argument.
        HTTPRequestMultipartBody body = generateHttpRequestMultipartBody(filePath, fileName, paramName, paramMap, boundary, null);


        return apiGateway.post(url, header, body, headersDelegate, config, new GeneralRequestCallback(listener));
    }

    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener listener) {
        // Uses the default connect and read delays, then goes through the overload that moves the
        // whole map into the body.
        return postRequest(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, headersDelegate, listener);
    }

    /**
     * params go to the gateway apart from bodyParams, which become a string body. A readTimeout of
     * 0 or less keeps the builder's default, while connectTimeout is always set as given.
     */
    @Override
    public HTTPCall postRequest(String url,
                                HashMap<String, String> params,
                                HashMap<String, String> bodyParams,
                                int connectTimeout,
                                int readTimeout,
                                HTTPRequestHeadersDelegate headersDelegate,
                                GeneralRequestListener listener) {
        HashMap<String, String> paramHeaders = new HashMap<>();
        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        if (readTimeout > 0) {
            LogUtils.d(TAG, "getRequest timeOut:" + readTimeout);
            builder.readTimeOut(readTimeout);
        }

        HTTPRequestConfig config = builder.connectTimeOut(connectTimeout).doOutput(true).doInput(true).build();

        // The map is turned into text by HTTPRequestStringBody. This method does not set any
        // content type.
        HTTPRequestStringBody requestStringBody = new HTTPRequestStringBody(bodyParams);
        return apiGateway.post(url, paramHeaders, params, requestStringBody, headersDelegate, config, new GeneralRequestStringCallback(listener));
    }

    @Override
    public HTTPCall postRequest(String url,
                                HashMap<String, String> params,
                                int connectTimeout,
                                int readTimeout,
                                HTTPRequestHeadersDelegate headersDelegate,
                                GeneralRequestListener listener) {
        // null for params means the whole map goes into the string body.
        return postRequest(url, null, params, connectTimeout, readTimeout, headersDelegate, listener);
    }

    @Override
    public HTTPCall getRequest(String url,
                               HashMap<String, String> params,
                               int connectTimeout,
                               int readTimeout,
                               HTTPRequestHeadersDelegate headersDelegate,
                               GeneralRequestListener listener) {
        // Retry is on for this overload.
        return getRequest(url, params, connectTimeout, readTimeout, true, headersDelegate, listener);
    }

    /**
     * Only the retry flag and the two timeouts are configured. The header map is empty, so any
     * extra headers come only from the delegate.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> params, int connectTimeout, int readTimeout, boolean shouldRetry, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener listener) {
        Map<String, String> header = new HashMap<>();
        HTTPRequestConfig config = new HTTPRequestConfig.Builder()
                .shouldRetry(shouldRetry)
                .connectTimeOut(connectTimeout)
                .readTimeOut(readTimeout).build();

        // 200 and 304 count as success. Any other status reaches the listener with error 6000, its
        // real status code and null text.
        return apiGateway.get(url, params, header, headersDelegate, config, new GeneralRequestRetryCallback(listener));
    }

    /**
     * Every HTTP reply, whatever its status, reaches the listener with noneException, so the
     * caller must check the response code itself. Only a connection error gives 4000, and then the
     * response is null.
     */
    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> params, int timeOut, HTTPRequestHeadersDelegate headersDelegate, PostRequestListener listener) {
        HashMap<String, String> header = new HashMap<>();

        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        if (timeOut > 0) {
            LogUtils.d(TAG, "getRequest timeOut:" + timeOut);
            builder.readTimeOut(timeOut);
        }

        HTTPRequestConfig config = builder.doOutput(true).doInput(true).build();

        HTTPCall call = apiGateway.post(url, header, params, headersDelegate, config,
                new HTTPServiceCallback() {
                    @Override
                    public void onConnectionError(HTTPRequest request, HTTPException exception) {
                        GPCException error = GPCException
                                .exception("4000");
                        listener.onFinished(error, null);
                    }

                    @Override
                    public void onResponse(HTTPRequest request, final HTTPResponse response) {
                        listener.onFinished(GPCException.noneException(), response);
                    }
                }
        );

        return call;
    }

    /**
     * Form POST whose reply goes through HeadersRequestPostCallback. Only status 200 gives body
     * text and lower-cased headers; any other status gives 6000 with neither.
     */
    public HTTPCall postRequest(String url, HashMap<String, String> params, int timeOut, HTTPRequestHeadersDelegate headersDelegate, HeadersRequestListener listener) {
        HashMap<String, String> header = new HashMap<>();

        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        if( timeOut > 0) {
            LogUtils.d(TAG, "getRequest timeOut:" + timeOut);
            builder.readTimeOut(timeOut);
        }

        HTTPRequestConfig config = builder.doOutput(true).doInput(true).build();

        return apiGateway.post(url, header, params, headersDelegate, config, new HeadersRequestPostCallback(listener));
    }

    /**
     * Uses SO_TIMEOUT_DELAY as the read timeout.
     */
    public HTTPCall postRequest(String url, HashMap<String, String> params, HTTPRequestHeadersDelegate headersDelegate, HeadersRequestListener listener) {
        return postRequest(url, params, SO_TIMEOUT_DELAY, headersDelegate, listener);
    }


    /**
     * No request config and no headers delegate are passed. HeadersRequestCallback wraps the reply
     * headers for every HTTP status.
     */
    @Override
    public HTTPCall headRequest(String url, HashMap<String, String> paramMap, HeadersRequestListener listener) {
        HashMap<String, String> header = new HashMap<>();
        return apiGateway.head(url, paramMap, header, new HeadersRequestCallback(listener));
    }

    /**
     * Same as the timed headers GET, but with retry turned off.
     */
    @Override
    public HTTPCall getRequestWithourRetry(String url, HashMap<String, String> paramMap, int timeOut, HTTPRequestHeadersDelegate headersDelegate, HeadersRequestListener listener) {
        return getRequest(url, paramMap, timeOut, false, headersDelegate, listener);
    }

    /**
     * Sets only the read timeout, and only when it is above 0, plus the retry flag. The connect
     * timeout keeps the builder's default.
     */
    private HTTPCall getRequest(String url, HashMap<String, String> paramMap, int timeOut, boolean shouldRetry, HTTPRequestHeadersDelegate headersDelegate, HeadersRequestListener listener) {
        HashMap<String, String> header = new HashMap<>();

        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        if( timeOut > 0) {
            LogUtils.d(TAG, "getRequest timeOut:" + timeOut);
            builder.readTimeOut(timeOut);
        }

        builder.shouldRetry(shouldRetry);

        HTTPRequestConfig config = builder.build();


        return apiGateway.get(url, paramMap, header, headersDelegate, config, new HeadersRequestGetCallback(listener));
    }


    /**
     * Base for callbacks that report through a result map. The gateway calls onConnectionError or
     * onResponse, each of which fills a new map and calls process once, and subclasses unpack that
     * map for their listener. Here 200 and 304 count as success and any other status gives 6000
     * with null text.
     */
    public abstract class Callback implements HTTPServiceCallback {

        @Override
        public void onConnectionError(HTTPRequest request, HTTPException exception) {
            HashMap map = new HashMap();
            // 0 stands for "no HTTP status" and keeps later (int) casts from failing on null.
            map.put(STATUS_CODE, 0);
            map.put(RAW_RESPONSE, null);

            GPCException error = GPCException
                    .exception("4000");
            map.put(_ERROR, error);

            process(map);
        }

        @Override
        public void onResponse(HTTPRequest request, HTTPResponse response) {
            HashMap map = new HashMap();
            int statusCode = response.getCode();
            if (statusCode == HttpURLConnection.HTTP_OK
                    || statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                map.put(STATUS_CODE, statusCode);
                HTTPResponseBody content = response.getBody();
                // A missing body gives empty text instead of null, so a success always carries a
                // non-null string.
                map.put(RAW_RESPONSE, content != null ? content.getString() : "");
                map.put(_ERROR, GPCException.noneException());
            } else {
                // The real failing status is kept. For example, a 404 arrives as statusCode 404
                // with error 6000 and null text.
                map.put(STATUS_CODE, statusCode);
                map.put(RAW_RESPONSE, null);

                GPCException error = GPCException
                        .exception("6000");
                map.put(_ERROR, error);
            }

            process(map);
        }

        public abstract void process(HashMap<String, Object> map);
    }

    /**
     * Writes a successful binary reply to a file and reports the error, message, file and headers
     * to the listener in a single call. Its fields are public and are set only by the constructor.
     */
    public class DownloadCallback implements HTTPServiceCallback {

        public String fileName;
        public String directory;

        public ILegacyServiceClient.DownloadRequestListener downloadListener;

        public DownloadCallback(String fileName, String directory, DownloadRequestListener listener) {
            this.fileName = fileName;
            this.directory = directory;
            this.downloadListener = listener;
        }

        @Override
        public void onConnectionError(HTTPRequest request, HTTPException exception) {
            // No file exists after a connection error. The transport error's message becomes the
            // raw text, the code is 4000, and headers stay null. This path reports on the calling
            // thread, not through the background task.
            HashMap map = new HashMap();
            map.put("file", null);
            map.put(RAW_RESPONSE, exception.getThrowable().getMessage());

            GPCException error = GPCException
                    .exception("4000");
            map.put(_ERROR, error);

            notifyFinished(map);
        }

        @Override
        public void onResponse(HTTPRequest request, final HTTPResponse response) {
            // Reading the body and writing the file happen off the calling thread
            new AsyncTask<Void, Void, HashMap<String, Object>>() {

                @Override
                public HashMap<String, Object> doInBackground(Void... params) {
                    return buildDownloadResult(DownloadCallback.this, response);
                }

                @Override
                public void onPostExecute(HashMap<String, Object> result) {
                    super.onPostExecute(result);

                    deliverResult(DownloadCallback.this, result);
                }

            }.execute();
        }

        /**
         * Hands a finished result to the callback's notifyFinished. It is called from
         * onPostExecute.
         */
        public static void deliverResult(DownloadCallback callback, HashMap result) {
            callback.notifyFinished(result);
        }

        /**
         * Runs readDownloadResponse for the given callback. It is called from doInBackground, so
         * reading the stream and writing the file both happen there.
         */
        public static HashMap buildDownloadResult(DownloadCallback callback, HTTPResponse response) {
            return callback.readDownloadResponse(response);
        }

        /**
         * Headers go into the map before anything else, so every outcome reports them, failures
         * included. A null stream or a failed write is reported with noneException and a null
         * file, so callers must check the file as well as the error.
         */
        private HashMap<String, Object> readDownloadResponse(HTTPResponse response) {
            HashMap map = new HashMap();

            File outputFile = null;

            map.put(HEADERS, response.getHeaders());
            // A failed status, or a success with no body, writes nothing; the HTTP status goes
            // under 6000.
            if (!response.isSuccess() || response.getBody() == null) {
                map.put("file", null);
                map.put(RAW_RESPONSE, "download file failed,status:" + response.getCode());
                map.put(_ERROR, GPCException.exception("6000").underlyingException(GPCException.exception("" + response.getCode())));
                return map;
            }
            // The content type picks between writing the body to disk and reporting a failure,
            // matched as HTTPClientImpl matches it when it chooses a stream body, so every stream
            // body is written and closed here.
            String contentType = String.valueOf(response.getBody().getContentType());
            if (contentType.contains("application/octet-stream") || contentType.contains("application/gzip")
                    || contentType.startsWith("image/")
                    || contentType.startsWith("video/")) {
                InputStream inputStream = response.getBody().byteStream();

                if (null == inputStream) {
                    map.put("file", null);
                    map.put(RAW_RESPONSE, "inputStream is null");
                    map.put(_ERROR, GPCException.noneException());
                } else {
                    LogUtils.d(TAG, "download file path:" + directory + fileName);

                    // The expected length is used only for progress, not to check the number of
                    // bytes written.
                    final long totalLength = response.getBody().getContentLength();

                    LogUtils.d(TAG, "download totalLength:" + totalLength);

                    outputFile = FileHelper.writeSDFromInput(directory, fileName, inputStream, new FileHelper.OnWriteFileListener() {
                        @Override
                        public void onProgress(long loadedLength) {
                            try {
                                // When the length is 0 there is no usable ratio, so no progress is
                                // reported.
                                if (0 != totalLength) {
                                    // For example, 512 of 2048 bytes gives 25.0. A value above
                                    // 100, from more bytes than the stated length, is capped at
                                    // 100.
                                    float progress = (float) loadedLength / (totalLength * 1.0f) * 100;
                                    LogUtils.d(TAG, "download onProgress:" + progress);
                                    if (progress > 100) {
                                        progress = 100;
                                    }
                                    downloadListener.onDownloadProgress(progress);
                                }
                            } catch (Exception ex) {
                                LogUtils.e(TAG, "", ex);
                            }
                        }
                    });

                    // A null result from FileHelper means nothing usable was written, and the map
                    // says so through a null file and message, not through the error.
                    if (null == outputFile) {
                        map.put("file", null);
                        map.put(RAW_RESPONSE, "download file failed");
                        map.put(_ERROR, GPCException.noneException());
                    } else {
                        map.put("file", outputFile);
                        map.put(RAW_RESPONSE, "success");
                        map.put(_ERROR, GPCException.noneException());
                    }
                }

                // The stream is closed in both branches above. If closing fails, that replaces the
                // earlier result: even a written file is then reported as null, with code 4000 and
                // the exception message.
                try {
                    response.getBody().closeStream();
                } catch (IOException e) {
                    LogUtils.e(TAG, "inputStream occured: " + e.getMessage());
                    map.put("file", null);
                    map.put(RAW_RESPONSE, e.getMessage());
                    GPCException error = GPCException
                            .exception("4000");
                    map.put(_ERROR, error);
                }
            } else {
                // A body of any other content type is never read. It is reported with a fixed
                // message, code 4000 and no file.
                map.put("file", null);
                map.put(RAW_RESPONSE, "download file failed,ContentType:text/html");

                GPCException error = GPCException
                        .exception("4000");
                map.put(_ERROR, error);
            }

            return map;
        }

        /**
         * A null listener means the result is dropped. Keys that a path never set, such as headers
         * after a connection error, come out as null.
         */
        private void notifyFinished(HashMap<String, Object> result) {
            if (downloadListener != null) {
                GPCException error = (GPCException) result.get(_ERROR);
                String raw = result.get(RAW_RESPONSE) != null ? (String) result.get(RAW_RESPONSE) : null;
                File file = result.get("file") != null ? (File) result.get("file") : null;
                HTTPResponseHeaders headers = result.get(HEADERS) != null ? (HTTPResponseHeaders) result.get(HEADERS) : null;

                downloadListener.onDownloadRequestFinished(error, raw, file, headers);
            }
        }
    }

    /**
     * Used for HEAD requests. 200 gives body text with no error, 304 gives null text with no
     * error, and any other status gives 6000. process passes on only the error, headers and text,
     * so a listener tells 304 apart by the null text.
     */
    public class HeadersRequestCallback extends Callback {
        private final HeadersRequestListener listener;

        public HeadersRequestCallback(HeadersRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void onConnectionError(HTTPRequest request, HTTPException exception) {
            // A connection error stores no headers, so the listener gets null headers along with
            // code 4000.
            HashMap map = new HashMap();
            map.put(RAW_RESPONSE, null);
            map.put("ETag", null);
            map.put("isSourceUpdate", false);

            GPCException error = GPCException
                    .exception("4000");
            map.put(_ERROR, error);

            process(map);
        }

        @Override
        public void onResponse(HTTPRequest request, HTTPResponse response) {
            HashMap map = new HashMap();

            // Headers are wrapped before the status is checked, so a failed reply still exposes
            // its headers.
            map.put(HEADERS, new HTTPResponseLowerCaseHeaders(response.getHeaders()));

            int statusCode = response.getCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                map.put(RAW_RESPONSE, response.getBody().getString());
                map.put("isSourceUpdate", true);
                map.put(_ERROR, GPCException.noneException());
            } else if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                map.put(RAW_RESPONSE, null);
                map.put("isSourceUpdate", false);
                map.put(_ERROR, GPCException.noneException());
            } else {
                map.put(RAW_RESPONSE, null);
                map.put("isSourceUpdate", false);
                GPCException error = GPCException
                        .exception("6000");
                map.put(_ERROR, error);
            }

            process(map);
        }

        /**
         * Unpacks the map for the listener. A null listener means the result is dropped.
         */
        @Override
        public void process(HashMap<String, Object> map) {
            GPCException error = (GPCException) map.get(_ERROR);
            String response = (String) map.get(RAW_RESPONSE);

            HTTPResponseLowerCaseHeaders responseHeaders = map.get(HEADERS) != null ? (HTTPResponseLowerCaseHeaders) map.get(HEADERS) : null;

            if (this.listener != null) {
                this.listener.onHeadersRequestFinished(error, responseHeaders, response);
            }
        }

    }

    /**
     * Only 200 counts as success for this GET. Any other status, 304 included, gives code 6000
     * with status 0, null text and null headers.
     */
    public class HeadersRequestGetCallback extends Callback {
        private final HeadersRequestListener listener;

        public HeadersRequestGetCallback(HeadersRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void onConnectionError(HTTPRequest request, HTTPException exception) {
            HashMap map = new HashMap();
            map.put(STATUS_CODE, 0);
            map.put(RAW_RESPONSE, null);
            map.put(HEADERS, null);

            GPCException error = GPCException
                    .exception("4000");
            map.put(_ERROR, error);

            process(map);
        }

        @Override
        public void onResponse(HTTPRequest request, HTTPResponse response) {
            HashMap map = new HashMap();
            int statusCode = response.getCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                map.put(STATUS_CODE, statusCode);
                map.put(RAW_RESPONSE, response.getBody().getString());
                map.put(HEADERS, new HTTPResponseLowerCaseHeaders(response.getHeaders()));
                map.put(_ERROR, GPCException.noneException());
            } else {
                map.put(STATUS_CODE, 0);
                map.put(RAW_RESPONSE, null);
                map.put(HEADERS, null);

                GPCException error = GPCException
                        .exception("6000");
                map.put(_ERROR, error);
            }

            process(map);
        }

        /**
         * Passes the error, the wrapped headers and the text on. Headers are null whenever the
         * status was not 200.
         */
        @Override
        public void process(HashMap<String, Object> map) {
            GPCException error = (GPCException) map.get(_ERROR);
            String response = map.get(RAW_RESPONSE) != null ? (String) map.get(RAW_RESPONSE) : null;
            HTTPResponseLowerCaseHeaders responseHeaders = map.get(HEADERS) != null ? (HTTPResponseLowerCaseHeaders) map.get(HEADERS) : null;

            if (this.listener != null) {
                this.listener.onHeadersRequestFinished(error, responseHeaders, response);
            }
        }
    }

    /**
     * Maps POST replies the same way the GET variant maps GET replies: only 200 gives text and
     * headers.
     */
    public class HeadersRequestPostCallback extends Callback {
        private final HeadersRequestListener listener;

        public HeadersRequestPostCallback(HeadersRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void onConnectionError(HTTPRequest request, HTTPException exception) {
            HashMap map = new HashMap();
            map.put(STATUS_CODE, 0);
            map.put(RAW_RESPONSE, null);
            map.put(HEADERS, null);

            GPCException error = GPCException
                    .exception("4000");
            map.put(_ERROR, error);

            // Sends status 0, null text and null headers with code 4000 through the same process
            // as replies.
            process(map);
        }

        @Override
        public void onResponse(HTTPRequest request, HTTPResponse response) {
            HashMap map = new HashMap();
            int statusCode = response.getCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                map.put(STATUS_CODE, statusCode);
                map.put(RAW_RESPONSE, response.getBody().getString());
                map.put(HEADERS, new HTTPResponseLowerCaseHeaders(response.getHeaders()));
                map.put(_ERROR, GPCException.noneException());
            } else {
                map.put(STATUS_CODE, 0);
                map.put(RAW_RESPONSE, null);
                map.put(HEADERS, null);

                GPCException error = GPCException
                        .exception("6000");
                map.put(_ERROR, error);
            }

            process(map);
        }

        @Override
        public void process(HashMap<String, Object> map) {
            GPCException error = (GPCException) map.get(_ERROR);
            String response = map.get(RAW_RESPONSE) != null ? (String) map.get(RAW_RESPONSE) : null;
            HTTPResponseLowerCaseHeaders responseHeaders = map.get(HEADERS) != null ? (HTTPResponseLowerCaseHeaders) map.get(HEADERS) : null;

            if (this.listener != null) {
                this.listener.onHeadersRequestFinished(error, responseHeaders, response);
            }
        }
    }

    /**
     * The ETag is read before the status is checked, so it is reported for 200, 304 and error
     * replies alike. Only a connection error gives a null ETag.
     */
    public class ETagRequestCallback extends Callback {
        private final GetRequestWithETagListener listener;

        public ETagRequestCallback(GetRequestWithETagListener listener) {
            this.listener = listener;
        }

        @Override
        public void onConnectionError(HTTPRequest request, HTTPException exception) {
            HashMap map = new HashMap();
            map.put(RAW_RESPONSE, null);
            map.put("ETag", null);
            map.put("isSourceUpdate", false);

            GPCException error = GPCException
                    .exception("4000");
            map.put(_ERROR, error);

            process(map);
        }

        @Override
        public void onResponse(HTTPRequest request, HTTPResponse response) {
            HashMap map = new HashMap();

            HTTPResponseLowerCaseHeaders lowerCaseHeaders = new HTTPResponseLowerCaseHeaders(response.getHeaders());
            // The header is looked up through the wrapper's own lookup, not through the raw
            // headers.
            String ETag = lowerCaseHeaders.getHeaderWithLowerCaseKey("ETag");
            LogUtils.i(TAG, "ETag:" + ETag);
            map.put("ETag", ETag);

            int statusCode = response.getCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                map.put(RAW_RESPONSE, response.getBody().getString());
                map.put("isSourceUpdate", true);
                map.put(_ERROR, GPCException.noneException());
            } else if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                map.put(RAW_RESPONSE, null);
                map.put("isSourceUpdate", false);
                map.put(_ERROR, GPCException.noneException());
            } else {
                map.put(RAW_RESPONSE, null);
                map.put("isSourceUpdate", false);
                GPCException error = GPCException
                        .exception("6000");
                map.put(_ERROR, error);
            }

            process(map);
        }

        @Override
        public void process(HashMap<String, Object> map) {
            GPCException error = (GPCException) map.get(_ERROR);
            String ETag = (String) map.get("ETag");
            // Unboxing cannot fail, because both onConnectionError and every branch of onResponse
            // store isSourceUpdate.
            boolean isSourceUpdate = (boolean) map.get("isSourceUpdate");
            String response = (String) map.get(RAW_RESPONSE);
            if (this.listener != null) {
                this.listener.onFinished(error, isSourceUpdate, response, ETag);
            }
        }
    }

    /**
     * Result adapter for the multipart postRequest. The status is 0 after a connection error and
     * the real code otherwise.
     */
    public class GeneralRequestMultipartCallback extends Callback {
        private final ILegacyServiceClient.GeneralRequestListener listener;

        public GeneralRequestMultipartCallback(ILegacyServiceClient.GeneralRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void process(HashMap<String, Object> map) {
            // Unboxing is safe because the base Callback always stores a status.
            int statusCode = (int) map.get(STATUS_CODE);
            GPCException error = (GPCException) map.get(_ERROR);
            String response = map.get(RAW_RESPONSE) != null ? (String) map.get(RAW_RESPONSE) : null;

            if (this.listener != null) {
                this.listener.onGeneralRequestFinished(error, statusCode, response);
            }
        }
    }

    /**
     * Adapter for the configurable GET. It reports failures with the same codes as the other
     * General callbacks.
     */
    public class GeneralRequestRetryCallback extends Callback {
        private final ILegacyServiceClient.GeneralRequestListener listener;

        public GeneralRequestRetryCallback(ILegacyServiceClient.GeneralRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void process(HashMap<String, Object> map) {
            int statusCode = (int) map.get(STATUS_CODE);
            GPCException error = (GPCException) map.get(_ERROR);
            String response = map.get(RAW_RESPONSE) != null ? (String) map.get(RAW_RESPONSE) : null;

            if (this.listener != null) {
                this.listener.onGeneralRequestFinished(error, statusCode, response);
            }
        }
    }

    /**
     * Adapter for JSON posts. After a 304 or 200 with no body, the text is an empty string, not
     * null.
     */
    public class GeneralRequestJsonCallback extends Callback {

        private final ILegacyServiceClient.GeneralRequestListener listener;

        public GeneralRequestJsonCallback(ILegacyServiceClient.GeneralRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void process(HashMap<String, Object> map) {
            int statusCode = (int) map.get(STATUS_CODE);
            GPCException error = (GPCException) map.get(_ERROR);
            String response = map.get(RAW_RESPONSE) != null ? (String) map.get(RAW_RESPONSE) : null;

            if (this.listener != null) {
                this.listener.onGeneralRequestFinished(error, statusCode, response);
            }
        }

    }

    /**
     * Adapter for string-body posts. It reports the same status, error and text triple as the
     * other General callbacks.
     */
    public class GeneralRequestStringCallback extends Callback {

        private final ILegacyServiceClient.GeneralRequestListener listener;

        public GeneralRequestStringCallback(ILegacyServiceClient.GeneralRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void process(HashMap<String, Object> map) {
            int statusCode = (int) map.get(STATUS_CODE);
            GPCException error = (GPCException) map.get(_ERROR);
            String response = map.get(RAW_RESPONSE) != null ? (String) map.get(RAW_RESPONSE) : null;

            if (this.listener != null) {
                this.listener.onGeneralRequestFinished(error, statusCode, response);
            }
        }

    }

    /**
     * Adapter for postFileRequest. An upload answered with any status other than 200 or 304
     * reaches the listener as 6000 with null text.
     */
    public class GeneralRequestCallback extends Callback {
        private final ILegacyServiceClient.GeneralRequestListener listener;

        public GeneralRequestCallback(ILegacyServiceClient.GeneralRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void process(HashMap<String, Object> map) {
            int statusCode = (int) map.get(STATUS_CODE);
            GPCException error = (GPCException) map.get(_ERROR);
            String response = map.get(RAW_RESPONSE) != null ? (String) map.get(RAW_RESPONSE) : null;

            if (this.listener != null) {
                this.listener.onGeneralRequestFinished(error, statusCode, response);
            }
        }
    }

    /**
     * The interceptor is registered on the shared gateway. When that gateway came in through the
     * constructor, every client using it sees the interceptor.
     */
    @Override
    public void addHTTPInterceptor(HTTPInterceptor interceptor) {
        this.apiGateway.addHTTPInterceptor(interceptor);
    }

}
