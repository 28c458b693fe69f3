/*
 * Opens an email composer with an optional subject and body for one recipient string.
 * sendEmailWithAllApps first tries ACTION_SEND with the message/rfc822 type inside a chooser. If
 * any step throws, it logs the error and calls sendEmailWithSystem, which tries ACTION_SENDTO with
 * a mailto: URI. A failure there is only logged, so neither method throws to its caller.
 */
package com.garbelix.operations.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class EmailUtils {

    private static final String TAG = "EmailUtils";

    /**
     * An empty or null subject or body is left out of the intent, not sent as an empty extra.
     */
    public static void sendEmailWithAllApps(Activity activity,
                                            String subject,
                                            String recipients,
                                            String messageBody) {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            if (!TextUtils.isEmpty(subject)) {
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            }

            if (!TextUtils.isEmpty(messageBody)) {
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageBody);
            }

            // set the type to 'email'
            emailIntent.setType("message/rfc822");
            // The whole recipients string goes in as a single array element; a comma-separated
            // list stays one entry.
            String to[] = {recipients};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);

            // An exception thrown here, for example when no activity can take the chooser, sends
            // control to the catch block and so to the mailto fallback.
            activity.startActivity(Intent.createChooser(emailIntent, "Send Email"));
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            sendEmailWithSystem(activity, subject, recipients, messageBody);
        }
    }

    /**
     * 系统默认发送邮件
     *
     * @param activity
     * @param subject
     * @param recipients
     * @param messageBody
     */
    public static void sendEmailWithSystem(Activity activity,
                                           String subject,
                                           String recipients,
                                           String messageBody) {
        try {
            // Recipients are joined to the scheme as they are; null yields "mailto:null" because
            // of string concatenation.
            Uri uri = Uri.parse("mailto:" + recipients);
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

            if (!TextUtils.isEmpty(subject)) {
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            }

            if (!TextUtils.isEmpty(messageBody)) {
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageBody);
            }

            // Setting the mailto data makes ACTION_SENDTO go only to apps that handle that scheme.
            emailIntent.setData(uri);

            activity.startActivity(Intent.createChooser(emailIntent, "Send Email"));

        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }
}
