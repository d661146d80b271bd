package es.sytenex.playradio.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.google.android.exoplayer2.ExoPlayer;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Database.Tables.LocalKeepWatching;
import es.sytenex.playradio.Downloads.DownloadsHost;
import es.sytenex.playradio.Fragment.MainScreen;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.LocalKeepWatchingUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.VideoDownloadedUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * A downloaded video: played from the download cache with its stored licence, its position
 * kept in the local table offline. The video (with DRM) is downloaded from the action sheet through
 * the app's code and its download service.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOfflineProgressTest {

    private static final String ID = "200032";
    private final List<ActivityController<VodPlayer_>> opened = new ArrayList<>();

    @After
    public void closePlayers() {
        for (ActivityController<VodPlayer_> c : opened) c.pause().stop().destroy();
    }

    /** Offline, closing keeps the position in the local table and the next play resumes there, nothing asked from the network. */
    @Test
    public void offlineCloseKeepsThePositionAndTheNextPlayResumesThere() throws Exception {
        MainActivity_ main = downloaded();
        DownloadsHost.wifi(false);
        int before = TestHost.server().getPeticiones().size();
        VodPlayer_ first = play(main);
        ExoPlayer exo = VideoHost.field(first, VodPlayer.class, "mPlayer");
        exo.seekTo(12000);
        TestHost.settle(500);
        first.findViewById(R.id.close).performClick();
        assertTrue(TestHost.settleUntil(first::isFinishing, 10000));
        opened.remove(0).pause().stop().destroy();
        LocalKeepWatching kept = LocalKeepWatchingUtils.getLocalKeepWatchingByVideoId(first, ID);
        assertEquals(12, kept.getProgress());
        assertEquals(30, kept.getDuration());

        VodPlayer_ second = play(main);
        ExoPlayer resumed = VideoHost.field(second, VodPlayer.class, "mPlayer");
        assertTrue(TestHost.settleUntil(() -> resumed.getCurrentPosition() >= 12000, 10000));
        assertEquals(0, streamRequests(before));
    }

    /**
     * Offline at 96% or more the player asks before seeking there. Online, the licence check reads
     * the stored licence's time left; once it has run out (the device's clock past the licence's
     * two days), it fetches a new licence, stores it and plays from the cache with it.
     */
    @Test
    public void nearTheEndAsksAndOnlineAnExpiredLicenceIsRenewed() throws Exception {
        MainActivity_ main = downloaded();
        DownloadsHost.wifi(false);
        LocalKeepWatchingUtils.insertOrUpdateLocalKeepWatching(main, ID, 29, 30);
        VodPlayer_ near = play(main);
        ExoPlayer exo = VideoHost.field(near, VodPlayer.class, "mPlayer");
        assertTrue(TestHost.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertTrue(VideoHost.shows(ShadowDialog.getLatestDialog(), near.getString(R.string.continue_to_leave_question)));
        assertFalse(exo.getPlayWhenReady());
        MainScreen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof Button && near.getString(R.string.yes).equalsIgnoreCase(((Button) v).getText().toString())).get(0).performClick();
        assertTrue(TestHost.settleUntil(() -> exo.getCurrentPosition() >= 29000 && exo.getPlayWhenReady(), 5000));
        near.findViewById(R.id.close).performClick();
        assertTrue(TestHost.settleUntil(near::isFinishing, 10000));
        opened.remove(0).pause().stop().destroy();

        DownloadsHost.wifi(true);
        String stored = VideoDownloadedUtils.getVideoDownloadedDastabaseItem(main, ID).getLicenseKey();
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        int before = TestHost.server().getPeticiones().size();
        play(main);
        List<String> asked = TestHost.server().getPeticiones().subList(before, TestHost.server().getPeticiones().size());
        assertTrue(String.join("\n", asked), asked.stream().anyMatch(r -> r.contains("/api/token/" + ID)));
        assertTrue(String.join("\n", asked), asked.stream().anyMatch(r -> r.startsWith("POST https://api.radio.example/api/drm/widevine")));
        assertNotEquals(stored, VideoDownloadedUtils.getVideoDownloadedDastabaseItem(main, ID).getLicenseKey());
    }

    /** The main screen signed in, with the video downloaded from the action sheet. */
    private MainActivity_ downloaded() throws Exception {
        MainActivity_ main = VideoHost.main();
        VideoHost.signIn("offline@example.com");
        DownloadsHost.downloadVideo(main, ID);
        assertNotNull(VideoDownloadedUtils.getVideoDownloadedDastabaseItem(main, ID));
        return main;
    }

    /** Launches the video as a row does and waits until the player plays. */
    private VodPlayer_ play(MainActivity_ main) {
        PlayerLauncherUtils.prepareToLaunchVodVideo(main, ID);
        Intent intent = VideoHost.nextStarted(10000);
        assertNotNull(intent);
        ActivityController<VodPlayer_> c = Robolectric.buildActivity(VodPlayer_.class, intent).setup();
        opened.add(c);
        assertTrue(VideoHost.ready(c.get(), VodPlayer.class, url -> true));
        return c.get();
    }

    private static long streamRequests(int from) {
        List<String> all = TestHost.server().getPeticiones();
        return all.subList(from, all.size()).stream().filter(r -> r.contains("/ztnr/" + ID)).count();
    }
}
