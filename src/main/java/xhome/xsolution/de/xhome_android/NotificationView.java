/*
 * Shows the notification layout when a pushed notification is tapped, and logs that it was shown.
 */
package xhome.xsolution.de.xhome_android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class NotificationView extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification);

        Log.d("Notification","Display NotificationView ");
    }

}
