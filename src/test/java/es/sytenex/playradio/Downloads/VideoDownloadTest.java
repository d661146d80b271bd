/*
 * Checks video downloads under Robolectric: a DRM video downloaded from the action sheet and then
 * played offline, the download button's rule for paid content, cancellation of active downloads
 * when the task is removed, and the download service's foreground notification. DownloadsHost
 * starts the Downloads screen, signs in, downloads and toggles Wi-Fi. TestHost's server records
 * every request, which lets the tests check what was and was not fetched. VideoHost opens the VOD
 * player and waits on it, and VideoDownloadSingleton holds the active downloads that the removal
 * service clears.
 */
package es.sytenex.playradio.Downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.android.exoplayer2.offline.DownloadService;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.DownloadsVideoAdapter;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Fragment.DownloadsFragment;
import es.sytenex.playradio.Fragment.MainScreen;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.DownloadVideoAgents.VideoDownloadService;
import es.sytenex.playradio.Service.OnClearFromRecentService;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Player.VideoHost;
import es.sytenex.playradio.Player.VodPlayer;
import es.sytenex.playradio.Player.VodPlayer_;
import es.sytenex.playradio.Util.VideoDownloadedUtils;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Video downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class VideoDownloadTest {

    /**
     * From the action sheet, a video with DRM downloads through the download service with its
     * offline licence to a row; the Downloads screen lists it, and offline it plays from the
     * download cache with the stored licence.
     */
    @Test
    public void drmVideoDownloadsWithItsLicenceAndPlaysOffline() {
        MainActivity activity = DownloadsHost.startOnDownloads();
        DownloadsHost.signIn(activity, "espectador@example.org");
        DownloadsHost.downloadVideo(activity, "200032");
        // A stored licence key on the row, plus a recorded POST to the Widevine licence path, show
        // that the offline licence was fetched during the download rather than at playback.
        assertNotNull(VideoDownloadedUtils.getVideoDownloadedDastabaseItem(activity, "200032").getLicenseKey());
        assertTrue(TestHost.server().getPeticiones().stream().anyMatch(r -> r.startsWith("POST https://api.radio.example/api/drm/widevine?token=")));

        // Wi-Fi is switched off before the list is opened, so playback has to come from the
        // download cache and the stored licence.
        DownloadsHost.wifi(false);
        DownloadsFragment fragment = DownloadsHost.downloadsFragment(activity);
        // Tapping the multimedia counter switches the recycler to the video adapter; the wait
        // needs both that adapter type and exactly one row, the downloaded video.
        fragment.mMultimediaCount.performClick();
        assertTrue(TestHost.settleUntil(() -> fragment.mRecycler.getAdapter() instanceof DownloadsVideoAdapter && fragment.mRecycler.getAdapter().getItemCount() == 1, 10000));
        // The request count is taken before the tap, so the sublist below holds only requests made
        // from playback onward.
        int before = TestHost.server().getPeticiones().size();
        // Laying out first creates the holder at position 0; findViewHolderForAdapterPosition
        // returns null for rows not laid out.
        MainScreen.layoutAll(fragment.mRecycler, 4000);
        fragment.mRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card).performClick();
        VodPlayer_ player = VideoHost.open(VideoHost.nextStarted(10000), VodPlayer_.class);
        // The URL predicate accepts any URL, so only readiness is checked here; the source used is
        // judged by the request log.
        assertTrue(VideoHost.ready(player, VodPlayer.class, url -> true));
        // nothing from the stream or the licence server (images may still be asked)
        assertTrue(TestHost.server().getPeticiones().subList(before, TestHost.server().getPeticiones().size()).stream().noneMatch(r -> r.contains("/ztnr/") || r.contains("/api/")));
        player.findViewById(R.id.close).performClick();
    }

    /** The action sheet offers a paid video's download only with an active subscription. */
    @Test
    public void paidVideoHasNoDownloadWithoutSubscription() {
        MainActivity activity = DownloadsHost.startOnDownloads();
        DownloadsHost.signIn(activity, "espectador@example.org");
        Item video = Calls.getVideo("200001");
        // The free video first shows the download button, proving that the later GONE comes from
        // the paid flag alone; hiding the sheet in between makes the next call set it up again.
        activity.setVisibilityOfMultimediaMenuInclude(video, true);
        TestHost.settle(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multimedia_menu_download).getVisibility());
        activity.setVisibilityOfMultimediaMenuInclude(null, false);
        TestHost.settle(300);
        // The same Item is changed in place; the signed-in user has no subscription, so the button
        // must disappear.
        video.setPaidContent(true);
        activity.setVisibilityOfMultimediaMenuInclude(video, true);
        TestHost.settle(300);
        assertEquals(View.GONE, activity.findViewById(R.id.multimedia_menu_download).getVisibility());
    }

    /** Removing the task from recents cancels the pending video downloads. */
    @Test
    public void taskRemovalCancelsPendingDownloads() {
        DownloadsHost.startOnDownloads();
        Item video = Calls.getVideo("200001");
        // The download is put straight into the singleton with no download running, so only the
        // cancellation on task removal is exercised.
        VideoDownloadSingleton.getInstance().putActiveDownload(video, "licencia", "https://stream.example/ztnr/200001.mpd?offlineVod=true", DateTime.now(), "Descargas");
        assertTrue(VideoDownloadSingleton.getInstance().isActiveDownload("200001"));
        // onTaskRemoved gets a null intent, and the settle lets any work it posts run before the
        // check.
        Robolectric.setupService(OnClearFromRecentService.class).onTaskRemoved(null);
        TestHost.settle(500);
        assertFalse(VideoDownloadSingleton.getInstance().isActiveDownload("200001"));
    }

    /** Started in the foreground, as the download manager starts it, the download service shows its progress notification. */
    @Test
    public void downloadServiceShowsItsNotificationInTheForeground() {
        DownloadsHost.startOnDownloads();
        Intent start = new Intent(DownloadsHost.app(), VideoDownloadService.class).setAction(DownloadService.ACTION_INIT).putExtra(DownloadService.KEY_FOREGROUND, true);
        // The intent carries ExoPlayer's init action and foreground flag; startCommand delivers it
        // with flags 0 and start id 1, and get returns the service instance.
        VideoDownloadService service = Robolectric.buildService(VideoDownloadService.class, start).create().startCommand(0, 1).get();
        TestHost.settle(300);
        // Robolectric records a foreground notification only when the service called
        // startForeground.
        assertTrue(Shadows.shadowOf(service).getLastForegroundNotification() != null);
    }
}
