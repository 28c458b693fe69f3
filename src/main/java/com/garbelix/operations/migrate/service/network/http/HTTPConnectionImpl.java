/*
 * Adapts the platform HttpURLConnection to the HTTPConnection interface, holding one connection in
 * urlConnection. A caller first calls openConnection, which creates the connection and sets its
 * method. It then applies timeouts, flags and headers, and calls one of create, update, patch or
 * list, which set request properties, connect and write the body. Finally it reads the status,
 * headers and streams and calls disconnect. Most methods log a warning and return an empty value,
 * rather than throwing, when no connection is open.
 */
package com.garbelix.operations.migrate.service.network.http;

import android.text.TextUtils;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.network.GPCSSLSocketFactory;
import com.garbelix.operations.migrate.utils.network.GPCX509TrustManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;

public class HTTPConnectionImpl implements HTTPConnection {

  public final static String TAG = "HTTPConnection";

  /**
   * Null before openConnection, after a failed openConnection and after disconnect; isConnected
   * and the null guards all read this field.
   */
  private HttpURLConnection urlConnection = null;

  static {
    // Runs once when the class loads and replaces the default socket factory for every
    // HttpsURLConnection in the process, not only those made here; if building the factory throws,
    // the error is logged and the platform default stays.
    try {
      TrustManager[] trustManagers = new TrustManager[] {
          new GPCX509TrustManager()
      };
      HttpsURLConnection.setDefaultSSLSocketFactory(new GPCSSLSocketFactory(trustManagers));
    } catch (Exception e) {
      Log.e(TAG, "", e);
    }
  }

  /**
   * The body may throw any Exception, so non-IO failures are wrapped in IOException to keep this
   * method's contract; the stream is closed in finally even when writing fails.
   */
  private void write(HTTPRequest httpRequest, HTTPRequestWriteListener writeListener) throws IOException {
    OutputStream os = null;
    try {
      os = urlConnection.getOutputStream();
      httpRequest.getBody().readBytes(os, writeListener);
      os.flush();
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException(e);
    } finally {
      if (os != null) {
        os.close();
      }
    }
  }


  @Override
  public void create(HTTPRequest httpRequest) throws IOException {
    if (urlConnection == null) {
      Log.w(TAG, "urlConnection is null."
          + "Unable to complete operation.");
      return;
    }
    // Request properties must be set before connect, since HttpURLConnection rejects changes once
    // connected. An empty or null encoding leaves the header unset.
    if (!TextUtils.isEmpty(httpRequest.getAcceptEncoding())) {
      urlConnection.setRequestProperty("Accept-Encoding", httpRequest.getAcceptEncoding());
    }
    // Requires a non-null body, since its content type is read here and its bytes are written
    // below.
    urlConnection.setRequestProperty("Content-Type", httpRequest.getBody().getContentType());
    urlConnection.setInstanceFollowRedirects(true);
    //发送请求
    urlConnection.connect();
    //输出数据
    write(httpRequest, httpRequest.getWriteListener());
  }

  @Override
  public void disconnect() {
    if (urlConnection == null) {
      return;
    }
    urlConnection.disconnect();
    // Clearing the field makes isConnected return false and turns later calls into logged no-ops.
    urlConnection = null;
  }

  @Override
  public String getContentType() {
    if (urlConnection == null) {
      Log.w(TAG, "urlConnection is null."
          + "Unable to complete operation.");
      return "";
    }
    // A response without a Content-Type header gives "", never null.
    String contentType = urlConnection.getContentType();
    return contentType == null ? "" : contentType;
  }

  @Override
  public InputStream getErrorStream() throws IOException {
    if (urlConnection == null) {
      Log.w(TAG, "urlConnection is null."
          + "Unable to complete operation.");
      return null;
    }
    // The platform returns null here when the server sent no error body, so callers must handle
    // null from both branches.
    return urlConnection.getErrorStream();
  }

  @Override
  public Map<String, List<String>> getHeaderFields() {
    if (urlConnection == null) {
      Log.w(TAG, "urlConnection is null."
          + "Unable to complete operation.");
      return null;
    }
    return urlConnection.getHeaderFields();
  }

  @Override
  public InputStream getInputStream() throws IOException {
    if (urlConnection == null) {
      Log.w(TAG, "urlConnection is null."
          + "Unable to complete operation.");
      return null;
    }
    return urlConnection.getInputStream();
  }

  @Override
  public int getResponseCode() throws IOException {
    if (urlConnection == null) {
      Log.w(TAG, "urlConnection is null."
          + "Unable to complete operation.");
      return -1;
    }
    return urlConnection.getResponseCode();
  }

  @Override
  public void head(HTTPRequest httpRequest) throws IOException {
    // Requires a successful openConnection first; it only sets Accept-Encoding and neither
    // connects nor writes.
    if (!TextUtils.isEmpty(httpRequest.getAcceptEncoding())) {
      urlConnection.setRequestProperty("Accept-Encoding", httpRequest.getAcceptEncoding());
    }
  }

  @Override
  public void headers(Map<String, String> headers) {
    if (headers == null) {
      return;
    }
    Set<String> headerKeys = headers.keySet();
    for (String key : headerKeys) {
      // addRequestProperty appends rather than replaces, so a key already set gets a second value.
      urlConnection.addRequestProperty(key, headers.get(key));
    }
    // Charset defaults to UTF-8 only when the caller supplied none; with a null map the method
    // returns earlier and adds no default.
    if (urlConnection.getRequestProperty("Charset") == null) {
      urlConnection.setRequestProperty("Charset", "UTF-8");
    }
  }

  @Override
  public boolean isConnected() {
    // Reports only that openConnection succeeded and disconnect has not run, not that a socket is
    // open.
    return urlConnection != null;
  }

  @Override
  public void list(HTTPRequest httpRequest) throws IOException {
    if (urlConnection == null) {
      Log.w(TAG, "urlConnection is null."
          + "Unable to complete operation.");
      return;
    }
    if (!TextUtils.isEmpty(httpRequest.getAcceptEncoding())) {
      urlConnection.setRequestProperty("Accept-Encoding", httpRequest.getAcceptEncoding());
    }
    // No Content-Type is set here, unlike create. The body is written only when enableDoOutput
    // allows it: for GET and HEAD that depends on the request's flag, and for other methods it is
    // always true.
    urlConnection.connect();
    if (httpRequest.enableDoOutput()) {
      write(httpRequest, httpRequest.getWriteListener());
    }
  }

  @Override
  public void openConnection(HTTPRequest httpRequest) throws IOException {
    Log.d(TAG, "create android native HttpURLConnection");
    URL url = httpRequest.getUrl();
    try {
      // setRequestMethod throws ProtocolException, an IOException, for a method the platform
      // rejects; the catch resets the field so no half-configured connection is kept.
      urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setRequestMethod(httpRequest.getMethod());
    } catch (IOException e) {
      urlConnection = null;
      throw e;
    }
  }

  @Override
  public void patch(HTTPRequest httpRequest) throws IOException {
    if (urlConnection == null) {
      Log.w(TAG, "urlConnection is null."
          + "Unable to complete operation.");
      return;
    }
    if (!TextUtils.isEmpty(httpRequest.getAcceptEncoding())) {
      urlConnection.setRequestProperty("Accept-Encoding", httpRequest.getAcceptEncoding());
    }
    urlConnection.setRequestProperty("Content-Type", httpRequest.getBody().getContentType());
    urlConnection.setInstanceFollowRedirects(true);
    // Same sequence as create; the body is written inline, with the same wrapping of non-IO
    // exceptions and the same close in finally.
    urlConnection.connect();
    OutputStream os = null;
    try {
      os = urlConnection.getOutputStream();
      httpRequest.getBody().readBytes(os, httpRequest.getWriteListener());
      os.flush();
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException(e);
    } finally {
      if (os != null) {
        os.close();
      }
    }
  }

  @Override
  public void setConnectTimeout(int timeout) {
    // Like the other setters, this is a silent no-op before openConnection and must run before
    // connect to take effect.
    if (urlConnection == null) {
      return;
    }
    urlConnection.setConnectTimeout(timeout);
  }

  @Override
  public void setDoInput(boolean doInput) {
    if (urlConnection == null) {
      return;
    }
    urlConnection.setDoInput(doInput);
  }

  @Override
  public void setDoOutput(boolean doOutput) {
    if (urlConnection == null) {
      return;
    }
    urlConnection.setDoOutput(doOutput);
  }

  @Override
  public void setReadTimeout(int timeout) {
    if (urlConnection == null) {
      return;
    }
    urlConnection.setReadTimeout(timeout);
  }

  @Override
  public void setUseCaches(boolean useCaches) {
    if (urlConnection == null) {
      return;
    }
    urlConnection.setUseCaches(useCaches);
  }

  @Override
  public void update(HTTPRequest httpRequest) throws IOException {
    if (urlConnection == null) {
      Log.w(TAG, "urlConnection is null."
          + "Unable to complete operation.");
      return;
    }
    if (!TextUtils.isEmpty(httpRequest.getAcceptEncoding())) {
      urlConnection.setRequestProperty("Accept-Encoding", httpRequest.getAcceptEncoding());
    }
    urlConnection.setRequestProperty("Content-Type", httpRequest.getBody().getContentType());
    urlConnection.setInstanceFollowRedirects(true);
    urlConnection.connect();
    OutputStream os = null;
    try {
      os = urlConnection.getOutputStream();
      httpRequest.getBody().readBytes(os, httpRequest.getWriteListener());
      os.flush();
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException(e);
    } finally {
      if (os != null) {
        os.close();
      }
    }
  }

}
