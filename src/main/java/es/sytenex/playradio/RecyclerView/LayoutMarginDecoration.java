package es.sytenex.playradio.RecyclerView;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing for lists and grids. itemSpace pixels separate neighbouring items along both axes;
 * the items on the outer edges get the padding given to setPadding instead (0 until it is called).
 * The span count must be the one of the layout manager (1 for a plain list). Works for vertical
 * and horizontal layouts: in a horizontal one the spans run top to bottom.
 */
public class LayoutMarginDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int itemSpace;

    private int paddingTop = 0;
    private int paddingBottom = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;

    public LayoutMarginDecoration(int spanCount, int itemSpace) {
        this.spanCount = Math.max(1, spanCount);
        this.itemSpace = itemSpace;
    }

    /**
     * Space outside the first and last rows and columns. The recycler's decorations are
     * recomputed, so this also works after the decoration has been added.
     */
    public void setPadding(RecyclerView recyclerView, int top, int bottom, int left, int right) {
        this.paddingTop = top;
        this.paddingBottom = bottom;
        this.paddingLeft = left;
        this.paddingRight = right;
        if (recyclerView != null && !recyclerView.isComputingLayout()) {
            recyclerView.invalidateItemDecorations();
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();
        if (position == RecyclerView.NO_POSITION || itemCount == 0) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean vertical = !(layoutManager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL;

        // Span index: position across the spans; group: row (vertical) or column (horizontal).
        int spanIndex;
        int group;
        int lastGroup;
        int spanLast;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) layoutManager).getSpanSizeLookup();
            spanIndex = lookup.getSpanIndex(position, spanCount);
            group = lookup.getSpanGroupIndex(position, spanCount);
            lastGroup = lookup.getSpanGroupIndex(itemCount - 1, spanCount);
            spanLast = Math.min(spanCount - 1, spanIndex + lookup.getSpanSize(position) - 1);
        } else {
            spanIndex = position % spanCount;
            group = position / spanCount;
            lastGroup = (itemCount - 1) / spanCount;
            spanLast = spanIndex;
        }

        // Across the spans the space is shared so every span keeps the same size, e.g. with 3
        // spans and 30 px: 0/20, 10/10 and 20/0 on the two sides of each item.
        int spanStart = spanIndex == 0 ? 0 : itemSpace * spanIndex / spanCount;
        int spanEnd = spanLast == spanCount - 1 ? 0 : itemSpace - itemSpace * (spanLast + 1) / spanCount;
        // Along the scroll axis every item but the last group is followed by the whole space.
        int groupEnd = group == lastGroup ? 0 : itemSpace;

        if (vertical) {
            outRect.left = spanStart + (spanIndex == 0 ? paddingLeft : 0);
            outRect.right = spanEnd + (spanLast == spanCount - 1 ? paddingRight : 0);
            outRect.top = group == 0 ? paddingTop : 0;
            outRect.bottom = groupEnd + (group == lastGroup ? paddingBottom : 0);
        } else {
            outRect.top = spanStart + (spanIndex == 0 ? paddingTop : 0);
            outRect.bottom = spanEnd + (spanLast == spanCount - 1 ? paddingBottom : 0);
            outRect.left = group == 0 ? paddingLeft : 0;
            outRect.right = groupEnd + (group == lastGroup ? paddingRight : 0);
        }
    }
}
