/*
 * Drives the video players' background behaviour under Robolectric: picture-in-picture actions,
 * notification buttons, pausing when leaving with background play off, the live stream request's
 * query parameters and share intent, and the analytics sessions of live and on-demand plays. Each
 * test opens the main screen through VideoHost and signs in, then plays video 200001 and/or the
 * first channel from the channel list, reading the players' private fields by reflection. The
 * helpers poll with TestHost.settleUntil because broadcasts, notifications and the analytics SDK
 * reach their state asynchronously. PipParams keeps the last PiP parameters in a static so pip()
 * can fire the window's action and read its title.
 */
package es.sytenex.playradio.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.conviva.sdk.ConvivaVideoAnalytics;
import com.google.android.exoplayer2.ExoPlayer;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Singleton.AdobeMobileSingletonTest;
import es.sytenex.playradio.Singleton.ConvivaAnalyticsSingleton;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.PlayerLauncherUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** In the background: picture-in-picture, the playback notification, the live stream's parameters and share, and the stats of a video play. */
@RunWith(RobolectricTestRunner.class)
public class VideoBackgroundTest {

    /** Test code only: the PiP parameters the player last handed the system (Robolectric keeps none). */
    @Implements(Activity.class)
    public static class PipParams extends ShadowActivity {
        /**
         * Only replaced, never cleared, so read it only after the player has entered PiP or
         * refreshed its parameters in the current test.
         */
        static PictureInPictureParams last;

        /**
         * Records the parameters, then delegates so the base shadow still tracks the mode that
         * pip() checks through isInPictureInPictureMode().
         */
        @Implementation
        @Override
        protected boolean enterPictureInPictureMode(PictureInPictureParams params) {
            last = params;
            return super.enterPictureInPictureMode(params);
        }

        /**
         * Recording here as well lets pip() see the action after the player swaps it; with only
         * the entering call recorded, the title checks after each send would read the first
         * action's title.
         */
        @Implementation
        protected void setPictureInPictureParams(PictureInPictureParams params) {
            last = params;
        }
    }

    /**
     * Runs the same PiP round trip from pip() on an on-demand video and then on the first live
     * channel, each checked against its own ExoPlayer.
     */
    @Test
    @Config(shadows = PipParams.class)
    public void pictureInPictureActionPausesAndResumesBothPlayers() throws Exception {
        MainActivity_ main = VideoHost.main();
        // the device offers picture-in-picture
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        // Signs in before any player opens, so both players start as a registered user.
        VideoHost.signIn("pip@example.com");

        VodPlayer_ vod = VideoHost.play(main, "200001");
        pip(vod, vod.mPipButton, VideoHost.field(vod, VodPlayer.class, "mPlayer"));

        // offMain runs the channel API call on another thread and blocks until it returns, keeping
        // the network call off the main looper.
        List<Item> channels = VideoHost.offMain(() -> Calls.getApi("http://api.radio.example/api/canales.json").getPage().getItems());
        LivePlayer_ live = live(main, channels.get(0), channels).get();
        pip(live, live.mPipButton, VideoHost.field(live, LivePlayer.class, "mPlayer"));
    }

    /**
     * The on-demand player's notification is looked up under id 151 and the live player's under
     * 152; the test taps its buttons and waits for playWhenReady to follow.
     */
    @Test
    public void notificationButtonPausesAndResumesBothPlayers() throws Exception {
        MainActivity_ main = VideoHost.main();
        VideoHost.signIn("aviso@example.com");

        VodPlayer_ vod = VideoHost.play(main, "200001");
        // The owner is null, so mVideo is read as a static field; Field.get would throw
        // NullPointerException for an instance field.
        Item video = VideoHost.field(null, VodPlayer.class, "mVideo");
        Notification n = notification(151);
        // The expected title joins the programme title and the video title with " - ", so
        // programme "Noticias" and video "Edición 1" give "Noticias - Edición 1".
        assertEquals(video.getProgramInfo().getTitle() + " - " + video.getTitle(), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        ExoPlayer exo = VideoHost.field(vod, VodPlayer.class, "mPlayer");
        tap(n, "com.google.android.exoplayer.pause");
        assertTrue(TestHost.settleUntil(() -> !exo.getPlayWhenReady(), 5000));
        // Fetched again so the play button is looked up on the notification posted now, not on the
        // one read before pausing.
        tap(notification(151), "com.google.android.exoplayer.play");
        assertTrue(TestHost.settleUntil(exo::getPlayWhenReady, 5000));

        List<Item> channels = VideoHost.offMain(() -> Calls.getApi("http://api.radio.example/api/canales.json").getPage().getItems());
        LivePlayer_ live = live(main, channels.get(0), channels).get();
        // Only the live player's notification needs checking from here, under its own id.
        n = notification(152);
        assertEquals(channels.get(0).getTitulo(), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(live.getString(R.string.now_in_live), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        tap(n, "com.google.android.exoplayer.pause");
        ExoPlayer liveExo = VideoHost.field(live, LivePlayer.class, "mPlayer");
        assertTrue(TestHost.settleUntil(() -> !liveExo.getPlayWhenReady(), 5000));
    }

    /**
     * With the background-play preference off, no notification appears, pausing the activity
     * pauses the player, and the same pause during picture-in-picture leaves it playing.
     */
    @Test
    @Config(shadows = PipParams.class)
    public void withoutBackgroundPlayThereIsNoNotificationAndLeavingPausesUnlessInPip() throws Exception {
        MainActivity_ main = VideoHost.main();
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        VideoHost.signIn("fondo@example.com");
        // Set after sign-in but before the player opens, so the preference is already in place
        // when playback starts.
        PreferencesManager.setBoolean("es.sytenex.playradio.config_play_audio_background", false);

        VodPlayer_ vod = VideoHost.play(main, "200001");
        ExoPlayer exo = VideoHost.field(vod, VodPlayer.class, "mPlayer");
        // Waits a full second so that a notification, had one been posted, would be there when its
        // absence is checked.
        TestHost.settle(1000);
        assertNull(Shadows.shadowOf(notificationManager()).getNotification(151));
        // leaving for another app pauses the player
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(vod);
        TestHost.settle(100);
        assertFalse(exo.getPlayWhenReady());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(vod);
        TestHost.settle(100);
        // The play button is clicked after resuming so the PiP step below starts from a playing
        // player.
        vod.mPlay.performClick();
        TestHost.settle(100);
        assertTrue(exo.getPlayWhenReady());
        // in picture-in-picture it keeps playing
        vod.mPipButton.performClick();
        // Pausing right after entering PiP through the button is what separates this case from the
        // plain leave checked above.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(vod);
        TestHost.settle(100);
        assertTrue(exo.getPlayWhenReady());
    }

    /**
     * SubscribedAccount answers accounts.getAccountInfo with an account holding an active
     * subscription; listing the SDK package under instrumentedPackages lets Robolectric apply that
     * shadow to the Gigya class.
     */
    @Test
    @Config(shadows = SubscribedAccount.class, instrumentedPackages = "com.gigya.android.sdk")
    public void liveStreamCarriesTheSubscribersSignatureAndReducedDataAndIsShared() throws Exception {
        // Set explicitly because the static keeps whatever value an earlier test in the same
        // sandbox left, such as an unreadable one.
        SubscribedAccount.signatureTimestamp = "1700000000";
        MainActivity_ main = VideoHost.main();
        VideoHost.signIn("directo@example.com");
        // The reduced-data preference is what the resMax check below relies on; it is set before
        // the live player opens.
        PreferencesManager.setBoolean("es.sytenex.playradio.key_reduce_data_consumption", true);

        List<Item> channels = VideoHost.offMain(() -> Calls.getApi("http://api.radio.example/api/canales.json").getPage().getItems());
        LivePlayer_ live = live(main, channels.get(0), channels).get();
        // the server was asked for the channel's stream with the reduced resolution and the account's signature (Base64, as the app sends it)
        String stream = "https://live.stream.example/ztnr/" + channels.get(0).getIdAsset() + ".m3u8";
        // Each recorded request reads "GET <url>", so substring(4) drops "GET " before parsing;
        // orElseThrow fails the test if the stream was never asked for.
        HttpUrl asked = TestHost.server().getPeticiones().stream().filter(r -> r.startsWith("GET " + stream + "?")).map(r -> HttpUrl.parse(r.substring(4))).findFirst().orElseThrow();
        assertEquals("576", asked.queryParameter("resMax"));
        // uid and uids arrive Base64-encoded and are decoded back to the account's UID and
        // UIDSignature, while uidst carries the timestamp as plain text.
        assertEquals("sub-uid", new String(Base64.getDecoder().decode(asked.queryParameter("uid")), StandardCharsets.UTF_8));
        assertEquals("sub-signature", new String(Base64.getDecoder().decode(asked.queryParameter("uids")), StandardCharsets.UTF_8));
        assertEquals("1700000000", asked.queryParameter("uidst"));

        // the menu's share button offers the channel's link
        live.findViewById(R.id.menu).performClick();
        // Gives the opened menu time to show its share entry before it is clicked.
        TestHost.settle(300);
        live.mLiveMenuShare.performClick();
        // live() already took the player's start intent off the queue, so the next one started is
        // the share chooser.
        Intent chooser = VideoHost.nextStarted(2000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The actual text is passed as the message so a failure shows what was shared.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/d/" + channels.get(0).getIdAsset()));
    }

    /**
     * Heartbeat steps are read from the log under the MediaHeartbeat tag and Conviva data from the
     * singleton's session; a live play, an on-demand play, then a play with both stats flags off
     * are checked in turn.
     */
    @Test
    public void videoPlaysReportToTheHeartbeatAndConvivaWhileTheStatsFlagsAreOn() throws Exception {
        MainActivity_ main = VideoHost.main();
        VideoHost.signIn("stats@example.com");

        List<Item> channels = VideoHost.offMain(() -> Calls.getApi("http://api.radio.example/api/canales.json").getPage().getItems());
        Item channel = channels.get(0);
        ActivityController<LivePlayer_> live = live(main, channel, channels);
        // Waits for the first logged step starting with "sessionStart " and checks its key=value
        // fragments below.
        String start = heartbeat("sessionStart ");
        assertTrue(start, start.contains("streamType=live") && start.contains("id=" + channel.getIdAsset()) && start.contains("mediaType=Video") && start.contains("appName=PlayRadio"));
        Map<String, Object> info = convivaMetadata();
        assertEquals(VideoHost.field(live.get(), LivePlayer.class, "mLastVideoUrl"), info.get("Conviva.streamUrl"));
        assertEquals(true, info.get("Conviva.isLive"));
        assertEquals("Live", info.get("c3.cm.contentType"));
        assertEquals(channel.getIdAsset(), info.get("c3.cm.id"));
        assertEquals("registered", info.get("userAccess"));

        // the user closes the live player (the next session starts once this one is released:
        // the Conviva SDK releases on its own thread and drops a session started meanwhile)
        live.get().findViewById(R.id.close).performClick();
        assertTrue(TestHost.settleUntil(live.get()::isFinishing, 2000));
        // Robolectric does not run a finishing activity's lifecycle itself, so the controller
        // walks it through pause, stop and destroy before the wait.
        live.pause().stop().destroy();
        TestHost.settle(1000);

        // heartbeat() returns the first matching line, so the live session's start is cleared from
        // the log before the on-demand play.
        ShadowLog.clear();
        VodPlayer_ vod = VideoHost.play(main, "200001");
        start = heartbeat("sessionStart ");
        assertTrue(start, start.contains("streamType=vod") && start.contains("id=200001") && start.contains("length=1800.0") && start.contains("mediaType=Video"));
        info = convivaMetadata();
        assertEquals(VideoHost.field(vod, VodPlayer.class, "mLastVideoUrl"), info.get("Conviva.streamUrl"));
        assertEquals(false, info.get("Conviva.isLive"));
        assertEquals("VOD", info.get("c3.cm.contentType"));
        assertEquals("200001", info.get("c3.cm.id"));

        // the structure switches both off: the next video asks for no stats and reports nothing
        AdobeMobileSingletonTest.statsFlag("adobe", false);
        AdobeMobileSingletonTest.statsFlag("conviva", false);
        ShadowLog.clear();
        // Holding the current session object lets assertSame show below that no new session was
        // set up for the next video.
        ConvivaVideoAnalytics before = conviva();
        VideoHost.play(main, "200002");
        TestHost.settle(500);
        // No stats request may reach the server for 200002 once the flags are off.
        assertFalse(TestHost.server().getPeticiones().stream().anyMatch(r -> r.contains("/videos/200002/stats.json")));
        assertTrue(ShadowLog.getLogsForTag("MediaHeartbeat").isEmpty());
        assertSame(before, conviva());
    }

    /** The first step of that kind the heartbeat stand-in was handed, waiting for it. */
    private static String heartbeat(String step) {
        // One-element array because the lambda cannot assign a local variable; the poll stores
        // each match there.
        String[] found = new String[1];
        // Polls the log for up to 10 s until a message starts with the step.
        assertTrue(TestHost.settleUntil(() -> (found[0] = ShadowLog.getLogsForTag("MediaHeartbeat").stream().map(l -> l.msg).filter(m -> m.startsWith(step)).findFirst().orElse(null)) != null, 10000));
        return found[0];
    }

    /** The metadata of the video analytics session, once the SDK has it (it sets the session up on its own thread). */
    private static Map<String, Object> convivaMetadata() {
        // Exceptions count as not yet ready, since reading the session by reflection may fail
        // while the SDK is still setting it up on its own thread.
        assertTrue(TestHost.settleUntil(() -> {
            try {
                // The stream URL key is the sign that the metadata has been filled, not just
                // created.
                return conviva() != null && conviva().getMetadataInfo() != null && conviva().getMetadataInfo().containsKey("Conviva.streamUrl");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        try {
            return conviva().getMetadataInfo();
        } catch (Exception e) {
            // Wrapped because the method declares no checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** The video analytics session the app's Conviva singleton holds. */
    private static ConvivaVideoAnalytics conviva() throws Exception {
        // Reads the singleton's private videoAnalytics field by reflection.
        return VideoHost.field(ConvivaAnalyticsSingleton.getInstance(), ConvivaAnalyticsSingleton.class, "videoAnalytics");
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification the player posted under the id, waiting for it. */
    private static Notification notification(int id) {
        Notification[] n = new Notification[1];
        // Polls the notification manager for up to 5 s until a notification is posted under the
        // id.
        assertTrue(TestHost.settleUntil(() -> (n[0] = Shadows.shadowOf(notificationManager()).getNotification(id)) != null, 5000));
        return n[0];
    }

    /** The user taps the notification's button that sends the action. */
    private static void tap(Notification n, String action) throws Exception {
        // Matches each button by the action of the intent its PendingIntent wraps, then sends that
        // PendingIntent and settles 300 ms for the player to react.
        for (Notification.Action a : n.actions) {
            if (action.equals(Shadows.shadowOf(a.actionIntent).getSavedIntent().getAction())) {
                a.actionIntent.send();
                TestHost.settle(300);
                return;
            }
        }
        // Reached only when no button carries the action.
        throw new AssertionError("no " + action + " button");
    }

    /** The user taps the PiP button; the system reports the mode and the user taps the window's action twice, then leaves PiP. */
    private static void pip(Activity player, android.view.View button, ExoPlayer exo) {
        // The PiP button must already be visible; clicking it has the player enter PiP with
        // parameters that PipParams records.
        assertEquals(android.view.View.VISIBLE, button.getVisibility());
        button.performClick();
        assertTrue(player.isInPictureInPictureMode());
        // The first action is the play/pause control, and it starts as pause because the player is
        // playing.
        RemoteAction action = PipParams.last.getActions().get(0);
        assertEquals(player.getString(R.string.pause_content), action.getTitle().toString());

        // The test reports the mode change itself; after it the control intent must have a
        // registered receiver, and after leaving PiP none.
        player.onPictureInPictureModeChanged(true);
        Intent control = Shadows.shadowOf(action.getActionIntent()).getSavedIntent();
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(control));
        // Each send fires the current first action, then the title must flip between pause and
        // play as the player updates its parameters.
        send(PipParams.last);
        // the broadcast may take a moment to reach the receiver on a loaded machine
        assertTrue(TestHost.settleUntil(() -> !exo.getPlayWhenReady(), 5000));
        // The extra 600 ms lets the player refresh its PiP parameters before the title is read.
        TestHost.settle(600);
        assertEquals(player.getString(R.string.play_content), PipParams.last.getActions().get(0).getTitle().toString());
        send(PipParams.last);
        assertTrue(TestHost.settleUntil(exo::getPlayWhenReady, 5000));
        TestHost.settle(600);
        assertEquals(player.getString(R.string.pause_content), PipParams.last.getActions().get(0).getTitle().toString());

        // back to full screen: the action no longer reaches the player, which keeps playing
        player.onPictureInPictureModeChanged(false);
        assertFalse(Shadows.shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(control));
        assertFalse(player.isFinishing());

        // closing the PiP window (the system stops the activity, then ends the mode) closes the player
        button.performClick();
        player.onPictureInPictureModeChanged(true);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(player);
        TestHost.settle(100);
        player.onPictureInPictureModeChanged(false);
        assertTrue(TestHost.settleUntil(player::isFinishing, 5000));
    }

    /**
     * Fires the first action's PendingIntent and settles 100 ms; a failing send becomes an
     * AssertionError so callers need no checked exceptions.
     */
    private static void send(PictureInPictureParams params) {
        try {
            params.getActions().get(0).getActionIntent().send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        TestHost.settle(100);
    }

    /** Launches a live channel as the home page's live row does and waits until its player plays. */
    private static ActivityController<LivePlayer_> live(MainActivity_ main, Item channel, List<Item> channels) throws Exception {
        // Starts the live player as the home page's live row does; the intent is read from the
        // started-activity queue rather than launched directly.
        PlayerLauncherUtils.launchLiveVideo(main, channel, channels, false);
        Intent intent = VideoHost.nextStarted(10000);
        assertNotNull(intent);
        assertEquals(LivePlayer_.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume before the readiness check.
        ActivityController<LivePlayer_> c = Robolectric.buildActivity(LivePlayer_.class, intent).setup();
        // Any stream URL is accepted; only reaching READY matters here.
        assertTrue(VideoHost.ready(c.get(), LivePlayer.class, url -> true));
        return c;
    }
}
