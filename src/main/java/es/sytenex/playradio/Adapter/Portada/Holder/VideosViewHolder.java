/*
 * Binds one front-page section to a title and a horizontal, paged carousel of video items. setData
 * clears the carousel through resetList and starts GetVideos, which fetches page lastPage on a
 * shared thread pool and applies the result on the main thread. The first successful page sets up
 * the layout manager, margin decoration, scroll listener and adapter, and later pages are appended
 * to the same adapter. The scroll listener asks for the next page when the last visible item comes
 * within visibleThreshold of the end, and isLoading keeps requests from overlapping. mGeneration,
 * raised on each reset, makes results from a previous binding be discarded.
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

public class VideosViewHolder extends RecyclerView.ViewHolder {

    /**
     * One pool shared by every instance. Its idle threads are reused across requests instead of
     * creating a thread per call.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private Context mContext;
    /**
     * Raised by resetList. Each request captures it and drops its response if a rebind has changed
     * it since.
     */
    private int mGeneration;

    private TextView mTitle;
    private RecyclerView mRecycler;

    /**
     * A next page is requested when the item count is at most the last visible position plus this
     * value. With 20 items, the load triggers once position 14 is visible, since 20 <= 14 + 6.
     */
    private int visibleThreshold = 6;
    private int lastVisibleItem, totalItemCount;
    private boolean isLoading;
    private RecyclerView.OnScrollListener mListScrollListener;
    /**
     * The page number the next request asks for. It starts at 1 and is set back to 1 on each bind.
     */
    private int lastPage = 1;

    public VideosViewHolder(View itemView, final Context context) {
        super(itemView);
        mContext = context;


        mTitle = itemView.findViewById(R.id.title);

        mRecycler = itemView.findViewById(R.id.recycler);

    }

    private View inflate(int id, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(id, parent, false);
    }

    public void setData(final Portada portada) {
        try {
            mTitle.setText(portada.getTitle());

            // Recycler
            resetList();

            if (portada.getUrlContent() != null) {
                new GetVideos().execute(portada.getUrlContent());
            }
        } catch (Exception ignore) {
        }

    }

    /**
     * Raises the generation and clears isLoading, so the new binding can load even while an old
     * request is still running. It also drops the scroll listener and paging state, so nothing
     * from the previous section survives.
     */
    private void resetList() {
        try {
            mGeneration++;
            isLoading = false;
            if (mListScrollListener != null) {
                mRecycler.removeOnScrollListener(mListScrollListener);
            }
            if (mRecycler.getItemDecorationCount() != 0) {
                for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                    mRecycler.removeItemDecorationAt(i);
                }
            }
            mListScrollListener = null;
            lastPage = 1;
            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);
        } catch (Exception ignore) {
        }
    }

    class GetVideos {

        public void execute(final String urlContent){
            if(urlContent != null){
                final int generation = mGeneration;
                // The page is read on the main thread before the request is queued, so later
                // increments of lastPage do not change what this request fetches.
                final int page = lastPage;
                // Set and cleared on the main thread. onScrolled checks
                // it so scrolling does not start another request while one is running.
                isLoading = true;
                sExecutor.execute(() -> {
                    Api api = Calls.getApi(urlContent, page);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try{
                            // Stale results are dropped before isLoading is touched, so they
                            // cannot clear the flag for the current binding's request.
                            if (generation != mGeneration) {
                                return;
                            }
                            isLoading = false;
                            // A missing response, or a page beyond the reported total, ends paging
                            // by removing the listener. For example, with 3 total pages, scrolling
                            // raises lastPage to 4, that response is ignored and no more requests
                            // start.
                            if(api == null || api.getPage().getTotalPages() < lastPage){
                                if (mListScrollListener != null) {
                                    mRecycler.removeOnScrollListener(mListScrollListener);
                                }
                                return;
                            }
                            // A null layout manager means this is the first page of the current
                            // binding, so the one-time setup happens here.
                            if (mRecycler.getLayoutManager() == null) {
                                WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                                mRecycler.setLayoutManager(llm);

                                mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.videos_adapter_margin)));

                                mListScrollListener = new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        try {
                                            // Both counts are read from the current layout manager
                                            // on each scroll. The cast is valid because the
                                            // manager installed above is a
                                            // WrapContentLinearLayoutManager.
                                            totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                            lastVisibleItem = ((WrapContentLinearLayoutManager)mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                            if (!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                                                // Incremented before the request, which reads
                                                // lastPage when it is started.
                                                lastPage++;
                                                new GetVideos().execute(urlContent);
                                            }
                                        } catch (Exception ignore) {
                                        }
                                    }
                                };
                                mRecycler.addOnScrollListener(mListScrollListener);
                            }
                            // The first page creates the adapter. Later pages append to it, so
                            // positions already shown keep their ids.
                            if (mRecycler.getAdapter() == null) {
                                VideosItemAdapter itemAdapter = new VideosItemAdapter(api.getPage().getItems());
                                itemAdapter.setHasStableIds(true);
                                mRecycler.setAdapter(itemAdapter);
                            } else {
                                ((VideosItemAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                            }
                        }catch (Exception ignore){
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

        @Override
        public VideosItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new VideosItemViewHolder(inflate(R.layout.videos_item_viewholder, parent));
        }

        @Override
        public void onBindViewHolder(VideosItemViewHolder holder, int position) {
            holder.setData(mApiItems.get(position));
        }

        @Override
        public int getItemCount() {
            // A page with no item list shows as an empty carousel instead of failing.
            return mApiItems != null ? mApiItems.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id. This stays valid here because pages are only ever
            // appended at the end.
            return position;
        }

        /**
         * Appends into the same list object that came with the first page, so that list must
         * accept additions. notifyDataSetChanged then rebinds every visible item.
         */
        public void addItems(List<Item> itemList){
            if(itemList != null){
                mApiItems.addAll(itemList);
                notifyDataSetChanged();
            }
        }

        class VideosItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView mTitle;
            private ImageView mImage;
            private Item mItem;
            private TextView mSubtitle;

            public VideosItemViewHolder(View itemView) {
                super(itemView);
                mTitle = itemView.findViewById(R.id.title);
                mImage = itemView.findViewById(R.id.image);
                mSubtitle = itemView.findViewById(R.id.subtitle);


            }

            /**
             * The program title goes on the main line and the item title on the subtitle line. A
             * missing program info shows an empty title.
             */
            public void setData(Item item) {
                try{
                    mItem = item;

                    mTitle.setText(item.getProgramInfo() != null ? item.getProgramInfo().getTitle() : "");
                    mSubtitle.setText(item.getTitle());
                    // Posted so the image view has been laid out and reports its real size to the
                    // resizer, instead of 0 before layout.
                    mImage.post(() -> {
                        try{
                            RTVEAudioGlide
                                    .with(mContext)
                                    .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/v/%s",  item.getId()), mImage.getWidth(), mImage.getHeight()))
                                    .into(mImage);
                        }catch (Exception ignore){}
                    });
                    try{
                        // Kept in its own try so a formatting failure still lets the click
                        // listener below be attached.
                        itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open_of), item.getTitle(), item.getProgramInfo() != null ? item.getProgramInfo().getTitle() : ""));
                    }catch (Exception ignore){}
                    itemView.setOnClickListener(this);
                }catch (Exception ignore){
                }
            }

            @Override
            public void onClick(View view) {
                ViewInstrumentation.onClick(view);
                // mContext is cast to BaseActivity with no check, so the holder must be built with
                // such an activity.
                if (mItem != null && mContext != null) {
                    // Every item here is treated as a video and opened by id, either on the cast
                    // session or in the local player.
                    if(((BaseActivity) mContext).isCastConnected()) {
                        CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mItem.getId());
                    }else {
                        PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mItem.getId());
                    }
                }
            }
        }
    }
}
