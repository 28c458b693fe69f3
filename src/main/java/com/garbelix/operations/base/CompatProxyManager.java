/*
 * Forwards identity and web-token requests through a fixed delegate that wraps whatever proxy the
 * host installs with setProxy. Each delegate method calls the installed proxy when there is one,
 * and otherwise falls back to a default: an empty string, or a "-1" completion for the token
 * request. The same fallback applies when the installed proxy throws, so the host's exceptions are
 * logged rather than reaching callers. The shared instance is created lazily under a class lock.
 */
package com.garbelix.operations.base;

import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.utils.LogUtils;

public class CompatProxyManager {

  private static final String TAG = "CompactProxyManager";

  public OperationsCompatProxy outsideProxy;
  /**
   * This field is never null, so getProxy always returns this wrapper; whether the proxy is usable
   * depends on the ids it hands back.
   */
  public OperationsCompatProxy proxy = new OperationsCompatProxy() {

    @Override
    public void getSSOTokenForWeb(OperationsCompatProxy.GetWebSSOTokenListener listener) {
      try {
        if (outsideProxy != null) {
          outsideProxy.getSSOTokenForWeb(listener);
          return;
        }
      } catch (Exception e) {
        LogUtils.e(TAG, "proxy getSSOTokenForWeb error.", e);
      }
      // Reached both when no proxy is installed and when the installed one throws, so the listener
      // is still completed with "-1" and an empty token.
      listener.onComplete("-1", "");
    }

    @Override
    public String getUserId() {
      try {
        if (outsideProxy != null) {
          return outsideProxy.getUserId();
        }
      }catch (Exception e){
        LogUtils.e(TAG, "proxy getUserId error." , e);
      }
      return "";
    }

    @Override
    public String getGameId() {
      try {
        if (outsideProxy != null) {
          return outsideProxy.getGameId();
        }
      }catch (Exception e){
        LogUtils.e(TAG, "proxy getGameId error." , e);
      }
      return "";
    }

    @Override
    public String getSecretKey() {
      try {
        if (outsideProxy != null) {
          return outsideProxy.getSecretKey();
        }
      }catch (Exception e){
        LogUtils.e(TAG, "proxy getSecretKey error." , e);
      }
      return "";
    }
  };


  public OperationsCompatProxy getProxy() {
    return proxy;
  }

  //---- single instance ----//

  private static CompatProxyManager sInstance;

  /**
   * Synchronized so that concurrent first calls still create a single instance.
   */
  public static synchronized CompatProxyManager sharedInstance() {
    if (sInstance == null) {
      sInstance = new CompatProxyManager();
    }

    return sInstance;
  }

  /**
   * Passing null restores the fallback behaviour of every delegate method.
   */
  public void setProxy(OperationsCompatProxy outsideProxy) {
    this.outsideProxy = outsideProxy;
  }
}
