/*
 * Shows search results for audio and video clips. Each row has a title, an image, an emission
 * date, a duration and a type icon. Tapping a row plays the clip, either on a connected cast
 * device or in the local player. Which row layout is used depends on whether the device is a
 * tablet and on the horizontal-scroll flag passed in. The list given to the constructor is shared,
 * and addItems appends to it. Tapping needs a Context that is a BaseActivity.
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

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.KeyboardUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.Util.VideoDurationUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class SearchMultimediaAdapter extends RecyclerView.Adapter<SearchMultimediaAdapter.SearchMultimediaViewHolder> {

    private List<Item> mItemList;
    private Context mContext;
    /**
     * Used only when rows are created, to choose between the two row layouts.
     */
    private boolean isUseHorizontalScroll;

    public SearchMultimediaAdapter(Context context, List<Item> itemList, boolean isUseHorizontalScroll) {
        mContext = context;
        mItemList = itemList;
        this.isUseHorizontalScroll = isUseHorizontalScroll;
    }

    @Override
    public SearchMultimediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A tablet with the flag false gets the no_hs layout; a tablet with the flag true, and any
        // non-tablet, gets the standard layout.
        if (DeviceUtils.isTablet(mContext) && !isUseHorizontalScroll) {
            return new SearchMultimediaViewHolder(inflate(R.layout.search_multimedia_viewholder_no_hs, parent));
        } else {
            return new SearchMultimediaViewHolder(inflate(R.layout.search_multimedia_viewholder, parent));
        }
    }

    @Override
    public void onBindViewHolder(SearchMultimediaViewHolder holder, int position) {
        Item item = mItemList.get(position);
        holder.setData(item);
    }

    private View inflate(int layoutRes, ViewGroup currentLayout) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return inflater.inflate(layoutRes, currentLayout, false);
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return mItemList != null ? mItemList.size() : 0;
    }

    /**
     * Null input is ignored; otherwise the items are appended and all rows are rebound.
     */
    public void addItems(List<Item> list) {
        if (list != null) {
            mItemList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when earlier rows change.
        return position;
    }

    class SearchMultimediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTitle;
        private ImageView mImage;
        private TextView mEmissionDate;
        private TextView mDuration;
        private ImageView mMultimediaIcon;
        /**
         * Stored at bind time so that onClick acts on the item this recycled holder currently
         * shows.
         */
        private Item mItem;

        public SearchMultimediaViewHolder(View v) {
            super(v);

            mTitle = v.findViewById(R.id.title);

            mImage = v.findViewById(R.id.image);

            mEmissionDate = v.findViewById(R.id.emission_date);

            mDuration = v.findViewById(R.id.duration);

            mMultimediaIcon = v.findViewById(R.id.multimedia_icon);
        }

        public void setData(Item item) {
            mItem = item;

            mTitle.setText(item.getTitle());

            // Posted so the ImageView is laid out and its size can go into the resize URL.
            mImage.post(() -> {
                // A "video" item is resized by both width and height, and any other type by width
                // only. The two fallbacks use the id from getProgramIdByProgramRef without
                // resizing. centerCrop applies to whichever image loads; exceptions while building
                // the request are ignored.
                try {
                    // Item image, falling back to the program's background and then its poster
                    RTVEAudioGlide
                            .with(mContext)
                            .load(
                                    "video".equals(item.getContentType()) ?
                                            ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s", item.getId()), mImage.getWidth(), mImage.getHeight())
                                            :
                                            ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.sytenex.es/a/%s", item.getId()), mImage.getWidth())
                            )
                            .error(
                                    RTVEAudioGlide
                                            .with(mContext)
                                            .load(String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", item.getProgramIdByProgramRef()))
                                            .error(
                                                    RTVEAudioGlide
                                                            .with(mContext)
                                                            .load(String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", item.getProgramIdByProgramRef()))
                                            )
                            )
                            .centerCrop()
                            .into(mImage);

                } catch (Exception e) {}
            });

            try {
                // The date must match "dd-MM-yyyy HH:mm:ss". On a null or unparseable date the
                // exception is swallowed and the text is cleared. The month name follows
                // the default locale.
                mEmissionDate.setText(DateTime.parse(item.getDateOfEmission(), DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss")).toString("dd MMM yyyy").toUpperCase());
            } catch (Exception e) {
                mEmissionDate.setText("");
            }

            // findViewById returns null when the inflated layout has no such id, so the icon is
            // set only if the view exists.
            if (mMultimediaIcon != null) {
                // A "video" content type gets the video play icon; a null or any other type gets
                // the audio one.
                mMultimediaIcon.setImageResource("video".equals(item.getContentType()) ? R.drawable.icono_play : R.drawable.icono_play_audio);
            }

            // The raw duration is turned into display text by VideoDurationUtils.
            mDuration.setText(VideoDurationUtils.getDurationWellFormed(item.getDuration()));

            itemView.setOnClickListener(this);

            try {
                // This uses the play accessibility string, filled with the title; a failure keeps
                // the previous description.
                itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_play), item.getTitle()));
            } catch (Exception e) {}
        }

        @Override
        public void onClick(View v) {
            ViewInstrumentation.onClick(v);
            if (mItem != null && mContext != null) {
                // Any open soft keyboard is closed before playback starts.
                KeyboardUtils.hideKeyboard(mContext, itemView);

                // The Context is cast to BaseActivity to check for a cast session. Videos are
                // started by id alone, while audio passes the whole item, both when casting and
                // when playing locally.
                if (((BaseActivity) mContext).isCastConnected()) {
                    if ("video".equals(mItem.getContentType())) {
                        CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mItem.getId());
                    } else {
                        CastLauncherUtils.launchVodAudio(mContext, mItem);
                    }
                } else {
                    if ("video".equals(mItem.getContentType())) {
                        PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mItem.getId());
                    } else {
                        PlayerLauncherUtils.launchVodAudio(mContext, mItem, null, false, false);
                    }
                }
            }
        }
    }
}
