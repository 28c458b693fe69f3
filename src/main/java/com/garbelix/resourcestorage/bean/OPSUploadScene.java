package com.garbelix.resourcestorage.bean;

import com.garbelix.operations.utils.Constant;

/**
 * Where the game's resources are used; each scene uploads through its module's storage.
 */
public enum OPSUploadScene {
    /**
     * The module name passed here decides which module's storage the scene uploads through.
     */
    FEEDBACK(Constant.Modules.TSH),
    COMMUNITY(Constant.Modules.GAME_COMMUNITY),
    LIVE_CHAT(Constant.Modules.LIVE_CHAT);

    private final String moduleName;

    OPSUploadScene(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * This is a Constant.Modules value.
     */
    public String getModuleName() {
        return moduleName;
    }
}
