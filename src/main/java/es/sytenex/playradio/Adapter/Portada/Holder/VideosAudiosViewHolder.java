/*
 * Binds one front-page section to a title and a horizontal carousel of video and audio items
 * fetched from the section's content URL. setData stores the section and restores any collapsed
 * height. It then clears the carousel through resetList and starts GetVideosAudios, which fetches
 * the listing on a background thread and posts the result back to the main thread. A load counter,
 * shared by resetList and the fetch callback, lets a rebound holder ignore results meant for an
 * earlier section. When the fetch returns nothing, goneHolder shrinks the row, and the next
 * setData puts the saved height back.
 */
package es.sytenex.playradio.Adapter.Portada.Holder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideosAudiosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView mTitle;
    private RecyclerView mRecycler;

    private Context mContext;
    private Portada mPortada;
    /**
     * Incremented by resetList on every bind. Each fetch captures it when it starts and drops its
     * result if it has changed: a fetch started at 3 is ignored once a rebind raises it to 4.
     */
    private int mLoadId;
    /**
     * True while goneHolder has shrunk the row. mExpandedHeight then holds the height the row had
     * before, so setData can restore it.
     */
    private boolean mCollapsed;
    private int mExpandedHeight;

    public VideosAudiosViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
        mTitle = itemView.findViewById(R.id.title);
        mRecycler = itemView.findViewById(R.id.recycler);
    }

    private View inflate(int id, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(id, parent, false);
    }

    public void setData(final Portada portada) {
        // A failure anywhere while binding is swallowed, so the row can be left partly bound
        // instead of the exception reaching the outer adapter.
        try {
            mPortada = portada;

            mTitle.setText(portada.getTitle());
            mTitle.setOnClickListener(this);
            // A recycled holder may still be collapsed from a section whose fetch returned
            // nothing, so its saved height is restored before it is reused.
            if (mCollapsed) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = mExpandedHeight;
                itemView.setLayoutParams(layoutParams);
                mCollapsed = false;
            }
            // Must run before the fetch starts, because execute captures mLoadId only after
            // resetList has incremented it.
            resetList();

            if (portada.getUrlContent() != null) {
                new GetVideosAudios().execute(portada.getUrlContent());
            }
        } catch (Exception ignore) {
        }

    }

    /**
     * Invalidates any in-flight load, then strips decorations, layout manager and adapter. This
     * lets the next successful fetch add a fresh set without stacking margins from earlier binds.
     */
    private void resetList() {
        try {
            mLoadId++;
            if (mRecycler.getItemDecorationCount() != 0) {
                // Walking from the last index down keeps the lower indices valid while each
                // decoration is removed.
                for (int i = mRecycler.getItemDecorationCount() - 1; i >= 0; i--) {
                    mRecycler.removeItemDecorationAt(i);
                }
            }
            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);
        } catch (Exception ignore) {
        }
    }

    /**
     * Runs one listing request off the main thread and applies it to mRecycler only if the holder
     * has not been rebound in the meantime.
     */
    class GetVideosAudios{

        public void execute(final String urlContent){
            if(urlContent != null){
                final int loadId = mLoadId;
                // Each call gets its own single-thread executor for just this request. Calling
                // shutdown right after execute lets that thread end once the task finishes.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    Api api = Calls.getApi(urlContent);
                    // View changes must happen on the main thread, so the response is handed to
                    // the main looper before anything touches the views.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // The comparison runs on the main thread, where resetList also changes
                        // mLoadId, so both sides see the same value.
                        if (loadId != mLoadId) {
                            return;
                        }
                        try{
                            if(api != null){
                                WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                                mRecycler.setLayoutManager(llm);
                                mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.videos_audios_adapter_margin)));

                                VideosAudiosItemAdapter itemAdapter = new VideosAudiosItemAdapter(api.getPage().getItems());
                                // The stable ids are the positions themselves (see getItemId).
                                itemAdapter.setHasStableIds(true);
                                mRecycler.setAdapter(itemAdapter);

                                // Announces the section title, or an empty string if it is null,
                                // together with the number of items in the page.
                                mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, mPortada.getTitle() != null ? mPortada.getTitle() : "" ,String.valueOf(api.getPage().getItems().size())));
                            }else{
                                // A null response hides the section by collapsing the row instead
                                // of removing it from the outer list.
                                goneHolder();
                            }
                        }catch (Exception ignore){
                        }
                    });
                });
                executor.shutdown();
            }
        }
    }

    class VideosAudiosItemAdapter extends RecyclerView.Adapter<VideosAudiosItemAdapter.VideosAudiosItemViewHolder> {

        private List<Item> mItemList;

        public VideosAudiosItemAdapter(List<Item> mItemList) {
            this.mItemList = mItemList;
        }

        @Override
        public VideosAudiosItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new VideosAudiosItemViewHolder(inflate(R.layout.videos_audios_item_viewholder, parent));
        }

        @Override
        public void onBindViewHolder(VideosAudiosItemViewHolder holder, int position) {
            holder.setData(mItemList.get(position));
        }

        @Override
        public int getItemCount() {
            // A page with no item list shows as an empty carousel instead of failing.
            return mItemList != null ? mItemList.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void addItems(List<Item> itemList){
            if(itemList != null){
                mItemList.addAll(itemList);
                notifyDataSetChanged();
            }
        }

        class VideosAudiosItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private Item mItem;
            private ImageView mImage;
            private ImageView mMultimediaIcon;
            private TextView mTitle;
            private View mPromoCard;
            private TextView mPromoText;

            public VideosAudiosItemViewHolder(View itemView) {
                super(itemView);
                mImage = itemView.findViewById(R.id.image);
                mMultimediaIcon = itemView.findViewById(R.id.multimedia_icon);
                mTitle = itemView.findViewById(R.id.title);
                mPromoCard = itemView.findViewById(R.id.promo_card);
                mPromoText = itemView.findViewById(R.id.promo_text);
            }

            /**
             * The image load is posted to the view so it runs after layout. At that point getWidth
             * and getHeight give real sizes for the resized URL; before layout they would be 0.
             */
            public void setData(Item item) {
                try{
                    mItem = item;

                    mImage.post(() -> {
                        try{
                            RTVEAudioGlide
                                    .with(mContext)
                                    .load(ResizerUtils.getUrlResizer(mContext, String.format("video".equals(mItem.getContentType()) ? "http://img.broadcaster.example/v/%s/square" : "http://img.broadcaster.example/a/%s/square",  mItem.getId()), mImage.getWidth(), mImage.getHeight()))
                                    .into(mImage);
                        }catch (Exception ignore){}
                    });
                    mTitle.setText(item.getTitle() != null ? item.getTitle() : "");
                    // Any content type other than "video" gets the audio icon, including a null
                    // type.
                    mMultimediaIcon.setImageResource("video".equals(mItem.getContentType()) ? R.drawable.icono_play : R.drawable.icono_play_audio);
                    // The card shows whenever there is a promo title. Without one, it shows only
                    // if the section allows labels and promo text exists. For example, a null
                    // promo title, isNoLabels true and some promo text give GONE.
                    mPromoCard.setVisibility(item.getPromoTitle() == null && (mPortada.isNoLabels() || item.getPromoText() == null) ? View.GONE : View.VISIBLE);
                    // The promo title takes precedence over the promo text, matching the
                    // visibility rule above.
                    mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());
                    // Kept in its own try so a formatting failure does not stop the click listener
                    // below from being set.
                    try{
                        itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_play), item.getTitle()));
                    }catch (Exception ignore){}
                    itemView.setOnClickListener(this);
                }catch (Exception ignore){
                }
            }

            @Override
            public void onClick(View view) {
                ViewInstrumentation.onClick(view);
                // mContext is cast to BaseActivity with no check, so the outer holder must be
                // built with such an activity.
                if (mItem != null && mContext != null) {
                    // With a cast session, videos are prepared by id and audio is handed over as
                    // the whole item. Without one, the same split goes to the local player.
                    if(((BaseActivity) mContext).isCastConnected()) {
                        if( "video".equals(mItem.getContentType()) ) {
                            CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mItem.getId());
                        }else{
                            CastLauncherUtils.launchVodAudio(mContext, mItem);
                        }
                    }else {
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

    /**
     * Records the expanded height only on the first collapse, so a second call cannot overwrite it
     * with the 1 it sets below.
     */
    private void goneHolder() {
        try{
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (!mCollapsed) {
                mExpandedHeight = layoutParams.height;
                mCollapsed = true;
            }
            // Shrinks the row to a single pixel while keeping it in the outer list.
            layoutParams.height = 1;
            itemView.setLayoutParams(layoutParams);
        }catch (Exception ignore){
        }
    }

    @Override
    public void onClick(View view) {
        ViewInstrumentation.onClick(view);
        if( mPortada != null && mPortada.getTitle() != null ) {
            mPortada.getUrlContent();
        }
    }

}
