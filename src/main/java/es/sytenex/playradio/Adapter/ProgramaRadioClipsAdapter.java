/*
 * Feeds a RecyclerView of a radio program's clips, each card showing title, duration and artwork.
 * setData loads a square image for the clip id, sized to the view's height, and falls back to the
 * program's background image if that load fails. A card tap posts a PlayEvent carrying the tapped
 * clip and the whole list.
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

public class ProgramaRadioClipsAdapter  extends RecyclerView.Adapter<ProgramaRadioClipsAdapter.ProgramaRadioClipViewHolder> {

    private Context mContext;
    private List<Item> mItemList;

    public ProgramaRadioClipsAdapter(Context context, List<Item> itemList){
        mContext = context;
        // The list is kept by reference, so addItems also appends to the caller's list.
        mItemList = itemList;
    }

    @Override
    public ProgramaRadioClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProgramaRadioClipViewHolder(inflate(R.layout.programa_radio_clip_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(ProgramaRadioClipViewHolder holder, int position) {
        holder.setData(mItemList.get(position));
    }

    private View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mItemList != null ? mItemList.size() : 0;
    }

    public void addItems(List<Item> items){
        if(items!=null) {
            mItemList.addAll(items);
            notifyDataSetChanged();
        }
    }

    public List<Item> getItemList(){
        return mItemList;
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they shift if items are inserted earlier in the list.
        return i;
    }

    class ProgramaRadioClipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Item mItem;
        private ImageView mImage;
        private TextView mTitle;
        private TextView mDuration;
        private CardView mCard;

        public ProgramaRadioClipViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mTitle = itemView.findViewById(R.id.title);
            mDuration = itemView.findViewById(R.id.duration);
            mCard = itemView.findViewById(R.id.card);
        }

        public void setData(Item item) {
            mItem = item;
            mTitle.setText(item.getTitle());

            // Posting waits for layout so the measured width and height can feed the resize URLs.
            mImage.post(() -> {
                try {
                    // Only the height sizes the square image. The fallback uses the program id
                    // taken from the item's program reference and both dimensions, then centerCrop
                    // fills the card.
                    RTVEAudioGlide.with(mContext).
                            load(ResizerUtils.getUrlResizerHeight(mContext, String.format("https://img.broadcaster.example/a/%s/square", item.getId()), mImage.getHeight()))
                            .error(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/p/%s?imgProgApi=imgBackground", item.getProgramIdByProgramRef()), mImage.getWidth(), mImage.getHeight()))
                            .centerCrop().into(mImage);
                } catch (Exception e){}
            });
            mDuration.setText(VideoDurationUtils.getDurationWellFormed(item.getDuration()));

            mCard.setOnClickListener(this);

            // Accesibilidad
            try {
                // The play label puts the title into a format string resource; if that fails, the
                // previous description stays.
                mCard.setContentDescription(String.format(mContext.getString(R.string.accesibility_play), item.getTitle()));
            } catch (Exception e){}
        }

        @Override
        public void onClick(View view) {
            ViewInstrumentation.onClick(view);
            // Ignores taps that arrive before any bind has set mItem.
            if(mItem!=null) {
                PlayEvent event = new PlayEvent(mItem, mItemList);
                try {
                    EventBus.getDefault().post(event);
                } catch (Exception e){}
            }
        }
    }

}
