/*
 * A download first asks the shared ResourceCacheHelper, and a hit is copied straight to the target
 * path. On a miss, the URL comes from the ops_resource row whose file_key equals the download key,
 * and the general service downloads it into the cache folder under the key's MD5 name before the
 * same copy runs. Results reach the listener as progress, success with the target path, or failure
 * with a code; with no listener set they are dropped.
 */
package storage.internal.resource.helper;

import android.database.sqlite.SQLiteDatabase;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponseHeaders;
import com.garbelix.operations.migrate.service.request.general.ILegacyServiceClient;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.Constant;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.resourcestorage.OPSResourceDownloader;
import com.garbelix.resourcestorage.listener.ResourceDownloadListener;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads an uploaded resource by its download key into a file: from the cache when it holds
 * the key, else from where the OPS_RESOURCE database says the resource is, through the cache.
 */
public class ResourceDownloadHelper implements OPSResourceDownloader {

    private static final String TAG = "ResourceDownloadHelper";

    private final SQLiteDatabase dataBase;
    private ResourceDownloadListener listener;

    public ResourceDownloadHelper(SQLiteDatabase dataBase) {
        this.dataBase = dataBase;
        // Creating the table here means findUrl works even on a database no uploader has written
        // to.
        ResourceTable.create(dataBase);
    }

    @Override
    public void setResourceDownloadListener(ResourceDownloadListener resourceDownloadListener) {
        this.listener = resourceDownloadListener;
    }

    @Override
    public void start(final String downloadKey, final String filePath) {
        final ResourceCacheHelper cache = ModulesManager.getResourceStorageModule().getResourceCacheHelper();
        // A hit also refreshes the file's modified time, which trim treats as its last use.
        File cached = cache.get(downloadKey);
        if (cached != null) {
            deliver(downloadKey, cached, filePath);
            return;
        }
        String url = ResourceTable.findUrl(dataBase, downloadKey);
        // Null both when no row has this file_key and when the matching row's url is null.
        if (url == null) {
            if (listener != null) listener.onFailure(downloadKey, Constant.ResourceStorage.RESOURCE_DOWNLOAD_FAILED_SERVER_DATA_ILLEGAL);
            return;
        }
        // The MD5 file name in the cache folder is the one cache.get looks up, so the next start
        // for this key is a hit.
        ModulesManager.serviceFactory().getGeneralService().downloadFileRequest(url, null, ResourceCacheHelper.fileName(downloadKey),
                cache.getDirectory().getPath() + File.separator, null, new ILegacyServiceClient.DownloadRequestListener() {
                    @Override
                    public void onDownloadProgress(float progress) {
                        if (listener != null) listener.onProgress(downloadKey, progress);
                    }

                    @Override
                    public void onDownloadRequestFinished(GPCException error, String response, File file, HTTPResponseHeaders headers) {
                        if (!"success".equals(response) || file == null) {
                            if (listener != null) listener.onFailure(downloadKey, Constant.ResourceStorage.RESOURCE_DOWNLOAD_FAILED_REMOTE_ERROR);
                            return;
                        }
                        // Copy before trim: trim keeps the newest files first, so the just-written
                        // file goes only if it alone exceeds capacity, and by then the copy
                        // already exists.
                        deliver(downloadKey, file, filePath);
                        cache.trim();
                    }
                });
    }

    private void deliver(String downloadKey, File from, String filePath) {
        try {
            File target = new File(filePath);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            Files.copy(from.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (listener != null) listener.onSuccess(downloadKey, filePath);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            if (listener != null) listener.onFailure(downloadKey, Constant.ResourceStorage.RESOURCE_DOWNLOAD);
        }
    }
}
