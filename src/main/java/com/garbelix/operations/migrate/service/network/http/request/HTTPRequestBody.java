/*
 * Base for request bodies: subclasses report a length and write their bytes to a stream,
 * optionally reporting progress to a listener, and the content type defaults to form-urlencoded.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import java.io.OutputStream;

public abstract class HTTPRequestBody {


  public String contentType = "application/x-www-form-urlencoded";

  public abstract long length();

  public abstract void readBytes(OutputStream os, HTTPRequestWriteListener writeListener)
      throws Exception;

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public HTTPRequestBody(HTTPRequestBody body) {
    this.contentType = body.contentType;
  }

  public HTTPRequestBody() {
  }
}
