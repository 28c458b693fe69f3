/*
 * Turns raw string responses from the legacy service client into JSON objects for CGI callers.
 * Each public get or post hands the request to the factory-made client along with an anonymous
 * GeneralRequestListener, and that callback passes the error, status code and body to one of two
 * parsers. Both parsers run the same checks in the same order: transport error, non-200 status,
 * missing body, then a body shorter than 32 characters. After that they drop the last 32
 * characters and parse the rest as JSON. The overloads with a flatStruct flag use
 * parseCGIResponse, which digs into a "result" object, while the others use
 * parseCGIGeneralResponse, which returns the whole parsed body.
 */
package com.garbelix.operations.migrate.service.request.cgi;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.operations.migrate.service.request.general.ILegacyServiceClient;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.factory.Factory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CGIService implements ICGIService {
    public static final String TAG = "CGIService";

    /**
     * One client per instance, made by the factory when CGIService is constructed; every request
     * from this instance goes through it.
     */
    private ILegacyServiceClient service = Factory.serviceFactory().createService();

    /**
     * Returns the named child object, or null when the key is missing or its value is not an
     * object. The exception is only logged, so callers must handle null themselves.
     */
    private JSONObject getJSONObject(String name, JSONObject response) {
        JSONObject jObj = null;
        try {
            jObj = response.getJSONObject(name);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return jObj;
    }

    /**
     * Used by the overloads without a flatStruct flag. The listener always gets the untouched
     * response string as its third argument, trailer included, even on success.
     */
    private void parseCGIGeneralResponse(final GPCException e,
                                         final Integer code,
                                         final String response,
                                         final CGIRequestListener listener) {
        // A transport failure wins over every other check: the client's own exception is passed on
        // unchanged, with no parsed object.
        if (e.isOccurred()) {
            listener.onCGIRequestFinished(e, null, response);
            return;
        }
        // Any status other than 200, including other 2xx codes, is reported as code 6000 without
        // looking at the body.
        if (code != 200) {
            Log.e(TAG, "The response status code is " + code + "but not HttpStatus.SC_OK");
            listener.onCGIRequestFinished(GPCException.exception("6000"), null, response);
            return;
        }
        if (response == null) {
            Log.e(TAG, "Can not read response content");
            listener.onCGIRequestFinished(GPCException.exception("5001"), null, response);
            return;
        }
        // A response of exactly 32 characters passes this check but leaves nothing for the JSON
        // parser, so it ends in the 5001 branch below.
        if (response.length() < 32) {
            Log.e(TAG, "The length of response content is invalid. Actual length is: " + response.length());
            listener.onCGIRequestFinished(GPCException.exception("5001"), null, response);
            return;
        }
        // The last 32 characters are a trailer, not part of the JSON body
        String result = response.substring(0, response.length() - 32);
        Log.i(TAG, "CGIGeneralPostRequest result:" + result);

        // Example: a 40-character response keeps its first 8 characters; if those are not a
        // complete JSON object, the listener gets code 5001.
        try {
            JSONObject obj = new JSONObject(result);
            listener.onCGIRequestFinished(GPCException.noneException(), obj, response);
        } catch (JSONException je) {
            Log.e(TAG, "", je);
            listener.onCGIRequestFinished(GPCException.exception("5001"), null, response);
        }
    }

    /**
     * Runs the same checks as parseCGIGeneralResponse, with two differences: a null body reports
     * code 5000 instead of 5001, and on success the listener gets the stripped body rather than
     * the raw response. flatStruct picks how deep the returned object sits.
     */
    private void parseCGIResponse(final GPCException e,
                                  final Integer code,
                                  final String response,
                                  final boolean flatStruct,
                                  final CGIRequestListener listener) {
        if (e.isOccurred()) {
            Log.e("CGIPostRequest", "CGIPostRequest failed responseString:" + response);
            listener.onCGIRequestFinished(e, null, response);
            return;
        }
        if (code != 200) {
            Log.e(TAG, "The response status code is " + code + "but not HttpStatus.SC_OK");
            listener.onCGIRequestFinished(GPCException.exception("6000"), null, response);
            return;
        }
        if (response == null) {
            Log.e(TAG, "Can not read response content");
            listener.onCGIRequestFinished(GPCException.exception("5000"), null, response);
            return;
        }
        if (response.length() < 32) {
            Log.e(TAG, "The length of response content is invalid. Actual length is: " + response.length());
            listener.onCGIRequestFinished(GPCException.exception("5001"), null, response);
            return;
        }
        String result = response.substring(0, response.length() - 32);
        Log.i(TAG, "result:" + result);
        try {
            JSONObject obj = new JSONObject(result);
            // Flat form: the listener gets body["result"]. If that key is missing it gets null
            // with no error, because getJSONObject swallows the failed lookup.
            if (flatStruct) {
                JSONObject resultObject = getJSONObject("result", obj);
                listener.onCGIRequestFinished(GPCException.noneException(), resultObject, result);
            } else {
                // Nested form: the listener gets body["result"]["0"], so for
                // {"result":{"0":{...}}} it receives the inner object. A missing "result" or "0"
                // still counts as success, with a null object.
                JSONObject resultObject = getJSONObject("result", obj);
                if (resultObject != null) {
                    JSONObject data = getJSONObject("0", resultObject);
                    listener.onCGIRequestFinished(GPCException.noneException(), data, result);
                } else {
                    listener.onCGIRequestFinished(GPCException.noneException(), null, result);
                }
            }
        } catch (JSONException je) {
            Log.e(TAG, "", je);
            // A parse failure hands back the raw response, not the stripped one sent on success.
            listener.onCGIRequestFinished(GPCException.exception("5001"), null, response);
        }
    }

    /**
     * Routes the reply through parseCGIResponse, so flatStruct decides whether the caller gets
     * body["result"] or body["result"]["0"].
     */
    public void get(String apiPath, HashMap<String, String> argsMap, int timeOut, int soTimeOut,
             final boolean flatStruct, final HTTPRequestHeadersDelegate hdDelegate,
             final CGIRequestListener listener) {
        service.getRequest(apiPath, argsMap, timeOut, soTimeOut, hdDelegate, new ILegacyServiceClient.GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(GPCException e, Integer code, String response) {
                parseCGIResponse(e, code, response, flatStruct, listener);
            }
        });
    }

    /**
     * Nested form: the caller receives body["result"]["0"].
     */
    @Override
    public void getWithUnflatStruct(String apiPath, HashMap<String, String> argsMap, int timeOut, int soTimeOut,
                                    HTTPRequestHeadersDelegate hdDelegate, final CGIRequestListener listener) {
        get(apiPath, argsMap, timeOut, soTimeOut, false, hdDelegate, listener);
    }

    /**
     * POST counterpart of the flatStruct get, with the same parsing; the request goes through
     * postRequest.
     */
    public void post(String apiPath, HashMap<String, String> argsMap, int timeOut, int soTimeOut,
              final boolean flatStruct, HTTPRequestHeadersDelegate hdDelegate,
              final CGIRequestListener listener) {
        service.postRequest(apiPath, argsMap, timeOut, soTimeOut, hdDelegate, new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(GPCException e, Integer code, String response) {
                parseCGIResponse(e, code, response, flatStruct, listener);
            }
        });
    }

    /**
     * Flat form: the caller receives body["result"].
     */
    @Override
    public void postWithFlatStruct(String apiPath, HashMap<String, String> argsMap, int timeOut, int soTimeOut,
                                   HTTPRequestHeadersDelegate hdDelegate, final CGIRequestListener listener) {
        post(apiPath, argsMap, timeOut, soTimeOut, true, hdDelegate, listener);
    }

    /**
     * Uses the default timeouts from ILegacyServiceClient and no header delegate. The call
     * resolves to the six-argument get below, so the whole parsed body comes back, not a "result"
     * slice.
     */
    @Override
    public void get(String apiPath, HashMap<String, String> argsMap, final CGIRequestListener listener) {
        get(apiPath, argsMap, ILegacyServiceClient.CONNECTION_TIMEOUT_DELAY, ILegacyServiceClient.SO_TIMEOUT_DELAY, null, listener);
    }

    /**
     * Uses the same defaults and the same general parsing as the short get.
     */
    @Override
    public void post(String apiPath, HashMap<String, String> argsMap, final CGIRequestListener listener) {
        post(apiPath, argsMap, ILegacyServiceClient.CONNECTION_TIMEOUT_DELAY, ILegacyServiceClient.SO_TIMEOUT_DELAY, null, listener);
    }

    /**
     * Like the short get, but with caller-supplied headers.
     */
    @Override
    public void get(String apiPath, HashMap<String, String> argsMap, HTTPRequestHeadersDelegate hdDelegate, final CGIRequestListener listener) {
        get(apiPath, argsMap, ILegacyServiceClient.CONNECTION_TIMEOUT_DELAY, ILegacyServiceClient.SO_TIMEOUT_DELAY, hdDelegate, listener);
    }

    @Override
    public void post(String apiPath, HashMap<String, String> argsMap, HTTPRequestHeadersDelegate hdDelegate, final CGIRequestListener listener) {
        post(apiPath, argsMap, ILegacyServiceClient.CONNECTION_TIMEOUT_DELAY, ILegacyServiceClient.SO_TIMEOUT_DELAY, hdDelegate, listener);
    }

    /**
     * General GET: the reply is parsed by parseCGIGeneralResponse, which returns the whole JSON
     * body plus the raw response string.
     */
    @Override
    public void get(String apiPath, HashMap<String, String> argsMap, int timeOut, int soTimeOut,
                    HTTPRequestHeadersDelegate hdDelegate, final CGIRequestListener listener) {

        service.getRequest(apiPath, argsMap, timeOut, soTimeOut, hdDelegate, new ILegacyServiceClient.GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(GPCException e, Integer code, String response) {
                parseCGIGeneralResponse(e, code, response, listener);
            }
        });
    }

    /**
     * General POST, parsed the same way as the general GET.
     */
    @Override
    public void post(String apiPath, HashMap<String, String> argsMap, int timeOut,
                     int soTimeOut, HTTPRequestHeadersDelegate hdDelegate,
                     final CGIRequestListener listener) {
        service.postRequest(apiPath, argsMap, timeOut, soTimeOut, hdDelegate, new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(GPCException e, Integer code, String response) {
                parseCGIGeneralResponse(e, code, response, listener);
            }
        });
    }

}
