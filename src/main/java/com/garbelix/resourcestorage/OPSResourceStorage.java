/*
 * Static entry points for resource storage, each forwarding to the module returned by
 * ModulesManager.getResourceStorageModule(). Cache clearing and capacity go to that module's cache
 * helper, while downloaders and uploaders come from its factory methods.
 */
package com.garbelix.resourcestorage;

import android.app.Activity;

import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.resourcestorage.bean.OPSUploadScene;

public class OPSResourceStorage {
    public static void cleanCache() {
        ModulesManager.getResourceStorageModule().getResourceCacheHelper().clear();
    }

    public static OPSResourceDownloader getDownloader() {
        return ModulesManager.getResourceStorageModule().createResourceDownloadHelper();
    }

    /**
     * Same as the three-argument form, with a null upload key.
     */
    public static OPSResourceUploader getUploader(Activity context, OPSUploadScene sceneID) {
        return getUploader(context, sceneID, null);
    }

    /**
     * The context, scene and key, null included, are passed unchanged to the module's
     * createUploader.
     */
    public static OPSResourceUploader getUploader(Activity context, OPSUploadScene sceneID, String uploadKey) {
        return ModulesManager.getResourceStorageModule().createUploader(context, sceneID, uploadKey);
    }

    public static void setCapacity(int capacity) {
        ModulesManager.getResourceStorageModule().getResourceCacheHelper().setCapacity(capacity);
    }
}
