/*
 * Requests a web SSO token by POSTing the access token to /ums/member/sso_token and reports the
 * outcome to a RequestSSOTokenListener. The body is first checked through GeneralResponse, and
 * only a successful response has its data object turned into an SSOToken. Every failure path calls
 * the listener with a null token.
 */
package com.garbelix.operations.migrate.account.service;

import com.garbelix.operations.migrate.account.ssotoken.SSOToken;
import com.garbelix.operations.migrate.bean.GeneralResponse;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;
import com.garbelix.operations.migrate.service.request.cgi.builder.ServiceRequestAGBuilder;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionServiceAGImpl implements ISessionService  {

    private static final String TAG = "SessionServiceAGImpl";

    @Override
    public void requestSSOToken(final String accessToken, final RequestSSOTokenListener listener) {
        Log.d(TAG, "requets Web SSO Token.");
        final Map<String, String> parameters = new HashMap<>();
        // This is the only request parameter. The same accessToken is also passed to
        // createFormJson when the token is built.
        parameters.put("access_token", accessToken);

        ServiceRequest.Builder builder = new ServiceRequestAGBuilder("/ums/member/sso_token")
                .heads(null)
                .parameters(parameters)
                .method(ServiceRequest.RequestMethod.POST);
        builder.requestFinishListener(new ServiceRequest.ServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException error, String bodyData) {
                // Transport or service errors are passed to the listener unchanged.
                if (error.isOccurred()) {
                    Log.d(TAG, "request is error.");
                    error.printReadableUniqueCode();
                    listener.onFinished(error, null);
                    return;
                }
                try {
                    GeneralResponse response = GeneralResponse.generator(bodyData);
                    // The body is parsed twice, once by GeneralResponse for the success flag and
                    // again as raw JSON for the data object. A server-reported failure becomes the
                    // exception from response.createException().
                    if(response.isSuccess()) {
                        JSONObject object = new JSONObject(bodyData);
                        JSONObject dataObj = object.getJSONObject("data");
                        SSOToken webSSOToken = SSOToken.createFormJson(accessToken, dataObj);
                        listener.onFinished(GPCException.noneException(), webSSOToken);
                    } else {
                        listener.onFinished(response.createException(), null);
                    }
                }catch (JSONException e) {
                    Log.e(TAG, "", e);
                    Log.d(TAG, "json data is invalid.");
                    listener.onFinished(GPCException.exception("115005", "10").underlyingException(GPCException.exception("5001")), null);
                }
            }

        });

        // The call object comes from ModulesManager.serviceFactory(). The listener runs later from
        // the finish callback, not before this method returns.
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }
}
