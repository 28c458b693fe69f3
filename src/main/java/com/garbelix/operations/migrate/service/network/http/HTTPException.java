/*
 * Carries an HTTPExceptionCode plus the underlying cause. It extends Throwable rather than
 * Exception, so catch (Exception e) does not catch it.
 */
package com.garbelix.operations.migrate.service.network.http;

public class HTTPException extends Throwable {

  private HTTPExceptionCode error;

  public HTTPException(HTTPExceptionCode error, String errorMsg) {
    super(new Exception(errorMsg));
    this.error = error;
  }

  public HTTPException(HTTPExceptionCode error, Throwable e) {
    super(e);
    this.error = error;
  }

  public HTTPExceptionCode getError() {
    return error;
  }

  public Throwable getThrowable() {
    return this.getCause();
  }

  public void setError(HTTPExceptionCode error) {
    this.error = error;
  }
}
