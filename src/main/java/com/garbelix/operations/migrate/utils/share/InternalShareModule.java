/*
 * Downloads a resource by URL and hands the resulting file to a share action that picks both the
 * save directory and how the file is shared. The Context saved in onPreInit is passed to the
 * action when the download succeeds, so onPreInit must run before shareImage. onDestroy releases
 * the downloader's cached files.
 */
package com.garbelix.operations.migrate.utils.share;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.utils.modules.Module;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.migrate.utils.modules.PathModule;
import com.garbelix.operations.migrate.utils.share.action.IShareAction;
import com.garbelix.operations.migrate.utils.share.action.InternalImageShareAction;
import com.garbelix.operations.migrate.utils.share.download.IResourceDownload;
import com.garbelix.operations.migrate.utils.share.download.ResourceDownloadImpl;
import com.garbelix.operations.migrate.utils.share.download.ResourceDownloadListener;
import com.garbelix.operations.utils.LogUtils;

import java.io.File;

public class InternalShareModule implements Module {
    private static final String TAG = "InternalShareModule";

    /**
     * Built with the module. Its constructor fetches the general service from ModulesManager,
     * which must therefore be ready when this module is created.
     */
    private IResourceDownload resourceDownload = new ResourceDownloadImpl();
    private Context context;

    /**
     * A null action does nothing. A failed download is only logged, so the caller gets no result
     * either way.
     */
    private void share(String url, IShareAction shareAction) {
        if (shareAction == null) {
            return;
        }

        resourceDownload.downloadFile(url, shareAction.allowShareDirectory(), new ResourceDownloadListener() {
            @Override
            public void onDownloadProgress(float progress) {
                LogUtils.d(TAG,"download file progress:"+progress);
            }

            @Override
            public void onFailure(GPCException e) {
                LogUtils.e(TAG,"download file error",e);
            }

            @Override
            public void onSuccess(File file) {
                LogUtils.d(TAG,"download file success :"+(file == null ? "": file.getName()));
                // The context is null if shareImage ran before onPreInit. The file may also be
                // null, which the image action ignores.
                shareAction.execute(InternalShareModule.this.context,file);
            }
        });
    }



    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onDestroy() {
        // Clears the download cache, so a later request for the same URL downloads again.
        resourceDownload.onDestroy();
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onIGXIdChange(String oldIgxId, String newIgxId) {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onPreInit(Context context, Configuration configuration) {
        this.context = context;
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    public void shareImage(String fileUrlPath){
        // One provider entity supplies both the save directory and the authority, so the
        // downloaded file lands where that provider can expose it.
        PathModule.FileProviderEntity fileProviderEntity = ModulesManager.pathModule().getShareMediaFileProvider();
        share(fileUrlPath,new InternalImageShareAction(fileProviderEntity));
    }
}
