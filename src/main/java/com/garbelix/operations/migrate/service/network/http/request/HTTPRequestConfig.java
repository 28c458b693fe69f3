/*
 * Per-request connection settings: connect and read timeouts, input, output and cache flags, and a
 * retry flag. The config and its Builder start from the same defaults. newBuilder followed by
 * build yields a separate object, so changing the copy never affects the source.
 */
package com.garbelix.operations.migrate.service.network.http.request;

public class HTTPRequestConfig {

  /**
   * Milliseconds: 15 * 1000 gives 15000, a 15-second limit, and the read timeout below uses the
   * same value.
   */
  private int connectTimeOut = 15 * 1000;
  private int readTimeOut = 15 * 1000;
  private boolean doInput = true;
  private boolean doOutput = true;
  private boolean useCaches = true;
  private boolean shouldRetry = true;

  public int getConnectTimeOut() {
    return connectTimeOut;
  }

  public int getReadTimeOut() {
    return readTimeOut;
  }

  public boolean isDoInput() {
    return doInput;
  }

  public boolean isDoOutput() {
    return doOutput;
  }

  public boolean isShouldRetry() {
    return shouldRetry;
  }

  public boolean isUseCaches() {
    return useCaches;
  }

  public Builder newBuilder() {
    return new Builder(this);
  }

  public void setConnectTimeOut(int connectTimeOut) {
    this.connectTimeOut = connectTimeOut;
  }

  public void setDoInput(boolean doInput) {
    this.doInput = doInput;
  }

  public void setDoOutput(boolean doOutput) {
    this.doOutput = doOutput;
  }

  public void setReadTimeOut(int readTimeOut) {
    this.readTimeOut = readTimeOut;
  }

  public void setShouldRetry(boolean shouldRetry) {
    this.shouldRetry = shouldRetry;
  }

  public void setUseCaches(boolean useCaches) {
    this.useCaches = useCaches;
  }

  /**
   * Defaults match the outer class's, so new Builder().build() equals a freshly constructed
   * config.
   */
  public static class Builder {

    private int connectTimeOut = 15 * 1000;
    private int readTimeOut = 15 * 1000;
    private boolean doInput = true;
    private boolean doOutput = true;
    private boolean useCaches = true;
    private boolean shouldRetry = true;

    public Builder() {
    }

    /**
     * Copies every field, so build on an unchanged builder yields an equal but separate config.
     */
    public Builder(HTTPRequestConfig requestConfig) {
      this.connectTimeOut = requestConfig.connectTimeOut;
      this.readTimeOut = requestConfig.readTimeOut;
      this.doOutput = requestConfig.doOutput;
      this.doInput = requestConfig.doInput;
      this.useCaches = requestConfig.useCaches;
      this.shouldRetry = requestConfig.shouldRetry;
    }

    /**
     * Writes fields directly on a new instance, bypassing the setters.
     */
    public HTTPRequestConfig build() {
      HTTPRequestConfig requestConfig = new HTTPRequestConfig();
      requestConfig.connectTimeOut = this.connectTimeOut;
      requestConfig.readTimeOut = this.readTimeOut;
      requestConfig.doOutput = this.doOutput;
      requestConfig.doInput = this.doInput;
      requestConfig.useCaches = this.useCaches;
      requestConfig.shouldRetry = this.shouldRetry;
      return requestConfig;
    }

    /**
     * Values are stored as given with no range check; zero or negative values pass through
     * unchanged.
     */
    public Builder connectTimeOut(int connectTimeOut) {
      this.connectTimeOut = connectTimeOut;
      return this;
    }

    public Builder doInput(boolean doInput) {
      this.doInput = doInput;
      return this;
    }

    public Builder doOutput(boolean doOutput) {
      this.doOutput = doOutput;
      return this;
    }

    public Builder readTimeOut(int readTimeOut) {
      this.readTimeOut = readTimeOut;
      return this;
    }

    public Builder shouldRetry(boolean shouldRetry) {
      this.shouldRetry = shouldRetry;
      return this;
    }

    public Builder useCaches(boolean useCaches) {
      this.useCaches = useCaches;
      return this;
    }
  }
}
