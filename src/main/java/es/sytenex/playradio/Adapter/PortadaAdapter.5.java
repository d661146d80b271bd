package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.thekhaeng.recyclerviewmargin.LayoutMarginDecoration;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownloadListener;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import java.util.List;
import java.util.concurrent.Executors;

public class PortadaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private Context mContext;
    
    
    
    
    /**
     * This row shows a horizontal, paged carousel of the logged-in user's historic list. It
     * collapses to 1px when there is nothing to show.
     */
    class SeguirEscuchandoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        private int visibleThreshold = 6;
        private RecyclerView mRecycler;
        private int lastPage = 1;
        private int lastVisibleItem, totalItemCount;
        private boolean isLoading;
        private RecyclerView.OnScrollListener mListScrollListener;
        private Portada mPortada;
        private TextView mTitle;
        
        public SeguirEscuchandoViewHolder(View itemView) {
            super(itemView);
            
            
            mTitle = (TextView) itemView.findViewById(R.id.title);
            
            mRecycler = (RecyclerView) itemView.findViewById(R.id.recycler);
            
        }
        
        // Collapses the row to 1px instead of removing it from the list
        private void goneHolder(){
            // getLayoutParams() is null before the view is attached. The catch then swallows the
            // error and the height stays unchanged.
            try {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = 1;
                itemView.setLayoutParams(params);
            }catch (Exception e){}
        }
        
        /**
         * This restores the natural height after goneHolder(), because recycled rows may come back
         * collapsed.
         */
        private void visibleHolder(){
            try {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemView.setLayoutParams(params);
            }catch (Exception e){}
        }
        
        /**
         * Each bind starts from an empty list and reloads the historic list from page 1.
         */
        public void setData(Portada portada) {
            
            try {
                mPortada = portada;
                
                mTitle.setText(portada.getTitle());
                // Tapping the section title opens the full keep-listening screen.
                mTitle.setOnClickListener(this);
                
                resetList();
                requestSeguirEscuchando();
            }catch (Exception e){}
            
        }
        
        
        private void resetList() {
            
            try {
                // The old listener is detached before the field is cleared. Otherwise a recycled
                // row could keep paging its previous list.
                if (mListScrollListener != null) {
                    mRecycler.removeOnScrollListener(mListScrollListener);
                }
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                        mRecycler.removeItemDecorationAt(i);
                    }
                }
                if (mRecycler.getAdapter()!=null && mRecycler.getAdapter() instanceof ProgramaItemAdapter){
                    VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener((VideoActiveDownloadListener)mRecycler.getAdapter());
                }
                // Clearing the listener, page, layout manager and adapter makes the next
                // successful response rebuild the carousel from page 1.
                mListScrollListener = null;
                lastPage = 1;
                
                
                // Nulling the layout manager is what lets the response handler recognise a fresh
                // list.
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            }catch (Exception e){}
            
        }
        
        /**
         * This fetches the page in lastPage, then fills or extends the carousel on the main
         * thread.
         */
        class GetSeguirEscuchando {
            
            public void execute() {
                // The network call runs off the main thread. Every view change is posted back to
                // the main looper, because views may only be touched there.
                Executors.newSingleThreadExecutor().execute(() -> {
                    
                    Api api;
                    api = Calls.getHistoric(lastPage);
                    
                    
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        
                        try {
                            // A null result on the first page collapses the row. A null result on
                            // a later page keeps the row visible with the items already loaded.
                            if (api == null && 1 == lastPage) {
                                goneHolder();
                            }else{
                                visibleHolder();
                            }
                            // Once lastPage passes totalPages, or the call fails, the listener is
                            // detached so scrolling stops asking for more pages. The field still
                            // holds the listener until resetList().
                            if (api == null || api.getPage().getTotalPages() < lastPage) {
                                if (mListScrollListener != null) {
                                    mRecycler.removeOnScrollListener(mListScrollListener);
                                }
                            } else {
                                
                                
                                // A null layout manager marks a list that has not been built since
                                // resetList(). The manager, margin decoration and paging listener
                                // are therefore added once per bind, and later pages skip this
                                // block.
                                if (mRecycler.getLayoutManager() == null) {
                                    WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                    mRecycler.setLayoutManager(layoutManager);
                                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.recomendaciones_adapter_margin)));
                                    
                                    mListScrollListener = new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                            try {
                                                totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                                lastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                                // This loads the next page once the last visible
                                                // position comes within visibleThreshold of the end.
                                                // With 20 items and position 14 visible, 20 <= 14 +
                                                // 6, so page lastPage + 1 is requested. isLoading
                                                // stops a second request while one is pending.
                                                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                                    lastPage++;
                                                    requestSeguirEscuchando();
                                                }
                                            } catch (Exception e) {
                                            }
                                            
                                        }
                                    };
                                    mRecycler.addOnScrollListener(mListScrollListener);
                                    
                                }
                                
                                // The first page's list becomes the adapter's backing list. Later
                                // pages are appended to that same list object through addItems().
                                if (mRecycler.getAdapter() == null) {
                                    SeguirEscuchandoAdapter adapter = new SeguirEscuchandoAdapter(api.getPage().getItems());
                                    adapter.setHasStableIds(true);
                                    mRecycler.setAdapter(adapter);
                                } else {
                                    ((SeguirEscuchandoAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                                }
                                // The count read out is the size of the page just loaded, not the
                                // total shown in the carousel.
                                mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements,(mPortada.getTitle() != null ? mPortada.getTitle() : ""), String.valueOf(api.getPage().getItems().size())));
                                
                            }
                            
                        }catch (Exception e){}
                        
                    });
                    isLoading = false;
                    
                });
            }
            
        }
        
        private void requestSeguirEscuchando() {
            
            // Without a login the row is collapsed and nothing is requested. isLoading is set
            // before the token check, so scroll events cannot start a second request in the
            // meantime.
            if (GigyaUtils.isLogin()){
                isLoading = true;
                GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                    @Override
                    public void onSuccess() {
                        new GetSeguirEscuchando().execute();
                    }
                    
                    @Override
                    public void onError() {
                        // A token failure clears isLoading and collapses the row, so the empty
                        // carousel is not shown.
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
            
            // This requires mContext to be a MainActivity; any other context throws
            // ClassCastException here.
            if (mPortada != null) {
                ((MainActivity) mContext).goKeepListeningFragment(mPortada.getTitle());
            }
            
        }
        
        
        class SeguirEscuchandoAdapter extends RecyclerView.Adapter<SeguirEscuchandoAdapter.SeguirEscuchandoItemViewHolder> {
            
            
            private List<Item> mItemList;
            
            
            public SeguirEscuchandoAdapter(List<Item> list) {
                this.mItemList = list;
                
            }
            
            @Override
            public SeguirEscuchandoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new SeguirEscuchandoItemViewHolder(inflate(R.layout.seguir_escuchando_item_viewholder, parent));
            }
            
            @Override
            public void onBindViewHolder(SeguirEscuchandoItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }
            
            @Override
            public int getItemCount() {
                // This returns 0 when the adapter was built with a null list.
                if (mItemList != null) {
                    return mItemList.size();
                }
                
                return 0;
            }
            
            public void addItems(List<Item> itemList){
                // A null page is ignored. Items are appended to the list the adapter was built
                // with.
                if (itemList!=null){
                    mItemList.addAll(itemList);
                    notifyDataSetChanged();
                }
            }
            
            @Override
            public long getItemId(int position) {
                // Stable ids are the positions themselves. This holds because addItems() only
                // appends and never reorders or removes items.
                return position;
            }
            
            class SeguirEscuchandoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                
                private Item mItem;
                private ImageView mImage;
                private TextView mTitle;
                private TextView mSubtitle;
                private ProgressBar mProgress;
                
                public SeguirEscuchandoItemViewHolder(View itemView) {
                    super(itemView);
                    
                    mImage = itemView.findViewById(R.id.image);
                    mProgress = itemView.findViewById(R.id.progress);
                    mTitle = itemView.findViewById(R.id.title);
                    mImage = itemView.findViewById(R.id.image);
                    mSubtitle = itemView.findViewById(R.id.subtitle);
                    
                }
                
                public void setData(Item item) {
                    try {
                        mItem = item;
                        // Without program info the title is left blank rather than throwing.
                        mTitle.setText(mItem.getProgramInfo() != null ? mItem.getProgramInfo().getTitle() : "");
                        mSubtitle.setText(item.getTitle());
                        
                        
                        // Posting defers loading until the image view has been laid out. Before
                        // layout, getWidth() and getHeight() return 0 and the resized URL would
                        // carry no size.
                        mImage.post(() -> {
                            
                            
                            try {
                                
                                // If the item image fails, the program background image is loaded
                                // instead.
                                RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.broadcaster.example/a/%s", item.getId()), mImage.getWidth()))
                                        .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/p/%s?imgProgApi=imgBackground", item.getProgramIdByProgramRef()), mImage.getWidth(), mImage.getHeight())).centerCrop())
                                        .centerCrop()
                                        .into(mImage);
                            } catch (Exception e) {
                            }
                            
                            
                        });
                        
                        try {
                            // If getDuration() returns an integer type, this divides in whole
                            // numbers before converting to float. For example, a duration of
                            // 300000 and a progress of 150 give 300 and then 50%.
                            float totalDuration = item.getDuration() / 1000L;
                            // Float division by zero does not throw, so the catch never sees it. A
                            // zero duration gives Infinity or NaN, and the int cast turns these
                            // into Integer.MAX_VALUE or 0, which ProgressBar then clamps to its
                            // range.
                            float percentage = ((float) item.getMediaStatus().getProgress() / totalDuration) * 100.0f;
                            mProgress.setProgress((int) percentage);
                        } catch (Exception e) {
                        }
                        
                        try{
                            // If program info is missing, the exception is swallowed and the
                            // description keeps whatever the previous bind set.
                            itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_keep_listening_of),item.getTitle(),item.getProgramInfo().getTitle()));
                        }catch (Exception e){}
                        
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {
                    }
                    
                }
                
                @Override
                public void onClick(View v) {
                    
                    if (mItem != null && mContext != null) {
                        
                        // This requires mContext to be a BaseActivity. Playback goes to the cast
                        // device when connected and to the local player otherwise.
                        if (((BaseActivity) mContext).isCastConnected()) {
                            CastLauncherUtils.launchVodAudio(mContext, mItem);
                        } else {
                            // The whole loaded list is passed along with the chosen item.
                            PlayerLauncherUtils.launchVodAudio(mContext, mItem,mItemList,false);
                        }
                        
                    }
                    
                    
                }
            }
            
        }
        
        
    }
    
    /**
     * This row shows a horizontal, paged carousel of the user's favourites. It follows the same
     * loading, paging and collapsing rules as the keep-listening row.
     */
    class FavoritosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        private int visibleThreshold = 6;
        private RecyclerView mRecycler;
        private int lastPage = 1;
        private int lastVisibleItem, totalItemCount;
        private boolean isLoading;
        private RecyclerView.OnScrollListener mListScrollListener;
        private Portada mPortada;
        private TextView mTitle;
        
        public FavoritosViewHolder(View itemView) {
            super(itemView);
            
            
            mTitle = (TextView) itemView.findViewById(R.id.title);
            
            mRecycler = (RecyclerView) itemView.findViewById(R.id.recycler);
        }
        
        // Collapses the row to 1px instead of removing it from the list
        private void goneHolder(){
            try {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = 1;
                itemView.setLayoutParams(params);
            }catch (Exception e){}
        }
        
        private void visibleHolder(){
            try {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemView.setLayoutParams(params);
            }catch (Exception e){}
        }
        
        public void setData(Portada portada) {
            
            try {
                mPortada = portada;
                
                mTitle.setText(portada.getTitle());
                mTitle.setOnClickListener(this);
                
                resetList();
                requestFavoritos();
            }catch (Exception e){}
            
        }
        
        
        private void resetList() {
            
            try {
                // The old listener is detached before the reset, so a recycled row cannot page its
                // previous list.
                if (mListScrollListener != null) {
                    mRecycler.removeOnScrollListener(mListScrollListener);
                }
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                        mRecycler.removeItemDecorationAt(i);
                    }
                }
                if (mRecycler.getAdapter()!=null && mRecycler.getAdapter() instanceof ProgramaItemAdapter){
                    VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener((VideoActiveDownloadListener)mRecycler.getAdapter());
                }
                mListScrollListener = null;
                lastPage = 1;
                
                
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            }catch (Exception e){}
        }
        
        class GetFavoritos {
            
            public void execute() {
                Executors.newSingleThreadExecutor().execute(() -> {
                    
                    Api api;
                    api = Calls.myFavorites(lastPage);
                    
                    
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        
                        try {
                            // The row collapses only when the first page fails. Later failures
                            // keep what is already shown.
                            if (api == null && 1 == lastPage) {
                                goneHolder();
                            }else{
                                visibleHolder();
                            }
                            // Past the last page, or on failure, the paging listener is detached.
                            if (api == null || api.getPage().getTotalPages() < lastPage) {
                                if (mListScrollListener != null) {
                                    mRecycler.removeOnScrollListener(mListScrollListener);
                                }
                            } else {
                                
                                
                                // A null layout manager means the list has not been built since
                                // resetList(), so setup runs once per bind.
                                if (mRecycler.getLayoutManager() == null) {
                                    WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                    mRecycler.setLayoutManager(layoutManager);
                                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.favoritos_adapter_margin)));
                                    
                                    mListScrollListener = new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                            try {
                                                totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                                lastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                                // Next-page rule as in the keep-listening row: with
                                                // 20 items and position 14 visible, 20 <= 14 + 6
                                                // triggers a request.
                                                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                                    lastPage++;
                                                    requestFavoritos();
                                                }
                                            } catch (Exception e) {
                                            }
                                            
                                        }
                                    };
                                    mRecycler.addOnScrollListener(mListScrollListener);
                                    
                                }
                                
                                // Later pages are appended to the list passed in here.
                                if (mRecycler.getAdapter() == null) {
                                    FavoritosAdapter adapter = new FavoritosAdapter(api.getPage().getItems());
                                    adapter.setHasStableIds(true);
                                    mRecycler.setAdapter(adapter);
                                } else {
                                    ((FavoritosAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                                }
                                mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements,(mPortada.getTitle() != null ? mPortada.getTitle() : ""), String.valueOf(api.getPage().getItems().size())));
                                
                            }
                            
                        }catch (Exception e){}
                        
                    });
                    isLoading = false;
                    
                });
            }
            
        }
        
        private void requestFavoritos() {
            
            
            // Without a login the row is collapsed. isLoading guards against overlapping requests.
            if (GigyaUtils.isLogin()){
                isLoading = true;
                GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                    @Override
                    public void onSuccess() {
                        new GetFavoritos().execute();
                    }
                
                    @Override
                    public void onError() {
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
            
            // This requires mContext to be a MainActivity.
            if (mPortada != null) {
                ((MainActivity) mContext).goFavoritesFragment();
            }
            
        }
        
        
        class FavoritosAdapter extends RecyclerView.Adapter<FavoritosAdapter.FavoritosItemViewHolder> {
            
            
            private List<Item> mItemList;
            
            
            public FavoritosAdapter(List<Item> list) {
                this.mItemList = list;
                
            }
            
            @Override
            public FavoritosItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new FavoritosItemViewHolder(inflate(R.layout.favoritos_item_viewholder, parent));
            }
            
            @Override
            public void onBindViewHolder(FavoritosItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }
            
            @Override
            public int getItemCount() {
                if (mItemList != null) {
                    return mItemList.size();
                }
                
                return 0;
            }
            
            public void addItems(List<Item> itemList){
                if (itemList!=null){
                    mItemList.addAll(itemList);
                    notifyDataSetChanged();
                }
            }
            
            @Override
            public long getItemId(int position) {
                // Positions serve as stable ids, which holds because items are only ever appended.
                return position;
            }
            
            class FavoritosItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                
                private Item mItem;
                private ImageView mImage;
                
                public FavoritosItemViewHolder(View itemView) {
                    super(itemView);
                    
                    mImage = itemView.findViewById(R.id.image);
                    
                }
                
                public void setData(Item item) {
                    try {
                        mItem = item;
                        
                        // This is deferred until layout, so the poster is requested at the view's
                        // real size.
                        mImage.post(() -> {
                            RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/p/%s?imgProgApi=imgPoster", item.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
                        });
                        
                        try{
                            itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open),item.getTitle()));
                        }catch (Exception e){}
                        
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {
                    }
                    
                }
                
                @Override
                public void onClick(View v) {
                    
                    // This opens the detail screen for the tapped item as a "programa".
                    if (mItem != null && mContext != null) {
                        
                        ((MainActivity) mContext).goDetail(mItem.getId(),"programa",null);
                        
                    }
                    
                    
                }
            }
            
        }
        
        
    }

    

    

}
