package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;

/**
 * A part of the SDK whose lifecycle ModulesManager runs: onPreInit on the init thread, then
 * onAsyncInit and onInitFinish on a worker thread; onDestroy before a re-init.
 */
public interface Module {
    /**
     * Runs before any other step; a module may keep the context for the later steps.
     */
    void onPreInit(Context context, Configuration configuration);

    void onAsyncInit();

    void onInitFinish();

    void onDestroy();

    /**
     * ModulesManager forwards onIGXIdChange to every module in list order.
     */
    void onGameIdChange(String oldGameId, String newGameId);

    void onIGXIdChange(String oldIGXId, String newIGXId);

    void onSessionIdChange(String oldSessionId, String newSessionId);
}
