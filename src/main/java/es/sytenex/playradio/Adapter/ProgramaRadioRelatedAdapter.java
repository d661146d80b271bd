/*
 * Feeds a RecyclerView of related programs shown only as artwork. Each bind loads the program's
 * background image sized to the view, with its poster image as the fallback request, and sets a
 * spoken label from the title. Tapping a row opens that program's radio screen in MainActivity.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;

public class ProgramaRadioRelatedAdapter  extends RecyclerView.Adapter<ProgramaRadioRelatedAdapter.ProgramaRadioRelatedViewHolder>{

    private Context mContext;
    private List<Item> mItemList;

    public ProgramaRadioRelatedAdapter(Context context, List<Item> itemList){
        mContext = context;
        // The list is held by reference, so addItems appends to the caller's list.
        mItemList = itemList;
    }

    @Override
    public ProgramaRadioRelatedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProgramaRadioRelatedViewHolder(inflate(R.layout.programa_radio_related_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(ProgramaRadioRelatedViewHolder holder, int position) {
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

    @Override
    public long getItemId(int i) {
        // Ids are positions and shift when items are inserted earlier.
        return i;
    }

    class ProgramaRadioRelatedViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {

        private Item mItem;
        private ImageView mImage;

        public ProgramaRadioRelatedViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
        }

        public void setData(Item item) {
            mItem = item;

            // Posting waits for layout so the resize URLs get the view's measured size.
            mImage.post(() -> {
                try {
                    // If the background image fails, the nested request for the poster image of
                    // the same id is used instead.
                    RTVEAudioGlide.with(mContext).
                            load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/p/%s?imgProgApi=imgBackground", item.getId()), mImage.getWidth(), mImage.getHeight()))
                            .error(RTVEAudioGlide.with(mContext).
                                    load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/p/%s?imgProgApi=imgPoster", item.getId()), mImage.getWidth(), mImage.getHeight()))).into(mImage);
                } catch (Exception e){}
            });

            // Accesibilidad
            try {
                // The whole row is the accessibility and click target, because it has no other
                // bound views.
                itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getTitle()));
            } catch (Exception e){}

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            ViewInstrumentation.onClick(view);
            // Passes the id with the fixed kind "programa" and the item's subtype; mContext must
            // be a MainActivity for the cast.
            if(mItem!=null && mContext!=null) {
                ((MainActivity)mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
            }
        }
    }
}
