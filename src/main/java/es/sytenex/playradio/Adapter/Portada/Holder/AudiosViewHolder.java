/*
 * Shows one front-page section as a titled horizontal carousel of audio items. setData stores the
 * section, clears the inner RecyclerView and starts a GetAudios fetch of the section's content URL
 * on a background thread. The result is posted back to the main thread, where a layout manager,
 * margin decoration and AudiosItemAdapter are installed, but only if that fetch is still the
 * latest one for this holder. The adapter and its item holders are inner classes, so they share
 * the outer holder's context, inflate helper and current Portada. Tapping the title opens the full
 * list, and tapping an item starts playback.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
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

/**
 * Outer row holder that is rebound to different Portada sections as the parent list scrolls, so
 * every bind must undo what the previous load added.
 */
public class AudiosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context mContext;
    private TextView mTitle;
    private RecyclerView mRecycler;
    /**
     * When true, the row at position 1 also hides its title, not just the row at position 0.
     */
    private boolean mSetDestacadoLogo;
    /**
     * Section currently bound. The title click, the item holders' label rule and the accessibility
     * text all read it.
     */
    private Portada mPortada;
    /**
     * Marks the most recent fetch. A posted result is applied only when its GetAudios is still
     * this object, so a recycled holder ignores late results from an earlier section.
     */
    private GetAudios mPendingLoad;

    public AudiosViewHolder(View itemView, Context context, boolean setDestacadoLogo) {
        super(itemView);

        mContext = context;
        mSetDestacadoLogo = setDestacadoLogo;
        mTitle = itemView.findViewById(R.id.title);
        mRecycler = itemView.findViewById(R.id.recycler);
    }

    private View inflate(int layout, ViewGroup container) {
        return LayoutInflater.from(mContext).inflate(layout, container, false );
    }

    /**
     * For example, position 0 always hides the title, and position 1 hides it only when
     * mSetDestacadoLogo is true. Any exception during binding is swallowed, which leaves the row
     * empty.
     */
    public void setData(Portada portada, int position) {
        try {
            mPortada = portada;
            mTitle.setText(portada.getTitle());
            mTitle.setVisibility((position == 0 || ((position == 1) && mSetDestacadoLogo)) ? View.GONE : View.VISIBLE);
            mTitle.setOnClickListener(this);
            resetList();
            // This is replaced even when the URL is null, so an earlier request still in flight no
            // longer matches and its result is dropped.
            mPendingLoad = new GetAudios();

            if (portada.getUrlContent() != null) {
                mPendingLoad.execute(portada.getUrlContent());
            }
        } catch (Exception e) { }
    }

    /**
     * Each successful load adds one LayoutMarginDecoration and a new layout manager, so without
     * this step margins would pile up each time the holder is rebound.
     */
    private void resetList() {
        try {
            if (mRecycler.getItemDecorationCount() != 0) {
                // Removing from the last index down keeps the remaining indices valid while the
                // count shrinks.
                for (int j = mRecycler.getItemDecorationCount() - 1; j >= 0; j--) {
                    mRecycler.removeItemDecorationAt(j);
                }
            }

            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);
        } catch (Exception e) { }
    }

    @Override
    public void onClick(View v) {
        ViewInstrumentation.onClick(v);

        // Needs both a title and a URL, and mContext must be a MainActivity for the cast to
        // succeed.
        if (mPortada != null && mPortada.getTitle() != null && mPortada.getUrlContent() != null) {
            ((MainActivity) mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 5);
        }
    }

    /**
     * One fetch of a section URL. Its identity is compared with mPendingLoad to decide whether the
     * result still applies.
     */
    class GetAudios {

        public void execute(String url ) {
            if (url != null) {
                // A new single-thread executor is created for each call, and the shutdown after
                // submission lets its thread end once the task finishes.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Handler handler = new Handler(Looper.getMainLooper());

                executor.execute(() -> {
                    // This runs off the main thread. A null result means nothing is shown and the
                    // list stays as resetList left it.
                    Api api = Calls.getApi(url);

                    handler.post(() -> {

                        // This is checked on the main thread, the same thread setData runs on, so
                        // the comparison cannot race with a rebind.
                        if(api != null && GetAudios.this == mPendingLoad) {
                            try {
                                LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                mRecycler.setLayoutManager(layoutManager);
                                mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.audios_adapter_margin)));
                                AudiosItemAdapter adapter = new AudiosItemAdapter(api.getPage().getItems());
                                // Stable ids come from getItemId, which returns the position
                                // itself.
                                adapter.setHasStableIds(true);
                                mRecycler.setAdapter(adapter);
                                // The accessibility label combines the section title, or an empty
                                // string, with the item count. For example, 8 items gives the
                                // count "8".
                                mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, (mPortada.getTitle() != null ? mPortada.getTitle() : ""), String.valueOf(api.getPage().getItems().size())));
                            } catch (Exception e) { }
                        }
                    });
                });
                executor.shutdown();
            }
        }
    }

    /**
     * Flat adapter over the page items. It holds the passed list rather than a copy.
     */
    class AudiosItemAdapter extends RecyclerView.Adapter<AudiosItemAdapter.AudioItemViewHolder> {
        private List<Item> mItemList;

        public AudiosItemAdapter(List<Item> itemList) {
            mItemList = itemList;
        }

        @NonNull
        @Override
        public AudioItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AudioItemViewHolder(inflate(R.layout.audio_item_viewholder, parent));
        }

        @Override
        public void onBindViewHolder(@NonNull AudioItemViewHolder holder, int position) {
            holder.setData(mItemList.get(position));
        }

        @Override
        public int getItemCount() {
            return (mItemList != null) ? mItemList.size() : 0;
        }

        /**
         * Appends to the held list and redraws everything. It is not called in the code shown
         * here.
         */
        public void addItems(List<Item> itemList) {
            if (itemList != null) {
                mItemList.addAll(itemList);
                notifyDataSetChanged();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one audio card. Its onClick passes the whole adapter list to the player, so
         * playback can continue through the section.
         */
        class AudioItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView mImage;
            private TextView mTitle;
            private View mPromoCard;
            private TextView mPromoText;
            private ImageView mMultimediaIcon;
            private Item mItem;

            public AudioItemViewHolder(View itemView) {
                super(itemView);

                mImage = itemView.findViewById(R.id.image);
                mTitle = itemView.findViewById(R.id.title);
                mPromoCard = itemView.findViewById(R.id.promo_card);
                mPromoText = itemView.findViewById(R.id.promo_text);
                mMultimediaIcon = itemView.findViewById(R.id.multimedia_icon);
            }

            public void setData(Item item) {
                try {
                    mItem = item;
                    // Loading is deferred until after layout, so getWidth and getHeight are
                    // measured sizes for the resizer URL rather than zero.
                    mImage.post(() -> {
                        try {
                            RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.radio.example/a/%s/square", mItem.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
                        } catch (Exception e) { }
                    });
                    // Only content type "video" gets the video play icon. Any other value,
                    // including null, gets the audio icon.
                    mMultimediaIcon.setImageResource(("video".equals(item.getContentType())) ? R.drawable.icono_play : R.drawable.icono_play_audio);
                    mTitle.setText(item.getTitle());
                    // The card shows for a promo title, or for promo text when the section allows
                    // labels. For example, with text only and isNoLabels true, the card is hidden.
                    mPromoCard.setVisibility((item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null)) ? View.VISIBLE : View.GONE);
                    // The promo title wins over the promo text when both exist.
                    mPromoText.setText((item.getPromoTitle() != null) ? item.getPromoTitle() : item.getPromoText());
                    try {
                        // The program title part falls back to an empty string when no program
                        // info is attached.
                        itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open_of), item.getTitle(), (item.getProgramInfo() != null ? item.getProgramInfo().getTitle() : "")));
                    } catch (Exception e) {}
                    itemView.setOnClickListener(this);
                } catch (Exception e) { }
            }

            @Override
            public void onClick(View v) {
                ViewInstrumentation.onClick(v);

                // mContext must be a BaseActivity for the cast check, and a MainActivity in the
                // local branch.
                if (mItem != null && mContext != null) {
                    if (((BaseActivity) mContext).isCastConnected()) {
                        CastLauncherUtils.launchVodAudio(mContext, mItem);
                    } else {
                        // Locally it both starts the player and navigates to the item's program
                        // page. The cast branch only hands the item to the cast session.
                        PlayerLauncherUtils.launchVodAudio(mContext, mItem, mItemList, false, false);
                        ((MainActivity) mContext).goProgramaRadioFragment(mItem.getProgramIdByProgramRef(), "programa", mItem.getSubType());
                    }
                }
            }
        }
    }

}
