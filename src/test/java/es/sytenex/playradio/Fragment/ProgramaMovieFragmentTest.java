/*
 * Drives the film page under Robolectric starting from the home screen. It finds the poster row
 * among the home rows, taps that row's fifth poster, and checks the title, id, director and cast
 * of the ProgramaMovieFragment that opens. It then switches to the recommendations tab. Every wait
 * goes through PagesHost.until inside assertTrue, so a condition that never holds fails the test
 * rather than letting later lines run against missing views.
 */
package es.sytenex.playradio.Fragment;

import static es.sytenex.playradio.Fragment.PagesHost.count;
import static es.sytenex.playradio.Fragment.PagesHost.top;
import static es.sytenex.playradio.Fragment.PagesHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.ProgramaItemAdapter;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramaMovieFragmentTest {

    /** Film: a film programme tapped in the home poster row opens the film page with its details, then its recommendations. */
    @Test
    public void filmFromHomeRowShowsDetailsAndRecommendations() {
        MainActivity main = PagesHost.main();
        // The home page's rows are held by the PortadaFragment on top, so the poster row is
        // searched for among this recycler's children.
        RecyclerView rows = top(main, PortadaFragment.class).mRecycler;
        RecyclerView[] poster = new RecyclerView[1];
        assertTrue(until(() -> {
            MainScreen.layoutAll(rows, 30000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                RecyclerView.ViewHolder h = rows.getChildViewHolder(rows.getChildAt(i));
                // The poster row is recognised by its view holder's simple class name; if several
                // rows match, the last one scanned wins.
                if (h.getClass().getSimpleName().equals("ColeccionPosterViewHolder")) poster[0] = h.itemView.findViewById(R.id.recycler);
            }
            // The row counts only once its inner recycler is found and holds exactly five posters,
            // so position 4 below is its last poster.
            return poster[0] != null && count(poster[0]) == 5;
        }));
        // Scrolling first makes sure a view holder exists at position 4 before it is looked up and
        // clicked.
        poster[0].scrollToPosition(4);
        assertTrue(until(() -> poster[0].findViewHolderForAdapterPosition(4) != null));
        poster[0].findViewHolderForAdapterPosition(4).itemView.performClick();

        assertTrue(until(() -> top(main, ProgramaMovieFragment.class) != null && top(main, ProgramaMovieFragment.class).getView() != null
                && "Ondas de medianoche".contentEquals(top(main, ProgramaMovieFragment.class).mLogoTitle.getText())));
        ProgramaMovieFragment film = top(main, ProgramaMovieFragment.class);
        // Tapping the fifth poster must open item 200071.
        assertEquals("200071", film.initialItemId);
        assertTrue(until(() -> "Ana Belén Ríos".contentEquals(film.mDetailsDirector.getText())));
        // The cast list is shown as one name per line, joined with a newline.
        assertEquals("Laura Méndez\nÓscar Lago", film.mDetailsCasting.getText().toString());
        PagesHost.shot(main, "programa-movie");

        // recommendations: the server's other full-length videos, the film itself left out
        film.mTabLayout.getTabAt(1).select();
        assertTrue(until(() -> count(film.mRecycler) > 0));
        // The loop runs over every recommended item, and the item's id is passed as the failure
        // message so an offending entry is named.
        for (Item i : ((ProgramaItemAdapter) film.mRecycler.getAdapter()).getItemList()) {
            assertTrue(i.getId(), !"200071".equals(i.getId()));
        }
    }
}
