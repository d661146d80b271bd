/*
 * Turns incoming push data messages into system notifications. onMessageReceived reads the fields
 * from the message's data map and uses body when message is missing. It fetches the image as a
 * bitmap before posting and hands everything to showNotification. showNotification builds an
 * intent for NotificationActivity_ that carries every field as an extra, wraps it in a
 * PendingIntent and posts the notification on a fixed channel id. Nothing is shown when the
 * notifications preference is false; a missing preference counts as enabled.
 */
package es.sytenex.playradio.Notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import es.sytenex.playradio.Activity.NotificationActivity;
import es.sytenex.playradio.Activity.NotificationActivity_;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.ImageUtils;

import java.util.Random;

public class RtveAudioMessagingService extends FirebaseMessagingService {

    /**
     * Values the data message's type field may carry; here type is only passed on as an extra and
     * never compared with them.
     */
    public static final String NOTIFICATION_TYPE_AUDIO               = "audio";
    public static final String NOTIFICATION_TYPE_VIDEO               = "video";
    public static final String NOTIFICATION_TYPE_DIRECTO             = "directo";
    public static final String NOTIFICATION_TYPE_DIRECTO_RADIO       = "directo_radio";
    public static final String NOTIFICATION_TYPE_NOTICIA             = "noticia";
    public static final String NOTIFICATION_TYPE_COLECCION_CUADRADO  = "coleccioncuadrada";

    public RtveAudioMessagingService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The default is true, so a user who never touched the setting still gets notifications.
        if (PreferencesManager.getBoolean("es.sytenex.playradio.config_notifications", true)) {
            String title = remoteMessage.getData().get("title");
			String body = remoteMessage.getData().get("body");
			String message = remoteMessage.getData().get("message");
			String image = remoteMessage.getData().get("image");
			String url = remoteMessage.getData().get("source");
			String type = remoteMessage.getData().get("type");
			String notificationId = remoteMessage.getData().get("NotificationId");
			String backendSendDate = remoteMessage.getData().get("BackendSendDate");
			
            // Only the data map is read, so message falls back to body when it is absent or empty;
            // if both are missing the text stays null and the notification has no content text.
            if (message == null || message.isEmpty()) {
                message = body;
            }

            // The image URL is turned into a bitmap before posting. A null bitmap makes
            // showNotification use the text style, while the raw URL still reaches the activity as
            // an extra.
            showNotification(title, message, url, type, ImageUtils.getBitmapfromUrl(image), image, notificationId, backendSendDate);
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is only logged here; this method does not store it or send it anywhere.
        if (token != null) {
            Log.i("FIREBASE_NEW_TOKEN", token);
        }
        super.onNewToken(token);
    }

    private void showNotification(String title, String message, String window, String type, Bitmap largeIcon, String image, String notificationId, String backendSendDate) {
        try {
            // This random value is both the notification id and the PendingIntent request code, so
            // each message posts its own notification. PendingIntent matching ignores extras, so a
            // shared request code could reuse an earlier PendingIntent carrying older extras.
            int postedNotificationId = new Random().nextInt();
            Intent notificationIntent = new Intent(this, NotificationActivity_.class);
            // NEW_TASK is required to start an activity from a non-activity context such as this
            // service.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.putExtra(NotificationActivity.NOTIFICATION_TITLE_KEY, title);
            notificationIntent.putExtra(NotificationActivity.NOTIFICATION_MESSAGE_KEY, message);
            notificationIntent.putExtra(NotificationActivity.NOTIFICATION_SOURCE_KEY, window);
            notificationIntent.putExtra(NotificationActivity.NOTIFICATION_TYPE_KEY, type);
            notificationIntent.putExtra(NotificationActivity.NOTIFICATION_IMAGE_KEY, image);
            notificationIntent.putExtra(NotificationActivity.NOTIFICATION_ID, notificationId);
            notificationIntent.putExtra(NotificationActivity.NOTIFICATION_BACKEND_SEND_DATE, backendSendDate);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
			// From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
			// is used there. Older versions get FLAG_ONE_SHOT, which lets the intent fire only
			// once.
			PendingIntent contentIntent = PendingIntent.getActivity(this, postedNotificationId, notificationIntent,
				android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);
            Uri soundManager = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Channels exist only from Android O. Creating a channel with an id that already
            // exists does not reset the user's settings for it, so repeating this on every message
            // keeps them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("es.sytenex.playradio.notification_tv_channel", "Avisos de television", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setLightColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);
            }
            // The channel id must match the one created above. On O and later the channel's sound
            // and lights apply, and setSound only has an effect on older versions.
            NotificationCompat.Builder b = new NotificationCompat.Builder(this, "es.sytenex.playradio.notification_tv_channel")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .setSound(soundManager)
                    .setContentIntent(contentIntent);
            // With a bitmap, the expanded view shows it as a big picture and also as the large
            // icon; without one, the expanded view shows the full message under the title.
            if (largeIcon != null) {
                b.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeIcon));
                b.setLargeIcon(largeIcon);
            } else {
                b.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message)
                        .setBigContentTitle(title));
            }
            notificationManager.notify(postedNotificationId, b.build());
        } catch (Exception ex) {
            Log.e("ERROR_SHOW_NOTIFICATION", "Error show notification: " + ex.getMessage());
        }
    }

}
