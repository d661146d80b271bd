/*
 * Exercises the options sheet that opens from an episode row on the main screen. openEpisodeSheet
 * opens programme 2001, waits for its list and taps the first row's menu. The add-to-list and
 * favourite buttons carry their state in their view tags, FALSE for not added and TRUE for added,
 * and the tests poll them with until while calls complete. Calls.myListsContent and
 * Calls.myFavorites then read what the server holds for the user, giving null once everything is
 * removed.
 */
package es.sytenex.playradio.Activity;

import static es.sytenex.playradio.Fragment.PagesHost.count;
import static es.sytenex.playradio.Fragment.PagesHost.top;
import static es.sytenex.playradio.Fragment.PagesHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.Fragment.FavoritesFragment;
import es.sytenex.playradio.Fragment.ListFragment;
import es.sytenex.playradio.Fragment.PagesHost;
import es.sytenex.playradio.Fragment.ProgramaRadioFragment;
import es.sytenex.playradio.Fragment.VideoDetalleFragment;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.GigyaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MultimediaMenuTest {

    /** Signed out: the episode menu opens the sheet; adding to my list sends the user to sign in. */
    @Test
    public void signedOutSheetAsksForSignIn() {
        MainActivity main = PagesHost.main();
        openEpisodeSheet(main);
        assertEquals(View.VISIBLE, main.mMultimediaMenuInclude.getVisibility());
        // Waits for the button to be set up before tapping it.
        until(() -> main.mMultimediaMenuListAdd.getTag() != null);
        main.mMultimediaMenuListAdd.performClick();
        TestHost.settle(300);
        // The tap while signed out opens the registration screen instead of adding.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterAdvActivity_.class.getName(), next.getComponent().getClassName());
    }

    /** Signed in: add to my list and favourite the programme from the sheet; the lists show them; removing empties them. */
    @Test
    public void signedInSheetAddsToListAndFavourites() {
        MainActivity main = PagesHost.main();
        // Signs up through the registration screen; the test then checks the user is signed in.
        RegisterAdvActivity_ adv = Robolectric.buildActivity(RegisterAdvActivity_.class).setup().get();
        adv.findViewById(R.id.register).performClick();
        PagesHost.fillSignIn("eva@example.org", "clave1", true);
        assertTrue(GigyaUtils.isLogin());

        openEpisodeSheet(main);
        // Both tags must first read FALSE: neither the episode nor the programme is saved yet.
        assertTrue(until(() -> Boolean.FALSE.equals(main.mMultimediaMenuListAdd.getTag()) && Boolean.FALSE.equals(main.mProgramFavMenuAdd.getTag())));
        main.mMultimediaMenuListAdd.performClick();
        assertTrue(until(() -> Boolean.TRUE.equals(main.mMultimediaMenuListAdd.getTag())));
        main.mProgramFavMenuAdd.performClick();
        assertTrue(until(() -> Boolean.TRUE.equals(main.mProgramFavMenuAdd.getTag())));
        // what the server keeps for this user
        Api list = Calls.myListsContent(1);
        assertEquals("100001", list.getPage().getItems().get(0).getId());
        assertEquals("2001", Calls.myFavorites(1).getPage().getItems().get(0).getId());

        main.clickMultimediaMenuClose();
        main.goFavoritesFragment();
        // The favourites page lists exactly the one programme added.
        assertTrue(until(() -> top(main, FavoritesFragment.class) != null && count(top(main, FavoritesFragment.class).mRecycler) == 1));

        // the sheet again: it knows both are added; removing asks first, then the server drops them
        main.onBackPressed();
        TestHost.settle(500);
        openEpisodeSheet(main);
        assertTrue(until(() -> Boolean.TRUE.equals(main.mMultimediaMenuListAdd.getTag()) && Boolean.TRUE.equals(main.mProgramFavMenuAdd.getTag())));
        main.mMultimediaMenuListAdd.performClick();
        TestHost.settle(300);
        // Removing asks for confirmation; the test presses the yes button by its text.
        PagesHost.press(main.getString(R.string.yes));
        assertTrue(until(() -> Boolean.FALSE.equals(main.mMultimediaMenuListAdd.getTag())));
        main.mProgramFavMenuAdd.performClick();
        TestHost.settle(300);
        PagesHost.press(main.getString(R.string.yes));
        assertTrue(until(() -> Boolean.FALSE.equals(main.mProgramFavMenuAdd.getTag())));
        // Both calls give null once the user's list and favourites are empty.
        assertEquals(null, Calls.myListsContent(1));
        assertEquals(null, Calls.myFavorites(1));

        // share hands the episode's link to another app
        main.findViewById(R.id.multimedia_menu_share).performClick();
        Intent share = Shadows.shadowOf(main).getNextStartedActivity();
        // Sharing opens the system chooser rather than a fixed app.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }

    private static void openEpisodeSheet(MainActivity main) {
        main.goProgramaRadioFragment("2001", "programa", null);
        assertTrue(until(() -> top(main, ProgramaRadioFragment.class) != null && count(top(main, ProgramaRadioFragment.class).mRecycler) > 0));
        ProgramaRadioFragment page = top(main, ProgramaRadioFragment.class);
        // The first row may not be bound yet when the list reports items, so this waits for its
        // view holder.
        until(() -> page.mRecycler.findViewHolderForAdapterPosition(0) != null);
        page.mRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu).performClick();
        // Callers rely on the sheet being visible when this returns.
        assertTrue(until(() -> main.mMultimediaMenuInclude.getVisibility() == View.VISIBLE));
    }
}
