package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.thekhaeng.recyclerviewmargin.LayoutMarginDecoration;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Genero;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.Singleton.MarkCollectorSingleton;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Builds the rows of the home screen. mContext is cast to MainActivity for navigation, so it must
 * be that activity.
 */
public class PortadaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private boolean mAddUrlLogoArteLite;

    /**
     * A titled horizontal carousel of recommendations that loads more pages as the user scrolls
     * toward its end. Tapping the title opens the full list.
     */
    class RecomendacionesViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        private Portada mPortada;
        private TextView mTitle;
        private RecyclerView mRecycler;
        private RecyclerView.OnScrollListener mListScrollListener;
        private int lastVisibleItem, totalItemCount, visibleThreshold = 6, lastPage = 1;
        private boolean isLoading;

        public RecomendacionesViewHolder(View view){
            super(view);
            mTitle = view.findViewById(R.id.title);
            mRecycler = view.findViewById(R.id.recycler);
        }

        public void setData(Portada portada){
            try{
                mPortada = portada;
                mTitle.setText(portada.getTitle());
                mTitle.setOnClickListener(this);
                resetList();
                if(portada.getUrlContent() != null)
                    new GetRecomendaciones().execute(portada.getUrlContent());
            }catch(Exception e){}
        }

        /**
         * Clears the listener, decorations, layout manager and adapter left by a previous binding.
         * Because the layout manager and adapter end up null, the next result rebuilds the list
         * from scratch.
         */
        private void resetList(){
            try{
                if(mListScrollListener != null)
                    mRecycler.removeOnScrollListener(mListScrollListener);
                if(mRecycler.getItemDecorationCount() != 0){
                    for(int i = 0; i < mRecycler.getItemDecorationCount(); i++){
                        mRecycler.removeItemDecorationAt(i);
                    }
                }
                mListScrollListener = null;
                // Paging restarts at page 1 whenever the holder is bound to a new Portada.
                // Otherwise a recycled holder would continue from the previous row's page.
                lastPage = 1;
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            }catch(Exception e){}
        }

        @Override
        public void onClick(View v) {
            if(mPortada != null){
                // Only acts when the row has a content URL. The device id placeholder is filled in
                // before opening the view-all screen.
                if(mPortada.getUrlContent() != null)
                    ((MainActivity) PortadaAdapter.this.mContext)
                            .goViewAllFragment(mPortada.getTitle(),
                                    mPortada.getUrlContent()
                                            .replace("{DEVICE_ID}", DeviceUtils.getDeviceId(PortadaAdapter.this.mContext, true)),
                                    0);
            }
        }

        class RecomendacionesAdapter extends RecyclerView.Adapter<RecomendacionesAdapter.RecomendacionViewHolder>{

            private List<Item> mItemList;

            public RecomendacionesAdapter(List<Item> list){
                mItemList = list;
            }

            @Override
            public RecomendacionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecomendacionViewHolder(PortadaAdapter.this.inflate(R.layout.recomendacion_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(RecomendacionViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                // A null backing list shows as an empty carousel.
                return mItemList != null ? mItemList.size() : 0;
            }

            /**
             * A null list is ignored. Items are appended to the list passed to the constructor,
             * and the whole list is then redrawn.
             */
            public void addItems(List<Item> items){
                if(items != null){
                    mItemList.addAll(items);
                    notifyDataSetChanged();
                }
            }

            @Override
            public long getItemId(int position) {
                // With stable ids turned on, each id is the item's position. Appending at the end
                // leaves existing ids unchanged.
                return position;
            }

            /**
             * Shows a program poster and an optional promo label. Tapping it opens the program and
             * reports a recommendation click.
             */
            class RecomendacionViewHolder extends RecyclerView.ViewHolder
                    implements View.OnClickListener{

                private Item mItem;
                private ImageView mImage;
                private View mPromoCard;
                private TextView mPromoText;

                public RecomendacionViewHolder(View view){
                    super(view);
                    mImage = view.findViewById(R.id.image);
                    mPromoCard = view.findViewById(R.id.promo_card);
                    mPromoText = view.findViewById(R.id.promo_text);
                }

                public void setData(Item item){
                    try{
                        mItem = item;
                        // Deferred with post() so the view has been laid out and
                        // getWidth()/getHeight() give the real size for the resizer URL.
                        mImage.post(() -> {
                            try{
                                RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                        .load(ResizerUtils
                                                .getUrlResizer(PortadaAdapter.this.mContext,
                                                        String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", item.getId()),
                                                        mImage.getWidth(), mImage.getHeight()))
                                        .into(mImage);
                            }catch(Exception e){}
                        });
                        // The promo card shows when there is a promo title, or when there is promo
                        // text and the Portada does not ask for no labels. The text shown prefers
                        // the title over the promo text.
                        mPromoCard.setVisibility(item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE);
                        mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());
                        itemView.setOnClickListener(this);
                        itemView.setContentDescription(String.format(PortadaAdapter.this.mContext.getString(R.string.accesibility_open), item.getTitle()));
                    }catch(Exception e){}
                }

                @Override
                public void onClick(View v) {
                    if(mItem != null && PortadaAdapter.this.mContext != null){
                        ((MainActivity) PortadaAdapter.this.mContext).goDetail(mItem.getId(), "programa", null);
                        // Navigation happens first, then the click is reported together with the
                        // item's recommendation data.
                        MarkCollectorSingleton.getInstance().sendRecoClicForId(mItem.getId(), mItem.getRecoData());
                    }
                }
            }
        }

        /**
         * Fetches one page of recommendations in the background and applies it to this holder's
         * list on the main thread.
         */
        class GetRecomendaciones{

            public void execute(String nextUrlContent){
                if(nextUrlContent != null){
                    Executors.newSingleThreadExecutor().execute(() -> {
                        // Set on the worker thread and cleared on the main thread when the result
                        // is handled, whether or not the page had data.
                        isLoading = true;
                        // The {DEVICE_ID} placeholder is replaced before the request, and lastPage
                        // is sent as the page number. This runs off the main thread. The result is
                        // only touched inside the posted runnable.
                        Api api = Calls.getApi(nextUrlContent.replace("{DEVICE_ID}", DeviceUtils.getDeviceId(mContext, true)), lastPage);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try{
                                isLoading = false;
                                // A page number past getTotalPages() ends paging. The scroll
                                // listener is removed in that case, so further scrolling asks for
                                // nothing more.
                                if(api != null && api.getPage().getTotalPages() >= lastPage){
                                    // The layout manager, margin decoration and scroll listener
                                    // are built only for the first page that arrives after
                                    // resetList(). Later pages only append to the existing
                                    // adapter, so these are never added twice.
                                    if(mRecycler.getLayoutManager() == null){
                                        WrapContentLinearLayoutManager wLayoutManager =
                                                new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(wLayoutManager);
                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1,
                                                mContext.getResources().getDimensionPixelSize(R.dimen.recomendaciones_adapter_margin)));
                                        // Loads the next page when the end of the list comes near
                                        mListScrollListener = new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                try{
                                                    totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                                    lastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                                    // Asks for the next page once the last visible
                                                    // position comes within visibleThreshold of the item
                                                    // count. For example, with 20 items and position 14
                                                    // visible, 20 <= 14 + 6, so page lastPage + 1 is
                                                    // fetched. isLoading stops more requests from
                                                    // starting while one is in flight.
                                                    if(!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))){
                                                        lastPage++;
                                                        new GetRecomendaciones().execute(nextUrlContent);
                                                    }
                                                }catch(Exception e){}
                                            }
                                        };
                                        mRecycler.addOnScrollListener(mListScrollListener);
                                    }
                                    // A null adapter means this is the first page, and its item
                                    // list becomes the adapter's backing list. Every later page is
                                    // appended with addItems.
                                    if(mRecycler.getAdapter() == null){
                                        RecomendacionesAdapter recomendacionesAdapter = new RecomendacionesAdapter(api.getPage().getItems());
                                        recomendacionesAdapter.setHasStableIds(true);
                                        mRecycler.setAdapter(recomendacionesAdapter);
                                    }else
                                        ((RecomendacionesAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                                    // The count read aloud is the size of the page just loaded,
                                    // not the total shown in the carousel.
                                    mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, mPortada.getTitle() != null ? mPortada.getTitle() : "", String.valueOf(api.getPage().getItems().size())));
                                }else
                                    if(mListScrollListener != null)mRecycler.removeOnScrollListener(mListScrollListener);
                            }catch(Exception e){}
                        });
                    });
                }
            }
        }
    }

    /**
     * A titled horizontal carousel of a collection, loaded in one request. The row collapses when
     * the collection is empty.
     */
    class ColeccionPosterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        private Portada mPortada;
        private TextView mTitle;
        private RecyclerView mRecycler;

        public ColeccionPosterViewHolder(View view){
            super(view);
            mTitle = view.findViewById(R.id.title);
            mRecycler = view.findViewById(R.id.recycler);
        }

        public void setData(Portada portada){
            try{
                mPortada = portada;
                mTitle.setText(portada.getTitle());
                mTitle.setOnClickListener(this);
                resetList();
                if(portada.getUrlContent() != null){
                    new GetColeccionPoster().execute(portada.getUrlContent());
                }
            }catch(Exception e){}
        }

        private void resetList(){
            try{
                if(mRecycler.getItemDecorationCount() != 0){
                    for(int i = 0; i < mRecycler.getItemDecorationCount(); i++){
                        mRecycler.removeItemDecorationAt(i);
                    }
                }
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            }catch(Exception e){}
        }

        private void goneHolder(){
            try{
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // A height of 1 px, not 0, collapses the row when the collection has nothing to
                // show.
                layoutParams.height = 1;
                itemView.setLayoutParams(layoutParams);
            }catch(Exception e){}
        }

        @Override
        public void onClick(View v) {
            // Opens the view-all screen with the raw URL and 1 as the last argument, where the
            // recommendations row passes 0.
            if(mPortada != null && mPortada.getUrlContent() != null){
                ((MainActivity) PortadaAdapter.this.mContext)
                        .goViewAllFragment(mPortada.getTitle(),mPortada.getUrlContent(), 1);
            }
        }

        /**
         * Loads the whole collection in one request, with no paging, and builds the carousel on
         * the main thread.
         */
        class GetColeccionPoster{

            public void execute(String nextUrlContent){
                if(nextUrlContent != null){
                    Executors.newSingleThreadExecutor().execute(() -> {
                        Api api = Calls.getApi(nextUrlContent);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try{
                                List<Item> itemList = new ArrayList<>();
                                // Only the first item of the page is read. Its collection items
                                // must be present and non-empty, or the row is collapsed.
                                if(api != null && api.getPage().getItems().get(0).getCollectionItems() != null && !api.getPage().getItems().get(0).getCollectionItems().isEmpty()){
                                    // The featured item, when present, goes first, ahead of the
                                    // collection items.
                                    if(api.getPage().getItems().get(0).getItemDestacado() != null)
                                        itemList.add(api.getPage().getItems().get(0).getItemDestacado());
                                    itemList.addAll(api.getPage().getItems().get(0).getCollectionItems());
                                    if(!itemList.isEmpty()){
                                        WrapContentLinearLayoutManager wLayoutManager =
                                                new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(wLayoutManager);
                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_poster_adapter_margin)));
                                        ColeccionPosterItemAdapter coleccionPosterAdapter = new ColeccionPosterItemAdapter(itemList);
                                        coleccionPosterAdapter.setHasStableIds(true);
                                        mRecycler.setAdapter(coleccionPosterAdapter);
                                        mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, mPortada.getTitle() != null ? mPortada.getTitle() : "", String.valueOf(itemList.size())));
                                    }else
                                        goneHolder();
                                }else
                                    goneHolder();
                            }catch(Exception e){}
                        });
                    });
                }
            }
        }

        /**
         * Adapter over a fixed list: the featured item followed by the collection items.
         */
        class ColeccionPosterItemAdapter extends RecyclerView.Adapter<ColeccionPosterItemAdapter.ColeccionPosterItemViewHolder>{

            private List<Item> mItemList;

            public ColeccionPosterItemAdapter(List<Item> list){
                mItemList = list;
            }

            @Override
            public ColeccionPosterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ColeccionPosterItemViewHolder(PortadaAdapter.this.inflate(R.layout.coleccion_poster_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(ColeccionPosterItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                return mItemList != null ? mItemList.size() : 0;
            }

            public void addItems(List<Item> items){
                if(items != null){
                    mItemList.addAll(items);
                    notifyDataSetChanged();
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * Shows a poster, an optional promo label and an optional logo overlay. Tapping it
             * opens the item's detail.
             */
            class ColeccionPosterItemViewHolder extends RecyclerView.ViewHolder
                    implements View.OnClickListener{

                private Item mItem;
                private ImageView mImage, mMosca;
                private View mPromoCard, mMoscaCard;
                private TextView mPromoText;

                public ColeccionPosterItemViewHolder(View view){
                    super(view);
                    mImage = view.findViewById(R.id.image);
                    mMosca = view.findViewById(R.id.mosca);
                    mPromoCard = view.findViewById(R.id.promo_card);
                    mMoscaCard = view.findViewById(R.id.mosca_card);
                    mPromoText = view.findViewById(R.id.promo_text);
                }

                public void setData(Item item){
                    try{
                        mItem = item;
                        // Hidden on every bind so a recycled holder does not keep the logo from
                        // its previous item. Each branch below may show it again.
                        mMoscaCard.setVisibility(View.GONE);
                        mImage.post(() -> {
                            try{
                                // Programs with a vertical preview use the vertical image of their
                                // last multimedia. If that fails to load, the plain image of the
                                // same multimedia is used instead.
                                if(item.getLastMultimedia() != null
                                        && item.getContentType() != null
                                        && (item.getContentType().equals("programa") || item.getContentType().equals("program"))
                                        &&  item.getLastMultimedia().getPreviews() != null
                                        && item.getLastMultimedia().getPreviews().getVertical() != null){
                                    RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                            .load(ResizerUtils
                                                    .getUrlResizer(PortadaAdapter.this.mContext,
                                                            String.format("http://img.sytenex.es/v/%s/vertical", item.getLastMultimedia().getId()),
                                                            mImage.getWidth(), mImage.getHeight()))
                                            .error(RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                                    .load(ResizerUtils
                                                            .getUrlResizer(PortadaAdapter.this.mContext,
                                                                    String.format("http://img.sytenex.es/v/%s", item.getLastMultimedia().getId()),
                                                                    mImage.getWidth(), mImage.getHeight())))
                                            .into(mImage);
                                    // The logo overlay requires mAddUrlLogoArteLite, a program
                                    // type of "Canal ARTE" (case-insensitive) and a logo URL in
                                    // the stored Estructura.
                                    if(mAddUrlLogoArteLite && item.getProgramType() != null && item.getProgramType().equalsIgnoreCase("Canal ARTE")){
                                        if(EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getUrlLogoArteLite() != null){
                                            mMoscaCard.setVisibility(View.VISIBLE);
                                            RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                                    .load(EstructuraManager.getEstructura().getUrlLogoArteLite())
                                                    .into(mMosca);
                                        }
                                    }
                                }else if(item.getLastMultimedia() != null
                                        && item.getContentType() != null
                                        && item.getContentType().equals("video")){
                                    RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                            .load(ResizerUtils
                                                    .getUrlResizer(PortadaAdapter.this.mContext,
                                                            String.format("http://img.sytenex.es/v/%s/vertical", item.getLastMultimedia().getId()),
                                                            mImage.getWidth(), mImage.getHeight()))
                                            .error(RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                                    .load(ResizerUtils
                                                            .getUrlResizer(PortadaAdapter.this.mContext,
                                                                    String.format("http://img.sytenex.es/v/%s", item.getLastMultimedia().getId()),
                                                                    mImage.getWidth(), mImage.getHeight())))
                                            .into(mImage);
                                    // For videos the logo depends on the genres of the last
                                    // multimedia, not on the program type.
                                    if(mAddUrlLogoArteLite && item.getLastMultimedia().getGeneros() != null
                                            && EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getUrlLogoArteLite() != null){
                                        for(Genero genero : item.getLastMultimedia().getGeneros()){
                                            if(genero.getGeneroId() != null && genero.getGeneroId().equals("166470")){
                                                mMoscaCard.setVisibility(View.VISIBLE);
                                                RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                                        .load(EstructuraManager.getEstructura().getUrlLogoArteLite())
                                                        .into(mMosca);
                                            }
                                        }
                                    }
                                }else{
                                    RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                            .load(ResizerUtils
                                                    .getUrlResizer(PortadaAdapter.this.mContext,
                                                            String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", item.getId()),
                                                            mImage.getWidth(), mImage.getHeight()))
                                            .into(mImage);
                                    if(mAddUrlLogoArteLite && item.getProgramType() != null && item.getProgramType().equalsIgnoreCase("Canal ARTE")){
                                        if(EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getUrlLogoArteLite() != null){
                                            mMoscaCard.setVisibility(View.VISIBLE);
                                            RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                                    .load(EstructuraManager.getEstructura().getUrlLogoArteLite())
                                                    .into(mMosca);
                                        }
                                    }
                                }
                            }catch(Exception e){}
                        });
                        mPromoCard.setVisibility(item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE);
                        mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());
                        try {
                            // When there is a last multimedia, the description names both the
                            // multimedia title and the item name. Otherwise it names only the
                            // item.
                            itemView.setContentDescription(item.getLastMultimedia() != null ? String.format(mContext.getString(R.string.accesibility_open_of), item.getLastMultimedia().getTitle(), item.getName()) : String.format(mContext.getString(R.string.accesibility_open), item.getName()));
                        } catch (Exception e) {}
                        itemView.setOnClickListener(this);
                    }catch(Exception e){}
                }

                @Override
                public void onClick(View v) {
                    // Opens the last multimedia when there is one, else the item itself. The
                    // subtype is only passed for the multimedia case.
                    if(mItem != null && PortadaAdapter.this.mContext != null)
                        ((MainActivity) PortadaAdapter.this.mContext).goDetail((mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getId(),
                                (mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getContentType(),
                                mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getSubType() : null);
                }
            }
        }
    }
}
