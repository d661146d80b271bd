/*
 * Shows a list of audio and video items as cards. Each card has a cover image, program and item
 * titles, a duration, playback progress, and buttons for a menu and for deletion. The adapter
 * keeps the caller's list and hands each entry to a view holder in onBindViewHolder, and the
 * holder keeps that entry for its click handler. Clicks are routed by view id: delete posts an
 * event on the default EventBus, the menu fetches the full item on a background thread and opens
 * the activity's menu, and the card starts playback on a cast device or in the local player. The
 * context must be a BaseActivity for card clicks and a MainActivity for the menu.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Event.ListItemDeleteEvent;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.Util.VideoDurationUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ListMultimediaItemAdapter extends RecyclerView.Adapter<ListMultimediaItemAdapter.ListMultimediaItemViewHolder> {

    private Context mContext;
    /**
     * Stored by reference, not copied, so addItems appends to the caller's own list; getItemCount
     * treats a null list as empty.
     */
    private List<Item> mItemList;

    public ListMultimediaItemAdapter(Context aContext, List<Item> aItemList) {
        mContext = aContext;
        mItemList = aItemList;
    }

    @Override
    public ListMultimediaItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListMultimediaItemViewHolder(inflate(R.layout.list_multimedia_item_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(final ListMultimediaItemViewHolder holder, int position) {
        holder.setData(mItemList.get(position));
    }

    private View inflate(@LayoutRes int aLayout, ViewGroup aRoot) {
        return LayoutInflater.from(mContext).inflate(aLayout, aRoot, false);
    }

    @Override
    public int getItemCount() {
        return mItemList!=null ? mItemList.size() : 0;
    }

    /**
     * A null argument is ignored; otherwise items are appended in place and every row is redrawn,
     * since notifyDataSetChanged gives no positions.
     */
    public void addItems(List<Item> aItemList) {
        if (aItemList!=null){
            mItemList.addAll(aItemList);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when entries before it are added or
        // removed.
        return position;
    }



    class ListMultimediaItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Reassigned on each bind, so after a row is recycled the click handler acts on the latest
         * bound item.
         */
        private Item mItem;

        private ImageView mImage;
        private TextView mTitle;
        private TextView mSubtitle;
        private TextView mDuration;
        private View mDeleteListContent;
        private CardView mCard;
        private ProgressBar mProgress;
        private View mMenu;
        private ImageView mMultimediaIcon;

        public ListMultimediaItemViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mTitle = itemView.findViewById(R.id.title);
            mSubtitle = itemView.findViewById(R.id.subtitle);
            mDuration = itemView.findViewById(R.id.duration);
            mDeleteListContent = itemView.findViewById(R.id.delete_list_content);
            mCard = itemView.findViewById(R.id.card);
            mProgress = itemView.findViewById(R.id.progress);
            mMenu = itemView.findViewById(R.id.menu);
            mMultimediaIcon = itemView.findViewById(R.id.multimedia_icon);
        }

        public void setData(Item aItem) {
            this.mItem = aItem;
            // Without program info the title is blanked, so a recycled row does not keep its old
            // text.
            mTitle.setText(mItem.getProgramInfo()!=null ? mItem.getProgramInfo().getTitle() : "");
            mSubtitle.setText(mItem.getTitle());

            // Posting defers the load until the view is laid out, so getWidth and getHeight return
            // real sizes for the resizer URL.
            mImage.post(() -> {
                try {
                    // Video covers are resized to both view dimensions, while other content types
                    // use a square image sized by height only; any failure leaves the image as it
                    // was.
                    RequestBuilder<Drawable> request = RTVEAudioGlide.with(mContext).load(
                            "video".equals(aItem.getContentType()) ?
                                    ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/v/%s", aItem.getId()), mImage.getWidth(), mImage.getHeight())
                                    :
                                    ResizerUtils.getUrlResizerHeight(mContext, String.format("https://img.media.example/a/%s/square", aItem.getId()), mImage.getHeight())
                    ).centerCrop();
                    request.into(mImage);
                } catch (Exception e) {
                    // just do not load image
                }
            });

            // The icon view may be absent from the layout, so a null lookup just skips the icon.
            if (mMultimediaIcon != null){
                mMultimediaIcon.setImageResource("video".equals(aItem.getContentType()) ? R.drawable.icono_play : R.drawable.icono_play_audio);
            }

            mDuration.setText(VideoDurationUtils.getDurationWellFormed(aItem.getDuration()));

            // progress
            try{
                // Duration is divided by 1000 before it is compared with the played progress. For
                // a duration of 120000 and a progress of 30, totalTime is 120 and the bar shows 30
                // / 120 * 100 = 25 percent.
                float totalTime = (float)(aItem.getDuration() / 1000);
                float playedTime = aItem.getMediaStatus().getProgress();
                float percentage = (playedTime / totalTime) * 100;
                mProgress.setProgress((int)percentage);
                // The bar is hidden when nothing has been played. A missing media status throws,
                // and the catch hides the bar as well.
                mProgress.setVisibility(playedTime > 0 ? View.VISIBLE : View.GONE);
            } catch (Exception ignored){
                mProgress.setVisibility(View.GONE);
            }

            mMenu.setOnClickListener(this);
            mDeleteListContent.setOnClickListener(this);
            mCard.setOnClickListener(this);

            // Errors here only leave the accessibility labels unset; the rest of the bind has
            // already run.
            try {
                mCard.setContentDescription(String.format(mContext.getString(R.string.accesibility_play), mItem.getTitle()));
                mMenu.setContentDescription(mContext.getString(R.string.accesibility_view_more_info_of, mItem.getTitle() != null ? mItem.getTitle() : ""));
                mDeleteListContent.setContentDescription(mContext.getString(R.string.accesibility_delete));
            } catch (Exception ignored){}

        }

        @Override
        public void onClick(View aView) {
            // Reports the click to Conviva instrumentation before any handling.
            ViewInstrumentation.onClick(aView);
            if (mItem != null) {

                if (R.id.delete_list_content == aView.getId()){
                    try {
                        EventBus.getDefault().post(new ListItemDeleteEvent(mItem));
                    } catch (Exception e) {
                        //Nothing
                    }
                } else if (R.id.menu == aView.getId()){
                    // The item is fetched again by id off the main thread, as video or audio
                    // depending on its content type. The fetched item, not the list entry, is
                    // shown in the menu, and a null result or any exception leaves the menu
                    // closed.
                    new Thread(() -> {
                        try{
                            Item lItem = "video".equals(mItem.getContentType()) ? Calls.getVideo(mItem.getId()) : Calls.getAudio(mItem.getId());
                            if (lItem != null){
                                ((MainActivity) mContext).setVisibilityOfMultimediaMenuInclude(lItem, true);
                            }
                        }catch (Exception ignored){}
                    }).start();
                }else if (R.id.card == aView.getId()){
                    if (mItem != null && mContext != null) {
                        // Playback goes to the cast device when one is connected. Videos are
                        // launched by id alone, while audio gets the whole item.
                        if (((BaseActivity) mContext).isCastConnected()) {
                            if ("video".equals(mItem.getContentType())) {
                                CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mItem.getId());
                            } else {
                                CastLauncherUtils.launchVodAudio(mContext, mItem);
                            }
                        }
                        else{
                            if ("video".equals(mItem.getContentType())){
                                PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mItem.getId());
                            }
                            else{
                                // Local audio playback also receives the whole adapter list
                                // alongside the chosen item.
                                PlayerLauncherUtils.launchVodAudio(mContext, mItem, mItemList, false, false);
                            }
                        }
                    }
                }
            }
        }
    }

}
