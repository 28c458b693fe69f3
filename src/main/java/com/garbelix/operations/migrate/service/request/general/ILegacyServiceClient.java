/*
 * Declares the legacy request client: GET, HEAD, POST, JSON-post, file-upload and download calls.
 * Each call returns an HTTPCall and reports back through one of the nested listener interfaces.
 * The listeners differ in what they hand back: a status and raw body string, headers, an ETag
 * result, a saved file, or a full HTTPResponse. CGIService uses only the getRequest and
 * postRequest overloads that take two timeouts and a GeneralRequestListener, passing these
 * constants as defaults.
 */
package com.garbelix.operations.migrate.service.request.general;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.network.http.HTTPInterceptor;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseHeaders;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseLowerCaseHeaders;

import java.io.File;
import java.util.HashMap;

public interface ILegacyServiceClient {

    /**
     * Default connect timeout, which CGIService passes as timeOut in its short overloads.
     */
    int CONNECTION_TIMEOUT_DELAY = 15000;

    /**
     * Default second timeout, which CGIService passes as soTimeOut alongside
     * CONNECTION_TIMEOUT_DELAY.
     */
    int SO_TIMEOUT_DELAY = 15000;

    void addHTTPInterceptor(HTTPInterceptor interceptor);

    /**
     * Three outcomes: a failure with no response, a successful response, or a response that comes
     * back with an error alongside it.
     */
    interface RequsetListener {
        void onConnectionError(GPCException error);

        void onSuccess(HTTPResponse response);

        void onRemoteServiceFailure(GPCException error, HTTPResponse response);
    }


    /**
     * Reports through FilePostListener, so callers get onStart and onProgress as well as the three
     * RequsetListener outcomes.
     */
    HTTPCall postFile(String url,
                      String filePath,
                      String fileName,
                      String fileKey,
                      HashMap<String, String> params,
                      HashMap<String, String> formDataParams,
                      HTTPRequestHeadersDelegate httpRequestHeadersDelegate,
                      final FilePostListener listener);

    /**
     * Adds upload progress, given as progress out of total, plus a start signal.
     */
    interface FilePostListener extends RequsetListener {

        void onProgress(long progress, long total);

        void onStart();
    }

    /**
     * Unlike GeneralRequestListener, this one hands back the full HTTPResponse rather than a
     * status code and string.
     */
    interface PostRequestListener {
        void onFinished(GPCException e, HTTPResponse response);
    }

    /**
     * Reports whether the content was modified, along with the body and a new ETag value, for the
     * getRequest overloads that take an eTag or lastTag.
     */
    interface GetRequestWithETagListener {
        void onFinished(GPCException e, boolean isModified, String responseString, String newETag);
    }

    HTTPCall getRequestWithourRetry(String url, HashMap<String, String> argsMap, int timeOut, HTTPRequestHeadersDelegate hdDelegate, HeadersRequestListener headersRequestListener);

    HTTPCall getRequest(String url, HashMap<String, String> argsMap, String eTag, GetRequestWithETagListener listener);

    HTTPCall getRequest(String url, HashMap<String, String> argsMap, String lastTag, HTTPRequestHeadersDelegate headersDelegate, GetRequestWithETagListener listener);

    HTTPCall getRequest(String url, HashMap<String, String> argsMap, HTTPRequestHeadersDelegate headersDelegate, HeadersRequestListener headersRequestListener);

    HTTPCall downloadFileRequest(String url, HashMap<String, String> argsMap, String localFileName, String destDir, final HTTPRequestHeadersDelegate hdDelegate, final DownloadRequestListener listener);

    HTTPCall headRequest(String url, HashMap<String, String> argsMap, HeadersRequestListener headersRequestListener);

    /**
     * Takes the body as a ready JSON string instead of a parameter map; the overload below adds a
     * timeout.
     */
    HTTPCall postJSONRequest(String url, String jsonParams, GeneralRequestListener generalRequestListener);

    HTTPCall postJSONRequest(String url, String jsonParams, int timeOut, GeneralRequestListener generalRequestListener);

    HTTPCall getRequest(String url, HashMap<String, String> argsMap, HTTPRequestHeadersDelegate hdDelegate, final GeneralRequestListener l);

    HTTPCall postRequest(String url, HashMap<String, String> argsMap, int timeOut, HTTPRequestHeadersDelegate hdDelegate, PostRequestListener l);

    HTTPCall postRequest(String url, HashMap<String, String> argsMap, HashMap<String, File> files, int timeOut, HTTPRequestHeadersDelegate hdDelegate, GeneralRequestListener l);

    HTTPCall postRequest(String url, HashMap<String, String> argsMap, HTTPRequestHeadersDelegate hdDelegate, final GeneralRequestListener l);

    /**
     * The overload CGIService's GET calls use; the next one adds a flatStruct flag at this level
     * too.
     */
    HTTPCall getRequest(String url, HashMap<String, String> argsMap, int timeOut, int soTimeOut, HTTPRequestHeadersDelegate hdDelegate, final GeneralRequestListener l);

    HTTPCall getRequest(String url, HashMap<String, String> argsMap, int timeOut, int soTimeOut, boolean flatStruct, HTTPRequestHeadersDelegate hdDelegate, final GeneralRequestListener l);

    HTTPCall getRequest(String url, HashMap<String, String> argsMap, int timeOut, HTTPRequestHeadersDelegate hdDelegate, HeadersRequestListener headersRequestListener);

    @Deprecated
    HTTPCall postFileRequest(String url, String filePath, String fileName, String paramName, HashMap<String, String> paramMap, HTTPRequestHeadersDelegate httpRequestHeadersDelegate, final GeneralRequestListener l);

    /**
     * The overload CGIService's POST calls use; the next one adds a separate headParameters map
     * beside hdDelegate.
     */
    HTTPCall postRequest(String url, HashMap<String, String> argsMap, int timeOut, int soTimeOut, HTTPRequestHeadersDelegate hdDelegate, final GeneralRequestListener l);

    HTTPCall postRequest(String url, HashMap<String, String> argsMap, HashMap<String, String> headParameters, int timeOut, int soTimeOut, HTTPRequestHeadersDelegate hdDelegate, final GeneralRequestListener l);

    /**
     * Progress arrives as a float. The finish call carries the error, the URL, the saved file and
     * the response headers.
     */
    interface DownloadRequestListener {
        void onDownloadProgress(float progress);

        void onDownloadRequestFinished(GPCException error, String downloadUrl, File saveFile, HTTPResponseHeaders headers);
    }

    /**
     * Hands back the response headers as HTTPResponseLowerCaseHeaders together with the body
     * string.
     */
    interface HeadersRequestListener {
        void onHeadersRequestFinished(GPCException error, HTTPResponseLowerCaseHeaders headers, String responseContent);
    }

    /**
     * The callback CGIService wraps: e signals a transport failure, code is the HTTP status and
     * response is the raw body. CGIService expects that body to end with a 32-character trailer.
     */
    interface GeneralRequestListener {
        void onGeneralRequestFinished(GPCException e, Integer code, String response);
    }
}
