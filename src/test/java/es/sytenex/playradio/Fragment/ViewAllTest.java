package es.sytenex.playradio.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Adapter.Portada.Holder.AudiosViewHolder;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: "see all" on a home row opens the whole list, paged as the user scrolls. */
@RunWith(RobolectricTestRunner.class)
public class ViewAllTest {

    @Test
    public void seeAllOpensTheListAndScrollingLoadsMorePages() {
        MainActivity_ main = MainScreen.open();
        PortadaFragment home = MainScreen.top(main, PortadaFragment.class);
        RecyclerView rows = home.mRecycler;
        final View[] title = new View[1];
        TestHost.settleUntil(() -> {
            MainScreen.layoutAll(rows, 30000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (rows.getChildViewHolder(rows.getChildAt(i)) instanceof AudiosViewHolder) title[0] = rows.getChildAt(i).findViewById(R.id.title);
            }
            return title[0] != null;
        }, 15000);
        assertNotNull(title[0]);
        title[0].performClick();
        ViewAllFragment all = MainScreen.top(main, ViewAllFragment.class);
        assertEquals("Últimos audios", all.mTitle.getText().toString());
        TestHost.settleUntil(() -> MainScreen.count(all.mRecycler) > 0, 10000);
        assertEquals(20, MainScreen.count(all.mRecycler));

        // scrolling to the end asks for the next page and appends it
        MainScreen.layoutAll(all.mRecycler, 1500);
        all.mRecycler.scrollToPosition(19);
        MainScreen.layoutAll(all.mRecycler, 1500);
        all.mRecycler.scrollBy(0, 100000);
        TestHost.settleUntil(() -> MainScreen.count(all.mRecycler) > 20, 10000);
        assertEquals(40, MainScreen.count(all.mRecycler));
    }
}
