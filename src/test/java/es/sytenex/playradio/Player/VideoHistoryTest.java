package es.sytenex.playradio.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.PlayerLauncherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** History of on-demand video: closing the player saves the position, the next play resumes there. */
@RunWith(RobolectricTestRunner.class)
public class VideoHistoryTest {

    @Test
    public void closingSavesThePositionAndTheNextPlayResumesThere() throws Exception {
        MainActivity_ main = VideoHost.main();
        VideoHost.signIn("history@example.com");

        VodPlayer_ first = play(main);
        ExoPlayer exo = VideoHost.field(first, VodPlayer.class, "mPlayer");
        exo.seekTo(12000);
        TestHost.settle(500);
        first.findViewById(R.id.close).performClick();
        assertTrue(TestHost.settleUntil(first::isFinishing, 10000));

        VodPlayer_ second = play(main);
        ExoPlayer resumed = VideoHost.field(second, VodPlayer.class, "mPlayer");
        assertTrue(TestHost.settleUntil(() -> resumed.getCurrentPosition() >= 12000, 10000));
    }

    private static VodPlayer_ play(MainActivity_ main) throws Exception {
        PlayerLauncherUtils.prepareToLaunchVodVideo(main, "200001");
        Intent intent = VideoHost.nextStarted(10000);
        assertEquals(VodPlayer_.class.getName(), intent.getComponent().getClassName());
        VodPlayer_ player = VideoHost.open(intent, VodPlayer_.class);
        assertTrue(TestHost.settleUntil(() -> {
            try {
                ExoPlayer exo = VideoHost.field(player, VodPlayer.class, "mPlayer");
                return exo != null && exo.getPlaybackState() == Player.STATE_READY;
            } catch (Exception e) {
                return false;
            }
        }, 20000));
        return player;
    }
}
