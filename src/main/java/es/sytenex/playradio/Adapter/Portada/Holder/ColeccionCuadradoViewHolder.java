/*
 * Binds one front-page section (Portada) into a row with a title and a horizontal carousel of
 * square cards. setData resets the row, then fetches the section's content URL with Calls.getApi
 * on a background single-thread executor and posts the result to the main thread. There the list
 * is built, with the featured item first and then the collection items, and a layout manager,
 * margin decoration and inner adapter are installed. A generation counter, bumped on every reset,
 * drops results from an earlier binding. An empty result shrinks the row to one pixel, and the
 * next reset restores its saved height.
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ColeccionCuadradoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * When true, the title is hidden at position 1 as well as at position 0.
     */
    private boolean mSetDestacadoLogo;

    private TextView mTitle;
    private RecyclerView mRecycler;
    private Portada mPortada;

    private Context mContext;

    /**
     * Incremented by each resetList. Every fetch captures it and applies its result only if it is
     * unchanged, so a late response for a recycled row's previous section is discarded.
     */
    private int mRequestGeneration;
    /**
     * Height saved just before the row is collapsed. Null means the row is not collapsed;
     * resetList restores this height and clears it.
     */
    private Integer mExpandedHeight;

    public ColeccionCuadradoViewHolder(View itemView, Context mContext, boolean setDestacadoLogo) {
        super(itemView);
        this.mContext = mContext;
        this.mSetDestacadoLogo = setDestacadoLogo;

        mTitle = itemView.findViewById(R.id.title);
        mRecycler = itemView.findViewById(R.id.recycler);
    }

    /**
     * Inflates without attaching, because the RecyclerView attaches the view itself.
     */
    private View inflate(int resource, ViewGroup root) {
        return LayoutInflater.from(this.mContext).inflate(resource, root, false);
    }

    public void setData(Portada portada, int position) {
        try {
            this.mPortada = portada;

            mTitle.setText(portada.getTitle());
            // Position 0 always hides the title. Position 1 hides it only with mSetDestacadoLogo,
            // so position 1 with the flag false shows it, and position 2 always shows it.
            mTitle.setVisibility(0 == position || (1 == position && mSetDestacadoLogo) ? View.GONE : View.VISIBLE);
            mTitle.setOnClickListener(this);
            // Must run before the fetch so the generation is incremented first and this request
            // captures the new value.
            resetList();

            // Without a content URL the carousel stays empty but the row keeps its height, since
            // goneHolder is never reached.
            if (portada.getUrlContent() != null) {
                new GetColeccionCuadrado().execute(portada.getUrlContent());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each execute call starts its own executor for one fetch, then hands the result to the main
     * thread.
     */
    class GetColeccionCuadrado {

        public void execute(String strings) {
            if (strings != null) {
                // Read on the calling thread, before the background task starts, so it identifies
                // the binding that asked for this request.
                final int generation = mRequestGeneration;
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    // The network call runs off the main thread; the result is posted to the main
                    // looper because views may only be changed there.
                    Api api = Calls.getApi(strings);

                    new Handler(Looper.getMainLooper()).post(() -> {
                        // A reset happened since this request started, so the response belongs to
                        // a previous binding and is ignored.
                        if (generation != mRequestGeneration) {
                            return;
                        }
                        try {
                            List<Item> collection = new ArrayList<>();

                            // Only the first page item is used, and it must have a non-empty
                            // collection list. A featured item on its own is not enough; the row
                            // is collapsed.
                            if (api != null && api.getPage() != null && api.getPage().getItems() != null && !api.getPage().getItems().isEmpty() && api.getPage().getItems().get(0).getCollectionItems() != null && !api.getPage().getItems().get(0).getCollectionItems().isEmpty()) {
                                // The featured item, when present, goes at index 0 ahead of the
                                // collection items.
                                if (api.getPage().getItems().get(0).getItemDestacado() != null) {
                                    collection.add(api.getPage().getItems().get(0).getItemDestacado());
                                }

                                collection.addAll(api.getPage().getItems().get(0).getCollectionItems());

                                if (!collection.isEmpty()) {
                                    WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                                    mRecycler.setLayoutManager(wrapContentLinearLayoutManager);

                                    // resetList removed earlier decorations, so margins do not
                                    // pile up across rebinds.
                                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_cuadrado_adapter_margin)));
                                    ColeccionCuadradoItemAdapter adapter = new ColeccionCuadradoItemAdapter(collection);
                                    // Stable ids come from getItemId, which returns the position.
                                    adapter.setHasStableIds(true);
                                    mRecycler.setAdapter(adapter);

                                    // The description uses the section title, or an empty string
                                    // if it is null, plus the card count. For example, a featured
                                    // item and five collection items give "6".
                                    mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, mPortada.getTitle() != null ? mPortada.getTitle() : "", String.valueOf(collection.size())));
                                } else {
                                    goneHolder();
                                }
                            } else {
                                goneHolder();
                            }
                        } catch (Exception e) {
                        }
                    });
                });
                // The submitted task still runs; shutting down lets the thread end once that
                // single task finishes.
                executor.shutdown();
            }
        }
    }

    private void resetList() {
        mRequestGeneration++;
        try {
            // Undoes a collapse from a previous binding before the new section loads.
            if (mExpandedHeight != null) {
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.height = mExpandedHeight;
                itemView.setLayoutParams(lp);
                mExpandedHeight = null;
            }
            if (mRecycler.getItemDecorationCount() != 0) {
                // Removes from the last index down, so each removal does not shift the indices
                // still to be visited.
                for (int j = mRecycler.getItemDecorationCount() - 1; j >= 0; j--) {
                    mRecycler.removeItemDecorationAt(j);
                }
            }
            // Clears the previous section's cards while the new fetch is in flight.
            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);
        } catch (Exception e) {
        }
    }

    // Collapses the holder when there is nothing to show
    private void goneHolder() {
        try {
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Only the first collapse records the height, so a second collapse cannot overwrite
            // the real height with 1.
            if (mExpandedHeight == null) {
                mExpandedHeight = lp.height;
            }
            lp.height = 1;
            itemView.setLayoutParams(lp);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        ViewInstrumentation.onClick(v);
        // Navigates only when the section has both a title and a content URL, passing them with
        // the constant 6 to the view-all screen.
        if (mPortada != null && mPortada.getTitle() != null && mPortada.getUrlContent() != null) {
            ((MainActivity) mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 6);
        }
    }

    /**
     * Adapter for the square cards of one section. It reads mContext and mPortada from the
     * enclosing holder.
     */
    class ColeccionCuadradoItemAdapter extends RecyclerView.Adapter<ColeccionCuadradoItemAdapter.ColeccionCuadradoItemViewHolder> {

        /**
         * Shared with the caller's list; addItems appends to it in place.
         */
        private List<Item> mItemList;

        class ColeccionCuadradoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private Item mItem;
            private ImageView mImage;
            private TextView mTitle;
            private View mPromoCard;
            private TextView mPromoText;
            private ImageView mMultimediaIcon;

            public ColeccionCuadradoItemViewHolder(View itemView) {
                super(itemView);
                mImage = (ImageView) itemView.findViewById(R.id.image);
                mTitle = (TextView) itemView.findViewById(R.id.title);
                mPromoCard = itemView.findViewById(R.id.promo_card);
                mPromoText = (TextView) itemView.findViewById(R.id.promo_text);
                mMultimediaIcon = itemView.findViewById(R.id.multimedia_icon);
            }

            /**
             * A card with a latest multimedia shows that episode's title, image and play icon.
             * Otherwise it shows the program's name and image, with no icon.
             */
            public void setData(Item item) {
                try {

                    this.mItem = item;

                    if (item.getLastMultimedia() != null) {
                        // Posted so the image has been measured; the width and height passed to
                        // the resizer could be 0 before layout.
                        mImage.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext)
                                        .load(
                                                ResizerUtils.getUrlResizer(mContext,
                                                        String.format("video".equals(item.getLastMultimedia().getContentType()) ? "http://img.example/v/%s/square" : "http://img.example/a/%s/square", item.getLastMultimedia().getId()),
                                                        mImage.getWidth(), mImage.getHeight())
                                        ).into(mImage);
                            } catch (Exception e) {
                            }
                        });
                        mTitle.setText(item.getLastMultimedia().getTitle() != null ? item.getLastMultimedia().getTitle() : "");
                        // The promo card shows when there is a promo title, or when there is promo
                        // text and the section allows labels. For example, with isNoLabels true,
                        // no promo title and some promo text, it is hidden.
                        mPromoCard.setVisibility(item.getLastMultimedia().getPromoTitle() != null || (!mPortada.isNoLabels() && item.getLastMultimedia().getPromoText() != null) ? View.VISIBLE : View.GONE);
                        // Promo title takes priority over promo text.
                        mPromoText.setText(item.getLastMultimedia().getPromoTitle() != null ? item.getLastMultimedia().getPromoTitle() : item.getLastMultimedia().getPromoText());
                        mMultimediaIcon.setImageResource("video".equals(item.getLastMultimedia().getContentType()) ? R.drawable.icono_play : R.drawable.icono_play_audio);
                        mMultimediaIcon.setVisibility(View.VISIBLE);
                    } else {
                        mImage.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext)
                                        .load(
                                                ResizerUtils.getUrlResizer(mContext,
                                                        String.format("http://img.example/p/%s?imgProgApi=imgBackground", this.mItem.getId()),
                                                        mImage.getWidth(), mImage.getHeight())
                                        ).into(mImage);
                            } catch (Exception e) {
                            }
                        });
                        mTitle.setText(item.getName() != null ? item.getName() : "");
                        mPromoCard.setVisibility(item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE);
                        mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());
                        // Hidden explicitly so a recycled view that showed a multimedia card does
                        // not keep its play icon.
                        mMultimediaIcon.setVisibility(View.GONE);
                    }

                    try {
                        // Cards with multimedia use the play description with the episode title;
                        // other cards use the open description with the program name.
                        itemView.setContentDescription(item.getLastMultimedia() != null ? String.format(mContext.getString(R.string.accesibility_play), item.getLastMultimedia().getTitle()) : String.format(mContext.getString(R.string.accesibility_open), item.getName()));
                    } catch (Exception e) {
                    }

                    itemView.setOnClickListener(this);
                } catch (Exception e) {
                }
            }

            @Override
            public void onClick(View v) {
                ViewInstrumentation.onClick(v);
                if (mItem != null && mContext != null) {
                    if (mItem.getLastMultimedia() != null) {
                        // With a cast session active, playback is sent to the cast device;
                        // otherwise the local player is used.
                        if (((BaseActivity) mContext).isCastConnected()) {
                            if ("video".equals(this.mItem.getLastMultimedia().getContentType())) {
                                CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, this.mItem.getLastMultimedia().getId());
                            } else {
                                CastLauncherUtils.launchVodAudio(mContext, this.mItem.getLastMultimedia());
                            }
                        } else {
                            if ("video".equals(this.mItem.getLastMultimedia().getContentType())) {
                                PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, this.mItem.getLastMultimedia().getId());
                            } else {
                                // Audio starts the local player and also opens the program page,
                                // while local video only prepares playback.
                                PlayerLauncherUtils.launchVodAudio(mContext, this.mItem.getLastMultimedia(), null, false, false);
                                ((MainActivity) mContext).goProgramaRadioFragment(this.mItem.getId(), "programa", this.mItem.getSubType());
                            }
                        }
                    } else {
                        ((MainActivity) mContext).goProgramaRadioFragment(this.mItem.getId(), "programa", this.mItem.getSubType());
                    }
                }
            }
        }

        public ColeccionCuadradoItemAdapter(List<Item> items) {
            this.mItemList = items;
        }

        @Override
        public ColeccionCuadradoItemAdapter.ColeccionCuadradoItemViewHolder onCreateViewHolder(ViewGroup root, int viewType) {
            return new ColeccionCuadradoItemViewHolder(inflate(R.layout.coleccion_cuadrado_item_viewholder, root));
        }

        @Override
        public void onBindViewHolder(ColeccionCuadradoItemViewHolder holder, int position) {
            holder.setData(mItemList.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero cards.
            return mItemList != null ? mItemList.size() : 0;
        }

        public void addItems(List<Item> items) {
            if (items != null) {
                mItemList.addAll(items);
                // Refreshes every card, not only the appended ones.
                notifyDataSetChanged();
            }
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the stable id, so ids match positions only while items are
            // appended at the end.
            return position;
        }
    }
}
