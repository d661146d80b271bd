package es.sytenex.playradio.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Database.Tables.LocalKeepWatching;
import es.sytenex.playradio.DownloadVideoAgents.VideoDownloadService;
import es.sytenex.playradio.Downloads.DownloadsHost;
import es.sytenex.playradio.Fragment.MainScreen;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.LocalKeepWatchingUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.VideoDownloadedUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Job 26, a downloaded video: played from the download cache, its position kept in the local
 * table offline. The licence step of a download needs a DRM scheme, which Robolectric lacks, so the
 * row keeps a stand-in stored licence; the served stream is clear.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOfflineProgressTest {

    private static final String URL = "https://stream.example/ztnr/200001.mpd?offlineVod=true";
    private static final String LICENCE = "bGljZW5jaWE=\n";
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
        LocalKeepWatching kept = LocalKeepWatchingUtils.getLocalKeepWatchingByVideoId(first, "200001");
        assertEquals(12, kept.getProgress());
        assertEquals(30, kept.getDuration());

        VodPlayer_ second = play(main);
        ExoPlayer resumed = VideoHost.field(second, VodPlayer.class, "mPlayer");
        assertTrue(TestHost.settleUntil(() -> resumed.getCurrentPosition() >= 12000, 10000));
        assertEquals(0, streamRequests(before));
    }

    /**
     * Offline at 96% or more the player asks before seeking there. Online, the licence check asks
     * for the licence URL but can't read the stored licence's time left (no DRM scheme: no session
     * opens), so it falls back to the stored licence and plays from the cache, the row unchanged.
     */
    @Test
    public void nearTheEndAsksAndOnlineTheLicenceCheckFallsBackToTheStoredLicence() throws Exception {
        MainActivity_ main = downloaded();
        DownloadsHost.wifi(false);
        LocalKeepWatchingUtils.insertOrUpdateLocalKeepWatching(main, "200001", 29, 30);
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
        int before = TestHost.server().getPeticiones().size();
        play(main);
        assertTrue(String.join("\n", TestHost.server().getPeticiones()),
                TestHost.server().getPeticiones().subList(before, TestHost.server().getPeticiones().size()).stream().anyMatch(r -> r.contains("/api/token/200001")));
        assertEquals(0, streamRequests(before));
        assertEquals(LICENCE, VideoDownloadedUtils.getVideoDownloadedDastabaseItem(main, "200001").getLicenseKey());
    }

    /**
     * The main screen signed in, with video 200001 downloaded through the app's tracker and download
     * manager. The system's part: the network reported validated (the manager waits for it), and
     * the download service's work (its helper state is static and outlives a test of this class):
     * the request handed to the manager, resumed, and the row written on completion.
     */
    private MainActivity_ downloaded() throws Exception {
        MainActivity_ main = VideoHost.main();
        VideoHost.signIn("offline@example.com");
        RTVEAudioApp app = (RTVEAudioApp) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        Item video = VideoHost.offMain(() -> Calls.getVideo("200001"));
        app.getVideoDownloadTracker().toggleDownload("200001", Uri.parse(URL));
        Intent[] add = new Intent[1];
        assertTrue(TestHost.settleUntil(() -> {
            Intent next = Shadows.shadowOf(app).getNextStartedService();
            if (next != null && VideoDownloadService.class.getName().equals(next.getComponent().getClassName())) add[0] = next;
            return add[0] != null;
        }, 10000));
        DownloadRequest request = add[0].getParcelableExtra(DownloadService.KEY_DOWNLOAD_REQUEST);
        DownloadManager manager = app.getVideoDownloadManager();
        manager.addDownload(request);
        manager.resumeDownloads();
        assertTrue(TestHost.settleUntil(() -> {
            Download d = app.getVideoDownloadTracker().getDownload(Uri.parse(URL));
            return d != null && d.state == Download.STATE_COMPLETED;
        }, 20000));
        VideoDownloadedUtils.insertVideoDownloadedBatabaseItem(app, video, URL, LICENCE);
        return main;
    }

    /** Launches 200001 as a row does and waits until the player plays. */
    private VodPlayer_ play(MainActivity_ main) {
        PlayerLauncherUtils.prepareToLaunchVodVideo(main, "200001");
        Intent intent = VideoHost.nextStarted(10000);
        assertNotNull(intent);
        ActivityController<VodPlayer_> c = Robolectric.buildActivity(VodPlayer_.class, intent).setup();
        opened.add(c);
        assertTrue(VideoHost.ready(c.get(), VodPlayer.class, url -> true));
        return c.get();
    }

    private static long streamRequests(int from) {
        List<String> all = TestHost.server().getPeticiones();
        return all.subList(from, all.size()).stream().filter(r -> r.contains("/ztnr/200001")).count();
    }
}
