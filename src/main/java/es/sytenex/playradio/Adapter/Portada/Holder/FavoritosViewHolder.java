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

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.ProgramaItemAdapter;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownloadListener;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class is {@link RecyclerView.ViewHolder} for Favoritos Adapter
 */
public class FavoritosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Controls
     */
    private TextView mTitle;
    private RecyclerView mRecycler;
    /**
     * The listener is kept so resetList and the end-of-results path can detach it.
     */
    private RecyclerView.OnScrollListener mListScrollListener;

    /**
     * Api configuration
     */
    private Portada mPortada;

    /**
     * Adapter views
     */
    private Context mContext;

    /**
     * Adapter configuration
     */
    private boolean isLoading;
    /**
     * Incremented by resetList so responses of requests started before a reset are ignored.
     */
    private int mRequestGeneration;
    /**
     * A next page is requested when the last visible index is within 6 of the item count. With 20
     * items loaded and the last visible index at 14, 20 <= 14 + 6 holds, so lastPage goes to 2.
     * lastPage starts at 1 and resetList sets it back to 1.
     */
    private int totalItemCount, lastVisibleItem, visibleThreshold = 6, lastPage = 1;

    /**
     * Construct of favoritos view holder
     *
     * @param view
     * @param context
     */
    public FavoritosViewHolder(View view, Context context) {
        // The context is kept for inflation, Glide and the MainActivity casts in the click
        // handlers.
        super(view);
        // Set the context
        mContext = context;
        // Instantiate all fields
        mTitle = (TextView) view.findViewById(R.id.title);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
    }

    /**
     * Private method to get a inflate view
     *
     * @param layout
     * @param viewGroup
     * @return
     */
    private View inflate(int layout, ViewGroup viewGroup) {
        // The parent supplies layout params without attaching the view; RecyclerView adds it
        // itself.
        return LayoutInflater.from(mContext).inflate(layout, viewGroup, false);
    }

    /**
     * Collapses the holder when there is nothing to load
     */
    private void goneHolder() {
        // Only the height changes, so the row keeps its slot in the parent list.
        try {
            // Obtain the layout params
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Set a minimal height
            layoutParams.height = 1;
            // Save again itemView
            itemView.setLayoutParams(layoutParams);
            // Catch any exception
        } catch (Exception e) {
        }
    }

    /**
     * Expands the holder when there is something to load
     */
    private void visibleHolder() {
        // This undoes goneHolder's 1 px height.
        try {
            // Obtain the layout params
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Set wrap content height
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Save again itemView
            itemView.setLayoutParams(layoutParams);
            // Catch any exception
        } catch (Exception e) {
        }
    }

    /**
     * Public method to set data to view.
     *
     * Is executed onBindViewHolder.
     *
     * @param portada
     */
    public void setData(Portada portada) {
        // Each bind resets and reloads from page 1, so a rebound holder never keeps the pages from
        // its previous data.
        try {
            // Save portada data
            mPortada = portada;
            // Set the title
            mTitle.setText(mPortada.getTitle());
            // Set clickable
            mTitle.setOnClickListener(this);
            // Reset the list data
            resetList();
            // Execute
            requestFavoritos();
            // Catch any exception
        } catch (Exception e) {
        }
    }

    /**
     * Private method to reset list data
     */
    private void resetList() {
        // A ProgramaItemAdapter is unregistered from VideoDownloadSingleton before its reference
        // is dropped below.
        try {
            // If scroll listener is set
            if (mListScrollListener != null) {
                // Remove listener
                mRecycler.removeOnScrollListener(mListScrollListener);
            }
            // If any decoration is set
            if (mRecycler.getItemDecorationCount() != 0) {
                // For each decoration
                for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                    // Remove it
                    mRecycler.removeItemDecorationAt(i);
                }
            }
            // If any adapter is set
            if (mRecycler.getAdapter() != null) {
                // If adapter is a ProgramaItemAdapter
                if (mRecycler.getAdapter() instanceof ProgramaItemAdapter) {
                    // Submit to singleton the remove adapter
                    VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener((VideoActiveDownloadListener) mRecycler.getAdapter());
                }
            }
            // Reset the scroll listener, last page, layout manager and adapter
            mListScrollListener = null;
            // This goes together with the null layout manager below: the next first-page response
            // rebuilds the manager, the decoration and the scroll listener.
            lastPage = 1;
            mRequestGeneration++;
            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);
            // Catch any exception
        } catch (Exception e) {
        }
    }

    /**
     * Private method to request favoritos data if is logged
     */
    private void requestFavoritos() {
        // If it´s logged
        if (GigyaUtils.isLogin()) {
            // Set variable to true
            isLoading = true;
            // Execute method to obtain dinamic favoritos
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                // The fetch runs only after the id token check succeeds. isLoading stays true
                // until the fetch response is handled on the main thread.
                @Override
                public void onSuccess() {
                    // Launch asynctask to get the data
                    new GetFavoritos().execute();
                }

                // Clearing isLoading lets a later scroll try again. The row collapses whichever
                // page failed.
                @Override
                public void onError() {
                    // Set variable to false
                    isLoading = false;
                    // Set the GONE visibility to view holder
                    goneHolder();
                }
            });

        // In other case
        } else {
            // Set the GONE visibility to view holder
            goneHolder();
        }
    }

    /**
     * The title opens the favorites screen only after a portada has been bound. mContext must be a
     * MainActivity.
     */
    @Override
    public void onClick(View view) {
        // Add ViewInstrumentation
        ViewInstrumentation.onClick(view);
        // If the portada data is received
        if (mPortada != null) {
            // Go to favoritos
            ((MainActivity) mContext).goFavoritesFragment();
        }
    }

    /**
     * Class to get favoritos from service
     */
    class GetFavoritos {

        /**
         * Method executed
         */
        public void execute() {
            // Create the executor for async task
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // Remember the list state this request belongs to
            final int generation = mRequestGeneration;
            // Run with executor
            executor.execute(() -> {
                // Obtain data
                Api api = Calls.myFavorites(lastPage);
                // Post data
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Ignore responses for a list that has been reset since
                    if (generation != mRequestGeneration) {
                        return;
                    }
                    // Set isloading to false
                    isLoading = false;
                    // Try to
                    try {
                        // If api is null and is first page
                        if (api == null && 1 == lastPage) {
                            // Set the GONE visibility to view holder
                            goneHolder();
                        // In other case
                        } else {
                            // A null response on page 1 collapses the row. Any other result
                            // restores WRAP_CONTENT, which undoes a collapse left on a recycled
                            // holder. A null response, or total pages below lastPage, then removes
                            // the scroll listener so no more pages are requested.
                            visibleHolder();
                        }
                        // If results could be parser
                        if (api != null && api.getPage().getTotalPages() >= lastPage) {
                            // If layoutmanager is not set
                            if (mRecycler.getLayoutManager() == null) {
                                // Set it
                                final WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, WrapContentLinearLayoutManager.HORIZONTAL, false);
                                // Save it
                                mRecycler.setLayoutManager(linearLayoutManager);
                                // Add item content margin
                                mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.favoritos_adapter_margin)));
                                // Create the listener
                                mListScrollListener = new RecyclerView.OnScrollListener() {
                                    // isLoading blocks a second request while one is pending.
                                    // requestFavoritos sets it to true before the token check, and
                                    // onScrolled is called for every scroll, not only near the
                                    // end.
                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        // Try to
                                        try {
                                            // Get total items
                                            totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                            // Get last visible item
                                            lastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                            // If loadingPages are not loading and totalcount < visibleTreshold
                                            if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                                // Increment the last page
                                                lastPage++;
                                                // Execute method to obtain dinamic favoritos
                                                requestFavoritos();
                                            }
                                            // Catch any exception
                                        } catch (Exception e) {
                                        }
                                    }
                                };
                                // Save the listener to listview
                                mRecycler.addOnScrollListener(mListScrollListener);
                            }
                            // If adapter is null
                            if (mRecycler.getAdapter() == null) {
                                // Set the adapter
                                final FavoritosAdapter adapter = new FavoritosAdapter(api.getPage().getItems());
                                // Set stableids
                                adapter.setHasStableIds(true);
                                // Set the adapter
                                mRecycler.setAdapter(adapter);
                            // In other case
                            } else {
                                // Add results into adapter
                                ((FavoritosAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                            }
                            // Set accesibility
                            mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, mPortada.getTitle() != null ? mPortada.getTitle() : "", String.valueOf(mRecycler.getAdapter().getItemCount())));
                        // In other case
                        } else {
                            // Disable scrolling
                            if (mListScrollListener != null) {
                                // Remove listener
                                mRecycler.removeOnScrollListener(mListScrollListener);
                            }
                        }
                        // Catch any exception
                    } catch (Exception e) {
                    }
                });
            });
            // Let the thread end once the task is done
            executor.shutdown();
        }
    }

    /**
     * Class that instance a adapter responsible of list favoritos
     */
    class FavoritosAdapter extends RecyclerView.Adapter<FavoritosAdapter.FavoritosItemViewHolder> {

        /**
         * Variables for inner adapter
         */
        private List<Item> mItemList;

        /**
         * Contructr of inner adapter
         *
         * @param items
         */
        public FavoritosAdapter(List<Item> items) {
            // Set local variables
            this.mItemList = items;
        }

        @Override
        public FavoritosItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is one layout for all favorites; there is a single view type.
            return new FavoritosItemViewHolder(inflate(R.layout.favoritos_item_viewholder, parent));
        }

        @Override
        public void onBindViewHolder(FavoritosItemViewHolder holder, int position) {
            // Set item data
            holder.setData(mItemList.get(position));
        }

        /**
         * A null list counts as zero items.
         */
        @Override
        public int getItemCount() {
            // Get the item count
            return mItemList != null ? mItemList.size() : 0;
        }

        /**
         * New items are appended to the list given to the constructor, so that list has to be
         * mutable. A null page is ignored.
         */
        public void addItems(List<Item> items) {
            // If any item is received
            if (items != null) {
                // Add it to list
                mItemList.addAll(items);
                // Notify changes
                notifyDataSetChanged();
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions. Appending only grows the tail, so existing ids keep pointing at
            // the same items.
            return position;
        }

        /**
         * This class is {@link RecyclerView.ViewHolder} for favoritos adapter
         */
        class FavoritosItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            /**
             * Controls
             */
            private ImageView mImage;

            /**
             * Data of holder
             */
            private Item mItem;

            /**
             * Construct of favoritos item view holder
             *
             * @param view
             */
            public FavoritosItemViewHolder(View view) {
                // The poster image is loaded through post() in setData so the resizer gets the
                // measured size.
                super(view);
                // Instantiate all fields
                mImage = (ImageView) view.findViewById(R.id.image);
            }

            /**
             * Public method to set data to view.
             *
             * Is executed onBindViewHolder.
             *
             * @param item
             */
            public void setData(Item item) {
                // Try to
                try {
                    // Save all data
                    mItem = item;
                    // Load the image at the right time
                    mImage.post(() -> RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", item.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage));
                    // Accesibility
                    try {
                        // This has its own try so that a formatting failure still lets the click
                        // listener be set below.
                        itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getTitle()));
                    } catch (Exception e) {
                    }
                    // Set the clickable listener
                    itemView.setOnClickListener(this);
                    // Catch any exception
                } catch (Exception e) {
                }
            }

            /**
             * This opens the detail as type "programa" using the item id. It needs mItem bound and
             * mContext to be a MainActivity.
             */
            @Override
            public void onClick(View view) {
                // Add ViewInstrumentation
                ViewInstrumentation.onClick(view);
                // If any data is received
                if (mItem != null && mContext != null) {
                    // Go to detail
                    ((MainActivity) mContext).goDetail(mItem.getId(), "programa", null);
                }
            }
        }
    }
}
