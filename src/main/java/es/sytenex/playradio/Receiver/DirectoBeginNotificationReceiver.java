/*
 * Posts a notification that another component placed ready-made in the intent extras, together
 * with its numeric id. On Android O and later it first creates a high-importance channel with id
 * "101". Any exception is swallowed, so a bad broadcast posts nothing and does not crash the
 * receiver.
 */
package es.sytenex.playradio.Receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import es.sytenex.playradio.R;

public class DirectoBeginNotificationReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "DirectoNotificationReceiver.NOTIFICATION_ID";
    public static final String NOTIFICATION = "DirectoNotificationReceiver.NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            Notification notification = intent.getParcelableExtra(NOTIFICATION);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Creating a channel with an id that already exists does not add a second one, so
                // repeating this on every broadcast is harmless.
                NotificationChannel notificationChannel = new NotificationChannel("101", context.getString(R.string.live_begin_channel_name), importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // The id defaults to 0 when the extra is absent, and posting with an id already in use
            // replaces that earlier notification.
            notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification);
        } catch (Exception ignored) {
        }
    }
}
