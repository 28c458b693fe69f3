/*
 * Downloads a resource to a directory, first checking a DownloadResourceManager keyed by URL. On a
 * cache hit the listener succeeds at once. Otherwise the general service client downloads the
 * file, and on success stores it under the URL before notifying. Progress is forwarded as it
 * arrives.
 */
package com.garbelix.operations.migrate.utils.share.download;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseHeaders;
import com.garbelix.operations.migrate.service.request.general.ILegacyServiceClient;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.Constant;
import com.garbelix.operations.utils.LogUtils;

import java.io.File;
import java.util.Map;

/***
 * @Description downloads share resources, reusing cached files
 */
public class ResourceDownloadImpl implements IResourceDownload {
    private static final String TAG = "ResourceDownloadImpl";

    private ILegacyServiceClient service;
    private DownloadResourceManager downloadResourceManager;

    public ResourceDownloadImpl() {
        // Fetched once, so every download from this instance goes through the same client.
        this.service = ModulesManager.serviceFactory().getGeneralService();
        this.downloadResourceManager = new DownloadResourceManager();
    }

    @Override
    public void downloadFile(String resourceUrl,String savePath, final ResourceDownloadListener listener) {
        // Without a listener no download is started at all.
        if(listener == null){
            return;
        }

        LogUtils.d(TAG,"downloadImage url:"+resourceUrl);
        File localCacheFile = downloadResourceManager.get(resourceUrl);
        // A hit calls onSuccess before returning, on the caller's thread. The savePath is not
        // checked, so a file cached from another directory is returned as is.
        if(localCacheFile != null){
            LogUtils.d(TAG,"downloadImage by cache,cache id: +"+localCacheFile.getPath());
            listener.onSuccess(localCacheFile);
            return;
        }

        // The file name is the text after the last '/'. For example, "a/b/pic.png?v=2" becomes
        // "pic.png?v=2", and a URL with no '/' is used whole.
        final String imageName = resourceUrl.substring(resourceUrl.lastIndexOf("/") + 1);
        LogUtils.d(TAG,"really downloadImage fileName:"+imageName);

        service.downloadFileRequest(resourceUrl, null, imageName, savePath, new HTTPRequestHeadersDelegate() {
            @Override
            public Map<String, String> getHeaders() {
                return null;
            }
        }, new ILegacyServiceClient.DownloadRequestListener() {
            @Override
            public void onDownloadRequestFinished(GPCException exception, String responseString, File file, HTTPResponseHeaders headers) {
                LogUtils.d(TAG,"download responseString:"+responseString);
                // Only the exact string "success" counts. Anything else, null included, goes to
                // onFailure.
                if ("success".equals(responseString)) {
                    // Stored before the callback, so the file stays cached even if the listener
                    // throws. That exception is caught so it does not reach the service client.
                    downloadResourceManager.put(resourceUrl,file);
                    try {
                        listener.onSuccess(file);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                    }
                } else {
                    try {
                        // The remote-error code wraps the underlying exception, which may be null.
                        listener.onFailure(GPCException.exception(Constant.ResourceStorage.RESOURCE_DOWNLOAD_FAILED_REMOTE_ERROR, null, null, exception));
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                    }
                }
            }

            @Override
            public void onDownloadProgress(float progressValue) {
                // Not wrapped like the other callbacks, so an exception from the listener here
                // propagates into the service client.
                listener.onDownloadProgress(progressValue);
            }
        });
    }

    @Override
    public void onDestroy() {
        downloadResourceManager.clear();
    }
}
