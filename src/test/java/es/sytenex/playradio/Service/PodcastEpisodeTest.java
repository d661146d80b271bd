package es.sytenex.playradio.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import es.sytenex.playradio.Activity.RegisterAdvActivity_;
import es.sytenex.playradio.Adapter.VodAudioPlayerMaxiItemAdapter;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Estructura;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.Singleton.PodcastDownloaderSingleton;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.TestHost;
import es.sytenex.playradio.Util.LocalKeepHearUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.PodcastDownloadedUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** A podcast episode through the on-demand audio service, from the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PodcastEpisodeTest {

    @Test
    public void episodeTapPlaysWithNotificationPlaylistAndStop() {
        AudioHost h = AudioHost.prepare().startMain();
        List<Item> episodes = episodes("2001");
        VodAudioPlayerBinder b = h.vod.getBinder();
        // the downloader is one per process: earlier tests' players are still on it
        List<?> downloadListeners = ReflectionHelpers.getField(PodcastDownloaderSingleton.getInstance(), "mListeners");
        long maxiLists = downloadListeners.stream().filter(l -> l instanceof VodAudioPlayerMaxiItemAdapter).count();
        assertEquals("https://ztnr.sytenex.es/ztnr/" + episodes.get(1).getId() + ".m3u8", play(h, episodes.get(1), episodes));
        assertTrue(TestHost.settleUntil(() -> b.getPlayer().getPlaybackState() == Player.STATE_READY, 15000));
        assertFalse(AudioHost.requests("GET https://ztnr.sytenex.es/ztnr/" + episodes.get(1).getId() + "/seg-").isEmpty());
        assertTrue(TestHost.settleUntil(() -> !h.deliverStarts().isEmpty() && Shadows.shadowOf(h.vod).getLastForegroundNotification() != null, 10000));
        assertEquals(View.VISIBLE, h.main.mVodAudioPlayer.getVisibility());

        // notification play/pause, then the media session's pause and play as a headset would
        Robolectric.buildIntentService(VodAudioNotificationCommandService.class).create().get().onHandleIntent(null);
        TestHost.settle(300);
        assertFalse(b.isPlaying());
        Robolectric.buildIntentService(VodAudioNotificationCommandService.class).create().get().onHandleIntent(null);
        TestHost.settle(300);
        assertTrue(b.isPlaying());
        AudioHost.sessionCallback(b, "mSession").onPause();
        assertTrue(TestHost.settleUntil(() -> !b.getPlayer().getPlayWhenReady(), 5000));
        AudioHost.sessionCallback(b, "mSession").onPlay();
        assertTrue(TestHost.settleUntil(() -> b.getPlayer().getPlayWhenReady(), 5000));

        // next and previous through the playlist (as the player holds it, sorted by emission date)
        List<Item> playlist = b.getPlaylist();
        int at = playlist.indexOf(episodes.get(1));
        b.nextAudio();
        assertTrue(TestHost.settleUntil(() -> playing(b, playlist.get(at + 1)), 15000));
        b.prevAudio();
        assertTrue(TestHost.settleUntil(() -> playing(b, episodes.get(1)), 15000));
        // the full player's episode list, rebuilt for each episode, listens to downloads once
        assertEquals(maxiLists + 1, downloadListeners.stream().filter(l -> l instanceof VodAudioPlayerMaxiItemAdapter).count());

        // close in the mini player
        h.main.mVodAudioPlayer.mClose.performClick();
        assertTrue(TestHost.settleUntil(() -> b.getPlayer() == null, 5000));
        assertTrue(h.deliverStarts().contains(".Service.VodAudioPlayerService:StopService"));
    }

    /** Signed in: pausing saves the position to the account; the next play resumes from it. */
    @Test
    public void historySavedOnPauseAndResumedFromTheAccount() {
        AudioHost h = AudioHost.prepare().startMain();
        h.signUp("oyente@example.com");
        assertTrue(es.sytenex.playradio.Util.GigyaUtils.isLogin());
        Item episode = episodes("2008").get(0);
        VodAudioPlayerBinder b = h.vod.getBinder();
        play(h, episode, null);
        assertTrue(TestHost.settleUntil(() -> b.getPlayer().getPlaybackState() == Player.STATE_READY, 15000));
        b.seekAudio(12000);
        assertTrue(TestHost.settleUntil(() -> b.getPlayer().getCurrentPosition() >= 12000, 5000));
        b.permutePlayPause();
        assertTrue(TestHost.settleUntil(() -> !AudioHost.requests("POST https://secure2.radio.example/usuarios/services/setHistoric").isEmpty(), 10000));
        TestHost.settle(500);

        play(h, episode, null);
        assertTrue(TestHost.settleUntil(() -> b.getPlayer().getPlaybackState() == Player.STATE_READY && b.getPlayer().getCurrentPosition() >= 12000, 15000));
        assertFalse(AudioHost.requests("resumeHistoricId").isEmpty());
    }

    /** Signed in, offline after a streamed episode: a downloaded one plays its file; LOCAL_KEEP_HEAR gives and keeps the position. */
    @Test
    public void downloadedEpisodeOfflineUsesLocalFileAndLocalKeepHear() throws Exception {
        AudioHost h = AudioHost.prepare().startMain();
        h.signUp("sin-red@example.com");
        Item episode = episodes("2008").get(1);
        // what a finished download leaves: the file and its row; and an earlier offline listen
        java.io.File file = new java.io.File(PodcastDownloadedUtils.getPodcastDownloadedFilePath(h.main, episode.getId()));
        try (java.io.InputStream in = new java.net.URL("https://ztnr.sytenex.es/ztnr/" + episode.getId() + ".mp3").openStream()) {
            java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        PodcastDownloadedUtils.insertPodcastBatabaseItem(h.main, Calls.getAudio(episode.getId()), Calls.getProgram("2008"));
        LocalKeepHearUtils.insertOrUpdateLocalKeepHear(h.main, episode.getId(), 3, 6);
        // a streamed episode, not downloaded, is playing when the network goes
        VodAudioPlayerBinder b = h.vod.getBinder();
        play(h, episodes("2008").get(0), null);
        assertTrue(TestHost.settleUntil(() -> b.getPlayer().getPlaybackState() == Player.STATE_READY, 15000));
        b.seekAudio(1000);
        assertTrue(TestHost.settleUntil(() -> b.getPlayer().getCurrentPosition() >= 1000, 5000));
        Shadows.shadowOf((android.net.ConnectivityManager) h.main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals(file.getAbsolutePath(), play(h, episode, null));
        assertTrue(TestHost.settleUntil(() -> b.getPlayer().getPlaybackState() == Player.STATE_READY && b.getPlayer().getCurrentPosition() >= 3000, 15000));
        b.seekAudio(4000);
        assertTrue(TestHost.settleUntil(() -> b.getPlayer().getCurrentPosition() >= 4000, 5000));
        b.permutePlayPause();
        TestHost.settle(500);
        assertEquals(4, LocalKeepHearUtils.getLocalKeepHearByAudioId(h.main, episode.getId()).getProgress());
    }

    /** Pre-roll ads: by the programme's id in the structure, or by "*"; none for other programmes. */
    @Test
    public void preRollAdsByProgrammeIdOrWildcard() {
        AudioHost h = AudioHost.prepare().startMain();
        MediaItem.AdsConfiguration ads = playedItem(h, episodes("2005").get(0)).localConfiguration.adsConfiguration;
        assertEquals("https://videoapi.smartadserver.com/ac?siteid=1&pgid=2005&fmtid=preroll", ads == null ? null : ads.adTagUri.toString());
        assertNull(playedItem(h, episodes("2001").get(0)).localConfiguration.adsConfiguration);
        setStructure("adsEnabled", "*");
        ads = playedItem(h, episodes("2009").get(0)).localConfiguration.adsConfiguration;
        assertEquals("https://videoapi.smartadserver.com/ac?siteid=1&pgid=2009&fmtid=preroll", ads == null ? null : ads.adTagUri.toString());
        // "*" with no pre-roll on the server for the episode: it plays without ads
        assertNull(playedItem(h, episodes("2001").get(0)).localConfiguration.adsConfiguration);
    }

    /** The structure asks for sign-in: a signed-out tap opens registration and plays nothing. */
    @Test
    public void signInRequiredWhenTheStructureSaysSo() {
        AudioHost h = AudioHost.prepare().startMain();
        setStructure("login", null);
        PlayerLauncherUtils.launchVodAudio(h.main, episodes("2001").get(0), null, false, false);
        TestHost.settle(1000);
        assertEquals(RegisterAdvActivity_.class.getName(), Shadows.shadowOf(h.main).getNextStartedActivity().getComponent().getClassName());
        assertNull(h.vod.getBinder().getPlayer());
    }

    static List<Item> episodes(String programme) {
        return Calls.getProgramMultimedias(programme, 1, "multimedia_date_emission,desc").getPage().getItems();
    }

    private static MediaItem playedItem(AudioHost h, Item episode) {
        play(h, episode, null);
        return h.vod.getBinder().getPlayer().getCurrentMediaItem();
    }

    /** A tap on an episode (programme page, rows, search all call this); returns the URL the player got. */
    static String play(AudioHost h, Item episode, List<Item> list) {
        VodAudioPlayerBinder b = h.vod.getBinder();
        Player before = b.getPlayer();
        PlayerLauncherUtils.launchVodAudio(h.main, episode, list, true, false);
        assertTrue(TestHost.settleUntil(() -> b.getPlayer() != null && b.getPlayer() != before, 15000));
        return uri(b.getPlayer().getCurrentMediaItem());
    }

    private static boolean playing(VodAudioPlayerBinder b, Item episode) {
        return b.getPlayer() != null && b.getPlayer().getCurrentMediaItem() != null
                && uri(b.getPlayer().getCurrentMediaItem()).equals("https://ztnr.sytenex.es/ztnr/" + episode.getId() + ".m3u8");
    }

    static String uri(MediaItem item) {
        return item.localConfiguration.uri.toString();
    }

    /** The structure as the server would send it with one value changed ("login": true, or adsEnabled: [value]). */
    private static void setStructure(String field, String value) {
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(EstructuraManager.getEstructura()).getAsJsonObject();
        if (value == null) {
            json.addProperty(field, true);
        } else {
            JsonArray list = new JsonArray();
            list.add(value);
            json.getAsJsonObject("radio").getAsJsonObject("secciones").add(field, list);
        }
        EstructuraManager.setEstructura(gson.fromJson(json, Estructura.class));
    }
}
