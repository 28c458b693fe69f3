package com.garbelix.operations.migrate.utils.share.action;

import com.garbelix.operations.migrate.utils.modules.PathModule;

/**
 * A share action tied to one file provider: where its files are saved and under which authority
 * they are shared.
 */
public abstract class BaseShareAction implements IShareAction {

    /**
     * Protected and not final, so subclasses can use or replace the provider after construction.
     */
    protected PathModule.FileProviderEntity fileProviderEntity;

    public BaseShareAction(PathModule.FileProviderEntity fileProviderEntity) {
        this.fileProviderEntity = fileProviderEntity;
    }
}
