/*
 * Builds and keeps one ongoing notification that shows a live channel, its current programme and a
 * play/pause button. createLiveAudioNotification first drops any previous notification and wires
 * the button to LiveAudioNotificationCommandService. It then loads both images on a background
 * thread and posts back to the main thread to fill the custom layout, build the notification and
 * start LiveAudioPlayerService. The remote views, notification, manager and id are shared state:
 * updateAudioNotificationPlayStatus changes the same RemoteViews and re-posts the notification
 * under the current id, and destroy clears views and notification and stops the service.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Service.LiveAudioNotificationCommandService;
import es.sytenex.playradio.Service.LiveAudioPlayerService;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiveAudioNotificationSingleton {

    /**
     * Created lazily by getInstance and held in a static field, so the notification state is
     * shared by every caller.
     */
    private static LiveAudioNotificationSingleton mInstance;

    /**
     * Null until the main-thread task of createLiveAudioNotification builds it, and set back to
     * null by destroy; updateAudioNotificationPlayStatus does nothing while it is null.
     */
    private Notification mAudioNotification;

    /**
     * The built notification uses this object as its custom content view, so changes made here
     * show at the next notify. The posted task also compares it with its own copy to spot a newer
     * call.
     */
    private RemoteViews mRemoteViews;

    /**
     * Obtained from the first context passed in and never cleared, not even by destroy.
     */
    private NotificationManagerCompat mNotificationManager;

    /**
     * Stays 1001 until the first createLiveAudioNotification replaces it with a random value.
     */
    private int mNotificationId = 1001;


    /**
     * Devuelve una instancia de LiveAudioNotificationSingleton
     *
     * @return LiveAudioNotificationSingleton
     */
    public static LiveAudioNotificationSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new LiveAudioNotificationSingleton();
        }
        return mInstance;
    }

    /**
     * Método que crea una notificacion para audio
     *
     * @param context - contexto
     * @param item    - item canal
     * @param itemRadioProgram - itemRadioProgram programa
     */
    public void createLiveAudioNotification(Context context, Item item, Item itemRadioProgram) {
        if (context != null) {
            try {
                if (mNotificationManager == null) {
                    mNotificationManager = NotificationManagerCompat.from(context);
                }
                // The previous notification is discarded before new views are made; destroy also
                // stops LiveAudioPlayerService, which the posted task starts again.
                if (mAudioNotification != null) {
                    destroy(context);
                }
                // Using RemoteViews to bind custom layouts into Notification
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.live_audio_notification);
                // This call's own views, captured so the posted task can tell whether a newer call
                // or destroy has replaced the field.
                final RemoteViews remoteViews = mRemoteViews;

                //PLAY-PAUSE
                // Pending intent para el play-pause de la notificación
                Intent controlsAudioIntentPlayPause = new Intent(context, LiveAudioNotificationCommandService.class);
                // On Android 12 (S) and later the flag is replaced, not combined, so only
                // FLAG_IMMUTABLE is set; those versions require an explicit mutability flag.
                int flagsPlayPause = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flagsPlayPause = PendingIntent.FLAG_IMMUTABLE;
                }
                // Request code 0 with a plain service intent, so every call yields the same
                // PendingIntent, and the intent carries no extra that tells play from pause.
                PendingIntent playPauseAudioPendingIntent = PendingIntent.getService(context, 0, controlsAudioIntentPlayPause, flagsPlayPause);
                mRemoteViews.setOnClickPendingIntent(R.id.play, playPauseAudioPendingIntent);

                // A new random id on every call, which may be negative; it is also the request
                // code of the tap PendingIntent built later.
                mNotificationId = new Random().nextInt();

                // Las imágenes se descargan fuera del hilo principal
                ExecutorService executor = Executors.newSingleThreadExecutor();
                // A new single-thread executor on every call runs one task that blocks on two
                // Glide loads through get(), work that must stay off the main thread.
                executor.execute(() -> {
                    Bitmap itemResource = null;
                    try {
                        // A null item makes the load use an empty string, which fails; the
                        // exception is swallowed and the bitmap stays null. Memory and disk caches
                        // are skipped, so every call downloads again, and both images are
                        // requested at the same square size.
                        itemResource = RTVEAudioGlide.with(context)
                                .asBitmap()
                                .load(item != null ? ResizerUtils.getUrlResizer(context, item.getImagen(), context.getResources().getDimensionPixelSize(R.dimen.live_audio_player_notification_images_size), context.getResources().getDimensionPixelSize(R.dimen.live_audio_player_notification_images_size)) : "")
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .submit()
                                .get();
                    } catch (Exception ignored) {
                    }

                    // Loaded separately, so a failure here does not stop the channel image from
                    // being shown.
                    Bitmap itemRadioProgramResource = null;
                    try {
                        itemRadioProgramResource = RTVEAudioGlide.with(context)
                                .asBitmap()
                                .load(itemRadioProgram != null ? ResizerUtils.getUrlResizer(context, itemRadioProgram.getImagen(), context.getResources().getDimensionPixelSize(R.dimen.live_audio_player_notification_images_size), context.getResources().getDimensionPixelSize(R.dimen.live_audio_player_notification_images_size)) : "")
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .submit()
                                .get();
                    } catch (Exception ignored) {
                    }
                    try {
                        Bitmap finalItemResource = itemResource;
                        Bitmap finalItemRadioProgramResource = itemRadioProgramResource;
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                // A newer call or destroy has replaced these views meanwhile.
                                if (remoteViews != mRemoteViews) {
                                    return;
                                }
                                // A null bitmap leaves image1 as the layout defines it; image2 is
                                // made visible only when the programme image has loaded.
                                if (finalItemResource != null) {
                                    mRemoteViews.setImageViewBitmap(R.id.image1, finalItemResource);
                                }
                                if (finalItemRadioProgramResource != null) {
                                    mRemoteViews.setViewVisibility(R.id.image2, View.VISIBLE);
                                    mRemoteViews.setImageViewBitmap(R.id.image2, finalItemRadioProgramResource);
                                }
                                mRemoteViews.setViewVisibility(R.id.live_layout, View.VISIBLE);
                                // Fallbacks: live_text1 is the channel titulo or empty; live_text2
                                // takes the programme name, then the channel name, then empty;
                                // live_text3 is the presenter or empty.
                                mRemoteViews.setTextViewText(R.id.live_text1, item != null && item.getTitulo() != null ? item.getTitulo() : "");
                                mRemoteViews.setTextViewText(R.id.live_text2, itemRadioProgram != null && itemRadioProgram.getNombre() != null ? itemRadioProgram.getNombre() : (item != null ? item.getNombre() : ""));
                                mRemoteViews.setTextViewText(R.id.live_text3, itemRadioProgram != null && itemRadioProgram.getPresentador() != null ? itemRadioProgram.getPresentador() : "");

                                // Pending intent para mostrar la aplicación al hacer click en la notificación principal
                                Intent notificationIntent = new Intent(context, context.getClass());
                                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                int flagsIntent = PendingIntent.FLAG_UPDATE_CURRENT;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    flagsIntent = PendingIntent.FLAG_IMMUTABLE;
                                }
                                // Using the random notification id as request code gives each
                                // created notification its own content PendingIntent.
                                PendingIntent notificationPendingIntent = PendingIntent.getActivity(context, mNotificationId, notificationIntent, flagsIntent);

                                //NOTIFICACION
                                // From Android Oreo on, create a notification channel and add it to manager.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // Creating a channel again with an existing id adds no second
                                    // channel. This channel is silent and has lights and vibration
                                    // off.
                                    NotificationChannel channel = new NotificationChannel("es.sytenex.playradio.AUDIO_NOTIFICATION_CHANNEL_ID", "Controles de audio", NotificationManager.IMPORTANCE_DEFAULT);
                                    channel.enableLights(false);
                                    channel.enableVibration(false);
                                    channel.setSound(null, null);
                                    channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                                    mNotificationManager.createNotificationChannel(channel);
                                }

                                // Create a notification builder.
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "es.sytenex.playradio.AUDIO_NOTIFICATION_CHANNEL_ID")
                                        .setSmallIcon(R.drawable.ic_notification)
                                        .setAutoCancel(false)
                                        .setCustomContentView(mRemoteViews)
                                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                                        .setOngoing(true)
                                        .setContentIntent(notificationPendingIntent);
                                // The outer call cleared the field before posting, so this
                                // normally builds a new notification; the check above stops an
                                // older task from building one for views that were replaced.
                                if (mAudioNotification == null) {
                                    mAudioNotification = builder.build();
                                    // Assigning flags overwrites whatever the builder set and
                                    // leaves exactly NO_CLEAR and ONGOING_EVENT.
                                    mAudioNotification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                                }

                                // Started only after mAudioNotification is set, so
                                // getAudioNotification returns non-null from here on.
                                LiveAudioPlayerService.startOrResumeService(context);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                // shutdown lets the queued task finish and then ends the thread; it does not wait
                // for the task.
                executor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Método que establece el estado de la notificación según si está en reproducción o parado
     *
     * @param context - contexto
     * @param play    - play
     */
    public void updateAudioNotificationPlayStatus(Context context, boolean play) {
        // A call made before the posted task has built the notification, or after destroy, is
        // dropped, and the play state is not stored for later.
        if (mRemoteViews != null && mAudioNotification != null && mNotificationManager != null) {
            int status = play ? R.drawable.round_pause_circle_notification : R.drawable.round_play_circle_notification;
            try {
                // Playing shows the pause icon and pause description; stopped shows the play icon
                // and play description.
                mRemoteViews.setImageViewResource(R.id.play, status);
                mRemoteViews.setContentDescription(R.id.play, play ? context.getString(R.string.accesibility_player_pause) : context.getString(R.string.accesibility_player_play));

                // Re-posts the same Notification object, whose content view is mRemoteViews, so
                // the icon change becomes visible.
                mNotificationManager.notify(mNotificationId, mAudioNotification);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Método que destruye la notificación de audio
     *
     * @param context - contexto
     */
    public void destroy(Context context) {
        try {
            // Clearing mRemoteViews makes any pending posted task return early; no cancel call is
            // made on mNotificationManager.
            mRemoteViews = null;
            mAudioNotification = null;
            LiveAudioPlayerService.stopService(context);
        } catch (Exception ignore) {
        }
    }

    /**
     * Devuelve la notificación de audio
     *
     * @return Notification
     */
    public Notification getAudioNotification() {
        // Null before the first build completes and after destroy.
        return mAudioNotification;
    }

    /**
     * Devuelve el id de la notificación de audio
     *
     * @return int
     */
    public int getNotificationId() {
        // Returns 1001 before the first create call; after that it is the random id of the latest
        // call, even while that call's notification is not yet built.
        return mNotificationId;
    }
}
