/*
 * Shows the signed-in user's favorites as a paged grid and lets the user delete one after
 * confirming. prepareToGetMyFavoritesList checks login and the saved token. getMyFavoritesList
 * then fetches page lastPage, and postGetMyFavoritesList builds the grid on the first result or
 * appends later pages; reaching the end of the list asks for the next page. The scroll listener,
 * the token callbacks and the result handler all share isLoading and lastPage. A delete passes
 * through an event-bus message, a dialog, a token check and a server call; resetList then clears
 * the grid and loading starts again from page 1.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.marcoscg.dialogsheet.DialogSheet2;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.FavoritesItemAdapter;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.Event.FavoritesDeleteEvent;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Listener.IEndlessRecyclerScrollListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.View.CastView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoritesFragment extends BaseFragment {

    private Context mContext;
    /**
     * True from the start of a page request until its result or a token failure arrives; the
     * scroll listener asks for no new page while it is set.
     */
    private boolean isLoading;
    /**
     * One-based page number of the latest request; resetList puts it back to 1.
     */
    private int lastPage = 1;

    /**
     * Null until the first page arrives and again after resetList, which lets
     * postGetMyFavoritesList create a fresh listener.
     */
    private RecyclerView.OnScrollListener mListScrollListener;

    public CastView mCastView;

    public RecyclerView mRecycler;

    public TextView mNoFavorites;

    /**
     * Called once the views are bound, so mRecycler, mCastView and mNoFavorites are set before the
     * first load.
     */
    public void afterViews() {
        mContext = getContext();
        setupCast();
        prepareToGetMyFavoritesList();
    }

    private void setupCast() {
        // The context is cast to MainActivity, so the fragment must be hosted there.
        if(mContext != null && mCastView != null) ((MainActivity) mContext).setupCast(mCastView);
    }

    //FAVORITES
    private void prepareToGetMyFavoritesList() {
        // The empty-list label is hidden while a request runs; each failure path shows it again.
        setFavoritesNoResultVisibility(false);

        if (GigyaUtils.isLogin()) {
            // Set before the token check so that scrolling cannot start a second request in the
            // meantime.
            isLoading = true;
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    getMyFavoritesList();
                }

                @Override
                public void onError() {
                    isLoading = false;
                    // Undoes the step made by the scroll listener so the same page is asked for
                    // next time; page 1 is never lowered.
                    if (lastPage > 1) lastPage -= 1;
                    setFavoritesNoResultVisibility(true);
                }
            });
        } else {
            setFavoritesNoResultVisibility(true);
        }
    }

    /**
     * Blocks on the network call; FavoritesFragment_ runs it on a background thread and hands the
     * result to postGetMyFavoritesList on the UI thread.
     */
    public void getMyFavoritesList() {
        postGetMyFavoritesList(Calls.myFavorites(lastPage));
    }

    public void postGetMyFavoritesList(Api api) {
        try {
            // Cleared first so the next page can be requested even if the code below throws.
            isLoading = false;

            // A null result on page 1 means there is nothing to show; a null on a later page falls
            // to the else branch and ends paging.
            if (api == null && 1 == lastPage) setFavoritesNoResultVisibility(true);
            // Pages past the total end paging: with getTotalPages() of 3, a request for lastPage 4
            // drops to the else branch.
            if (api != null && api.getPage().getTotalPages() >= lastPage) {

                // A null layout manager marks an unbuilt grid, either the first time or after
                // resetList, so this setup runs once per list.
                if (mRecycler.getLayoutManager() == null) {

                    GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, getResources().getInteger(R.integer.favorites_item_adapter_grid_columns));
                    LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(getResources().getInteger(R.integer.favorites_item_adapter_grid_columns), getResources().getDimensionPixelSize(R.dimen.favorites_item_adapter_margin));
                    layoutMarginDecoration.setPadding(mRecycler, getResources().getDimensionPixelSize(R.dimen.favorites_item_adapter_margin), getResources().getDimensionPixelSize(R.dimen.favorites_item_adapter_margin),0, 0);

                    mRecycler.addItemDecoration(layoutMarginDecoration);
                    mRecycler.setLayoutManager(gridLayoutManager);

                    mListScrollListener = new IEndlessRecyclerScrollListener(gridLayoutManager){
                        @Override
                        public void onScrolledToEnd() {
                            try {
                                if (!isLoading) {
                                    // The page number moves forward before the request and is
                                    // stepped back if the token check fails.
                                    lastPage += 1;
                                    prepareToGetMyFavoritesList();
                                }
                            } catch (Exception e) {
                                //Do nothing
                            }
                        }
                    };

                    mRecycler.addOnScrollListener(mListScrollListener);
                }

                if (mRecycler.getAdapter() == null) {

                    // The first page creates the adapter, and stable ids let the grid keep item
                    // views when pages are appended.
                    FavoritesItemAdapter favoritesItemAdapter = new FavoritesItemAdapter(mContext, api.getPage().getItems());
                    favoritesItemAdapter.setHasStableIds(true);
                    mRecycler.setAdapter(favoritesItemAdapter);
                    mRecycler.setVisibility(View.VISIBLE);
                    setFavoritesNoResultVisibility(false);

                } else {

                    // Later pages are appended to the existing adapter rather than replacing it.
                    FavoritesItemAdapter paginationAdapter =(FavoritesItemAdapter) mRecycler.getAdapter();
                    paginationAdapter.addItems(api.getPage().getItems());
                }

            } else {
                // With no further pages, listening stops, so scrolling to the end asks for nothing
                // more.
                if(mListScrollListener != null) mRecycler.removeOnScrollListener(mListScrollListener);
            }
        } catch (Exception e) {
            //Do nothing
        }
    }

    private void setFavoritesNoResultVisibility(boolean isVisible) {
        try {
            // Wrapped in try because mNoFavorites is null before the views are bound and after
            // they are released.
            mNoFavorites.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            //Do nothing
        }
    }

    public void clickBack() {
        ((MainActivity) mContext).onBackPressed();
    }

    /**
     * Returns the grid to its unbuilt state, so the next postGetMyFavoritesList result rebuilds
     * the layout manager, decoration, listener and adapter from page 1.
     */
    public void resetList() {
        try {

            lastPage = 1;

            if(mListScrollListener != null) mRecycler.removeOnScrollListener(mListScrollListener);

            if(mRecycler.getItemDecorationCount() != 0) for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) mRecycler.removeItemDecorationAt(i);
            // Replaces the padding given while building the grid with a bottom margin only.
            mRecycler.setPadding(0,0,0, getResources().getDimensionPixelSize(R.dimen.programa_fragment_recycler_margin_bottom));
            mListScrollListener = null;

            if(mRecycler.getAdapter() != null) mRecycler.setAdapter(null);
            mRecycler.setLayoutManager(null);

            // Hidden until a new adapter is set, which makes the list visible again.
            mRecycler.setVisibility(View.GONE);

        } catch (Exception e) {
            //Do nothing
        }

    }

    /**
     * Delivered on the main thread while registered between onStart and onStop; only
     * FavoritesDeleteEvent is handled, and other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object eventBusObject) {
        try {
            if (eventBusObject instanceof FavoritesDeleteEvent) {
                // Asks for confirmation; only the yes button starts the delete, using the asset id
                // carried by the event.
                DialogSheet2 dialogSheet = new DialogSheet2(mContext)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.favorite_delete_alert)
                        .setPositiveButton(R.string.yes, view -> requestGigyaUserDataAndDeleteFavorite(((FavoritesDeleteEvent) eventBusObject).getIdAsset()))
                        .setNegativeButton(R.string.no, view -> {})
                        .setIconResource(R.drawable.baseline_info_outline_black_36)
                        .setBackgroundColor(Color.parseColor("#e1e1e1"))
                        .setPositiveButtonColor(Color.parseColor("#ff4200"))
                        .setNegativeButtonColor(Color.parseColor("#262626"))
                        .setColoredNavigationBar(true);

                dialogSheet.show();
            }
        } catch (Exception e) {
            //Do nothing
        }
    }

    /**
     * Shows a progress dialog that every path must hide: the token-failure and logged-out cases
     * hide it here, and the server reply hides it in postDeleteFavorite.
     */
    private void requestGigyaUserDataAndDeleteFavorite(String idAsset) {

        ((BaseActivity) mContext).showIndeterminateProgressDialog(true);
        setFavoritesNoResultVisibility(false);

        if (GigyaUtils.isLogin()) {
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    deleteFavorite(idAsset);
                }

                @Override
                public void onError() {
                    ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
                }
            });
        } else {
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
        }
    }

    /**
     * Blocking server call that FavoritesFragment_ runs in the background before posting the
     * result.
     */
    public void deleteFavorite(String idProgram) {
        postDeleteFavorite(Calls.delFavorite(idProgram));
    }

    /**
     * A successful delete reloads the list from page 1 instead of removing the one item from the
     * adapter.
     */
    public void postDeleteFavorite(boolean isDeleted) {
        if (isDeleted) {
            try {
                ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
                resetList();
                prepareToGetMyFavoritesList();
            } catch (Exception e) {
                //Do nothing
            }
        } else {
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registered only while started, so delete events sent while stopped open no dialog.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            //Do nothing
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            //Do nothing
        }
    }

    /**
     * Reloads from page 1 on each resume, but only while views exist; mRecycler is null before
     * binding and after onDestroyView.
     */
    @Override
    public void onFragmentResume() {
        setupCast();
        if(mRecycler != null) {
            resetList();
            prepareToGetMyFavoritesList();
        }
    }
}
