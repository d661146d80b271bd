/*
 * Scroll listener that asks a SnapHelper which item view is currently snapped, turns it into an
 * adapter position, and passes that position to a callback only when it differs from the last one
 * reported. Behavior selects the trigger: either every scroll event or only the moment scrolling
 * comes to rest. The last reported position is kept in this instance, so the change check is per
 * listener.
 */
package es.sytenex.playradio.Listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class SnapScrollListener extends RecyclerView.OnScrollListener {

    private OnSnapPositionChangeListener onSnapPositionChangeListener;
    private SnapHelper snapHelper;

    /**
     * The constructor always overwrites this default with the Behavior it is given.
     */
    private Behavior behavior = Behavior.NOTIFY_ON_SCROLL;

    /**
     * Starts at NO_POSITION (-1), so the first non-negative snap position always counts as a
     * change and is reported.
     */
    private int snapPosition = RecyclerView.NO_POSITION;

    public SnapScrollListener(SnapHelper snapHelper, Behavior behavior, OnSnapPositionChangeListener onSnapPositionChangeListener) {
        this.snapHelper = snapHelper;
        this.behavior = behavior;
        this.onSnapPositionChangeListener = onSnapPositionChangeListener;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // In NOTIFY_ON_SCROLL mode every scroll delta triggers a lookup, but repeated positions
        // are filtered out by maybeNotifySnapPositionChange.
        if (behavior == Behavior.NOTIFY_ON_SCROLL) maybeNotifySnapPositionChange(recyclerView);
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // Only the transition into SCROLL_STATE_IDLE counts here; dragging and settling states are
        // ignored, so each gesture yields at most one report.
        if (behavior == Behavior.NOTIFY_ON_SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE)
            maybeNotifySnapPositionChange(recyclerView);
    }

    private void maybeNotifySnapPositionChange(RecyclerView recyclerView) {
        try {
            // With no snap view (for example an empty list) or no layout manager, this line
            // throws; the catch below swallows it and no callback fires.
            int snapPosition = recyclerView.getLayoutManager().getPosition(snapHelper.findSnapView(recyclerView.getLayoutManager()));
            boolean snapPositionChanged = this.snapPosition != snapPosition;
            // Negative positions are dropped without changing the stored value. Example: stored 3
            // and new 3 gives nothing; new 5 calls the callback with 5 and stores 5.
            if (snapPositionChanged && snapPosition >= 0) {
                onSnapPositionChangeListener.onSnapPositionChange(snapPosition);
                // Stored only after the callback returns; if the callback throws, the catch leaves
                // the old value, so the same position is reported again on the next check.
                this.snapPosition = snapPosition;
            }
        } catch(Exception e) {}
    }

    /**
     * Chooses which scroll event triggers the snap check: each onScrolled call, or only the switch
     * to idle.
     */
    public enum Behavior {
        NOTIFY_ON_SCROLL,
        NOTIFY_ON_SCROLL_STATE_IDLE
    }

}
