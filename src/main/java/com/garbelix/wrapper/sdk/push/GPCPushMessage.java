/*
 * Holds one push message's text, id, display, crm and source strings, and turns them into a system
 * notification that opens the app's launcher activity. Instances come from create, either from an
 * Intent extras Bundle or from a JSONObject. notify then applies the isShowNotification filter,
 * records the message through GPCMessageMarker with the launch Intent, and posts through one of
 * three builders chosen by SDK level. The launch Intent carries messageId and the message state
 * read once from GPCMessageMarker.
 */
package com.garbelix.wrapper.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbelix.wrapper.util.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONObject;

public class GPCPushMessage {
    private static final String TAG = "GPCPushMessage";
    /**
     * These fields are set only by the constructor. Any of them may be null when the message was
     * built from a Bundle that lacks the key.
     */
    private String msg;
    private String crmInfo;
    private String messageId;
    private String display;
    private String messageSource;

    public GPCPushMessage(String msg, String crmInfo, String messageId, String display, String messageSource) {
        this.msg = msg;
        this.crmInfo = crmInfo;
        this.messageId = messageId;
        this.display = display;
        this.messageSource = messageSource;
    }

    /**
     * id goes straight to NotificationManager.notify, so posting again with the same id replaces
     * the earlier notification instead of adding one.
     */
    public void notify(Context context, int largeIcon, int smallIcon, String title, int id, boolean notificationsEnabledInGame) {
        showNotificationIfNeed(context, largeIcon, smallIcon, title, id, notificationsEnabledInGame);
    }

    private void showNotificationIfNeed(Context context, int largeIcon, int smallIcon, String title, int id, boolean notificationsEnabledInGame) {

        if (isShowNotification()) {
            showNotification(context, largeIcon, smallIcon, title, id, notificationsEnabledInGame);
        }
    }

    /**
     * A message is suppressed when crmInfo is non-empty, when msg is null or empty, or when
     * messageSource equals "1". Example: msg "Hi", crm "", source "0" is shown, while the same
     * message with source "1", or with crm "x", is not.
     */
    private boolean isShowNotification() {
        if (!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || (!TextUtils.isEmpty(messageSource) && TextUtils.equals(messageSource, "1"))) {
            LogUtils.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg)|| (!TextUtils.isEmpty(messageSource) && TextUtils.equals(messageSource, \"1\"))");
            return false;
        }
        return true;
    }

    /**
     * Used as the PendingIntent request code, in the range 0 to 49999. With FLAG_UPDATE_CURRENT,
     * two PendingIntents that share a target and a request code would share extras, so varying the
     * code keeps each notification's messageId apart.
     */
    private int randomIntValue() {
        Random rand = new Random();
        int value = rand.nextInt(50000);
        LogUtils.i(TAG, "randomIntValue:" + value);
        return value;
    }

    private void showNotification(Context context, int largeIcon, int smallIcon, String title, int id, boolean notificationsEnabledInGame) {
        // If the launcher activity cannot be resolved, nothing is recorded or posted.
        Class<?> launchActivity = getLaunchActivity(context);
        if (launchActivity == null) {
            return;
        }
        // The state is read once, so the extra stored in the Intent and the in-game check below
        // always agree.
        String messageState = GPCMessageMarker.getMessageState(context);
        LogUtils.i(TAG, "messageState:" + messageState + " notify in game:" + notificationsEnabledInGame);
        Intent launchActivityIntent = new Intent(context, launchActivity);
        Bundle extras = new Bundle();
        extras.putString("messageId", messageId);
        extras.putString("messageState", messageState);
        launchActivityIntent.putExtras(extras);
        // If the launcher activity is already on top, it is reused through onNewIntent. Any
        // activities above it are cleared.
        launchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The marker receives the Intent before the in-game early return, so recording happens
        // whether or not a notification follows.
        GPCMessageMarker.receiveMessage(context, launchActivityIntent);
        // In game with in-game notifications disabled, the message is recorded but nothing is posted.
        if (!notificationsEnabledInGame && GPCMessageMarker.STATE_IN_GAME.equals(messageState)) {
            return;
        }
        // FLAG_IMMUTABLE is required when targeting Android 12 and above. FLAG_UPDATE_CURRENT
        // replaces the extras of a matching existing PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(context, randomIntValue(), launchActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Above N_MR1 means API 26 and up, where a notification must belong to a channel.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            notifyCompatForApi25(context, largeIcon, smallIcon, title, pIntent, id);
        } else {
            Notification noti;
            // API 20 to 25 use Notification.Builder. API 19 and below take the legacy field-based
            // path.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                noti = getNotificationCompatForApi19(context, largeIcon, smallIcon, title, pIntent);
            } else {
                noti = getNotification(context, largeIcon, smallIcon, title, pIntent);
            }
            // On the pre-channel paths, auto-cancel and default lights are set on the built
            // object. The API 26 path gets them from setAutoCancel and the channel settings
            // instead.
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
            noti.defaults = Notification.DEFAULT_LIGHTS;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, noti);
        }
    }

    @SuppressWarnings("deprecation")
    private Notification getNotification(Context context, int largeIcon, int smallIcon, String title, PendingIntent pIntent) {
        Notification noti = new Notification();
        noti.icon = smallIcon;
        noti.largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIcon);
        try {
            // The method is looked up by reflection so this compiles against SDKs that no longer
            // have it. If the lookup or the call fails, the failure is logged and the notification
            // is returned without a title or text.
            Method deprecatedMethod = noti.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
            deprecatedMethod.invoke(noti, context, title, msg, pIntent);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            LogUtils.w(TAG, "Method not found", e);
        }
        return noti;
    }

    private Notification getNotificationCompatForApi19(Context context, int largeIcon, int smallIcon, String title, PendingIntent pIntent) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), largeIcon);
        return new Notification.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(smallIcon)
                .setLargeIcon(bitmap)
                .setContentIntent(pIntent)
                .build();
    }

    private void notifyCompatForApi25(Context context, int largeIcon, int smallIcon, String title, PendingIntent pIntent, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not change its importance or light
        // settings. They stay as they were when the channel was first created.
        String channelId = "1";
        NotificationChannel notificationChannel = new NotificationChannel(channelId, "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);
        Notification.Builder builder = new Notification.Builder(context, channelId);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), largeIcon);
        builder.setSmallIcon(smallIcon)
                .setLargeIcon(bitmap)
                .setContentIntent(pIntent)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(msg)
                .setNumber(1);

        // The same id replaces an earlier notification with that id on this channel.
        notificationManager.notify(id, builder.build());
    }

    /**
     * Mirrors the keys read by create(Bundle), except that m_source is left out and m_state
     * carries the current marker state.
     */
    private Bundle getBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putString("m_qid", messageId);
        bundle.putString("m_display", display);
        bundle.putString("m_crm", crmInfo);
        bundle.putString("m_state", GPCMessageMarker.getMessageState(context));
        return bundle;
    }

    /**
     * Resolves the launcher activity's class through PackageManager. Any failure, such as no
     * launch Intent for the package, is printed and yields null.
     */
    public Class<?> getLaunchActivity(Context context) {
        Class<?> mainActivityClass = null;
        try {
            String packageName = context.getApplicationContext().getPackageName();
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            String className = launchIntent.getComponent().getClassName();
            mainActivityClass = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainActivityClass;
    }

    /**
     * A null Bundle yields null. Missing keys become null fields, and no filtering happens here.
     */
    public static GPCPushMessage create(Bundle bundle) {
        if (bundle != null) {
            String msg = bundle.getString("msg");
            String crm = bundle.getString("m_crm");
            String qid = bundle.getString("m_qid");
            String display = bundle.getString("m_display");
            String source = bundle.getString("m_source");
            LogUtils.d(TAG, "msg:" + msg + ",crm:" + crm + ",qid:" + qid + ",display:" + display + ",source:" + source);
            return new GPCPushMessage(msg, crm, qid, display, source);
        }
        return null;
    }

    /**
     * msg and m_qid are required, because getString throws when they are absent, and the exception
     * is caught so null is returned. The other keys default to "" when absent or JSON null.
     * getString turns numbers into text, so {"msg":"Hi","m_qid":7} gives qid "7", while
     * {"m_qid":"7"} alone gives null.
     */
    public static GPCPushMessage create(JSONObject bundle) {
        try {
            String msg = bundle.getString("msg");
            String qid = bundle.getString("m_qid");
            String crm = "";
            if (!bundle.isNull("m_crm")) {
                crm = bundle.getString("m_crm");
            }

            String display = "";
            if (!bundle.isNull("m_display")) {
                display = bundle.getString("m_display");
            }

            String source = "";
            if (!bundle.isNull("m_source")) {
                source = bundle.getString("m_source");
            }

            LogUtils.d(TAG, "msg:" + msg + ",crm:" + crm + ",qid:" + qid + ",display:" + display + ",source:" + source);
            return new GPCPushMessage(msg, crm, qid, display, source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getMsg() {
        return msg;
    }

    public String getCrmInfo() {
        return crmInfo;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getDisplay() {
        return display;
    }


}
