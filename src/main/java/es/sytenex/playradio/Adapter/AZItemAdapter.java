/*
 * Shows program items as image tiles, each opening that program's screen when tapped. The adapter
 * keeps the context and the list it is given, with no copy, inflates one holder per row and binds
 * the item at each position. Each holder loads a background image sized to its image view, falling
 * back to a poster image if that load fails. It also sets an accessibility description from the
 * item's text and, on click, passes the item's id and subtype to the main activity.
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

public class AZItemAdapter extends RecyclerView.Adapter<AZItemAdapter.AZItemViewHolder> {

    private Context mContext;
    private List<Item> mItemList;

    // C O N S T R U C T O R --------------------------------------------------------

    public AZItemAdapter(Context context, List<Item> list) {
        mContext = context;
        mItemList = list;
    }

    // O V E R R I D E --------------------------------------------------------------

    @Override
    public AZItemAdapter.AZItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AZItemAdapter.AZItemViewHolder(inflate(R.layout.az_item_radio_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(AZItemAdapter.AZItemViewHolder holder, int position) {
        holder.setData(mItemList.get(position));
    }

    // P R I V A T E ----------------------------------------------------------------

    private View inflate(int id, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(id, parent, false);
    }

    // O V E R R I D E --------------------------------------------------------------


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so a list that was never loaded shows an empty grid
        // instead of failing.
        return mItemList != null ? mItemList.size() : 0;
    }

    /*********************************************************************************************
     POSICION DEL ITEM
     *********************************************************************************************/

    @Override
    public long getItemId(int position) {

        // The id is just the position, so an item that moves in the list gets a different id.
        return position;
    }

    class AZItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImage;
        private Item mItem;

        public AZItemViewHolder(View view) {
            super(view);
            mImage = view.findViewById(R.id.image);
        }

        public void setData(Item item) {
            mItem = item;
            // Posting waits until the image view has been laid out, so getWidth and getHeight give
            // real sizes for the resizer URL instead of zero.
            mImage.post(() -> {
                try {
                    // The background image is requested first, and the poster request given to
                    // error only runs if that load fails. An exception while building the request
                    // is ignored, and the view keeps whatever image it showed before.
                    RTVEAudioGlide.with(mContext)
                            .load(ResizerUtils.getUrlResizer(mContext,
                                    String.format("http://img.radio.example/p/%s?imgProgApi=imgBackground", item.getId()),
                                    mImage.getWidth(), mImage.getHeight()))
                            .error(RTVEAudioGlide.with(mContext)
                                    .load(ResizerUtils.getUrlResizer(mContext,
                                            String.format("http://img.radio.example/p/%s?imgProgApi=imgPoster", item.getId()),
                                            mImage.getWidth(), mImage.getHeight())))
                            .into(mImage);
                } catch (Exception e) {

                }
            });

            // Clearing the description when there is no text stops a recycled holder from
            // announcing the previous item.
            if (item.getText() != null) {
                mImage.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getText()));
            } else {
                mImage.setContentDescription(null);
            }
            itemView.setOnClickListener(this);
        }

        /*********************************************************************************************
         CLICK LISTENER DEL ITEM
         *********************************************************************************************/

        @Override
        public void onClick(View view) {
            ViewInstrumentation.onClick(view);
            // The program screen is opened with the fixed type "programa". The cast requires that
            // the adapter's context is a MainActivity.
            if (mItem != null && mContext != null) {
                ((MainActivity) mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
            }
        }
    }
}
