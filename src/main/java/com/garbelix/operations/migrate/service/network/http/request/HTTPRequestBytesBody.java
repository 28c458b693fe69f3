/*
 * Request body backed by an in-memory byte array, written in a single call.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import java.io.OutputStream;

public class HTTPRequestBytesBody extends HTTPRequestBody {

  private byte[] content;

  /**
   * Copies the array so later changes to the caller's array do not alter the body; a null array
   * throws NullPointerException.
   */
  public HTTPRequestBytesBody(byte[] content) {
    this.content = new byte[content.length];
    System.arraycopy(content, 0, this.content, 0, content.length);
  }

  @Override
  public long length() {
    if (content != null) {
      return content.length;
    }
    return 0L;
  }

  @Override
  public void readBytes(OutputStream os, HTTPRequestWriteListener writeListener) throws Exception {
    // The listener is ignored, so no start or progress callbacks occur.
    os.write(content);
  }

  public HTTPRequestBytesBody(HTTPRequestBytesBody body) {
    super(body);
    this.content = new byte[body.content.length];
    System.arraycopy(body.content, 0, this.content, 0, body.content.length);
  }
}
