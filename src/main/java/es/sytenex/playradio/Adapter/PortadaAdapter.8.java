package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the cover rows. The holders cast mContext to BaseActivity and MainActivity, so it must be
 * a MainActivity for clicks to work.
 */
public class PortadaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;

    /**
     * A cover row showing one featured item, with image, logo, description and an optional watch
     * button.
     */
    class ColeccionSuperDestacadoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTitle;
        private ImageView mImage, mLogo;
        private CardView mWatch;
        private ProgressBar mWatchProgress;
        private TextView mWatchText;
        private TextView mDescription;
        private Item mItem;

        public ColeccionSuperDestacadoViewHolder(View itemView) {
            super(itemView);
            this.mTitle = itemView.findViewById(R.id.title);
            this.mWatch = itemView.findViewById(R.id.watch);
            this.mWatchProgress = itemView.findViewById(R.id.watch_progress);
            this.mWatchText = itemView.findViewById(R.id.watch_text);
            this.mDescription = itemView.findViewById(R.id.description);
            this.mImage = itemView.findViewById(R.id.image);
            this.mLogo = itemView.findViewById(R.id.logo);
        }

        public void setData(Portada portada) {
            try {
                this.mTitle.setText(portada.getTitle() != null ? portada.getTitle() : "");

                // Without a content URL nothing is loaded, and the row shows only its title.
                if(portada.getUrlContent() != null)
                    new GetColeccionSuperDestacado().execute(portada.getUrlContent());
            } catch (Exception e) {}
        }

        class GetColeccionSuperDestacado {
            public void execute(String urlContent) {
                if (urlContent != null) {
                    // Each load gets its own worker thread. The result is handed back to the main
                    // looper because views may only be touched there.
                    ExecutorService executor = Executors.newSingleThreadExecutor();

                    executor.execute(() -> {
                        Api api = Calls.getApi(urlContent);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            try {
                                if (api != null) {
                                    // Prefers the page's featured item. It falls back to the first
                                    // collection item, and if neither exists the row is collapsed
                                    // below.
                                    if (api.getPage().getItems().get(0).getItemDestacado() != null)
                                        mItem = api.getPage().getItems().get(0).getItemDestacado();
                                    else if (api.getPage().getItems().get(0).getCollectionItems() != null && !api.getPage().getItems().get(0).getCollectionItems().isEmpty())
                                        mItem = api.getPage().getItems().get(0).getCollectionItems().get(0);

                                    if (mItem != null) {
                                        mDescription.setText(mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getTitle() : mItem.getDescription());

                                        // Runs after the view is laid out, so getWidth() and
                                        // getHeight() give the measured size used to request a
                                        // resized image. Before layout they would be zero.
                                        mImage.post(() -> {
                                            try {
                                                if(mItem.getLastMultimedia() != null) {
                                                    RTVEAudioGlide.with(mContext)
                                                            .load(ResizerUtils.getUrlResizer(
                                                                    mContext,
                                                                    String.format(String.format("http://img.broadcaster.example/v/%s", mItem.getLastMultimedia().getId()), mItem.getId()),
                                                                    mImage.getWidth(), mImage.getHeight()))
                                                            .into(mImage);
                                                } else {
                                                    RTVEAudioGlide.with(mContext)
                                                            .load(ResizerUtils.getUrlResizer(
                                                                    mContext,
                                                                    String.format("http://img.broadcaster.example/p/%s?imgProgApi=imgBackground", mItem.getId()),
                                                                    mImage.getWidth(), mImage.getHeight()))
                                                            .into(mImage);
                                                }
                                            } catch (Exception e) {}
                                        });

                                        // Posted for the same reason as the image: the logo is
                                        // resized to its measured width.
                                        mLogo.post(() -> {
                                            try {
                                                RTVEAudioGlide.with(mContext)
                                                        .load(ResizerUtils.getUrlResizerWidth(
                                                                mContext,
                                                                String.format("http://img.broadcaster.example/p/%s?imgProgApi=logo", mItem.getId()),
                                                                mLogo.getWidth()))
                                                        .into(mLogo);
                                            } catch (Exception e) {}
                                        });

                                        try {
                                            mImage.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getTitle() : mItem.getDescription()));
                                        } catch (Exception e) {}
                                        // The holder handles clicks for both the image and the
                                        // watch button, and tells them apart by view id in
                                        // onClick.
                                        mImage.setOnClickListener(ColeccionSuperDestacadoViewHolder.this);

                                        if (mItem.getLastMultimedia() != null) {
                                            try {
                                                mWatch.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), mItem.getLastMultimedia().getTitle()));
                                            } catch (Exception e) {}
                                            mWatch.setVisibility(View.VISIBLE);
                                            // Subtype 132511 marks a trailer
                                            mWatchText.setText(mItem.getLastMultimedia().getSubType() != null && 132511 == mItem.getLastMultimedia().getSubType().getId() ? R.string.watch_trailer : R.string.watch_now);
                                            // The watch button's progress bar is always drawn full
                                            // here.
                                            mWatchProgress.setProgress(100);
                                            mWatch.setOnClickListener(ColeccionSuperDestacadoViewHolder.this);
                                        } else {
                                            // Without a last multimedia there is nothing to play,
                                            // so the watch button is hidden.
                                            mWatch.setVisibility(View.GONE);
                                        }
                                    } else {
                                        goneHolder();
                                    }
                                } else {
                                    goneHolder();
                                }
                            } catch (Exception e) {}
                        });
                    });
                }
            }
        }

        /**
         * Collapses the row to a height of one pixel instead of removing it from the adapter.
         * Positions of the other rows stay unchanged.
         */
        private void goneHolder() {
            try {
                ViewGroup.LayoutParams itemLayoutParams = itemView.getLayoutParams();
                itemLayoutParams.height = 1;
                itemView.setLayoutParams(itemLayoutParams);
            } catch (Exception e) {}
        }

        @Override
        public void onClick(View view) {
            // mItem is set only by a finished load, so clicks before then do nothing.
            if(mItem != null && mContext != null) {
                if (R.id.image == view.getId()) {
                    // The image plays the video directly only when the item is a video with a last
                    // multimedia. Any other item opens the detail screen, using the multimedia's
                    // id, type and subtype when present.
                    if (mItem.getLastMultimedia() != null && "video".equals(mItem.getContentType())) {
                        // Playback goes to the cast device when one is connected, otherwise to the
                        // local player. This cast applies to the watch button too and requires
                        // mContext to be a BaseActivity.
                        if (((BaseActivity) mContext).isCastConnected()) {
                            CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
                        } else {
                            PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
                        }
                    } else {
                        ((MainActivity) mContext).goDetail(
                                mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getId() : mItem.getId(),
                                mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getContentType() : mItem.getContentType(),
                                mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getSubType() : null);
                    }
                } else if (R.id.watch == view.getId() && mItem.getLastMultimedia() != null) {
                    if (((BaseActivity) mContext).isCastConnected()) {
                        CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
                    } else {
                        PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
                    }
                }
            }
        }
    }

    /**
     * A titled horizontal carousel of video posters that loads further pages as the user scrolls.
     */
    class VideoPosterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTitle;
        private RecyclerView mRecycler;
        private RecyclerView.OnScrollListener mListScrollListener;
        private Portada mPortada;

        private boolean isLoading;
        /**
         * lastPage is the 1-based page requested next. It is incremented before each follow-up
         * request.
         */
        private int visibleThreshold = 6, lastVisibleItem, totalItemCount, lastPage = 1;

        public VideoPosterViewHolder(View itemView) {
            super(itemView);
            this.mTitle = itemView.findViewById(R.id.title);
            this.mRecycler = itemView.findViewById(R.id.recycler);
        }

        /**
         * Tapping the title opens the full list for this row's content URL.
         */
        public void setData(Portada portada) {
            try {
                this.mPortada = portada;
                this.mTitle.setText(portada.getTitle());
                this.mTitle.setOnClickListener(this);

                // Holders are recycled across rows. Clearing the previous row's list and listener
                // and resetting lastPage keeps pages from an old Portada out of the new one.
                resetList();

                if(portada.getUrlContent() != null)
                    new GetVideoPosterItems().execute(portada.getUrlContent());
            } catch (Exception e) {}
        }

        /**
         * Undoes everything the load callback installs, so the next first-page load rebuilds it
         * for the current row.
         */
        private void resetList() {
            try {
                if (mListScrollListener != null)
                    mRecycler.removeOnScrollListener(mListScrollListener);
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++)
                        mRecycler.removeItemDecorationAt(i);
                }
                mListScrollListener = null;
                lastPage = 1;
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } catch (Exception e) {}
        }

        class GetVideoPosterItems {
            public void execute(String urlContent) {
                if (urlContent != null) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();

                    executor.execute(() -> {
                        // isLoading is raised on the worker thread and cleared on the main thread.
                        // For that whole span, scroll events do not start another page.
                        isLoading = true;
                        Api api = Calls.getApi(urlContent, lastPage);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            try {
                                isLoading = false;
                                // A page number beyond getTotalPages() means the list is
                                // exhausted. The else branch then detaches the scroll listener so
                                // no further pages are requested.
                                if (api != null && api.getPage().getTotalPages() >= lastPage) {
                                    // The layout manager, margin decoration and scroll listener
                                    // are created only on the first successful load after
                                    // resetList(). Later pages just append to the adapter.
                                    if (mRecycler.getLayoutManager() == null) {
                                        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(mLayoutManager);
                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.programas_adapter_margin)));

                                        mListScrollListener = new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                try {
                                                    totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                                    lastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                                    // Fetches the next page once the end is within
                                                    // visibleThreshold items. For example, with 20 items
                                                    // loaded and item 14 the last one visible, 20 <= 14
                                                    // + 6, so page lastPage + 1 is requested. isLoading
                                                    // stops repeat requests while a page is still in
                                                    // flight.
                                                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                                        lastPage++;
                                                        new GetVideoPosterItems().execute(urlContent);
                                                    }
                                                } catch (Exception e) {}
                                            }
                                        };
                                        mRecycler.addOnScrollListener(mListScrollListener);
                                    }

                                    // The first page becomes the backing list of a new adapter.
                                    // Later pages are appended to that same list through
                                    // addItems().
                                    if(mRecycler.getAdapter() == null) {
                                        VideoPosterAdapter adapter = new VideoPosterAdapter(api.getPage().getItems());
                                        adapter.setHasStableIds(true);
                                        mRecycler.setAdapter(adapter);
                                    } else {
                                        ((VideoPosterAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                                    }

                                    // The carousel description combines the row title, or an empty
                                    // string when there is none, with the item count of the page
                                    // just loaded.
                                    mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements,
                                            mPortada.getTitle() != null ? mPortada.getTitle() : "",
                                            String.valueOf(api.getPage().getItems().size())));

                                } else if (mListScrollListener != null) {
                                    mRecycler.removeOnScrollListener(mListScrollListener);
                                }
                            } catch (Exception e) {}
                        });
                    });
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (mPortada != null && mPortada.getUrlContent() != null)
                ((MainActivity) mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 3);
        }

        /**
         * Appends pages into the list it was created with, which is the first page's item list.
         */
        class VideoPosterAdapter extends RecyclerView.Adapter<VideoPosterAdapter.VideoPosterItemViewHolder> {
            private List<Item> mItemList;

            public VideoPosterAdapter(List<Item> list) {
                mItemList = list;
            }

            @NonNull
            @Override
            public VideoPosterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new VideoPosterItemViewHolder(inflate(R.layout.video_poster_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(@NonNull VideoPosterItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                return mItemList != null ? mItemList.size() : 0;
            }

            /**
             * A null page leaves the list unchanged.
             */
            public void addItems(List<Item> list) {
                if (list != null) {
                    mItemList.addAll(list);
                    notifyDataSetChanged();
                }
            }

            /**
             * Ids are the adapter positions. addItems() only appends, so an item already shown
             * keeps its id when a page arrives.
             */
            @Override
            public long getItemId(int position) {
                return position;
            }

            class VideoPosterItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                private Item mItem;
                private ImageView mImage;
                private View mPromoCard;
                private TextView mPromoText;

                public VideoPosterItemViewHolder(View itemView) {
                    super(itemView);
                    this.mImage = itemView.findViewById(R.id.image);
                    this.mPromoCard = itemView.findViewById(R.id.promo_card);
                    this.mPromoText = itemView.findViewById(R.id.promo_text);

                }

                /**
                 * mItem keeps the bound item so the click handler can look up its video.
                 */
                public void setData(Item item) {
                    try {
                        mItem = item;

                        // Posted so the poster is requested at the view's laid-out size.
                        mImage.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/v/%s/vertical", item.getId()), mImage.getWidth(), mImage.getHeight()))
                                        .into(mImage);
                            }catch (Exception e) {}
                        });

                        // The promo card is shown when a promo title exists. It is also shown when
                        // promo text exists and the row does not suppress labels. The label text
                        // prefers the title over the promo text.
                        mPromoCard.setVisibility(item.getPromoTitle() == null && (mPortada.isNoLabels() || item.getPromoText() == null) ? View.GONE : View.VISIBLE);
                        mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());

                        try {
                            itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getTitle()));
                        } catch (Exception e) {}
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {}
                }

                /**
                 * Se obtienen los datos del video y el programa. Si es un video asociado se carga el detalle.
                 * Se prepara el intent para el player
                 */
                @Override
                public void onClick(View view) {
                    if (mItem != null && mContext != null) {
                        // Calls.getVideo and Calls.getProgram are run on a new thread, off the
                        // main thread. Nothing happens if the video lookup returns null.
                        new Thread(() -> {
                            try {
                                Item FilteredVideoOtt = Calls.getVideo(mItem.getId());
                                if (FilteredVideoOtt != null) {
                                    // Subtype 130734 marks an associated video
                                    if (FilteredVideoOtt.getSubType() != null && 130734 == FilteredVideoOtt.getSubType().getId()) {
                                        ((MainActivity) mContext).goDetail(FilteredVideoOtt.getId(), "video", FilteredVideoOtt.getSubType());
                                    } else {
                                        // The program of the video is looked up so the player gets
                                        // both the program and the video.
                                        Item FilteredProgramOtt = Calls.getProgram(FilteredVideoOtt.getProgramIdByProgramRef());
                                        if (((BaseActivity) mContext).isCastConnected()) {
                                            CastLauncherUtils.prepareOttAndLaunchVodVideo(mContext, FilteredProgramOtt, null, FilteredVideoOtt, 0);
                                        } else {
                                            PlayerLauncherUtils.prepareOttAndLaunchVodVideo(mContext, FilteredProgramOtt, null, null, null, -1, FilteredVideoOtt);
                                        }
                                    }
                                }
                            } catch (Exception e) {}
                        }).start();
                    }
                }
            }
        }
    }
}
