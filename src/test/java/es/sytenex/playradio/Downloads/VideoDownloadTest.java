package es.sytenex.playradio.Downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.android.exoplayer2.offline.DownloadService;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.DownloadVideoAgents.VideoDownloadService;
import es.sytenex.playradio.Service.OnClearFromRecentService;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;
import es.sytenex.playradio.TestHost;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Job 32: video downloads (what runs without a DRM scheme). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class VideoDownloadTest {

    /** The action sheet offers a paid video's download only with an active subscription. */
    @Test
    public void paidVideoHasNoDownloadWithoutSubscription() {
        MainActivity activity = DownloadsHost.startOnDownloads();
        DownloadsHost.signIn(activity, "espectador@example.org");
        Item video = Calls.getVideo("200001");
        activity.setVisibilityOfMultimediaMenuInclude(video, true);
        TestHost.settle(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multimedia_menu_download).getVisibility());
        activity.setVisibilityOfMultimediaMenuInclude(null, false);
        TestHost.settle(300);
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
        VideoDownloadSingleton.getInstance().putActiveDownload(video, "licencia", "https://stream.example/ztnr/200001.mpd?offlineVod=true", DateTime.now(), "Descargas");
        assertTrue(VideoDownloadSingleton.getInstance().isActiveDownload("200001"));
        Robolectric.setupService(OnClearFromRecentService.class).onTaskRemoved(null);
        TestHost.settle(500);
        assertFalse(VideoDownloadSingleton.getInstance().isActiveDownload("200001"));
    }

    /** Started in the foreground, as the download manager starts it, the download service shows its progress notification. */
    @Test
    public void downloadServiceShowsItsNotificationInTheForeground() {
        DownloadsHost.startOnDownloads();
        Intent start = new Intent(DownloadsHost.app(), VideoDownloadService.class).setAction(DownloadService.ACTION_INIT).putExtra(DownloadService.KEY_FOREGROUND, true);
        VideoDownloadService service = Robolectric.buildService(VideoDownloadService.class, start).create().startCommand(0, 1).get();
        TestHost.settle(300);
        assertTrue(Shadows.shadowOf(service).getLastForegroundNotification() != null);
    }
}
