/*
 * Holds one HTTP request's URL, method, headers, body, write listener and connection settings.
 * Builder collects these values as plain fields, including the URL as a string with an optional
 * query appended. build parses the URL and copies everything onto a fresh request, while
 * newBuilder goes the other way so a request can be cloned and changed.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.URLEncoder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class HTTPRequest {

  public final static String GET = "GET";
  public final static String POST = "POST";
  public final static String HEAD = "HEAD";
  public final static String PUT = "PUT";
  public final static String PATCH = "PATCH";

  private URL url;
  private String method;
  /**
   * Consulted only for GET and HEAD; see enableDoOutput().
   */
  private boolean enableDoOutput;
  /**
   * 静态请求头配置
   */
  private HTTPRequestHeaders headers = new HTTPRequestHeaders();
  /**
   * 动态请求头
   */
  private HTTPRequestHeadersDelegate headersDelegate;
  /**
   * 服务器压缩格式
   */
  public String acceptEncoding = "";
  private HTTPRequestBody body;
  private HTTPRequestWriteListener writeListener;

  private HTTPRequestConfig httpRequestConfig = new HTTPRequestConfig();

  /**
   * For GET and HEAD returns the stored flag; any other method, including an unset one, gets true,
   * so a POST with the flag false still writes its body.
   */
  public boolean enableDoOutput() {
    if (TextUtils.equals(method, GET) || TextUtils.equals(method, HEAD)) {
      return enableDoOutput;
    }
    return true;
  }

  public String getAcceptEncoding() {
    return acceptEncoding;
  }

  public HTTPRequestBody getBody() {
    return body;
  }

  public HTTPRequestHeaders getHeaders() {
    return headers;
  }

  public HTTPRequestHeadersDelegate getHeadersDelegate() {
    return headersDelegate;
  }

  public HTTPRequestConfig getHttpRequestConfig() {
    return httpRequestConfig;
  }

  public String getMethod() {
    return method;
  }

  public URL getUrl() {
    return url;
  }

  public HTTPRequestWriteListener getWriteListener() {
    return writeListener;
  }

  public Builder newBuilder() {
    return new Builder(this);
  }

  public void setAcceptEncoding(String acceptEncoding) {
    this.acceptEncoding = acceptEncoding;
  }

  public void setBody(HTTPRequestBody body) {
    this.body = body;
  }

  public void setHeaders(HTTPRequestHeaders headers) {
    this.headers = headers;
  }

  public void setHeadersDelegate(
      HTTPRequestHeadersDelegate headersDelegate) {
    this.headersDelegate = headersDelegate;
  }

  /**
   * A null argument is ignored, keeping the previous config; build assigns its config directly, so
   * a request built without requestConfig holds null here.
   */
  public void setHttpRequestConfig(HTTPRequestConfig httpRequestConfig) {
    if (httpRequestConfig == null) {
      return;
    }
    this.httpRequestConfig = httpRequestConfig;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public void setUrl(URL url) {
    this.url = url;
  }

  public void setWriteListener(HTTPRequestWriteListener writeListener) {
    this.writeListener = writeListener;
  }

  public static class Builder {

    private String url;
    private String method;
    private boolean enableDoOutput;
    private Map<String, String> headers;
    private HTTPRequestHeadersDelegate headersDelegate;
    private HTTPRequestWriteListener writeListener;
    private HTTPRequestConfig httpRequestConfig;
    /**
     * 服务器压缩格式
     */
    public String acceptEncoding = "";
    private HTTPRequestBody body;

    public Builder() {
    }

    public static String urlAppendQuery(String url, Map<String, String> parameters) {
      if (parameters == null) {
        return url;
      }
      Set<String> keys = parameters.keySet();
      StringBuilder paramUrl = new StringBuilder("");
      for (String key : keys) {
        paramUrl.append(key);
        paramUrl.append("=");
        paramUrl.append(URLEncoder.encode(parameters.get(key)));
        paramUrl.append("&");
      }
      if (paramUrl.length() > 0) {
        // Drops the trailing "&" left by the loop.
        paramUrl.deleteCharAt(paramUrl.length() - 1);
        if(url.contains("?")){
          url = url + "&" + paramUrl;
        }else{
          url = url + "?" + paramUrl;
        }
      }
      return url;
    }

    public Builder acceptEncoding(String acceptEncoding) {
      this.acceptEncoding = acceptEncoding;
      return this;
    }

    public Builder body(HTTPRequestBody body) {
      this.body = body;
      return this;
    }


    public HTTPRequest build() {
      HTTPRequest httpRequest = new HTTPRequest();
      try {
        // A malformed or null URL string is only logged, leaving url null on the built request.
        httpRequest.url = new URL(url);
      } catch (MalformedURLException e) {
        Log.e("", "", e);
      }
      httpRequest.method = method;
      httpRequest.enableDoOutput = enableDoOutput;
      httpRequest.headers.addHeaders(headers);
      httpRequest.headersDelegate = headersDelegate;
      httpRequest.httpRequestConfig = httpRequestConfig;
      httpRequest.writeListener = writeListener;
      httpRequest.acceptEncoding = acceptEncoding;
      httpRequest.body = body;
      return httpRequest;
    }

    public Builder headers(Map<String, String> headers) {
      this.headers = headers;
      return this;
    }

    public Builder headersDelegate(HTTPRequestHeadersDelegate httpRequestHeadersDelegate) {
      headersDelegate = httpRequestHeadersDelegate;
      return this;
    }

    public Builder method(String method) {
      this.method = method;
      return this;
    }

    public Builder requestConfig(HTTPRequestConfig httpRequestConfig) {
      this.httpRequestConfig = httpRequestConfig;
      return this;
    }


    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing.
     */
    public Builder setEnableDoOutput(Boolean doOutput) {
      enableDoOutput = doOutput;
      return this;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public Builder url(String url, Map<String, String> parameters) {
      this.url = urlAppendQuery(url, parameters);
      return this;
    }

    /**
     * Copies a request for editing. Headers go through a new HTTPRequestHeaders and the config
     * through its own builder, so edits to them do not reach the original; the body, delegate and
     * listener are shared by reference.
     */
    public Builder(HTTPRequest httpRequest) {
      if (httpRequest.getUrl() != null) {
        this.url = httpRequest.getUrl().toString();
      }
      this.method = httpRequest.getMethod();
      this.enableDoOutput = httpRequest.enableDoOutput;
      this.headers = new HTTPRequestHeaders(httpRequest.headers).getHeaders();
      this.headersDelegate = httpRequest.headersDelegate;
      this.writeListener = httpRequest.writeListener;
      this.acceptEncoding = httpRequest.acceptEncoding;
      if (httpRequest.httpRequestConfig != null) {
        this.httpRequestConfig = httpRequest.httpRequestConfig.newBuilder().build();
      }
      if (httpRequest.body != null) {
        this.body = httpRequest.body;
      }
    }

    public Builder writeListener(HTTPRequestWriteListener writeListener) {
      this.writeListener = writeListener;
      return this;
    }
  }
}
