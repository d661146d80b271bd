/*
 * Shows a titled horizontal carousel of programme posters that fills itself page by page from a
 * content URL. setData stores the section, resets the carousel and starts a GetProgramas request.
 * Each request fetches one page on a background thread and hands the result to the main thread,
 * which builds the layout manager, decoration, scroll listener and adapter on the first page and
 * appends items on later pages. Scrolling near the end raises lastPage and starts the next
 * request, while isLoading and mBindGeneration keep pending requests and rebinds from mixing
 * pages. Tapping the title opens the full list, and tapping a poster opens the programme detail.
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
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProgramasViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Number of items that may still lie beyond the last visible one before the next page is
     * requested.
     */
    private int visibleThreshold = 6;
    private TextView mTitle;
    private Context mContext;
    private Portada mPortada;
    private RecyclerView mRecycler;
    private RecyclerView.OnScrollListener mListScrollListener;
    /**
     * 1-based page number sent with the next request; it is reset to 1 on each bind and increased
     * by the scroll listener just before it fetches.
     */
    private int lastPage = 1;

    private int lastVisibleItem, totalItemCount;
    /**
     * Set on the main thread before the request is submitted and cleared there when the result
     * arrives, so the scroll listener does not start another request meanwhile.
     */
    private boolean isLoading;
    /**
     * Increased on every reset; each request captures the value it started with, so a result that
     * arrives after the holder has been rebound to another section is dropped.
     */
    private int mBindGeneration;

    public ProgramasViewHolder(View itemView, Context mContext) {
        super(itemView);
        this.mContext = mContext;
        mTitle = (TextView) itemView.findViewById(R.id.title);
        mRecycler = (RecyclerView) itemView.findViewById(R.id.recycler);
    }

    private View inflate(int id, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(id, parent, false);
    }

    /**
     * The reset must come before the fetch, so that the new request captures the fresh generation
     * and starts from page 1 with no layout manager or adapter, which makes the result path build
     * them anew. Any exception is swallowed, leaving the row as far as it got.
     */
    public void setData(Portada portada) {
        try {
            mPortada = portada;
            mTitle.setText(portada.getTitle());
            mTitle.setOnClickListener(this);
            resetList();
            // Without a content URL the carousel stays empty after the reset and only the title is
            // shown.
            if (portada.getUrlContent() != null) {
                GetProgramas getProgramas = new GetProgramas();
                getProgramas.execute(portada.getUrlContent());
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
            // Invalidates every request still in flight for the previous binding.
            mBindGeneration++;

            // Clearing both makes the next result take the first-page path and install a fresh
            // layout manager, decoration, listener and adapter.
            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onClick(View v) {
        ViewInstrumentation.onClick(v);
        // Opens the full list for this section; nothing happens until a section with a content URL
        // has been bound.
        if (mPortada != null && mPortada.getUrlContent() != null) {
            ((MainActivity) mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 2);
        }
    }

    class GetProgramas {

        /**
         * Fetches page lastPage of apiUrl off the main thread and applies it on the main thread; a
         * null URL does nothing and leaves isLoading unchanged.
         */
        public void execute(String apiUrl) {
            if (apiUrl != null) {
                isLoading = true;
                final int generation = mBindGeneration;
                // A new single-thread executor per request; shutting it down right after
                // submitting lets the one task run and then lets its thread end.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    Api api = Calls.getApi(apiUrl, lastPage);

                    Api finalApi = api;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            // A stale result from an earlier binding returns here before touching
                            // the views or the paging state.
                            if (generation != mBindGeneration) return;
                            isLoading = false;
                            // A page is applied only if it exists. For example, with 3 total pages
                            // a request for page 4 falls to the else branch, which removes the
                            // scroll listener so no more pages are asked for; a call that yields
                            // null takes the same branch.
                            if (finalApi != null && finalApi.getPage().getTotalPages() >= lastPage) {
                                if (mRecycler.getLayoutManager() == null) {
                                    WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayout.HORIZONTAL, false);
                                    mRecycler.setLayoutManager(layoutManager);
                                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.programas_adapter_margin)));
                                    mListScrollListener = new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                            try {
                                                totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                                lastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                                // With the threshold of 6, a list of 20 items whose
                                                // last visible position is 14 gives 20 <= 20, so the
                                                // next page is requested; at position 13 it is not.
                                                // isLoading blocks a second request while one is
                                                // pending.
                                                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                                    // End has been reached
                                                    lastPage++;
                                                    new GetProgramas().execute(apiUrl);
                                                }
                                            } catch (Exception ex) {
                                            }
                                        }
                                    };
                                    mRecycler.addOnScrollListener(mListScrollListener);
                                }

                                // The first page of a binding creates the adapter; later pages are
                                // appended to it.
                                if (mRecycler.getAdapter() == null) {
                                    ProgramasItemAdapter adapter = new ProgramasItemAdapter(finalApi.getPage().getItems());
                                    adapter.setHasStableIds(true);
                                    mRecycler.setAdapter(adapter);
                                } else {
                                    ((ProgramasItemAdapter) mRecycler.getAdapter()).addItems(finalApi.getPage().getItems());
                                }
                                // The announced count is the number of items in the carousel.
                                mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements,
                                        mPortada.getTitle() != null ? mPortada.getTitle() : "",
                                        String.valueOf(mRecycler.getAdapter().getItemCount())));
                            } else {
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
     * Poster adapter backed by the list from the first page; later pages are added to that same
     * list.
     */
    class ProgramasItemAdapter extends RecyclerView.Adapter<ProgramasItemAdapter.ProgramasItemViewHolder> {

        private List<Item> mItemList;

        public ProgramasItemAdapter(List<Item> mItemList) {
            this.mItemList = mItemList;
        }

        @NonNull
        @Override
        public ProgramasItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ProgramasItemViewHolder(inflate(R.layout.programas_item_viewholder, parent));
        }

        @Override
        public void onBindViewHolder(@NonNull ProgramasItemViewHolder holder, int position) {
            holder.setData(mItemList.get(position));
        }

        @Override
        public int getItemCount() {
            return mItemList != null ? mItemList.size() : 0;
        }

        /**
         * Appends a page and redraws the whole list; a null page is ignored.
         */
        public void addItems(List<Item> mItemList) {
            if (mItemList != null) {
                this.mItemList.addAll(mItemList);
                notifyDataSetChanged();
            }
        }

        /**
         * Ids are positions, which stay stable because this adapter only appends items.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        class ProgramasItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView mImage;
            private Item mItem;
            private View mPromoCard;
            private TextView mPromoText;

            public ProgramasItemViewHolder(@NonNull View itemView) {
                super(itemView);
                mImage = itemView.findViewById(R.id.image);
                mPromoCard = itemView.findViewById(R.id.promo_card);
                mPromoText = itemView.findViewById(R.id.promo_text);
            }


            /**
             * The poster load is posted to the image view so it runs after layout, when the view's
             * width and height are known and can be passed to the resizer to pick a sized image
             * URL.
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
                    // The badge shows when the item has a promo title, or when the section allows
                    // labels and the item has promo text; for example, an item with only promo
                    // text in a section where isNoLabels is true gets GONE.
                    mPromoCard.setVisibility(item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE);
                    // The promo title takes priority over the promo text.
                    mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());
                    itemView.setOnClickListener(this);
                    itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getTitle()));
                } catch (Exception ex) {
                }
            }

            @Override
            public void onClick(View v) {
                ViewInstrumentation.onClick(v);
                // Opens the programme detail for the bound item; before any bind, nothing happens.
                if (mItem != null && mContext != null) {
                    ((MainActivity) mContext).goDetail(mItem.getId(), "programa", null);
                }
            }

        }
    }


}
