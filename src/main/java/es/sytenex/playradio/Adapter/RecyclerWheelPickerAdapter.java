/*
 * Fills a wheel-style picker with string rows, one title per entry. Binding stores each row's
 * position in its holder. Tapping a title reports that stored position through the
 * OnSnapPositionChangeListener given to the constructor. Ids equal positions.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Listener.OnSnapPositionChangeListener;
import es.sytenex.playradio.R;

import java.util.List;

public class RecyclerWheelPickerAdapter extends RecyclerView.Adapter<RecyclerWheelPickerAdapter.RecyclerWheelPickerViewHolder> {

    /**
     * getItemCount has no null check, so this list must never be null.
     */
    private List<String> mItems;
    private Context mContext;
    private OnSnapPositionChangeListener mListener;

    public RecyclerWheelPickerAdapter(Context context, List<String> items, OnSnapPositionChangeListener listener) {
        mContext = context;
        mItems = items;
        mListener = listener;
    }

    @Override
    public RecyclerWheelPickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerWheelPickerViewHolder(inflate(R.layout.recycler_wheelpicker_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(RecyclerWheelPickerViewHolder holder, int position) {
        // The position is passed along with the text because the holder reports it on click.
        holder.setData(mItems.get(position), position);
    }

    private View inflate(int layoutRes, ViewGroup currentLayout) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return inflater.inflate(layoutRes, currentLayout, false);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class RecyclerWheelPickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTitle;
        /**
         * This is the position from the last bind, not one looked up when the click happens.
         */
        private int mPosition;

        public RecyclerWheelPickerViewHolder(View v) {
            super(v);

            mTitle = v.findViewById(R.id.title);
        }

        public void setData(String title, int position) {
            mPosition = position;

            mTitle.setText(title);
            // Only the title view listens for clicks, so a tap elsewhere in the row does nothing.
            mTitle.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ViewInstrumentation.onClick(v);
            // With no listener, taps have no effect.
            if (mListener != null) {
                mListener.onSnapPositionChange(mPosition);
            }
        }
    }
}
