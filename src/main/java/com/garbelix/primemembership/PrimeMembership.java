/*
 * Connects the prime membership feature to the operations SDK base module: it supplies the state
 * services, refreshes state when a server message of its category arrives, and opens or closes the
 * web panel. A refresh first asks the compat proxy for a web SSO token, then passes game id, user
 * id and token to a ValvaVikCachedService, whose result OnUpdateResultCallbackImpl turns into two
 * booleans for the registered callback. The callback and appearance fields are shared state: a
 * callback must be set before results reach anyone, and setAppearance must run before showPanel
 * for icons and header colour to apply.
 */
package com.garbelix.primemembership;

import app.valvavik.service.ValvaVikCachedService;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.base.OperationsSDKBaseModule;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.helper.ServerMessagePayload;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.operations.service.IMessageStateManager;
import com.garbelix.operations.service.IMessageStateWithCacheManager;
import com.garbelix.operations.service.OnUpdateResultCallback;
import com.garbelix.operations.service.OnUpdateResultWithCacheCallback;
import com.garbelix.operations.utils.Constant;
import com.garbelix.operations.utils.EventHub;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.primemembership.bean.PrimeMembershipAppearance;
import com.garbelix.primemembership.helper.PrimeMembershipUserProfiles;
import com.garbelix.primemembership.ui.PrimeMembershipWebViewController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API for PrimeMembership.
 */
public class PrimeMembership extends OperationsSDKBaseModule {

    private static final String TAG = "PrimeMembership";

    /**
     * Receives the entry and notice flags; while null, update results are logged and dropped.
     */
    public PrimeMembershipUnreadMessageCallback callback;
    /**
     * Optional; when null, showPanel passes 0 for both icons and a null header colour.
     */
    public PrimeMembershipAppearance appearance;

    /**
     * Builds a new service on each call instead of holding one.
     */
    @Override
    public IMessageStateManager<PrimeMembershipUserProfiles> messageStateManager(final Context context) {
        return new ValvaVikCachedService(context);
    }

    /**
     * Same service class, used through its cache-aware interface by
     * updatePrimeMembeshipStateWithCache.
     */
    public IMessageStateWithCacheManager<PrimeMembershipUserProfiles> messageStateWithCacheManager(final Context context) {
        return new ValvaVikCachedService(context);
    }

    @Override
    public String payloadJsonKey() {
        return "m_prime_membership";
    }

    @Override
    public void processNotificationData(final NotificationConfig notificationConfig, JSONObject payLoadJSONObj) throws JSONException {
    }

    @Override
    public void notification(final Application application, final NotificationConfig notificationConfig) {
    }

    @Override
    public boolean didReceiveLinkOneMessage(final int category, String payload){
        // Messages of any other category skip all handling and reach the final return.
        if (Constant.Categroy.PRIME_MEMBERSHIP == category) {
            LogUtils.i(TAG, "didReceiveLinkOneMessage category:" + category);
            // Null means the payload string could not be parsed, which ends handling here.
            ServerMessagePayload serverMessagePayload = ServerMessagePayload.create(payload);
            if (serverMessagePayload == null) {
                LogUtils.e(TAG, "payload format conversion failed.");
                return false;
            }

            // Only the update command triggers a refresh; any other command is logged and ignored.
            switch (serverMessagePayload.getCmd()) {
                case Constant.CMD.PRIME_MEMBERSHIP_CMD_UPDATE:
                    updatePrimeMembeshipState();
                    break;
                default:
                    LogUtils.w(TAG, "unknown cmd:" + serverMessagePayload.getCmd());
                    break;
            }
        }

        // Returns false on every path, including after a handled update.
        return false;
    }

    /**
     * Update the status of updatePrimeMembeshipState
     */
    public void updatePrimeMembeshipState() {
        LogUtils.d(TAG, "updatePrimeMembeshipState");
        // Without a proxy there is no token, game id or user id to send, so the refresh is skipped
        // with an error log.
        if (CompatProxyManager.sharedInstance().getProxy() != null) {
            CompatProxyManager.sharedInstance().getProxy().getSSOTokenForWeb(new OperationsCompatProxy.GetWebSSOTokenListener() {
                @Override
                public void onComplete(String errorMessage, String ssoTokenForWeb) {
                    // Runs when the token arrives; game id and user id are read from the proxy at
                    // that moment, and the result goes to a new OnUpdateResultCallbackImpl.
                    messageStateManager(OperationsSDKApplication.sApplication).update(CompatProxyManager.sharedInstance().getProxy().getGameId(),
                            CompatProxyManager.sharedInstance().getProxy().getUserId(),
                            ssoTokenForWeb,
                            new OnUpdateResultCallbackImpl());
                }
            });
        } else {
            LogUtils.e(TAG, "CompactProxy is null.Please set Proxy!!");
        }
    }

    /**
     * Update the status of updatePrimeMembeshipState.If cache data to be used the data.
     */
    public void updatePrimeMembeshipStateWithCache() {
        LogUtils.d(TAG, "updatePrimeMembeshipStateWithCache");
        if (CompatProxyManager.sharedInstance().getProxy() != null) {
            CompatProxyManager.sharedInstance().getProxy().getSSOTokenForWeb(new OperationsCompatProxy.GetWebSSOTokenListener() {

                @Override
                public void onComplete(String errorMessage, String ssoTokenForWeb) {
                    // Same flow as updatePrimeMembeshipState, but through updateWithCache, so the
                    // service may answer with cached data.
                    messageStateWithCacheManager(OperationsSDKApplication.sApplication).updateWithCache(CompatProxyManager.sharedInstance().getProxy().getGameId(),
                            CompatProxyManager.sharedInstance().getProxy().getUserId(),
                            ssoTokenForWeb,
                            new OnUpdateResultWithCacheCallback<PrimeMembershipUserProfiles>() {
                                public void onResult(final PrimeMembershipUserProfiles userProfiles, final boolean isCache) {
                                    // The isCache flag is dropped, so cached and fresh profiles
                                    // reach the callback in the same way.
                                    new OnUpdateResultCallbackImpl().onResult(userProfiles);
                                }
                            });
                }
            });
        } else {
            LogUtils.e(TAG, "CompactProxy is null.Please set Proxy!!");
        }
    }

    /**
     * Callback that receives the update status.
     */
    public class OnUpdateResultCallbackImpl implements OnUpdateResultCallback<PrimeMembershipUserProfiles> {

        @Override
        public void onResult(final PrimeMembershipUserProfiles userProfiles) {
            // Checked first: with no listener there is nothing to compute.
            if (callback == null) {
                LogUtils.i(TAG, "countCallback is null.");
                return;
            }

            if (userProfiles == null) {
                LogUtils.w(TAG, "userProfiles is null.");
                return;
            }
            // Entry shows only when show_entry equals SHOW_ENTRY (1); a profile with show_entry 0,
            // or with the field missing, gives false.
            boolean bShowEntry = (PrimeMembershipUserProfiles.SHOW_ENTRY == userProfiles.getShowEntry());
            // A missing notice counts as no info; a notice without a show field defaults to
            // SHOW_ON and so counts as shown.
            boolean bShowInfo = null != userProfiles.getNotice() && (PrimeMembershipUserProfiles.Notice.SHOW_ON == userProfiles.getNotice().getShow());
            callback.onResult(bShowEntry, bShowInfo);
        }
    }

    /**
     * Set the callback that receives the entry and notice state, then refresh the state using cached data.
     * @param callback PrimeMembershipUnreadMessageCallback
     */
    public void setUnreadMessageCountCallback(final PrimeMembershipUnreadMessageCallback callback) {
        LogUtils.i(TAG, "setUnreadMessageCountCallback");
        // Stored before the refresh starts so that the asynchronous result can find it.
        this.callback = callback;
        // Registering a callback also starts a refresh that allows cached data, so the new
        // callback gets a first result.
        updatePrimeMembeshipStateWithCache();
    }

    /**
     * Show panel.
     */
    public void showPanel(Activity activity) {
        LogUtils.i(TAG, "showPanel");

        // 0 for both icons and null for the colour are the fallbacks when no appearance was set.
        int backBtnIcon = (appearance != null) ? appearance.getBackBtnIcon() : 0;
        int exitBtnIcon = (appearance != null) ? appearance.getExitBtnIcon() : 0;
        PrimeMembershipWebViewController.showPanel(activity, backBtnIcon, exitBtnIcon,
                (appearance != null) ? appearance.getHeaderBackgroundColor() : null);
    }

    /**
     *  Set the appearance of PrimeMembershipAppearance.
     *  @param appearance PrimeMembershipAppearance
     */
    public void setAppearance(PrimeMembershipAppearance appearance) {
        this.appearance = appearance;
    }

    /**
     * Close panel.
     */
    public void closePanel() {
        LogUtils.i(TAG, "closePanel");
        // Posts a close-panel event tagged PRIME_MEMBERSHIP to the event hub; the panel itself is
        // not touched here.
        EventHub.Companion.postEvent("ACTION_PANEL_CLOSE", "PRIME_MEMBERSHIP");
    }
}
