/*
 * Shows live channels for selection and highlights the one at the position given to the
 * constructor. The selected row shows the larger logo and a fully opaque title, while other rows
 * show the small logo and a dimmed title. Tapping any row posts a PlayEvent on the default
 * EventBus, carrying the tapped channel and the whole list. This adapter does not move the
 * highlight itself.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Event.PlayEvent;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LiveChannelSelectorAdapter extends RecyclerView.Adapter<LiveChannelSelectorAdapter.LiveChannelSelectorViewHolder> {

    private Context mContext;
    private List<Item> mItemList;
    /**
     * Fixed at construction and not changed by any method here, so moving the highlight needs a
     * new adapter.
     */
    private int mSelectedPosition;

    public LiveChannelSelectorAdapter(Context aContext, List<Item> aItemList, int selectedPosition) {
        mContext = aContext;
        mItemList = aItemList;
        mSelectedPosition = selectedPosition;
    }

    @Override
    public LiveChannelSelectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LiveChannelSelectorViewHolder(inflate(R.layout.live_channel_selector_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(final LiveChannelSelectorViewHolder holder, int position) {
        // The position is passed along so the holder can compare it with the selected one.
        holder.setData(mItemList.get(position), position);
    }

    private View inflate(@LayoutRes int aLayout, ViewGroup aRoot) {
        return LayoutInflater.from(mContext).inflate(aLayout, aRoot, false);
    }

    @Override
    public int getItemCount() {
        return mItemList!=null ? mItemList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class LiveChannelSelectorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Item mItem;

        private TextView mTitle;
        private ImageView mLogo;
        private ImageView mLogo2x;

        public LiveChannelSelectorViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mLogo = itemView.findViewById(R.id.logo);
            mLogo2x = itemView.findViewById(R.id.logo2x);
        }

        public void setData(Item aItem, int aPosition) {
            this.mItem = aItem;
            mTitle.setText(aItem.getTitulo());
            // The selected title is fully opaque; the others drop to 0.66.
            mTitle.setAlpha(aPosition==mSelectedPosition ? 1f : 0.66f);

            // Both logos load the same URL, each resized to its own view's laid-out size; failures
            // leave the view as it was.
            mLogo.post(() -> {
                try {
                    RequestBuilder<Drawable> request = RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, aItem.getLogo(), mLogo.getWidth(), mLogo.getHeight()));
                    request.into(mLogo);
                } catch (Exception e) {
                    // just do not load image
                }
            });

            mLogo2x.post(() -> {
                try {
                    RequestBuilder<Drawable> request = RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, aItem.getLogo(), mLogo2x.getWidth(), mLogo2x.getHeight()));
                    request.into(mLogo2x);
                } catch (Exception e) {
                    // just do not load image
                }
            });

            // Only unselected rows dim this logo, and on the selected row it is hidden below
            // anyway.
            mLogo.setAlpha(aPosition!=mSelectedPosition ? 0.66f : 1f);

            // Exactly one logo is visible per row: the 2x logo on the selected row and the small
            // one elsewhere.
            mLogo.setVisibility(aPosition == mSelectedPosition ? View.GONE : View.VISIBLE);
            mLogo2x.setVisibility(aPosition == mSelectedPosition ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View aView) {
            ViewInstrumentation.onClick(aView);
            if (mItem != null && mItemList!=null && mContext!=null) {

                // The full list goes with the chosen item. The post is wrapped so that an EventBus
                // failure is ignored.
                PlayEvent lPlayEvent = new PlayEvent(mItem, mItemList);
                try {
                    EventBus.getDefault().post(lPlayEvent);
                } catch (Exception e) {
                    //Nothing
                }

            }
        }
    }

}
