/*
 * Holds a lazily created shared instance that owns the feature modules and fans each host call out
 * to them. The constructor builds LiveChat, PrimeMembership, GameCommunity and TSHybrid objects
 * and fills modules, which the notification, link-message and notification-toggle methods walk in
 * order, logging and skipping any module that throws. initWithConfig drives ModulesManager through
 * onDestroy (only on a repeat call), onCreate and onPreInit on the calling thread, then
 * onAsyncInit and onInitSDKFinish on a background task. The Configuration proxy reads
 * CompatProxyManager whenever it is asked, so setProxy affects every later game id and secret key
 * lookup.
 */
package com.garbelix.operations;

import android.app.Application;

import com.garbelix.gamecommunity.GameCommunity;
import com.garbelix.livechat.LiveChat;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.base.RunningTimeConfiguration;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.familyurl.FamilyUrlManager;
import com.garbelix.operations.migrate.utils.SDKTask;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.sdk.BuildConfig;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.operations.utils.SDKVersion;
import com.garbelix.primemembership.PrimeMembership;
import com.garbelix.tsh.TSHybrid;
import com.garbelix.tsh.base.TSHybridModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OperationsSDK {

    private static final String TAG = "OperationsSDK";

    /**
     * Broadcast methods visit modules in this list order, and the constructor clears and refills
     * it.
     */
    public List<OperationsSDKModule> modules = new ArrayList<>();

    public SDKVersion version = new SDKVersion(BuildConfig.SDK_VERSION_NAME, BuildConfig.SDK_VERSION_CODE);

    /**
     * Created on the first sharedInstance call and never reset afterwards.
     */
    private static OperationsSDK sInstance;

    /**
     * Becomes true at the end of initWithConfig, once the background task has been queued rather
     * than when it finishes. initJudge checks it, and initWithConfig uses it to tear down a
     * previous run.
     */
    private boolean isInit = false;

    public LiveChat liveChat;
    public PrimeMembership primeMembership;
    public GameCommunity gameCommunity;
    public TSHybrid tsHybrid;

    /**
     * Because the constructor is public, instances besides the shared one can exist, and each
     * constructor call builds its own module objects.
     */
    public OperationsSDK() {
        LogUtils.i(TAG, "OperationsSDK :" + version.getCodebaseVersionName());

        liveChat = new LiveChat();
        primeMembership = new PrimeMembership();
        gameCommunity = new GameCommunity();

        tsHybrid = new TSHybrid();

        modules.clear();
        modules.add(liveChat);
        modules.add(primeMembership);
        // A new TSHybridModule is registered here instead of the tsHybrid field, so broadcast
        // calls reach this module while ticketService returns the separate TSHybrid.
        modules.add(new TSHybridModule());
        modules.add(gameCommunity);
    }

    /**
     * When init has not run, it only logs an error. It never throws, so every caller carries on
     * regardless.
     */
    private void initJudge() {
        if(isInit) {
            return;
        }
        LogUtils.e(TAG, "OperationsSDK not init");
    }

    /**
     * Being synchronized means concurrent first calls still create only one instance.
     */
    public static synchronized OperationsSDK sharedInstance() {
        if (sInstance == null) {
            sInstance = new OperationsSDK();
        }
        return sInstance;
    }

    public boolean didReceiveLinkOneMessage(
            int category,
            String payload
    ) {
        LogUtils.i(TAG, "didReceiveLinkOneMessage");
        LogUtils.i(TAG, "category:" + category + ", payload:" + payload);
        initJudge();
        boolean ret = false;
        for(OperationsSDKModule module : modules) {
            try {
                // The non-short-circuit OR lets every module see the message even after one has
                // returned true. The result is true if any module handled it: results false, true,
                // false, false give true. A module that throws counts as false.
                ret |= module.didReceiveLinkOneMessage(category, payload);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return ret;
    }

    public boolean didReceiveRemoteNotifications(
            Application application,
            Map<String, String> map,
            OperationsSDKNotificationConfig config
    ) {
        LogUtils.i(TAG, "didReceiveRemoteNotifications Map");
        initJudge();
        boolean ret = false;
        for(OperationsSDKModule module : modules) {
            try {
                // Uses the same fan-out and OR rule as didReceiveLinkOneMessage, but for a
                // map-shaped payload.
                ret |= module.didReceiveRemoteNotifications(application, map, config);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return ret;
    }

    public boolean didReceiveRemoteNotifications(
            Application application,
            JSONObject jsonObject,
            OperationsSDKNotificationConfig config
    ) {
        LogUtils.i(TAG, "didReceiveRemoteNotifications JSONObject");
        initJudge();
        boolean ret = false;
        for(OperationsSDKModule module : modules) {
            try {
                // Uses the same fan-out for a JSON-shaped payload.
                ret |= module.didReceiveRemoteNotifications(application, jsonObject, config);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return ret;
    }

    public LiveChat liveChat() {
        LogUtils.d(TAG, "liveChat");
        initJudge();
        return liveChat;
    }

    public PrimeMembership primeMembership() {
        LogUtils.d(TAG, "primeMembership");
        initJudge();
        return primeMembership;
    }

    public GameCommunity gameCommunity() {
        LogUtils.d(TAG, "gameCommunity");
        initJudge();
        return gameCommunity;
    }

    public TSHybrid ticketService() {
        LogUtils.d(TAG, "ticketService");
        initJudge();
        return tsHybrid;
    }

    /**
     * Behaves the same as initWithConfig with a null family config text.
     */
    public void init(final OPSOnPreparedListener preparedListener) {
        initWithConfig(null, preparedListener);
    }

    /**
     * Being synchronized stops two inits from interleaving the ModulesManager lifecycle calls. A
     * repeat call destroys the earlier module state first, so calling it twice reinitialises
     * instead of being ignored.
     */
    public synchronized void initWithConfig(
            String familyConfTxt,
            final OPSOnPreparedListener preparedListener
    ) {
        LogUtils.i(TAG, "initWithConfig");
        if(isInit) {
            LogUtils.d(TAG, "OperationsSDK is inited");
            ModulesManager.onDestroy();
            isInit = false;
        }
        ModulesManager.onCreate();

        Configuration configuration = new Configuration();
        configuration.setFamilyConfTxt(familyConfTxt);
        // Both getters look up CompatProxyManager on each call, so a proxy set after init is still
        // seen. With no proxy set, both return null.
        Configuration.ConfigurationProxy proxy = new Configuration.ConfigurationProxy() {
            @Override
            public String getGameId() {
                return CompatProxyManager.sharedInstance().getProxy() == null ? null :  CompatProxyManager.sharedInstance().getProxy().getGameId();
            }

            @Override
            public String getSecretKey() {
                return CompatProxyManager.sharedInstance().getProxy() == null ? null :  CompatProxyManager.sharedInstance().getProxy().getSecretKey();
            }
        };
        configuration.setProxy(proxy);
        // Passes the Application stored by OperationsSDKApplication.onApplicationCreate, which is
        // null until that has run.
        ModulesManager.onPreInit(OperationsSDKApplication.sApplication, configuration);

        // The two async steps run off the calling thread, in this order, and initWithConfig
        // returns before they finish.
        new SDKTask().excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Object>() {
            @Override
            public Object run() throws Exception {
                ModulesManager.onAsyncInit();
                ModulesManager.onInitSDKFinish();
                return null;
            }
        }, new SDKTask.SDKTaskResultListener<Object>() {
            @Override
            public void onResult(GPCException e, Object o) {
                // The listener receives the same exception object whether or not an error
                // occurred, so it has to check isOccurred itself.
                if(e.isOccurred()) {
                    LogUtils.e(TAG, "", e);
                }
                if(preparedListener != null) {
                    preparedListener.onPrepared(e);
                }
            }
        });
        // Because this is set as soon as the task is queued, accessor calls stop logging "not
        // init" while async init may still be running.
        isInit = true;
    }

    public void setNotificationsEnabledInGame(boolean notificationsEnabledInGame) {
        LogUtils.i(TAG, "setNotificationsEnabledInGame:" + notificationsEnabledInGame);
        initJudge();
        // An exception in one module does not stop the remaining modules from being told.
        for(OperationsSDKModule module : modules) {
            try {
                module.setNotificationsEnabledInGame(notificationsEnabledInGame);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }

    public void setConfFileName(String confFileName) {
        LogUtils.i(TAG, "setConfFileName:" + confFileName);
        // Writes a shared static field directly, with no initJudge check.
        FamilyUrlManager.S_CONF_FILE_NAME = confFileName;
    }

    public void setIntentModel(boolean intentModel) {
        LogUtils.i(TAG, "setIntentModel:" + intentModel);
        // Stored on the RunningTimeConfiguration singleton. Without an initJudge call, it can be
        // set before init.
        RunningTimeConfiguration.getInstance().isIntentModel = intentModel;
    }

    public void setProxy(OperationsCompatProxy proxy) {
        LogUtils.i(TAG, "setProxy");
        // Also skips initJudge, so the proxy can be set before initWithConfig, whose Configuration
        // proxy reads it lazily.
        CompatProxyManager.sharedInstance().setProxy(proxy);
    }

    // version
    public SDKVersion getVersion() {
        return version;
    }

    public String getVersionName() {
        // Returns the general name, not the codebase name that the constructor logs.
        return version.getGeneralName();
    }



}
