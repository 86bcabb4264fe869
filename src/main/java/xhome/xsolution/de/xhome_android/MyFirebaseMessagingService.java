/*
 * Turns each incoming Firebase Cloud Messaging message into a local notification.
 * onMessageReceived takes the title from the data key "title" and the body from the notification
 * part, prepares the manager and, on Android 8.0 and later, a high-importance channel, then posts
 * a notification that opens NotificationView when tapped. New tokens are logged and passed to
 * sendRegistrationToServer.
 */
package xhome.xsolution.de.xhome_android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";
    private NotificationManager notificationManager;

    public static final String ANDROID_CHANNEL_ID = "xhome.xsolution.de.xhome_android.Messages";
    public static final String ANDROID_CHANNEL_NAME = "Nachrichten";

    /**
     * The manager is fetched on every call. Below API 26 channels do not exist, so creation is
     * skipped; creating a channel whose id already exists does not add a second one.
     */
    private void init_manager() {
        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;



        NotificationChannel channel = new NotificationChannel(ANDROID_CHANNEL_ID,
                ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("messages");
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setLightColor(Color.GRAY);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.toString());
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // A data-only message has no notification part, and so no body.
        String body = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;
        Log.d(TAG, "Notification Message Body: " + body);

        init_manager();

        // A missing "title" key gives a null title, just as a data-only message gives a null body.
        sendNotification(remoteMessage.getData().get("title"),body);

    }


    private void power() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)  return;


    }


    /**
     * On API 26 and later the channel's settings decide sound, vibration and lights; the builder's
     * own values, such as the vibration pattern alternating off and on for 500 ms, apply on older
     * versions.
     */
    private void sendNotification(String messageTitle, String messageBody) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Log.d(TAG, "Display Prompt ");

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this,ANDROID_CHANNEL_ID)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setSmallIcon(R.drawable.x_120)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{500, 500, 500, 500, 500})
                        .setLights(Color.BLUE,1,1)
                        .setSound(defaultSoundUri)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);


        Intent intent = new Intent(getApplicationContext(), NotificationView.class);

         // SINGLE_TOP with CLEAR_TOP reuses an existing NotificationView on the task stack instead
         // of opening another one.
         intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent that each call
        // updates.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pIntent);

        // The fixed id 0 means each notification replaces the previous one instead of adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("NEW_TOKEN",s);
        Log.d(TAG, "Refreshed token: " + s);

        sendRegistrationToServer(s);

    }

    private void sendRegistrationToServer(String s){
    }

}
