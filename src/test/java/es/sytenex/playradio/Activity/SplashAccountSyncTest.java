/*
 * Signs up an account through the register screen and seeds the server with audio progress. It
 * then fills the local tables with two downloaded audios, one downloaded video and their progress,
 * launches the splash, and waits for it to open MainActivity_. The assertions check the merge the
 * splash did on the way: for each downloaded audio the larger of server and local progress is kept
 * locally, and the local video progress reaches the server. The order of steps is fixed: server
 * data first, local rows second, splash last.
 */
package es.sytenex.playradio.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Gigya.SetHistoricArrayBodyItem;
import es.sytenex.playradio.CustomObject.LiveRadioSaveObj;
import es.sytenex.playradio.Fragment.PagesHost;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.LocalKeepHearUtils;
import es.sytenex.playradio.Util.LocalKeepWatchingUtils;
import es.sytenex.playradio.Util.PodcastDownloadedUtils;
import es.sytenex.playradio.Util.VideoDownloadedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import st.lowlevel.storo.Storo;

@RunWith(RobolectricTestRunner.class)
public class SplashAccountSyncTest {

    /** After sign-in the splash merges the server's progress for downloads, keeping the larger, and sends local watching progress. */
    @Test
    public void splashSyncKeepsLargerProgressAndSendsLocal() {
        PagesHost.host();
        Application app = RuntimeEnvironment.getApplication();
        // Registration goes through the screen's own button, so the account exists before its
        // token is fetched below.
        RegisterAdvActivity_ adv = Robolectric.buildActivity(RegisterAdvActivity_.class).setup().get();
        adv.findViewById(R.id.register).performClick();
        PagesHost.fillSignIn("sync@example.org", "clave", true);
        // the account's token, fetched as the app does before a call
        es.sytenex.playradio.Util.GigyaUtils.checkSaveIdTokenAndExecute(new es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback() {
            @Override public void onSuccess() { }
            @Override public void onError() { }
        });
        // Gives the registration and the token fetch 300 ms to finish; both callbacks are empty,
        // so the test relies on this wait rather than on a signal.
        TestHost.settle(300);

        // server progress: 500 s and 50 s
        List<SetHistoricArrayBodyItem> server = new ArrayList<>();
        server.add(historic("100001", 500));
        server.add(historic("100002", 50));
        // Server side before the splash runs: 100001 at 500 s and 100002 at 50 s; the non-null
        // answer confirms the call returned a result.
        assertNotNull(Calls.setHistoricArray(server));
        // two downloaded episodes, local progress 100 s and 300 s; one downloaded video watched 120 s
        Item program = Calls.getProgram("2001");
        PodcastDownloadedUtils.insertPodcastBatabaseItem(app, Calls.getAudio("100001"), program);
        PodcastDownloadedUtils.insertPodcastBatabaseItem(app, Calls.getAudio("100002"), program);
        // Local progress is 100 s for 100001 and 300 s for 100002, the opposite ordering to the
        // server's, so each audio checks a different winner of the merge.
        LocalKeepHearUtils.insertOrUpdateLocalKeepHear(app, "100001", 100, 14400);
        LocalKeepHearUtils.insertOrUpdateLocalKeepHear(app, "100002", 300, 14400);
        VideoDownloadedUtils.insertVideoDownloadedBatabaseItem(app, Calls.getVideo("200001"), "https://stream.example/200001.mpd?offlineVod=true", null);
        LocalKeepWatchingUtils.insertOrUpdateLocalKeepWatching(app, "200001", 120, 1800);

        // Both flags and the saved live radio object are stored before the splash is built below;
        // with them set, the test expects the splash to go straight on to MainActivity_.
        PreferencesManager.setBoolean("es.sytenex.playradio.is_ot_showed", true);
        PreferencesManager.setBoolean("es.sytenex.playradio.is_tutorial_showed", true);
        Storo.put("es.sytenex.playradio.live_radio_save_obj_key", new LiveRadioSaveObj()).execute();
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity_.class)).setup().get();
        // A one-element array lets the lambda keep the intent it found, since a captured local
        // must be effectively final.
        Intent[] next = new Intent[1];
        // Polls for up to 30000 ms; assertTrue fails if the splash never starts another activity.
        assertTrue(TestHost.settleUntil(() -> (next[0] = Shadows.shadowOf(splash).getNextStartedActivity()) != null, 30000));
        assertEquals(MainActivity_.class.getName(), next[0].getComponent().getClassName());

        // Merge trace: for 100001 the server has 500 and local has 100, so 500 is kept; for 100002
        // the server has 50 and local has 300, so the local 300 stays.
        assertEquals(500, LocalKeepHearUtils.getLocalKeepHearByAudioId(app, "100001").getProgress());
        assertEquals(300, LocalKeepHearUtils.getLocalKeepHearByAudioId(app, "100002").getProgress());
        List<Item> ask = new ArrayList<>();
        Item v = new Item();
        v.setId("200001");
        ask.add(v);
        // Reads the server's history for video 200001, which holds 120 only if the splash sent the
        // local watching progress.
        HashMap<String, Item> sent = Calls.getHistoricIds(ask);
        // The cast to long picks assertEquals(long, long) instead of the Object overload.
        assertEquals(120, (long) sent.get("200001").getMediaStatus().getProgress());
    }

    /**
     * Builds a server history entry typed AUDIO, with media status 1 and the given progress in
     * seconds.
     */
    private static SetHistoricArrayBodyItem historic(String id, long progress) {
        SetHistoricArrayBodyItem h = new SetHistoricArrayBodyItem();
        h.setCmsId(id);
        h.setTipology("AUDIO");
        h.setProgress(progress);
        h.setMediaStatus(1);
        return h;
    }
}
