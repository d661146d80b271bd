/*
 * Opens the shorts collection through the main activity and finds each pager page among the
 * activity's fragments by the tag "f" plus its position. It then reads the URI of the media item
 * loaded into that page's player. The test expects four pages, page 0 playing its clip, and page 1
 * loading its own clip once the pager moves there.
 */
package es.sytenex.playradio.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.Player;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shorts, a vertical pager whose pages play their clip. */
@RunWith(RobolectricTestRunner.class)
public class ShortsTest {

    /**
     * Returns null while the page's fragment does not exist yet, so callers poll until it appears.
     */
    private static ShortFragment page(MainActivity_ main, int position) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShortFragment && f.getTag() != null && f.getTag().equals("f" + position)) return (ShortFragment) f;
        }
        return null;
    }

    /**
     * Null while no player is attached to the page or no media item is loaded, so a poll on it
     * waits for playback to be set up.
     */
    private static String clip(ShortFragment page) {
        Player p = page.mPlayerView.getPlayer();
        return p == null || p.getCurrentMediaItem() == null ? null : p.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void shortsPageThroughAndPlayTheirClips() {
        MainActivity_ main = MainScreen.open();
        main.goShortsFragment("Shorts", "http://api.radio.example/api/colecciones/shorts.json");
        ShortsFragment shorts = MainScreen.top(main, ShortsFragment.class);
        TestHost.settleUntil(() -> shorts.mPager.getAdapter() != null && page(main, 0) != null && clip(page(main, 0)) != null, 15000);
        assertEquals(4, shorts.mPager.getAdapter().getItemCount());
        assertEquals("https://ztnr.sytenex.es/ztnr/200051.m3u8", clip(page(main, 0)));

        // swiping to the next page plays that page's clip
        shorts.mPager.setCurrentItem(1, false);
        // Page 1 may not exist until the pager moves, so the wait covers both the page and its
        // clip.
        TestHost.settleUntil(() -> page(main, 1) != null && clip(page(main, 1)) != null, 10000);
        assertEquals("https://ztnr.sytenex.es/ztnr/200052.m3u8", clip(page(main, 1)));
    }
}
