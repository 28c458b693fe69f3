/*
 * Runnable submitted by the service for a live chat upload. It stores the request inputs and, when
 * run, requests a live chat upload token from the storage service. The resulting callback reads
 * these fields through the task to continue.
 */
package com.garbelix.operations.service;

import com.garbelix.operations.service.upload.bean.UploadFileInfoJ;

import java.util.HashMap;

class LiveChatUploadTask implements Runnable{

    final UploadResourceService owner;
    final String userId;
    final String ssoToken;
    final UploadResourceService.OnUploadResourceListener listener;
    /**
     * Kept by reference from the caller and read later by uploadFile.
     */
    final HashMap<String, UploadFileInfoJ> uploadFileInfoMap;
    final String folder;

    LiveChatUploadTask(UploadResourceService owner,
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
        // userId and ssoToken go to the token request; the other fields are used only after the
        // token arrives.
        owner.service.getLiveChatUploadToken(
                userId,
                ssoToken,
                new LiveChatTokenCallback(this)
        );
    }
}
