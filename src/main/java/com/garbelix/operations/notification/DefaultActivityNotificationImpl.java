/*
 * Posts a notification whose tap opens either the Activity named in the config or the app's
 * launcher Activity. It builds the intent, wraps it in a PendingIntent, makes sure the channel
 * exists, then builds and posts the notification with a random id.
 */
package com.garbelix.operations.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.garbelix.operations.utils.LogUtils;

/***
 * @Description Posts a notification that opens the configured Activity, or the launcher Activity, when clicked
 */
public class DefaultActivityNotificationImpl extends BaseNotificationFactory {
    private static final String TAG = "DefaultActivityNotification";

    public void notification(Application application, NotificationConfig config) {
        LogUtils.d(TAG,"notification");

        Intent intent = null;

        // The configured name is used unchecked. An empty or null name falls back to the launcher
        // Activity.
        if(!TextUtils.isEmpty(config.getLaunchActivityName())){
            intent = new Intent();
            intent.setClassName(application,config.getLaunchActivityName());
        }else{
            LogUtils.d(TAG,"notification show default Activity");
            Class<?> cls = getLaunchActivity(application);
            // When the launcher class cannot be loaded, no notification is posted.
            if(cls == null){
                LogUtils.e(TAG,"launchActivity is null.");
                return ;
            }
            LogUtils.d(TAG,"launchActivity:"+cls.getName());
            intent = new Intent(application,cls);
        }

        NotificationManager notificationManager = (NotificationManager)application.getSystemService(Context.NOTIFICATION_SERVICE);
        int apiVersion = Build.VERSION.SDK_INT;
        final PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from API 23. With the fixed request code and FLAG_UPDATE_CURRENT,
        // a matching earlier PendingIntent is reused and its extras replaced.
        if (apiVersion >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(application, NOTIFICATION_REQUEST_CODE, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(application, NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        //android 8以上系统，需要创建NotificationChannel
        if (apiVersion >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Created on every call. The system keeps an existing channel with this id rather than
            // adding a second one.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = notificationBuilder(application,pendingIntent,config);
        Notification notification = builder.build();
        // A random id per call lets successive notifications usually stack instead of replacing
        // one another.
        notificationManager.notify(randomIntValue(), notification);
    }
}
