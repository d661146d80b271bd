/*
 * Shows search results as image cards in a RecyclerView, one card per API Item. onCreateViewHolder
 * picks the card layout from the device type and the horizontal-scroll flag, and onBindViewHolder
 * hands the item at that position to the holder's setData. setData loads an image with two
 * fallbacks, shows the upper-cased title only when the item has no poster and no vertical preview,
 * and registers the tap. A tap hides the keyboard and asks the hosting MainActivity to open the
 * program screen, so the Context given to the constructor must be that activity.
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
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.KeyboardUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;
import java.util.Locale;

public class SearchTagAdapter extends RecyclerView.Adapter<SearchTagAdapter.SearchTagViewHolder> {

    private Context mContext;
    private List<Item> mItemList;
    private boolean isUseHorizontalScroll;

    public SearchTagAdapter(Context context, List<Item> itemList, boolean useHorizontalScroll) {
        this.mContext = context;
        this.mItemList = itemList;
        this.isUseHorizontalScroll = useHorizontalScroll;
    }

    @Override
    public SearchTagViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Only tablets that don't use horizontal scrolling get the no_hs layout; phones get the
        // default layout whatever the flag says.
        if(DeviceUtils.isTablet(mContext) && !isUseHorizontalScroll)
            return new SearchTagViewHolder(inflate(R.layout.search_tag_radio_viewholder_no_hs, parent));
        else
            return new SearchTagViewHolder(inflate(R.layout.search_tag_radio_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(SearchTagViewHolder holder, int position) {
        holder.setData(mItemList.get(position));
    }

    private View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return mItemList != null ? mItemList.size() : 0;
    }

    /**
     * Appends to the same list object passed to the constructor, then redraws every row; null
     * input changes nothing.
     */
    public void addItems(List<Item> items) {
        if(items != null) {
            mItemList.addAll(items);
            notifyDataSetChanged();
        }
    }

    class SearchTagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImage;
        private TextView mText;
        private Item mItem;

        public SearchTagViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mText = itemView.findViewById(R.id.text);
        }

        public void setData(Item item) {
            mItem = item;

            // Posted so the ImageView has been laid out, letting getWidth and getHeight give its
            // real size to the resizer URL instead of zero.
            mImage.post(() -> {
                try {
                    // The program background image is tried first; if it fails, the poster; if
                    // that also fails, the vertical video image, each sized to the view.
                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/p/%s?imgProgApi=imgBackground", item.getId()), mImage.getWidth(), mImage.getHeight())).error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/p/%s?imgProgApi=imgPoster", item.getId()), mImage.getWidth(), mImage.getHeight())).error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/v/%s/vertical", item.getId()), mImage.getWidth(), mImage.getHeight())))).into(mImage);
                } catch(Exception e) {}
            });

            // The title is shown only when there is neither a poster nor a vertical preview. For
            // example, a null poster with null previews shows it; a non-empty poster hides it.
            // Locale.ROOT keeps the upper-casing independent of the device language.
            if((item.getImgPoster() == null || item.getImgPoster().isEmpty()) && (item.getPreviews() == null || item.getPreviews().getVertical() == null || item.getPreviews().getVertical().isEmpty())) {
                mText.setVisibility(View.VISIBLE);
                mText.setText(item.getTitle() != null ? item.getTitle().toUpperCase(Locale.ROOT) : "");
            } else {
                mText.setVisibility(View.GONE);
            }

            try {
                // The accesibility_open string is used as a format with the title as its single
                // argument.
                itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), mItem.getTitle()));
            } catch(Exception e) {}
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ViewInstrumentation.onClick(v);
            // mItem is null until the first bind; the cast below requires mContext to be a
            // MainActivity.
            if(mItem != null && mContext != null) {
                KeyboardUtils.hideKeyboard(mContext, itemView);
                ((MainActivity) mContext).goProgramaRadioFragment(mItem.getId(), mItem.getContentType(), mItem.getSubType());
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the stable id, so ids follow the row position rather than the
        // item.
        return position;
    }
}
