/*
 * Fills one home-screen row with a horizontal carousel of poster items loaded from the row's
 * content URL. setData stores the row, bumps a load counter, undoes any earlier collapse and
 * empties the nested list, then starts GetColeccionPoster. GetColeccionPoster calls the API on a
 * shared background pool and posts the result back to the main thread. There the result is dropped
 * if the counter has moved on; otherwise it either builds a layout manager, a margin decoration
 * and a ColeccionPosterItemAdapter, or collapses the row. Each poster in the nested adapter loads
 * its image after layout, may show an overlay badge and a promo label, and opens a detail screen
 * when clicked.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Genero;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ColeccionPosterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Shared by every instance: the cached pool creates threads on demand and reuses idle ones, so
     * many rows can load at once without one executor per row.
     */
    private static final ExecutorService LOADER = Executors.newCachedThreadPool();

    /**
     * Set once at construction; when true, items that pass the fixed program-type or genre checks
     * in the nested holder get the overlay logo.
     */
    private boolean mAddUrlLogoArteLite;
    /**
     * Incremented on each setData; a fetch captures the value when it starts, and its main-thread
     * callback returns early if the value no longer matches. Example: bind row A (id 1), then
     * rebind to row B (id 2) before A's call returns; A's callback sees 1 != 2 and leaves B's list
     * alone.
     */
    private int mLoadId;
    /**
     * Height saved by goneHolder before collapsing, or null while the row is not collapsed;
     * restoreHolder puts it back and clears it.
     */
    private Integer mExpandedHeight;

    /**
     * Read later by the title click, the promo label rule and the title's content description, so
     * it is set before any fetch result can arrive.
     */
    private Portada mPortada;
    private Context mContext;

    private RecyclerView mRecycler;
    private TextView mTitle;

    public ColeccionPosterViewHolder(View itemView, Context context, boolean addUrlLogoArteLite) {
        super(itemView);
        mContext = context;
        mAddUrlLogoArteLite = addUrlLogoArteLite;

        mTitle = itemView.findViewById(R.id.title);
        mRecycler = itemView.findViewById(R.id.recycler);
    }

    /**
     * Inflates with attachToRoot false, so the parent only supplies layout params and the
     * RecyclerView attaches the view itself.
     */
    private View inflate(int layoutId, ViewGroup root) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return inflater.inflate(layoutId, root, false);
    }

    /**
     * The order of steps matters. The counter is raised before the fetch so the new request
     * captures the new id. The row is restored and its list emptied so a recycled holder shows
     * neither its old height nor its old posters while waiting. A null URL leaves the row empty
     * but expanded, and any exception, such as a null portada, is swallowed.
     */
    public void setData(final Portada portada) {
        try {
            mPortada = portada;

            mTitle.setText(portada.getTitle());
            mTitle.setOnClickListener(this);

            mLoadId++;
            restoreHolder();
            resetList();

            if (portada.getUrlContent() != null) {
                new GetColeccionPoster().execute(portada.getUrlContent());
            }
        } catch (Exception e) {
            // Nothing to do
        }
    }

    /**
     * Decorations are removed from the last index down, so each removal leaves the lower indexes
     * unchanged. Without this step every successful fetch on a recycled holder would add another
     * margin decoration and the spacing would keep growing.
     */
    private void resetList() {
        try {
            if (mRecycler.getItemDecorationCount() != 0) {
                for (int i = mRecycler.getItemDecorationCount() - 1; i >= 0; i--) {
                    mRecycler.removeItemDecorationAt(i);
                }
            }
            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);
        } catch (Exception e) {
            // Nothing to do
        }
    }

    /**
     * Undoes goneHolder only; a row that was never collapsed keeps its current height.
     */
    private void restoreHolder() {
        try {
            if (mExpandedHeight != null) {
                ViewGroup.LayoutParams params = this.itemView.getLayoutParams();
                params.height = mExpandedHeight;
                this.itemView.setLayoutParams(params);
                mExpandedHeight = null;
            }
        } catch (Exception e) {
            // Nothing to do
        }
    }

    private void goneHolder() {
        try {
            // Collapse the row when there is nothing to show
            ViewGroup.LayoutParams params = this.itemView.getLayoutParams();
            // Saves the height only on the first collapse, so a second collapse does not overwrite
            // it with 1. Example: a height of 480 is saved and set to 1; a later collapse keeps
            // 480, and restoreHolder sets 480 back.
            if (mExpandedHeight == null) {
                mExpandedHeight = params.height;
            }
            params.height = 1;
            this.itemView.setLayoutParams(params);
        } catch (Exception e) {
            // Nothing to do
        }
    }

    /**
     * Opens the view-all screen for the whole row from its title; the cast assumes the context is
     * a MainActivity.
     */
    @Override
    public void onClick(View v) {
        ViewInstrumentation.onClick(v);
        if (mPortada != null && mPortada.getUrlContent() != null) {
            ((MainActivity) mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 1);
        }
    }

    /**
     * Adapter for one row's posters; it keeps the list it is given as its own backing list.
     */
    class ColeccionPosterItemAdapter extends RecyclerView.Adapter<ColeccionPosterItemAdapter.ColeccionPosterItemViewHolder> {
        private List<Item> mItemList;

        public ColeccionPosterItemAdapter(List<Item> itemList) {
            mItemList = itemList;
        }

        @Override
        public ColeccionPosterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View header = inflate(R.layout.coleccion_poster_item_viewholder, parent);
            return new ColeccionPosterItemViewHolder(header);
        }

        @Override
        public void onBindViewHolder(final ColeccionPosterItemViewHolder holder, final int position) {
            holder.setData(mItemList.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list yields zero items instead of throwing.
            return mItemList != null ? mItemList.size() : 0;
        }

        /**
         * Appends to the existing list and refreshes everything; a null argument does nothing, and
         * the adapter must have been built with a non-null list.
         */
        public void addItems(List<Item> list) {
            if (list != null) {
                mItemList.addAll(list);
                notifyDataSetChanged();
            }
        }

        /**
         * With stable ids turned on by the fetch, each item's position serves as its id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one poster (image, optional overlay logo, promo label and accessibility text) and
         * routes its click to the detail screen.
         */
        class ColeccionPosterItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private Item mItem;

            private View mPromoCard;
            private View mMoscaCard;

            private ImageView mImage;
            private ImageView mMosca;

            private TextView mPromoText;

            public ColeccionPosterItemViewHolder(View itemView) {
                super(itemView);
                mImage = itemView.findViewById(R.id.image);
                mMosca = itemView.findViewById(R.id.mosca);

                mPromoCard = itemView.findViewById(R.id.promo_card);
                mMoscaCard = itemView.findViewById(R.id.mosca_card);

                mPromoText = itemView.findViewById(R.id.promo_text);
            }

            public void setData(final Item item) {
                try {
                    mItem = item;

                    // Hidden first so a recycled view does not keep the badge of its previous
                    // item; the branches below show it again only when they match.
                    mMoscaCard.setVisibility(View.GONE);

                    // Deferred with post so mImage has its measured width and height, which the
                    // resizer uses to ask for an image of that size.
                    mImage.post(() -> {
                        try {
                            // Programs with a vertical preview and videos both load the vertical
                            // image of the last multimedia and fall back to its default image if
                            // that load fails; any other item gets a poster by its own id with no
                            // fallback.
                            if (item.getLastMultimedia() != null
                                    && item.getContentType() != null
                                    && (item.getContentType().equals("programa") || item.getContentType().equals("program"))
                                    && item.getLastMultimedia().getPreviews() != null
                                    && item.getLastMultimedia().getPreviews().getVertical() != null) {
                                RTVEAudioGlide.with(mContext)
                                    .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s/vertical", item.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))
                                    .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s", item.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight())))
                                    .into(mImage);

                                // Badge for programs: needs the flag, a program type equal to the
                                // fixed string ignoring case, and a logo URL in the stored
                                // structure.
                                if (mAddUrlLogoArteLite && item.getProgramType() != null && item.getProgramType().equalsIgnoreCase("Canal ARTE")) {
                                    if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getUrlLogoArteLite() != null) {
                                        mMoscaCard.setVisibility(View.VISIBLE);
                                        RTVEAudioGlide.with(mContext).load(EstructuraManager.getEstructura().getUrlLogoArteLite()).into(mMosca);
                                    }
                                }
                            } else if (item.getLastMultimedia() != null
                                    && item.getContentType() != null
                                    && item.getContentType().equals("video")) {
                                RTVEAudioGlide.with(mContext)
                                    .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s/vertical", item.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))
                                    .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s", item.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight())))
                                    .into(mImage);

                                // For videos the badge depends on the genre list instead: it is
                                // shown when any genre has the fixed id, and several matches just
                                // repeat the same load.
                                if (mAddUrlLogoArteLite && item.getLastMultimedia().getGeneros() != null) {
                                    if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getUrlLogoArteLite() != null) {
                                        for (Genero genero : item.getLastMultimedia().getGeneros()) {
                                            if (genero.getGeneroId() != null && genero.getGeneroId().equals("166470")) {
                                                mMoscaCard.setVisibility(View.VISIBLE);
                                                RTVEAudioGlide.with(mContext).load(EstructuraManager.getEstructura().getUrlLogoArteLite()).into(mMosca);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Also reached by a program or video with no last multimedia, and
                                // by a program with no vertical preview.
                                RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", item.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);

                                if (mAddUrlLogoArteLite && item.getProgramType() != null && item.getProgramType().equalsIgnoreCase("Canal ARTE")) {
                                    if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getUrlLogoArteLite() != null) {
                                        mMoscaCard.setVisibility(View.VISIBLE);
                                        RTVEAudioGlide.with(mContext).load(EstructuraManager.getEstructura().getUrlLogoArteLite()).into(mMosca);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Nothing to do
                        }
                    });

                    // Shown when a promo title exists, or when the row allows labels and a promo
                    // text exists; the text prefers the title. Example: title null, text present
                    // and noLabels true give a hidden card.
                    mPromoCard.setVisibility(item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE);
                    mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());

                    try {
                        // With a last multimedia, uses the two-argument open-of wording with the
                        // multimedia title and the item name; otherwise uses the one-argument
                        // wording with the name. A format failure is swallowed and leaves the
                        // previous description.
                        itemView.setContentDescription(item.getLastMultimedia() != null ? String.format(mContext.getString(R.string.accesibility_open_of), item.getLastMultimedia().getTitle(), item.getName()) : String.format(mContext.getString(R.string.accesibility_open), item.getName()));
                    } catch (Exception e) {
                        // Nothing to do
                    }

                    itemView.setOnClickListener(this);
                } catch (Exception e) {
                    // Nothing to do
                }
            }

            @Override
            public void onClick(View v) {
                ViewInstrumentation.onClick(v);
                // Opens the last multimedia when present, else the item itself; a subtype is
                // passed only for multimedia.
                if (mItem != null && mContext != null) {
                    ((MainActivity) mContext).goDetail((mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getId(),
                                                             (mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getContentType(),
                                                             mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getSubType() : null);
                }
            }
        }
    }

    class GetColeccionPoster {
        public void execute(final String url) {
            if (url != null) {
                final int loadId = mLoadId;
                // The API call runs off the main thread; the views are touched only in the
                // callback posted to the main looper.
                LOADER.execute(() -> {
                    final Api api = Calls.getApi(url);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        try {
                            // Drops a stale result by checking against the counter raised in
                            // setData.
                            if (loadId != mLoadId) {
                                return;
                            }
                            List<Item> items = new ArrayList();

                            // Items come only from the first page item: its highlighted item, if
                            // any, goes first and the collection items follow. A highlighted item
                            // with no collection items gives an empty list and collapses the row.
                            // A null page or an empty page item list also collapses the row.
                            if (api != null && api.getPage() != null && api.getPage().getItems() != null && !api.getPage().getItems().isEmpty() && api.getPage().getItems().get(0).getCollectionItems() != null && !api.getPage().getItems().get(0).getCollectionItems().isEmpty()) {
                                if (api.getPage().getItems().get(0).getItemDestacado() != null) {
                                    items.add(api.getPage().getItems().get(0).getItemDestacado());
                                }
                                items.addAll(api.getPage().getItems().get(0).getCollectionItems());
                            }

                            // Builds a fresh horizontal layout manager and decoration for each
                            // result, which relies on resetList in setData having removed the
                            // previous ones.
                            if (!items.isEmpty()) {
                                WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(mContext,
                                        LinearLayoutManager.HORIZONTAL,
                                        false);
                                mRecycler.setLayoutManager(manager);
                                mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_poster_adapter_margin)));

                                ColeccionPosterItemAdapter recyclerAdapter = new ColeccionPosterItemAdapter(items);
                                recyclerAdapter.setHasStableIds(true);
                                mRecycler.setAdapter(recyclerAdapter);

                                // Announces the carousel with the row title, or an empty string,
                                // and the item count. Example: a highlighted item plus 3
                                // collection items gives a count of "4".
                                mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, mPortada.getTitle() != null ? mPortada.getTitle() : "", String.valueOf(items.size())));
                            } else {
                                // Empty result: collapses the row until the next setData restores
                                // it.
                                goneHolder();
                            }
                        } catch (Exception e) {
                            // Nothing to do
                        }
                    });
                });
            }
        }
    }
}
