/*
 * Mutable holder for one notification's settings, filled through setters. Every field starts null
 * or zero until set, except the timestamp.
 */
package com.garbelix.operations.notification;

/**
 * One status-bar notification: text, icons, the activity it opens, and the ticket it is about.
 */
public class NotificationConfig {

    private String title;
    private String content;
    private int smallIcon;
    private int largeIcon;
    /**
     * The activity is named by a string, and nothing in this class checks that it exists.
     */
    private String launchActivityName;
    private String ticketId;
    /**
     * Captured once when the object is built, not when the notification is shown. There is no
     * setter, so a config reused later keeps its creation time.
     */
    private final long when = System.currentTimeMillis();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getLaunchActivityName() {
        return launchActivityName;
    }

    public void setLaunchActivityName(String launchActivityName) {
        this.launchActivityName = launchActivityName;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public long getWhen() {
        return when;
    }
}
