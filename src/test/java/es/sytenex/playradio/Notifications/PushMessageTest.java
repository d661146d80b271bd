/*
 * Delivers data messages to the app's messaging service, taps the posted notification and follows
 * the activities it starts. For each message type it checks where the tap leads, and it checks
 * that the local server records the opening under the message's NotificationId. setUp makes every
 * test a returning user who has seen the consent banner and tutorial and has a saved station. The
 * main-screen tests launch the app first, while the cold test taps with nothing running and
 * follows the splash, which carries the message type on. message() builds the shared payload; the
 * rules test edits it to use a body instead of a message, to drop the source, and to turn
 * notifications off.
 */
package es.sytenex.playradio.Notifications;

import static es.sytenex.playradio.Notifications.AppRun.deliver;
import static es.sytenex.playradio.Notifications.AppRun.nextStarted;
import static es.sytenex.playradio.Notifications.AppRun.shows;
import static es.sytenex.playradio.Notifications.AppRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import es.sytenex.playradio.Activity.LiveNotificationActivity_;
import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Activity.NotificationActivity_;
import es.sytenex.playradio.Activity.SplashActivity_;
import es.sytenex.playradio.Activity.VODNotificationActivity_;
import es.sytenex.playradio.Fragment.NoticiaFragment_;
import es.sytenex.playradio.Fragment.ProgramaRadioFragment_;
import es.sytenex.playradio.Fragment.ViewAllFragment_;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.localserver.LocalServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PushMessageTest {

    /**
     * Read by opened() to find the openings the app reports.
     */
    private LocalServer server;

    @Before
    public void setUp() {
        server = TestHost.server();
        // Without these preferences, launch would stop at the consent banner or tutorial instead
        // of reaching the main screen.
        AppRun.returningUser();
    }

    /**
     * The type selects what the tap does and the source is the content address to open.
     * NotificationId keys the opening record. Title and message derive from the type, so a
     * forwarded title such as "Aviso directo" can be checked.
     */
    static Map<String, String> message(String type, String source, String id) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Aviso " + type);
        data.put("message", "Mensaje " + type);
        data.put("source", source);
        data.put("type", type);
        data.put("NotificationId", id);
        data.put("BackendSendDate", "2026-12-17T10:00:00Z");
        return data;
    }

    /**
     * Polls up to 10 s for a recorded opening whose NotificationId equals id.
     */
    private boolean opened(String id) {
        return TestHost.settleUntil(() -> server.getAperturas().stream().anyMatch(a -> id.equals(a.get("NotificationId").getAsString())), 10000);
    }

    @Test
    public void liveAndVideoMessagesOpenTheirScreensAndRecordTheOpening() {
        // The app runs on the main screen before the message arrives, so the tap is handled in
        // place.
        AppRun.launch();

        Notification live = deliver(message("directo", "http://api.radio.example/api/canales/rne-video/directos.json", "n-live"));
        assertNotNull(live);
        // The tap first reaches NotificationActivity_, which then starts the live screen and
        // passes the title on as an extra.
        assertTrue(tap(live) instanceof NotificationActivity_);
        Intent next = nextStarted();
        assertEquals(LiveNotificationActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("Aviso directo", next.getStringExtra("notificationTitle"));
        assertTrue(opened("n-live"));

        // A video message leads to the on-demand screen, which receives the source unchanged.
        tap(deliver(message("video", "http://api.radio.example/api/videos/200001.json", "n-video")));
        next = nextStarted();
        assertEquals(VODNotificationActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("http://api.radio.example/api/videos/200001.json", next.getStringExtra("notificationSource"));
        assertTrue(opened("n-video"));
    }

    @Test
    public void audioLiveRadioCollectionAndNewsMessagesActOnTheMainScreen() {
        // The player services have to be bindable before the main screen starts, so this precedes
        // launch.
        AppRun.players();
        MainActivity_ main = AppRun.launch();

        // audio: its stream is asked for and its programme opens
        tap(deliver(message("audio", "http://api.radio.example/api/audios/100001.json", "n-audio")));
        // An audio message makes the app request that audio's stream and open its programme, here
        // item 2001.
        assertTrue(AppRun.asked("GET https://ztnr.sytenex.es/ztnr/100001", 15000));
        assertTrue(shows(main, ProgramaRadioFragment_.class, "2001", 15000));

        // live radio: the station named by the source's last segment plays
        tap(deliver(message("directo_radio", "http://api.radio.example/api/directos/1713.json", "n-radio")));
        // The station id 1713 comes from the source's last path segment and appears in the stream
        // request.
        assertTrue(AppRun.asked("GET https://ztnr.sytenex.es/ztnr/1713", 15000));

        tap(deliver(message("coleccioncuadrada", "http://api.radio.example/api/colecciones/musica.json", "n-col")));
        // A collection message opens the full list screen.
        assertTrue(shows(main, ViewAllFragment_.class));

        // the news detail comes after two fetches in a row: wait on it alone, longer under load
        tap(deliver(message("noticia", "http://api.radio.example/api/noticias/500001.json", "n-news")));
        // The fragment list serves as the failure message, showing where the screen stopped.
        assertTrue(String.valueOf(main.getSupportFragmentManager().getFragments()), shows(main, NoticiaFragment_.class, null, 45000));
    }

    @Test
    public void withTheAppNotRunningTheTapGoesThroughTheSplashWithTheMessage() {
        // Nothing is launched first, so this tap finds the app not running.
        tap(deliver(message("directo", "http://api.radio.example/api/canales/rne-video/directos.json", "n-cold")));
        Intent splash = nextStarted();
        assertEquals(SplashActivity_.class.getName(), splash.getComponent().getClassName());
        // The splash carries the message type so the main screen can act on it once it is up.
        assertEquals("directo", splash.getStringExtra("notificationType"));
        Activity main = AppRun.follow(AppRun.start(splash), MainActivity_.class);
        assertTrue(main instanceof MainActivity_);
        // Only after the main screen runs does the live screen start, followed by the opening
        // record.
        Intent next = nextStarted();
        assertEquals(LiveNotificationActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(opened("n-cold"));
    }

    @Test
    public void messageRules() {
        // the body stands in for a missing message
        Map<String, String> data = message("directo", "http://api.radio.example/api/canales/rne-video/directos.json", "n-body");
        data.remove("message");
        data.put("body", "Cuerpo");
        Notification n = deliver(data);
        // With no message key present, the body becomes the notification's text.
        assertEquals("Cuerpo", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // without source nothing is forwarded, but the opening is still recorded
        data = message("directo", null, "n-nosource");
        // message() stored the source as null; removing the key makes it absent instead.
        data.remove("source");
        tap(deliver(data));
        // nextStarted waits up to 15 s and returns null when no activity started.
        assertNull(nextStarted());
        assertTrue(opened("n-nosource"));

        // notifications switched off in the settings: nothing is posted
        PreferencesManager.setBoolean("es.sytenex.playradio.config_notifications", false);
        // deliver returns null when no new notification was posted.
        assertNull(deliver(message("video", "http://api.radio.example/api/videos/200001.json", "n-off")));
    }
}
