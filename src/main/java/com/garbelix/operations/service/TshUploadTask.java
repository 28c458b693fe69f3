/*
 * Runnable submitted by the service for a TSH upload. It carries the request inputs and, when run,
 * asks the storage service for a TSH upload token. The token's callback continues the flow.
 */
package com.garbelix.operations.service;

import com.garbelix.operations.service.upload.bean.UploadFileInfoJ;

import java.util.HashMap;

class TshUploadTask implements Runnable {

    final UploadResourceService owner;
    final String userId;
    final String ssoToken;
    final UploadResourceService.OnUploadResourceListener listener;
    /**
     * Kept by reference from the caller and read later by uploadFile.
     */
    final HashMap<String, UploadFileInfoJ> uploadFileInfoMap;
    final String folder;

    TshUploadTask(UploadResourceService owner,
                  String userId,
                  String ssoToken,
                  UploadResourceService.OnUploadResourceListener listener,
                  HashMap<String, UploadFileInfoJ> uploadFileInfoMap,
                  String folder) {
        this.owner = owner;
        this.userId = userId;
        this.ssoToken = ssoToken;
        this.listener = listener;
        this.uploadFileInfoMap = uploadFileInfoMap;
        this.folder = folder;
    }

    @Override
    public void run() {
        // The callback receives this task so it can reach all the stored inputs.
        owner.service.getTSHUploadToken(userId, ssoToken, new TshTokenCallback(this));
    }
}
