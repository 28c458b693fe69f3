/*
 * Wraps a TaksRunnable so that the result it computes can be read back after the task has run,
 * possibly on another thread.
 */
package com.garbelix.operations.migrate.service.network.http;

public class HTTPTask implements Runnable {

  public final static String TAG = "HTTPTask";
  private HTTPClientImpl.RequestResult response;
  private TaksRunnable runnable;

  public HTTPTask(TaksRunnable runnable) {
    this.runnable = runnable;

  }

  public HTTPClientImpl.RequestResult getResponse() {
    return response;
  }

  @Override
  public void run() {
    runnable.run();
    // Copied only after run finishes; getResponse returns null before then.
    response = runnable.result;
  }

  public static abstract class TaksRunnable implements Runnable {

    public HTTPClientImpl.RequestResult result;

    @Override
    public void run() {
      result = httpRequest();
    }

    public abstract HTTPClientImpl.RequestResult httpRequest();
  }
}
