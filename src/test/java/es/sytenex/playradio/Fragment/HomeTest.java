/*
 * Tests the home screen's PortadaAdapter rows. Two tests open the real main screen and search its
 * laid-out rows for view holders by class. The others build the adapter directly from Portada rows
 * parsed with Gson and then either check the item count and view types or bind one holder twice to
 * see a collapsed row restored. inner reads the item count of a row's nested recycler and is how
 * the tests tell whether a row's content loaded.
 */
package es.sytenex.playradio.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Adapter.Portada.PortadaAdapter;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's rows, each loading its own content; the login banner when signed out. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeRowsShowTheirItems() {
        MainActivity_ main = MainScreen.open();
        PortadaFragment home = MainScreen.top(main, PortadaFragment.class);
        RecyclerView rows = home.mRecycler;
        Map<String, RecyclerView.ViewHolder> byType = new HashMap<>();
        // These five holder classes fill their nested lists from a URL, so they are the ones
        // waited on.
        String[] loading = {"ProgramasViewHolder", "AudiosViewHolder", "ColeccionCuadradoViewHolder", "ColeccionPosterViewHolder", "VideosViewHolder"};
        // Each pass lays out every row and keeps one holder per class name, later ones overwriting
        // earlier; the wait ends once at least 18 distinct classes are seen and each loading class
        // has a non-empty nested list.
        TestHost.settleUntil(() -> {
            MainScreen.layoutAll(rows, 30000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                RecyclerView.ViewHolder h = rows.getChildViewHolder(rows.getChildAt(i));
                byType.put(h.getClass().getSimpleName(), h);
            }
            if (byType.size() < 18) return false;
            // each row loads its URL on its own thread
            for (String holder : loading) {
                if (inner(byType.get(holder)) == 0) return false;
            }
            return true;
        }, 20000);
        for (RecyclerView.ViewHolder h : byType.values()) {
            // Prints each holder's class, nested count and texts, which shows what was on screen
            // when the checks below fail.
            System.out.println(h.getClass().getSimpleName() + " inner=" + inner(h) + " " + MainScreen.texts(h.itemView));
        }
        // every row type in the structure has a holder, and the rows that load a URL show its items
        assertTrue(byType.keySet().toString(), byType.size() >= 18);
        for (String holder : loading) {
            assertTrue(holder, inner(byType.get(holder)) > 0);
        }
        assertTrue(MainScreen.shows(byType.get("ProgramasViewHolder").itemView, "Todos los programas"));
        // signed out: the login banner with the structure's message
        assertEquals(View.VISIBLE, home.mLoginBannerView.getVisibility());
        assertTrue(MainScreen.shows(home.mLoginBannerView, "Inicia sesión"));
    }

    @Test
    public void rowTypeFollowsTipoUrlAndPosition() {
        // Nine rows are parsed: three directosTV rows, two with URLs and one without, a videos row
        // with a URL, an unknown tipo, one with no tipo, a Programas, an rne now-and-next module,
        // a ColeccionDestacado and a videos-audios row.
        java.util.List<es.sytenex.playradio.ApiObject.Estructura.Portada> rows = java.util.Arrays.asList(new com.google.gson.Gson().fromJson("["
                + "{\"tipo\":\"directosTV\",\"urlContent\":\"http://api.radio.example/api/canales/rne-video/directos.json\"},"
                + "{\"tipo\":\"videos\",\"urlContent\":\"http://api.radio.example/api/tematicas/29/directos.json\"},"
                + "{\"tipo\":\"directosTV\"},{\"tipo\":\"desconocido\"},{\"title\":\"sin tipo\"},{\"tipo\":\"Programas\"},"
                + "{\"tipo\":\"rne\",\"moduleType\":\"moduloNowNextCanal\"},{\"tipo\":\"ColeccionDestacado\"},{\"tipo\":\"videos-audios\"}]",
                es.sytenex.playradio.ApiObject.Estructura.Portada[].class));
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        PortadaAdapter plain = new PortadaAdapter(context, rows, false, false);
        // unknown, missing and wrongly-cased tipos are dropped; a live TV row first is the big one;
        // the radio live feed URL wins over the tipo
        assertEquals(6, plain.getItemCount());
        assertEquals(PortadaAdapter.TIPO_DIRECTOS_FIRST_POSITION, plain.getItemViewType(0));
        // The videos row takes the radio live type from its URL, and the bare directosTV row, no
        // longer first, takes the ordinary live TV type.
        assertEquals(PortadaAdapter.TIPO_DIRECTOS_RADIO, plain.getItemViewType(1));
        assertEquals(PortadaAdapter.TIPO_DIRECTOS_TV, plain.getItemViewType(2));
        // The rne row is typed by its moduleType rather than by its tipo.
        assertEquals(PortadaAdapter.TIPO_NOW_AND_NEXT, plain.getItemViewType(3));
        assertEquals(PortadaAdapter.TIPO_COLECCION_DESTACADO, plain.getItemViewType(4));
        assertEquals(PortadaAdapter.TIPO_VIDEOS_AUDIOS, plain.getItemViewType(5));
        // with the station logo row on top, the live TV row is no longer first
        PortadaAdapter withLogo = new PortadaAdapter(context, rows, true, false);
        // The logo row adds one, six plus one, and pushes the first live TV row to position 1,
        // where it gets the ordinary type instead of the first-position one.
        assertEquals(7, withLogo.getItemCount());
        assertEquals(PortadaAdapter.TIPO_DIRECTOS_TV, withLogo.getItemViewType(1));
    }

    /** A row left empty by its content and then reused for a row with content shows again, at its height, with its items. */
    @Test
    public void collapsedRowShowsAgainWhenReusedForARowWithContent() {
        TestHost.server();
        java.util.List<es.sytenex.playradio.ApiObject.Estructura.Portada> rows = java.util.Arrays.asList(new com.google.gson.Gson().fromJson("["
                + "{\"tipo\":\"ColeccionCuadrado\",\"title\":\"Vacía\",\"urlContent\":\"http://api.radio.example/api/colecciones/no-existe.json\"},"
                + "{\"tipo\":\"ColeccionCuadrado\",\"title\":\"Música\",\"urlContent\":\"http://api.radio.example/api/colecciones/musica.json\"}]",
                es.sytenex.playradio.ApiObject.Estructura.Portada[].class));
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        PortadaAdapter adapter = new PortadaAdapter(context, rows, false, false);
        // A bare FrameLayout is the parent, so the holder is created and bound outside any
        // RecyclerView; binding the same holder to both rows imitates reuse.
        RecyclerView.ViewHolder h = adapter.createViewHolder(new android.widget.FrameLayout(context), adapter.getItemViewType(0));
        adapter.bindViewHolder(h, 0);
        // A height of exactly 1 marks the collapsed empty row; after rebinding to the second row,
        // its nested list must fill and the height must be anything but 1.
        assertTrue(TestHost.settleUntil(() -> h.itemView.getLayoutParams().height == 1, 10000));
        adapter.bindViewHolder(h, 1);
        assertTrue(TestHost.settleUntil(() -> inner(h) > 0, 10000));
        assertTrue("height " + h.itemView.getLayoutParams().height, h.itemView.getLayoutParams().height != 1);
    }

    /** Tapping the live TV row's title opens the live section. */
    @Test
    public void liveRowTitleOpensTheLiveSection() {
        MainActivity_ main = MainScreen.open();
        RecyclerView rows = MainScreen.top(main, PortadaFragment.class).mRecycler;
        RecyclerView.ViewHolder[] live = new RecyclerView.ViewHolder[1];
        // Each pass lays out all rows and keeps the last DirectosViewHolder found; the one-element
        // array lets the lambda store it.
        assertTrue(TestHost.settleUntil(() -> {
            MainScreen.layoutAll(rows, 30000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                RecyclerView.ViewHolder h = rows.getChildViewHolder(rows.getChildAt(i));
                if (h instanceof es.sytenex.playradio.Adapter.Portada.Holder.DirectosViewHolder) live[0] = h;
            }
            return live[0] != null;
        }, 20000));
        live[0].itemView.findViewById(R.id.title).performClick();
        assertNotNull(MainScreen.top(main, DirectosFragment.class));
    }

    /**
     * Returning -1 for a null holder makes a row type that never appeared fail the > 0 checks just
     * as an empty list does.
     */
    private static int inner(RecyclerView.ViewHolder h) {
        if (h == null) return -1;
        RecyclerView r = h.itemView.findViewById(R.id.recycler);
        return r == null || r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
    }
}
