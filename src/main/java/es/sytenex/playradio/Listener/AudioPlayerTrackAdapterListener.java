/*
 * Single-method callback that hands a chosen PlayerTrack to its implementer.
 */
package es.sytenex.playradio.Listener;

import es.sytenex.playradio.CustomObject.PlayerTrack;

public interface AudioPlayerTrackAdapterListener {
    void onTrackSelected(PlayerTrack item);
}
