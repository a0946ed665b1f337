/*
 * Stand-in for Firebase Cloud Messaging's service: an android.app.Service whose subclass hears of
 * received messages and of a new token. No message arrives on this device by itself; a caller
 * hands one to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
