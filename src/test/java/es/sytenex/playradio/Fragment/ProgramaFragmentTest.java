package es.sytenex.playradio.Fragment;

import static es.sytenex.playradio.Fragment.PagesHost.count;
import static es.sytenex.playradio.Fragment.PagesHost.top;
import static es.sytenex.playradio.Fragment.PagesHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Util.ProgramaFragmentOrderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramaFragmentTest {

    /** A video programme opened from a home row shows its title, season and episodes; an episode's info opens the video page; a film opens the action sheet. */
    @Test
    public void videoProgrammeShowsSeasonEpisodes() {
        MainActivity main = PagesHost.main();
        main.goDetail("3001", "programa", null);
        assertTrue(until(() -> top(main, ProgramaFragment.class) != null && count(top(main, ProgramaFragment.class).mRecycler) > 0));
        ProgramaFragment page = top(main, ProgramaFragment.class);
        assertTrue(until(() -> PagesHost.text(page.getView()).contains("Conciertos en el estudio")));
        PagesHost.shot(main, "programa-video");

        // an episode's menu opens the action sheet; its info opens the video page
        until(() -> page.mRecycler.findViewHolderForAdapterPosition(0) != null);
        page.mRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu).performClick();
        assertTrue(until(() -> main.mMultimediaMenuInclude.getVisibility() == View.VISIBLE));
        main.findViewById(R.id.multimedia_menu_info).performClick();
        assertTrue(until(() -> top(main, VideoDetalleFragment.class) != null && top(main, VideoDetalleFragment.class).getView() != null
                && PagesHost.text(top(main, VideoDetalleFragment.class).getView()).contains("Vídeo de Conciertos en el estudio")));

        // a film (no programme) opens the action sheet straight away
        main.goDetail("200042", "video", null);
        assertTrue(until(() -> main.mMultimediaMenuInclude.getVisibility() == View.VISIBLE
                && "200042".equals(((es.sytenex.playradio.ApiObject.Api.Item) main.mMultimediaMenuInclude.getTag()).getId())));
    }

    /** Signed in: a video opens its programme page; its related tab shows the server's recommendations; the favourite button adds and removes the programme on the account. */
    @Test
    public void videoProgrammeRelatedsAndFavourite() {
        MainActivity main = PagesHost.main();
        org.robolectric.Robolectric.buildActivity(es.sytenex.playradio.Activity.RegisterAdvActivity_.class).setup().get().findViewById(R.id.register).performClick();
        PagesHost.fillSignIn("nora@example.org", "clave7", true);
        main.goDetail("200012", "video", null);
        assertTrue(until(() -> top(main, ProgramaFragment.class) != null && count(top(main, ProgramaFragment.class).mRecycler) > 0));
        ProgramaFragment page = top(main, ProgramaFragment.class);

        // related: programmes of the same genre or channel, only the non-radio ones listed (the film programme) (a poster, named for accessibility)
        page.mTabLayout.getTabAt(2).select();
        assertTrue(until(() -> count(page.mRecycler) == 1 && page.mRecycler.findViewHolderForAdapterPosition(0) != null
                && String.valueOf(page.mRecycler.findViewHolderForAdapterPosition(0).itemView.getContentDescription()).contains("Cine en la radio")));

        page.mTabLayout.getTabAt(3).select();
        assertTrue(until(() -> Boolean.FALSE.equals(page.mFavImg.getTag())));
        page.mFavImg.performClick();
        assertTrue(until(() -> Boolean.TRUE.equals(page.mFavImg.getTag())));
        assertEquals("3001", es.sytenex.playradio.Network.Calls.myFavorites(1).getPage().getItems().get(0).getId());
        page.mFavImg.performClick();
        assertTrue(until(() -> Boolean.FALSE.equals(page.mFavImg.getTag())));
        assertEquals(null, es.sytenex.playradio.Network.Calls.myFavorites(1));
    }

    /** Newest first for a programme in emission (first season only) or a date-driven type; oldest first otherwise. */
    @Test
    public void orderRules() {
        assertEquals("multimedia_date_emission,desc", ProgramaFragmentOrderUtils.getOrderForVideos("9", true, false, false));
        assertEquals("multimedia_date_emission,asc", ProgramaFragmentOrderUtils.getOrderForVideos("9", true, false, true));
        assertEquals("multimedia_date_emission,asc", ProgramaFragmentOrderUtils.getOrderForVideos("9", true, true, false));
        assertEquals("orden,ASC", ProgramaFragmentOrderUtils.getOrderForSeason("9", false, false, false));
        assertEquals("orden,DESC", ProgramaFragmentOrderUtils.getOrderForSeason("9", true, false, false));
    }
}
