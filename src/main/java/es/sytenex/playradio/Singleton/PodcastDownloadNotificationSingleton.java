/*
 * Shows one ongoing, silent notification per podcast download, keyed by an int download id.
 * createPodcastDownloadNotification registers the id, loads the episode's cover on a one-off
 * background thread, then on the main thread fills a custom RemoteViews layout, makes sure the
 * channel exists, and posts the notification under that same id. cancelDownloadNotification
 * removes the notification and the id. A still-loading image then finds its id gone and posts
 * nothing. The notification manager and the id map are created lazily by the first call that has a
 * non-null context, and both are shared by every download.
 */
package es.sytenex.playradio.Singleton;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PodcastDownloadNotificationSingleton {

    private RemoteViews mRemoteViews;
    private static PodcastDownloadNotificationSingleton mInstance;
    private NotificationManagerCompat mNotificationManager;
    /**
     * Maps a download id to its posted notification. A key with a null value means the image is
     * still loading. A present key is what allows the delayed post to happen at all.
     */
    private HashMap<Integer, Notification> mHashNotificationIdentifiers;

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static PodcastDownloadNotificationSingleton getInstance(){
        if(mInstance == null) {
            mInstance = new PodcastDownloadNotificationSingleton();
        }
        return mInstance;
    }

    public void createPodcastDownloadNotification(Context context, Item apiItem, Item apiProgram, int identifierDownload) {
        try {
            if (mHashNotificationIdentifiers == null) {
                mHashNotificationIdentifiers = new HashMap<>();
            }
            // With a null context nothing happens: no manager is created and the id is not
            // registered, so a later cancel for it finds nothing.
            if (context != null) {
                if (mNotificationManager == null) {
                    mNotificationManager = NotificationManagerCompat.from(context);
                }
                // A fresh RemoteViews replaces the field on every call, and the posted runnable
                // fills in the one created by this call.
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.podcast_download_notification);
                final RemoteViews remoteViews = mRemoteViews;
                // Marks the download as shown until cancelDownloadNotification removes it.
                mHashNotificationIdentifiers.put(identifierDownload, null);
                //Descargamos la imagen
                ExecutorService executor = Executors.newSingleThreadExecutor();
                // The image load runs here because get() blocks until Glide delivers the bitmap.
                // Any failure leaves bitmap null, and the notification is still posted, just
                // without the picture.
                executor.execute(() -> {
                    Bitmap bitmap = null;
                    try {
                        // The image URL is built from the episode id and resized to a square whose
                        // side is the notification image dimension for both width and height.
                        bitmap = RTVEAudioGlide
                                .with(context)
                                .asBitmap()
                                .load(ResizerUtils.getUrlResizer(context, String.format("http://img.broadcaster.example/a/%s/square", apiItem.getId()), context.getResources().getDimensionPixelSize(R.dimen.vod_audio_player_notification_images_size), context.getResources().getDimensionPixelSize(R.dimen.vod_audio_player_notification_images_size)))
                                .submit()
                                .get();
                    } catch (Exception ignored) {
                    }
                    try {
                        Bitmap finalBitmap = bitmap;
                        // The RemoteViews updates and the notify call are handed to the main
                        // looper. The captured remoteViews and finalBitmap carry this call's
                        // results into that runnable.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                // A download that ended while the image loaded posts nothing.
                                if (!mHashNotificationIdentifiers.containsKey(identifierDownload)) {
                                    return;
                                }
                                if(finalBitmap != null) {
                                    remoteViews.setImageViewBitmap(R.id.image, finalBitmap);
                                }
                                // A null program hides the title row entirely. A null episode or
                                // program title shows an empty string instead.
                                remoteViews.setTextViewText(R.id.title, apiProgram != null && apiProgram.getTitle() != null ? apiProgram.getTitle() : "");
                                remoteViews.setViewVisibility(R.id.title, apiProgram != null ? View.VISIBLE : View.GONE);
                                remoteViews.setTextViewText(R.id.subtitle, apiItem.getTitle() != null ? apiItem.getTitle() : "");
                                // Tapping reopens the activity class of the context that was
                                // passed in. CLEAR_TOP together with SINGLE_TOP brings an existing
                                // instance to the front instead of stacking a new one.
                                Intent intent = new Intent(context, context.getClass());
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // Using the download id as the request code gives each download
                                // its own PendingIntent. On Android S and later the immutable flag
                                // is used, on older versions update-current.
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, identifierDownload, intent,
                                        Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

                                // Channels exist only from Android O. Creating the channel again
                                // with the same id on every post leaves the existing channel in
                                // place, so this is repeated per download.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    NotificationChannel channel = new NotificationChannel("es.sytenex.playradio.PODCAST_DOWNLOADS_NOTIFICATION_CHANNEL_ID",
                                            "Notificaciones de descargas de audios",
                                            NotificationManager.IMPORTANCE_LOW);
                                    channel.enableLights(false);
                                    channel.enableVibration(false);
                                    channel.setSound(null, null);
                                    channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                                    mNotificationManager.createNotificationChannel(channel);
                                }
                                Notification notification = new NotificationCompat.Builder(context, "es.sytenex.playradio.PODCAST_DOWNLOADS_NOTIFICATION_CHANNEL_ID")
                                        .setSmallIcon(R.drawable.ic_stat_download)
                                        .setAutoCancel(false)
                                        .setCustomContentView(remoteViews)
                                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                                        .setOngoing(true)
                                        .setContentIntent(pendingIntent)
                                        .build();
                                // Replaces whatever flags the builder set with exactly ongoing and
                                // no-clear, so the user cannot swipe the notification away while
                                // the download runs.
                                notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                                if(mHashNotificationIdentifiers != null) {
                                    // Swaps the pending null for the built notification, keeping
                                    // the key present until the download is cancelled.
                                    mHashNotificationIdentifiers.put(identifierDownload, notification);
                                }
                                // Posting under the download id means a later cancel with the same
                                // id removes exactly this notification.
                                mNotificationManager.notify(identifierDownload, notification);
                            } catch (Exception ignored) {

                            }
                        });
                    } catch (Exception ignored) {

                    }
                });
                // shutdown lets the single queued task finish and then ends the thread; no further
                // work is accepted.
                executor.shutdown();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Cancels the notification and forgets the id. If no notification was ever requested, the
     * manager is still null and nothing is done.
     */
    public void cancelDownloadNotification(int identifier) {
        try {
            if(mNotificationManager != null) {
                mNotificationManager.cancel(identifier);
                if(mHashNotificationIdentifiers != null) {
                    mHashNotificationIdentifiers.remove(identifier);
                }
            }
        } catch (Exception ignored) {

        }
    }

}
