/*
 * Callbacks an audio player sends to its host: one signals destruction, the other passes a boolean
 * through a historic-setting hook.
 */
package es.sytenex.playradio.Listener;

public interface VodAudioPlayerOpListener {
    void onDestroy();
    void onSetHistoric(boolean flag);
}
