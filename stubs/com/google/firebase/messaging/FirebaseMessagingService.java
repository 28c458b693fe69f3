/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which no registry here
 * serves. It is a plain Service; the host (or a test) hands it messages through onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
