/*
 * Holds device and user identifier strings in one process-wide instance that takes part in the
 * module lifecycle. onPreInit stores the context and configuration, onAsyncInit marks the manager
 * ready, and onDestroy blanks the identifiers and clears the ready flag. Identifier values come in
 * only through the public setters, and getUIID is the one read path, gated by the ready flag.
 */
package com.garbelix.operations.migrate;

import android.content.Context;

import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.modules.Module;

public class IdsManager implements Module {
    private static final String TAG = "IdsManager";
    /**
     * Gate for getUIID. It is set by onAsyncInit or setHasInited and cleared by onDestroy.
     */
    private boolean hasInited = false;
    /**
     * sharedInstance creates this lazily, and the class-level synchronized keeps racing threads
     * from creating two.
     */
    private static IdsManager sInstance;
    private Context context;
    public Configuration configuration;
    private String UIIDstr;
    private String ADIDstr;
    private String UUIDstr;
    private String OAIDstr;

    private IdsManager() {
    }

    public static synchronized IdsManager sharedInstance(){
        if (sInstance == null) {
            sInstance = new IdsManager();
        }
        return sInstance;
    }

    public String getUIID(){
        // Before init this returns "" rather than null. The RuntimeException is only handed to the
        // log to record the caller's stack; it is never thrown. After init it returns whatever
        // setUIIDstr stored, which is still null if no setter has run.
        if (!hasInited) {
            Log.e(TAG, "", new RuntimeException("Please init IdsManager"));
            return "";
        } else {
            return UIIDstr;
        }
    }

    public boolean isHasInited() {
        return hasInited;
    }

    @Override
    public void onPreInit(Context context, Configuration conf) {
        // conf is dereferenced here, so a null configuration throws before the context or
        // configuration is stored.
        Log.d(TAG, "onPreInit isOAIDEnabled:" + conf.isOAIDEnabled());
        this.context = context;
        configuration = conf;
    }

    @Override
    public void onAsyncInit() {
        // Repeat calls leave the flag set.
        if(!hasInited) {
            hasInited = true;
        }
    }

    @Override
    public void onDestroy() {
        // Identifiers become "" rather than null, so values read after destroy are empty strings.
        UIIDstr = "";
        ADIDstr = "";
        UUIDstr = "";
        OAIDstr = "";
        hasInited = false;
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onIGXIdChange(String oldIGXId, String newIGXId) {

    }


    public void setADIDstr(String ADIDstr) {
        this.ADIDstr = ADIDstr;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setHasInited(boolean hasInited) {
        this.hasInited = hasInited;
    }

    public void setOAIDstr(String OAIDstr) {
        this.OAIDstr = OAIDstr;
    }

    public void setUIIDstr(String UIIDstr) {
        this.UIIDstr = UIIDstr;
    }

    public void setUUIDstr(String UUIDstr) {
        this.UUIDstr = UUIDstr;
    }
}
