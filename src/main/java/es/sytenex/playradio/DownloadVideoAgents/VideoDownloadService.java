/*
 * Runs ExoPlayer's foreground download service over the application's video DownloadManager and
 * also listens to that same manager. Each time the foreground notification is rebuilt, it lists
 * the titles of downloads in progress and sends their percentages to the listeners held by
 * VideoDownloadSingleton. On a state change, a completed download gets a completion notification,
 * a tracking call, a database record and listener callbacks. A failed one gets an error
 * notification, listener callbacks and cancellation of all pending downloads. In both cases the
 * entry, looked up by the request URI string, is removed from the singleton's active downloads.
 */
package es.sytenex.playradio.DownloadVideoAgents;

import android.app.Notification;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.util.NotificationUtil;

import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;
import es.sytenex.playradio.Util.VideoDownloadedUtils;

import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class VideoDownloadService extends DownloadService implements DownloadManager.Listener {

    /**
     * Both the service constructor and the notification helper use this channel, so the progress
     * and result notifications share it.
     */
    private static final String CHANNEL_ID = "rtve_audio_video_download_channel";
    /**
     * ID of the ongoing foreground notification; completion and failure notifications are posted
     * under random IDs instead.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 1;
    /**
     * Job ID under which PlatformScheduler registers its restart job.
     */
    private static final int JOB_ID = 1;

    private DownloadNotificationHelper mNotificationHelper;

    public VideoDownloadService() {
        // Refreshes the foreground notification every 500 ms, which sets how often
        // getForegroundNotification runs and progress reaches listeners; the final 0 means no
        // channel description.
        super(FOREGROUND_NOTIFICATION_ID, 500L,
                CHANNEL_ID, R.string.exo_download_notification_channel_name, 0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationHelper = new DownloadNotificationHelper(this, CHANNEL_ID);
        final DownloadManager videoDownloadManager = ((RTVEAudioApp)getApplication())
                .getVideoDownloadManager();
        // The manager belongs to the application and outlives the service, so the listener added
        // here is removed again in onDestroy.
        videoDownloadManager.addListener(this);
    }

    @Override
    public void onDestroy() {
        ((RTVEAudioApp)getApplication()).getVideoDownloadManager().removeListener(this);
        // The listener is removed before the superclass tears down, so no further change events
        // reach a destroyed service.
        super.onDestroy();
    }

    @NonNull
    @Override
    protected DownloadManager getDownloadManager() {
        return ((RTVEAudioApp)getApplication()).getVideoDownloadManager();
    }

    @NonNull
    @Override
    protected PlatformScheduler getScheduler() {
        // A new scheduler on every call, all using the same JOB_ID.
        return new PlatformScheduler(this, JOB_ID);
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        // Gets one line per active download, each starting with a newline and "- ". Only items
        // with a non-null title count, and the text shown is the long title.
        StringBuilder videoTitlesDownloading = new StringBuilder();
        for (Download download : downloads) {
            if (download.state == Download.STATE_DOWNLOADING) {

                // Downloads that the singleton does not track are skipped both for the title list
                // and for progress callbacks.
                VideoActiveDownload videoActiveDownload = VideoDownloadSingleton.getInstance().
                        getActiveDownload(download.request.uri.toString());

                if(videoActiveDownload != null) {
                    if(videoActiveDownload.getApiItem() != null && videoActiveDownload.getApiItem().getTitle() != null) {
                        videoTitlesDownloading.append("\n");
                        videoTitlesDownloading.append("- " + videoActiveDownload.getApiItem().getLongTitle());
                    }

                    for (VideoActiveDownloadListener videoActiveDownloadListener :
                            VideoDownloadSingleton.getInstance().getVideoActiveDownloadListeners()) {
                        // The cast drops the fraction, so 42.9 percent is reported as 42.
                        videoActiveDownloadListener.onVideoDownloadProgressUpdate(videoActiveDownload, (int) download.getPercentDownloaded());
                    }
                }
            }
        }
        // With no titles the library's default progress text is used. Otherwise the titles fill
        // the format string; for two downloads A and B the inserted text is "\n- A\n- B".
        if(videoTitlesDownloading.length() == 0) {
            return mNotificationHelper.buildProgressNotification(this, R.drawable.ic_stat_download,
                    null, null, downloads, notMetRequirements);
        } else {
            return mNotificationHelper.buildProgressNotification(this, R.drawable.ic_stat_download,
                    null, String.format(getString(R.string.video_downloads_downloading), videoTitlesDownloading)
                    , downloads, notMetRequirements);

        }
    }

    @Override
    public void onDownloadChanged(DownloadManager downloadManager, Download download,
                                  Exception e) {
        // Removal events are ignored, and only tracked downloads in the completed or failed state
        // lead to any action below.
        if (download.state != Download.STATE_REMOVING) {
            VideoActiveDownload videoActiveDownload = VideoDownloadSingleton.getInstance().
                    getActiveDownload(download.request.uri.toString());
            Notification updatedNotification = null;
            if (videoActiveDownload != null && download.state == Download.STATE_COMPLETED) {
                // A null title becomes an empty string in the message, and a null item gives a
                // null message.
                updatedNotification = mNotificationHelper.buildDownloadCompletedNotification(this,
                        R.drawable.baseline_check_circle_white_36, null,
                        videoActiveDownload.getApiItem() != null ? String.format(getString(R.string.video_download_complete),
                                videoActiveDownload.getApiItem().getTitle() != null ? videoActiveDownload.getApiItem().getTitle() : "")
                                : null);

                // Sends the page name, the item, the recorded start time and the current time in
                // the Europe/Madrid zone.
                AdobeMobileSingleton.getInstance().sendRF4_5(getApplicationContext(),
                        videoActiveDownload.getPageName(),
                        videoActiveDownload.getApiItem(),
                        videoActiveDownload.getDateStart(),
                        DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"))));

                // Stores the finished item with its URL and license.
                VideoDownloadedUtils.insertVideoDownloadedBatabaseItem(getApplicationContext(),
                        videoActiveDownload.getApiItem(), videoActiveDownload.getUrl(),
                        videoActiveDownload.getLicense());

                VideoDownloadSingleton.getInstance().removeActiveDownload(videoActiveDownload);

                try {
                    // The list is read again on each pass, and each callback has its own catch, so
                    // one failing listener does not stop the rest. The outer catch covers access
                    // to the list itself.
                    for (int i = 0; i < VideoDownloadSingleton.getInstance().getVideoActiveDownloadListeners().size(); i++) {
                        try {
                            VideoDownloadSingleton.getInstance().getVideoActiveDownloadListeners().get(i).
                                    onVideoDownloadComplete(videoActiveDownload);
                        } catch (Exception ignore) {
                        }
                    }
                } catch (Exception ignore) {
                }
            } else if (videoActiveDownload != null && download.state == Download.STATE_FAILED) {
                updatedNotification = mNotificationHelper.buildDownloadFailedNotification(this,
                        R.drawable.baseline_error_white_36, null,
                        videoActiveDownload.getApiItem() != null ? String.format(getString(R.string.video_download_video_error),
                                videoActiveDownload.getApiItem().getTitle() != null ? videoActiveDownload.getApiItem().getTitle() : "")
                                : null);

                VideoDownloadSingleton.getInstance().removeActiveDownload(videoActiveDownload);

                try {
                    for (int i = 0; i < VideoDownloadSingleton.getInstance().getVideoActiveDownloadListeners().size(); i++) {
                        try {
                            VideoDownloadSingleton.getInstance().getVideoActiveDownloadListeners().get(i).
                                    onVideoDownloadError(videoActiveDownload);
                        } catch (Exception ignore) {
                        }
                    }
                    // After the error callbacks, one failure cancels every other pending download
                    // as well.
                    VideoDownloadSingleton.getInstance()
                            .cancelAllPendingDownloads((RTVEAudioApp) getApplicationContext());
                } catch (Exception ignore) {
                }
            }

            if (updatedNotification != null) {
                // A fresh random ID per result notification means results normally stack rather
                // than replace one another.
                NotificationUtil.setNotification(this, new Random().nextInt(),
                        updatedNotification);
            }
        }
    }
}
