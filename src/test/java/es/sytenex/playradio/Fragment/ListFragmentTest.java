/*
 * Robolectric tests of the account pages reached from the main screen: my list, favourites and
 * keep listening. Each test starts the main screen with PagesHost.main, opens a page with one of
 * the activity's go methods, and waits with PagesHost.until, because the fragments fill themselves
 * from posted work. Signing in goes through PagesHost.fillSignIn. The test then saves the id token
 * and writes the account's data with Calls, and the page is refreshed or opened only after that,
 * so it loads what was just stored. Results are read both from fragment fields and back from the
 * server through Calls.
 */
package es.sytenex.playradio.Fragment;

import static es.sytenex.playradio.Fragment.PagesHost.count;
import static es.sytenex.playradio.Fragment.PagesHost.top;
import static es.sytenex.playradio.Fragment.PagesHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Gigya.SetHistoricArrayBodyItem;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.GigyaUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts its own main screen, and only the first two sign in.
 */
@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

    /** Signed out, my list asks for sign-in; signed in, it shows what the server keeps, and deleting an item removes it there. */
    @Test
    public void myListSignInShowAndDelete() {
        // The first wait below expects the sign-in prompt, so this test relies on starting signed
        // out.
        MainActivity main = PagesHost.main();
        main.goListFragment();
        // the fragment shows the prompt from a posted status check, so wait for it
        assertTrue("signed in: " + GigyaUtils.isLogin(), until(() -> top(main, ListFragment.class) != null && top(main, ListFragment.class).mNoLoginContainer != null
                && top(main, ListFragment.class).mNoLoginContainer.getVisibility() == View.VISIBLE));
        // This instance is kept for the rest of the test, so it must still be the fragment that
        // checkStatus refreshes further down.
        ListFragment list = top(main, ListFragment.class);
        // This button opens the sign-in dialog that fillSignIn waits for.
        list.getView().findViewById(R.id.go_or_create_your_account).performClick();
        // Passing true presses the register button, so a new account is created and signed in.
        PagesHost.fillSignIn("marta@example.org", "clave2", true);
        assertTrue(GigyaUtils.isLogin());

        // the user's account: one episode in the list, one programme followed, one episode half heard
        GigyaUtils.checkSaveIdTokenAndExecute(new es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback() {
            @Override public void onSuccess() { }
            @Override public void onError() { }
        });
        TestHost.settle(300);
        // The episode is fetched first so that addItemToList receives a full Item rather than a
        // bare id.
        Item audio = Calls.getAudio("100002");
        assertTrue(Calls.addItemToList(audio));
        assertTrue(Calls.addFavorite("2002"));
        // One history entry: audio 100003 with progress 600, which puts the episode in keep
        // listening.
        List<SetHistoricArrayBodyItem> heard = new ArrayList<>();
        SetHistoricArrayBodyItem h = new SetHistoricArrayBodyItem();
        h.setCmsId("100003");
        h.setTipology("AUDIO");
        h.setProgress(600);
        heard.add(h);
        // Unlike the two calls above, this result is not asserted.
        Calls.setHistoricArray(heard);

        // checkStatus makes the fragment reload its sections now that the account has data.
        list.checkStatus();
        // Each recycler must hold exactly one row: the listed episode, the followed programme and
        // the half-heard episode. count gives 0 while no adapter is set, so this also waits for
        // all three adapters.
        assertTrue(until(() -> count(list.mMultimediasRecycler) == 1 && count(list.mProgramRecycler) == 1 && count(list.mKeepWatchingRecycler) == 1));
        assertEquals(View.GONE, list.mNoLoginContainer.getVisibility());

        // The row's view holder exists only after layout, and the delete button is looked up
        // inside it.
        until(() -> list.mMultimediasRecycler.findViewHolderForAdapterPosition(0) != null);
        list.mMultimediasRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_list_content).performClick();
        TestHost.settle(300);
        // The delete button first shows a confirmation, and its yes button does the removal.
        PagesHost.press(main.getString(R.string.yes));
        // The check is made on the server: page 1 of the list is expected to come back null once
        // its only item has been removed.
        assertTrue(until(() -> Calls.myListsContent(1) == null));
    }

    /** Favourites, opened from the menu, show the followed programmes; the heart removes one after a confirmation. */
    @Test
    public void favouritesShowAndDelete() {
        // The main screen is started first so that the structure, services and server are in place
        // before the separate sign-in activity.
        MainActivity main = PagesHost.main();
        // This activity is built on its own, and its register button opens the same sign-in
        // dialog.
        es.sytenex.playradio.Activity.RegisterAdvActivity_ adv = org.robolectric.Robolectric.buildActivity(es.sytenex.playradio.Activity.RegisterAdvActivity_.class).setup().get();
        adv.findViewById(R.id.register).performClick();
        PagesHost.fillSignIn("juan@example.org", "clave5", true);
        GigyaUtils.checkSaveIdTokenAndExecute(new es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback() {
            @Override public void onSuccess() { }
            @Override public void onError() { }
        });
        TestHost.settle(300);
        // Programmes 2003 and 2004 are followed, in that order.
        assertTrue(Calls.addFavorite("2003"));
        assertTrue(Calls.addFavorite("2004"));

        main.goFavoritesFragment();
        // The page must show both followed programmes before anything is removed.
        assertTrue(until(() -> top(main, FavoritesFragment.class) != null && count(top(main, FavoritesFragment.class).mRecycler) == 2));
        FavoritesFragment favs = top(main, FavoritesFragment.class);
        until(() -> favs.mRecycler.findViewHolderForAdapterPosition(0) != null);
        // The heart on row 0 asks for a confirmation before removing the programme.
        favs.mRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fav).performClick();
        TestHost.settle(300);
        PagesHost.press(main.getString(R.string.yes));
        assertTrue(until(() -> count(favs.mRecycler) == 1));
        // With 2003 then 2004 added, removing row 0 leaves 2003, so the page is expected to show
        // the later-added programme first.
        assertEquals("2003", Calls.myFavorites(1).getPage().getItems().get(0).getId());
    }

    /** Keep listening, opened from the menu, lists the user's history; signed out it shows no result. */
    @Test
    public void keepListeningNeedsSignIn() {
        // No sign-in takes place, so this page opens signed out.
        MainActivity main = PagesHost.main();
        main.goKeepListeningFragment("Seguir escuchando");
        assertTrue(until(() -> top(main, KeepListeningFragment.class) != null && top(main, KeepListeningFragment.class).mNoResult != null
                && top(main, KeepListeningFragment.class).mNoResult.getVisibility() == View.VISIBLE));
        // Signed out, no adapter is ever set, so the recycler stays empty rather than showing an
        // empty list.
        assertNull(top(main, KeepListeningFragment.class).mRecycler.getAdapter());
    }
}
