/*
 * Lists the schedule entries of a live station for the large player, each with an image, a name,
 * an optional presenter and a start and end time. Tapping an entry that has a non-empty id closes
 * the large player and opens that program's screen, so the context must be a MainActivity.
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

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;

public class LiveAudioMaxiPlayerNowNextAdapter extends RecyclerView.Adapter<LiveAudioMaxiPlayerNowNextAdapter.LiveAudioMaxiPlayerNowNextItemViewHolder> {

    private Context mContext;
    private List<Item> mItemList;

    public LiveAudioMaxiPlayerNowNextAdapter(Context aContext, List<Item> aItemList) {
        mContext = aContext;
        mItemList = aItemList;
    }

    @Override
    public LiveAudioMaxiPlayerNowNextItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LiveAudioMaxiPlayerNowNextItemViewHolder(inflate(R.layout.live_audio_maxiplayer_now_next_adapter_item, parent));
    }

    @Override
    public void onBindViewHolder(final LiveAudioMaxiPlayerNowNextItemViewHolder holder, int position) {
        holder.setData(mItemList.get(position));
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
        // The position is used as the id, so ids are not tied to the entries.
        return position;
    }



    class LiveAudioMaxiPlayerNowNextItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Item mItem;

        private ImageView mImage;
        private TextView mTxt1;
        private TextView mTxt2;
        private TextView mTxt3;

        public LiveAudioMaxiPlayerNowNextItemViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mTxt1 = itemView.findViewById(R.id.txt1);
            mTxt2 = itemView.findViewById(R.id.txt2);
            mTxt3 = itemView.findViewById(R.id.txt3);
        }

        public void setData(Item aItem) {
            this.mItem = aItem;

            mImage.post(() -> {
                try {
                    // Loaded after layout so the resizer gets the view's real size. The URL comes
                    // straight from the item, and any failure just skips the image.
                    RequestBuilder<Drawable> request = RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, aItem.getImagen(), mImage.getWidth(), mImage.getHeight()));
                    request.into(mImage);
                } catch (Exception e) {
                    // just do not load image
                }
            });
            mTxt1.setText(aItem.getNombre());
            mTxt2.setText(aItem.getPresentador());
            // The presenter line is removed from the layout when the value is null or empty.
            mTxt2.setVisibility(aItem.getPresentador() != null && !aItem.getPresentador().isEmpty() ? View.VISIBLE : View.GONE);
            // The time range is shown only when both start and end are present. Otherwise the line
            // is blanked, so a recycled row shows no stale time.
            mTxt3.setText(aItem.getHora() != null && aItem.getHoraFin() != null ? mContext.getString(R.string.from_to_compose, aItem.getHora(), aItem.getHoraFin()) : "");
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View aView) {
            ViewInstrumentation.onClick(aView);
            // Entries without an id cannot be opened, so the tap is ignored for them.
            if (mItem != null && mItem.getId() != null && !mItem.getId().isEmpty() && mContext!=null) {
                ((MainActivity) mContext).setVisibilityOfLiveAudioPlayerMaxi(false);
                ((MainActivity) mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
            }
        }
    }

}
