/*
 * Runnable that the service submits to its network executor for a community upload. It carries the
 * request inputs and, when run, asks the storage service for a community upload token. The token
 * callback continues the flow.
 */
package com.garbelix.operations.service;

import com.garbelix.operations.service.upload.bean.UploadFileInfoJ;

import java.util.HashMap;

class CommunityUploadTask implements Runnable {

    final UploadResourceService owner;
    final String userId;
    final String ssoToken;
    final UploadResourceService.OnUploadResourceListener listener;
    /**
     * Held by reference from the caller and read later by uploadFile; nothing here copies it.
     */
    final HashMap<String, UploadFileInfoJ> uploadFileInfoMap;
    final String folder;

    CommunityUploadTask(UploadResourceService owner,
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
        // The callback gets this task so it can reach the owner, listener, files and folder.
        owner.service.getCommunityUploadToken(userId, ssoToken, new CommunityTokenCallback(this));
    }
}
