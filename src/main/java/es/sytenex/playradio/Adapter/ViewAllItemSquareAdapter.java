/*
 * Binds a list of items to square tiles in a RecyclerView, each with an image, a title and a play
 * icon, and sends taps on a tile to playback or to a program screen. The type code given to the
 * constructor decides both how setData draws a tile and what onClick does: with 6 an item is a
 * program whose last multimedia, if it has one, is shown and played, and with 5 the item itself is
 * the audio. Image URLs are built from item ids and sized through ResizerUtils to the view's
 * measured size. Clicks go to CastLauncherUtils while the activity reports a cast connection, and
 * to PlayerLauncherUtils otherwise.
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
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;

/**
 * Type codes other than 5 and 6 still set the title and click listener, but draw no image and do
 * nothing on click.
 */
public class ViewAllItemSquareAdapter extends RecyclerView.Adapter<ViewAllItemSquareAdapter.ViewAllSquareItemViewHolder> {

    private List<Item> mItemList;
    /**
     * Read on every bind and every click, so it fixes the behaviour of all tiles for the adapter's
     * lifetime.
     */
    private int mType;

    /**
     * Must be a BaseActivity, and a MainActivity on any click that navigates, because onClick
     * casts it directly.
     */
    private Context mContext;

    public ViewAllItemSquareAdapter(Context context, List<Item> itemList, int type) {

        this.mContext = context;
        this.mItemList = itemList;
        this.mType = type;
    }

    @Override
    public ViewAllSquareItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewAllSquareItemViewHolder(inflate(R.layout.view_all_square_item_viewholder, parent));
    }

    @Override
    public void onBindViewHolder(ViewAllSquareItemViewHolder holder, int position) {

        Item item = mItemList.get(position);

        holder.setData(item);
    }

    private View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, but addItems would still fail on it, so callers pass a list
        // they own.
        return mItemList != null ? mItemList.size() : 0;
    }

    public void addItems(List<Item> newItems) {
        if(newItems != null) {
            mItemList.addAll(newItems);
            // Redraws every tile, not just the appended range.
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes if earlier items move.
        return position;
    }

    class ViewAllSquareItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView mImage;
        private TextView mTitle;
        private ImageView mMultimediaIcon;

        /**
         * Kept so onClick, which gets only the view, knows which item the tile shows.
         */
        private Item mItem;

        public ViewAllSquareItemViewHolder(View view) {
            super(view);

            mImage = (ImageView) view.findViewById(R.id.image);
            mTitle = (TextView) view.findViewById(R.id.title);
            mMultimediaIcon = (ImageView) view.findViewById(R.id.multimedia_icon);
        }

        public void setData(Item item) {
            mItem = item;
            // Deferred until after layout so getWidth and getHeight return the measured size
            // rather than 0, which the resize URL needs.
            mImage.post(() -> {
                try {

                    switch (mType){

                        // Program listing: shows the last multimedia of the program if it has one
                        case 6:
                            // A program with a last multimedia shows that media's square image,
                            // chosen as video or audio by its content type; otherwise the
                            // program's background image is used.
                            if( item.getLastMultimedia() != null){

                                try{
                                    RTVEAudioGlide.with(mContext)
                                            .load(ResizerUtils.getUrlResizer(mContext, "video".equals(mItem.getLastMultimedia().getContentType())? String.format("http://img.sytenex.es/v/%s/square",
                                                    mItem.getLastMultimedia().getId()): String.format("http://img.sytenex.es/a/%s/square",
                                                    mItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))
                                            .into(mImage);

                                } catch (Exception e){
                                    // do nothing.
                                }


                                // Any content type other than "video", including null, gets the
                                // audio icon.
                                mMultimediaIcon.setImageResource(!"video"
                                        .equals(mItem.getLastMultimedia().getContentType()) ? R.drawable.icono_play_audio : R.drawable.icono_play);

                                mMultimediaIcon.setVisibility(View.VISIBLE);

                            } else {

                                try {
                                    RTVEAudioGlide.with(mContext)
                                            .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground",
                                                    mItem.getId()), mImage.getWidth(), mImage.getHeight()))
                                            .into(mImage);
                                } catch(Exception e){
                                    //do nothing.
                                }


                                // Hidden rather than left visible, because recycled holders may
                                // still show the icon from an earlier item.
                                mMultimediaIcon.setVisibility(View.GONE);
                            }



                            // With a last multimedia the description names both it and the
                            // program, for example "open <episode> of <program>", using the
                            // accesibility_open_of format.
                            itemView.setContentDescription(item.getLastMultimedia()!= null? String.format(mContext.getString(R.string.accesibility_open_of),
                                    item.getLastMultimedia().getTitle(), item.getName()): String.format(mContext.getString(R.string.accesibility_open), item.getName()));
                            break;

                        // Audio listing: the item itself is the multimedia
                        case 5:

                            try {

                                RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/a/%s/square",
                                                mItem.getId()), mImage.getWidth(), mImage.getHeight()))
                                        .into(mImage);
                            } catch(Exception e){
                                //do nothing
                            }

                            mMultimediaIcon.setImageResource(!"video"
                                    .equals(mItem.getContentType()) ? R.drawable.icono_play_audio : R.drawable.icono_play);

                            mMultimediaIcon.setVisibility(View.VISIBLE);

                            // A missing program info gives an empty string as the second argument,
                            // so the format never receives null.
                            itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open_of),
                                    item.getTitle(), (item.getProgramInfo() != null)? item.getProgramInfo().getTitle():""));
                            break;

                    }
                } catch (Exception ex){}
            });


            //Multimedia title
            mTitle.setText((item.getLastMultimedia() != null) ? (item.getLastMultimedia().getTitle()):((item.getName() != null) ? item.getName()
                    : item.getTitle()));

            // The title line above prefers the last multimedia's title, then the name, then the
            // item's own title.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            ViewInstrumentation.onClick(view);
            // Guards taps on a holder that was never bound.
            if(mItem == null || mContext == null) return;

            switch (mType){
                case 6:

                    if(mItem.getLastMultimedia() != null) {

                        // Video is only prepared for casting by id, while audio is cast with the
                        // whole multimedia object.
                        if (((BaseActivity) mContext).isCastConnected()) {
                            if ("video".equals(mItem.getLastMultimedia().getContentType()))
                                CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
                            else
                                CastLauncherUtils.launchVodAudio(mContext, mItem.getLastMultimedia());
                        } else {
                            if ("video".equals(mItem.getLastMultimedia().getContentType()))
                                PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
                            else {
                                // Audio played locally also opens the program screen; local video
                                // only prepares the player and does not navigate.
                                PlayerLauncherUtils.launchVodAudio(mContext, mItem.getLastMultimedia(), null,false, false);
                                ((MainActivity) mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
                            }
                        }
                    }
                    else{
                        ((MainActivity) mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
                    }
                    break;

                case 5:
                    // Whether casting or not, the program screen is opened afterwards, using the
                    // program id resolved from the item's program reference.
                    if (((BaseActivity)mContext).isCastConnected()) {
                        CastLauncherUtils.launchVodAudio(mContext, mItem);
                    } else {

                        // The whole list is passed to the player together with the tapped item.
                        PlayerLauncherUtils.launchVodAudio(mContext, mItem, mItemList, false, false);
                    }
                    ((MainActivity) mContext).goProgramaRadioFragment(mItem.getProgramIdByProgramRef(), "programa", mItem.getSubType());

                    break;
            }
        }
    }
}
