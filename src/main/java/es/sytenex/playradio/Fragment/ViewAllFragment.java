/*
 * Shows a titled, scrollable list of items fetched from the URL given as an argument, and the type
 * argument chooses the layout, the adapter and whether more pages load on scroll. Once the views
 * are bound, afterViews checks the arguments and starts getItems, which fetches page
 * recyclerLastPage off the main thread and passes the result to configureItems on the UI thread.
 * On the first call, configureItems installs the layout manager, the decoration and, for paginated
 * types, a scroll listener; later calls append the next page to the existing adapter. The scroll
 * listener, getItems and configureItems share isRecyclerLoading and recyclerLastPage. The host
 * context must be a MainActivity.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.ColeccionApaisadoAdapter;
import es.sytenex.playradio.Adapter.ViewAllItemAdapter;
import es.sytenex.playradio.Adapter.ViewAllItemSquareAdapter;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Listener.IEndlessRecyclerScrollListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.View.CastView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout resource named here supplies the four views bound below and the back button handled
 * by clickBack.
 */
@EFragment(R.layout.view_all_fragment)
public class ViewAllFragment extends BaseFragment {

    @ViewById(R.id.castview)
    public CastView mCastView;

    @ViewById(R.id.title)
    public TextView mTitle;

    @ViewById(R.id.recycler)
    public RecyclerView mRecycler;

    @ViewById(R.id.no_result)
    public TextView mNoResult;

    @FragmentArg
    public String argTitle;

    /**
     * -1 marks a missing type, and afterViews treats it like a null or empty argUrl, showing the
     * no-result text and loading nothing; a value that matches none of the TIPO_ constants reaches
     * configureItems but falls through its switch, so nothing is shown.
     */
    @FragmentArg
    public int argType = -1;

    @FragmentArg
    public String argUrl;

    /**
     * Values for argType, which pick the layout and adapter in configureItems; only
     * TIPO_RECOMENDACIONES, TIPO_PROGRAMAS, TIPO_VIDEO_POSTER and TIPO_AUDIOS load further pages
     * on scroll.
     */
    public static final int TIPO_RECOMENDACIONES = 0;
    public static final int TIPO_COLECCION_POSTER = 1;
    public static final int TIPO_PROGRAMAS = 2;
    public static final int TIPO_VIDEO_POSTER = 3;
    public static final int TIPO_COLECCION_APAISADO = 4;
    public static final int TIPO_AUDIOS = 5;
    public static final int TIPO_COLECCION_CUADRADO = 6;

    private Context mContext;

    /**
     * 1-based number of the page most recently requested; the scroll listener raises it before
     * each further fetch, and comparisons against 1 decide whether a failure shows the no-result
     * text.
     */
    private int recyclerLastPage = 1;
    /**
     * True from the moment a fetch is requested until configureItems runs, so another
     * scroll-to-end while a page is in flight does not start a duplicate request.
     */
    private boolean isRecyclerLoading;
    /**
     * Kept so configureItems can detach it once the server has no more pages; stays null for types
     * that do not paginate.
     */
    private IEndlessRecyclerScrollListener mListScrollListener;


    @AfterViews
    public void afterViews() {
        // Cached for setupCast, the layout managers, the adapters and clickBack, which cast it to
        // MainActivity.
        mContext = getContext();

        setupCast();

        mTitle.setText(argTitle);

        // Nothing can be fetched without both a URL and a type, so the no-result text is shown and
        // getItems never starts.
        if (null == argUrl || argUrl.isEmpty() || -1 == argType) {
            setResultErrorVisibility(true);
            return;
        }

        getItems();
    }

    @Background
    public void getItems() {
        // Set here as well so the first load, which does not go through the scroll listener, is
        // also marked as in flight.
        isRecyclerLoading = true;
        // Blocking network call for the current page; configureItems treats a null result as a
        // failed fetch.
        Api api = Calls.getApi(argUrl, recyclerLastPage);
        // configureItems only queues work on the UI thread; it clears the flag when it runs.
        configureItems(api);
    }

    @UiThread
    public void configureItems(Api api) {
        // Cleared before anything else, so whichever path below returns or throws, the next
        // scroll-to-end can request another page.
        isRecyclerLoading = false;
        try {

            // Only a null response for the first page counts as an error; an empty first page
            // leaves the list blank without the no-result text.
            if (null == api && 1 == recyclerLastPage) {
                setResultErrorVisibility(true);
            }

            // A missing or empty page, or a page number past getTotalPages, ends pagination by
            // detaching the scroll listener. Example: with getTotalPages 3, the response to the
            // page-4 request arrives with 3 < 4, so the listener is removed and no more requests
            // are made.
            if (null == api || null == api.getPage() || null == api.getPage().getItems() || api.getPage().getItems().isEmpty() || api.getPage().getTotalPages() < recyclerLastPage) {
                if (null != mListScrollListener) {
                    mRecycler.removeOnScrollListener(mListScrollListener);
                }
                return;
            }

            switch (argType) {

                case TIPO_RECOMENDACIONES:
                case TIPO_COLECCION_POSTER:
                case TIPO_PROGRAMAS:
                case TIPO_VIDEO_POSTER:

                    // The layout manager is installed only once, and its presence marks that the
                    // decoration and scroll listener already exist, so later pages do not stack
                    // them again.
                    if (null == mRecycler.getLayoutManager()) {
                        final GridLayoutManager gridLayout = new GridLayoutManager(mContext, getResources().getInteger(R.integer.view_all_adapter_grid_columns));
                        final LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(getResources().getInteger(R.integer.view_all_adapter_grid_columns), getResources().getDimensionPixelSize(R.dimen.view_all_adapter_margin));
                        layoutMarginDecoration.setPadding(mRecycler, getResources().getDimensionPixelSize(R.dimen.view_all_adapter_margin), getResources().getDimensionPixelSize(R.dimen.view_all_adapter_margin), 0, 0);
                        mRecycler.addItemDecoration(layoutMarginDecoration);
                        mRecycler.setLayoutManager(gridLayout);

                        if (TIPO_PROGRAMAS == argType || TIPO_RECOMENDACIONES == argType || TIPO_VIDEO_POSTER == argType) {
                            mListScrollListener = new IEndlessRecyclerScrollListener(gridLayout) {
                                @Override
                                public void onScrolledToEnd() {
                                    try {
                                        // The guard and the increment run together on the UI
                                        // thread, so only one request is in flight at a time and
                                        // pages are requested in order 2, 3, 4 and so on.
                                        if (!isRecyclerLoading) {
                                            isRecyclerLoading = true;
                                            recyclerLastPage += 1;
                                            getItems();
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            };
                            mRecycler.addOnScrollListener(mListScrollListener);
                        }
                    }

                    // For the first response the adapter is built here; later pages take the else
                    // branch and are appended to this adapter.
                    if (null == mRecycler.getAdapter()) {

                        List<Item> list = new ArrayList<>();

                        switch (argType) {
                            case TIPO_RECOMENDACIONES:
                            case TIPO_VIDEO_POSTER:
                                list = api.getPage().getItems();
                                break;
                            case TIPO_PROGRAMAS:
                                list = api.getPage().getItems();
                                break;
                            // Collection posters show the first item's featured entry followed by
                            // its collection items; for example, one featured item plus three
                            // collection items gives a list of four. Any other items on the page
                            // are ignored. get(0) is safe because the check above rejected empty
                            // pages.
                            case TIPO_COLECCION_POSTER:
                                if (api.getPage().getItems().get(0).getItemDestacado() != null) {
                                    list.add(api.getPage().getItems().get(0).getItemDestacado());
                                }
                                if (api.getPage().getItems().get(0).getCollectionItems() != null && !api.getPage().getItems().get(0).getCollectionItems().isEmpty()) {
                                    list.addAll(api.getPage().getItems().get(0).getCollectionItems());
                                }
                                break;
                        }

                        // An empty list leaves the adapter unset, so the next call would try to
                        // build it again from that call's page.
                        if (null == list || list.isEmpty()) {
                            return;
                        }

                        final ViewAllItemAdapter adapter = new ViewAllItemAdapter(mContext, list, argType);
                        adapter.setHasStableIds(true);
                        mRecycler.setAdapter(adapter);
                    } else {
                        ((ViewAllItemAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                    }

                    break;

                // Not paginated: each call installs a new decoration, layout manager and adapter,
                // using a grid on tablets and a vertical list on phones.
                case TIPO_COLECCION_APAISADO:

                    final List<Item> list = new ArrayList<>();
                    if (api.getPage().getItems().get(0).getItemDestacado() != null) {
                        list.add(api.getPage().getItems().get(0).getItemDestacado());
                    }
                    if (api.getPage().getItems().get(0).getCollectionItems() != null) {
                        list.addAll(api.getPage().getItems().get(0).getCollectionItems());
                    }

                    if (DeviceUtils.isTablet(mContext)) {
                        final GridLayoutManager gridLayout = new GridLayoutManager(mContext, getResources().getInteger(R.integer.view_all_adapter_grid_columns));
                        final LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(getResources().getInteger(R.integer.view_all_adapter_grid_columns), getResources().getDimensionPixelSize(R.dimen.coleccion_apaisado_adapter_margin));
                        mRecycler.addItemDecoration(layoutMarginDecoration);
                        mRecycler.setLayoutManager(gridLayout);

                    } else {
                        final WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                        final LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(LinearLayoutManager.VERTICAL, getResources().getDimensionPixelSize(R.dimen.coleccion_apaisado_adapter_margin));
                        mRecycler.addItemDecoration(layoutMarginDecoration);
                        mRecycler.setLayoutManager(linearLayoutManager);
                    }

                    // Unlike the other branches, this one has no empty-list check, so the adapter
                    // is set even when the list is empty.
                    final ColeccionApaisadoAdapter adapter = new ColeccionApaisadoAdapter(mContext, list);
                    adapter.setHasStableIds(true);
                    mRecycler.setAdapter(adapter);

                    break;
                case TIPO_AUDIOS:
                case TIPO_COLECCION_CUADRADO:

                    // The same first-page setup as the grid branch above, using the square adapter
                    // afterwards.
                    if (null == mRecycler.getLayoutManager()) {
                        final GridLayoutManager gridLayout = new GridLayoutManager(mContext, getResources().getInteger(R.integer.view_all_adapter_grid_columns));
                        final LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(getResources().getInteger(R.integer.view_all_adapter_grid_columns), getResources().getDimensionPixelSize(R.dimen.view_all_adapter_margin));
                        layoutMarginDecoration.setPadding(mRecycler, getResources().getDimensionPixelSize(R.dimen.view_all_adapter_margin), getResources().getDimensionPixelSize(R.dimen.view_all_adapter_margin), 0, 0);
                        mRecycler.addItemDecoration(layoutMarginDecoration);
                        mRecycler.setLayoutManager(gridLayout);

                        // Only the audio list is paginated
                        if (TIPO_AUDIOS == argType) {
                            mListScrollListener = new IEndlessRecyclerScrollListener(gridLayout) {
                                @Override
                                public void onScrolledToEnd() {
                                    try {
                                        if (!isRecyclerLoading) {
                                            isRecyclerLoading = true;
                                            recyclerLastPage += 1;
                                            getItems();
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            };
                            mRecycler.addOnScrollListener(mListScrollListener);
                        }
                    }

                    if (null == mRecycler.getAdapter()) {

                        List<Item> existinglist = new ArrayList<>();

                        switch (argType) {
                            // Built the same way as the poster collection: the featured entry
                            // first, then the collection items of the first page item.
                            case TIPO_COLECCION_CUADRADO:
                                if (api.getPage().getItems().get(0).getItemDestacado() != null) {
                                    existinglist.add(api.getPage().getItems().get(0).getItemDestacado());
                                }
                                if (api.getPage().getItems().get(0).getCollectionItems() != null && !api.getPage().getItems().get(0).getCollectionItems().isEmpty()) {
                                    existinglist.addAll(api.getPage().getItems().get(0).getCollectionItems());
                                }
                                break;
                            case TIPO_AUDIOS:
                                // Audio pages are shown as returned, so each later page appends
                                // its whole item list in the else branch.
                                existinglist = api.getPage().getItems();
                                break;
                        }

                        if (null == existinglist || existinglist.isEmpty()) {
                            return;
                        }

                        final ViewAllItemSquareAdapter squareAdapter = new ViewAllItemSquareAdapter(mContext, existinglist, argType);
                        squareAdapter.setHasStableIds(true);
                        mRecycler.setAdapter(squareAdapter);
                    } else {
                        ((ViewAllItemSquareAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                    }

                    break;
            }
        } catch (Exception ex) {
            // Any exception, including a failed adapter cast, shows the no-result text only on the
            // first page; failures on later pages are dropped and the list keeps what it has.
            if (1 == recyclerLastPage) {
                setResultErrorVisibility(true);
            }
        }
    }

    /**
     * Passes the cast view to the host activity and is skipped while either the context or the
     * view is missing; the cast throws if the host is not a MainActivity.
     */
    private void setupCast() {
        if (mContext != null && mCastView != null) {
            ((MainActivity) mContext).setupCast(mCastView);
        }
    }

    /**
     * The try absorbs failures such as a null mNoResult after the view is gone; every call in this
     * class passes true, so once shown the text stays visible.
     */
    @UiThread
    public void setResultErrorVisibility(boolean error) {
        try {
            this.mNoResult.setVisibility(error ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {
        }
    }

    /**
     * Back button in the layout; it runs the host MainActivity's back-press handling.
     */
    @Click(R.id.back)
    public void clickBack() {
        ((MainActivity) mContext).onBackPressed();
    }

    /**
     * Registers the cast view with the activity again each time onFragmentResume is invoked.
     */
    @Override
    public void onFragmentResume() {
        setupCast();
    }
}
