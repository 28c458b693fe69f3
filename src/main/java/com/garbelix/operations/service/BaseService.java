/*
 * Builds the shared plumbing for services: the constructor creates an HTTP client and an upload
 * service from the given context. Requests come from that client with a context-derived user
 * agent, and cookie lookups also go through the context.
 */
package com.garbelix.operations.service;

import android.content.Context;

import com.garbelix.operations.service.net.HTTPClient;
import com.garbelix.operations.service.net.HTTPRequest;
import com.garbelix.operations.utils.CookieHelperKt;
import com.garbelix.operations.utils.UserAgentHelperKt;

public class BaseService {
	public Context context;
	public HTTPClient httpClient;

	public UploadResourceService service = null;

	public BaseService(Context context) {
		this.context = context;
		this.httpClient = new HTTPClient();
		this.service = new UploadResourceService(context);
	}

	public HTTPRequest createHTTPRequest() {
		HTTPRequest request = httpClient.createHttpRequest();
		// The user agent is generated again for each request rather than cached, so every request
		// gets its value from the current context.
		request.setUserAgent(UserAgentHelperKt.generate(this.context));
		return request;
	}

	public String getCookie(String name){
		return CookieHelperKt.getCookie(context, name, "");
	}
}
