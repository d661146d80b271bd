/*
 * Checks what a live radio or podcast play hands to the media heartbeat and to Conviva video
 * analytics, under Robolectric. Each test gets its host from AudioHost.prepare, launches playback
 * through PlayerLauncherUtils and waits with TestHost.settleUntil. The heartbeat side is read back
 * from log lines tagged MediaHeartbeat, and the Conviva side by reflection from the singleton's
 * private session field. Stats flags, consent answers and sign-up are set before the play they
 * should affect. The heartbeat log builds up over a whole test, so its first entry is the first
 * session's start.
 */
package es.sytenex.playradio.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.conviva.api.SystemFactory;
import com.conviva.sdk.ConvivaVideoAnalytics;
import com.google.android.exoplayer2.Player;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Singleton.AdobeMobileSingletonTest;
import es.sytenex.playradio.Singleton.ConvivaAnalyticsSingleton;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.TestHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** What one live radio play hands to the media heartbeat and to the video analytics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PlayAnalyticsTest {

    /** What the heartbeat stand-in was handed, in order. */
    private static List<String> heartbeat() {
        // Keeps the log order, so index 0 is the first call the heartbeat got and the last element
        // is the latest.
        List<String> r = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("MediaHeartbeat")) r.add(i.msg);
        return r;
    }

    /** The video analytics session the app's Conviva singleton holds (null: none). */
    private static ConvivaVideoAnalytics conviva() {
        try {
            // Reflection reaches the private videoAnalytics field. A missing field fails the test
            // with an AssertionError instead of returning a null that would read as "no session".
            java.lang.reflect.Field f = ConvivaAnalyticsSingleton.class.getDeclaredField("videoAnalytics");
            f.setAccessible(true);
            return (ConvivaVideoAnalytics) f.get(ConvivaAnalyticsSingleton.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The user taps Radio Nacional (a row, the guide and the regional list all launch it so); returns once its player is built. */
    private static LiveAudioPlayerBinder play(AudioHost h) {
        // The main screen starts only when absent, so tests that already called startMain reuse
        // the same activity and services.
        if (h.main == null) h.startMain();
        LiveAudioPlayerBinder b = h.live.getBinder();
        // The earlier player is kept so the wait below ends only when a new player instance
        // exists, not on one left from a previous play.
        Player before = b.getPlayer();
        Item r1 = null;
        // r1 ends as the last item whose E is "R1". It stays null if none matches and is handed to
        // the launcher as it is.
        for (Item i : Calls.getApi(EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent()).getPage().getItems()) {
            if ("R1".equals(i.getE())) r1 = i;
        }
        PlayerLauncherUtils.launchLiveAudio(h.main, r1, false, false);
        assertTrue(TestHost.settleUntil(() -> b.getPlayer() != null && b.getPlayer() != before, 20000));
        // The binder is returned, not the player, so callers read whichever player is current when
        // they check.
        return b;
    }

    @Test
    public void liveRadioPlayStartsAHeartbeatAndAConvivaSession() {
        AudioHost h = AudioHost.prepare();
        play(h);
        // The heartbeat log is the failure message, so a timeout shows everything the heartbeat
        // was handed.
        assertTrue(String.valueOf(heartbeat()), TestHost.settleUntil(() -> heartbeat().stream().anyMatch(m -> m.startsWith("play ")), 15000));
        // Index 0 is the session start because this test's log held nothing before this play. Its
        // id 1712 matches the stream path checked below.
        String start = heartbeat().get(0);
        assertTrue(start, start.startsWith("sessionStart ") && start.contains("name=DIRECTO Radio Nacional") && start.contains("streamType=live")
                && start.contains("id=1712") && start.contains("a.media.show=Radio Nacional") && start.contains("appName=PlayRadio"));

        // Waiting for the assetName key, not just a session, covers a session that exists before
        // its metadata is set.
        assertTrue(TestHost.settleUntil(() -> conviva() != null && conviva().getMetadataInfo() != null && conviva().getMetadataInfo().containsKey("Conviva.assetName"), 5000));
        Map<String, Object> info = conviva().getMetadataInfo();
        // The asset name puts the id in brackets before the station title: "[1712] Radio
        // Nacional".
        assertEquals("[1712] Radio Nacional", info.get("Conviva.assetName"));
        assertEquals("https://ztnr.sytenex.es/ztnr/1712.m3u8", info.get("Conviva.streamUrl"));
        assertEquals("Live", info.get("c3.cm.contentType"));
        assertEquals("1712", info.get("c3.cm.id"));
        // No one signed up in this test, so the access level is "nonlogged".
        assertEquals("nonlogged", info.get("userAccess"));
    }

    @Test
    public void statsFlagsOffTrackNothing() {
        AudioHost h = AudioHost.prepare();
        // Both flags go off before the play. The checks below then expect no heartbeat messages,
        // the same Conviva session object as before (possibly null) and no new stats.json request
        // for 1712.
        AdobeMobileSingletonTest.statsFlag("adobe", false);
        AdobeMobileSingletonTest.statsFlag("conviva", false);
        ConvivaVideoAnalytics before = conviva();
        int statsBefore = AudioHost.requests("/1712/stats.json").size();
        play(h);
        // An absence can't be waited for, so a fixed 1000 ms settle stands in for settleUntil.
        TestHost.settle(1000);
        assertTrue(String.valueOf(heartbeat()), heartbeat().isEmpty());
        assertSame(before, conviva());
        assertEquals(statsBefore, AudioHost.requests("/1712/stats.json").size());
    }

    /** The user answers the consent banner (the consent stand-in's) with {@code choice}. */
    private static void consent(AudioHost h, String choice) {
        // The OneTrust headless SDK shows its banner on the main activity. AudioHost.dialog then
        // presses the button whose text is choice.
        new com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK(h.main).showBannerUI(h.main, null);
        TestHost.settle(200);
        AudioHost.dialog(choice);
        TestHost.settle(200);
    }

    @Test
    public void signedInViewerIdIsTheUserOnlyWithConsent() {
        AudioHost h = AudioHost.prepare().startMain();
        h.signUp("oyente@example.com");
        String uid = PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null);
        // A non-null uid keeps the viewer id comparisons below meaningful.
        assertNotNull(uid);

        // refused: the viewer id is not the user's; accepted: the next play carries it
        consent(h, "Rechazar todo");
        play(h);
        assertTrue(TestHost.settleUntil(() -> conviva() != null && conviva().getMetadataInfo() != null && conviva().getMetadataInfo().containsKey("userAccess"), 5000));
        assertEquals("registered", conviva().getMetadataInfo().get("userAccess"));
        // With consent refused, the user still counts as registered, but the viewer id must not be
        // the account uid.
        assertNotEquals(uid, conviva().getMetadataInfo().get("Conviva.viewerId"));
        consent(h, "Aceptar todo");
        // The session from the refused round is kept so the wait after the next play ends only on
        // a new session.
        ConvivaVideoAnalytics refused = conviva();
        play(h);
        assertTrue(TestHost.settleUntil(() -> conviva() != refused && conviva().getMetadataInfo() != null && conviva().getMetadataInfo().containsKey("userAccess"), 5000));
        assertEquals(uid, conviva().getMetadataInfo().get("Conviva.viewerId"));
    }

    /** Conviva is asked to delete the device ids when the user rejects consent and to keep them when the user accepts. */
    @Test
    public void convivaDataDeletionFollowsConsent() {
        AudioHost h = AudioHost.prepare().startMain();
        // Accepting first and then refusing in the same activity shows that a later refusal
        // overrides an earlier acceptance.
        for (boolean accept : new boolean[]{true, false}) {
            consent(h, accept ? "Aceptar todo" : "Rechazar todo");
            // Clearing this static field in Conviva's SystemFactory before each play makes the
            // wait below see only what this play set.
            ReflectionHelpers.setStaticField(SystemFactory.class, "_userPreferenceForDataDeletion", null);
            play(h);
            assertTrue(TestHost.settleUntil(() -> ReflectionHelpers.getStaticField(SystemFactory.class, "_userPreferenceForDataDeletion") != null, 5000));
            Map<String, Boolean> delete = ReflectionHelpers.getStaticField(SystemFactory.class, "_userPreferenceForDataDeletion");
            // Refusing gives {androidId=true, gsfId=true, gaId=true}, and accepting gives the same
            // three keys all false.
            assertEquals(Map.of("androidId", !accept, "gsfId", !accept, "gaId", !accept), delete);
        }
    }

    @Test
    public void podcastEpisodePlayStartsAnOnDemandHeartbeatAndConvivaSession() {
        AudioHost h = AudioHost.prepare().startMain();
        Item episode = PodcastEpisodeTest.episodes("2001").get(0);
        PlayerLauncherUtils.launchVodAudio(h.main, episode, null, false, false);
        VodAudioPlayerBinder b = h.vod.getBinder();
        assertTrue(TestHost.settleUntil(() -> b.getPlayer() != null && b.getPlayer().getPlaybackState() == Player.STATE_READY, 20000));
        assertTrue(String.valueOf(heartbeat()), TestHost.settleUntil(() -> heartbeat().stream().anyMatch(m -> m.startsWith("play ")), 5000));
        String start = heartbeat().get(0);
        // The length is the duration in ms, integer-divided by 1000 and then turned into a double.
        // For example, 95500 ms gives "length=95.0".
        assertTrue(start, start.startsWith("sessionStart ") && start.contains("streamType=aod") && start.contains("id=" + episode.getId())
                && start.contains("length=" + (double) (episode.getDuration() / 1000)) && start.contains("appName=PlayRadio"));
        assertTrue(TestHost.settleUntil(() -> conviva() != null && conviva().getMetadataInfo() != null && conviva().getMetadataInfo().containsKey("Conviva.streamUrl"), 5000));
        Map<String, Object> info = conviva().getMetadataInfo();
        assertEquals("https://ztnr.sytenex.es/ztnr/" + episode.getId() + ".m3u8", info.get("Conviva.streamUrl"));
        // An on-demand session is compared with Boolean false, and its asset name is the episode's
        // long title with no bracketed id.
        assertEquals(false, info.get("Conviva.isLive"));
        assertEquals(episode.getId(), info.get("c3.cm.id"));
        assertEquals(episode.getLongTitle(), info.get("Conviva.assetName"));

        // the user pauses from the notification: the heartbeat is told
        org.robolectric.Robolectric.buildIntentService(VodAudioNotificationCommandService.class).create().get().onHandleIntent(null);
        // After 300 ms for the command to reach the player, the newest heartbeat message must be a
        // pause.
        TestHost.settle(300);
        assertTrue(String.valueOf(heartbeat()), heartbeat().get(heartbeat().size() - 1).startsWith("pause "));
    }
}
