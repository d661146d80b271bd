/*
 * Shows a home-screen row of the signed-in user's listening history as a horizontal carousel that
 * loads more pages as it scrolls. setData stores the section and resets the inner RecyclerView.
 * Then, if GigyaUtils reports a login and the saved ID token check succeeds, it starts
 * GetSeguirEscuchando, which fetches one history page on a worker thread and applies it on the
 * main thread. The first applied page builds the list and later pages are appended to it.
 * mRequestId, lastPage and isLoading are shared by these steps. The row is collapsed when there is
 * no login, the token check fails or the first page is null.
 */
package es.sytenex.playradio.Adapter.Portada.Holder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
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
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SeguirEscuchandoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    /**
     * Cast to MainActivity for the title click and to BaseActivity for item clicks, so it must be
     * an instance of those activities.
     */
    private Context mContext;
    private Portada mPortada;
    private TextView mTitle;
    private RecyclerView mRecycler;
    private RecyclerView.OnScrollListener mListScrollListener;
    /**
     * True from the start of a page request until its response has been applied on the main
     * thread; the scroll listener asks for no new page while it is set.
     */
    private boolean isLoading;
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * Paging starts when the last visible position is within this many items of the count; e.g.
     * with 10 items loaded and position 4 last visible, 10 <= 4 + 6 requests page 2, while
     * position 3 gives 10 > 9 and does not.
     */
    private int visibleThreshold = 6;
    /**
     * 1-based page index sent to Calls.getHistoric; the scroll listener increments it before each
     * further request and resetList sets it back to 1.
     */
    private int lastPage = 1;
    /**
     * Generation counter bumped by resetList; each request captures it, and its result is
     * discarded if the holder has been reset since.
     */
    private int mRequestId;

    public SeguirEscuchandoViewHolder(View itemView, Context context){
        super(itemView);
        mContext = context;
        mTitle =  itemView.findViewById(R.id.title);
        mRecycler = itemView.findViewById(R.id.recycler);
    }

    private View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    /**
     * Collapses the row to 1 pixel high instead of changing its visibility; any exception, such as
     * null layout params, is swallowed and leaves the row as it was.
     */
    private void goneHolder(){
        try {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = 1;
            itemView.setLayoutParams(params);
        }catch (Exception e){}
    }

    /**
     * Restores the wrap-content height, so a reused holder that was collapsed before shows again
     * once data arrives.
     */
    private void visibleHolder(){
        try {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setLayoutParams(params);
        }catch (Exception e){}
    }

    /**
     * resetList must come before the request so the new request captures the incremented
     * mRequestId and starts from page 1 with no adapter.
     */
    public void setData(Portada portada){
        try {
            mPortada = portada;
            mTitle.setText(portada.getTitle());
            mTitle.setOnClickListener(this);
            resetList();
            requestSeguirEscuchando();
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

            // A ProgramaItemAdapter is removed from VideoDownloadSingleton's active-download
            // listeners before the adapter is dropped below.
            if(mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof ProgramaItemAdapter){
                VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener((VideoActiveDownloadListener) mRecycler.getAdapter());
            }

            mListScrollListener = null;
            lastPage = 1;
            // Any response still in flight from the previous binding now fails the requestId
            // check.
            mRequestId++;
            // With no layout manager or adapter, the next applied response takes the first-page
            // branch that rebuilds both.
            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);
        }catch (Exception e){}
    }

    private void requestSeguirEscuchando(){
        // Each page, first or later, goes through this login and token check; isLoading is raised
        // before the asynchronous token check so scrolling cannot start a second request
        // meanwhile.
        if(GigyaUtils.isLogin()){
            isLoading = true;
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    new GetSeguirEscuchando().execute();
                }

                @Override
                public void onError() {
                    // A failed token check clears the flag and collapses the row, even when
                    // earlier pages are already shown.
                    isLoading = false;
                    goneHolder();
                }
            });
        }else{
            goneHolder();
        }
    }

    @Override
    public void onClick(View v) {
        ViewInstrumentation.onClick(v);
        if(mPortada != null){
            ((MainActivity)mContext).goKeepListeningFragment(mPortada.getTitle());
        }
    }

    /**
     * Each call runs one history request: a new single-thread executor makes the network call and
     * posts the result to the main looper, where all view work happens.
     */
    class GetSeguirEscuchando {

        public void execute(){
            final int requestId = mRequestId;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {

                // lastPage is read when the worker runs, not when execute was called.
                Api api = Calls.getHistoric(lastPage);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {

                    // A response from before the last resetList is ignored without touching the
                    // views or isLoading.
                    if(requestId != mRequestId){
                        return;
                    }

                    try {

                        // Only a missing first page collapses the row; a missing later page keeps
                        // what is already loaded visible.
                        if(api == null && 1 == lastPage){
                            goneHolder();
                        }else{
                            visibleHolder();
                        }

                        // A page is applied only while lastPage does not exceed the reported
                        // total; e.g. with 3 total pages, page 4 falls to the else branch.
                        if(api != null && api.getPage().getTotalPages() >= lastPage){

                            // First page since the reset: builds the horizontal layout manager,
                            // one margin decoration and the paging scroll listener.
                            if(mRecycler.getLayoutManager() == null){

                                RecyclerView.LayoutManager manager = new WrapContentLinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL, false);

                                mRecycler.setLayoutManager(manager);
                                mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.recomendaciones_adapter_margin)));

                                mListScrollListener = new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                        try {
                                            totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                            lastVisibleItem = ((WrapContentLinearLayoutManager)mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                            if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                                lastPage++;
                                                requestSeguirEscuchando();
                                            }
                                        }catch (Exception e){}

                                    }
                                };

                                mRecycler.addOnScrollListener(mListScrollListener);
                            }

                            // The first page's item list becomes the adapter's backing list; later
                            // pages are appended into that same list.
                            if(mRecycler.getAdapter() == null){
                                SeguirEscuchandoAdapter adapterItem = new SeguirEscuchandoAdapter(api.getPage().getItems());
                                adapterItem.setHasStableIds(true);
                                mRecycler.setAdapter(adapterItem);
                            }else{
                                ((SeguirEscuchandoAdapter)mRecycler.getAdapter()).addItems(api.getPage().getItems());
                            }

                            // The spoken count is the number of items in the carousel.
                            mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements,
                                    mPortada.getTitle() != null ? mPortada.getTitle() : "", String.valueOf(mRecycler.getAdapter().getItemCount())));

                        }else{

                            // No further page or a failed page: removing the listener ends paging
                            // until a later binding builds a new one.
                            if(mListScrollListener != null){
                                mRecycler.removeOnScrollListener(mListScrollListener);
                            }

                        }

                    }catch (Exception e){}

                    // Placed after the try block, so an exception while applying the page still
                    // clears the flag.
                    isLoading = false;

                });

            });
            // The already submitted task still runs; the executor's thread ends after it.
            executor.shutdown();
        }
    }

    /**
     * Adapter over an item list that only grows by appending, which keeps each position's item
     * fixed.
     */
    class SeguirEscuchandoAdapter extends RecyclerView.Adapter<SeguirEscuchandoAdapter.SeguirEscuchandoItemViewHolder> {

        private List<Item> mItemList;

        public SeguirEscuchandoAdapter(List<Item> itemList) {
            mItemList = itemList;
        }

        @NonNull
        @Override
        public SeguirEscuchandoItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SeguirEscuchandoItemViewHolder(inflate(R.layout.seguir_escuchando_item_viewholder, parent));
        }

        @Override
        public void onBindViewHolder(@NonNull SeguirEscuchandoItemViewHolder holder, int position) {
            holder.setData(mItemList.get(position));
        }

        @Override
        public int getItemCount() {
            return mItemList != null ? mItemList.size() : 0;
        }

        class SeguirEscuchandoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            private Item mItem;
            private ImageView mImage;
            private ProgressBar mProgress;
            private TextView mTitle;
            private TextView mSubtitle;

            public SeguirEscuchandoItemViewHolder(@NonNull View itemView) {
                super(itemView);
                mImage = itemView.findViewById(R.id.image);
                mProgress = itemView.findViewById(R.id.progress);
                mTitle = itemView.findViewById(R.id.title);
                mImage = itemView.findViewById(R.id.image);
                mSubtitle = itemView.findViewById(R.id.subtitle);
            }

            /**
             * Title comes from the program info, or is empty without one, and the subtitle is the
             * item title; the image, progress and accessibility steps each have their own guard so
             * a failure there leaves the rest bound.
             */
            public void setData(Item item){
                try {
                    mItem = item;

                    mTitle.setText(mItem.getProgramInfo() != null ? mItem.getProgramInfo().getTitle() : "");
                    mSubtitle.setText(mItem.getTitle());

                    // Posted so the image view has been laid out and its width and height are
                    // known for the resized URL; if the item image fails, the fallback built from
                    // the program id is loaded, both center-cropped.
                    mImage.post(() -> {
                        try{
                            RTVEAudioGlide.with(mContext)
                                    .load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.media.example/a/%s", item.getId()), mImage.getWidth()))
                                    .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/p/%s?imgProgApi=imgBackground", item.getProgramIdByProgramRef()), mImage.getWidth(), mImage.getHeight())).centerCrop())
                                    .centerCrop()
                                    .into(mImage);
                        }catch (Exception e){}
                    });

                    // Reset first so a reused row shows 0 when the computation below throws, for
                    // example with no media status.
                    mProgress.setProgress(0);
                    try {
                        // Duration is divided by 1000 before the progress is divided by it; e.g.
                        // duration 600000 and progress 150 give 150 / 600 * 100 = 25 percent.
                        long fileSize = item.getDuration() / 1000L;
                        float percent = (item.getMediaStatus().getProgress()) / (float)fileSize * 100;
                        mProgress.setProgress((int) percent);
                    }catch (Exception e){}

                    try {
                        itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_keep_listening_of), item.getTitle(), item.getProgramInfo().getTitle()));
                    }catch (Exception e){}

                    itemView.setOnClickListener(this);
                }catch (Exception e){}
            }

            @Override
            public void onClick(View v) {
                ViewInstrumentation.onClick(v);
                if(mItem != null && mContext != null){
                    // Plays on the cast device when one is connected; otherwise the local player
                    // gets the item together with the whole loaded list.
                    if (((BaseActivity) mContext).isCastConnected()) {
                        CastLauncherUtils.launchVodAudio(mContext, mItem);
                    } else {
                        PlayerLauncherUtils.launchVodAudio(mContext, mItem, mItemList, false, false);
                    }
                }
            }

        }

        /**
         * The position itself is the id, which stays valid because items are only appended.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Appends into the list given to the constructor and redraws every row; a null page list
         * is ignored.
         */
        public void addItems(List<Item> items){
            if(items != null){
                mItemList.addAll(items);
                notifyDataSetChanged();
            }
        }

    }

}
