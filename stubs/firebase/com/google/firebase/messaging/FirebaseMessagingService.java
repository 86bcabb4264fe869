/*
 * Stand-in for Firebase's FirebaseMessagingService: Google's push service can't be had here.
 * A plain Android service whose callbacks the app overrides; the push service would call them.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
