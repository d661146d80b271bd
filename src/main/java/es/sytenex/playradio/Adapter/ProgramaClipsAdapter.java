/*
 * Shows clip items as cards with a title, a thumbnail and a formatted duration. A tap posts a
 * PlayEvent on the default EventBus carrying the tapped item and the adapter's whole list.
 * addItems appends items to that same list and redraws every row.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Event.PlayEvent;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.Util.VideoDurationUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProgramaClipsAdapter extends RecyclerView.Adapter<ProgramaClipsAdapter.ProgramaClipViewHolder> {

    private Context mContext;
    /**
     * The caller's list is stored as given, not copied. addItems changes it, and getItemList
     * returns it.
     */
    private List<Item> mItemList;

    class ProgramaClipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImage;
        private TextView mTitle;
        private TextView mDuration;
        private CardView mCard;

        private Item mItem;

        public ProgramaClipViewHolder(View view) {
            super(view);
            mImage = view.findViewById(R.id.image);
            mTitle = view.findViewById(R.id.title);
            mDuration = view.findViewById(R.id.duration);
            mCard = view.findViewById(R.id.card);
        }

        public void setData(Item item) {
            mItem = item;
            mTitle.setText(mItem.getTitle());

            // Posting to the view delays loading until the ImageView has been laid out. getWidth
            // and getHeight then give real sizes for the resize URL. Any exception from loading
            // the image is ignored.
            mImage.post(()->{
                try {
                    RTVEAudioGlide.with(mContext)
                            .load(ResizerUtils.getUrlResizer(mContext,String.format("http://img.broadcaster.example/v/%s", mItem.getId()),mImage.getWidth(),mImage.getHeight()))
                            .into(mImage);
                } catch (Exception e) {

                }
            });

            mDuration.setText(VideoDurationUtils.getDurationWellFormed(mItem.getDuration()));

            // The click listener goes on the card, not on the whole row.
            mCard.setOnClickListener(this);

            try {
                // The accessibility string is filled in with the item's title. Errors are ignored.
                mCard.setContentDescription(String.format(mContext.getString(R.string.accesibility_play),item.getTitle()));
            }catch (Exception e){

            }
        }

        @Override
        public void onClick(View v) {
            ViewInstrumentation.onClick(v);
            if (mItem != null) {
                // The event carries the full list along with the tapped item, so the receiver can
                // see the clips around it.
                PlayEvent playEvent=new PlayEvent(mItem, mItemList);
                try {
                    // Any exception from posting the event is caught and ignored.
                    EventBus.getDefault().post(playEvent);
                }catch (Exception e){

                }

            }
        }
    }

    public ProgramaClipsAdapter(Context context, List<Item> itemList) {
        mContext = context;
        mItemList = itemList;
    }

    @Override
    public ProgramaClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProgramaClipViewHolder(inflate(R.layout.programa_clip_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(ProgramaClipViewHolder holder, int position) {
        holder.setData(mItemList.get(position));
    }

    private View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    @Override
    public int getItemCount() {
        return mItemList!=null ? mItemList.size() : 0;
    }

    public void addItems(List<Item> itemList) {
        if (itemList!=null) {
            // A null argument is ignored. Otherwise the stored list must be non-null and allow
            // addAll.
            mItemList.addAll(itemList);
            // Redraws every row, not just the new ones.
            notifyDataSetChanged();
        }
    }

    public List<Item> getItemList() {
        return mItemList;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, matching the scheme used in PlayerTrackAdapter.
        return position;
    }
}
