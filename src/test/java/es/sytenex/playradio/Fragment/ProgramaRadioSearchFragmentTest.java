/*
 * Checks the in-programme search page, ProgramaRadioSearchFragment, for programme 2001. Typing a
 * word must list only that programme's episodes whose titles contain the word, and picking a start
 * date in the DatePickerDialog must narrow that list. The adapter's private mItemList is read by
 * reflection through items, which takes the field from ProgramaRadioItemAdapter, so the recycler
 * must hold that adapter or a subclass of it.
 */
package es.sytenex.playradio.Fragment;

import static es.sytenex.playradio.Fragment.PagesHost.count;
import static es.sytenex.playradio.Fragment.PagesHost.top;
import static es.sytenex.playradio.Fragment.PagesHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.ProgramaRadioItemAdapter;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.TestHost;

import java.lang.reflect.Field;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgramaRadioSearchFragmentTest {

    /** Typing in a programme's search lists its matching episodes; choosing a start date keeps only the later ones. */
    @Test
    public void searchInsideProgrammeWithAndWithoutDate() throws Exception {
        MainActivity main = PagesHost.main();
        main.goProgramaRadioSearchFragment("2001");
        // The wait checks mText as well as the fragment because the next line types into it.
        assertTrue(until(() -> top(main, ProgramaRadioSearchFragment.class) != null && top(main, ProgramaRadioSearchFragment.class).mText != null));
        ProgramaRadioSearchFragment search = top(main, ProgramaRadioSearchFragment.class);
        search.mText.setText("clima");
        assertTrue(until(() -> count(search.mRecycler) > 0));
        // The extra settle after the first results lets all, the baseline for the date check, hold
        // the settled result set.
        TestHost.settle(500);
        List<Item> all = items(search);
        // More than one match is needed so the date filter has something to remove.
        assertTrue(all.size() > 1);
        for (Item i : all) {
            // Titles are lowercased first, so the match ignores case.
            assertTrue(i.getTitle(), i.getTitle().toLowerCase().contains("clima"));
            assertEquals("2001", i.getProgramIdByProgramRef());
        }

        // from five days ago: only the episodes emitted since then
        search.mDateContainer.performClick();
        TestHost.settle(300);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DateTime from = DateTime.now().minusDays(5);
        // DatePickerDialog months count from zero while Joda's run 1–12, so a date in March passes
        // 2.
        picker.updateDate(from.getYear(), from.getMonthOfYear() - 1, from.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dated search must still return something, but strictly fewer items than the undated
        // one.
        assertTrue(until(() -> count(search.mRecycler) > 0 && count(search.mRecycler) < all.size()));
        for (Item i : items(search)) {
            assertTrue(i.getTitle(), i.getTitle().contains("clima"));
        }
    }

    @SuppressWarnings("unchecked")
    static List<Item> items(ProgramaRadioSearchFragment search) throws Exception {
        // Field.get throws IllegalArgumentException if the recycler's adapter is not a
        // ProgramaRadioItemAdapter.
        Field f = ProgramaRadioItemAdapter.class.getDeclaredField("mItemList");
        f.setAccessible(true);
        return (List<Item>) f.get(search.mRecycler.getAdapter());
    }
}
