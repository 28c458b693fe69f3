/*
 * Request body that streams a file from disk in 1024-byte chunks, reporting start and cumulative
 * progress to an optional listener.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import com.garbelix.operations.migrate.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HTTPRequestFileBody extends HTTPRequestBody {

  private static final String TAG = "HTTPRequestFileBody";
  private File content;

  public HTTPRequestFileBody(File content) {
    this.content = content;
  }

  @Override
  public long length() {
    return content.length();
  }

  @Override
  public void readBytes(OutputStream os, HTTPRequestWriteListener writeListener)
      throws Exception {
    InputStream is = null;
    try {
      if (writeListener != null) {
        try {

          // Listener failures are logged and swallowed, so a faulty listener cannot abort the
          // upload.
          writeListener.onStart();
        } catch (Exception e) {
          Log.e(TAG, "", e);
        }
      }
      // Length is read once before streaming; with a 2500-byte file and full reads, progress
      // arrives as 1024, 2048 and then 2500 of 2500.
      long contentLength = this.content.length();
      is = new FileInputStream(this.content);
      byte[] buffer = new byte[1024];
      int len;
      long byteTotal = 0;
      while ((len = is.read(buffer)) != -1) {
        os.write(buffer, 0, len);
        byteTotal += len;
        if (writeListener != null) {
          try {
            writeListener.onProgress(byteTotal, contentLength);
          } catch (Exception e) {
            Log.e(TAG, "", e);
          }
        }
      }
    } finally {
      // Only the file stream is closed here; the output stream belongs to the caller.
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          Log.e(TAG, "", e);
        }
      }
    }

  }

  /**
   * The copy shares the same File, so both bodies read the same path.
   */
  public HTTPRequestFileBody(HTTPRequestFileBody body) {
    super(body);
    this.content = body.content;
  }
}
