/*
 * Fetches prime membership profiles from the server without any caching, running the request from
 * a task handed to ExcutorUtils and reporting through the callback. The sso token travels as a
 * request header with no query parameters. Transport errors, server errors and parse exceptions
 * all report null.
 */
package app.valvavik.service;

import android.content.Context;

import com.garbelix.operations.helper.GeneralResponse;
import com.garbelix.operations.service.BaseService;
import com.garbelix.operations.service.IMessageStateManager;
import com.garbelix.operations.service.OnUpdateResultCallback;
import com.garbelix.operations.service.net.HTTPResponseListener;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.primemembership.helper.PrimeMembershipUserProfiles;

import java.util.HashMap;
import java.util.Map;

public class ValvaVikService extends BaseService implements IMessageStateManager<PrimeMembershipUserProfiles> {

    private static final String TAG = "ValvaVikService";

    public ValvaVikService(Context context) {
        super(context);
    }

    @Override
    public void update(String appID, String recordMeta, String ssoToken, final OnUpdateResultCallback<PrimeMembershipUserProfiles> callback) {
        LogUtils.d(TAG, "update:" + appID);
        // update returns right away because the request is started from the executor task, so the
        // callback fires later from whatever thread the listener runs on.
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The parameter map stays empty, since all request input goes in the headers.
                HashMap<String, String> params = new HashMap<>();
                Map<String, String> headers = new HashMap<>();
                headers.put("sso_token", ssoToken);
                createHTTPRequest()
                        .get(APIHelperKt.userIndexForPrimeMembership(), params, headers, new HTTPResponseListener() {

                    @Override
                    public void onProgress(float progress) {

                    }

                    @Override
                    public void onFailure(Exception e) {
                        LogUtils.e(TAG, e.getMessage(), e);
                        // A transport failure reports null to the caller.
                        if (callback != null) callback.onResult(null);
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(TAG, "onResponse");
                        LogUtils.d(TAG, "response:" + response);
                        try {
                            GeneralResponse gr = GeneralResponse.generator(response);
                            if (gr.isSuccess()) {
                                // Profiles are parsed only on a successful response; whatever
                                // create returns, null included, is passed on, and the success log
                                // below prints either way.
                                PrimeMembershipUserProfiles profiles = PrimeMembershipUserProfiles.create(gr.getData());
                                LogUtils.d(TAG, "userProfiles parse success");
                                if (callback != null) callback.onResult(profiles);
                            } else {
                                // On a server-level error the code and message are logged and the
                                // caller gets null.
                                LogUtils.e(TAG, "response data error: " + gr.getError().getCode() + ", " + gr.getError().getMessage());
                                if (callback != null) callback.onResult(null);
                            }
                        } catch (Exception e) {
                            // Catches parse failures and errors thrown while building the error
                            // log, reporting null so the caller still gets an answer.
                            LogUtils.e(TAG, e.getMessage(), e);
                            if (callback != null) callback.onResult(null);
                        }
                    }
                });
            }
        });
    }
}
