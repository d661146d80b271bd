package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.thekhaeng.recyclerviewmargin.LayoutMarginDecoration;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

// View holders and nested adapters that build and bind the program and collection carousels.
public class PortadaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Click handlers cast this to MainActivity, and the square collection also casts it to
     * BaseActivity, so it must be an instance of them.
     */
    private Context mContext;
    private boolean mSetDestacadoLogo;

    class ProgramasViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Number of items from the end at which the next page is requested.
         */
        private int visibleThreshold = 6;
        private int lastVisibleItem, totalItemCount;
        private boolean isLoading;
        /**
         * Page numbers start at 1. Each bind resets this to 1 through resetList.
         */
        private int lastPage = 1;
        private TextView mTitle;
        private RecyclerView mRecycler;
        private RecyclerView.OnScrollListener mListScrollListener;
        private Portada mPortada;

        public ProgramasViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mRecycler = itemView.findViewById(R.id.recycler);
        }

        public void setData(Portada item) {
            try {
                mPortada = item;
                mTitle.setText(item.getTitle());
                mTitle.setOnClickListener(this);
                // Holders are recycled, so the previous row's listener, decorations, adapter and
                // layout manager are dropped before loading. This also restarts paging at page 1.
                // The null layout manager and adapter are what the fetch callback checks to decide
                // whether to rebuild them.
                resetList();
                // With no URL the row is left empty after the reset.
                if (item.getUrlContent() != null) new GetProgramas().execute(item.getUrlContent());
            } catch (Exception e) {
            }
        }

        private void resetList() {
            try {
                if (mListScrollListener != null) mRecycler.removeOnScrollListener(mListScrollListener);
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++)
                        mRecycler.removeItemDecorationAt(i);
                }
                mListScrollListener = null;
                lastPage = 1;
                // Clearing the layout manager and adapter makes the next fetch callback treat its
                // result as a first page.
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(View view) {
            if (mPortada != null && mPortada.getUrlContent() != null)
                ((MainActivity) mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 2);
        }

        class GetProgramas {

            public void execute(final String url) {
                if (url != null) {
                    // The network call runs off the main thread. Its result is posted to the main
                    // looper because the views are only changed there.
                    Executors.newSingleThreadExecutor().execute(() -> {
                        Api api;
                        // Set before the network call so scrolls that happen during the fetch do
                        // not start a parallel request.
                        isLoading = true;
                        api = Calls.getApi(url, lastPage);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                isLoading = false;
                                // Only pages up to getTotalPages are used. Once lastPage goes past
                                // the last page, or the call returns null, the scroll listener is
                                // removed so no further pages are requested.
                                if (api != null && api.getPage().getTotalPages() >= lastPage) {
                                    // A null layout manager means this is the first response since
                                    // resetList. The layout manager, margin decoration and scroll
                                    // listener are therefore set up only once per bind.
                                    if (mRecycler.getLayoutManager() == null) {
                                        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(wrapContentLinearLayoutManager);
                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.programas_adapter_margin)));
                                        // Loads the next page when the end of the list comes near
                                        mListScrollListener = new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                                try {
                                                    totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                                    lastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                                    // Loads the next page once the last visible position
                                                    // comes within visibleThreshold of the end. For
                                                    // example, with 20 items loaded and position 14 the
                                                    // last visible, 14 + 6 = 20 >= 20, so page 2 is
                                                    // requested. The isLoading check stops scroll events
                                                    // from firing another request while one is still
                                                    // running.
                                                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                                        // lastPage is raised before the request starts,
                                                        // because the background task reads lastPage when it
                                                        // calls Calls.getApi.
                                                        lastPage++;
                                                        new GetProgramas().execute(url);
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        };
                                        mRecycler.addOnScrollListener(mListScrollListener);
                                    }
                                    // The first page creates the adapter. Later pages append to
                                    // it, so the carousel keeps growing.
                                    if (mRecycler.getAdapter() == null) {
                                        ProgramasItemAdapter programasItemAdapter = new ProgramasItemAdapter(api.getPage().getItems());
                                        programasItemAdapter.setHasStableIds(true);
                                        mRecycler.setAdapter(programasItemAdapter);
                                    } else {
                                        ((ProgramasItemAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                                    }
                                    // The count in the description is the size of the page just
                                    // received.
                                    mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, mPortada.getTitle() != null ? mPortada.getTitle() : "", String.valueOf(api.getPage().getItems().size())));
                                } else {
                                    if (mListScrollListener != null)
                                        mRecycler.removeOnScrollListener(mListScrollListener);
                                }
                            } catch (Exception e) {
                            }
                        });
                    });
                }
            }
        }

        class ProgramasItemAdapter extends RecyclerView.Adapter<ProgramasItemAdapter.ProgramasItemViewHolder> {

            private List<Item> mItemList;

            public ProgramasItemAdapter(List<Item> itemList) {
                mItemList = itemList;
            }

            @NonNull
            @Override
            public ProgramasItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ProgramasItemViewHolder(inflate(R.layout.programas_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(@NonNull ProgramasItemViewHolder holder, int position) {
                final Item item = mItemList.get(position);
                holder.setData(item);
            }

            @Override
            public int getItemCount() {
                // A null list is shown as an empty carousel.
                return mItemList != null ? mItemList.size() : 0;
            }

            public void addItems(List<Item> itemList) {
                if (itemList != null) {
                    // Appends to the same list given to the constructor, so that list must accept
                    // additions. A null page list is ignored.
                    mItemList.addAll(itemList);
                    notifyDataSetChanged();
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            class ProgramasItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private Item mItem;
                private ImageView mImage;
                private View mPromoCard;
                private TextView mPromoText;

                public ProgramasItemViewHolder(View view) {
                    super(view);
                    mImage = view.findViewById(R.id.image);
                    mPromoCard = view.findViewById(R.id.promo_card);
                    mPromoText = view.findViewById(R.id.promo_text);
                }

                public void setData(Item item) {
                    try {
                        mItem = item;

                        // Posted so the image view has been laid out and getWidth/getHeight give
                        // the size passed to the resizer.
                        mImage.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", item.getId()), mImage.getWidth(), mImage.getHeight()))
                                        .into(mImage);
                            } catch (Exception e) {
                            }
                        });
                        // A promo title always shows the card. Promo text alone shows it only when
                        // the portada allows labels. The text prefers the title over the promo
                        // text.
                        mPromoCard.setVisibility(item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE);
                        mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());
                        itemView.setOnClickListener(this);
                        itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getTitle()));
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onClick(View view) {
                    // Navigation needs both a bound item and a context.
                    if (mItem != null && mContext != null)
                        ((MainActivity) mContext).goDetail(mItem.getId(), "programa", null);
                }
            }
        }
    }

    class ColeccionCuadradoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTitle;
        private RecyclerView mRecycler;
        private Portada mPortada;

        public ColeccionCuadradoViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mRecycler = itemView.findViewById(R.id.recycler);
        }

        public void setData(Portada item, int position) {
            try {
                mPortada = item;
                mTitle.setText(item.getTitle());
                // The title is hidden on the first row, and on the second row when
                // mSetDestacadoLogo is set.
                mTitle.setVisibility(position == 0 ? View.GONE : (1 == position && mSetDestacadoLogo) ? View.GONE : View.VISIBLE);
                mTitle.setOnClickListener(this);
                resetList();
                if (item.getUrlContent() != null)
                    new GetColeccionCuadrado().execute(item.getUrlContent());
            } catch (Exception e) {
            }
        }

        private void resetList() {
            try {
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++)
                        mRecycler.removeItemDecorationAt(i);
                }
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } catch (Exception e) {
            }
        }

        // Collapses the row when there is nothing to show
        private void goneHolder() {
            try {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // The row is shrunk to 1 pixel tall rather than removed from the outer adapter.
                layoutParams.height = 1;
                itemView.setLayoutParams(layoutParams);
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(View view) {
            if (mPortada != null && mPortada.getTitle() != null && mPortada.getUrlContent() != null)
                ((MainActivity) mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 6);
        }

        class GetColeccionCuadrado {

            public void execute(final String url) {
                if (url != null) {
                    Executors.newSingleThreadExecutor().execute(() -> {
                        Api api;
                        // This call takes no page number, so the square collection shows a single
                        // page and has no scroll listener.
                        api = Calls.getApi(url);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                List<Item> listItems = new ArrayList<>();
                                // Only the first item of the page is read, and its collection must
                                // be non-empty, otherwise the row collapses. If the page has no
                                // items, get(0) throws and the catch below ends the callback, so
                                // the row stays empty without collapsing.
                                if (api != null && api.getPage().getItems().get(0).getCollectionItems() != null && !api.getPage().getItems().get(0).getCollectionItems().isEmpty()) {
                                    // The featured item, when present, is placed ahead of the
                                    // collection items.
                                    if (api.getPage().getItems().get(0).getItemDestacado() != null)
                                        listItems.add(api.getPage().getItems().get(0).getItemDestacado());
                                    listItems.addAll(api.getPage().getItems().get(0).getCollectionItems());
                                    if (!listItems.isEmpty()) {
                                        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(wrapContentLinearLayoutManager);
                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_cuadrado_adapter_margin)));
                                        ColeccionCuadradoItemAdapter coleccionCuadradoItemAdapter = new ColeccionCuadradoItemAdapter(listItems);
                                        coleccionCuadradoItemAdapter.setHasStableIds(true);
                                        mRecycler.setAdapter(coleccionCuadradoItemAdapter);
                                        mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, mPortada.getTitle() != null ? mPortada.getTitle() : "", String.valueOf(listItems.size())));
                                    } else goneHolder();
                                } else goneHolder();
                            } catch (Exception e) {
                            }
                        });
                    });
                }
            }
        }

        class ColeccionCuadradoItemAdapter extends RecyclerView.Adapter<ColeccionCuadradoItemAdapter.ColeccionCuadradoItemViewHolder> {

            private List<Item> mItemList;

            public ColeccionCuadradoItemAdapter(List<Item> itemList) {
                mItemList = itemList;
            }

            @NonNull
            @Override
            public ColeccionCuadradoItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ColeccionCuadradoItemViewHolder(inflate(R.layout.coleccion_cuadrado_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(@NonNull ColeccionCuadradoItemViewHolder holder, int position) {
                final Item item = mItemList.get(position);
                holder.setData(item);
            }

            @Override
            public int getItemCount() {
                return mItemList != null ? mItemList.size() : 0;
            }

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

            class ColeccionCuadradoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private Item mItem;
                private ImageView mImage;
                private TextView mTitle;
                private View mPromoCard;
                private TextView mPromoText;
                private ImageView mMultimediaIcon;

                public ColeccionCuadradoItemViewHolder(View view) {
                    super(view);
                    mImage = view.findViewById(R.id.image);
                    mTitle = view.findViewById(R.id.title);
                    mPromoCard = view.findViewById(R.id.promo_card);
                    mPromoText = view.findViewById(R.id.promo_text);
                    mMultimediaIcon = view.findViewById(R.id.multimedia_icon);
                }

                public void setData(Item item) {
                    try {
                        mItem = item;

                        // Items with a last multimedia show that episode's square image, title,
                        // promo and play icon. Otherwise the row shows the program's background
                        // image and name, without the icon.
                        if (item.getLastMultimedia() != null) {
                            mImage.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext)
                                            .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/a/%s/square", mItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))
                                            .into(mImage);
                                } catch (Exception e) {
                                }
                            });
                            mTitle.setText(item.getLastMultimedia().getTitle() != null ? item.getLastMultimedia().getTitle() : "");
                            mPromoCard.setVisibility(item.getLastMultimedia().getPromoTitle() != null || (!mPortada.isNoLabels() && item.getLastMultimedia().getPromoText() != null) ? View.VISIBLE : View.GONE);
                            mPromoText.setText(item.getLastMultimedia().getPromoTitle() != null ? item.getLastMultimedia().getPromoTitle() : item.getLastMultimedia().getPromoText());
                            // "video".equals also handles a null content type, which gets the
                            // audio icon like any other value.
                            mMultimediaIcon.setImageResource("video".equals(item.getLastMultimedia().getContentType()) ? R.drawable.search_video_play_icon : R.drawable.icono_play_audio);
                            mMultimediaIcon.setVisibility(View.VISIBLE);
                        } else {
                            mImage.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext)
                                            .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", mItem.getId()), mImage.getWidth(), mImage.getHeight()))
                                            .into(mImage);
                                } catch (Exception e) {
                                }
                            });
                            mTitle.setText(item.getName() != null ? item.getName() : "");
                            mPromoCard.setVisibility(item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE);
                            mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());
                            mMultimediaIcon.setVisibility(View.GONE);
                        }
                        // Kept in its own try so a failure while building the description still
                        // lets the click listener below be set.
                        try {
                            itemView.setContentDescription(item.getLastMultimedia() != null ? String.format(mContext.getString(R.string.accesibility_play), item.getLastMultimedia().getTitle()) : String.format(mContext.getString(R.string.accesibility_open), item.getName()));
                        } catch (Exception e) {
                        }
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onClick(View view) {
                    if (mItem != null && mContext != null) {
                        if (mItem.getLastMultimedia() != null) {
                            // When a cast session is connected, playback goes to the cast device
                            // and the screen stays put. Otherwise playback starts locally and the
                            // program page opens.
                            if (((BaseActivity) mContext).isCastConnected())
                                CastLauncherUtils.launchVodAudio(mContext, mItem.getLastMultimedia());
                            else {
                                PlayerLauncherUtils.launchVodAudio(mContext, mItem.getLastMultimedia(), null, false);
                                ((MainActivity) mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
                            }
                        } else {
                            ((MainActivity) mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
                        }
                    }
                }
            }
        }
    }
}
