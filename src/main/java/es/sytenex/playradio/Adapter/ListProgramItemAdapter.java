/*
 * Shows program cards, each with an image and a favourite button, and loads the image through a
 * resizing URL with a poster fallback. Each bound holder keeps its item for clicks. Tapping the
 * image opens the program screen in MainActivity. Tapping the favourite button posts a delete
 * event with the program id when the user is logged in, and opens the registration screen
 * otherwise. The context must be a MainActivity for image clicks.
 */
package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Activity.RegisterAdvActivity_;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Event.ListProgramDeleteEvent;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ListProgramItemAdapter extends RecyclerView.Adapter<ListProgramItemAdapter.FavoritesItemViewHolder> {

    private Context mContext;
    /**
     * Kept by reference; addItems appends to this same list, and getItemCount treats null as
     * empty.
     */
    private List<Item> mItemList;

    public ListProgramItemAdapter(Context aContext, List<Item> aItemList) {
        mContext = aContext;
        mItemList = aItemList;
    }

    @Override
    public FavoritesItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FavoritesItemViewHolder(inflate(R.layout.list_program_radio_item_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(final FavoritesItemViewHolder holder, int position) {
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
     * Ignores null; otherwise appends in place and refreshes every row.
     */
    public void addItems(List<Item> aItemList) {
        if (aItemList!=null){
            mItemList.addAll(aItemList);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when earlier entries change.
        return position;
    }



    class FavoritesItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Item mItem;

        private ImageView mImage;
        private ImageView mFav;

        public FavoritesItemViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mFav = itemView.findViewById(R.id.fav);
        }

        public void setData(Item aItem) {
            this.mItem = aItem;

            // Posted so the image has its laid-out size when the resize URL is built.
            mImage.post(() -> {
                try {
                    // The background image is requested first, and Glide switches to the poster
                    // request only if that load fails; any exception leaves the image untouched.
                    RequestBuilder<Drawable> request = RTVEAudioGlide.with(mContext).load(
                            ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/p/%s?imgProgApi=imgBackground", aItem.getId()), mImage.getWidth(), mImage.getHeight()))
                            .error(
                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/p/%s?imgProgApi=imgPoster", aItem.getId()), mImage.getWidth(), mImage.getHeight())
                                    ));
                    request.into(mImage);
                } catch (Exception e) {
                    // just do not load image
                }
            });

            mImage.setOnClickListener(this);
            mFav.setOnClickListener(this);

            try {
                // Both labels are formatted with the program title; a failure only leaves them
                // unset.
                mImage.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), mItem.getTitle()));
                mFav.setContentDescription(String.format(mContext.getString(R.string.accesibility_program_del_fav), mItem.getTitle()));
            } catch (Exception e){}
        }

        @Override
        public void onClick(View aView) {
            ViewInstrumentation.onClick(aView);
            if (mItem != null && mContext!=null) {

                // Opens the program fragment with the item's id, the fixed type string and the
                // item's subtype.
                if (R.id.image == aView.getId()) {
                    ((MainActivity) mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
                } else if (R.id.fav == aView.getId()) {
                    // Removing a favourite needs a logged-in user; without one, the tap leads to
                    // registration instead of a delete event.
                    if (GigyaUtils.isLogin()) {
                        try {
                            EventBus.getDefault().post(new ListProgramDeleteEvent(mItem.getId()));
                        } catch (Exception e) {
                            //Nothing
                        }
                    } else {
                        RegisterAdvActivity_.intent(mContext).start();
                    }
                }

            }
        }
    }

}
