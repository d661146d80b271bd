/*
 * Checks the route links to play.sytenex.es take into the app, run with Robolectric after
 * TestHost.server() and AppRun.returningUser() in setUp. resolved() asks the package manager which
 * activity the manifest gives a link to and starts exactly that one. With the main screen running,
 * programme, video and audio links are handled in place; otherwise the started activity is
 * SplashActivity_ with the link in "deeplinkData" and its kind in "deeplinkType". The tests expect
 * 1 for /pr/, 2 for /v/, 3 for /a/, 4 for /d/ and -1 for any other path, also for links built from
 * a featured item or a live reminder.
 */
package es.sytenex.playradio.Activity;

import static es.sytenex.playradio.Notifications.AppRun.app;
import static es.sytenex.playradio.Notifications.AppRun.nextStarted;
import static es.sytenex.playradio.Notifications.AppRun.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.gson.Gson;

import es.sytenex.playradio.Fragment.ProgramaFragment_;
import es.sytenex.playradio.Notifications.AppRun;
import es.sytenex.playradio.Player.LivePlayer_;
import es.sytenex.playradio.Receiver.DirectoBeginNotificationReceiver;
import es.sytenex.playradio.Task.LiveNotificationTask;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.ApiObject.Api.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Every test runs with this screen configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DeeplinkTest {

    @Before
    public void setUp() {
        TestHost.server();
        AppRun.returningUser();
    }

    private static Intent link(String url) {
        // The BROWSABLE category is added so only manifest filters that accept it match, as for a
        // link opened from a browser.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /** The system hands the link to the activity the manifest names for it. */
    private static Intent resolved(String url) {
        Intent intent = link(url);
        // resolveActivity gives null when no manifest filter matches; the URL is the assertion
        // message.
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(url, info);
        // Setting the found component makes AppRun.start launch that activity directly.
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @Test
    public void programVideoAndAudioLinksOpenWhatTheMainScreenSaysWhenTheAppRuns() {
        AppRun.players();
        // The main screen is running before any link arrives.
        MainActivity_ main = AppRun.launch();
        AppRun.start(resolved("https://play.sytenex.es/pr/2001"));
        // The last argument is the time limit given to shows.
        assertTrue(shows(main, ProgramaFragment_.class, "2001", 15000));
        // a video tied to a programme opens the programme screen on that video
        AppRun.start(resolved("https://play.sytenex.es/v/200001"));
        assertTrue(shows(main, ProgramaFragment_.class, "200001", 15000));
        // an audio plays: its stream is asked for
        AppRun.start(resolved("https://play.sytenex.es/a/100001"));
        // For an audio, the check is a request made with the audio's id, not a screen.
        assertTrue(AppRun.asked("GET https://ztnr.sytenex.es/ztnr/100001", 15000));
        // none of them went through the splash
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void liveLinkWithTheAppNotRunningGoesThroughTheSplashToTheLivePlayer() {
        AppRun.start(resolved("https://play.sytenex.es/d/1801"));
        Intent splash = nextStarted();
        assertEquals(SplashActivity_.class.getName(), splash.getComponent().getClassName());
        assertEquals("https://play.sytenex.es/d/1801", splash.getStringExtra("deeplinkData"));
        // 4 is the type the tests expect for a /d/ live link.
        assertEquals(4, splash.getIntExtra("deeplinkType", 0));
        // Following the splash on to MainActivity_ is what leads to the live player being started.
        AppRun.follow(AppRun.start(splash), MainActivity_.class);
        Intent player = nextStarted();
        assertEquals(LivePlayer_.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void linkTypesAndUnmatchedLinks() {
        // Each pair is a link and the deeplinkType it should carry, as text.
        String[][] cases = {{"https://play.sytenex.es/pr/2001", "1"}, {"https://play.sytenex.es/v/200001", "2"}, {"https://play.sytenex.es/a/100001", "3"}};
        for (String[] c : cases) {
            AppRun.start(resolved(c[0]));
            Intent splash = nextStarted();
            // Without a running main screen every one of these goes through the splash.
            assertEquals(c[0], Integer.parseInt(c[1]), splash.getIntExtra("deeplinkType", 0));
        }
        // the manifest hands the app no other path of the site
        assertNull(app().getPackageManager().resolveActivity(link("https://play.sytenex.es/otra/1"), 0));
        // a link given to the screen that matches no prefix still goes on, as type -1
        AppRun.start(link("https://play.sytenex.es/otra/1").setClass(app(), DeeplinkActivity_.class));
        // 0 is the default here, so -1 shows the extra was set.
        assertEquals(-1, nextStarted().getIntExtra("deeplinkType", 0));
        // no link: the screen closes
        DeeplinkActivity_ none = (DeeplinkActivity_) AppRun.start(new Intent(app(), DeeplinkActivity_.class));
        TestHost.settle(1500);
        // An intent with no data makes the screen finish after the wait.
        assertTrue(none.isFinishing());
    }

    @Test
    public void destacadosItemGoesOnAsALink() {
        AppRun.start(new Intent(app(), DestacadosChannelPassActivity.class)
                .putExtra(DestacadosChannelPassActivity.EXTRA_ITEM, "{\"id\":\"200001\",\"contentType\":\"video\"}"));
        Intent splash = nextStarted();
        assertEquals("https://play.sytenex.es/v/200001", splash.getStringExtra("deeplinkData"));
        assertEquals(2, splash.getIntExtra("deeplinkType", 0));
    }

    @Test
    public void liveStartReminderOpensTheLiveChannel() throws Exception {
        // The live item is built from JSON with its asset id, title, channel and start time.
        Item live = new Gson().fromJson("{\"idAsset\":\"1801\",\"titulo\":\"Concierto\",\"canal\":\"Radio Nacional\",\"inicio\":\"01-01-2030 21:00:00\"}", Item.class);
        new LiveNotificationTask().execute(app(), live);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The task schedules an alarm; settleUntil waits for it, up to the limit given.
        assertTrue(TestHost.settleUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null, 15000));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm's saved intent is handed to the receiver directly, as its firing would.
        new DirectoBeginNotificationReceiver().onReceive(app(), shadowOf(alarm.operation).getSavedIntent());

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is the reminder, titled with the item's title.
        Notification reminder = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Concierto", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Starting the notification's content intent is what a tap on it does.
        AppRun.start(shadowOf(reminder.contentIntent).getSavedIntent());
        Intent splash = nextStarted();
        assertEquals("https://play.sytenex.es/d/1801", splash.getStringExtra("deeplinkData"));
        assertEquals(4, splash.getIntExtra("deeplinkType", 0));
    }
}
