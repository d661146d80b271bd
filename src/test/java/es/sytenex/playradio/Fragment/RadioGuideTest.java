/*
 * Tests the radio guide in two layouts: the phone list in GuiaRadioFragment and, under a tablet
 * landscape configuration, the EPG grid in GuiaRadioFragmentTablet. In both, the programme on air
 * must play station 1712 through MainScreen.live, and another programme must open
 * ProgramaRadioFragment. The tablet test reads and sets the grid's private geometry and scroll by
 * reflection and computes its tap points from mChannelWidth, mRowHeight and the first row's top.
 * It then drags the grid, selects today again to check that it recentres, and inspects the last
 * day's events. Small helpers keep row lookup, day-tab lookup and touch sequences out of the test
 * bodies.
 */
package es.sytenex.playradio.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.View.TabletEPG.EPG;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The radio programme guide, phone list and tablet grid. */
@RunWith(RobolectricTestRunner.class)
public class RadioGuideTest {

    /**
     * Used only to print the two times in the recentring failure message.
     */
    private static final DateTimeZone MADRID = DateTimeZone.forID("Europe/Madrid");

    private static String playing() {
        // Null when there is no binder or nothing live, so a comparison with "1712" simply fails
        // until playback starts.
        return MainScreen.live.getBinder() != null && MainScreen.live.getBinder().getLive() != null ? MainScreen.live.getBinder().getLive().getIdAsset() : null;
    }

    /** The first row of the guide, all laid out, that is (or is not) on air: the adapter marks that row's corner. */
    private static View row(RecyclerView list, boolean onAir) {
        MainScreen.layoutAll(list, 40000);
        // The first laid-out row whose now_corner visibility matches onAir is returned; if none
        // match, the result is null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ((list.getChildAt(i).findViewById(R.id.now_corner).getVisibility() == View.VISIBLE) == onAir) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void phoneGuideShowsTodayAndTapPlaysNowOrOpensProgramme() {
        MainActivity_ main = MainScreen.open();
        main.goParrilla("Programación");
        GuiaRadioFragment guide = MainScreen.top(main, GuiaRadioFragment.class);
        TestHost.settleUntil(() -> MainScreen.count(guide.mRecycler) > 0, 10000);
        // the channel tabs and today's tab, selected
        assertEquals("Radio Nacional", ((TextView) guide.mCanalesContainer.getChildAt(0)).getText().toString());
        View today = null;
        for (int i = 0; i < guide.mDaysContainer.getChildCount(); i++) {
            // Every tab is checked, so if several read "today" the last one is kept.
            if (((TextView) guide.mDaysContainer.getChildAt(i)).getText().toString().equals(main.getString(R.string.today))) today = guide.mDaysContainer.getChildAt(i);
        }
        assertNotNull(today);
        // The selected day tab is the activated one.
        assertTrue(today.isActivated());

        // the row on air plays the station; another row opens its programme
        View now = row(guide.mRecycler, true);
        assertNotNull("a programme on air now", now);
        now.findViewById(R.id.root).performClick();
        TestHost.settleUntil(() -> "1712".equals(playing()), 10000);
        assertEquals("1712", playing());

        row(guide.mRecycler, false).findViewById(R.id.root).performClick();
        TestHost.settle(300);
        assertNotNull(MainScreen.top(main, ProgramaRadioFragment.class));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletGridTapPlaysNowOrOpensProgramme() {
        MainActivity_ main = MainScreen.open();
        main.goGuiaTVFragmentTablet("Programación");
        GuiaRadioFragmentTablet guide = MainScreen.top(main, GuiaRadioFragmentTablet.class);
        EPG epg = guide.mEPG;
        // Tap coordinates are derived from the grid's width, so the test waits until the grid is
        // visible and measured.
        TestHost.settleUntil(() -> epg.getVisibility() == View.VISIBLE && epg.getWidth() > 0, 15000);
        TestHost.settle(1000);
        int channelWidth = ReflectionHelpers.getField(epg, "mChannelWidth");
        int rowTop = ReflectionHelpers.callInstanceMethod(epg, "getTopFrom", ClassParameter.from(int.class, 0));
        int rowHeight = ReflectionHelpers.getField(epg, "mRowHeight");
        // (channelWidth + width) / 2 is the middle of the area right of the channel column: with
        // width 1280 and channelWidth 200 it gives 740, which is 200 + 1080 / 2. openedAt is the
        // time under that point right after opening.
        long openedAt = ReflectionHelpers.callInstanceMethod(epg, "getTimeFrom", ClassParameter.from(int.class, (channelWidth + epg.getWidth()) / 2));
        // the grid opens centred on now: the middle of the first row is the programme on air
        tap(epg, channelWidth + (epg.getWidth() - channelWidth) / 2, rowTop + rowHeight / 2);
        TestHost.settleUntil(() -> "1712".equals(playing()), 10000);
        assertEquals("1712", playing());

        // a programme not on air now (earlier or later today, whatever the hour), scrolled into view: it opens its page
        es.sytenex.playradio.View.TabletEPG.EPGData data = ReflectionHelpers.getField(epg, "mEPGData");
        es.sytenex.playradio.View.TabletEPG.domain.EPGEvent notOnAir = null;
        for (es.sytenex.playradio.View.TabletEPG.domain.EPGEvent e : data.getEvents(0)) {
            // The null check keeps the first matching event, so later ones are skipped.
            if (notOnAir == null && !e.isCurrent() && e.getItem() != null && e.getItem().getIdPrograma() != null) notOnAir = e;
        }
        assertNotNull(notOnAir);
        // An event from 10:00 to 11:00 gives 10:30.
        long middle = (notOnAir.getStart() + notOnAir.getEnd()) / 2;
        int x = ReflectionHelpers.callInstanceMethod(epg, "getXFrom", ClassParameter.from(long.class, middle));
        // The gap between that time's x and the centre point is added to the grid's scroll,
        // bringing the event's middle under the centre tap point.
        ReflectionHelpers.setField(epg, "mScrollX", (int) ReflectionHelpers.getField(epg, "mScrollX") + x - (channelWidth + epg.getWidth()) / 2);
        tap(epg, (channelWidth + epg.getWidth()) / 2, rowTop + rowHeight / 2);
        assertNotNull(MainScreen.top(main, ProgramaRadioFragment.class));

        // back on the grid, the user drags it a screen on and picks today again: it is centred as it opened, on now
        main.onBackPressed();
        TestHost.settle(300);
        long t = SystemClock.uptimeMillis();
        // Drags from the right edge to the channel column edge, a move of width − 1 − channelWidth
        // pixels to the left.
        epg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, epg.getWidth() - 1, rowTop + rowHeight / 2, 0));
        epg.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, channelWidth, rowTop + rowHeight / 2, 0));
        epg.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, channelWidth, rowTop + rowHeight / 2, 0));
        // The data object before the reload is kept so its replacement can be detected.
        Object dragged = ReflectionHelpers.getField(epg, "mEPGData");
        day(guide, main.getString(R.string.today)).performClick();
        // Selecting today counts as done once mEPGData is a different object from the dragged one.
        assertTrue(TestHost.settleUntil(() -> ReflectionHelpers.getField(epg, "mEPGData") != dragged, 10000));
        long centredAt = ReflectionHelpers.callInstanceMethod(epg, "getTimeFrom", ClassParameter.from(int.class, (channelWidth + epg.getWidth()) / 2));
        // 5 * 60000 ms is five minutes between the time centred after the reload and the time
        // centred at opening.
        assertTrue("centred on " + new DateTime(centredAt, MADRID) + ", opened on " + new DateTime(openedAt, MADRID), Math.abs(centredAt - openedAt) < 5 * 60000);

        // the week's last day ends with its programme that runs to midnight
        Object today = ReflectionHelpers.getField(epg, "mEPGData");
        // A null name returns the last day tab.
        day(guide, null).performClick();
        assertTrue(TestHost.settleUntil(() -> ReflectionHelpers.getField(epg, "mEPGData") != today, 10000));
        es.sytenex.playradio.View.TabletEPG.EPGData lastDay = ReflectionHelpers.getField(epg, "mEPGData");
        List<String> shows = new ArrayList<>();
        // Each event is turned into "start-end" text so the failure message lists every slot.
        for (es.sytenex.playradio.View.TabletEPG.domain.EPGEvent e : lastDay.getEvents(0)) shows.add(e.getItem().getHora() + "-" + e.getItem().getHoraFin());
        assertTrue(String.valueOf(shows), shows.stream().anyMatch(s -> s.endsWith("-00:00")));
    }

    /** The guide's day tab named {@code name}, or its last one. */
    private static View day(GuiaRadioFragmentTablet guide, String name) {
        View found = null;
        for (int i = 0; i < guide.mDaysContainer.getChildCount(); i++) {
            // Every tab matches when name is null, and for a name the last equal tab wins, so null
            // yields the last tab.
            if (name == null || ((TextView) guide.mDaysContainer.getChildAt(i)).getText().toString().equals(name)) found = guide.mDaysContainer.getChildAt(i);
        }
        return found;
    }

    private static void tap(View v, int x, int y) {
        // Sends a down and an up at the same point 50 ms apart, then settles 500 ms so the tap's
        // effects land before the caller checks them.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestHost.settle(500);
    }
}
