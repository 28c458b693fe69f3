/*
 * Adapts a ServiceRequest into a call on the injected HTTPService, then hands the outcome back to
 * the request's finish listener. call reads the method, path, parameters, heads and body. It sends
 * GET through get, and POST, PUT and PATCH through post, each with a ServiceCallResponseListener
 * built by getResponseListener. The HTTPServiceCallback from getHTTPServiceCallback turns
 * transport errors and the HTTP status into a ServiceCallResponse. That listener then converts the
 * response into a GPCException plus the response data.
 */
package com.garbelix.operations.migrate.service.request.prefixe;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.request.api.HTTPService;
import com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback;
import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;

import java.util.HashMap;

public class ServiceCallAGImpl implements IServiceCall{

    /**
     * Gateway that performs every HTTP exchange; it is set once in the constructor and shared by
     * all calls.
     */
    private HTTPService apiGateway;

    public ServiceCallAGImpl(HTTPService apiGateway){
        this.apiGateway = apiGateway;
    }

    /**
     * get 请求。
     *
     * @param api                        请求的api，参数在param中配置。
     * @param params                     请求参数。
     * @param heads                      请求head。如果需要在每个请求单独配置，请在此参数中传入
     * @param responseListener            请求结果listener。
     */
    private void get(String api
            , HashMap<String, String> params
            , HashMap<String, String> heads
            , final ServiceCallResponseListener responseListener)
    {
        // The reply reaches responseListener only through the callback built below.
        apiGateway.get(api, params, heads, null, null, getHTTPServiceCallback(responseListener));
    }

    /**
     * Bridges gateway events to a ServiceCallResponse; both paths hand one response to
     * responseListener, so it must not be null.
     */
    private HTTPServiceCallback getHTTPServiceCallback(final ServiceCallResponseListener responseListener){
        return new HTTPServiceCallback() {
            @Override
            public void onConnectionError(HTTPRequest httpTransferRequest, HTTPException exception) {
                // Groups setup failures into business codes: an unsupported method or a bad URL
                // gives 3000, and failures while creating or running the request give 4000. Any
                // other error keeps its own code as the business code.
                int businessErrorCode = 0;
                switch (exception.getError()){
                    case REQUEST_METHOD_UNSUPPORT:
                    case INVALID_REQUEST_URL:
                        businessErrorCode = 3000;
                        break;
                    case CREATE_REQUEST_FAIL:
                    case REQUEST_THROW_EXCEPTION_FAIL:
                    case REQUEST_THROW_RUNTIME_EXCEPTION_FAIL:
                        businessErrorCode = 4000;
                        break;
                    default:
                        businessErrorCode = exception.getError().getCode();
                }

                // Starts empty so an error without a cause still yields a message string.
                String unknownErrorMsg = "";
                if(exception.getThrowable() != null){
                    unknownErrorMsg = exception.getThrowable().getMessage();
                }
                // Keeps the raw error code next to the mapped one; for example,
                // INVALID_REQUEST_URL carries its own code plus 3000.
                ServiceCallError serviceCallError = new ServiceCallError(exception.getError().getCode()
                        ,businessErrorCode
                        ,unknownErrorMsg);

                ServiceCallResponse serviceCallResponse = new ServiceCallResponse();
                serviceCallResponse.error = serviceCallError;
                responseListener.onReponse(serviceCallResponse);
            }

            @Override
            public void onResponse(HTTPRequest httpTransferRequest, HTTPResponse httpResponse) {
                ServiceCallResponse serviceCallResponse = new ServiceCallResponse();
                // Only status 200 counts as success, with business code 0 and the body as text.
                // Any other status, other 2xx codes included, gets business code 6000 and leaves
                // data unset.
                if(httpResponse.getCode() == 200) {
                    ServiceCallError serviceCallError = new ServiceCallError(httpResponse.getCode()
                            , 0
                            , "success");
                    serviceCallResponse.data = httpResponse.getBody().getString();
                    serviceCallResponse.error = serviceCallError;
                }else{
                    ServiceCallError serviceCallError = new ServiceCallError(httpResponse.getCode()
                            , 6000
                            , "fail");
                    serviceCallResponse.error = serviceCallError;
                }
                responseListener.onReponse(serviceCallResponse);
            }
        };
    }

    /**
     * Turns a ServiceCallResponse into the finish listener's (exception, data) form; with a null
     * finish listener the response is dropped.
     */
    private ServiceCallResponseListener getResponseListener(final ServiceRequest.ServiceRequestFinishListener requestFinishListener){
        return new ServiceCallResponseListener() {
            @Override
            public void onReponse(ServiceCallResponse response) {
                if(requestFinishListener != null){
                    // A GPCException is built even on success, so callers must read its code. A
                    // 200 reply yields business code "0" wrapping request code "200", and a 404
                    // yields "6000" wrapping "404".
                    GPCException e = GPCException.exception(response.error.businessErrorCode + "");
                    e.underlyingException(GPCException.exception(response.error.requestError + ""));
                    requestFinishListener.onFinished(e, response.data);
                }
            }
        };
    }

    /**
     * post 请求
     *
     * @param api                        请求的api，参数在param中配置。
     * @param params                     请求参数。
     * @param body                       请求的数据。
     * @param heads                      请求head。如果需要在每个请求单独配置，请在此参数中传入
     * @param responseListener            请求结果listener。
     */
    private void post(String api
            , HashMap<String, String> params
            , HashMap<String, String> body
            , HashMap<String, String> heads
            , final ServiceCallResponseListener responseListener)
    {
        // A null body is sent as an empty string body, so the gateway always receives a body
        // object.
        HTTPRequestStringBody httpRequestBody;
        if(body != null) {
            httpRequestBody = new HTTPRequestStringBody(body);
        }else{
            httpRequestBody = new HTTPRequestStringBody("");
        }
        // Unlike the get call, this gateway call takes heads before params.
        apiGateway.post(api, heads, params, httpRequestBody, null,null, getHTTPServiceCallback(responseListener));
    }

    /**
     * 请求服务器执行业务查询。
     *
     * @param request 查询请求
     */
    @Override
    public void call(ServiceRequest request) {
        // A null request is ignored, and no listener is called for it.
        if(request == null){
            return;
        }
        ServiceRequest.RequestMethod requestMethod = request.getMethod();
        String path = request.getPath();
        HashMap<String, String> parameters = request.getParameters();
        HashMap<String, String> heads = request.getHeads();
        ServiceRequest.ServiceRequestFinishListener requestFinishListener = request.getRequestFinishListener();

        switch (requestMethod){
            case GET: {
                get(path
                        , parameters
                        ,heads
                        , getResponseListener(requestFinishListener));
                break;
            }
            // PUT and PATCH share this branch, so they reach the gateway as apiGateway.post calls.
            case POST:
            case PUT:
            case PATCH: {
                post(path
                        , parameters
                        , request.getBody()
                        , heads
                        , getResponseListener(requestFinishListener));
                break;
            }
            // Any other method is dropped without calling the finish listener.
            default:
                break;
        }
    }

}
