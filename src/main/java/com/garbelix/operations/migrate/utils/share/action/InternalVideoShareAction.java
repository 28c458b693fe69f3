package com.garbelix.operations.migrate.utils.share.action;

import android.content.Context;

import com.garbelix.operations.migrate.utils.modules.PathModule;

import java.io.File;

/**
 * Video sharing does nothing: no save directory and an empty execute.
 */
public class InternalVideoShareAction extends BaseShareAction{
    public InternalVideoShareAction(PathModule.FileProviderEntity fileProviderEntity) {
        super(fileProviderEntity);
    }

    @Override
    public String allowShareDirectory() {
        // Null directory leaves the choice of save location to the downloader.
        return null;
    }

    @Override
    public void execute(Context context, File file) {
    }
}
