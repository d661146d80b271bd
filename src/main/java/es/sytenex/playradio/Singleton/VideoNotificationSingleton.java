/*
 * Keeps one ongoing video-controls notification whose custom layout shows a thumbnail, a title and
 * a play/pause button. Both create methods clear any previous notification, wire the button to
 * VideoNotificationCommandService, load the thumbnail on a background thread, then build the
 * notification on the main thread and start VideoNotificationService. Button taps reach the caller
 * through the listener stored here. In the code here, only updateVideoNotificationPlayStatus posts
 * the notification, after swapping the button icon. destroy drops the built state so that the next
 * create starts fresh.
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
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Listener.VideoNotificationListener;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Service.VideoNotificationCommandService;
import es.sytenex.playradio.Service.VideoNotificationService;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that controls the video player notification availability on the whole app.
 */
public class VideoNotificationSingleton {

    private static VideoNotificationSingleton mInstance;
    /**
     * Set by each create call, replacing the previous listener. It is read when the play button is
     * tapped and stays null until the first create.
     */
    private VideoNotificationListener mVideoNotificationListener;
    /**
     * Obtained on the first create and then kept. destroy and updateVideoNotificationPlayStatus do
     * nothing while it is null.
     */
    private NotificationManagerCompat mNotificationManager;
    /**
     * Layout of the current notification. It is replaced on every create and cleared by destroy.
     */
    private RemoteViews mRemoteViews;
    /**
     * Random int chosen on each create. It serves both as the notify id and as the request code of
     * the tap PendingIntent, so each notification gets its own content intent.
     */
    private int mNotificationId;

    /**
     * Built on the main thread only while it is null, then reused by every status update. destroy
     * resets it.
     */
    private Notification mVideoNotification;


    /**
     * Get instance of {@link VideoNotificationSingleton}.
     *
     * @return an instance of {@link VideoNotificationSingleton} object
     */
    public static VideoNotificationSingleton getInstance() {
        //mInstance lazy-initialization
        if (mInstance == null) {
            mInstance = new VideoNotificationSingleton();
        }
        return mInstance;
    }


    /**
     * Creates the notification for an on-demand video and does nothing when context or videoItem
     * is null. The notification exists only after the background thumbnail load and the
     * main-thread post have finished, so an earlier updateVideoNotificationPlayStatus call has no
     * effect.
     */
    public void createVodVideoNotification(final Context context, final Item videoItem, final VideoNotificationListener videoNotificationListener) {
        if (context != null && videoItem != null) {
            try {
                mVideoNotificationListener = videoNotificationListener;

                //Getting the notification service
                if (mNotificationManager == null) {
                    mNotificationManager = NotificationManagerCompat.from(context);
                }

                //Clear last notification
                if (mVideoNotification != null) destroy(context);

                //Setting up notification layouts and intents
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.video_notification);
                // Play taps start VideoNotificationCommandService with request code 0. From
                // Android 12 (S) a PendingIntent must declare its mutability, so it is immutable
                // there; older versions use FLAG_UPDATE_CURRENT.
                PendingIntent pendingPlay = PendingIntent.getService(context,
                        0, new Intent(context, VideoNotificationCommandService.class),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                mRemoteViews.setOnClickPendingIntent(R.id.play, pendingPlay);

                //Setting up the notification ID
                mNotificationId = new Random().nextInt();

                //Starting new thread to retrieve the video thumbnail
                ExecutorService executor = Executors.newSingleThreadExecutor();

                // Runs on the executor's thread because submit().get() waits for Glide to finish
                // loading. Memory and disk caches are skipped, so the image is fetched every time.
                // A failed load leaves bitmap null, and the layout keeps its default image.
                executor.execute(() -> {
                    Bitmap bitmap = null;
                    try {
                        // The image URL is built from the item id and passed through ResizerUtils
                        // with the same dimension for width and height.
                        bitmap = RTVEAudioGlide.with(context).asBitmap()
                                .load(ResizerUtils.getUrlResizer(context, String.format("http://img.media.example/v/%s", videoItem.getId()), context.getResources().getDimensionPixelSize(R.dimen.video_player_notification_images_size), context.getResources().getDimensionPixelSize(R.dimen.video_player_notification_images_size)))
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .submit().get();
                    } catch (Exception ignored) {
                    }

                    //Returning to main thread to generate and execute de notification
                    try {
                        // Copied to a final local because the lambda below cannot capture the
                        // reassigned bitmap variable.
                        final Bitmap finalBitmap = bitmap;
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                //Setting up video thumbnail
                                if (finalBitmap != null) {
                                    mRemoteViews.setImageViewBitmap(R.id.image1, finalBitmap);
                                }

                                // Prefers the long title and falls back to the plain title, which
                                // may itself be null.
                                mRemoteViews.setTextViewText(R.id.title, videoItem.getLongTitle() != null ? videoItem.getLongTitle() : videoItem.getTitle());

                                //Setting up click intent
                                Intent i = new Intent(context, context.getClass());
                                // The tap intent targets the runtime class of context, so it
                                // reopens that screen only when context is an Activity. CLEAR_TOP
                                // with SINGLE_TOP brings an existing instance to the front instead
                                // of stacking a new one.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                PendingIntent contentIntent = PendingIntent.getActivity(context,
                                        mNotificationId, i,
                                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

                                //Generating the notification
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // Notification channels exist only from Android 8 (O). This
                                    // channel is silent, has no lights or vibration, and is shown
                                    // on the lock screen.
                                    NotificationChannel channel = new NotificationChannel("es.sytenex.playradio.VIDEO_NOTIFICATION_CHANNEL_ID", "Controles de video", NotificationManager.IMPORTANCE_DEFAULT);
                                    channel.enableLights(false);
                                    channel.enableVibration(false);
                                    channel.setSound(null, null);
                                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                                    mNotificationManager.createNotificationChannel(channel);
                                }

                                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "es.sytenex.playradio.VIDEO_NOTIFICATION_CHANNEL_ID")
                                        .setSmallIcon(R.drawable.ic_notification)
                                        .setAutoCancel(false)
                                        .setCustomContentView(mRemoteViews)
                                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                                        .setOngoing(true)
                                        .setContentIntent(contentIntent);
                                // Built only while null, which holds after destroy. The flags are
                                // assigned rather than OR-ed, so they replace any flags the
                                // builder set and keep the notification ongoing and not clearable.
                                if (mVideoNotification == null) {
                                    mVideoNotification = builder.build();
                                    mVideoNotification.flags = Notification.FLAG_ONGOING_EVENT |
                                            Notification.FLAG_NO_CLEAR;
                                }

                                //Start the service to enable commands interaction
                                context.startService(new Intent(context, VideoNotificationService.class));
                            } catch (Exception ignored) {
                            }
                        });
                    } catch (Exception ignored){
                        ignored.printStackTrace();
                    }
                });
                // shutdown lets the queued task finish and then ends the executor's thread.
                executor.shutdown();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Same flow as createVodVideoNotification, applied to a live item. Only the thumbnail source,
     * the title field and the small icon differ.
     */
    public void createLiveVideoNotification(final Context context, final Item videoItem, final VideoNotificationListener videoNotificationListener) {
        if (context != null && videoItem != null) {
            try {
                mVideoNotificationListener = videoNotificationListener;

                //Getting the notification service
                if (mNotificationManager == null) {
                    mNotificationManager = NotificationManagerCompat.from(context);
                }

                //Clear last notification
                if (mVideoNotification != null) destroy(context);

                //Setting up notification layouts and intents
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.video_notification);
                PendingIntent pendingPlay = PendingIntent.getService(context,
                        0, new Intent(context, VideoNotificationCommandService.class),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                mRemoteViews.setOnClickPendingIntent(R.id.play, pendingPlay);

                //Setting up the notification ID
                mNotificationId = new Random().nextInt();

                //Starting new thread to retrieve the video thumbnail
                ExecutorService executor = Executors.newSingleThreadExecutor();

                executor.execute(() -> {
                    Bitmap bitmap = null;
                    
                    try {
                        // Loads the item's thumb only when it is non-null and the item is flagged
                        // as thumbnailer. Otherwise it loads imagen.
                        bitmap = RTVEAudioGlide.with(context).asBitmap()
                                .load((videoItem.getThumb() != null && videoItem.isThumbnailer())? videoItem.getThumb(): videoItem.getImagen())
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .submit().get();
                    } catch (Exception ignored) {
                    }

                    //Returning to main thread to generate and execute de notification
                    try {
                        final Bitmap finalBitmap = bitmap;
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                //Setting up video thumbnail
                                if (finalBitmap != null) {
                                    mRemoteViews.setImageViewBitmap(R.id.image1, finalBitmap);
                                }

                                // Falls back to an empty title when titulo is null.
                                mRemoteViews.setTextViewText(R.id.title, (videoItem.getTitulo() != null)? videoItem.getTitulo(): "");

                                //Setting up click intent
                                Intent i = new Intent(context, context.getClass());
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                PendingIntent contentIntent = PendingIntent.getActivity(context,
                                        mNotificationId, i,
                                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

                                //Generating the notification
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    NotificationChannel channel = new NotificationChannel("es.sytenex.playradio.VIDEO_NOTIFICATION_CHANNEL_ID", "Controles de video", NotificationManager.IMPORTANCE_DEFAULT);
                                    channel.enableLights(false);
                                    channel.enableVibration(false);
                                    channel.setSound(null, null);
                                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                                    mNotificationManager.createNotificationChannel(channel);
                                }

                                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "es.sytenex.playradio.VIDEO_NOTIFICATION_CHANNEL_ID")
                                        .setSmallIcon(R.drawable.ic_play_box_white_36dp)
                                        .setAutoCancel(false)
                                        .setCustomContentView(mRemoteViews)
                                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                                        .setOngoing(true)
                                        .setContentIntent(contentIntent);
                                if (mVideoNotification == null) {
                                    mVideoNotification = builder.build();
                                    mVideoNotification.flags = Notification.FLAG_ONGOING_EVENT |
                                            Notification.FLAG_NO_CLEAR;
                                }

                                //Start the service to enable commands interaction
                                context.startService(new Intent(context, VideoNotificationService.class));
                            } catch (Exception ignored) {
                            }
                        });
                    } catch (Exception ignored){
                        ignored.printStackTrace();
                    }
                });
                executor.shutdown();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise, with a matching
     * accessibility label, then reposts the notification under mNotificationId. Does nothing until
     * a create call has finished building the notification, or after destroy.
     */
    public void updateVideoNotificationPlayStatus(Context context, boolean isPlaying) {
        if (mRemoteViews != null && mVideoNotification != null && mNotificationManager != null) {

            int resourceId = isPlaying ? R.drawable.round_pause_circle_notification : R.drawable.round_play_circle_notification;
            try {
                mRemoteViews.setImageViewResource(R.id.play, resourceId);
                mRemoteViews.setContentDescription(R.id.play, isPlaying ? context.getString(R.string.accesibility_player_pause) : context.getString(R.string.accesibility_player_play));
                mNotificationManager.notify(mNotificationId, mVideoNotification);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Acts only once a notification manager exists. Clearing both references makes the next create
     * build a new notification and turns status updates into no-ops. It also stops
     * VideoNotificationService.
     */
    public void destroy(Context context) {
        if (mNotificationManager != null) {
            try {
                mRemoteViews = null;
                mVideoNotification = null;
                context.stopService(new Intent(context, VideoNotificationService.class));
            } catch (Exception ignored) {
            }
        }
    }

    public Notification getVideoNotification() {
        return mVideoNotification;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    /**
     * Read by VideoNotificationCommandService. Returns null before any create call.
     */
    public VideoNotificationListener getVideoNotificationListener() {
        return mVideoNotificationListener;
    }
}
