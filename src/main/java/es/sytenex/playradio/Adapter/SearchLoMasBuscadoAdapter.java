/*
 * Shows "most searched" program results as image tiles. Tapping a tile closes the keyboard and
 * opens that program's radio screen. Binding posts an image request that falls back through three
 * URLs, shows the uppercase title only when the item has no poster or vertical preview, and makes
 * the holder the row's click listener. The list given to the constructor is shared, and addItems
 * appends to it and rebinds everything. The Context must be a MainActivity for taps to navigate.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.KeyboardUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;
import java.util.Locale;

public class SearchLoMasBuscadoAdapter extends RecyclerView.Adapter<SearchLoMasBuscadoAdapter.SearchLoMasBuscadoViewHolder> {

    /**
     * Held by reference; addItems adds to this same list.
     */
    private List<Item> mItemList;
    private Context mContext;

    public SearchLoMasBuscadoAdapter(Context context, List<Item> itemList) {
        mContext = context;
        mItemList = itemList;
    }

    @Override
    public SearchLoMasBuscadoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single row layout is used for every item.
        return new SearchLoMasBuscadoViewHolder(inflate(R.layout.search_lomasbuscado_radio_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(SearchLoMasBuscadoViewHolder holder, int position) {
        Item item = mItemList.get(position);
        holder.setData(item);
    }

    private View inflate(int layoutRes, ViewGroup currentLayout) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is false because RecyclerView adds the row itself.
        return inflater.inflate(layoutRes, currentLayout, false);
    }

    @Override
    public int getItemCount() {
        // A null list makes the adapter report zero rows.
        return mItemList != null ? mItemList.size() : 0;
    }

    /**
     * Null input is ignored; otherwise every visible row is rebound, with no per-item animations.
     */
    public void addItems(List<Item> list) {
        if (list != null) {
            mItemList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when earlier rows change.
        return position;
    }

    class SearchLoMasBuscadoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImage;
        private TextView mText;
        /**
         * Saved at bind time so that onClick uses the item this recycled holder currently shows.
         */
        private Item mItem;

        public SearchLoMasBuscadoViewHolder(View v) {
            super(v);

            mImage = v.findViewById(R.id.image);

            mText = v.findViewById(R.id.text);
        }

        public void setData(Item item) {
            mItem = item;

            // Deferred until after layout so the width and height sent to the resizer are real
            // sizes, not zero.
            mImage.post(() -> {
                // Any exception while the request is being built is discarded, and the image is
                // left as it was.
                try {
                    // Background image, falling back to the poster and then to the vertical preview
                    RTVEAudioGlide
                            .with(mContext)
                            .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", item.getId()), mImage.getWidth(), mImage.getHeight()))
                            .error(
                                    RTVEAudioGlide
                                            .with(mContext)
                                            .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", item.getId()), mImage.getWidth(), mImage.getHeight()))
                                            .error(
                                                    RTVEAudioGlide
                                                            .with(mContext)
                                                            .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s/vertical", item.getId()), mImage.getWidth(), mImage.getHeight()))
                                            )
                            ).into(mImage);
                } catch (Exception e) {}
            });

            // The title stays hidden when a non-empty poster or vertical preview exists; with
            // neither, it is shown in uppercase.
            if (item.getImgPoster() != null && !item.getImgPoster().isEmpty()) {
                mText.setVisibility(View.GONE);
            } else
            if (item.getPreviews() != null && item.getPreviews().getVertical() != null && !item.getPreviews().getVertical().isEmpty()) {
                mText.setVisibility(View.GONE);
            } else {
                mText.setVisibility(View.VISIBLE);
                // Locale.ROOT makes the uppercasing independent of the device language; a null
                // title becomes empty text.
                mText.setText(item.getTitle() != null ? item.getTitle().toUpperCase(Locale.ROOT) : "");
            }

            // The holder itself handles clicks and reads mItem only when clicked.
            itemView.setOnClickListener(this);

            try {
                // The title is formatted into the accessibility string; on failure the previous
                // description remains.
                itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getTitle()));
            } catch (Exception e) {}
        }

        @Override
        public void onClick(View v) {
            ViewInstrumentation.onClick(v);
            if (mItem != null && mContext != null) {
                // Any open soft keyboard is closed before the program screen is opened through the
                // MainActivity cast.
                KeyboardUtils.hideKeyboard(mContext, itemView);
                ((MainActivity) mContext).goProgramaRadioFragment(mItem.getId(), mItem.getContentType(), mItem.getSubType());
            }
        }
    }
}
