/*
 * Builds the signed-in user's lists screen from three lists. Favourite programs and a
 * keep-listening list appear as horizontal rows. A custom list appears as a vertical list on
 * phones or a three-column grid on tablets. checkStatus is the single entry point: it clears every
 * recycler and container, then, when GigyaUtils reports a login, runs the ID token check and loads
 * the first pages through Calls. The favourites and custom lists load further pages on scroll,
 * each with its own loading flag and page counter shared by the scroll listener, the token
 * callbacks and the post* methods. Delete and refresh requests arrive as EventBus events while the
 * fragment is started, and each successful change reloads the whole screen through checkStatus.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.marcoscg.dialogsheet.DialogSheet2;

import butterknife.BindView;
import butterknife.OnClick;
import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Adapter.ListKeepListeningItemAdapter;
import es.sytenex.playradio.Adapter.ListMultimediaItemAdapter;
import es.sytenex.playradio.Adapter.ListProgramItemAdapter;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Event.FavoritesRefreshEvent;
import es.sytenex.playradio.Event.ListItemDeleteEvent;
import es.sytenex.playradio.Event.ListProgramDeleteEvent;
import es.sytenex.playradio.Event.ListRefreshEvent;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Listener.IEndlessRecyclerScrollListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.GigyaUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Nearly every method wraps its work in a try block whose catch does nothing, so an exception in
 * one step leaves the other lists and the visibility state as they were at that point.
 */
public class ListFragment extends BaseFragment {

    public @BindView(R.id.ll_fragment_master_container) View mContentContainer;
    public @BindView(R.id.rv_list_multimedia) RecyclerView mMultimediasRecycler;
    public @BindView(R.id.rv_list_programs) RecyclerView mProgramRecycler;
    public @BindView(R.id.ll_fragment_not_logged_container) View mNoLoginContainer;
    public @BindView(R.id.ll_fragment_all_empty_container) View mAllEmptyContainer;
    public @BindView(R.id.ll_list_empty_container) View mListEmptyContainer;
    public @BindView(R.id.ll_list_keep_listening_content_container) View mContentKeepWatchingContainer;
    public @BindView(R.id.rv_list_keep_listening) RecyclerView mKeepWatchingRecycler;
    public @BindView(R.id.ll_list_program_content_container) View mContentProgramContainer;
    public @BindView(R.id.ll_list_videos_content_container) View mContentVideoContainer;
    public @BindView(R.id.count_program_info) TextView mCountProgramInfo;
    public @BindView(R.id.count_multimedia_info) TextView mCountMultimediaInfo;
    public @BindView(R.id.count_keep_watching_info) TextView mCountKeepWatchingInfo;
    public @BindView(R.id.tv_info_text) TextView mTextInfo;
    public @BindView(R.id.tv_list_info_text) TextView mTextInfo2;
    public @BindView(R.id.abl_root) AppBarLayout mAppBarLayout;

    private Context mContext;
    /**
     * True from the moment a further favourites page is requested until postGetPrograms runs or
     * the token check fails. While it is true, the scroll listener requests nothing more, so fast
     * scrolling cannot ask for the same page twice.
     */
    private boolean isProgramRecyclerLoading;
    /**
     * Written by the program scroll listener on each scroll event, then compared against the
     * threshold below.
     */
    private int programRecyclerLastVisibleItem, programRecyclerTotalItemCount;
    /**
     * How close, in items, the last visible row may get to the end of the loaded rows before the
     * next page is requested.
     */
    private final int programRecyclerVisibleThreshold = 3;
    /**
     * One-based page number last requested for favourites. resetAll puts it back to 1, the scroll
     * listener increments it before each request, and a token error steps it back.
     */
    private int programRecyclerLastPage = 1;
    /**
     * Same paging state as the program fields above, for the custom list; it is used by both the
     * phone scroll listener and the tablet end-of-list callback.
     */
    private boolean isMultimediasRecyclerLoading;
    private int multimediasRecyclerLastVisibleItem, multimediasRecyclerTotalItemCount;
    private final int multimediasRecyclerVisibleThreshold = 3;
    private int multimediasRecyclerLastPage = 1;
    /**
     * Kept so that resetAll and the no-more-pages branch of the post* methods can remove the exact
     * listener that was added; null means none is attached.
     */
    private RecyclerView.OnScrollListener mProgramListScrollListener;
    private RecyclerView.OnScrollListener mMultimediasListScrollListener;

    @Override
    public void afterViews() {
        // Cached once here. onFragmentResume treats a null mContext as a sign that afterViews has
        // not run yet, and every progress dialog call casts it to BaseActivity.
        mContext = getContext();

        //Adobe analytics
        AdobeMobileSingleton.getInstance().sendScreenView(mContext, "Mis listas", null);
        mTextInfo.setText(R.string.add_your_audios_or_programs);
        mTextInfo2.setText(R.string.add_your_audios_or_programs);
        // First load of all three lists.
        checkStatus();
    }

    /**
     * Returns the screen to its unloaded state so the post* methods rebuild from scratch. They
     * only create a layout manager, decoration and scroll listener while the layout manager is
     * null, and only create a new adapter while the adapter is null; otherwise they append.
     * Without this reset, a reload would append page 1 again to the rows already shown.
     */
    private void resetAll() {
        try {
            // Re-expands the app bar so a reloaded screen starts fully expanded.
            mAppBarLayout.setExpanded(true);
            /** LISTA GENERAL **/
            isMultimediasRecyclerLoading = false;
            multimediasRecyclerLastPage = 1;
            multimediasRecyclerTotalItemCount = 0;
            multimediasRecyclerLastVisibleItem = 0;
            // The old listener has to go before a new one is added on the next load; otherwise two
            // listeners would each advance the page counter on the same scroll.
            if(mMultimediasListScrollListener != null) {
                mMultimediasRecycler.removeOnScrollListener(mMultimediasListScrollListener);
            }

            //Decorador
            if(mMultimediasRecycler.getItemDecorationCount() != 0){
                for(int i = 0; i < mMultimediasRecycler.getItemDecorationCount(); i++){
                    mMultimediasRecycler.removeItemDecorationAt(i);
                }
            }

            //Layout Manager
            mMultimediasListScrollListener = null;
            // Clearing the layout manager is what makes postGetMultimedias treat its next result
            // as a first load and rebuild the tablet or phone layout.
            mMultimediasRecycler.setLayoutManager(null);

            //Adapter
            mMultimediasRecycler.setAdapter(null);

            /** LISTA PROGRAMAS **/
            isProgramRecyclerLoading = false;
            programRecyclerLastPage = 1;
            programRecyclerTotalItemCount = 0;
            programRecyclerLastVisibleItem = 0;
            if(mProgramListScrollListener != null) {
                mProgramRecycler.removeOnScrollListener(mProgramListScrollListener);
            }

            //Decorador
            if(mProgramRecycler.getItemDecorationCount() != 0){
                for(int i = 0; i < mProgramRecycler.getItemDecorationCount(); i++){
                    mProgramRecycler.removeItemDecorationAt(i);
                }
            }

            //Layout Manager
            mProgramListScrollListener = null;
            mProgramRecycler.setLayoutManager(null);

            //Adapter
            mProgramRecycler.setAdapter(null);

            /** LISTA CONTINUA VIENDO **/
            //Decorador
            if(mKeepWatchingRecycler.getItemDecorationCount() != 0){
                for(int i = 0; i < mKeepWatchingRecycler.getItemDecorationCount(); i++){
                    mKeepWatchingRecycler.removeItemDecorationAt(i);
                }
            }

            //Layout Manager
            mKeepWatchingRecycler.setLayoutManager(null);

            //Adapter
            mKeepWatchingRecycler.setAdapter(null);

            //Reset vistas
            mCountProgramInfo.setText("");
            mCountKeepWatchingInfo.setText("");
            mCountMultimediaInfo.setText("");
            // Every container is hidden here; the caller then shows only the state that applies,
            // either no-login or the loaded sections.
            setNoLoginContainerVisibility(false);
            setAllEmptyContainerVisibility(false);
            setContentContainerVisibility(false);
            setContentProgramContainerVisibility(false);
            setContentKeepWatchingContainerVisibility(false);
            setContentVideoContainerVisibility(false);
            setListEmptyContainerVisibility(false);
        } catch (Exception e) {
        }
    }

    /**
     * Public entry point for the first load, for resume, after a delete and for refresh events. It
     * always starts with resetAll, so calling it repeatedly does not duplicate rows.
     */
    public void checkStatus() {
        resetAll();

        // Without a login only the no-login container is shown, whose button leads to
        // clickGoOrCreateYourAccount.
        if (GigyaUtils.isLogin()) {
            prepareToCheckFirstContents();
        } else {
            setNoLoginContainerVisibility(true);
        }
    }

    /**
     * When there is no login, or the token step reports an error, the all-empty container is shown
     * instead of the lists.
     */
    private void prepareToCheckFirstContents() {
        if (GigyaUtils.isLogin()) {
            // checkFirstContents runs only from the success callback, after GigyaUtils has
            // finished its ID token check.
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    checkFirstContents();
                }

                @Override
                public void onError() {
                    setAllEmptyContainerVisibility(true);
                }
            });
        } else {
            setAllEmptyContainerVisibility(true);
        }
    }

    /**
     * Fetches the first page of each list and decides which sections to show; a null result from
     * Calls counts as no data. Only favourites and the custom list choose between the content and
     * all-empty states. With null favourites and a non-null list, the content container shows the
     * list section but not the program section. With both null, all-empty is shown even if history
     * returned data, because the history branch sits inside the content branch.
     */
    public void checkFirstContents(){
        try {
            ((BaseActivity) mContext).showIndeterminateProgressDialog(true);
            // Both paged calls use the page counters, which resetAll has just set back to 1.
            Api myFavoritesApi = Calls.myFavorites(programRecyclerLastPage);
            // History is requested only as page 1 and is never paged further.
            Api myHistoric = Calls.getHistoric(1); //First page
            Api myListApi = Calls.myListsContent(multimediasRecyclerLastPage);

            if(myFavoritesApi != null || myListApi != null){
                setContentContainerVisibility(true);

                //Cargo mis favoritos
                if(myFavoritesApi != null){
                    setContentProgramContainerVisibility(true);
                    postGetPrograms(myFavoritesApi);
                }

                //Cargo históricos
                if(myHistoric != null){
                    setContentKeepWatchingContainerVisibility(true);
                    postGetHistoric(myHistoric);
                }

                //Mi lista contiene videos
                if(myListApi != null){
                    setContentVideoContainerVisibility(true);
                    postGetMultimedias(myListApi);
                } else {
                    // An empty custom list keeps favourites and history visible and shows its own
                    // empty message, not the whole-screen one.
                    setListEmptyContainerVisibility(true);
                }
            } else {
                //Todo vacío
                setAllEmptyContainerVisibility(true);
            }
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
        } catch (Exception e) {
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
        }
    }

    /** LISTA 1 - PROGRAMAS **/
    private void prepareToGetPrograms(){
        // Called by the program scroll listener after it has already incremented
        // programRecyclerLastPage.
        if (GigyaUtils.isLogin()) {
            // Set before the asynchronous token check, so scroll events that arrive in the
            // meantime do not request another page.
            isProgramRecyclerLoading = true;
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    getPrograms();
                }

                @Override
                public void onError() {
                    // The flag is cleared on a token error so that a later scroll can retry. The
                    // page counter is stepped back so the retry requests the same page.
                    isProgramRecyclerLoading = false;
                    programRecyclerLastPage--;
                }
            });
        }
    }

    /**
     * Requests favourites at the current page counter and passes the result straight to
     * postGetPrograms.
     */
    public void getPrograms(){
        Api myFavoritesApi = Calls.myFavorites(programRecyclerLastPage);
        postGetPrograms(myFavoritesApi);
    }

    /**
     * Shared by the first load and later pages: the first call builds the row, and later calls
     * append to its adapter.
     */
    public void postGetPrograms(Api api){
        try {
            // Cleared first so that every outcome, including the no-more-pages branch, lets the
            // scroll listener trigger again.
            isProgramRecyclerLoading = false;
            // A page is accepted only while the counter has not passed the server's total pages.
            // With 2 total pages, page 2 is appended, but a scroll that asks for page 3 lands in
            // the else branch. That branch removes the scroll listener, so no further pages are
            // requested until resetAll and a new first load attach one again.
            if (api != null && api.getPage().getTotalPages() >= programRecyclerLastPage) {
                if(mProgramRecycler.getLayoutManager() == null){
                    //Layout Manager
                    final WrapContentLinearLayoutManager mLinearLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
                        // Vertical scrolling is refused so the horizontal row does not take
                        // vertical gestures from the surrounding screen.
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };

                    //Separator item
                    mProgramRecycler.addItemDecoration(new LayoutMarginDecoration(1,
                            mContext.getResources().getDimensionPixelSize(R.dimen.list_program_item_adapter_margin)));

                    //Scroll
                    mProgramRecycler.setNestedScrollingEnabled(false);
                    mProgramRecycler.setLayoutManager(mLinearLayoutManager);
                    // Created only alongside the layout manager, so one listener is attached per
                    // reset.
                    mProgramListScrollListener = new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            try {
                                programRecyclerTotalItemCount = mProgramRecycler.getLayoutManager().getItemCount();
                                programRecyclerLastVisibleItem = ((WrapContentLinearLayoutManager) mProgramRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                // Loads more when the end is within the threshold. With 10 items
                                // loaded and item 7 the last visible, 10 <= 7 + 3 holds, so the
                                // counter moves to page 2 and prepareToGetPrograms runs. The
                                // loading flag then blocks further triggers until that page
                                // arrives.
                                if (!isProgramRecyclerLoading && programRecyclerTotalItemCount <= (programRecyclerLastVisibleItem + programRecyclerVisibleThreshold)) {
                                    //Termino de cargar los que hay, cargo más
                                    programRecyclerLastPage++;
                                    prepareToGetPrograms();
                                }
                            } catch (Exception e){
                            }
                        }
                    };
                    mProgramRecycler.addOnScrollListener(mProgramListScrollListener);
                }

                //Adapter y visibilidad
                if(mProgramRecycler.getAdapter() == null){
                    // The first page becomes the adapter's initial items. Stable IDs are declared
                    // so RecyclerView may match rows by getItemId when later pages are added.
                    ListProgramItemAdapter mAdapter = new ListProgramItemAdapter(mContext, api.getPage().getItems());
                    mAdapter.setHasStableIds(true);
                    mProgramRecycler.setAdapter(mAdapter);
                    mProgramRecycler.setVisibility(View.VISIBLE);
                } else {
                    ((ListProgramItemAdapter) mProgramRecycler.getAdapter()).addItems(api.getPage().getItems());
                }
                // The count shows the total reported by the server page, not the number of rows
                // loaded so far.
                mCountProgramInfo.setText(getString(R.string.count_favorites_info, String.valueOf(api.getPage().getTotal())));
            } else if (mProgramListScrollListener != null) {
                //No hay más resultados
                mProgramRecycler.removeOnScrollListener(mProgramListScrollListener);
            }
        } catch (Exception e) {
        }
    }

    /** LISTA 2 - CONTINUAR ESCUCHANDO **/
    public void postGetHistoric(Api api){
        // History has no paging and no scroll listener; a null result leaves the section without
        // rows, but still visible if checkFirstContents already showed it.
        if(api != null){
            try {
                if(mKeepWatchingRecycler.getLayoutManager() == null){
                    //Layout Manager
                    final WrapContentLinearLayoutManager mLinearLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };

                    //Separator item
                    mKeepWatchingRecycler.addItemDecoration(new LayoutMarginDecoration(1,
                            mContext.getResources().getDimensionPixelSize(R.dimen.list_keep_watching_item_adapter_margin)));

                    //Scroll
                    mKeepWatchingRecycler.setNestedScrollingEnabled(false);
                    mKeepWatchingRecycler.setLayoutManager(mLinearLayoutManager);
                }

                //Adapter y visibilidad
                if(mKeepWatchingRecycler.getAdapter() == null){
                    ListKeepListeningItemAdapter mAdapter = new ListKeepListeningItemAdapter(mContext, api.getPage().getItems());
                    mAdapter.setHasStableIds(true);
                    mKeepWatchingRecycler.setAdapter(mAdapter);
                    mKeepWatchingRecycler.setVisibility(View.VISIBLE);
                } else {
                    ((ListKeepListeningItemAdapter) mKeepWatchingRecycler.getAdapter()).addItems(api.getPage().getItems());
                }
                // This count is the number of items in the page just received.
                mCountKeepWatchingInfo.setText(getString(R.string.count_keep_listening_info, String.valueOf(api.getPage().getItems().size())));
            } catch (Exception e) {
            }
        }
    }

    /** LISTA 3 - LISTA PERSONALIZADA **/
    private void prepareToGetMultimedias(){
        // Same flow as prepareToGetPrograms for the custom list, including stepping the counter
        // back on a token error so the next trigger retries the same page.
        if (GigyaUtils.isLogin()) {
            isMultimediasRecyclerLoading = true;
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    getMultimedias();
                }

                @Override
                public void onError() {
                    isMultimediasRecyclerLoading = false;
                    multimediasRecyclerLastPage--;
                }
            });
        }
    }

    public void getMultimedias(){
        Api myListApi = Calls.myListsContent(multimediasRecyclerLastPage);
        postGetMultimedias(myListApi);
    }

    /**
     * Mirrors postGetPrograms, except that the layout depends on the device: tablets get a
     * three-column grid with an end-of-list listener, and phones get a vertical linear list with
     * the threshold check.
     */
    public void postGetMultimedias(Api api){
        try {
            isMultimediasRecyclerLoading = false;
            if (api != null && api.getPage().getTotalPages() >= multimediasRecyclerLastPage) {
                if(mMultimediasRecycler.getLayoutManager() == null){
                    //Tablet
                    if (DeviceUtils.isTablet(mContext)) {
                        // The grid uses three columns, and the decoration below is given the same
                        // 3.
                        GridLayoutManager mGridLayoutManager = new GridLayoutManager(mContext, 3);

                        LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(3,
                                getResources().getDimensionPixelSize(R.dimen.list_multimedias_item_adapter_margin));
                        layoutMarginDecoration.setPadding(mMultimediasRecycler, 0,
                                getResources().getDimensionPixelSize(R.dimen.list_multimedias_item_adapter_margin),
                                getResources().getDimensionPixelSize(R.dimen.list_multimedias_item_adapter_margin_start),
                                getResources().getDimensionPixelSize(R.dimen.list_multimedias_item_adapter_margin_end));
                        //Separator item
                        mMultimediasRecycler.addItemDecoration(layoutMarginDecoration);

                        //Scroll
                        mMultimediasRecycler.setLayoutManager(mGridLayoutManager);
                        // IEndlessRecyclerScrollListener reports the end of the grid through
                        // onScrolledToEnd; the loading flag still guards against a second request
                        // for the same page.
                        mMultimediasListScrollListener = new IEndlessRecyclerScrollListener(mGridLayoutManager) {
                            @Override
                            public void onScrolledToEnd() {
                                try {
                                    if (!isMultimediasRecyclerLoading) {
                                        //Termino de cargar los que hay, cargo más
                                        multimediasRecyclerLastPage++;
                                        prepareToGetMultimedias();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                    } else { //Teléfono
                        //Layout Manager
                        final WrapContentLinearLayoutManager mLinearLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

                        //Scroll
                        mMultimediasRecycler.setLayoutManager(mLinearLayoutManager);
                        // Phone layout: the same rule as the program row, so reaching within 3
                        // items of the end of the loaded rows requests the next page.
                        mMultimediasListScrollListener = new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                try {
                                    multimediasRecyclerTotalItemCount = mMultimediasRecycler.getLayoutManager().getItemCount();
                                    multimediasRecyclerLastVisibleItem = ((WrapContentLinearLayoutManager) mMultimediasRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                    if (!isMultimediasRecyclerLoading && multimediasRecyclerTotalItemCount <= (multimediasRecyclerLastVisibleItem + multimediasRecyclerVisibleThreshold)) {
                                        //Termino de cargar los que hay, cargo más
                                        multimediasRecyclerLastPage++;
                                        prepareToGetMultimedias();
                                    }
                                } catch (Exception e){
                                }
                            }
                        };
                    }
                    // Added once for either layout, inside the first-load branch.
                    mMultimediasRecycler.addOnScrollListener(mMultimediasListScrollListener);
                }

                //Adapter y visibilidad
                if(mMultimediasRecycler.getAdapter() == null){
                    ListMultimediaItemAdapter mAdapter = new ListMultimediaItemAdapter(mContext, api.getPage().getItems());
                    mAdapter.setHasStableIds(true);
                    mMultimediasRecycler.setAdapter(mAdapter);
                    mMultimediasRecycler.setVisibility(View.VISIBLE);
                } else {
                    ((ListMultimediaItemAdapter) mMultimediasRecycler.getAdapter()).addItems(api.getPage().getItems());
                }
                // Counts the rows in the adapter after the append, so the figure grows as pages
                // load: 20 rows from page 1 plus 20 from page 2 show 40.
                mCountMultimediaInfo.setText(getString(R.string.count_audio_info, String.valueOf(mMultimediasRecycler.getAdapter().getItemCount())));
            } else if (mMultimediasListScrollListener != null) {
                //No hay más resultados
                mMultimediasRecycler.removeOnScrollListener(mMultimediasListScrollListener);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the progress dialog before the token check; the token error branch and the
     * not-logged-in branch both hide it again.
     */
    private void requestGigyaUserDataAndDelProgram(final String idProgram){
        ((BaseActivity) mContext).showIndeterminateProgressDialog(true);
        if (GigyaUtils.isLogin()) {
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    deleteProgram(idProgram);
                }

                @Override
                public void onError() {
                    //Error obteniendo token
                    ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
                }
            });
        } else {
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
        }
    }

    /**
     * A successful delete reloads every list from page 1 through checkStatus instead of removing a
     * single row; a failed delete only hides the progress dialog.
     */
    public void deleteProgram(String idProgram){
        if(Calls.delFavorite(idProgram)){
            checkStatus();
        } else {
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
        }
    }

    /**
     * Same flow as requestGigyaUserDataAndDelProgram, for an item of the custom list.
     */
    private void requestGigyaUserDataAndDelItem(final Item item){
        ((BaseActivity) mContext).showIndeterminateProgressDialog(true);
        if (GigyaUtils.isLogin()) {
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    deleteItem(item);
                }

                @Override
                public void onError() {
                    //Error obteniendo token
                    ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
                }
            });
        } else {
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
        }
    }

    /**
     * Calls.delFromList reports success as a boolean: true triggers the full reload, and false
     * just hides the progress dialog.
     */
    public void deleteItem(Item item){
        if(Calls.delFromList(item)){
            checkStatus();
        } else {
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
        }
    }

    /**
     * Each visibility helper maps true to VISIBLE and false to GONE, so a hidden section takes no
     * space in the layout.
     */
    public void setNoLoginContainerVisibility(boolean mVisible) {
        try {
            mNoLoginContainer.setVisibility(mVisible ? View.VISIBLE : View.GONE);
        } catch (Exception e){
        }
    }

    public void setContentProgramContainerVisibility(boolean mVisible) {
        try {
            mContentProgramContainer.setVisibility(mVisible ? View.VISIBLE : View.GONE);
        } catch (Exception e){
        }
    }

    public void setContentKeepWatchingContainerVisibility(boolean mVisible) {
        try {
            mContentKeepWatchingContainer.setVisibility(mVisible ? View.VISIBLE : View.GONE);
        } catch (Exception e){
        }
    }

    public void setContentVideoContainerVisibility(boolean mVisible) {
        try {
            mContentVideoContainer.setVisibility(mVisible ? View.VISIBLE : View.GONE);
        } catch (Exception e){
        }
    }

    public void setAllEmptyContainerVisibility(boolean mVisible) {
        try {
            mAllEmptyContainer.setVisibility(mVisible ? View.VISIBLE : View.GONE);
        } catch (Exception e){
        }
    }

    public void setContentContainerVisibility(boolean mVisible) {
        try {
            mContentContainer.setVisibility(mVisible ? View.VISIBLE : View.GONE);
        } catch (Exception e){
        }
    }

    public void setListEmptyContainerVisibility(boolean mVisible) {
        try {
            mListEmptyContainer.setVisibility(mVisible ? View.VISIBLE : View.GONE);
        } catch (Exception e){
        }
    }

    /**
     * Opens the login and registration screen set through GigyaUtils; the completion callback is
     * empty, so nothing here reloads the screen afterwards.
     */
    @OnClick(R.id.b_go_login)
    public void clickGoOrCreateYourAccount() {
        GigyaUtils.showScreenSet(mContext, "RTVE-RegistrationLogin-mobilePlay", null, () -> { });
    }

    /** ACTIVITY EVENT BUS **/
    //Threads - POSTING (don't using UI),MAIN,BACKGROUND,ASYNC
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        // Receives every posted event type because the parameter is Object, and handles only the
        // four types checked below. It runs on the main thread because it shows dialogs and resets
        // views.
        try {
            if (event instanceof ListProgramDeleteEvent) {
                // Asks for confirmation before deleting a favourite program. Only the positive
                // button starts the token check and delete; the negative button does nothing.
                new DialogSheet2(mContext)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.program_list_delete_alert)
                        .setPositiveButton(R.string.yes, v -> requestGigyaUserDataAndDelProgram(((ListProgramDeleteEvent) event).getIdAsset()))
                        .setNegativeButton(R.string.no, v -> { } )
                        .setIconResource(R.drawable.baseline_info_outline_black_36)
                        .setBackgroundColor(Color.parseColor("#e1e1e1"))
                        .setPositiveButtonColor(Color.parseColor("#ff4200"))
                        .setNegativeButtonColor(Color.parseColor("#262626"))
                        .setColoredNavigationBar(true).show();
            } else if (event instanceof ListItemDeleteEvent) {
                // The same confirmation for an item of the custom list, using the Item carried by
                // the event.
                new DialogSheet2(mContext)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.audio_list_delete_alert)
                        .setPositiveButton(R.string.yes, v -> requestGigyaUserDataAndDelItem(((ListItemDeleteEvent) event).getItem()))
                        .setNegativeButton(R.string.no, v -> { } )
                        .setIconResource(R.drawable.baseline_info_outline_black_36)
                        .setBackgroundColor(Color.parseColor("#e1e1e1"))
                        .setPositiveButtonColor(Color.parseColor("#ff4200"))
                        .setNegativeButtonColor(Color.parseColor("#262626"))
                        .setColoredNavigationBar(true).show();
            } else if (event instanceof ListRefreshEvent) {
                //Refreshing all lists
                checkStatus();
            } else if(event instanceof FavoritesRefreshEvent) {
                // Both refresh event types rebuild the whole screen.
                checkStatus();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Events are received only between onStart and onStop. The catch absorbs exceptions
            // thrown by EventBus, such as those from registering a subscriber that is already
            // registered.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onFragmentResume() {
        //Adobe analytics
        AdobeMobileSingleton.getInstance().sendScreenView(mContext, "Mis listas", null);
        // mContext is null until afterViews has run, so the reload waits for the first load; the
        // analytics screen view above is sent either way.
        if(mContext != null){
            checkStatus();
        }
    }
}
