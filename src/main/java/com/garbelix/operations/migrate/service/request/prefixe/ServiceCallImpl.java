/*
 * Sends requests built from a ServiceRequest to a list of candidate URL prefixes in order, moving
 * on to the next prefix when a response carries request error 900, 901 or 902. call picks the HTTP
 * method, and the private get/post/put/patch send to the first prefix. A PrefixRetryCallback
 * subclass then resends through the package-private overloads, shrinking one shared prefix list as
 * it goes. getAPIGatewayCallback turns every response or connection failure into a
 * ServiceCallResponse first. When the chain stops, the prefix in use is recorded on the URL
 * builder unless it failed with one of those three codes, and the finish listener receives the
 * business error code and the data.
 */
package com.garbelix.operations.migrate.service.request.prefixe;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.helper.UserAgentGenerator;
import com.garbelix.operations.migrate.service.helper.prefixengine.LinkInfo;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.HTTPInterceptor;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.request.SignHeadersBuilder;
import com.garbelix.operations.migrate.service.request.api.GenericSingleLinkImpl;
import com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback;
import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class ServiceCallImpl implements IServiceCall
{
    private static final String TAG = "ServiceCallImpl";
    /**
     * Only used as the argument to setPickPrefix when a prefix is chosen.
     */
    private Context context;
    /**
     * The signing builder reads this field each time headers are built, so a builder set through
     * setCommonHeadsBuilder applies to requests sent after that.
     */
    private IServiceCallCommonHeadsBuilder commonHeadsBuilder;
    /**
     * Every request in this class goes through this one instance, so the interceptor and signing
     * builder apply to all methods.
     */
    private GenericSingleLinkImpl httpService;

    public ServiceCallImpl(Context context, String gameId, String secretKey)
    {
        this.context = context;
        // The signing builder is given the path after getResourceFromPath reduces it. Because
        // commonHeadsBuilder is read only when headers are built, assigning it after this
        // statement still works for requests sent once the constructor returns.
        httpService = GenericSingleLinkImpl.create("", new SignHeadersBuilder()
        {
            @Override
            public Map<String, String> buildHeaders(String path, Map<String, String> params)
            {
                return commonHeadsBuilder.build(getResourceFromPath(path), params);
            }
        });
        addHTTPInterceptor();
        // The default builder receives gameId, secretKey and a fixed string value.
        commonHeadsBuilder = new ServiceCallDefaultCommonHeadsBuilder(gameId, secretKey, "2.4");
    }

    private void addHTTPInterceptor()
    {
        httpService.addHTTPInterceptor(new HTTPInterceptor()
        {
            @Override
            public void interceptRequest(HTTPRequest request)
            {
                // A new generator runs for each request. An empty result skips the User-Agent
                // header, while the Charset header is added every time.
                String userAgent = new UserAgentGenerator().generate();
                if (!"".equals(userAgent))
                    request.getHeaders().addHeader("User-Agent", userAgent);
                request.getHeaders().addHeader("Charset", "UTF-8");
            }

            @Override
            public void interceptException(HTTPRequest request, HTTPException exception)
            {

            }

            @Override
            public void interceptResponse(HTTPRequest request, HTTPResponse response)
            {

            }
        });
    }

    @Override
    public void call(final ServiceRequest serviceRequest)
    {
        // A null request, a null URL builder or, below, a null or empty prefix list ends the call
        // with no request and no finish callback.
        if (serviceRequest == null || serviceRequest.getServiceURLBuilder() == null)
            return;
        ServiceRequest.RequestMethod method = serviceRequest.getMethod();
        ServiceURLBuilder urlBuilder = serviceRequest.getServiceURLBuilder();
        String path = urlBuilder.getPath();
        List<LinkInfo> prefixes = serviceRequest.getServiceURLBuilder().getPrefixes();
        HashMap<String, String> parameters = serviceRequest.getParameters();
        HashMap<String, String> heads = serviceRequest.getHeads();

        final ServiceRequest.ServiceRequestFinishListener finishListener = serviceRequest.getRequestFinishListener();
        if (null == prefixes || prefixes.size() <= 0)
            return;
        boolean requestEnableOutput = false;
        switch (method)
        {
            case GET:
                // Only GET reads enableDoOutput; the other methods never consult it.
                requestEnableOutput = serviceRequest.enableDoOutput();
                get(urlBuilder, path, prefixes, parameters, heads, requestEnableOutput, finishListener);
                break;
            case POST:
                post(urlBuilder, path, prefixes, parameters, heads, finishListener);
                break;
            case PUT:
                put(urlBuilder, path, prefixes, parameters, heads, finishListener);
                break;
            case PATCH:
                patch(urlBuilder, path, prefixes, parameters, heads, finishListener);
                break;
            // Any other method sends nothing and never calls the finish listener.
            default:
                break;
        }
    }

    public void setCommonHeadsBuilder(IServiceCallCommonHeadsBuilder commonHeadsBuilder)
    {
        this.commonHeadsBuilder = commonHeadsBuilder;
    }

    /**
     * Starts with prefix 0. The callback keeps the same list object, so it can drop a failed head
     * and resend to the next prefix.
     */
    private void get(final ServiceURLBuilder serviceBuilder, final String path, List<LinkInfo> prefixes, final HashMap<String, String> parameters, final HashMap<String, String> heads, final boolean requestEnableOutput, final ServiceRequest.ServiceRequestFinishListener finishListener)
    {

        get(prefixes.get(0).getPrefix(), path, parameters, heads, requestEnableOutput, new GetPrefixRetryCallback(this, prefixes, finishListener, serviceBuilder, path, parameters, heads, requestEnableOutput));
    }

    /**
     * Same pattern as get: first prefix now, fallback handled by the callback.
     */
    private void post(final ServiceURLBuilder serviceBuilder, final String path, List<LinkInfo> prefixes, final HashMap<String, String> parameters, final HashMap<String, String> heads, final ServiceRequest.ServiceRequestFinishListener finishListener)
    {
        post(prefixes.get(0).getPrefix(), path, parameters, heads, new PostPrefixRetryCallback(this, prefixes, finishListener, serviceBuilder, path, parameters, heads));
    }

    private void put(final ServiceURLBuilder serviceBuilder, final String path, List<LinkInfo> prefixes, final HashMap<String, String> parameters, final HashMap<String, String> heads, final ServiceRequest.ServiceRequestFinishListener finishListener)
    {
        put(prefixes.get(0).getPrefix(), path, parameters, heads, new PutPrefixRetryCallback(this, prefixes, finishListener, serviceBuilder, path, parameters, heads));
    }

    private void patch(final ServiceURLBuilder serviceBuilder, final String path, List<LinkInfo> prefixes, final HashMap<String, String> parameters, final HashMap<String, String> heads, final ServiceRequest.ServiceRequestFinishListener finishListener)
    {
        patch(prefixes.get(0).getPrefix(), path, parameters, heads, new PatchPrefixRetryCallback(this, prefixes, finishListener, serviceBuilder, path, parameters, heads));
    }

    /**
     * Package-private so the retry callbacks can resend to a chosen prefix. The URL is plain
     * concatenation with no separator added, so prefix "p" and path "/client/x" give "p/client/x".
     */
    final void get(String prefix, String path, HashMap<String, String> parameters, HashMap<String, String> heads, boolean requestEnableOutput, ServiceCallResponseListener responseListener)
    {

        HTTPRequestConfig requestConfig = commonHTTPRequestConfig();
        httpService.get(prefix + path, parameters, heads, null, requestConfig, getAPIGatewayCallback(responseListener));
    }

    final void post(String prefix, String path, HashMap<String, String> parameters, HashMap<String, String> heads, ServiceCallResponseListener responseListener)
    {
        HTTPRequestConfig requestConfig = commonHTTPRequestConfig();
        // Here heads are passed before parameters, the reverse of the order in the get call above.
        httpService.post(prefix + path, heads, parameters, null, requestConfig, getAPIGatewayCallback(responseListener));
    }

    /**
     * Sends the heads and parameters as post does, with the PUT method; patch does so with PATCH.
     */
    final void put(String prefix, String path, HashMap<String, String> parameters, HashMap<String, String> heads, ServiceCallResponseListener responseListener)
    {
        HTTPRequestConfig requestConfig = commonHTTPRequestConfig();
        httpService.send("PUT", prefix + path, heads, parameters, null, requestConfig, getAPIGatewayCallback(responseListener));
    }

    final void patch(String prefix, String path, HashMap<String, String> parameters, HashMap<String, String> heads, ServiceCallResponseListener responseListener)
    {
        HTTPRequestConfig requestConfig = commonHTTPRequestConfig();
        httpService.send("PATCH", prefix + path, heads, parameters, null, requestConfig, getAPIGatewayCallback(responseListener));
    }

    private HTTPRequestConfig commonHTTPRequestConfig()
    {
        // Turns off the transport's own retry; moving to another prefix is left to
        // PrefixRetryCallback.
        return new HTTPRequestConfig.Builder().shouldRetry(false).build();
    }

    /**
     * Strips every "/client/" occurrence, so "/client/user/info" gives "user/info" and
     * "/v1/client/login" gives "/v1login". A null or empty path, or one without "/client/", gives
     * "".
     */
    private String getResourceFromPath(String path)
    {
        if (!TextUtils.isEmpty(path) && path.contains("/client/"))
            return path.replace("/client/", "");
        return "";
    }

    private HTTPServiceCallback getAPIGatewayCallback(final ServiceCallResponseListener responseListener)
    {
        return new HTTPServiceCallback()
        {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response)
            {
                ServiceCallResponse responseObj = new ServiceCallResponse();
                // Only exactly 200 counts as success. Any other status, including other 2xx codes,
                // takes the fail branch with business code 6000 and leaves data unset here.
                if (response.getCode() == 200)
                {
                    ServiceCallError error = new ServiceCallError(response.getCode(), 0, "success");
                    responseObj.data = response.getBody().getString();
                    responseObj.error = error;
                }
                else
                {
                    responseObj.error = new ServiceCallError(response.getCode(), 6000, "fail");
                }
                responseListener.onReponse(responseObj);
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException exception)
            {
                int businessCode;
                // Invalid URL and unsupported method map to business code 3000, and request
                // creation or thrown-exception failures map to 4000. Any other error reuses its
                // own code as the business code.
                switch (exception.getError()) {
                    case INVALID_REQUEST_URL:
                    case REQUEST_METHOD_UNSUPPORT:
                        businessCode = 3000;
                        break;
                    case CREATE_REQUEST_FAIL:
                    case REQUEST_THROW_EXCEPTION_FAIL:
                    case REQUEST_THROW_RUNTIME_EXCEPTION_FAIL:
                        businessCode = 4000;
                        break;
                    default:
                        businessCode = exception.getError().getCode();
                }
                String data = "";
                // Without a throwable the message stays "", never null from this method.
                if (exception.getThrowable() != null) {
                    data = exception.getThrowable().getMessage();
                }
                // The transport error's own code is the first argument, beside the business code
                // picked above; the retry checks later read the error's requestError.
                ServiceCallError error = new ServiceCallError(exception.getError().getCode(), businessCode, data);
                ServiceCallResponse serviceCallResponse = new ServiceCallResponse();
                serviceCallResponse.error = error;
                responseListener.onReponse(serviceCallResponse);
            }
        };
    }


    /**
     * Non-static so onReponse can use the enclosing instance's context, isNeedRetry and
     * canSelectThisPrefixe. The static subclasses therefore bind an instance with
     * serviceCall.super.
     */
    public abstract class PrefixRetryCallback implements ServiceCallResponseListener
    {

        /**
         * Shared and mutated. Its head is always the prefix of the request currently in flight,
         * because each send reads get(0) after any removal.
         */
        public final List<LinkInfo> prefixes;
        public final ServiceRequest.ServiceRequestFinishListener finishListener;
        public final ServiceURLBuilder urlBuilder;

        public PrefixRetryCallback(List<LinkInfo> prefixes, ServiceRequest.ServiceRequestFinishListener finishListener, ServiceURLBuilder urlBuilder)
        {
            this.prefixes = prefixes;
            this.finishListener = finishListener;
            this.urlBuilder = urlBuilder;
        }

        @Override
        public void onReponse(ServiceCallResponse response)
        {
            // Example with prefixes [A, B, C]. A answers with requestError 901, so A is removed
            // and B is tried. B answers 200; two prefixes remain and no retry is needed, so B is
            // picked and the listener finishes.
            if (prefixes.size() > 1)
            {
                if (isNeedRetry(response))
                {
                    // This removes from the list that came from getPrefixes() in call, so that
                    // list shrinks as prefixes fail.
                    prefixes.remove(0);
                    retryWithPrefixes(prefixes);
                }
                else
                {
                    // Any response other than a 900–902 error picks this prefix, including other
                    // failures such as a 500 status.
                    urlBuilder.setPickPrefix(context, prefixes.get(0));
                    if (null != finishListener)
                    {
                        // The business code is turned into a string for GPCException.exception, so
                        // a success with code 0 passes "0".
                        finishListener.onFinished(GPCException.exception("" + response.error.businessErrorCode), response.data);
                    }
                }
            }
            else
            {
                // With one prefix left there is no further fallback. The listener is called either
                // way, but a 900–902 failure does not mark the prefix as picked.
                if (canSelectThisPrefixe(response))
                {
                    urlBuilder.setPickPrefix(context, prefixes.get(0));
                }
                if (null != finishListener)
                {
                    finishListener.onFinished(GPCException.exception("" + response.error.businessErrorCode), response.data);
                }
            }
        }

        /**
         * Implementations resend to prefixes.get(0) with this object as the listener, so the next
         * response comes back to onReponse and the chain continues.
         */
        public abstract void retryWithPrefixes(List<LinkInfo> prefixes);
    }

    public static class GetPrefixRetryCallback extends PrefixRetryCallback
    {

        /**
         * Held both to make the outer-instance super call and to reach the package-private send
         * methods.
         */
        public final ServiceCallImpl serviceCall;
        public final String path;
        public final HashMap parameters;
        public final HashMap heads;
        public final boolean enableDoOutput;

        public GetPrefixRetryCallback(ServiceCallImpl serviceCall, List<LinkInfo> prefixes, ServiceRequest.ServiceRequestFinishListener finishListener, ServiceURLBuilder urlBuilder, String path, HashMap parameters, HashMap heads, boolean enableDoOutput)
        {
            // serviceCall.super(...) supplies the enclosing ServiceCallImpl that the inner base
            // class needs.
            serviceCall.super(prefixes, finishListener, urlBuilder);
            this.serviceCall = serviceCall;
            this.path = path;
            this.parameters = parameters;
            this.heads = heads;
            this.enableDoOutput = enableDoOutput;
        }

        @Override
        public void retryWithPrefixes(List<LinkInfo> prefixes)
        {
            // Forwards the enableDoOutput value captured from the original request, so every retry
            // uses the same value.
            serviceCall.get(prefixes.get(0).getPrefix(), path, parameters, heads, enableDoOutput, this);
        }
    }

    public static class PostPrefixRetryCallback extends PrefixRetryCallback
    {
        public final ServiceCallImpl serviceCall;
        public final String path;
        public final HashMap parameters;
        public final HashMap heads;

        public PostPrefixRetryCallback(ServiceCallImpl serviceCall, List<LinkInfo> prefixes, ServiceRequest.ServiceRequestFinishListener finishListener, ServiceURLBuilder urlBuilder, String path, HashMap parameters, HashMap heads)
        {
            serviceCall.super(prefixes, finishListener, urlBuilder);
            this.serviceCall = serviceCall;
            this.path = path;
            this.parameters = parameters;
            this.heads = heads;
        }

        @Override
        public void retryWithPrefixes(List<LinkInfo> prefixes)
        {
            // Resends with this callback, keeping the same shrinking prefix list.
            serviceCall.post(prefixes.get(0).getPrefix(), path, parameters, heads, this);
        }
    }

    /**
     * Retries a PUT using the current first prefix in the shared list; ServiceCallImpl.put sends it
     * with the PUT method.
     */
    public static class PutPrefixRetryCallback extends PrefixRetryCallback
    {

        public final ServiceCallImpl serviceCall;
        public final String path;
        public final HashMap parameters;
        public final HashMap heads;

        public PutPrefixRetryCallback(ServiceCallImpl serviceCall, List<LinkInfo> prefixes, ServiceRequest.ServiceRequestFinishListener finishListener, ServiceURLBuilder urlBuilder, String path, HashMap parameters, HashMap heads)
        {
            serviceCall.super(prefixes, finishListener, urlBuilder);
            this.serviceCall = serviceCall;
            this.path = path;
            this.parameters = parameters;
            this.heads = heads;
        }

        @Override
        public void retryWithPrefixes(List<LinkInfo> prefixes)
        {
            serviceCall.put(prefixes.get(0).getPrefix(), path, parameters, heads, this);
        }
    }

    /**
     * Retries a PATCH using the current first prefix in the shared list through ServiceCallImpl.patch,
     * which sends it with the PATCH method.
     */
    public static class PatchPrefixRetryCallback extends PrefixRetryCallback
    {
        public final ServiceCallImpl serviceCall;
        public final String path;
        public final HashMap parameters;
        public final HashMap heads;

        public PatchPrefixRetryCallback(ServiceCallImpl serviceCall, List<LinkInfo> prefixes, ServiceRequest.ServiceRequestFinishListener finishListener, ServiceURLBuilder urlBuilder, String path, HashMap parameters, HashMap heads)
        {
            serviceCall.super(prefixes, finishListener, urlBuilder);
            this.serviceCall = serviceCall;
            this.path = path;
            this.parameters = parameters;
            this.heads = heads;
        }

        @Override
        public void retryWithPrefixes(List<LinkInfo> prefixes)
        {
            serviceCall.patch(prefixes.get(0).getPrefix(), path, parameters, heads, this);
        }
    }

    /**
     * Returns the negation of isNeedRetry for every response. A prefix is selectable unless an
     * error occurred with requestError 900, 901 or 902.
     */
    private boolean canSelectThisPrefixe(ServiceCallResponse response)
    {

        if (response.error.isOccurred())
        {
            switch (response.error.requestError)
            {
                case 900:
                case 901:
                case 902:
                    return false;
                default:
                    return true;
            }
        }
        else
        {
            return true;
        }
    }

    /**
     * True only when an error occurred and requestError is 900, 901 or 902. Any other outcome,
     * including other error codes, ends the chain on the current prefix.
     */
    private boolean isNeedRetry(ServiceCallResponse response)
    {
        if (response.error.isOccurred())
        {
            switch (response.error.requestError)
            {
                case 900:
                case 901:
                case 902:
                    return true;
                default:
                    return false;
            }
        }
        else
        {
            return false;
        }
    }


    /**
     * Declares GET and POST entry points that take a curl string, parameters, heads, a request
     * type and a finish listener; no member in this class implements them.
     */
    public interface ServiceLegacyRequest
    {
        void legacyGet(final String curl, final HashMap<String, String> parameters, final HashMap<String, String> heads, final ServiceRequest.RequestType requestType, final ServiceRequest.ServiceRequestFinishListener finishListener);

        void legacyPost(final String curl, final HashMap<String, String> parameters, final HashMap<String, String> heads, final ServiceRequest.RequestType requestType, final ServiceRequest.ServiceRequestFinishListener finishListener);
    }
}
