package com.garbelix.operations.service;

import com.garbelix.operations.service.upload.bean.UploadFileInfoJ;

import java.util.HashMap;

/**
 * Runnable submitted by uploadFileForCommunity; it fetches a community upload token before any
 * upload begins.
 */
class CommunityUploadTask implements Runnable {

    final UploadResourceService owner;
    final String appId;
    final String appKey;
    final UploadResourceService.OnUploadResourceListener listener;
    final HashMap<String, UploadFileInfoJ> uploadFileInfoMap;
    final String folder;

    /**
     * The service passes cloudStorageToken as appId and cloudStorageUid as appKey.
     */
    CommunityUploadTask(UploadResourceService owner,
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
        // This returns immediately; the upload continues in CommunityTokenCallback.
        owner.service.getCommunityUploadToken(appId, appKey, new CommunityTokenCallback(this));
    }
}
