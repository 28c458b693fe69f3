package com.garbelix.operations.utils;

import android.content.Context;

/**
 * The app is in the foreground while at least one of its activities is started.
 */
public class SDKBackgroundUtil {

    /**
     * volatile so that reads on any thread see the latest count.
     */
    private static volatile int startedActivities = 0;

    public static void setCount(int count) {
        startedActivities = count;
    }

    public static boolean isAppInForeground(Context context) {
        // A count of zero or less reads as background.
        return startedActivities > 0;
    }
}
