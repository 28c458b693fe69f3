/*
 * Holds process-wide runtime flags and the latest gateway sync configuration in an eager
 * singleton, and publishes that configuration through the modules' notification center. A
 * configuration set before the modules finish initialising is stored and then posted from
 * onInitFinish. One set afterwards is posted immediately, so it reaches listeners in either order.
 * The other lifecycle callbacks do nothing.
 */
package com.garbelix.operations.base;

import android.content.Context;

import com.garbelix.operations.helper.GPCSyncConfigration;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.notification.Notification;
import com.garbelix.operations.migrate.utils.modules.Module;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;

public class RunningTimeConfiguration implements Module {

    private static final String TAG = "RunningTimeConfiguratio";
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final RunningTimeConfiguration ourInstance = new RunningTimeConfiguration();
    
    public boolean isTSHDialogModel = false;
    public boolean isIntentModel = false;
    public GPCSyncConfigration sSyncConfigration;

    public static RunningTimeConfiguration getInstance() {
        return ourInstance;
    }

    private RunningTimeConfiguration() {
    }

    @Override
    public void onPreInit(Context application, Configuration configuration) {
    }

    @Override
    public void onInitFinish() {
        // Nothing is posted until syncConfigration has stored a value.
        if (sSyncConfigration == null) {
            return;
        }
        Notification notification = new Notification("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1", sSyncConfigration);
        ModulesManager.notificationCenter().postNotification(notification);
    }

    /**
     * Always replaces the stored value, null included; once modules are initialised, even a null
     * value is posted.
     */
    public void syncConfigration(GPCSyncConfigration sSyncConfigration) {
        this.sSyncConfigration = sSyncConfigration;
        if (ModulesManager.isInited()) {
            Notification notification = new Notification("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1", this.sSyncConfigration);
            ModulesManager.notificationCenter().postNotification(notification);
        }

    }


    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onIGXIdChange(String oldIGXId, String newIGXId) {
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {
    }

    @Override
    public void onDestroy() {
    }

}
