package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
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
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Adapter for the home sections. VideosViewHolder shows a horizontal list of videos that loads
 * more pages as it scrolls, and ColeccionSuperViewHolder shows a single-page collection row that
 * collapses when it has nothing to show.
 */
public class PortadaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    class VideosViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;
        private RecyclerView mRecycler;

        private boolean isLoading;
        /**
         * How many items before the end of the list the next page is requested.
         */
        private int visibleThreshold = 6;
        private int lastVisibleItem;
        private int totalItemCount;
        private int lastPage = 1;

        private RecyclerView.OnScrollListener mListScrollListener;

        public VideosViewHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.title);
            mRecycler = itemView.findViewById(R.id.recycler);
        }

        /**
         * The reset runs before the fetch, so a recycled holder never adds a new section's pages
         * to the list of an earlier section.
         */
        public void setData(final Portada currentPortada) {
            try {
                mTitle.setText(currentPortada.getTitle());

                //borra listener y valores anteriores del recycler si los hubiera
                resetList();

                // With no content URL, the list stays empty after the reset.
                if (currentPortada.getUrlContent() != null) {
                    new GetVideos().execute(currentPortada.getUrlContent());
                }
            } catch (Exception e) {
                //EXCEPTION
            }
        }

        /**
         * Holders are recycled, so this removes the listener, decoration, paging state, layout
         * manager and adapter left by a previous section. With the layout manager and adapter both
         * null, the next result is treated as the first page.
         */
        private void resetList() {
            try {
                //removemos el listener si es que se creó
                if (mListScrollListener != null)
                    mRecycler.removeOnScrollListener(mListScrollListener);

                //removemos todos los decorators si es que los hubiera
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int k = 0; k < mRecycler.getItemDecorationCount(); k++) {
                        mRecycler.removeItemDecorationAt(k);
                    }
                }

                //borramos la referencia al listener
                mListScrollListener = null;

                //volvemos al valor inicial
                lastPage = 1;

                //eliminamos layout anterior
                mRecycler.setLayoutManager(null);

                //eliminamos adapter anterior
                mRecycler.setAdapter(null);

            } catch (Exception e) {
                //EXCEPTION
            }
        }

        class GetVideos {

            public void execute(final String url) {
                if (url != null) {
                    Executor myExecutor = Executors.newSingleThreadExecutor();
                    myExecutor.execute(() -> {

                        // isLoading is set on the worker thread and cleared on the main thread
                        // before the result is used. While the request runs, scrolling cannot
                        // start another one.
                        isLoading = true;

                        //LLAMADA A LA API
                        Api api = Calls.getApi(url, lastPage);

                        // RECIBIDO DATOS
                        Handler myHandler = new Handler(Looper.getMainLooper());
                        // The view changes below must run on the main thread, so the result is
                        // posted to the main looper.
                        myHandler.post(() -> {
                            try {
                                isLoading = false;

                                // Once lastPage is past the number of pages the API reports,
                                // nothing is added and the else branch removes the scroll
                                // listener. For example, with totalPages 3, a request for page 4
                                // ends paging.
                                if (api != null && api.getPage().getTotalPages() >= lastPage) {

                                    // The layout manager is null only on the first result after
                                    // resetList. Later pages reuse the manager, decoration and
                                    // listener that were set up here, so they are never added
                                    // twice.
                                    if (mRecycler.getLayoutManager() == null) {
                                        //LINEAR LAYOUT MANAGER
                                        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(linearLayoutManager);

                                        //MARGEN
                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.videos_adapter_margin)));

                                        //LISTENER PARA CAPTURAR EL SCROLL
                                        mListScrollListener = new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                try {
                                                    totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                                    lastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();

                                                    // Asks for the next page once the last visible item
                                                    // is within visibleThreshold of the end. For
                                                    // example, with 20 items loaded and item 14 the last
                                                    // visible one, 20 <= 14 + 6 holds and the next page
                                                    // is requested. isLoading stops a second request
                                                    // from starting while one is still running.
                                                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                                        // lastPage is raised before the request starts,
                                                        // because the background call reads lastPage to
                                                        // choose which page to fetch.
                                                        lastPage++;

                                                        new GetVideos().execute(url);
                                                    }
                                                } catch (Exception e) {
                                                    //EXCEPTION
                                                }
                                            }
                                        };

                                        //AÑADIMOS LISTENER
                                        mRecycler.addOnScrollListener(mListScrollListener);
                                    }

                                    // The first page creates the adapter. Later pages append to it
                                    // through addItems, so the items already loaded and the scroll
                                    // position are kept.
                                    if (mRecycler.getAdapter() == null) {
                                        //ADAPTER
                                        VideosItemAdapter mAdapter = new VideosItemAdapter(api.getPage().getItems());
                                        mAdapter.setHasStableIds(true);
                                        mRecycler.setAdapter(mAdapter);
                                    } else {
                                        ((VideosItemAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                                    }
                                } else {
                                    //SI NO HAY DATOS ELIMINA EL LISTENER
                                    if (mListScrollListener != null)
                                        mRecycler.removeOnScrollListener(mListScrollListener);
                                }
                            } catch (Exception e) {
                                //EXCEPTION
                            }
                        });
                    });
                }
            }
        }

        class VideosItemAdapter extends RecyclerView.Adapter<VideosItemAdapter.VideosItemViewHolder> {

            private List<Item> mApiItems;

            public VideosItemAdapter(List<Item> apiItems) {
                mApiItems = apiItems;
            }

            @NonNull
            @Override
            public VideosItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new VideosItemViewHolder(inflate(R.layout.videos_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(@NonNull VideosItemViewHolder holder, int position) {
                holder.setData(mApiItems.get(position));
            }

            @Override
            public int getItemCount() {
                return (mApiItems != null ? mApiItems.size() : 0);
            }

            public void addItems(List<Item> items) {
                // A null page is ignored. Otherwise every row is rebound, not only the new ones.
                if (items != null) {
                    mApiItems.addAll(items);
                    notifyDataSetChanged();
                }
            }

            @Override
            public long getItemId(int position) {
                // The ids are the positions. addItems only appends, so an item already shown keeps
                // the same id when more pages arrive.
                return position;
            }

            class VideosItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private Item mItem;

                private TextView mTitle;
                private ImageView mImage;
                private TextView mSubtitle;

                public VideosItemViewHolder(View itemView) {
                    super(itemView);

                    mTitle = itemView.findViewById(R.id.title);
                    mImage = itemView.findViewById(R.id.image);
                    mSubtitle = itemView.findViewById(R.id.subtitle);
                }

                public void setData(final Item currentItem) {
                    try {
                        mItem = currentItem;

                        // When there is no program info, the title is an empty string.
                        mTitle.setText(currentItem.getProgramInfo() != null ? currentItem.getProgramInfo().getTitle() : "");
                        mSubtitle.setText(currentItem.getTitle());

                        // Posting waits until the image view has been laid out. Before layout,
                        // getWidth and getHeight can be 0, and the resize URL is built from those
                        // sizes.
                        mImage.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s", currentItem.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
                            } catch (Exception e) {
                                //EXCEPTION
                            }
                        });

                        try {
                            itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open_of), currentItem.getTitle(), currentItem.getProgramInfo() != null ? currentItem.getProgramInfo().getTitle() : ""));
                        } catch (Exception e) {
                            //EXCEPTION
                        }
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {
                        //EXCEPTION
                    }
                }

                @Override
                public void onClick(View v) {
                    if (mItem != null && mContext != null) {
                        // mContext must be a BaseActivity here. If a cast session is connected,
                        // the video goes to the cast device; otherwise it opens in the local
                        // player.
                        if (((BaseActivity) mContext).isCastConnected()) {
                            CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mItem.getId());
                        } else {
                            PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mItem.getId());
                        }
                    }
                }
            }
        }
    }

    class ColeccionSuperViewHolder extends RecyclerView.ViewHolder {

        private Portada mPortada;

        private TextView mTitle;
        private RecyclerView mRecycler;

        public ColeccionSuperViewHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.title);
            mRecycler = itemView.findViewById(R.id.recycler);
        }

        public void setData(final Portada currentPortada) {
            try {
                // Kept so that the item holders can read isNoLabels when they bind.
                mPortada = currentPortada;

                mTitle.setText(currentPortada.getTitle());

                //borra valores anteriores del recycler si los hubiera
                resetList();

                if (currentPortada.getUrlContent() != null) {
                    new GetColeccionSuper().execute(currentPortada.getUrlContent());
                }
            } catch (Exception e) {
                //EXCEPTION
            }
        }

        private void resetList() {
            try {
                //removemos todos los decorators si es que los hubiera
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int k = 0; k < mRecycler.getItemDecorationCount(); k++) {
                        mRecycler.removeItemDecorationAt(k);
                    }
                }

                //eliminamos layout anterior
                mRecycler.setLayoutManager(null);

                //eliminamos adapter anterior
                mRecycler.setAdapter(null);

            } catch (Exception e) {
                //EXCEPTION
            }
        }

        /**
         * Collapses the row to a height of 1 pixel while it stays in the adapter.
         */
        private void goneHolder() {
            try {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = 1;
                itemView.setLayoutParams(params);

            } catch (Exception e) {
                //EXCEPTION
            }
        }

        class GetColeccionSuper {

            public void execute(final String url) {
                if (url != null) {
                    Executor myExecutor = Executors.newSingleThreadExecutor();
                    myExecutor.execute(() -> {

                        //LLAMADA A LA API
                        Api api = Calls.getApi(url);

                        // RECIBIDO DATOS
                        Handler myHandler = new Handler(Looper.getMainLooper());
                        myHandler.post(() -> {
                            try {
                                List<Item> mItems = new ArrayList<>();

                                // Only the first item of the page is used, and its collection
                                // items fill the row. If the page has no items, get(0) throws. The
                                // catch below then skips goneHolder, and the row keeps the empty
                                // state left by resetList.
                                if (api != null && api.getPage().getItems().get(0).getCollectionItems() != null && !api.getPage().getItems().get(0).getCollectionItems().isEmpty()) {
                                    // When there is a featured item, it is shown first, before the
                                    // collection items.
                                    if (api.getPage().getItems().get(0).getItemDestacado() != null)
                                        mItems.add(api.getPage().getItems().get(0).getItemDestacado());

                                    mItems.addAll(api.getPage().getItems().get(0).getCollectionItems());

                                    if (!mItems.isEmpty()) {

                                        //LINEAR LAYOUT MANAGER
                                        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(linearLayoutManager);

                                        //MARGEN
                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_super_adapter_margin)));


                                        //ADAPTER
                                        ColeccionSuperItemAdapter mAdapter = new ColeccionSuperItemAdapter(mItems);
                                        mAdapter.setHasStableIds(true);
                                        mRecycler.setAdapter(mAdapter);
                                    } else {
                                        goneHolder();
                                    }
                                } else {
                                    goneHolder();
                                }
                            } catch (Exception e) {
                                //EXCEPTION
                            }
                        });
                    });
                }
            }
        }

        class ColeccionSuperItemAdapter extends RecyclerView.Adapter<ColeccionSuperItemAdapter.ColeccionSuperItemViewHolder> {

            private List<Item> mItemList;

            public ColeccionSuperItemAdapter(List<Item> items) {
                mItemList = items;
            }

            @NonNull
            @Override
            public ColeccionSuperItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ColeccionSuperItemViewHolder(inflate(R.layout.coleccion_super_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(@NonNull ColeccionSuperItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                return (mItemList != null ? mItemList.size() : 0);
            }

            public void addItems(List<Item> items) {
                if (items != null) {
                    mItemList.addAll(items);
                    notifyDataSetChanged();
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            class ColeccionSuperItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private Item mItem;

                private ImageView mImage;
                private View mPromoCard;
                private TextView mPromoText;

                public ColeccionSuperItemViewHolder(View itemView) {
                    super(itemView);

                    mImage = itemView.findViewById(R.id.image);
                    mPromoCard = itemView.findViewById(R.id.promo_card);
                    mPromoText = itemView.findViewById(R.id.promo_text);

                }

                public void setData(Item currentItem) {
                    try {
                        mItem = currentItem;

                        mImage.post(() -> {
                            try {
                                // For a program ("programa" or "program") that has a vertical
                                // preview, or for a video, the vertical image of its last
                                // multimedia is loaded, with its default image as the fallback.
                                // Any other item gets the collection image, with the poster as the
                                // fallback.
                                if (currentItem.getLastMultimedia() != null && currentItem.getContentType() != null && (currentItem.getContentType().equals("programa") || currentItem.getContentType().equals("program")) && currentItem.getLastMultimedia().getPreviews() != null && currentItem.getLastMultimedia().getPreviews().getVertical() != null) {
                                    //IMAGEN VERTICAL
                                    RTVEAudioGlide.with(mContext)
                                            .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s/vertical", currentItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))
                                            .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s", currentItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight())))
                                            .into(mImage);
                                } else if (currentItem.getLastMultimedia() != null && currentItem.getContentType() != null && currentItem.getContentType().equals("video")) {
                                    //IMAGEN VERTICAL
                                    RTVEAudioGlide.with(mContext)
                                            .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s/vertical", currentItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))
                                            .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s", currentItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight())))
                                            .into(mImage);
                                } else {
                                    //imagen de colección
                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgCol", currentItem.getId()), mImage.getWidth(), mImage.getHeight()))
                                            .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", currentItem.getId()), mImage.getWidth(), mImage.getHeight())))
                                            .into(mImage);
                                }
                            } catch (Exception e) {
                                //EXCEPTION
                            }
                        });

                        // The card is shown when there is a promo title, or when there is a promo
                        // text and the section allows labels. For example, with no title, a text
                        // present and isNoLabels true, the card is GONE.
                        mPromoCard.setVisibility(currentItem.getPromoTitle() == null && (mPortada.isNoLabels() || currentItem.getPromoText() == null) ? View.GONE : View.VISIBLE);
                        // The promo title takes precedence over the promo text.
                        mPromoText.setText(currentItem.getPromoTitle() != null ? currentItem.getPromoTitle() : currentItem.getPromoText());

                        try {
                            // With a last multimedia, the description names both its title and the
                            // item name. Otherwise it uses the single-argument string with the
                            // name only.
                            itemView.setContentDescription(currentItem.getLastMultimedia() != null ? String.format(mContext.getString(R.string.accesibility_open_of), currentItem.getLastMultimedia().getTitle(), currentItem.getName()) : String.format(mContext.getString(R.string.accesibility_open), currentItem.getName()));
                        } catch (Exception e) {
                            //EXCEPTION
                        }
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {
                        //EXCEPTION
                    }
                }

                @Override
                public void onClick(View v) {
                    if (mItem != null && mContext != null) {
                        ((MainActivity) mContext).goDetail((mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getId(), (mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getContentType(), mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getSubType() : null);
                    }
                }
            }
        }
    }
}
