package es.sytenex.playradio.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.util.MimeTypes;

import es.sytenex.playradio.Activity.MainActivity_;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The on-demand video's subtitles from the server, its track selector and its quality picker. */
@RunWith(RobolectricTestRunner.class)
public class VideoTracksTest {

    private static final String SUBTITLE_KEY = "es.sytenex.playradio.vod_player_subtitle_active";

    private int from;

    @Before
    public void markRequests() {
        from = TestHost.server().getPeticiones().size();
    }

    @Test
    public void serverSubtitlesReachThePlayer() throws Exception {
        MainActivity_ main = VideoHost.main();
        VideoHost.signIn("subtitulos@example.com");
        VodPlayer_ player = VideoHost.play(main, "200001");

        assertTrue(asked("/api/videos/200001/subtitulos.json"));
        Tracks.Group text = group(player, C.TRACK_TYPE_TEXT);
        assertNotNull(text);
        assertEquals(MimeTypes.TEXT_VTT, text.getTrackFormat(0).sampleMimeType);
        assertEquals("es", text.getTrackFormat(0).language);
        // flags 0: no subtitle is on until the user or the saved language picks one
        assertFalse(text.isSelected());
    }

    @Test
    public void subtitleChoiceTurnsOnOffAndIsPickedAgainOnTheNextVideo() throws Exception {
        MainActivity_ main = VideoHost.main();
        VideoHost.signIn("pistas@example.com");
        VodPlayer_ player = VideoHost.play(main, "200001");

        RecyclerView list = openSubtitles(player);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(player.getString(R.string.disabled), title(list, 0));
        assertEquals(View.VISIBLE, check(list, 0));
        tap(list, 1);
        assertEquals("es", PreferencesManager.getString(SUBTITLE_KEY, null));
        assertTrue(selected(player, true));
        assertTrue(asked("/subtitulos/200001_es.vtt"));
        // the cue of the server's VTT (the video's title, first 5 s) is what the player shows
        assertTrue(TestHost.settleUntil(() -> cues(player).contains("Cuarteto del sur"), 5000));

        // tapping the chosen language again turns subtitles off
        list = openSubtitles(player);
        assertEquals(View.VISIBLE, check(list, 1));
        tap(list, 1);
        assertEquals("disabled", PreferencesManager.getString(SUBTITLE_KEY, null));
        assertTrue(selected(player, false));

        // so does the disable row
        tap(openSubtitles(player), 1);
        assertTrue(selected(player, true));
        tap(openSubtitles(player), 0);
        assertEquals("disabled", PreferencesManager.getString(SUBTITLE_KEY, null));
        assertTrue(selected(player, false));

        // the language chosen last is picked by itself on the next video
        tap(openSubtitles(player), 1);
        player.findViewById(R.id.next).performClick();
        assertTrue(TestHost.settleUntil(() -> VideoTracksTest.<String>field(player, "mLastVideoUrl").contains("/200002.m3u8")
                && group(player, C.TRACK_TYPE_TEXT) != null && group(player, C.TRACK_TYPE_TEXT).isSelected(), 20000));
        assertNotNull(field(player, "mCurrentSubtitlesTrack"));
        assertTrue(asked("/subtitulos/200002_es.vtt"));
    }

    @Test
    public void qualityPickerAppliesTheChosenRendition() throws Exception {
        MainActivity_ main = VideoHost.main();
        VideoHost.signIn("calidad@example.com");
        VodPlayer_ player = VideoHost.play(main, "200001");

        player.findViewById(R.id.config).performClick();
        TestHost.settle(300);
        RecyclerView list = player.findViewById(R.id.vod_quality_selector_list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(title(list, 1), title(list, 1).startsWith("1024×576"));
        tap(list, 1);

        // the choice is in the track selector's parameters at once (Robolectric has no video decoder, and the stand-in's
        // segments carry no video frames: the player can't go on to play that rendition)
        DefaultTrackSelector selector = field(player, "mTrackSelector");
        TrackSelectionOverride chosen = null;
        for (TrackSelectionOverride o : selector.getParameters().overrides.values()) {
            if (o.getType() == C.TRACK_TYPE_VIDEO) chosen = o;
        }
        assertNotNull(chosen);
        assertEquals(576, chosen.mediaTrackGroup.getFormat(chosen.trackIndices.get(0)).height);
        assertEquals(View.GONE, player.findViewById(R.id.vod_quality_selector_include).getVisibility());
    }

    @Test
    public void subtitlesFollowTheStructureAndTheSavedLanguage() throws Exception {
        MainActivity_ main = VideoHost.main();
        VideoHost.signIn("reglas@example.com");

        // a saved language the video has no subtitles in picks none
        PreferencesManager.setString(SUBTITLE_KEY, "en");
        VodPlayer_ player = VideoHost.play(main, "200001");
        TestHost.settle(1500);
        assertFalse(group(player, C.TRACK_TYPE_TEXT).isSelected());
        assertNull(field(player, "mCurrentSubtitlesTrack"));

        // subtitles off in the structure: the next video's list is not asked for and no subtitle track reaches the player
        String estructura = TestHost.server().getEstructuraDatos();
        TestHost.server().setEstructura(estructura.replace("\"subsaux\": true", "\"subsaux\": false"));
        try {
            EstructuraManager.setEstructura(VideoHost.offMain(Calls::getEstructura));
        } finally {
            TestHost.server().setEstructura(estructura);
        }
        assertFalse(EstructuraManager.getEstructura().isSubsaux());
        player.findViewById(R.id.next).performClick();
        assertTrue(TestHost.settleUntil(() -> VideoTracksTest.<String>field(player, "mLastVideoUrl").contains("/200002.m3u8")
                && ((ExoPlayer) field(player, "mPlayer")).getPlaybackState() == ExoPlayer.STATE_READY, 20000));
        assertFalse(asked("/api/videos/200002/subtitulos.json"));
        assertNull(group(player, C.TRACK_TYPE_TEXT));
        assertNull(openSubtitles(player).getAdapter());
    }

    private static RecyclerView openSubtitles(VodPlayer_ player) {
        RecyclerView list = player.findViewById(R.id.vod_track_selector_subtitle_list);
        player.findViewById(R.id.subtitles).performClick();
        // a type-39816 video first reads its DASH manifest for an audio-description track
        TestHost.settleUntil(() -> player.findViewById(R.id.vod_track_selector_include).getVisibility() == View.VISIBLE, 5000);
        TestHost.settle(200);
        return list;
    }

    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestHost.settle(500);
    }

    /** Whether the subtitle track's selection reaches the state (the player's thread applies a choice a moment later). */
    private static boolean selected(VodPlayer_ player, boolean on) {
        return TestHost.settleUntil(() -> group(player, C.TRACK_TYPE_TEXT).isSelected() == on, 5000);
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    private static int check(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.check).getVisibility();
    }

    private static Tracks.Group group(VodPlayer_ player, int type) {
        ExoPlayer exo = field(player, "mPlayer");
        for (Tracks.Group g : exo.getCurrentTracks().getGroups()) {
            if (g.getType() == type) return g;
        }
        return null;
    }

    private static String cues(VodPlayer_ player) {
        ExoPlayer exo = field(player, "mPlayer");
        StringBuilder s = new StringBuilder();
        for (Cue c : exo.getCurrentCues().cues) s.append(c.text);
        return s.toString();
    }

    /** Whether the server gets a request for the path during this test (the server outlives a test), waiting up to 3 s. */
    private boolean asked(String path) {
        return TestHost.settleUntil(() -> TestHost.server().getPeticiones().subList(from, TestHost.server().getPeticiones().size()).stream().anyMatch(r -> r.contains(path)), 3000);
    }

    private static <T> T field(VodPlayer_ player, String name) {
        try {
            return VideoHost.field(player, VodPlayer.class, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
