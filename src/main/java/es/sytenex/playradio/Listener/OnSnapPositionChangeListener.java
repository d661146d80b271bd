/*
 * Receives the adapter position a snapping list has settled on; SnapScrollListener only passes
 * non-negative positions, each different from the last one it reported.
 */
package es.sytenex.playradio.Listener;

public interface OnSnapPositionChangeListener {
    void onSnapPositionChange(int position);
}
