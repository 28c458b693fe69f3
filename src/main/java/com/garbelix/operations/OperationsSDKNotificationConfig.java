package com.garbelix.operations;

/**
 * The game's icons (drawable ids) and the activity a status-bar notification opens; an empty
 * activity name opens the launcher activity.
 */
public class OperationsSDKNotificationConfig {

    /**
     * Drawable resource ids.
     */
    private final int smallIcon;
    private final int largeIcon;
    private final String launchActivityName;

    /**
     * All values are fixed when the object is made.
     */
    public OperationsSDKNotificationConfig(int smallIcon, int largeIcon, String launchActivityName) {
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.launchActivityName = launchActivityName;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public String getLaunchActivityName() {
        return launchActivityName;
    }
}
