/*
 * Shows a paged list of the entries returned by Calls.getHistoric for a logged-in user, loading
 * further pages as the user scrolls and letting them delete one entry after a confirmation sheet.
 * afterViews starts the first load, and every load first checks login and the saved id token, then
 * getSeguirEscuchando fetches the page for lastPage and hands it to postGetSeguirEscuchando. On
 * the first page that method builds the layout manager, scroll listener and adapter; on later
 * pages it appends items. The shared fields lastPage and isLoading link the scroll listeners to
 * this request chain. A delete arrives as a SeguirEscuchandoDeleteEvent on the EventBus, then
 * resets the list and reloads from page one.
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
import es.sytenex.playradio.Adapter.KeepListeningAdapter;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.Event.SeguirEscuchandoDeleteEvent;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Listener.IEndlessRecyclerScrollListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.View.CastView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeepListeningFragment extends BaseFragment {
    /**
     * Kept so resetList and the past-the-last-page branch can detach the same listener that was
     * added; it is null until a first page has built the layout.
     */
    private RecyclerView.OnScrollListener mListScrollListener;
    // The total number of items in the dataset after the last load
    private int totalItemCount;
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 6;
    /**
     * Adapter position of the last visible row, refreshed on each scroll in the phone layout only.
     */
    private int lastVisibleItem;
    // True if we are still waiting for the last set of data to load.
    private boolean isLoading;
    // The page to load
    private int lastPage = 1;
    //region layout vars
    public String argTitle;
    /**
     * These views are bound by onViewChanged in KeepListeningFragment_ and set back to null in its
     * onDestroyView, so they are null before the view exists and after it is destroyed.
     */
    public TextView mTitle;
    public RecyclerView mRecycler;
    public View mMenuContainer;
    public TextView mMultimediaCount;
    public View mNoResult;
    public CastView mCastView;
    //endregion
    private Context mContext;

    //region AFTER VIEWS
    public void afterViews() {
        // Every later cast of mContext to BaseActivity or MainActivity relies on the fragment
        // being attached to such an activity.
        mContext = getContext();
        setupCast();
        mTitle.setText(argTitle);
        requestGigyaUserDataAndSeguirEscuchando();
    }

    private void setupCast() {
        if (mContext != null && mCastView != null) {
            ((MainActivity) mContext).setupCast(mCastView);
        }
    }

    private void requestGigyaUserDataAndSeguirEscuchando() {
        // The no-result view is hidden before each attempt and shown again on logout, token
        // failure or an empty first page.
        setResultErrorVisibility(false);
        if (GigyaUtils.isLogin()) {
            isLoading = true;
            // Loading continues only from onSuccess; isLoading stays true during the token check,
            // so scroll events in that time start no other page.
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    getSeguirEscuchando();
                }

                @Override
                public void onError() {
                    isLoading = false;
                    // Undoes the increment made by a scroll listener so the same page is requested
                    // on the next scroll; for example a failure while loading page 3 sets lastPage
                    // back to 2, and the next scroll raises it to 3 again.
                    if (lastPage > 1) {
                        lastPage--;
                    }
                    setResultErrorVisibility(true);
                }
            });
        } else {
            setResultErrorVisibility(true);
        }
    }

    public void getSeguirEscuchando() {
        // The progress dialog appears only for the first page; later pages load below the existing
        // rows.
        if (1 == lastPage) {
            ((BaseActivity) mContext).showIndeterminateProgressDialog(true);
        }
        postGetSeguirEscuchando(Calls.getHistoric(lastPage));
        // Cleared once the result has been handed on; in KeepListeningFragment_
        // postGetSeguirEscuchando is queued on the UI thread, so this line runs before the list is
        // updated.
        isLoading = false;
    }

    public void postGetSeguirEscuchando(final Api api) {
        try {
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
            // A null result shows the no-result view only on page one; a null later page leaves
            // the current list as it is.
            if (null == api && 1 == lastPage) {
                setResultErrorVisibility(true);
            }
            // A page is shown while lastPage is within getTotalPages; with 4 total pages, a
            // request for page 5 falls to the else branch, which detaches the scroll listener so
            // no further pages are requested.
            if (null != api && api.getPage().getTotalPages() >= lastPage) {
                // The layout manager, decoration and listener are created once per list; resetList
                // sets the manager back to null so the next first page rebuilds them.
                if (null == mRecycler.getLayoutManager()) {
                    // Tablets get a three-column grid with margin decoration and the endless
                    // listener's onScrolledToEnd; phones get a vertical list with a threshold
                    // check.
                    if (DeviceUtils.isTablet(mContext)) {
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
                        LayoutMarginDecoration sectionItemDecoration =
                                new LayoutMarginDecoration(3, getResources().getDimensionPixelSize(R.dimen.keep_watching_adapter_margin));
                        mRecycler.addItemDecoration(sectionItemDecoration);
                        mRecycler.setLayoutManager(gridLayoutManager);
                        mListScrollListener = new IEndlessRecyclerScrollListener(gridLayoutManager) {
                            @Override
                            public void onScrolledToEnd() {
                                try {
                                    if (!isLoading) {
                                        lastPage++;
                                        requestGigyaUserDataAndSeguirEscuchando();
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                        };
                    } else {
                        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                        mRecycler.setLayoutManager(linearLayoutManager);
                        mListScrollListener = new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                try {
                                    totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                    lastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                    // Loads the next page when the last visible row is within
                                    // visibleThreshold rows of the end; with 20 items and a
                                    // threshold of 6 this fires once lastVisibleItem reaches 14.
                                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                        // End has been reached
                                        lastPage++;
                                        requestGigyaUserDataAndSeguirEscuchando();
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                        };
                    }
                    mRecycler.addOnScrollListener(mListScrollListener);
                }
                // Only the first page creates the adapter; each later page is appended through
                // addItems, so the list grows page by page.
                if (null == mRecycler.getAdapter()) {
                    KeepListeningAdapter keepListeningAdapter = new KeepListeningAdapter(mContext, api.getPage().getItems());
                    keepListeningAdapter.setHasStableIds(true);
                    mRecycler.setAdapter(keepListeningAdapter);
                } else {
                    ((KeepListeningAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                }
                mMenuContainer.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.VISIBLE);
                // The count covers every item loaded so far, not only the latest page.
                mMultimediaCount.setText(getString(R.string.count_audio_info, String.valueOf(mRecycler.getAdapter().getItemCount())));
            } else {
                if (null != mListScrollListener) {
                    mRecycler.removeOnScrollListener(mListScrollListener);
                }
            }
        } catch (Exception ignore) {
        }
    }

    private void requestGigyaUserDataAndDeleteSeguirEscuchando(final String idAsset) {
        // Set before the token check so the scroll listeners start no page load while a delete is
        // in progress.
        isLoading = true;
        ((BaseActivity) mContext).showIndeterminateProgressDialog(true);
        setResultErrorVisibility(false);
        if (GigyaUtils.isLogin()) {
            GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    deleteSeguirEscuchando(idAsset);
                }

                @Override
                public void onError() {
                    // On token failure the list is left unchanged and only the loading state is
                    // cleared.
                    isLoading = false;
                    ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
                }
            });
        } else {
            isLoading = false;
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
        }
    }

    public void deleteSeguirEscuchando(final String idAsset) {
        Calls.deleteHistoric(idAsset);
        postDeleteSeguirEscuchando();
    }

    public void postDeleteSeguirEscuchando() {
        ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
        // Resetting first makes the reload start at page one and build a new adapter instead of
        // appending to the old one.
        resetList();
        requestGigyaUserDataAndSeguirEscuchando();
    }

    public void resetList() {
        try {
            // When no adapter exists yet, nothing is reset, and lastPage keeps its current value.
            if (null != mRecycler.getAdapter()) {
                lastPage = 1;
                if (null != mListScrollListener) {
                    mRecycler.removeOnScrollListener(mListScrollListener);
                }
                // The tablet branch adds a margin decoration each time the layout is rebuilt, so
                // removing decorations here keeps margins from stacking after a reload.
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                        mRecycler.removeItemDecorationAt(i);
                    }
                }
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
                mRecycler.setVisibility(View.GONE);
                mMenuContainer.setVisibility(View.GONE);
            }
        } catch (Exception ignore) {
        }
    }

    public void setResultErrorVisibility(final boolean visible) {
        try {
            // Exceptions are swallowed, so a call after onDestroyView, when mNoResult is null,
            // does nothing.
            mNoResult.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception ignore) {
        }
    }

    public void clickBack() {
        ((MainActivity) mContext).onBackPressed();
    }
    //endregion

    //region EVENT BUS
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object object) {
        try {
            // Only delete events are handled; any other object posted to the default bus is
            // ignored.
            if (object instanceof SeguirEscuchandoDeleteEvent) {
                new DialogSheet2(mContext).setTitle(R.string.alert).setMessage(R.string.delete_keep_listening_question)
                        .setPositiveButton(R.string.yes, view -> {
                            // The delete starts only from the positive button; the negative button
                            // closes the sheet and does nothing else.
                            requestGigyaUserDataAndDeleteSeguirEscuchando(((SeguirEscuchandoDeleteEvent) object).getIdAsset());
                        }).setNegativeButton(R.string.no, view -> {
                }).setIconResource(R.drawable.baseline_info_outline_black_36)
                        .setBackgroundColor(Color.parseColor("#e1e1e1"))
                        .setPositiveButtonColor(Color.parseColor("#ff4200"))
                        .setNegativeButtonColor(Color.parseColor("#262626"))
                        .setColoredNavigationBar(true).show();
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registration lasts from onStart to onStop, so delete events posted while the
            // fragment is stopped are not received.
            EventBus.getDefault().register(this);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ignore) {
        }
    }
    //endregion

    @Override
    public void onFragmentResume() {
        setupCast();
        // When a view exists, each resume rebuilds the list from page one; before the view is
        // created or after it is destroyed, only the cast view is set up.
        if (mRecycler != null) {
            resetList();
            requestGigyaUserDataAndSeguirEscuchando();
        }
    }
}
