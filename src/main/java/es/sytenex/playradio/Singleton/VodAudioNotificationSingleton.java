/*
 * Builds and maintains one ongoing notification with a custom layout for on-demand audio playback.
 * createVodAudioNotification resets earlier state and wires the play button to a command service.
 * It then loads the cover image on a background executor and finishes the notification on the main
 * thread before starting the player service. updateAudioNotificationPlayStatus swaps the
 * play/pause icon and reposts under the id chosen at creation, doing nothing until that
 * main-thread step has built the notification. destroy clears the shared views and notification
 * and stops the player service.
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
import es.sytenex.playradio.Service.VodAudioNotificationCommandService;
import es.sytenex.playradio.Service.VodAudioPlayerService;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VodAudioNotificationSingleton {
    private static VodAudioNotificationSingleton mInstance = null;
    /**
     * A single worker thread runs image loads one at a time, in the order they were submitted.
     */
    private static final ExecutorService sImageExecutor = Executors.newSingleThreadExecutor();
    private Notification mAudioNotification;
    private NotificationManagerCompat mNotificationManager;
    private RemoteViews mRemoteViews;
    private int mNotificationId;

    public static VodAudioNotificationSingleton getInstance() {
        if (mInstance == null) mInstance = new VodAudioNotificationSingleton();
        return mInstance;
    }

    public void createVodAudioNotification(final Context context, Item audio, Item program) {
        if (context == null) return;
        try {
            if (mNotificationManager == null) mNotificationManager = NotificationManagerCompat.from(context);
            // Clearing the previous notification here makes the main-thread step below find
            // mAudioNotification null and build a fresh one.
            if (mAudioNotification != null) destroy(context);
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.vod_audio_notification);
            // Request code 0 and an identical intent mean the play button reuses the same
            // PendingIntent on every call; API 31+ gets the immutable flag, older versions
            // FLAG_UPDATE_CURRENT.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, VodAudioNotificationCommandService.class), Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            mRemoteViews.setOnClickPendingIntent(R.id.play, pendingIntent);
            // The random id may be negative; it serves as the notify id and as the content
            // intent's request code.
            mNotificationId = new Random().nextInt();
            // Captures this call's views so the posted task can tell whether a later call or
            // destroy replaced them.
            final RemoteViews remoteViews = mRemoteViews;
            sImageExecutor.execute(() -> {
                Bitmap bitmapSerie = null;
                try {
                    // The blocking get runs on the executor, not the main thread; if both URLs
                    // fail, the bitmap stays null and the notification is built without an image.
                    bitmapSerie = RTVEAudioGlide.with(context).asBitmap().load(String.format("https://img.radio.example/a/%s/square", audio.getId())).centerCrop().submit().get();
                } catch (Exception ignored) {
                    // Fall back to the non-square image
                    try {
                        bitmapSerie = RTVEAudioGlide.with(context).asBitmap().load(String.format("http://img.radio.example/a/%s", audio.getId())).centerCrop().submit().get();
                    } catch (Exception ignored1) {
                    }
                }
                try {
                    final Bitmap finalBitmapSerie = bitmapSerie;
                    new Handler(Looper.getMainLooper()).post(()-> {
                        try {
                            // If calls A then B happen before A's image arrives, A's task sees B's
                            // views and returns, so stale content never overwrites newer content.
                            if (remoteViews != mRemoteViews) return;
                            if (finalBitmapSerie != null) mRemoteViews.setImageViewBitmap(R.id.image1, finalBitmapSerie);
                            mRemoteViews.setTextViewText(R.id.title, program != null && program.getTitle() != null ? program.getTitle() : "");
                            // The title view is hidden entirely when no program is given, rather
                            // than shown empty.
                            mRemoteViews.setViewVisibility(R.id.title, program != null ? View.VISIBLE : View.GONE);
                            mRemoteViews.setTextViewText(R.id.subtitle, audio.getTitle() != null ? audio.getTitle() : "");
                            // Tapping the notification targets the runtime class of whatever
                            // context was passed in.
                            Intent notificationIntent = new Intent(context, context.getClass());
                            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PendingIntent pendingIntentNotification = PendingIntent.getActivity(context, mNotificationId, notificationIntent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Recreating a channel with an existing id does not reset settings
                                // the user changed.
                                NotificationChannel notificationChannel = new NotificationChannel("es.sytenex.playradio.AUDIO_NOTIFICATION_CHANNEL_ID", "Controles de audio", NotificationManager.IMPORTANCE_DEFAULT);
                                notificationChannel.enableLights(false);
                                notificationChannel.enableVibration(false);
                                notificationChannel.setSound(null, null);
                                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                                mNotificationManager.createNotificationChannel(notificationChannel);
                            }
                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "es.sytenex.playradio.AUDIO_NOTIFICATION_CHANNEL_ID").setSmallIcon(R.drawable.ic_notification).setAutoCancel(false).setCustomContentView(mRemoteViews).setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setOngoing(true).setContentIntent(pendingIntentNotification);
                            // Builds only when no notification exists, which is the case after the
                            // destroy at the start of the call.
                            if (mAudioNotification == null) {
                                mAudioNotification = notificationBuilder.build();
                                // Replaces the builder's flags outright so the notification cannot
                                // be swiped away.
                                mAudioNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                            }
                            // Starting the service last ensures getAudioNotification and
                            // getNotificationId already return the new values.
                            VodAudioPlayerService.startOrResumeService(context);
                        } catch (Exception ignored) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception ignored) {
        }
    }

    public void updateAudioNotificationPlayStatus(Context context, boolean isPlaying) {
        // Returns silently until the background load and main-thread build have finished.
        if (mRemoteViews == null || mAudioNotification == null || mNotificationManager == null) return;
        int iconPlay = isPlaying ? R.drawable.round_pause_circle_notification : R.drawable.round_play_circle_notification;
        try {
            mRemoteViews.setImageViewResource(R.id.play, iconPlay);
            mRemoteViews.setContentDescription(R.id.play, isPlaying ? context.getString(R.string.accesibility_player_pause) : context.getString(R.string.accesibility_player_play));
            // The notification holds mRemoteViews, so the icon change takes effect when it is
            // reposted under the same id, replacing the shown one.
            mNotificationManager.notify(mNotificationId, mAudioNotification);
        } catch (Exception ignored) {
        }
    }

    public void destroy(Context context) {
        try {
            // A null mRemoteViews makes any pending image task drop its result at the identity
            // check.
            mRemoteViews = null;
            mAudioNotification = null;
            VodAudioPlayerService.stopService(context);
        } catch (Exception ignored) {
        }
    }

    public Notification getAudioNotification() {
        // Null before the first build completes and after destroy.
        return mAudioNotification;
    }

    public int getNotificationId() {
        return mNotificationId;
    }
}
