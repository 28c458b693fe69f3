/*
 * Static registry that builds the SDK's modules, keeps them in one ordered list and runs each
 * lifecycle step on every listed module in list order. onCreate must run first, because it fills
 * the list and the accessor fields. onPreInit then stores the configuration and builds the URL
 * managers before calling each module. onAsyncInit and onInitSDKFinish follow, and the second sets
 * the inited flag. onDestroy clears the flag and notifies the modules, but only onCreate empties
 * the list. Each accessor returns null until the call that builds its instance has run.
 */
package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.base.RunningTimeConfiguration;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.ConfigurationManager;
import com.garbelix.operations.migrate.IdsManager;
import com.garbelix.operations.migrate.account.SessionManager;
import com.garbelix.operations.migrate.familyurl.FamilyUrlManager;
import com.garbelix.operations.migrate.notification.NotificationCenter;
import com.garbelix.operations.migrate.service.helper.prefixengine.ServiceURLBuilderManager;
import com.garbelix.operations.migrate.utils.modules.cache.CacheModule;
import com.garbelix.operations.migrate.utils.share.InternalShareModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the SDK's modules and runs their lifecycle; each accessor returns the one instance made by
 * onCreate.
 */
public class ModulesManager {

    /**
     * Replaced by each onCreate, so a reference held from before points to the earlier center.
     */
    private static NotificationCenter notificationCenter = new NotificationCenter();
    private static final List<Module> modules = new ArrayList<>();

    /**
     * Volatile so isInited() callers on other threads see the value written by onInitSDKFinish or
     * onDestroy without taking the lock.
     */
    private static volatile boolean inited = false;
    private static PathModule pathModule;
    private static ServiceFactoryModule serviceFactoryModule;
    private static ResourceStorageModule resourceStorageModule;
    private static InternalShareModule shareModule;
    private static DataCenterModule dataCenterModule;
    private static DataBaseModule dataBaseModule;
    private static CacheModule cacheModule;
    private static FamilyUrlManager familyUrlManager;
    private static ServiceURLBuilderManager serviceURLBuilderManager;

    public static synchronized void onCreate() {
        // Emptying the list first means a repeated onCreate does not call the previous modules a
        // second time.
        modules.clear();
        // Observers of an earlier init go with it.
        notificationCenter = new NotificationCenter();
        pathModule = new PathModule();
        serviceFactoryModule = new ServiceFactoryModule();
        resourceStorageModule = new ResourceStorageModule();
        dataCenterModule = new DataCenterModule();
        dataBaseModule = new DataBaseModule();
        // The cache module is created here but never added to the list, so it gets no lifecycle
        // calls.
        cacheModule = new CacheModule();
        // List order is the call order for every lifecycle step. The shared singletons are called
        // before the modules built above.
        modules.add(RunningTimeConfiguration.getInstance());
        modules.add(IdsManager.sharedInstance());
        modules.add(SessionManager.sharedInstance());
        modules.add(pathModule);
        modules.add(dataCenterModule);
        modules.add(dataBaseModule);
        modules.add(ServerTimeModule.sharedInstance());
        modules.add(serviceFactoryModule);
        modules.add(resourceStorageModule);
        // Built last: it creates its download client through serviceFactory() at once.
        shareModule = new InternalShareModule();
        modules.add(shareModule);
    }

    public static synchronized void onPreInit(Context context, Configuration configuration) {
        // The configuration is stored before any module's onPreInit runs.
        ConfigurationManager.sharedInstance().setConfiguration(configuration);
        familyUrlManager = new FamilyUrlManager(context, configuration);
        // Depends on the family URL manager built on the previous line, so these two lines must
        // stay in this order.
        serviceURLBuilderManager = new ServiceURLBuilderManager(familyUrlManager);
        for (Module module : modules) {
            module.onPreInit(context, configuration);
        }
    }

    /**
     * Calls each module's onAsyncInit in turn on the caller's thread.
     */
    public static void onAsyncInit() {
        for (Module module : modules) {
            module.onAsyncInit();
        }
    }

    public static void onInitSDKFinish() {
        for (Module module : modules) {
            module.onInitFinish();
        }
        // Set only after every module's onInitFinish has returned. An exception from any module
        // leaves the flag false.
        inited = true;
    }

    public static synchronized void onDestroy() {
        // Cleared before teardown, so isInited() already reports false while the modules are being
        // destroyed.
        inited = false;
        for (Module module : modules) {
            // The destroyed modules stay in the list until the next onCreate replaces them.
            module.onDestroy();
        }
    }

    public static boolean isInited() {
        return inited;
    }

    /**
     * Of the three id-change callbacks, only the IGX one is sent to the modules from this class.
     */
    public static void onIGXIdChange(String oldIGXId, String newIGXId) {
        for (Module module : modules) {
            module.onIGXIdChange(oldIGXId, newIGXId);
        }
    }

    public static NotificationCenter notificationCenter() {
        return notificationCenter;
    }

    /**
     * Null before the first onCreate.
     */
    public static ServiceFactoryModule serviceFactory() {
        return serviceFactoryModule;
    }

    public static PathModule pathModule() {
        return pathModule;
    }

    public static InternalShareModule shareModule() {
        return shareModule;
    }

    public static ResourceStorageModule getResourceStorageModule() {
        return resourceStorageModule;
    }

    public static DataCenterModule dataCenterModule() {
        return dataCenterModule;
    }

    public static DataBaseModule getDataBaseModule() {
        return dataBaseModule;
    }

    public static CacheModule cacheModule() {
        return cacheModule;
    }

    /**
     * Built in onPreInit, not onCreate, so it stays null between those two calls.
     */
    public static FamilyUrlManager getFamilyUrlManager() {
        return familyUrlManager;
    }

    public static ServiceURLBuilderManager serviceURLBuilderManager() {
        return serviceURLBuilderManager;
    }
}
