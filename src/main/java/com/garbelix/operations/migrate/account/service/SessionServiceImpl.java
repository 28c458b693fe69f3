/*
 * Requests a web SSO token by POSTing the access token to /client/web_sso_token, built with
 * ServiceRequestUMSBuilder. It follows the same listener contract as SessionServiceAGImpl, but
 * sends through a new ServiceCall and applies no GeneralResponse success check.
 */
package com.garbelix.operations.migrate.account.service;

import com.garbelix.operations.migrate.account.ssotoken.SSOToken;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;
import com.garbelix.operations.migrate.service.request.cgi.builder.ServiceRequestUMSBuilder;
import com.garbelix.operations.migrate.service.request.prefixe.ServiceCall;
import com.garbelix.operations.migrate.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionServiceImpl implements ISessionService  {

    private static final String TAG = "SessionServiceImpl";

    @Override
    public void requestSSOToken(final String accessToken, final RequestSSOTokenListener listener) {
        Log.d(TAG, "requets Web SSO Token.");
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("access_token", accessToken);

        ServiceRequest.Builder builder = new ServiceRequestUMSBuilder("/client/web_sso_token")
                .heads(null)
                .parameters(parameters)
                .method(ServiceRequest.RequestMethod.POST);
        builder.requestFinishListener(new ServiceRequest.ServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException error, String bodyData) {
                if (error.isOccurred()) {
                    Log.d(TAG, "request is error.");
                    error.printReadableUniqueCode();
                    listener.onFinished(error, null);
                    return;
                }
                try {
                    // No success flag is checked. Any body with a data object becomes a token, and
                    // a body without one throws in getJSONObject and takes the JSON error path.
                    JSONObject object = new JSONObject(bodyData);
                    JSONObject dataObj = object.getJSONObject("data");
                    SSOToken webSSOToken = SSOToken.createFormJson(accessToken, dataObj);
                    listener.onFinished(GPCException.noneException(), webSSOToken);
                }catch (JSONException e) {
                    Log.e(TAG, "", e);
                    Log.d(TAG, "json data is invalid.");
                    // Uses the same 115005/10 code wrapping 5001 as the AG variant, so callers
                    // cannot tell the two services' parse failures apart.
                    listener.onFinished(GPCException.exception("115005", "10").underlyingException(GPCException.exception("5001")), null);
                }
            }

        });
        // A new ServiceCall is created per request rather than taken from the module service
        // factory.
        new ServiceCall().call(builder.build());
    }
}
