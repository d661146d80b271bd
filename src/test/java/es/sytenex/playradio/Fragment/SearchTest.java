/*
 * Drives the search screen under Robolectric, reaching it through the main screen's bottom bar,
 * and checks what the served data produces. On entry it expects the most-searched list and the tag
 * cloud; a query should give programme and multimedia results, with a further page of twenty
 * multimedia items after scrolling to the end. It also checks that a tag opens its own result
 * list, and the warning and clearing rules for short or empty queries. Loads finish off the UI
 * thread, so each step polls with TestHost.settleUntil instead of asserting at once.
 */
package es.sytenex.playradio.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Search from the bottom bar: results by type, more pages, tags, most searched. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Taps the bottom bar's search entry and waits up to 10 s for two things: the most-searched
     * list must have items and the tag container must hold at least one tag. Both matter because
     * the tests read that container and tag 0 straight after. getTags is checked for null before
     * isEmpty.
     */
    private static SearchFragment openSearch(MainActivity_ main) {
        MainScreen.click(main, R.id.search);
        SearchFragment search = MainScreen.top(main, SearchFragment.class);
        TestHost.settleUntil(() -> MainScreen.count(search.mLoMasBuscadoRecycler) > 0 && search.mTagContainerLayout.getTags() != null
                && !search.mTagContainerLayout.getTags().isEmpty(), 10000);
        return search;
    }

    /**
     * Lays the list out, jumps to its last item, then lays out again so the jump is applied before
     * scrolling. The large horizontal scrollBy pushes past the end so any paging listener sees it.
     * The final settle gives the resulting request time to start.
     */
    private static void scrollToEnd(RecyclerView r) {
        MainScreen.layoutAll(r, 600);
        r.scrollToPosition(r.getAdapter().getItemCount() - 1);
        MainScreen.layoutAll(r, 600);
        r.scrollBy(10000, 0);
        TestHost.settle(300);
    }

    @Test
    public void searchShowsResultsByTypeWithMorePagesTagsAndMostSearched() {
        MainActivity_ main = MainScreen.open();
        SearchFragment search = openSearch(main);
        assertEquals(View.VISIBLE, search.mLoMasBuscadoContainer.getVisibility());
        assertTrue(search.mTagContainerLayout.getTags().contains("Jazz"));

        // Setting the text alone starts the search, with no search key pressed.
        search.mText.setText("mañanas");
        TestHost.settleUntil(() -> MainScreen.count(search.mMultimediaRecycler) > 0, 10000);
        assertEquals(View.VISIBLE, search.mProgramContainer.getVisibility());
        assertEquals(View.VISIBLE, search.mMultimediaContainer.getVisibility());
        assertTrue(MainScreen.count(search.mProgramRecycler) >= 1);
        // The first page holds 20 multimedia items. This count is kept to tell when the next page
        // has been appended.
        int first = MainScreen.count(search.mMultimediaRecycler);
        assertEquals(20, first);
        scrollToEnd(search.mMultimediaRecycler);
        TestHost.settleUntil(() -> MainScreen.count(search.mMultimediaRecycler) > first, 10000);
        // Exactly 40 means one more page of 20 was added, not the first page loaded again.
        assertEquals(40, MainScreen.count(search.mMultimediaRecycler));

        // a tag shows its own results under the tag's name
        search.mTagContainerLayout.getTagView(0).performClick();
        // Tag 0 is expected to be "Jazz", the tag checked on entry, so its list title must match.
        TestHost.settleUntil(() -> MainScreen.count(search.mTagRecycler) > 0, 10000);
        assertEquals(View.VISIBLE, search.mTagItemsContainer.getVisibility());
        assertEquals("Jazz", search.mTagTitle.getText().toString());
    }

    @Test
    public void tooShortOrEmptyQueryWarnsAndEmptyingClears() {
        MainActivity_ main = MainScreen.open();
        SearchFragment search = openSearch(main);
        // two characters: typing does not search; the search key warns
        search.mText.setText("ma");
        TestHost.settle(500);
        // A null adapter shows that no search ran and no results were ever bound.
        assertNull(search.mMultimediaRecycler.getAdapter());
        search.mText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.settle(500);
        // getLatestDialog returns the most recent dialog shown, which here must be the
        // three-character warning.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning != null && warning.isShowing());
        assertTrue(MainScreen.shows(warning.getWindow().getDecorView(), main.getString(R.string.error_search_three_characters)));
        // Dismissed so the open warning does not stay over the screen for the rest of the test.
        warning.dismiss();

        // three characters search; emptying the field clears the results
        search.mText.setText("jazz");
        // edits made while the search thread runs are ignored, so wait for it to end
        TestHost.settleUntil(() -> search.mProgramContainer.getVisibility() == View.VISIBLE && !(boolean) org.robolectric.util.ReflectionHelpers.getField(search, "isLoading"), 10000);
        search.mText.setText("");
        TestHost.settle(500);
        // Asserting not VISIBLE accepts either GONE or INVISIBLE for the cleared containers.
        assertFalse(search.mProgramContainer.getVisibility() == View.VISIBLE);
        assertFalse(search.mMultimediaContainer.getVisibility() == View.VISIBLE);
    }
}
