/*
 * Shows partly played items as cards with program title, episode title, artwork, duration and a
 * progress bar. Each card has three tap targets. Delete posts a delete event on the default event
 * bus. Menu fetches the full audio record on a new thread and hands it to the main activity. The
 * card itself starts playback, on a cast device when one is connected. addItems appends to the
 * held list and refreshes every row.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Event.SeguirEscuchandoDeleteEvent;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.Util.VideoDurationUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KeepListeningAdapter extends RecyclerView.Adapter<KeepListeningAdapter.KeepWatchingItemViewHolder> {

    private Context mContext;
    /**
     * Shared with the caller and appended to by addItems.
     */
    private List<Item> mItemList;

    public KeepListeningAdapter(Context context, List<Item> itemList) {
        mContext = context;
        mItemList = itemList;
    }

    @Override
    public KeepListeningAdapter.KeepWatchingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KeepListeningAdapter.KeepWatchingItemViewHolder(inflate(R.layout.keep_listening_item_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(KeepListeningAdapter.KeepWatchingItemViewHolder holder, int position) {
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
     * Appends to the list given to the constructor, so that list must be non-null and modifiable.
     * notifyDataSetChanged rebinds every visible row.
     */
    public void addItems(List<Item> itemList) {
        if (itemList == null) return;

        mItemList.addAll(itemList);
        notifyDataSetChanged();
    }

    /**
     * Caches the card's views. One instance is the click listener for all three controls, and
     * onClick tells them apart by view id.
     */
    class KeepWatchingItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CardView mCard;
        private Item mItem;
        private ImageView mImage;
        private TextView mTitle;
        private TextView mSubtitle;
        private TextView mDuration;
        private ProgressBar mProgress;
        private View mDeleteKeepWatching;
        private View mMenu;
        private ImageView mMultimediaIcon;

        public KeepWatchingItemViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.image);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mSubtitle = (TextView) itemView.findViewById(R.id.subtitle);
            mDuration = (TextView) itemView.findViewById(R.id.duration);
            mDeleteKeepWatching = (View) itemView.findViewById(R.id.delete_keep_watching);
            mCard = (CardView) itemView.findViewById(R.id.card);
            mProgress = (ProgressBar) itemView.findViewById(R.id.progress);
            mMenu = (View) itemView.findViewById(R.id.menu);
            mMultimediaIcon = (ImageView) itemView.findViewById(R.id.multimedia_icon);
        }

        public void setData(Item item) {
            mItem = item;

            // A missing program info leaves an empty title instead of failing the bind.
            mTitle.setText(mItem.getProgramInfo() != null ? mItem.getProgramInfo().getTitle() : "");
            mSubtitle.setText(mItem.getTitle());
            // Posting waits for layout so the measured width and height can size the image
            // request.
            mImage.post(() -> {
                try {
                    // Video items request the video image resized to width and height. Other items
                    // request the audio image resized by width only. If that load fails, the
                    // program's background image is loaded instead.
                    String urlImage = "video".equals(mItem.getContentType()) ?
                            ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s", mItem.getId()), mImage.getWidth(), mImage.getHeight()) :
                            ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.sytenex.es/a/%s", mItem.getId()), mImage.getWidth());

                    RTVEAudioGlide.with(mContext)
                            .load(urlImage)
                            .centerCrop()
                            .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", mItem.getProgramIdByProgramRef()), mImage.getWidth(), mImage.getHeight())).centerCrop())
                            .into(mImage);
                } catch (Exception e) {
                }
            });

            // The icon view is null-checked, so a layout without it still binds.
            if (mMultimediaIcon != null) {
                mMultimediaIcon.setImageResource("video".equals(mItem.getContentType()) ? R.drawable.icono_play : R.drawable.icono_play_audio);
            }

            mDuration.setText(VideoDurationUtils.getDurationWellFormed(mItem.getDuration()));
            // Reset first so a recycled card never keeps the previous item's percentage when the
            // calculation below throws.
            mProgress.setProgress(0);
            try {
                // Duration is divided by 1000 to match the unit of getProgress(). For example,
                // duration 90000 and progress 45 give 50 percent. A null media status throws here
                // and leaves the bar at zero.
                float duration = mItem.getDuration() / 1000;
                float progress = mItem.getMediaStatus().getProgress() / duration;
                float percent = progress * 100;
                mProgress.setProgress((int) percent);
            } catch(Exception e) {
            }

            mMenu.setOnClickListener(this);
            mDeleteKeepWatching.setOnClickListener(this);
            mCard.setOnClickListener(this);

            // A null program info throws on the first call and skips all three descriptions,
            // unlike the title line above, which tolerates it.
            try {
                mCard.setContentDescription(String.format(mContext.getString(R.string.accesibility_keep_watching_of), mItem.getTitle(), mItem.getProgramInfo().getTitle()));
                mDeleteKeepWatching.setContentDescription(mContext.getString(R.string.accesibility_delete));
                mMenu.setContentDescription(mContext.getString(R.string.accesibility_menu));
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(View v) {
            ViewInstrumentation.onClick(v);

            if (mItem == null) return;

            // Only posts the event with the item's id. This adapter's list is left unchanged, and
            // any removal is up to the event's subscribers.
            if (R.id.delete_keep_watching == v.getId()) {
                try {
                    EventBus.getDefault().post(new SeguirEscuchandoDeleteEvent(mItem.getId()));
                } catch (Exception e) {}
                return;
            } else if (R.id.menu == v.getId()) {

                // Fetches the full audio record on a new thread. A null response or any exception
                // ends the task without feedback.
                new Thread(() -> {
                    try {
                        Item response = Calls.getAudio(mItem.getId());
                        if (response == null) return;

                        ((MainActivity) mContext).setVisibilityOfMultimediaMenuInclude(response, true);
                    } catch (Exception e) {
                    }
                }).start();

                return;
            }

            // Only card taps get past this check to start playback.
            if (R.id.card != v.getId() || mItem == null || mContext == null) return;

            if (((BaseActivity)mContext).isCastConnected()) {
                CastLauncherUtils.launchVodAudio(mContext, mItem);
            } else {
                // Local playback receives the whole list along with the tapped item, while cast
                // playback receives only the item.
                PlayerLauncherUtils.launchVodAudio(mContext, mItem, mItemList, false, false);
            }
        }
    }

    /**
     * Ids are positions, so they change when items are inserted ahead of a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
