package es.sytenex.playradio.Cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Activity.VideoAlertActivity_;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.Player.VideoHost;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.CastLauncherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's cast button, the media the cast launcher hands the stand-in device, and its paid-content gate. */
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
        VideoHost.disconnectCast(main);
        assertTrue(!main.isCastConnected());
    }

    @Test
    public void mediaBuiltForEachKindOfItem() throws Exception {
        MainActivity_ main = VideoHost.main();
        VideoHost.connectCast(main);
        RemoteMediaClient client = main.getCasty().getPlayer().getRemoteMediaClient();

        // live audio: the radio live list's entry, as the now-and-next row casts it; the stream
        // is where the server's redirect for the cast-audio consumer points
        Item live = VideoHost.offMain(() -> Calls.getApi(EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent()).getPage().getItems().get(0));
        CastLauncherUtils.launchLiveAudio(main, live);
        MediaInfo media = loaded(client, null);
        assertEquals("https://ztnr.sytenex.es/ztnr/" + live.getIdAsset() + ".mp3", media.getContentId());
        assertTrue(requested("https://ztnr.sytenex.es/ztnr/" + live.getIdAsset() + ".mp3?consumer=play_chromecast_audio&t="));
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, media.getStreamType());
        assertEquals("audio/mp3", media.getContentType());
        assertEquals(live.getTitulo(), media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(main.getString(es.sytenex.playradio.R.string.in_live), media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        assertTrue(media.getMetadata().getImages().get(0).getUrl().toString().startsWith(live.getImagen() + "&w="));

        // an episode, as the audio lists cast it
        Item episode = VideoHost.offMain(() -> Calls.getAudio("100001"));
        CastLauncherUtils.launchVodAudio(main, episode);
        media = loaded(client, media);
        assertEquals("https://ztnr.sytenex.es/ztnr/100001.mp3", media.getContentId());
        assertTrue(requested("https://ztnr.sytenex.es/ztnr/100001.mp3?consumer=play_chromecast_audio&t="));
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, media.getStreamType());
        assertEquals(episode.getTitle(), media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertTrue(media.getMetadata().getImages().get(0).getUrl().toString().startsWith("http://img.sytenex.es/a/100001?w="));

        // a free video, as the video lists cast it (by its id): an id up to the structure's
        // segmentc is HLS through the cast-video redirect, marked with the id; the queue starts on it
        CastLauncherUtils.prepareCastToLaunchVodVideo(main, "200001");
        media = loaded(client, media);
        assertEquals("https://ztnr.sytenex.es/ztnr/200001.m3u8?id=200001", media.getContentId());
        assertTrue(requested("https://ztnr.sytenex.es/ztnr/200001.m3u8?consumer=play_chromecast_video&t="));
        assertEquals("application/x-mpegURL", media.getContentType());
        assertEquals("200001", media.getEntity());
        assertEquals(VideoHost.offMain(() -> Calls.getVideo("200001")).getTitle(), media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertTrue(media.getMetadata().getImages().get(0).getUrl().toString().startsWith("http://img.sytenex.es/v/200001?w="));

        // a video above segmentc is the DASH manifest, addressed directly
        CastLauncherUtils.prepareCastToLaunchVodVideo(main, "200051");
        media = loaded(client, media);
        assertEquals("https://ztnr.sytenex.es/ztnr/200051.mpd", media.getContentId());
        assertEquals("application/dash+xml", media.getContentType());

        // from the start, on a channel with DRM in digital live mode: the start-over stream is HLS
        Item channel = VideoHost.offMain(() -> Calls.getApi("http://api.radio.example/api/canales/rne-video/directos.json").getPage().getItems().stream().filter(Item::isLive).findFirst().get());
        ReflectionHelpers.setField(channel, "hasDRM", true);
        ReflectionHelpers.setField(EstructuraManager.getEstructura(), "digitaLIVE", true);
        CastLauncherUtils.launchLiveVideo(main, channel, null, true);
        media = loaded(client, media);
        assertEquals(EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectos().getUrlbasestartover() + channel.getIdGolumi() + channel.getSgce() + ".m3u8", media.getContentId());
        assertEquals("application/x-mpegURL", media.getContentType());
        VideoHost.disconnectCast(main);
    }

    private static boolean requested(String prefix) {
        for (String r : TestHost.server().getPeticiones()) {
            if (r.startsWith("GET " + prefix)) return true;
        }
        return false;
    }

    /** The media the device was handed after {@code previous}. */
    private static MediaInfo loaded(RemoteMediaClient client, MediaInfo previous) {
        TestHost.settleUntil(() -> client.getMediaInfo() != null && client.getMediaInfo() != previous, 10000);
        assertNotNull(client.getMediaInfo());
        assertTrue(client.getMediaInfo() != previous);
        return client.getMediaInfo();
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
