/*
 * One Robolectric test of the live channels page, opened through MainScreen. It checks the header
 * channel, starts the live player both live and from the start, then sets a reminder on an
 * upcoming programme and delivers its alarm by hand. Started activities are only recorded by the
 * activity shadow and never launched, so which channel and mode the player got is read from
 * LivePlayer's static fields mLive and mViewLiveFromInit through reflection. The alarm and the
 * posted notification are read from Robolectric's AlarmManager and NotificationManager shadows.
 */
package es.sytenex.playradio.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Player.LivePlayer;
import es.sytenex.playradio.Player.LivePlayer_;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Receiver.DirectoBeginNotificationReceiver;
import es.sytenex.playradio.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Live channels: watch live, watch from the start, and the "notify me" reminder. */
@RunWith(RobolectricTestRunner.class)
public class LiveChannelsTest {

    @Test
    public void watchLiveFromStartAndNotifyMe() throws Exception {
        MainActivity_ main = MainScreen.open();
        main.goDirectosFragment("Directos");
        DirectosFragment live = MainScreen.top(main, DirectosFragment.class);
        // Rows arrive from the server, so this waits up to 15 s for the first one.
        TestHost.settleUntil(() -> MainScreen.count(live.mRecycler) > 0, 15000);
        // The header's channel is stored as the app bar's tag, which lets the test compare it with
        // what the player receives.
        Item top = (Item) live.mAppBarLayout.getTag();
        assertTrue(top.isLive());
        assertEquals(top.getTitulo(), live.mLogoTitle.getText().toString());

        // watch live: the live player opens on the header channel
        live.mWatch.performClick();
        TestHost.settle(500);
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // from-start launch.
        Intent player = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LivePlayer_.class.getName(), player.getComponent().getClassName());
        assertEquals(top.getIdAsset(), ((Item) ReflectionHelpers.getStaticField(LivePlayer.class, "mLive")).getIdAsset());
        // The plain watch button must leave from-start mode off.
        assertEquals(false, ReflectionHelpers.getStaticField(LivePlayer.class, "mViewLiveFromInit"));

        // from the start
        assertEquals(View.VISIBLE, live.mViewFromInit.getVisibility());
        live.mViewFromInit.performClick();
        TestHost.settle(500);
        assertEquals(LivePlayer_.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The same player is started again, now with the from-start flag set.
        assertEquals(true, ReflectionHelpers.getStaticField(LivePlayer.class, "mViewLiveFromInit"));

        // notify me on a programme still to come
        RecyclerView sections = live.mRecycler;
        // At 20000 px tall every section binds its rows, so an upcoming programme's layout exists
        // to be found.
        MainScreen.layoutAll(sections, 20000);
        View coming = null;
        // The first visible not-live layout marks a programme still to come.
        for (View v : MainScreen.find(sections, v -> v.getId() == R.id.not_live_layout && v.getVisibility() == View.VISIBLE)) {
            coming = v;
            break;
        }
        assertNotNull(coming);
        View row = coming;
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        TestHost.settle(300);
        Dialog ask = ShadowDialog.getLatestDialog();
        // The yes button is matched by its text inside the dialog's decor view.
        Button yes = (Button) MainScreen.find(ask.getWindow().getDecorView(), v -> v instanceof Button && main.getString(R.string.yes).contentEquals(((Button) v).getText())).get(0);
        yes.performClick();
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Scheduling can be delayed by posted work, so this waits up to 20 s for the alarm.
        TestHost.settleUntil(() -> alarms.peekNextScheduledAlarm() != null, 20000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The reminder must be set for a time still ahead, the programme's start.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // at the start time the alarm's broadcast reaches the receiver, which posts the reminder
        Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DirectoBeginNotificationReceiver.class.getName(), fired.getComponent().getClassName());
        new DirectoBeginNotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = Shadows.shadowOf(nm).getAllNotifications().get(0);
        // The reminder is expected on channel "101" and must have a title.
        assertEquals("101", posted.getChannelId());
        assertNotNull(posted.extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
