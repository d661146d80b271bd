package es.sytenex.playradio.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Activity.RegisterAdvActivity_;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.PlayerLauncherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An on-demand video started from a video row, as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class OnDemandVideoTest {

    @Test
    public void freeVideoPlaysAfterSignIn() throws Exception {
        MainActivity_ main = VideoHost.main();

        // signed out: the launcher sends the user to sign in
        PlayerLauncherUtils.prepareToLaunchVodVideo(main, "200001");
        Intent first = VideoHost.nextStarted(10000);
        assertNotNull(first);
        assertEquals(RegisterAdvActivity_.class.getName(), first.getComponent().getClassName());

        VideoHost.signIn("video@example.com");
        VodPlayer_ player = VideoHost.play(main, "200001");
        String url = VideoHost.field(player, VodPlayer.class, "mLastVideoUrl");
        System.out.println("VOD url " + url);
        assertTrue(url, url.contains("/ztnr/200001.m3u8"));
    }

    /** In digital VOD, a video with DRM plays its DASH manifest after asking the server for its licence URL. */
    @Test
    public void drmVideoPlaysItsDashManifest() throws Exception {
        MainActivity_ main = VideoHost.main();
        VideoHost.signIn("drm@example.com");
        VodPlayer_ player = VideoHost.play(main, "200032");
        String url = VideoHost.field(player, VodPlayer.class, "mLastVideoUrl");
        assertTrue(url, url.startsWith("https://ztnr.sytenex.es/ztnr/200032.mpd"));
        assertTrue(TestHost.server().getPeticiones().contains("GET https://api.radio.example/api/token/200032"));
    }
}
