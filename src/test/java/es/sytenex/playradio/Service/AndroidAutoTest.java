/*
 * Drives the car's media browser service through the calls a car host makes and checks the
 * results. Browsing asks for the root, then each level's children through onLoadChildren, and
 * search goes through onSearch. Playback goes through the media session's callback. Each call
 * hands over a CarResult, and the test polls it until items is set, so results may arrive off the
 * calling thread. Playback is proven only by the stream requests the shared test server records,
 * read through AudioHost.requests.
 */
package es.sytenex.playradio.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.CarResult;
import androidx.media.MediaBrowserServiceCompat;

import es.sytenex.playradio.TestHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The media browser service as a car drives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AndroidAutoTest {

    @Test
    public void carBrowsesLivesRowsProgrammesEpisodesAndPlays() {
        // Must come before building the service: it grants the notification permission, loads the
        // structure and makes both audio services bindable.
        AudioHost.prepare();
        AndroidAutoMusicServiceBrowser car = Robolectric.buildService(AndroidAutoMusicServiceBrowser.class).create().get();
        // The car host's package and uid 1000 are passed with no hints; the root's extras must
        // advertise search.
        MediaBrowserServiceCompat.BrowserRoot root = car.onGetRoot("com.google.android.projection.gearhead", 1000, null);
        assertTrue(root.getExtras().getBoolean("android.media.browse.SEARCH_SUPPORTED"));

        List<MediaItem> top = children(car, root.getRootId());
        assertEquals("IN_LIVE", top.get(0).getMediaId());
        assertTrue(top.size() > 1);
        List<MediaItem> lives = children(car, "IN_LIVE");
        // The failure message lists every live id, so a wrong order shows up at once.
        assertEquals(ids(lives).toString(), "1712", lives.get(0).getMediaId());
        assertTrue(lives.get(0).isPlayable());

        // a home row's urlContent is browsed as a collection
        assertTrue(top.get(1).getMediaId().startsWith("http://api.radio.example/api/colecciones/"));
        // The returned items are ignored; only the GET on the row's URL is checked.
        children(car, top.get(1).getMediaId());
        assertFalse(AudioHost.requests("GET " + top.get(1).getMediaId()).isEmpty());

        // a programme lists its episodes, newest first
        List<MediaItem> episodes = children(car, "2001");
        assertEquals(PodcastEpisodeTest.episodes("2001").get(0).getId(), episodes.get(0).getMediaId());
        assertTrue(episodes.get(0).isPlayable());

        // The session's callback is reached by reflection on the service's mSession field.
        MediaSessionCompat.Callback session = AudioHost.sessionCallback(car, "mSession");
        session.onPlayFromMediaId("1712", null);
        // A live station shows up as segment requests under its id, while an episode below shows
        // up as a single .mp3 request.
        assertTrue(TestHost.settleUntil(() -> !AudioHost.requests("GET https://streaming.example/ztnr/1712/seg-").isEmpty(), 15000));
        String episode = episodes.get(0).getMediaId();
        session.onPlayFromMediaId(episode, null);
        assertTrue(TestHost.settleUntil(() -> !AudioHost.requests("GET https://streaming.example/ztnr/" + episode + ".mp3").isEmpty(), 15000));
    }

    @Test
    public void carSearchListsAndPlaysTheFirstResult() {
        AudioHost.prepare();
        AndroidAutoMusicServiceBrowser car = Robolectric.buildService(AndroidAutoMusicServiceBrowser.class).create().get();
        CarResult found = new CarResult();
        car.onSearch("vivienda", null, found);
        assertTrue(TestHost.settleUntil(() -> found.items != null, 15000));
        assertFalse(found.items.isEmpty());

        // Playing from search takes the same query's first result, so its .mp3 request is
        // expected.
        AudioHost.sessionCallback(car, "mSession").onPlayFromSearch("vivienda", null);
        String first = found.items.get(0).getMediaId();
        assertTrue(TestHost.settleUntil(() -> !AudioHost.requests("GET https://streaming.example/ztnr/" + first + ".mp3").isEmpty(), 15000));

        // nothing found: an empty list, nothing new played
        CarResult none = new CarResult();
        car.onSearch("zzzqqq", null, none);
        assertTrue(TestHost.settleUntil(() -> none.items != null, 15000));
        assertTrue(none.items.isEmpty());
    }

    private static List<MediaItem> children(AndroidAutoMusicServiceBrowser car, String parent) {
        CarResult r = new CarResult();
        car.onLoadChildren(parent, r);
        // The parent id is the failure message, and the 20 s wait bounds the service's reply.
        assertTrue(parent, TestHost.settleUntil(() -> r.items != null, 20000));
        return r.items;
    }

    /**
     * Used only to build readable failure messages.
     */
    private static List<String> ids(List<MediaItem> items) {
        List<String> r = new ArrayList<>();
        for (MediaItem i : items) r.add(i.getMediaId());
        return r;
    }
}
