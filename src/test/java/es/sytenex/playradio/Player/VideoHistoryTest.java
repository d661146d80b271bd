/*
 * Checks that the on-demand position survives closing the player. Video 200001 is sought to 12 s
 * and closed through its close button. Playing it again must reach at least 12 000 ms.
 */
package es.sytenex.playradio.Player;

import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.ExoPlayer;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;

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

        VodPlayer_ first = VideoHost.play(main, "200001");
        ExoPlayer exo = VideoHost.field(first, VodPlayer.class, "mPlayer");
        exo.seekTo(12000);
        // Settles so the seek has taken effect before the close button is clicked.
        TestHost.settle(500);
        first.findViewById(R.id.close).performClick();
        assertTrue(TestHost.settleUntil(first::isFinishing, 10000));

        VodPlayer_ second = VideoHost.play(main, "200001");
        ExoPlayer resumed = VideoHost.field(second, VodPlayer.class, "mPlayer");
        // At least rather than equal, since playback moves past 12 000 ms once it resumes.
        assertTrue(TestHost.settleUntil(() -> resumed.getCurrentPosition() >= 12000, 10000));
    }
}
