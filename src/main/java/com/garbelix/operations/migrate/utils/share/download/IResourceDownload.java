/*
 * Contract for fetching a URL into a save directory, with progress and result reported to a
 * listener, plus a teardown call.
 */
package com.garbelix.operations.migrate.utils.share.download;

public interface IResourceDownload {
    void downloadFile(String url, String saveDir, ResourceDownloadListener listener);

    void onDestroy();
}
