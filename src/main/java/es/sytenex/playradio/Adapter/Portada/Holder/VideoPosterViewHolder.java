/*
 * Shows a home-screen section as a horizontal carousel of vertical video posters loaded page by
 * page from the section's content URL. setData resets the inner RecyclerView and, when the section
 * has a URL, starts GetVideoPosterItems. That request calls Calls.getApi on a worker thread and
 * applies the page on the main thread, building the list on the first page and appending
 * afterwards. mRequestGeneration, lastPage and isLoading are shared so that responses from an
 * earlier binding are dropped and scrolling near the end requests one page at a time. Tapping a
 * poster fetches the video on a background thread and either opens a detail screen or starts
 * playback.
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
import es.sytenex.playradio.Player.VodPlayer;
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

public class VideoPosterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private Context mContext;
    private Portada mPortada;
    private TextView mTitle;
    private RecyclerView mRecycler;
    private RecyclerView.OnScrollListener mListScrollListener;
    /**
     * Raised before each request starts and cleared when a response of the current generation
     * reaches the main thread; the scroll listener requests nothing while it is set.
     */
    private boolean isLoading;
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * With 20 posters loaded, a last visible position of 14 gives 20 <= 20 and requests the next
     * page; position 13 does not.
     */
    private int visibleThreshold = 6;
    /**
     * 1-based page index passed to Calls.getApi with the URL; reset to 1 on rebinding and
     * incremented before each further request.
     */
    private int lastPage = 1;
    /**
     * Generation counter bumped by resetList; a response whose captured value differs is dropped.
     */
    private int mRequestGeneration;

    public VideoPosterViewHolder(View itemView, Context context){
        super(itemView);
        mContext = context;
        mTitle =  itemView.findViewById(R.id.title);
        mRecycler = itemView.findViewById(R.id.recycler);
    }

    private View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    /**
     * resetList runs before the request so it captures the new generation and starts at page 1;
     * with no content URL the carousel stays empty and nothing is requested.
     */
    public void setData(Portada portada){
        try {
            mPortada = portada;
            mTitle.setText(portada.getTitle());
            mTitle.setOnClickListener(this);
            resetList();
            if(mPortada.getUrlContent() != null){
                new GetVideoPosterItems().execute(mPortada.getUrlContent());
            }
        }catch (Exception e){}
    }

    private void resetList(){
        try {

            if(mListScrollListener != null){
                mRecycler.removeOnScrollListener(mListScrollListener);
            }

            if(mRecycler.getItemDecorationCount() !=0){
                for (int i=0;i<mRecycler.getItemDecorationCount();i++){
                    mRecycler.removeItemDecorationAt(i);
                }
            }

            mListScrollListener = null;
            lastPage = 1;
            // Any response still in flight from the previous binding now fails the generation
            // check.
            mRequestGeneration++;
            // With no layout manager or adapter, the next applied response takes the first-page
            // branch that rebuilds them.
            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);

        }catch (Exception e){}
    }

    @Override
    public void onClick(View v) {
        ViewInstrumentation.onClick(v);
        // Opens the view-all screen only when the section has a URL; mContext must be a
        // MainActivity.
        if(mPortada != null && mPortada.getUrlContent() != null){
            ((MainActivity)mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 3);
        }
    }

    class GetVideoPosterItems {

        public void execute(String url){

            // A null URL returns without changing isLoading.
            if(url != null){
                final int generation = mRequestGeneration;
                // Set on the calling thread, so it is raised before the executor starts the task.
                isLoading = true;
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {

                    // lastPage is read when the worker runs, not when execute was called.
                    Api api = Calls.getApi(url, lastPage);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        try {

                            // A stale result returns before clearing isLoading or touching any
                            // view.
                            if(generation != mRequestGeneration){
                                return;
                            }

                            // Cleared before the page is applied, so an exception below still
                            // leaves paging able to continue.
                            isLoading = false;

                            // The page is applied only while lastPage is within the reported
                            // total; e.g. total 2 and lastPage 3 go to the else branch.
                            if(api != null && api.getPage().getTotalPages() >= lastPage){

                                // First page since the reset: sets up the horizontal layout
                                // manager, one margin decoration and the paging listener, which
                                // reuses this same URL for every later page.
                                if(mRecycler.getLayoutManager() == null){

                                    RecyclerView.LayoutManager manager = new WrapContentLinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL, false);
                                    mRecycler.setLayoutManager(manager);
                                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.programas_adapter_margin)));
                                    mListScrollListener = new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                            try {
                                                totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                                lastVisibleItem = ((WrapContentLinearLayoutManager)mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                                    lastPage++;
                                                    new GetVideoPosterItems().execute(url);
                                                }
                                            }catch (Exception e){}

                                        }
                                    };
                                    mRecycler.addOnScrollListener(mListScrollListener);

                                }

                                // The first page's list becomes the backing list; later pages are
                                // appended into it.
                                if(mRecycler.getAdapter() == null){
                                    VideoPosterAdapter adapterItem = new VideoPosterAdapter(api.getPage().getItems());
                                    adapterItem.setHasStableIds(true);
                                    mRecycler.setAdapter(adapterItem);
                                }else{
                                    ((VideoPosterAdapter)mRecycler.getAdapter()).addItems(api.getPage().getItems());
                                }

                                // The announced count is the number of items in the carousel.
                                mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements,
                                        mPortada.getTitle() != null ? mPortada.getTitle() : "", String.valueOf(mRecycler.getAdapter().getItemCount())));

                            }else{

                                // No further page or a missing response: removing the listener
                                // stops page requests until a later binding builds a new one; the
                                // row itself is never hidden here.
                                if(mListScrollListener != null){
                                    mRecycler.removeOnScrollListener(mListScrollListener);
                                }

                            }
                        }catch (Exception e){}
                    });
                });
                // The executor's thread ends once the single submitted task has run.
                executor.shutdown();
            }
        }
    }

    /**
     * Adapter over an item list that only grows by appending, with positions used as stable ids.
     */
    class VideoPosterAdapter extends RecyclerView.Adapter<VideoPosterAdapter.VideoPosterItemViewHolder> {

        private List<Item> mItemList;

        public VideoPosterAdapter(List<Item> itemList) {
            mItemList = itemList;
        }

        @NonNull
        @Override
        public VideoPosterItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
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

        class VideoPosterItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            private Item mItem;
            private ImageView mImage;
            private View mPromoCard;
            private TextView mPromoText;

            public VideoPosterItemViewHolder(@NonNull View itemView) {
                super(itemView);
                mImage = itemView.findViewById(R.id.image);
                mPromoCard = itemView.findViewById(R.id.promo_card);
                mPromoText = itemView.findViewById(R.id.promo_text);
            }

            /**
             * The poster is loaded after layout so the view's measured width and height size the
             * image request; the image and accessibility steps have their own guards, so a failure
             * there leaves the rest bound.
             */
            public void setData(Item item){
                try {
                    mItem = item;
                    mImage.post(() -> {
                        try{
                            RTVEAudioGlide.with(mContext)
                                    .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/v/%s/vertical", item.getId()), mImage.getWidth(), mImage.getHeight()))
                                    .into(mImage);
                        }catch (Exception e){}
                    });
                    // The label shows when the item has a promo title, or has promo text and the
                    // section does not disable labels; e.g. promo text alone in a section where
                    // isNoLabels is true gives GONE.
                    mPromoCard.setVisibility(item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE);
                    // The promo title wins over the promo text when both are present.
                    mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());
                    try {
                        itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getTitle()));
                    }catch (Exception e){}

                    itemView.setOnClickListener(this);
                }catch (Exception e){}
            }

            @Override
            public void onClick(View v) {
                ViewInstrumentation.onClick(v);
                // The network calls run on a new thread; only the detail navigation is posted back
                // to the main thread, while both launcher calls are made from that worker thread.
                if(mItem != null && mContext != null){

                    // Network calls run off the main thread
                    new Thread(() -> {
                        try {
                            Item response = Calls.getVideo(mItem.getId());
                            if(response != null){
                                // Videos whose subtype id equals 130734 open the detail screen;
                                // the others fetch their program by reference id and play on the
                                // cast device when connected, otherwise locally with no playlist.
                                if (response.getSubType() != null && 130734 == response.getSubType().getId()){
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        try {
                                            ((MainActivity)mContext).goDetail(response.getId(), "video", response.getSubType());
                                        }catch (Exception e){ }
                                    });
                                }else{
                                    Item program = Calls.getProgram(response.getProgramIdByProgramRef());
                                    if (((BaseActivity) mContext).isCastConnected()) {
                                        CastLauncherUtils.prepareOttAndLaunchVodVideo(mContext, program, null, response, 0);
                                    } else {
                                        PlayerLauncherUtils.prepareOttAndLaunchVodVideo(mContext, program, null, null, null, VodPlayer.PLAYLIST_TYPE_NONE, response);
                                    }
                                }
                            }
                        }catch (Exception e){ }
                    }).start();

                }
            }

        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the id.
            return position;
        }

        /**
         * Appends into the list given to the constructor and redraws every row; a null list is
         * ignored.
         */
        public void addItems(List<Item> items){
            if(items != null){
                mItemList.addAll(items);
                notifyDataSetChanged();
            }
        }

    }

}
