package es.sytenex.playradio.RecyclerLayoutManager;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that survives an adapter changed without the matching notify call: the
 * "Inconsistency detected" IndexOutOfBoundsException RecyclerView throws while laying out is
 * logged and that layout pass is dropped, instead of crashing the app. The next notify lays the
 * list out again. Not final: several callers subclass it to turn off vertical scrolling.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("WRAP_CONTENT_LLM", "Inconsistency in RecyclerView: " + e.getMessage());
        }
    }
}
