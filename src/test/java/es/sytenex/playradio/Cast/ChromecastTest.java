package es.sytenex.playradio.Cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Activity.VideoAlertActivity_;
import es.sytenex.playradio.Player.VideoHost;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.CastLauncherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 27: the main screen's cast button and the cast launcher's paid-content gate, with the stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class ChromecastTest {

    @Test
    public void castButtonConnectsToTheDevice() throws Exception {
        MainActivity_ main = VideoHost.main();
        assertNotNull(main.getCasty());
        VideoHost.connectCast(main);
        assertTrue(main.isCastConnected());
        // the session's media client, where the launcher hands the media over; nothing loaded yet
        assertNull(main.getCasty().getPlayer().getRemoteMediaClient().getMediaInfo());
        // The media itself (live audio, episode, video) cannot be built here: every builder in
        // CastLauncherUtils makes the cast library's WebImage, a class Robolectric fails to load.
        VideoHost.disconnectCast(main);
        assertTrue(!main.isCastConnected());
    }

    @Test
    public void paidVideoIsNotCastWithoutSubscription() throws Exception {
        MainActivity_ main = VideoHost.main();
        VideoHost.connectCast(main);
        RemoteMediaClient client = main.getCasty().getPlayer().getRemoteMediaClient();

        // signed out, then signed in without a subscription (what the sign-in stand-in answers)
        for (int round = 0; round < 2; round++) {
            if (round == 1) VideoHost.signIn("cast@example.com");
            CastLauncherUtils.prepareCastToLaunchVodVideo(main, "200061");
            Intent alert = VideoHost.nextStarted(10000);
            assertNotNull(alert);
            assertEquals(VideoAlertActivity_.class.getName(), alert.getComponent().getClassName());
            assertNull(client.getMediaInfo());
        }
        VideoHost.disconnectCast(main);
    }
}
