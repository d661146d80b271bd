/*
 * Lists partly played audio items in rows showing program title, episode title, artwork and a
 * progress bar. Tapping a row plays that item: on the cast device when one is connected, otherwise
 * in the local player together with the whole list. Unlike the card list, artwork always comes
 * from the audio image path, and each row has a single tap target.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;

public class ListKeepListeningItemAdapter extends RecyclerView.Adapter<ListKeepListeningItemAdapter.ListKeepWatchingItemViewHolder> {

    private Context mContext;
    /**
     * Shared with the caller and appended to by addItems.
     */
    private List<Item> mItemList;

    public ListKeepListeningItemAdapter(Context context, List<Item> itemList) {
        mContext = context;
        mItemList = itemList;
    }

    @Override
    public ListKeepListeningItemAdapter.ListKeepWatchingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListKeepListeningItemAdapter.ListKeepWatchingItemViewHolder(inflate(R.layout.list_keep_listening_item_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(ListKeepListeningItemAdapter.ListKeepWatchingItemViewHolder holder, int position) {
        holder.setData(mItemList.get(position));
    }

    private View inflate(int layoutRes, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layoutRes, parent, false);
    }

    @Override
    public int getItemCount() {
        return mItemList != null ? mItemList.size() : 0;
    }

    /**
     * The held list must be non-null and modifiable for addAll. Every visible row is rebound
     * afterwards.
     */
    public void addItems(List<Item> itemList) {
        if (itemList == null) return;

        mItemList.addAll(itemList);
        notifyDataSetChanged();
    }

    /**
     * Holds the row views. The whole item view is the only tap target.
     */
    class ListKeepWatchingItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImage;
        private ProgressBar mProgress;
        private TextView mTitle;
        private TextView mSubtitle;
        private Item mItem;

        public ListKeepWatchingItemViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.image);
            mProgress = (ProgressBar) itemView.findViewById(R.id.progress);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mImage = (ImageView) itemView.findViewById(R.id.image);
            mSubtitle = (TextView) itemView.findViewById(R.id.subtitle);
        }

        /**
         * The outer try means any failure that escapes the inner steps stops binding early. mItem
         * is assigned first, so onClick always uses the item most recently bound.
         */
        public void setData(Item item) {
            try {
                mItem = item;

                mTitle.setText(mItem.getProgramInfo() != null ? mItem.getProgramInfo().getTitle() : "");
                mSubtitle.setText(mItem.getTitle());
                // Requests the audio image resized by width only. If that load fails, the
                // program's background image, sized to both dimensions, is loaded instead.
                mImage.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext)
                                .load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.sytenex.es/a/%s", mItem.getId()), mImage.getWidth()))
                                .centerCrop()
                                .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", mItem.getProgramIdByProgramRef()), mImage.getWidth(), mImage.getHeight())).centerCrop())
                                .into(mImage);
                    } catch (Exception e) {
                    }
                });


                // Reset before the calculation so a failed computation shows zero instead of a
                // recycled value.
                mProgress.setProgress(0);
                try {
                    // Same scaling as the card list: duration 90000 with progress 45 gives 50. A
                    // null media status leaves the bar at zero.
                    float duration = mItem.getDuration() / 1000;
                    float progress = mItem.getMediaStatus().getProgress() / duration;
                    float percent = progress * 100;
                    mProgress.setProgress((int) percent);
                } catch (Exception e) {
                }

                try {
                    // A null program info throws here and leaves the description unset, while
                    // binding continues.
                    itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_keep_listening_of), mItem.getTitle(), mItem.getProgramInfo().getTitle()));
                } catch (Exception e) {
                }

                // Set last, after the views are filled.
                itemView.setOnClickListener(this);
            } catch (Exception e) {}
        }

        @Override
        public void onClick(View v) {
            ViewInstrumentation.onClick(v);

            // Guards taps on a row that was never bound.
            if (mItem == null || mContext == null) return;

            if (((BaseActivity)mContext).isCastConnected()) {
                CastLauncherUtils.launchVodAudio(mContext, mItem);
            } else {
                // The local player receives the full list along with the tapped item, while the
                // cast branch gets the item alone.
                PlayerLauncherUtils.launchVodAudio(mContext, mItem, mItemList, false, false);
            }
        }
    }

    /**
     * Ids are positions, so they stay stable only while the list order does not change.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
