/*
 * Callback with two outcomes, each a separate no-argument method: one for success and one for
 * error.
 */
package es.sytenex.playradio.Listener;

public interface GigyaSaveIdTokenCallback {
    void onSuccess();
    void onError();
}
