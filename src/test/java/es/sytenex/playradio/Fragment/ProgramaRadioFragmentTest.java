/*
 * Exercises the radio programme page, ProgramaRadioFragment, which is opened directly through
 * MainActivity.goProgramaRadioFragment for programme 2001. One test checks the title and social
 * links and that tapping the first episode hands it to the VOD audio player service. Another
 * switches between the episodes, clips and details tabs and applies the year/month filter. The
 * third signs in, downloads and deletes the first episode, and follows the Twitter link. The
 * adapters' private item lists are read by reflection through items, and firstDate turns any
 * failure to read them into a value the date check can never accept.
 */
package es.sytenex.playradio.Fragment;

import static es.sytenex.playradio.Fragment.PagesHost.count;
import static es.sytenex.playradio.Fragment.PagesHost.top;
import static es.sytenex.playradio.Fragment.PagesHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.ProgramaRadioClipsAdapter;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;

import java.lang.reflect.Field;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramaRadioFragmentTest {

    /** A programme opened from an A–Z row shows its episodes and social links; tapping an episode plays it. */
    @Test
    public void programmePageShowsEpisodesAndPlaysOne() {
        MainActivity main = PagesHost.main();
        main.goProgramaRadioFragment("2001", "programa", null);
        assertTrue(until(() -> top(main, ProgramaRadioFragment.class) != null && count(top(main, ProgramaRadioFragment.class).mRecycler) > 0));
        ProgramaRadioFragment page = top(main, ProgramaRadioFragment.class);
        assertEquals("Las mañanas de la radio", page.mTitle.getText().toString());
        // Only the Twitter link is set for this programme: its button shows and Facebook's stays
        // gone.
        assertEquals(View.VISIBLE, page.mTwitter.getVisibility());
        assertEquals(View.GONE, page.mFacebook.getVisibility());
        PagesHost.shot(main, "programa-radio");

        RecyclerView list = page.mRecycler;
        until(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The click goes to the row's card view rather than to the row itself.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card).performClick();
        // Both the service and a loaded VOD are waited for, so the next line reads the id of the
        // episode just handed to the player.
        assertTrue(until(() -> MainActivity.getVodAudioPlayerService() != null && MainActivity.getVodAudioPlayerService().getBinder().getVod() != null));
        assertEquals("100001", MainActivity.getVodAudioPlayerService().getBinder().getVod().getId());
    }

    /** Episodes list only complete episodes, clips only clip types; details show the credits; the year/month filter keeps that month's episodes. */
    @Test
    public void tabsTypeFiltersAndMonthFilter() throws Exception {
        MainActivity main = PagesHost.main();
        main.goProgramaRadioFragment("2001", "programa", null);
        assertTrue(until(() -> top(main, ProgramaRadioFragment.class) != null && count(top(main, ProgramaRadioFragment.class).mRecycler) > 0));
        ProgramaRadioFragment page = top(main, ProgramaRadioFragment.class);
        // This count is kept so that a return to the episodes tab can be recognised by the list
        // regaining exactly this size.
        int episodes = count(page.mRecycler);
        // Every item on the first tab carries type id 39816, and the clips tab is checked for the
        // opposite, so the two tabs split the items on that single id.
        for (Item i : items(page.mRecycler.getAdapter(), "mItemList")) assertEquals(39816, i.getType().getId());

        page.mTabLayout.getTabAt(1).select();
        // Checking the adapter class as well as the count keeps the loop below from running over
        // whatever adapter the recycler held before the switch.
        assertTrue(until(() -> page.mRecycler.getAdapter() instanceof ProgramaRadioClipsAdapter && count(page.mRecycler) > 0));
        for (Item i : items(page.mRecycler.getAdapter(), "mItemList")) assertTrue(i.getType().getId() != 39816);

        page.mTabLayout.getTabAt(2).select();
        // The details tab has no list to wait on, so a fixed settle comes before its views are
        // checked.
        TestHost.settle(300);
        assertEquals(View.VISIBLE, page.mDetailsContainer.getVisibility());
        assertEquals("Marta Ruiz", page.mDetailsShowman.getText().toString());

        page.mTabLayout.getTabAt(0).select();
        assertTrue(until(() -> count(page.mRecycler) == episodes));
        page.mFilterAgeMonthText.performClick();
        TestHost.settle(300);
        // the user turns the wheels to last month
        DateTime month = DateTime.now(DateTimeZone.UTC).minusMonths(1);
        main.mYearMonthYearPicker.setSelectedYear(month.getYear());
        // The month wheel counts from zero while Joda months run 1–12, so February (2) selects
        // position 1.
        main.mYearMonthMonthPicker.setSelectedItemPosition(month.getMonthOfYear() - 1, false);
        main.findViewById(R.id.program_year_month_accept).performClick();
        // The label must begin with the chosen year, and the first item must date from before the
        // start of the current month in the default zone. A list that still begins with this
        // month's episodes fails that check.
        assertTrue(until(() -> page.mFilterAgeMonthText.getText().toString().startsWith(String.valueOf(month.getYear()))
                && count(page.mRecycler) > 0 && firstDate(page) < DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay().getMillis()));
        for (Item i : items(page.mRecycler.getAdapter(), "mItemList")) {
            // Dates are read in UTC, the same zone month was computed in, so the month numbers
            // compare alike.
            DateTime d = new DateTime(i.getPublicationDateTimestamp(), DateTimeZone.UTC);
            assertEquals(month.getMonthOfYear(), d.getMonthOfYear());
        }
    }

    /** Per-episode download and delete from the programme page (signed in, on mobile data the user confirms); the social link opens. */
    @Test
    public void episodeDownloadDeleteAndSocialLink() {
        MainActivity main = PagesHost.main();
        // The sign-in screen is built and its register button clicked; fillSignIn then supplies
        // the account, so the programme page below opens signed in.
        es.sytenex.playradio.Activity.RegisterAdvActivity_ adv = org.robolectric.Robolectric.buildActivity(es.sytenex.playradio.Activity.RegisterAdvActivity_.class).setup().get();
        adv.findViewById(R.id.register).performClick();
        PagesHost.fillSignIn("pepe@example.org", "clave3", true);
        main.goProgramaRadioFragment("2001", "programa", null);
        assertTrue(until(() -> top(main, ProgramaRadioFragment.class) != null && count(top(main, ProgramaRadioFragment.class).mRecycler) > 0));
        ProgramaRadioFragment page = top(main, ProgramaRadioFragment.class);
        until(() -> page.mRecycler.findViewHolderForAdapterPosition(0) != null);
        View row = page.mRecycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.download).getVisibility());
        row.findViewById(R.id.download).performClick();
        TestHost.settle(300);
        // Confirmation is expected only on mobile data, so yes is pressed only when InternetUtils
        // reports that connection.
        if (es.sytenex.playradio.Util.InternetUtils.checkInternetWithMobileData(main)) PagesHost.press(main.getString(R.string.yes));
        // Episode 100001 counts as downloaded only when both its file and its database record
        // exist.
        assertTrue(until(() -> es.sytenex.playradio.Util.PodcastDownloadedUtils.existPodcastDownloadedFileAndDatabase(main, "100001")));
        // The holder at position 0 is looked up again on every check instead of reusing row, so
        // the delete button is read from the view currently bound there.
        assertTrue(until(() -> page.mRecycler.findViewHolderForAdapterPosition(0) != null
                && page.mRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_download).getVisibility() == View.VISIBLE));
        page.mRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_download).performClick();
        TestHost.settle(300);
        // Deleting asks for confirmation too, and this answers it.
        PagesHost.press(main.getString(R.string.yes));
        assertTrue(until(() -> !es.sytenex.playradio.Util.PodcastDownloadedUtils.existPodcastDownloadedFileAndDatabase(main, "100001")));

        page.mTwitter.performClick();
        // getNextStartedActivity returns the intent the Twitter click started, and its data must
        // be the link built for programme 2001.
        android.content.Intent open = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("https://twitter.com/2001", open.getDataString());
    }

    /**
     * Returns the first listed item's publication time, for the wait in the month filter test.
     */
    private static long firstDate(ProgramaRadioFragment page) {
        try {
            return items(page.mRecycler.getAdapter(), "mItemList").get(0).getPublicationDateTimestamp();
        } catch (Exception e) {
            // A failed reflective read or an empty list (get(0) throws) gives Long.MAX_VALUE,
            // which is never below the start of the month, so the wait keeps failing instead of
            // passing on an empty list.
            return Long.MAX_VALUE;
        }
    }

    @SuppressWarnings("unchecked")
    static List<Item> items(Object adapter, String field) throws Exception {
        // getDeclaredField sees only fields declared on the adapter's own class; a field inherited
        // from a superclass throws NoSuchFieldException, which reaches the caller.
        Field f = adapter.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (List<Item>) f.get(adapter);
    }
}
