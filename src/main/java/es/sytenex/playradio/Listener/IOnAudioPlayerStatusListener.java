package es.sytenex.playradio.Listener;

import com.google.android.exoplayer2.text.CueGroup;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.NowNext;
import es.sytenex.playradio.ApiObject.Api.NowPlaying.NowPlaying;

import java.util.List;

/**
 * What the live and on-demand audio binders report to the player views registered with them.
 * Every registered view gets every call, on the thread the binder runs it on.
 */
public interface IOnAudioPlayerStatusListener {
    void listenerBeginPlay();
    void listenerPlay();
    void listenerPause();
    void listenerDestroy();
    /** Live binder only: the station, its now/next guide and the song now playing. */
    void listenerRefreshInfoLive(Item live, NowNext nowNext, NowPlaying nowPlaying);
    /** On-demand binder only: the episode, its programme and the playlist. */
    void listenerRefreshInfoVod(Item vod, Item program, List<Item> playlist);
    /** Position and duration in milliseconds; buffered as a percentage of the duration. */
    void listenerProgress(int positionMillis, int bufferedPercentage, int durationMillis);
    void listenerPlaybackSpeed(float speed);
    /** Current transcription cues and the text track they come from. */
    void listenerCues(CueGroup cueGroup, String text);
}
