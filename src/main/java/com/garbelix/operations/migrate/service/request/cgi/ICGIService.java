/*
 * Callback-based CGI requests by API path with string arguments, each result going to a
 * CGIRequestListener. The overloads optionally add a header delegate and two int timeouts. The
 * flat and unflat variants name an argument structure for one post and one get.
 */
package com.garbelix.operations.migrate.service.request.cgi;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;

import java.util.HashMap;

public interface ICGIService {
    /**
     * Unlike the plain get and post, these two take every option at once and name the argument
     * structure.
     */
    void getWithUnflatStruct(String apiPath, HashMap<String, String> argsMap, int timeOut, int soTimeOut, HTTPRequestHeadersDelegate hdDelegate, CGIRequestListener listener);

    void postWithFlatStruct(String apiPath, HashMap<String, String> argsMap, int timeOut, int soTimeOut, HTTPRequestHeadersDelegate hdDelegate, CGIRequestListener listener);

    void get(String apiPath, HashMap<String, String> argsMap, CGIRequestListener listener);

    void post(String apiPath, HashMap<String, String> argsMap, CGIRequestListener listener);

    void get(String apiPath, HashMap<String, String> argsMap, HTTPRequestHeadersDelegate hdDelegate, CGIRequestListener listener);

    void post(String apiPath, HashMap<String, String> argsMap, HTTPRequestHeadersDelegate hdDelegate, CGIRequestListener listener);

    void get(String apiPath, HashMap<String, String> argsMap, int timeOut, int soTimeOut, HTTPRequestHeadersDelegate hdDelegate, CGIRequestListener listener);

    void post(String apiPath, HashMap<String, String> argsMap, int timeOut, int soTimeOut, HTTPRequestHeadersDelegate hdDelegate, CGIRequestListener listener);
}
