/*
 * Shares a downloaded image through the share-media file provider: files are saved under the
 * provider's path and shared with its authority.
 */
package com.garbelix.operations.migrate.utils.share.action;

import android.content.Context;

import com.garbelix.operations.migrate.utils.modules.PathModule;
import com.garbelix.operations.utils.ShareUtils;

import java.io.File;

public class InternalImageShareAction extends BaseShareAction{

    public InternalImageShareAction(PathModule.FileProviderEntity fileProviderEntity) {
        super(fileProviderEntity);
    }

    @Override
    public String allowShareDirectory() {
        return fileProviderEntity.getPath();
    }

    @Override
    public void execute(Context context, File file) {
        // A null file, or one missing on disk (for example a cached file deleted since), is
        // skipped without notice.
        if(file == null){
            return;
        }

        if(!file.exists()){
            return;
        }
        ShareUtils.shareImage(context,fileProviderEntity.getAuthority(),file.getPath());
    }
}
