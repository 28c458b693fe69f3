/*
 * Shared helpers for posting notifications. They load the app icon as a bitmap, resolve the
 * launcher Activity class, prefill a NotificationCompat builder from a NotificationConfig and pick
 * a random notification id. Subclasses such as the default Activity notification call these and
 * read the static channel id, channel name and request code defined here.
 */
package com.garbelix.operations.notification;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.app.NotificationCompat;

import com.garbelix.operations.utils.LogUtils;

import java.util.Random;

public abstract class BaseNotificationFactory {
    private static final String TAG = "BaseNotificationFactory";
    /**
     * Returns null when the package is not found or its icon is not a bitmap (an adaptive or
     * vector icon).
     */
    public synchronized Bitmap getApplicationIconBitmap(Context context){
        Bitmap bitmap = null;
        PackageManager pm = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            Drawable icon = pm.getApplicationIcon(applicationInfo);
            // Adaptive or vector icons are not BitmapDrawables, so this yields null and callers
            // must fall back.
            bitmap = icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.d(TAG,"getBitmap: ");
        }
        return bitmap;
    }

    public Class<?> getLaunchActivity(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        // Resolves the launcher Activity's class name from the package's launch intent. The class
        // is then loaded by name; a load failure is logged and null returned.
        String launchActivityName = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
        Class<?> launchActivity = null;
        try{
            launchActivity = Class.forName(launchActivityName);
        }catch(Exception e){
            LogUtils.e(TAG,"", e);
        }
        return launchActivity;
    }

    public NotificationCompat.Builder notificationBuilder(Application application,PendingIntent pendingIntent,NotificationConfig config){
        // Uses the shared channel id, which must match the channel created on Android 8 and above.
        // Auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(application,NOTIFICATION_CHANNEL_ID)
                .setContentTitle(config.getTitle())
                .setContentText(config.getContent())
                .setWhen(config.getWhen())
                .setSmallIcon(config.getSmallIcon())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // A positive resource id is decoded as the large icon. Otherwise the app icon is used, and
        // if that is not a bitmap no large icon is set.
        if(config.getLargeIcon() > 0){
            builder.setLargeIcon(BitmapFactory.decodeResource(application.getResources(), config.getLargeIcon()));
        }else{
            Bitmap bitmap = getApplicationIconBitmap(application);
            if(bitmap!= null){
                builder.setLargeIcon(bitmap);
            }
        }
        return builder;
    }

    /**
     * Returns a value from 0 to 49999 that serves as the notification id. Two calls that draw the
     * same value replace the earlier notification.
     */
    public int randomIntValue(){
        Random random = new Random();
        int result = random.nextInt(50000);
        LogUtils.i(TAG,"randomIntValue:"+result);
        return result;
    }


    /**
     * Public and non-final. These values are read each time a channel or builder is made, so
     * changes affect later notifications.
     */
    public static String NOTIFICATION_CHANNEL_ID = "100001";
    public static String NOTIFICATION_CHANNEL_NAME = "TS";
    public static int NOTIFICATION_REQUEST_CODE = 1;
}
