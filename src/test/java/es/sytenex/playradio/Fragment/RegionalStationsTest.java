/*
 * Opens the regional stations page through goTerritorialesFragment and checks it against fixed
 * data. There must be four regions, the first being Andalucía, with Las mañanas de la radio as its
 * main programme and three stations. Clicking the second station must start live playback of asset
 * 1902 on MainScreen.live, and the region's go_to_program button must put ProgramaRadioFragment on
 * top.
 */
package es.sytenex.playradio.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Regional stations: each region's stations play live, its main programme opens. */
@RunWith(RobolectricTestRunner.class)
public class RegionalStationsTest {

    @Test
    public void regionsListTheirStationsWhichPlay() {
        MainActivity_ main = MainScreen.open();
        main.goTerritorialesFragment("Emisoras territoriales");
        TerritorialesFragment regions = MainScreen.top(main, TerritorialesFragment.class);
        TestHost.settleUntil(() -> MainScreen.count(regions.mRecycler) > 0, 10000);
        assertEquals(4, MainScreen.count(regions.mRecycler));
        RecyclerView list = regions.mRecycler;
        // Laying out the whole list makes its first region a child view whose texts and nested
        // recycler can be read.
        MainScreen.layoutAll(list, 20000);
        View first = list.getChildAt(0);
        assertTrue(MainScreen.shows(first, "Andalucía"));
        assertTrue(MainScreen.shows(first, "Las mañanas de la radio"));

        // a station plays live
        RecyclerView stations = first.findViewById(R.id.recycler);
        // The stations recycler is nested inside the region's row and is laid out on its own
        // before its children are counted.
        MainScreen.layoutAll(stations, 600);
        assertEquals(3, MainScreen.count(stations));
        // Index 1 is the second station, the one expected to play asset 1902.
        stations.getChildAt(1).performClick();
        TestHost.settleUntil(() -> MainScreen.live.getBinder().getLive() != null, 10000);
        assertEquals("1902", MainScreen.live.getBinder().getLive().getIdAsset());

        // the region's main programme opens its page
        first.findViewById(R.id.go_to_program).performClick();
        assertNotNull(MainScreen.top(main, ProgramaRadioFragment.class));
    }
}
