/*
 * Shows a titled horizontal carousel of recommended programmes, loaded page by page from a content
 * URL whose {DEVICE_ID} placeholder is filled with this device's id. setData keeps the section,
 * clears the carousel and starts a GetRecomendaciones request. The request fetches one page on a
 * background thread and posts it to the main thread, where the first page installs the layout
 * manager, margin decoration, scroll listener and adapter, and each later page is appended. The
 * scroll listener asks for the next page near the end of the list, guarded by isLoading, while
 * mBindGeneration discards results that belong to an earlier binding. The title opens the full
 * list, and each card opens a programme detail.
 */
package es.sytenex.playradio.Adapter.Portada.Holder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecomendacionesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * How many items past the last visible one may remain before another page is fetched.
     */
    private int visibleThreshold = 6;
    private TextView mTitle;
    private Context mContext;
    private Portada mPortada;
    private RecyclerView mRecycler;
    private RecyclerView.OnScrollListener mListScrollListener;
    /**
     * 1-based page requested next; each bind puts it back to 1, and the scroll listener raises it
     * before fetching.
     */
    private int lastPage = 1;

    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Raised on the main thread before the request and lowered on the main thread with the
     * result. While raised, scrolling requests nothing.
     */
    private boolean isLoading;
    /**
     * Binding counter. A request remembers the value current when it started, and its result is
     * ignored once a reset has moved the counter on.
     */
    private int mBindGeneration;

    public RecomendacionesViewHolder(View itemView, Context mContext) {
        super(itemView);
        this.mContext = mContext;
        mTitle = (TextView) itemView.findViewById(R.id.title);
        mRecycler = (RecyclerView) itemView.findViewById(R.id.recycler);
    }

    private View inflate(int id, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(id, parent, false);
    }

    /**
     * Binds a section. Resetting first lets the new request capture the new generation and page 1
     * and find no layout manager or adapter, so its result builds the list from scratch.
     * Exceptions are caught and ignored.
     */
    public void setData(Portada portada) {
        try {
            mPortada = portada;
            mTitle.setText(portada.getTitle());
            mTitle.setOnClickListener(this);
            // Without a content URL nothing is fetched, so only the title remains after this
            // reset.
            resetList();
            if (portada.getUrlContent() != null) {
                GetRecomendaciones getRecomendaciones = new GetRecomendaciones();
                getRecomendaciones.execute(portada.getUrlContent());
            }
        } catch (Exception ex) {
        }
    }

    private void resetList() {
        try {
            if (mListScrollListener != null) mRecycler.removeOnScrollListener(mListScrollListener);
            if (mRecycler.getItemDecorationCount() != 0) {
                for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                    mRecycler.removeItemDecorationAt(i);
                }
            }
            mListScrollListener = null;
            lastPage = 1;
            // Any request still running for the previous section becomes stale.
            mBindGeneration++;

            // With no layout manager and no adapter, the next result goes through the first-page
            // setup again.
            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onClick(View v) {
        ViewInstrumentation.onClick(v);
        // The full-list screen gets the same URL with the device id substituted, so it asks for
        // the same recommendations as the carousel.
        if (mPortada != null && mPortada.getUrlContent() != null) {
            ((MainActivity) mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent().replace("{DEVICE_ID}", DeviceUtils.getDeviceId(mContext, true)), 0);
        }
    }

    class GetRecomendaciones {


        /**
         * Loads page lastPage in the background and applies it on the main thread; a null URL
         * leaves everything, including isLoading, untouched.
         */
        public void execute(String apiUrl) {
            if (apiUrl != null) {
                isLoading = true;
                final int generation = mBindGeneration;
                // Each call makes its own single-thread executor; shutdown after the submit lets
                // the queued fetch finish and the thread then stops.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    // The placeholder is replaced on every request, so each page is fetched with
                    // the device's id.
                    Api api = Calls.getApi(apiUrl.replace("{DEVICE_ID}", DeviceUtils.getDeviceId(mContext, true)), lastPage);

                    Api finalApi = api;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            // A result from before the last reset is thrown away without changing
                            // views, isLoading or paging.
                            if (generation != mBindGeneration) return;
                            isLoading = false;
                            // The page is used only when it is within the total; for instance,
                            // with 2 total pages a request for page 3 goes to the else branch and
                            // detaches the scroll listener, ending paging for this binding. A null
                            // result from the call ends up there too.
                            if (finalApi != null && finalApi.getPage().getTotalPages() >= lastPage) {
                                if (mRecycler.getLayoutManager() == null) {
                                    WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayout.HORIZONTAL, false);
                                    mRecycler.setLayoutManager(layoutManager);
                                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.recomendaciones_adapter_margin)));
                                    mListScrollListener = new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                            try {
                                                totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                                lastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                                // With the threshold of 6, 12 items and a last
                                                // visible position of 6 give 12 <= 12, which
                                                // triggers page lastPage + 1; a last visible
                                                // position of 5 does not. While isLoading is set,
                                                // scrolling starts no request.
                                                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                                    // End has been reached
                                                    lastPage++;
                                                    new GetRecomendaciones().execute(apiUrl);
                                                }
                                            } catch (Exception ex) {
                                            }
                                        }
                                    };
                                    mRecycler.addOnScrollListener(mListScrollListener);
                                }

                                // On the first page the adapter is created; afterwards each page
                                // is added to the existing one.
                                if (mRecycler.getAdapter() == null) {
                                    RecomendacionesAdapter adapter = new RecomendacionesAdapter(finalApi.getPage().getItems());
                                    adapter.setHasStableIds(true);
                                    mRecycler.setAdapter(adapter);
                                } else {
                                    ((RecomendacionesAdapter) mRecycler.getAdapter()).addItems(finalApi.getPage().getItems());
                                }

                                // The count read out is the total number of items in the list.
                                mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements,
                                        mPortada.getTitle() != null ? mPortada.getTitle() : "",
                                        String.valueOf(mRecycler.getAdapter().getItemCount())));
                            } else {
                                // Without the listener, further scrolling triggers no more
                                // requests for this binding.
                                if (mListScrollListener != null) {
                                    mRecycler.removeOnScrollListener(mListScrollListener);
                                }
                            }
                        } catch (Exception ex) {

                        }
                    });

                });
                executor.shutdown();
            }
        }
    }

    /**
     * Card adapter over the list handed in with the first page, which later pages extend in place.
     */
    class RecomendacionesAdapter extends RecyclerView.Adapter<RecomendacionesAdapter.RecomendacionViewHolder> {

        private List<Item> mItemList;

        public RecomendacionesAdapter(List<Item> mItemList) {
            this.mItemList = mItemList;
        }

        @NonNull
        @Override
        public RecomendacionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecomendacionViewHolder(inflate(R.layout.recomendacion_viewholder, parent));
        }

        @Override
        public void onBindViewHolder(@NonNull RecomendacionViewHolder holder, int position) {
            holder.setData(mItemList.get(position));
        }

        @Override
        public int getItemCount() {
            return mItemList != null ? mItemList.size() : 0;
        }

        /**
         * Adds a page's items and refreshes every row; null input is skipped.
         */
        public void addItems(List<Item> mItemList) {
            if (mItemList != null) {
                this.mItemList.addAll(mItemList);
                notifyDataSetChanged();
            }
        }

        /**
         * Position doubles as id, which holds steady because items are only ever appended here.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        class RecomendacionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView mImage;
            private Item mItem;
            private View mPromoCard;
            private TextView mPromoText;

            public RecomendacionViewHolder(@NonNull View itemView) {
                super(itemView);
                mImage = itemView.findViewById(R.id.image);
                mPromoCard = itemView.findViewById(R.id.promo_card);
                mPromoText = itemView.findViewById(R.id.promo_text);
            }


            /**
             * Binds one recommendation. The image request waits, via a post to the image view,
             * until the view has been measured, so the resizer receives its real width and height.
             */
            public void setData(Item item) {
                try {
                    mItem = item;
                    mImage.post(() -> {
                        try {
                            String imageUrl = String.format("http://img.radio.example/p/%s?imgProgApi=imgPoster", item.getId());
                            RTVEAudioGlide.with(mContext)
                                    .load(ResizerUtils.getUrlResizer(mContext, imageUrl, mImage.getWidth(), mImage.getHeight()))
                                    .into(mImage);
                        } catch (Exception ex) {

                        }
                    });
                    // Shown if a promo title exists, or if promo text exists and the section does
                    // not set isNoLabels; with neither, the card is hidden.
                    mPromoCard.setVisibility(item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE);
                    // Prefers the promo title and falls back to the promo text.
                    mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());
                    itemView.setOnClickListener(this);
                    itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getTitle()));
                } catch (Exception ex) {
                }
            }

            @Override
            public void onClick(View v) {
                ViewInstrumentation.onClick(v);
                // Opens the detail of the bound recommendation as a programme; nothing happens
                // until an item has been bound.
                if (mItem != null && mContext != null) {
                    ((MainActivity) mContext).goDetail(mItem.getId(), "programa", null);
                }
            }

        }


    }
}
