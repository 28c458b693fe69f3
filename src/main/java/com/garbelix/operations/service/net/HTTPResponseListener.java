/*
 * Callbacks for one HTTP call: progress, a failure with its exception, or the response body.
 */
package com.garbelix.operations.service.net;

public interface HTTPResponseListener {
    void onProgress(float progress);

    void onFailure(Exception e);

    void onResponse(String response);
}
