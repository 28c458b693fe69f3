/*
 * Callbacks for one download: progress as a percentage, a failure with its error, or success with
 * the saved file.
 */
package com.garbelix.operations.migrate.utils.share.download;

import com.garbelix.operations.migrate.error.GPCException;

import java.io.File;

public interface ResourceDownloadListener {
    void onDownloadProgress(float percent);

    void onFailure(GPCException e);

    void onSuccess(File file);
}
