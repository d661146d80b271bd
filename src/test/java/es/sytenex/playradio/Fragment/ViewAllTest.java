/*
 * Finds a home row held by an AudiosViewHolder and taps its title to open the "see all" list. It
 * checks the list's title and a first page of 20 items, then pages through the whole list. Each
 * pass works out the next page number from the shown count and scrolls to the end. It then waits
 * until the server has seen that page request and the background executor is idle, and nudges the
 * scroll so a load asked for while a page was pending fires too. The loop stops once a pass adds
 * nothing, and the final count must equal the total the API reports.
 */
package es.sytenex.playradio.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Adapter.Portada.Holder.AudiosViewHolder;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;

import java.util.concurrent.ThreadPoolExecutor;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "see all" on a home row opens the whole list, paged as the user scrolls. */
@RunWith(RobolectricTestRunner.class)
public class ViewAllTest {

    @Test
    public void seeAllOpensTheListAndScrollingLoadsMorePages() throws Exception {
        MainActivity_ main = MainScreen.open();
        PortadaFragment home = MainScreen.top(main, PortadaFragment.class);
        RecyclerView rows = home.mRecycler;
        final View[] title = new View[1];
        TestHost.settleUntil(() -> {
            MainScreen.layoutAll(rows, 30000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                // Each matching row overwrites title[0], so the last audio row laid out is the one
                // opened.
                if (rows.getChildViewHolder(rows.getChildAt(i)) instanceof AudiosViewHolder) title[0] = rows.getChildAt(i).findViewById(R.id.title);
            }
            return title[0] != null;
        }, 15000);
        assertNotNull(title[0]);
        title[0].performClick();
        ViewAllFragment all = MainScreen.top(main, ViewAllFragment.class);
        assertEquals("Últimos audios", all.mTitle.getText().toString());
        TestHost.settleUntil(() -> MainScreen.count(all.mRecycler) > 0, 10000);
        // The first load shows one page of 20 items.
        assertEquals(20, MainScreen.count(all.mRecycler));

        // scrolling to the end asks for the next page and appends it, also when the user scrolls
        // to the end again while a page waits for the UI thread; up to the last page
        int total = Calls.getApi(all.argUrl, 1).getPage().getTotal();
        // The cast exposes getActiveCount, used to wait until the fetched page has left the
        // background thread.
        ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        int shown;
        do {
            shown = MainScreen.count(all.mRecycler);
            // Assumes pages of 20: 20 shown asks for page=2, and 40 shown asks for page=3.
            String page = "page=" + (shown / 20 + 1);
            MainScreen.layoutAll(all.mRecycler, 1500);
            all.mRecycler.scrollToPosition(shown - 1);
            MainScreen.layoutAll(all.mRecycler, 1500);
            all.mRecycler.scrollBy(0, 100000);
            // The wait is capped at 10 s of real time, and it ends sooner once the request was
            // seen and no background task is active.
            long end = System.currentTimeMillis() + 10000;
            while ((TestHost.server().getPeticiones().stream().noneMatch(r -> r.contains(page)) || background.getActiveCount() > 0) && System.currentTimeMillis() < end) Thread.sleep(10);
            // Scrolling back a little and forward again repeats the end-of-list scroll after the
            // pending page has been applied.
            all.mRecycler.scrollBy(0, -10);
            all.mRecycler.scrollBy(0, 10);
            TestHost.settle(1000);
        } while (MainScreen.count(all.mRecycler) > shown);
        // A total above 40 means at least three pages, so the loop has to load more than once.
        assertTrue(total > 40);
        assertEquals(total, MainScreen.count(all.mRecycler));
    }
}
