package com.garbelix.operations.service;

import com.garbelix.operations.service.upload.bean.UploadFileInfoJ;

import java.util.HashMap;

/**
 * Runnable submitted by uploadFileForTSH; it fetches a TSH upload token and then hands the files
 * to the owner for upload.
 */
class TshUploadTask implements Runnable {

    final UploadResourceService owner;
    final String appId;
    final String appKey;
    final UploadResourceService.OnUploadResourceListener listener;
    final HashMap<String, UploadFileInfoJ> uploadFileInfoMap;
    final String folder;

    /**
     * The service passes cloudStorageToken as appId and cloudStorageUid as appKey.
     */
    TshUploadTask(UploadResourceService owner,
                  String appId,
                  String appKey,
                  UploadResourceService.OnUploadResourceListener listener,
                  HashMap<String, UploadFileInfoJ> uploadFileInfoMap,
                  String folder) {
        this.owner = owner;
        this.appId = appId;
        this.appKey = appKey;
        this.listener = listener;
        this.uploadFileInfoMap = uploadFileInfoMap;
        this.folder = folder;
    }

    @Override
    public void run() {
        // This only starts the token request; the upload continues in TshTokenCallback.
        owner.service.getTSHUploadToken(appId, appKey, new TshTokenCallback(this));
    }
}
