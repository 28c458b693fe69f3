package com.garbelix.operations.migrate.utils.share.action;

import android.content.Context;

import com.garbelix.operations.migrate.utils.modules.PathModule;
import com.garbelix.operations.utils.ShareUtils;

import java.io.File;

/**
 * Shares a video through the share-media file provider, as InternalImageShareAction does an image.
 */
public class InternalVideoShareAction extends BaseShareAction{
    public InternalVideoShareAction(PathModule.FileProviderEntity fileProviderEntity) {
        super(fileProviderEntity);
    }

    @Override
    public String allowShareDirectory() {
        // Saved under the provider's path so the provider authority can expose it.
        return fileProviderEntity.getPath();
    }

    @Override
    public void execute(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }
        ShareUtils.shareVideo(context, fileProviderEntity.getAuthority(), file.getPath());
    }
}
