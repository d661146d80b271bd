/*
 * Callback that the video notification's play button uses to ask its owner to toggle playback.
 */
package es.sytenex.playradio.Listener;

public interface VideoNotificationListener {

    void permuteNotiticationPlayPause();
}
