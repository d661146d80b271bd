/*
 * Checks the subscription gate on the paid on-demand video 200061 in three cases. Without a
 * subscription, launching it starts VideoAlertActivity_ instead of a player. With
 * SubscribedAccount supplying an active subscription, the player opens and its last stream URL
 * carries uid, uids and the account's timestamp as uidst. With a timestamp that is not a number,
 * the player opens but shows the subscription-only error dialog and never creates its ExoPlayer.
 */
package es.sytenex.playradio.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.google.android.exoplayer2.ExoPlayer;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Activity.VideoAlertActivity_;
import es.sytenex.playradio.R;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.PlayerLauncherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The subscription gate of paid on-demand video, with and without an active subscription. */
@RunWith(RobolectricTestRunner.class)
public class VideoGatesTest {

    @Test
    public void paidVideoWithoutSubscriptionOpensTheAlert() throws Exception {
        MainActivity_ main = VideoHost.main();
        VideoHost.signIn("unpaid@example.com");
        // prepareToLaunchVodVideo is called directly because VideoHost.play would assert that the
        // started activity is the player.
        PlayerLauncherUtils.prepareToLaunchVodVideo(main, "200061");
        Intent intent = VideoHost.nextStarted(10000);
        assertNotNull(intent);
        assertEquals(VideoAlertActivity_.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    @Config(shadows = SubscribedAccount.class, instrumentedPackages = "com.gigya.android.sdk")
    public void paidVideoWithSubscriptionPlaysWithSignedUrl() throws Exception {
        // Set explicitly since the static may still hold the unreadable value from the test below.
        SubscribedAccount.signatureTimestamp = "1700000000";
        MainActivity_ main = VideoHost.main();
        VideoHost.signIn("paid@example.com");
        VodPlayer_ player = VideoHost.play(main, "200061");
        String url = VideoHost.field(player, VodPlayer.class, "mLastVideoUrl");
        // The URL is passed as the message so a failure shows what was built.
        assertTrue(url, url.contains("/ztnr/200061.m3u8") && url.contains("uid=") && url.contains("uids=") && url.contains("uidst=1700000000"));
    }

    @Test
    @Config(shadows = SubscribedAccount.class, instrumentedPackages = "com.gigya.android.sdk")
    public void unreadableSignatureTimestampStopsThePaidVideo() throws Exception {
        // a harmless mistake the player checks for: the account's timestamp is not a number
        SubscribedAccount.signatureTimestamp = "ayer";
        MainActivity_ main = VideoHost.main();
        VideoHost.signIn("paid2@example.com");
        PlayerLauncherUtils.prepareToLaunchVodVideo(main, "200061");
        Intent intent = VideoHost.nextStarted(10000);
        assertEquals(VodPlayer_.class.getName(), intent.getComponent().getClassName());
        // open() only builds the player; no wait for READY, since playback is expected not to
        // start.
        VodPlayer_ player = VideoHost.open(intent, VodPlayer_.class);
        // Gives the player two seconds to receive the account info and show its dialog.
        TestHost.settle(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // A null mPlayer shows playback was never set up for this video.
        assertTrue(VideoHost.<ExoPlayer>field(player, VodPlayer.class, "mPlayer") == null);
        assertTrue(VideoHost.shows(dialog, player.getString(R.string.error_content_only_subscription)));
    }
}
