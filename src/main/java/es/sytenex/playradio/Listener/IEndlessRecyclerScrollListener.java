/*
 * Vertical RecyclerView scroll listener that calls the abstract onScrolledToEnd hook whenever a
 * scroll callback finds the list can no longer move downward. Subclasses supply the hook; the
 * layout manager passed in is stored but the end check relies only on the RecyclerView itself.
 */
package es.sytenex.playradio.Listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class IEndlessRecyclerScrollListener extends RecyclerView.OnScrollListener {
    private RecyclerView.LayoutManager llm;

    public IEndlessRecyclerScrollListener(RecyclerView.LayoutManager llm) {
        this.llm = llm;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // canScrollVertically(1) checks the downward direction, so false means the last content is
        // fully shown. RecyclerView also dispatches onScrolled after layouts, so a list too short
        // to scroll can trigger the hook at once, and the hook can run again on later callbacks
        // while still at the bottom.
        if (!recyclerView.canScrollVertically(1)) {
            onScrolledToEnd();
        }
    }

    public abstract void onScrolledToEnd();

}
