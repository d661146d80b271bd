package es.sytenex.playradio.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Downloads.DownloadsHost;
import es.sytenex.playradio.Fragment.MainScreen;
import es.sytenex.playradio.Fragment.PagesHost;
import es.sytenex.playradio.Fragment.ProgramaFragment;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Next episodes: a video started from its programme page plays along the programme's
 * list (the season shown holds 200011, 200012, 200013; the server lists the ones after the first).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEpisodesTest {

    private ActivityController<VodPlayer_> opened;
    private MainActivity_ main;

    /** Stops and destroys the player, as the system would: it leaves the event bus and releases its player. */
    @After
    public void closePlayer() {
        TestHost.server().soltar();
        if (opened != null) opened.pause().stop().destroy();
    }

    /** The episodes button lists the playlist; tapping another episode plays it. */
    @Test
    public void episodesButtonPlaysAnotherEpisode() throws Exception {
        VodPlayer_ player = playFromProgrammePage("Orquesta");
        assertEquals(View.VISIBLE, player.mEpisodes.getVisibility());
        assertEquals(player.getString(R.string.episodes), player.mEpisodesText.getText().toString());
        assertTrue(player.mNext.isEnabled());
        assertFalse(player.mPrev.isEnabled());

        player.mEpisodes.performClick();
        TestHost.settle(300);
        assertEquals(View.VISIBLE, player.mEpisodesSelectorInclude.getVisibility());
        RecyclerView list = player.mEpisodesSelectorList;
        list.scrollToPosition(1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1920, 600);
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(playing(player, "200012"));
        assertEquals(View.GONE, player.mEpisodesSelectorInclude.getVisibility());
    }

    /**
     * Next and previous move one step along the list; 30 s before the end (the served stream
     * lasts 30 s, so its start while it waits for data) the end panel offers the next chapter or
     * the credits; an ended episode plays the next, and the last one closes the player.
     */
    @Test
    public void nextPrevAndTheEndMoveAlongThePlaylist() throws Exception {
        VodPlayer_ player = playFromProgrammePage("Orquesta");

        TestHost.server().retener("/ztnr/200012/");
        player.mNext.performClick();
        assertTrue(TestHost.settleUntil(() -> player.mEndContainer.getVisibility() == View.VISIBLE, 10000));
        TestHost.server().soltar();
        player.findViewById(R.id.watch_credits).performClick();
        TestHost.settle(100);
        assertEquals(View.GONE, player.mEndContainer.getVisibility());
        assertTrue(playing(player, "200012"));
        assertTrue(player.mPrev.isEnabled());

        TestHost.server().retener("/ztnr/200011/");
        player.mPrev.performClick();
        assertTrue(TestHost.settleUntil(() -> player.mEndContainer.getVisibility() == View.VISIBLE, 10000));
        TestHost.server().soltar();
        player.findViewById(R.id.next_chapter).performClick();
        assertTrue(playing(player, "200012"));

        VideoHost.<ExoPlayer>field(player, VodPlayer.class, "mPlayer").seekTo(29000);
        assertTrue(playing(player, "200013"));
        assertFalse(player.mNext.isEnabled());
        VideoHost.<ExoPlayer>field(player, VodPlayer.class, "mPlayer").seekTo(29000);
        assertTrue(TestHost.settleUntil(player::isFinishing, 10000));
    }

    /** An episode already downloaded keeps its download button in the episodes list, offered as delete. */
    @Test
    public void downloadedEpisodeKeepsItsDeleteButtonInTheList() throws Exception {
        VodPlayer_ player = playFromProgrammePage("3002", "control de sonido", "200031");
        player.mEpisodes.performClick();
        DownloadsHost.downloadVideo(main, "200032");
        RecyclerView list = player.mEpisodesSelectorList;
        list.scrollToPosition(1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1920, 600);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(((TextView) row.findViewById(R.id.title)).getText().toString().contains("redacción"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.download).getVisibility());
        assertEquals(player.getString(R.string.accesibility_delete), row.findViewById(R.id.download).createAccessibilityNodeInfo().getContentDescription().toString());
    }

    /** Signed in, opens the video programme 3001 and taps the episode whose title has the text. */
    private VodPlayer_ playFromProgrammePage(String title) throws Exception {
        return playFromProgrammePage("3001", title, "200011");
    }

    /** Signed in, opens this video programme, taps the episode whose title has the text and waits until that video plays. */
    private VodPlayer_ playFromProgrammePage(String programme, String title, String id) throws Exception {
        main = VideoHost.main();
        VideoHost.signIn("episodes@example.com");
        main.goDetail(programme, "programa", null);
        assertTrue(TestHost.settleUntil(() -> page(main) != null && page(main).mRecycler.getAdapter() != null
                && page(main).mRecycler.getAdapter().getItemCount() > 0, 15000));
        RecyclerView rows = page(main).mRecycler;
        MainScreen.layoutAll(rows, 4000);
        View row = null;
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View v = rows.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) v.findViewById(R.id.title)).getText().toString().contains(title)) row = v;
        }
        assertNotNull(row);
        row.findViewById(R.id.card).performClick();
        Intent intent = VideoHost.nextStarted(10000);
        assertNotNull(intent);
        assertEquals(VodPlayer_.class.getName(), intent.getComponent().getClassName());
        opened = Robolectric.buildActivity(VodPlayer_.class, intent).setup();
        VodPlayer_ player = opened.get();
        assertTrue(playing(player, id));
        return player;
    }

    /** Whether the player reaches READY with the stream of this video, within 20 s. */
    private static boolean playing(VodPlayer_ player, String id) {
        return VideoHost.ready(player, VodPlayer.class, url -> url != null && url.contains("/ztnr/" + id + "."));
    }

    private static ProgramaFragment page(MainActivity_ main) {
        return PagesHost.top(main, ProgramaFragment.class);
    }
}
