/*
 * Hooks the SDK into an Android Application at startup. It stores the Application in a static
 * field, counts started activities to track visibility, and turns on debug logging when a system
 * property names this package. It also registers a receiver for configuration-sync broadcasts,
 * creates the OperationsSDK shared instance and sets up the toast helper. The receiver parses a
 * versioned JSON payload and hands three fields to RunningTimeConfiguration through sync.
 * onApplicationCreate has to run first, because readFlag, registerBroadcastReceiver and
 * OperationsSDK.initWithConfig all read sApplication.
 */
package com.garbelix.operations;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbelix.operations.base.RunningTimeConfiguration;
import com.garbelix.operations.helper.GPCSyncConfigration;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.operations.utils.OPSToastUtils;
import com.garbelix.operations.utils.SDKBackgroundUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class OperationsSDKApplication {

    /**
     * Set in onApplicationCreate and null before that.
     */
    public static Application sApplication = null;

    private final static String TAG = "OPSSDKApplication";

    /**
     * If this system property's value equals the app's package name, debug logging is switched on.
     */
    private final static String LOGCAT_PROPERTY = "log.tag.opssdk.logcat";

    /**
     * Counts activities that have started but not yet stopped, so 0 means none is visible. It is
     * changed only by the lifecycle callbacks below, which run on the main thread.
     */
    private static int appCount = 0;

    public static void onApplicationCreate(Application application) {
        sApplication = application;
        LogUtils.d(TAG, "onApplicationCreate");
        // Callbacks are registered only at Lollipop and above, so on older versions appCount stays
        // 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Counting starts and stops instead of resumes and pauses keeps the count
                    // above zero while moving between activities, because the next activity starts
                    // before the previous one stops. For example: A starts (1), B starts (2), A
                    // stops (1).
                    appCount++;
                    SDKBackgroundUtil.setCount(appCount);
                    LogUtils.d(TAG, "onActivityStarted:" + appCount +",activity:"+activity.getLocalClassName());
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {
                    LogUtils.d(TAG, "onActivityPaused:" + appCount +",activity:"+activity.getLocalClassName());
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Each decrement pairs with a start counted earlier, so the value returns to 0
                    // once every activity has stopped.
                    appCount--;
                    SDKBackgroundUtil.setCount(appCount);
                    LogUtils.d(TAG, "onActivityStopped:" + appCount+",activity:"+activity.getLocalClassName());
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }


        // Must come after sApplication is set, because readFlag needs it to look up the package
        // name.
        readFlag();

        // Also depends on sApplication, which it uses to register the receiver.
        registerBroadcastReceiver();


        //init SDK
        OperationsSDK.sharedInstance();

        // Runs after the shared SDK instance has been created on the line above.
        OPSToastUtils.sharedInstance().init(application);
    }

    /**
     * Catches every exception, so a failed property read or package lookup leaves debug mode as it
     * was. Only an exact match between the property and the package name enables it, and any other
     * value is ignored.
     */
    public static void readFlag() {
        try {
            String s = getSystemProperty(LOGCAT_PROPERTY);
            if (!TextUtils.isEmpty(s)) {
                String packageName = getAppPackageName(sApplication);
                if (s != null && s.equals(packageName)) {
                    LogUtils.setDebugModel(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string on failure, which cannot equal the non-empty property readFlag
     * compares it with, so debug stays off.
     */
    private static String getAppPackageName(Context context) {
        PackageInfo info;
        String packageName = "";
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception", e);
        }
        return packageName;
    }

    /**
     * Runs the getprop shell command and returns the first line it prints, or null on IOException.
     * The finally block closes the reader and destroys the process on every path.
     */
    private static String getSystemProperty(String key) {
        String value = null;
        BufferedReader reader = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + key);
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            value = reader.readLine();
            reader.close();
        } catch (IOException e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return value;
    }

    /**   optConfig
     * {
     *   "v" : 1
     *   "serverTimestamp": 1541583113223
     *   "underDeviceStandbyTime": 0
     *   "metaConfig":""
     * }
     */

    public static class GPCSDK_SYNCHRONIZE extends BroadcastReceiver {
        /**
         * A payload whose v differs from this is ignored, and a payload without v is treated as
         * this version.
         */
        public final static String CURRENT_VERSION = "1";

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i(TAG, "rec GPCSDK_SYNCHRONIZE");
            // Any parse or type failure in the block below is caught and logged, so a malformed
            // payload syncs nothing.
            String data = intent.getStringExtra("data");
            LogUtils.d(TAG, "GPCSDK_SYNCHRONIZE:"+data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String version = CURRENT_VERSION;
                // isNull is true for both a missing key and a JSON null, so either case keeps the
                // default. getString also turns a numeric v, as in the sample above, into text, so
                // {"v":1} yields "1" and passes the check.
                if(!jsonObject.isNull("v")) {
                    version = jsonObject.getString("v");
                }
                if(!CURRENT_VERSION.equals(version)) {
                    LogUtils.i(TAG, "rec version:"+version);
                    return;
                }
                // When a field is missing or null, these defaults are used: 0, 0 and an empty
                // string.
                long serverTimestamp = 0;
                long underDeviceStandbyTime = 0;
                String metaConfig = "";
                if(!jsonObject.isNull("serverTimestamp")) {
                    serverTimestamp = jsonObject.getLong("serverTimestamp");
                }
                if(!jsonObject.isNull("underDeviceStandbyTime")) {
                    underDeviceStandbyTime = jsonObject.getLong("underDeviceStandbyTime");
                }
                if(!jsonObject.isNull("metaConfig")) {
                    metaConfig = jsonObject.getString("metaConfig");
                }
                sync(serverTimestamp, underDeviceStandbyTime,  metaConfig);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }

        }
    }

    /**
     * Each call registers a new receiver, so a second call adds a second receiver for the same
     * action. sApplication must already be set.
     */
    public static void registerBroadcastReceiver() {
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE");
        BroadcastReceiver receiver = new GPCSDK_SYNCHRONIZE();
        // On API 33 and above, the receiver is registered as not exported, so only broadcasts sent
        // within this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            sApplication.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below 33 there is no such flag: the app's own signature permission keeps out the
            // broadcasts of other apps.
            sApplication.registerReceiver(receiver, intentFilter, sApplication.getPackageName() + ".permission.GPCSDK_SYNCHRONIZE", null);
        }
    }

    /**
     * Being public, it can be called directly as well as from the receiver. It wraps the three
     * values in a GPCSyncConfigration and passes that to the RunningTimeConfiguration singleton.
     */
    public static void sync(long serverTimestamp,  long underDeviceStandbyTime,  String metaConfig) {
        LogUtils.i(TAG, "sync");
        GPCSyncConfigration syncConfigration = new GPCSyncConfigration();
        syncConfigration.setServerTimestamp(serverTimestamp);
        syncConfigration.setUnderDeviceStandbyTime(underDeviceStandbyTime);
        syncConfigration.setMetaConfig(metaConfig);
        RunningTimeConfiguration.getInstance().syncConfigration(syncConfigration);
    }
}
