/*
 * Checks the push-message service. A received message must create the notification channel and
 * post one notification with the "title" from its data, its notification body and the app icon,
 * and a tap on it must open NotificationView. A data-only message must still post one notification
 * carrying its title. A new token must be logged under the "NEW_TOKEN" tag.
 */
package xhome.xsolution.de.xhome_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void pushMessage_postsNotificationThatOpensNotificationView() {
        MyFirebaseMessagingService service =
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // The data map carries the title; the third argument becomes the body of the message's
        // notification part.
        service.onMessageReceived(new RemoteMessage("sender", Map.of("title", "Door"), "The door is open"));

        NotificationManager manager =
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // On Android 8 and later, a notification posted to a channel is shown only if that channel
        // exists.
        assertNotNull(manager.getNotificationChannel(MyFirebaseMessagingService.ANDROID_CHANNEL_ID));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(MyFirebaseMessagingService.ANDROID_CHANNEL_ID, notification.getChannelId());
        assertEquals("Door", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The door is open", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.x_120, notification.getSmallIcon().getResId());
        // contentIntent is a PendingIntent; its shadow returns the intent it wraps.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationView.class.getName(), opens.getComponent().getClassName());

        NotificationView view = Robolectric.buildActivity(NotificationView.class, opens).setup().get();
        ViewGroup content = view.findViewById(android.R.id.content);
        // NotificationView is expected to set exactly one content view.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void dataOnlyPushMessage_postsNotificationWithItsTitle() {
        MyFirebaseMessagingService service =
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // A null body gives a message with no notification part, so the title can only come from
        // the data.
        service.onMessageReceived(new RemoteMessage("sender", Map.of("title", "Door"), null));

        NotificationManager manager =
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Door", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void newToken_isLogged() {
        MyFirebaseMessagingService service =
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onNewToken("push-token");

        // ShadowLog collects Log calls, and the token must appear as a message under that tag.
        assertTrue(ShadowLog.getLogsForTag("NEW_TOKEN").stream().anyMatch(log -> log.msg.equals("push-token")));
    }
}
