/*
 * Drives podcast downloads end to end through MainActivity's multimedia action sheet under
 * Robolectric. DownloadsHost opens the Downloads screen and signs in, TestHost runs the looper and
 * waits on conditions, and PodcastDownloaderSingleton reports which downloads are active. The
 * first test takes one episode from a signed-out tap that opens registration, through a signed-in
 * download, to deletion by a second tap. On the way it checks the saved bytes, folder, database
 * row, progress callbacks and notification. The second test keeps four downloads running and
 * checks that a fifth is refused with the limit message.
 */
package es.sytenex.playradio.Downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Activity.RegisterAdvActivity_;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Database.Tables.PodcastDownloaded;
import es.sytenex.playradio.Listener.IOnPodcastDownloadListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Singleton.PodcastDownloaderSingleton;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.PodcastDownloadedUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/** Podcast downloads from the multimedia action sheet, with the download notification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PodcastDownloadTest {

    @Test
    public void signedInUserDownloadsAnEpisodeAndDeletesIt() throws Exception {
        MainActivity activity = DownloadsHost.startOnDownloads();
        Item audio = Calls.getAudio("100001");
        // The path is computed from the episode id up front, so the same File can be checked to be
        // absent before sign-in, filled after the download and gone after deletion.
        File file = new File(PodcastDownloadedUtils.getPodcastDownloadedFilePath(activity, "100001"));

        // signed out, the button opens registration and nothing is fetched
        clickDownload(activity, audio);
        // With no user, the tap must not register the id with the singleton or leave a file; the
        // started registration intent is its only effect.
        assertFalse(PodcastDownloaderSingleton.getInstance().isPodcastItemDownload("100001"));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterAdvActivity_.class.getName(), next.getComponent().getClassName());
        assertFalse(file.exists());

        DownloadsHost.signIn(activity, "oyente@example.org");
        List<Integer> progress = new ArrayList<>();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The listener is registered before the second tap so it sees every progress value; only
        // onProgressUpdate is overridden, and the other callbacks stay empty as inherited from
        // Listener.
        PodcastDownloaderSingleton.getInstance().addListener(new Listener() {
            @Override
            public void onProgressUpdate(Item item, int percent) {
                progress.add(percent);
            }
        });
        clickDownload(activity, audio);
        // settleUntil runs the looper until both the file and its row exist or 20000 ms pass; the
        // extra settle lets callbacks queued after completion run before the checks.
        assertTrue(TestHost.settleUntil(() -> PodcastDownloadedUtils.existPodcastDownloadedFileAndDatabase(activity, "100001"), 20000));
        TestHost.settle(500);

        // The same URL is fetched again and compared byte for byte with the saved file, so a
        // truncated or partly written download fails here.
        try (InputStream in = new URL("https://ztnr.broadcaster.example/ztnr/100001.mp3").openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        assertEquals(PodcastDownloadedUtils.getPodcastPathDir(activity), file.getParent());
        // The row takes title, duration and emission date from the Item and the programme title
        // from programme 2001; a fresh download must start as not heard.
        PodcastDownloaded row = PodcastDownloadedUtils.getPodcastDastabaseItem(activity, "100001");
        assertEquals(audio.getTitle(), row.getTitle());
        assertEquals(audio.getDuration(), row.getDuration());
        assertEquals(audio.getDateOfEmission(), row.getDateOfEmission());
        assertEquals(Calls.getProgram("2001").getTitle(), row.getProgramTitle());
        assertFalse(row.getIsHear());
        // progress must not be empty here, since the last value is read at size minus one; it must
        // end at 100.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // the download notification (posted once its image is loaded) is gone once it finished
        TestHost.settle(3000);
        assertEquals(0, Shadows.shadowOf(notifications).getAllNotifications().size());
        // Completion also clears the id from the singleton's active downloads.
        assertFalse(PodcastDownloaderSingleton.getInstance().isPodcastItemDownload("100001"));

        // a second tap offers deletion: file and row go
        clickDownload(activity, audio);
        // The sheet must carry the delete prompt; confirming with the yes button removes the file,
        // and the row lookup then returns null.
        assertTrue(DownloadsHost.sheetTexts().contains(activity.getString(R.string.delete_podcast_alert)));
        DownloadsHost.clickSheetButton(activity.getString(R.string.yes));
        assertFalse(file.exists());
        assertNull(PodcastDownloadedUtils.getPodcastDastabaseItem(activity, "100001"));
    }

    /** With four downloads running (the server holds their files), a fifth is refused. */
    @Test
    public void fifthDownloadIsRefusedWhileFourRun() throws Exception {
        MainActivity activity = DownloadsHost.startOnDownloads();
        DownloadsHost.signIn(activity, "oyente@example.org");
        // The held prefix matches the paths of all five ids used here, so none of these downloads
        // can finish until soltar releases them in the finally block.
        TestHost.server().retener("/ztnr/1000");
        try {
            // Each tap waits until the singleton reports that id active, so the fifth tap is made
            // with exactly four downloads registered.
            for (String id : List.of("100001", "100002", "100003", "100004")) {
                clickDownload(activity, Calls.getAudio(id));
                assertTrue(TestHost.settleUntil(() -> PodcastDownloaderSingleton.getInstance().isPodcastItemDownload(id), 10000));
            }
            clickDownload(activity, Calls.getAudio("100005"));
            assertTrue(DownloadsHost.sheetTexts().contains(activity.getString(R.string.download_podcast_max_request)));
            // The pause lets any queued start of the fifth download run before checking that it
            // never became active and the count stayed at four.
            TestHost.settle(1000);
            assertFalse(PodcastDownloaderSingleton.getInstance().isPodcastItemDownload("100005"));
            assertEquals(4, PodcastDownloaderSingleton.getInstance().getActivePodcastDownloads().size());
        } finally {
            // Releasing in finally means a failed assertion does not leave the server holding
            // responses.
            TestHost.server().soltar();
        }
        // Once released, all four must finish and empty the active list; the fourth is checked to
        // be saved, and the refused fifth left no file.
        assertTrue(TestHost.settleUntil(() -> PodcastDownloaderSingleton.getInstance().getActivePodcastDownloads().isEmpty(), 20000));
        assertTrue(PodcastDownloadedUtils.existPodcastDownloadedFileAndDatabase(activity, "100004"));
        assertFalse(new File(PodcastDownloadedUtils.getPodcastDownloadedFilePath(activity, "100005")).exists());
    }

    /**
     * Shows the multimedia sheet for item, asserts its download button is visible and taps it. It
     * settles the looper before and after, so the posted set-up and the click's work have run and
     * callers can inspect the state at once.
     */
    private static void clickDownload(MainActivity activity, Item item) {
        // the activity posts the sheet's set-up to the main thread
        activity.setVisibilityOfMultimediaMenuInclude(item, true);
        TestHost.settle(300);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.multimedia_menu_download).getVisibility());
        activity.findViewById(R.id.multimedia_menu_download).performClick();
        TestHost.settle(500);
    }

    /** Does nothing; tests override what they watch. */
    static class Listener implements IOnPodcastDownloadListener {
        @Override public void onStartPodcastDownload(Item item) {}
        @Override public void onProgressUpdate(Item item, int percent) {}
        @Override public void onErrorDownloadPodcast(Item item, com.downloader.Error error) {}
        @Override public void onCompleteDownloadPodcast(Item item) {}
        @Override public void onCancelDownloadPodcast(Item item) {}
        @Override public void onDeletePodcast(Item item) {}
    }
}
