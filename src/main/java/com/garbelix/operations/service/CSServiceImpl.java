/*
 * Sends a GET to /cs/goto/forward with the game id and SSO token and reports the outcome only
 * through the given callback, as a pair of a GPCException and a GotoForwardResult. A successful
 * response whose data builds a result gives a none-exception and that result. A response that
 * reports failure gives code 8000 wrapping the server's exception. Unreadable bodies or data that
 * builds no result give 5001. Connection errors give 4000 wrapping the transport error code.
 */
package com.garbelix.operations.service;

import com.garbelix.operations.helper.GeneralResponse;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.service.bean.GotoForwardResult;
import com.garbelix.operations.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class CSServiceImpl implements ICSService {
    private static final String TAG = "CSServiceImpl";


    @Override
    public void gotoForward(String gameId, String ssoToken, final OnGotoForwardResultCallback resultCallback) {
        // No custom headers are added; an empty map is passed.
        HashMap<String, String> headers = new HashMap<>();
        final Map<String,String> params = new HashMap<String,String>();
        params.put("game_id", gameId);
        params.put("sso_token",ssoToken);
        ModulesManager.serviceFactory().getHTTPService()
                .get("/cs/goto/forward", params, headers, new HTTPServiceCallback() {
                    @Override
                    public void onResponse(HTTPRequest request, HTTPResponse response) {
                        LogUtils.d(TAG, "onResponse");
                        LogUtils.d(TAG, "response:" + response);
                        try {
                            // Any exception from reading the body, parsing it or building the
                            // result lands in the catch below and is reported as 5001.
                            String body = response.getBody().getString();
                            GeneralResponse generalResponse = GeneralResponse.generator(body);
                            if (generalResponse.isSuccess()) {
                                GotoForwardResult gotoForwardResult = GotoForwardResult.create(generalResponse.getData());
                                // A null here means the data could not be turned into a result, so
                                // it is reported with the same 5001 code as a parse failure.
                                if (gotoForwardResult == null) {
                                    resultCallback.onResult(GPCException.exception("5001"), null);
                                } else {
                                    if (resultCallback != null) {
                                        resultCallback.onResult(GPCException.noneException(), gotoForwardResult);
                                    }
                                }
                            } else {
                                if (resultCallback != null) {
                                    // The server's own error is kept as the underlying exception
                                    // under the generic 8000 code, so callers can still inspect
                                    // it.
                                    resultCallback.onResult(GPCException.exception("8000").
                                            underlyingException(generalResponse.createException()), null);
                                }
                            }
                        } catch (Exception ex) {
                            LogUtils.e(TAG, "", ex);
                            if (resultCallback != null) {
                                resultCallback.onResult(GPCException.exception("5001"), null);
                            }
                        }
                    }

                    @Override
                    public void onConnectionError(HTTPRequest request, HTTPException exception) {
                        if (resultCallback != null) {
                            // The transport error code is turned into a string to form the inner
                            // exception; for example an error code of 7 becomes "7", nested under
                            // 4000.
                            GPCException ex = GPCException.exception("4000")
                                    .underlyingException(GPCException.exception(exception.getError().getCode() + ""));
                            resultCallback.onResult(ex, null);
                        }
                    }

                });
    }
}
