/*
 * Base for modules that only need the Context passed to onPreInit. Every other lifecycle and
 * id-change callback is empty, so a subclass overrides just the steps it uses.
 */
package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;

/**
 * A module that only needs the init context; the other lifecycle steps do nothing.
 */
abstract class BaseModule implements Module {

    /**
     * Null until onPreInit runs, so a subclass that reads it earlier, such as from its
     * constructor, gets null.
     */
    protected Context context;

    @Override
    public void onPreInit(Context context, Configuration configuration) {
        this.context = context;
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {
    }

    @Override
    public void onIGXIdChange(String oldIGXId, String newIGXId) {
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {
    }
}
