/*
 * Horizontal RecyclerView scroll listener that calls the abstract onScrolledToEnd hook whenever a
 * scroll callback finds the list can no longer move toward its end. Subclasses supply the hook;
 * the stored layout manager plays no part in the check.
 */
package es.sytenex.playradio.Listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class IHEndlessRecyclerScrollListener extends RecyclerView.OnScrollListener {
    private RecyclerView.LayoutManager llm;

    public IHEndlessRecyclerScrollListener(RecyclerView.LayoutManager llm) {
        this.llm = llm;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // canScrollHorizontally(1) checks the forward direction, so false means the end is
        // reached. The hook can fire repeatedly while at the end, and also right after layout when
        // the content is too narrow to scroll.
        if (!recyclerView.canScrollHorizontally(1)) {
            onScrolledToEnd();
        }
    }

    public abstract void onScrolledToEnd();

}
