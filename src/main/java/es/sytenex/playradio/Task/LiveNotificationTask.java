package es.sytenex.playradio.Task;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import es.sytenex.playradio.Activity.DeeplinkActivity_;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Receiver.DirectoBeginNotificationReceiver;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Schedules the "live programme is starting" reminder: execute(context, item) with a live item
 * that has not begun. At the item's start time (inicio, "dd-MM-yyyy HH:mm:ss" Madrid time) the
 * alarm makes DirectoBeginNotificationReceiver post the notification built here: the title, the
 * channel and the image of the live; tapping it opens the live through its deep link
 * (https://play.sytenex.es/d/{idAsset}). Scheduling the same live again replaces the earlier
 * reminder. Runs in the background because the image is downloaded.
 */
public class LiveNotificationTask extends AsyncTask<Object, Void, Void> {

    private static final String LIVE_BEGIN_CHANNEL_ID = "101";
    private static final String DEEPLINK_LIVE_URL = "https://play.sytenex.es/d/";
    private static final int LARGE_ICON_SIZE = 256;

    @Override
    protected Void doInBackground(Object... params) {
        try {
            Context context = ((Context) params[0]).getApplicationContext();
            Item item = (Item) params[1];

            long beginMillis = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss")
                    .withZone(DateTimeZone.forID("Europe/Madrid"))
                    .parseDateTime(item.getInicio())
                    .getMillis();

            // The same live at the same time always gets the same id, for the notification and
            // for both pending intents.
            int notificationId = (item.getIdAsset() + "_" + item.getInicio()).hashCode();
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

            Intent liveIntent = new Intent(context, DeeplinkActivity_.class);
            liveIntent.setAction(Intent.ACTION_VIEW);
            liveIntent.setData(Uri.parse(DEEPLINK_LIVE_URL + item.getIdAsset()));
            liveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, liveIntent, flags);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, LIVE_BEGIN_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(item.getTitulo())
                    .setContentText(item.getCanal())
                    .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);

            // Kept small: the notification travels inside the alarm's intent.
            String image = item.getImagen() != null ? item.getImagen() : item.getLogo();
            if (image != null) {
                try {
                    Bitmap largeIcon = RTVEAudioGlide.with(context).asBitmap().load(image).centerCrop()
                            .submit(LARGE_ICON_SIZE, LARGE_ICON_SIZE).get();
                    builder.setLargeIcon(largeIcon);
                } catch (Exception ignored) {
                }
            }
            Notification notification = builder.build();

            Intent receiverIntent = new Intent(context, DirectoBeginNotificationReceiver.class);
            receiverIntent.putExtra(DirectoBeginNotificationReceiver.NOTIFICATION_ID, notificationId);
            receiverIntent.putExtra(DirectoBeginNotificationReceiver.NOTIFICATION, notification);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, notificationId, receiverIntent, flags);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, beginMillis, alarmIntent);
        } catch (Exception e) {
            Log.e("LIVE_NOTIFICATION", "Error scheduling live notification: " + e.getMessage());
        }
        return null;
    }
}
