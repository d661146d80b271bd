/*
 * Checks two ways into a channel's own home screen: launching the main activity with a shortcut
 * id, and tapping a station logo in the home list's radio explorer row. loaded() takes the top
 * sub-home fragment and waits for its list to fill. The explorer search lays out the outer list,
 * and then each nested station list, on every poll until a logo view turns up.
 */
package es.sytenex.playradio.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Adapter.Portada.Holder.DirectosRadioViewHolder;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A channel's own home, from an app shortcut and from the home's radio explorer (the menu's way is in MenuTest). */
@RunWith(RobolectricTestRunner.class)
public class SubHomeTest {

    /**
     * Waits up to 15 s for the sub-home list to hold items. The fragment is returned even on
     * timeout, so the caller's assertions report the failure.
     */
    private static SubPortadaFragment loaded(MainActivity_ main) {
        SubPortadaFragment sub = MainScreen.top(main, SubPortadaFragment.class);
        TestHost.settleUntil(() -> MainScreen.count(sub.mRecycler) > 0, 15000);
        return sub;
    }

    @Test
    public void channelHomeFromShortcutAndRadioExplorer() {
        // the launcher shortcut hands its data string to the splash, which passes it on
        MainActivity_ main = MainScreen.open(MainActivity_.intent(RuntimeEnvironment.getApplication()).goToDownloadsAtInit(false).shortcut("shortcutradio3").get());
        SubPortadaFragment sub = loaded(main);
        assertEquals("RADIO 3", sub.mTitle.getText().toString());
        // The shortcut id selects which channel's content address the sub-home loads, and here it
        // is checked exactly.
        assertEquals("http://www.sytenex.es/play/radio/radio-3/index_apps.json", sub.argUrlContent);
        assertTrue(MainScreen.count(sub.mRecycler) > 0);

        // the radio explorer row on the home: a station's logo opens that station's home
        main.goPortadaFragment();
        PortadaFragment home = MainScreen.top(main, PortadaFragment.class);
        RecyclerView rows = home.mRecycler;
        // A one-element array lets the lambda hand the found logo back, since captured locals must
        // be effectively final.
        final View[] logo = new View[1];
        TestHost.settleUntil(() -> {
            // The layout is repeated on each poll because rows only appear once the home's data
            // has arrived.
            MainScreen.layoutAll(rows, 20000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (rows.getChildViewHolder(rows.getChildAt(i)) instanceof DirectosRadioViewHolder) {
                    RecyclerView stations = rows.getChildAt(i).findViewById(R.id.recycler);
                    MainScreen.layoutAll(stations, 800);
                    // Each matching row overwrites the result, so the first station of the last
                    // explorer row found is used.
                    if (stations.getChildCount() > 0) logo[0] = stations.getChildAt(0).findViewById(R.id.logo);
                }
            }
            return logo[0] != null;
        }, 15000);
        assertNotNull(logo[0]);
        logo[0].performClick();
        TestHost.settle(500);
        // Rebinds sub to the fragment the logo opened; the shortcut's fragment is no longer the
        // top one.
        sub = loaded(main);
        // Only the suffix is checked because the station depends on the served list. The URL
        // doubles as the failure message.
        assertTrue(sub.argUrlContent, sub.argUrlContent.endsWith("/index_apps.json"));
        assertTrue(MainScreen.count(sub.mRecycler) > 0);
    }
}
