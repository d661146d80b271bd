/*
 * Shows a "view all" grid of Items in which the image and the tap action both depend on the
 * integer type given at construction. Types 0 to 2 treat each item as a program and use artwork
 * from its latest multimedia when that is a video with vertical previews. Type 3 treats items as
 * videos. A tap on type 0 or 2 opens the program detail, a tap on type 1 opens the latest
 * multimedia's detail when there is one, and a tap on type 3 fetches the video and its program on
 * a background thread before opening the detail or starting playback, locally or on Cast. Any
 * other type shows no image and ignores taps.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.SubType;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.Player.VodPlayer;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;

public class ViewAllItemAdapter extends RecyclerView.Adapter<ViewAllItemAdapter.ViewAllItemViewHolder> {

    private Context mContext;
    private List<Item> mItemList;
    /**
     * Set only in the constructor; it selects both the image branch in setData and the action in
     * onClick.
     */
    private int mType;

    public ViewAllItemAdapter(Context context, List<Item> itemList, int type) {
        this.mContext = context;
        this.mItemList = itemList;
        this.mType = type;
    }

    @Override
    public ViewAllItemViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new ViewAllItemViewHolder(inflate(R.layout.view_all_item_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(ViewAllItemViewHolder holder, int position) {
        holder.setData(mItemList.get(position));
    }

    private View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    @Override
    public int getItemCount() {
        return mItemList != null ? mItemList.size() : 0;
    }

    public void addItems(List<Item> items) {
        if(items != null) {
            mItemList.addAll(items);
            notifyDataSetChanged();
        }
    }

    class ViewAllItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImage;
        private Item mItem;

        public ViewAllItemViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
        }

        public void setData(Item item) {
            this.mItem = item;
            // Posted so the view has its measured size. Types 0 to 2 post a second time, so their
            // image load waits one more pass, while their content description is set inside this
            // first post.
            mImage.post(() -> {
                try {
                    switch (mType) {
                        case 0:
                        case 1:
                        case 2:
                            mImage.post(() -> {
                                try {
                                    // A latest multimedia of content type "video" with vertical
                                    // previews loads its vertical image and falls back to its
                                    // plain image. Anything else loads the program poster, with no
                                    // fallback.
                                    if (item.getLastMultimedia() != null && item.getLastMultimedia().getContentType() != null && item.getLastMultimedia().getContentType().equals("video") && item.getLastMultimedia().getPreviews() != null && item.getLastMultimedia().getPreviews().getVertical() != null) {
                                        RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/v/%s/vertical", item.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight())).error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/v/%s", item.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))).into(mImage);
                                    } else {
                                        RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/p/%s?imgProgApi=imgPoster", item.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
                                    }
                                } catch (Exception e) {
                                }
                            });
                            // With a latest multimedia, the description names both it and the
                            // program, for example "open <episode> of <program>"; without one, it
                            // names only the program.
                            itemView.setContentDescription(item.getLastMultimedia() != null ? String.format(mContext.getString(R.string.accesibility_open_of), item.getLastMultimedia().getTitle(), item.getName()) : String.format(mContext.getString(R.string.accesibility_open), item.getName()));
                            break;
                        case 3:
                            // Type 3 loads the item's own vertical image directly, with no
                            // fallback.
                            RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/v/%s/vertical", item.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
                            itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getTitle()));
                            break;
                        default:
                            break;
                    }
                } catch(Exception e) {}
            });
            // The click listener is registered right away, before the posted image work runs.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ViewInstrumentation.onClick(v);
            // mItem is null until the first bind, so a tap before binding does nothing.
            if (mItem != null && mContext != null) {
                switch (mType) {
                    case 0:
                    case 2:
                        ((MainActivity) mContext).goDetail(mItem.getId(), "programa", null);
                        break;
                    case 1:
                        ((MainActivity) mContext).goDetail(mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getId() : mItem.getId(), mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getContentType() : mItem.getContentType(), mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getSubType() : (SubType) null);
                        break;
                    case 3:
                        // The video and program lookups run on a new thread, keeping them off the
                        // main thread. Any failure is logged, and the tap does nothing.
                        new Thread(() -> {
                            try {
                                // The full video is fetched by id; a null result ends the tap
                                // without any action.
                                Item item = Calls.getVideo(mItem.getId());
                                if(item != null) {
                                    // Videos of this subtype open their detail page instead of playing directly
                                    if (item.getSubType() != null && 130734 == item.getSubType().getId()) {
                                        ((MainActivity) mContext).goDetail(item.getId(), "video", item.getSubType());
                                    } else {
                                        // The program is fetched from the video's program
                                        // reference, because both VOD launchers take the program
                                        // together with the video.
                                        Item program = Calls.getProgram(item.getProgramIdByProgramRef());
                                        // The Cast check goes through BaseActivity, so mContext
                                        // must extend it.
                                        if(((BaseActivity) mContext).isCastConnected()) {
                                            CastLauncherUtils.prepareOttAndLaunchVodVideo(mContext, program, null, item, 0);
                                        } else {
                                            PlayerLauncherUtils.prepareOttAndLaunchVodVideo(mContext, program, null, null, null, VodPlayer.PLAYLIST_TYPE_NONE, item);
                                        }
                                    }
                                }
                            } catch(Exception e) {
                                Log.e("ViewAllItemAdapter", "Could not open the video", e);
                            }
                        }).start();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
