/*
 * Callback with one method that takes no arguments and returns nothing; implementers put their
 * follow-up work in it.
 */
package es.sytenex.playradio.Listener;

public interface GigyaFuncCallback {
    void onFinalizeOperations();
}
