/*
 * Returns a new FileCache for each kind of update, rooted at the matching directory from the path
 * module. Each call builds a fresh instance, and ModulesManager.onCreate must have run first or
 * the path module is null.
 */
package com.garbelix.operations.migrate.utils.modules.cache;

import com.garbelix.operations.migrate.utils.modules.ModulesManager;

/**
 * File caches kept under the path module's per-module folders.
 */
public class CacheModule {

    public ICache createCommunityUpdateCache() {
        return new FileCache(ModulesManager.pathModule().getCommunityUpdateCachePath());
    }

    public ICache createTSHUpdateCache() {
        return new FileCache(ModulesManager.pathModule().getTSHUpdateCachePath());
    }

    public ICache createLiveChatUpdateCache() {
        return new FileCache(ModulesManager.pathModule().getLiveChatUpdateCachePath());
    }

    /**
     * Returns the same FileCache type, but through its callback interface instead of the blocking
     * one.
     */
    public ICacheAsync createValvaVikUpdateCache() {
        return new FileCache(ModulesManager.pathModule().getValvaVikUpdateCachePath());
    }
}
