/*
 * Runs a search screen with four lists. Typed text runs a keyword search that fills a program list
 * and an audio list. A row of predefined tags loads a per-tag list, and a LoMasBuscado list loads
 * when afterViews runs. Each get* method builds a URL from the buscador section of
 * EstructuraManager's structure, fetches through Calls and passes the result to its post* method,
 * which fills or extends the UI. Endless scroll listeners page by bumping a per-list counter and
 * calling the get* method again, and resetAll clears the lists first.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.marcoscg.dialogsheet.DialogSheet2;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.SearchLoMasBuscadoAdapter;
import es.sytenex.playradio.Adapter.SearchMultimediaAdapter;
import es.sytenex.playradio.Adapter.SearchProgramaAdapter;
import es.sytenex.playradio.Adapter.SearchTagAdapter;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.Search;
import es.sytenex.playradio.Listener.IHEndlessRecyclerScrollListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.KeyboardUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Most methods catch and drop every exception, so a missing view, a null page or an absent nested
 * object leaves the screen in whatever state it had reached.
 */
public class SearchFragment extends BaseFragment {

    /**
     * Set from getContext() in afterViews and used for dialogs, keyboard hiding, colours and
     * layout managers; it stays null until afterViews runs.
     */
    private Context mContext;

    public TextView mTitle;

    public View mTopBarBg;

    public EditText mText;

    public View mErrorView;

    public TextView mErrorText;

    public View mProgramContainer;

    public View mMultimediaContainer;

    public View mLoMasBuscadoContainer;

    public View mTagRecyclerShadow;

    public View mProgramRecyclerShadow;

    public View mMultimediaRecyclerShadow;

    public RecyclerView mProgramRecycler;

    public RecyclerView mTagRecycler;

    public RecyclerView mMultimediaRecycler;

    public RecyclerView mLoMasBuscadoRecycler;

    public TextView mProgramNumberInfo;

    public TextView mTagTitle;

    public View mTagItemsContainer;

    public TextView mMultimediaNumberInfo;

    public TextView mLoMasBuscadoTitle;

    public NestedScrollView mScroll;

    public TagContainerLayout mTagContainerLayout;

    /**
     * Each flag is set just before a fetch-and-post pair and cleared just after it; typing, the
     * keyboard search action, tag taps and scroll callbacks check the matching flags before
     * starting another request.
     */
    private boolean isLoading;
    private boolean isProgramRecyclerLoading;
    private boolean isTagRecyclerLoading;
    private boolean isMultimediaRecyclerLoading;
    private boolean isLoMasBuscadoRecyclerLoading;

    private RecyclerView.OnScrollListener mProgramScrollListener;
    private RecyclerView.OnScrollListener mTagScrollListener;
    private RecyclerView.OnScrollListener mMultimediaScrollListener;
    private RecyclerView.OnScrollListener mLoMasBuscadoScrollListener;

    /**
     * Counters start at 1 and a scroll listener increments one before the next fetch, so the first
     * extra request asks for page 2; resetAll puts the program, tag and multimedia counters back
     * to 1 but leaves the LoMasBuscado one.
     */
    private int mProgramScrollPage = 1;
    private int mTagScrollPage = 1;
    private int mMultimediaScrollPage = 1;
    private int mLoMasBuscadoScrollPage = 1;

    /**
     * Result of the last keyword search, null when the call returned nothing or the URL could not
     * be built; the paging methods read its program and multimedia queries.
     */
    private Search mLastSearch;

    private LinkedHashMap<String,String> mLastTags; //map:: key: navPag value: url
    /**
     * Text of the highlighted tag, or null when none is selected; getTagSearch looks it up in
     * mLastTags and postGetTagSearch shows it as the section title.
     */
    private String mLastTagSelected = null;

    /**
     * Must run once the view fields are set and before any other method, because it captures
     * mContext; it ends by loading LoMasBuscado and the tag row, whatever text the field holds.
     */
    public void afterViews() {
        mContext = getContext();

        AdobeMobileSingleton.getInstance().sendScreenView(mContext,"Buscador",null);

        // Fades the title and top bar in as the page scrolls: alpha is scrollY times 6 over the
        // scrollable range (child height minus the inner height of the scroll view). Example: a
        // 2000 px child in an 800 px view with no padding gives a range of 1200, so scrollY 100
        // yields 600/1200 = 0.5 and scrollY 200 yields 1.0.
        mScroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            try {
                final float px = ((float) scrollY * 3) * 2 / Math.max(0, mScroll.getChildAt(0).getHeight() - (mScroll.getHeight() - mScroll.getPaddingBottom() - mScroll.getPaddingTop()));
                mTitle.setAlpha(px);
                mTopBarBg.setAlpha(px);
            } catch (Exception e) {}
        });

        // Returning true for the search action keeps the keyboard's default handling out even
        // while a load is running; any other action returns false.
        mText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Programs and audio must both be idle here; the tag flag is checked later, inside
                // checkTextAndSearch.
                if (!isLoading && !isProgramRecyclerLoading && !isMultimediaRecyclerLoading) {
                    KeyboardUtils.hideKeyboard(mContext, mText);
                    checkTextAndSearch(mText.getText());
                }
                return true;
            }
            return false;
        });

        mText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit searches once the length reaches search_min_text_character, and
                // emptying the field resets results and tag selection. Length here counts spaces
                // but checkTextAndSearch trims them: with a minimum of 3, "ab " passes this test
                // and then shows the too-short alert.
                if (!isLoading && !isProgramRecyclerLoading && !isMultimediaRecyclerLoading) {
                    if (s == null || s.toString() == null || s.toString().isEmpty()) {
                        KeyboardUtils.hideKeyboard(mContext, mText);
                        resetAll();
                        resetTagSelected();
                    } else if (s.length() >= getResources().getInteger(R.integer.search_min_text_character)) {
                        checkTextAndSearch(mText.getText());
                    }
                }
            }
        });

        getLoMasBuscado();
        getTags();
    }

    /**
     * Returns the program, tag and multimedia sections to empty: hidden, labels cleared, flags and
     * page counters reset, and each recycler stripped of adapter, layout manager, decorations,
     * scroll listener and padding. postGetTagSearch relies on the null layout manager and adapter
     * to build the tag list anew. The LoMasBuscado recycler is left as it is.
     */
    private void resetAll() {
        try {
            setErrorViewVisibility(false,"");

            mProgramContainer.setVisibility(View.GONE);
            mTagItemsContainer.setVisibility(View.GONE);
            mMultimediaContainer.setVisibility(View.GONE);

            mProgramNumberInfo.setText("");
            mTagTitle.setText("");
            mMultimediaNumberInfo.setText("");

            isLoading = false;
            isProgramRecyclerLoading = false;
            isTagRecyclerLoading = false;
            isMultimediaRecyclerLoading = false;

            mProgramScrollPage = 1;
            mTagScrollPage = 1;
            mMultimediaScrollPage = 1;

            // The set* methods and postGetTagSearch add a new decoration and scroll listener each
            // time they build a list, so the previous ones are removed here first.
            mProgramRecycler.setAdapter(null);
            mProgramRecycler.setLayoutManager(null);
            if (mProgramRecycler.getItemDecorationCount() != 0) {
                for (int i = 0; i < mProgramRecycler.getItemDecorationCount(); i++) {
                    mProgramRecycler.removeItemDecorationAt(i);
                }
            }
            mProgramRecycler.removeOnScrollListener(mProgramScrollListener);
            mProgramRecycler.setPadding(0, 0, 0, 0);
            mProgramScrollListener = null;

            mTagRecycler.setAdapter(null);
            mTagRecycler.setLayoutManager(null);
            if (mTagRecycler.getItemDecorationCount() != 0) {
                for (int i = 0; i < mTagRecycler.getItemDecorationCount(); i++) {
                    mTagRecycler.removeItemDecorationAt(i);
                }
            }
            mTagRecycler.removeOnScrollListener(mTagScrollListener);
            mTagRecycler.setPadding(0, 0, 0, 0);
            mTagScrollListener = null;

            mMultimediaRecycler.setAdapter(null);
            mMultimediaRecycler.setLayoutManager(null);
            if (mMultimediaRecycler.getItemDecorationCount() != 0) {
                for (int i = 0; i < mMultimediaRecycler.getItemDecorationCount(); i++) {
                    mMultimediaRecycler.removeItemDecorationAt(i);
                }
            }
            mMultimediaRecycler.removeOnScrollListener(mMultimediaScrollListener);
            mMultimediaRecycler.setPadding(0, 0, 0, 0);
            mMultimediaScrollListener = null;
        } catch (Exception e) {}
    }

    /**
     * Null, blank, shorter than search_min_text_character after trimming, or a tag load in
     * progress: each shows the alert sheet with the three-characters message and stops there.
     * Otherwise the previous results and tag selection are cleared and the trimmed text is
     * searched.
     */
    private void checkTextAndSearch(final Editable text) {
        try {
            if (text == null || text.toString() == null || text.toString().trim().isEmpty() || text.toString().trim().length() < getResources().getInteger(R.integer.search_min_text_character) || isTagRecyclerLoading) {
                // The positive button's handler is empty, so the sheet only informs and closes.
                new DialogSheet2(mContext)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.error_search_three_characters)
                        .setPositiveButton(R.string.accept, v -> {
                        })
                        .setIconResource(R.drawable.baseline_info_outline_black_36)
                        .setBackgroundColor(Color.parseColor("#e1e1e1"))
                        .setPositiveButtonColor(Color.parseColor("#ff4200"))
                        .setNegativeButtonColor(Color.parseColor("#262626"))
                        .setColoredNavigationBar(true)
                        .show();
            } else {
                // The recyclers must be emptied before getSearch so the new adapters, decorations
                // and listeners go onto bare lists.
                resetAll();
                resetTagSelected();
                getSearch(text.toString().trim());
            }
        } catch (Exception e) {}
    }

    /**
     * Builds the results URL from the buscador section's urlContent, adding the URI-encoded text
     * and fixed context, tipology and type parameters; if any link of that chain is null,
     * Calls.getSearch gets null instead. Example: "jazz rock" becomes search=jazz%20rock.
     * isLoading brackets fetch and post, so typing, keyboard search and clearing are ignored
     * meanwhile.
     */
    public void getSearch(final String text) {
        isLoading = true;
        mLastSearch = Calls.getSearch((EstructuraManager.getEstructura()!=null && EstructuraManager.getEstructura().getAppMode()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador().getUrlContent()!=null)?EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador().getUrlContent()+"/results?search="+Uri.encode(text)+"&context=rne&tipology=audio&type=completo":null);

        postSearch(text);
        isLoading = false;
    }

    /**
     * A null mLastSearch shows the error view with the searched text. Otherwise the search is
     * reported through sendRF4_1 and each section is shown only when hasPrograms or hasMultimedias
     * is true, so a result with neither shows nothing and no error.
     */
    public void postSearch(final String text) {
        try {
            if (mLastSearch != null) {
                AdobeMobileSingleton.getInstance().sendRF4_1(mContext, "Buscador", text);
                //Set programaAdapter
                if (mLastSearch.hasPrograms()) {
                    mProgramContainer.setVisibility(View.VISIBLE);
                    setProgramaAdapter();
                }
                //Set multimediaAdapter
                if (mLastSearch.hasMultimedias()) {
                    mMultimediaContainer.setVisibility(View.VISIBLE);
                    setMultimediaAdapter();
                }
            } else {
                setErrorViewVisibility(true, text);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picks one of two layouts by comparing the first page's size with
     * search_min_program_recycler_items. Above it: a horizontal grid with
     * search_program_recycler_columns spans, the shadow, and endless paging when the result
     * carries a query. At or below it: a default vertical grid with
     * search_program_recycler_min_columns spans, no shadow and no paging. The decoration always
     * gets the same span count as the grid.
     */
    public void setProgramaAdapter() {
        try {
            // The label shows the page's total count as sent by the server, not the number of
            // items loaded.
            mProgramNumberInfo.setText(getString(R.string.search_programs_of, String.valueOf(mLastSearch.getPrograms().getPage().getTotal())));

            final GridLayoutManager layoutManager;

            // The test is strictly greater: with a threshold of 4, six items give the horizontal
            // grid and exactly four give the vertical one.
            if (mLastSearch.getPrograms().getPage().getItems().size() > getResources().getInteger(R.integer.search_min_program_recycler_items)) {
                layoutManager = new GridLayoutManager(mContext, getResources().getInteger(R.integer.search_program_recycler_columns), RecyclerView.HORIZONTAL, false);
            } else {
                layoutManager = new GridLayoutManager(mContext, getResources().getInteger(R.integer.search_program_recycler_min_columns));
            }

            final LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(
                    mLastSearch.getPrograms().getPage().getItems().size() > getResources().getInteger(R.integer.search_min_program_recycler_items) ? getResources().getInteger(R.integer.search_program_recycler_columns) : getResources().getInteger(R.integer.search_program_recycler_min_columns)
                    , getResources().getDimensionPixelSize(R.dimen.search_programa_adapter_margin));
            layoutMarginDecoration.setPadding(
                    mProgramRecycler,
                    0,
                    getResources().getDimensionPixelSize(R.dimen.search_programa_adapter_margin),
                    getResources().getDimensionPixelSize(R.dimen.search_programa_adapter_margin_start),
                    getResources().getDimensionPixelSize(R.dimen.search_programa_adapter_margin_end)
            );

            if (mLastSearch.getPrograms().getPage().getItems().size() > getResources().getInteger(R.integer.search_min_program_recycler_items) && mLastSearch.getPrograms().getQuery()!=null && !mLastSearch.getPrograms().getQuery().isEmpty()) {
                // Each scroll to the end bumps the page before fetching; the flag check keeps a
                // second request from starting while one runs.
                mProgramScrollListener = new IHEndlessRecyclerScrollListener(layoutManager) {
                    @Override
                    public void onScrolledToEnd() {
                        try {
                            if (!isProgramRecyclerLoading) {
                                mProgramScrollPage++;
                                getMoreProgramSearch();
                            }
                        } catch (Exception e) {
                        }
                    }
                };
                mProgramRecycler.addOnScrollListener(mProgramScrollListener);
            }

            mProgramRecyclerShadow.setVisibility(mLastSearch.getPrograms().getPage().getItems().size() > getResources().getInteger(R.integer.search_min_program_recycler_items) ? View.VISIBLE : View.GONE);
            mProgramRecycler.addItemDecoration(layoutMarginDecoration);
            mProgramRecycler.setLayoutManager(layoutManager);

            // The last argument repeats the above-threshold test, so the adapter knows which
            // layout mode is in use.
            final SearchProgramaAdapter searchAdapter = new SearchProgramaAdapter(mContext, mLastSearch.getPrograms().getPage().getItems(), mLastSearch.getPrograms().getPage().getItems().size() > getResources().getInteger(R.integer.search_min_program_recycler_items));
            // Must come before setAdapter, since RecyclerView throws if stable ids change while
            // the adapter has observers.
            searchAdapter.setHasStableIds(true);
            mProgramRecycler.setAdapter(searchAdapter);
        } catch (Exception e) {}
    }

    /**
     * Works like setProgramaAdapter for audio results, except both branches use a horizontal grid;
     * only the span count, shadow, paging and adapter mode depend on whether the first page
     * exceeds search_min_multimedia_recycler_items.
     */
    public void setMultimediaAdapter() {
        try {
            mMultimediaNumberInfo.setText(getString(R.string.search_audios_of, String.valueOf(mLastSearch.getMultimedias().getPage().getTotal())));

            final GridLayoutManager layoutManager;
            if (mLastSearch.getMultimedias().getPage().getItems().size() > getResources().getInteger(R.integer.search_min_multimedia_recycler_items)) {
                layoutManager = new GridLayoutManager(mContext, getResources().getInteger(R.integer.search_multimedia_recycler_columns), RecyclerView.HORIZONTAL, false);
            } else {
                layoutManager = new GridLayoutManager(mContext, getResources().getInteger(R.integer.search_multimedia_recycler_min_columns), RecyclerView.HORIZONTAL, false);
            }

            final LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(mLastSearch.getMultimedias().getPage().getItems().size() > getResources().getInteger(R.integer.search_min_multimedia_recycler_items) ? getResources().getInteger(R.integer.search_multimedia_recycler_columns) : getResources().getInteger(R.integer.search_multimedia_recycler_min_columns)
                    , getResources().getDimensionPixelSize(R.dimen.search_multimedia_adapter_margin));

            layoutMarginDecoration.setPadding(
                    mMultimediaRecycler,
                    0,
                    getResources().getDimensionPixelSize(R.dimen.search_multimedia_adapter_margin),
                    getResources().getDimensionPixelSize(R.dimen.search_multimedia_adapter_margin_start),
                    getResources().getDimensionPixelSize(R.dimen.search_multimedia_adapter_margin_end)
            );

            if (mLastSearch.getMultimedias().getPage().getItems().size() > getResources().getInteger(R.integer.search_min_multimedia_recycler_items) && mLastSearch.getMultimedias().getQuery()!=null && !mLastSearch.getMultimedias().getQuery().isEmpty()) {
                // Same page bump as the program list, guarded by isMultimediaRecyclerLoading.
                mMultimediaScrollListener = new IHEndlessRecyclerScrollListener(layoutManager) {
                    @Override
                    public void onScrolledToEnd() {
                        try {
                            if (!isMultimediaRecyclerLoading) {
                                mMultimediaScrollPage++;
                                getMoreMultimediaSearch();
                            }
                        } catch (Exception e) {
                        }
                    }
                };
                mMultimediaRecycler.addOnScrollListener(mMultimediaScrollListener);
            }

            mMultimediaRecyclerShadow.setVisibility(mLastSearch.getMultimedias().getPage().getItems().size() > getResources().getInteger(R.integer.search_min_multimedia_recycler_items) ? View.VISIBLE : View.GONE);
            mMultimediaRecycler.addItemDecoration(layoutMarginDecoration);
            mMultimediaRecycler.setLayoutManager(layoutManager);

            final SearchMultimediaAdapter searchAdapter = new SearchMultimediaAdapter(mContext, mLastSearch.getMultimedias().getPage().getItems(), mLastSearch.getMultimedias().getPage().getItems().size() > getResources().getInteger(R.integer.search_min_multimedia_recycler_items));
            searchAdapter.setHasStableIds(true);
            mMultimediaRecycler.setAdapter(searchAdapter);
        } catch (Exception e) {}
    }

    /**
     * Fetches the next program page: the URL is urlContent, or an empty string when the structure
     * lacks it, followed by the query the original search returned, while mProgramScrollPage goes
     * to Calls.getApi separately.
     */
    public void getMoreProgramSearch() {
        isProgramRecyclerLoading = true;
        final Api api = Calls.getApi(((EstructuraManager.getEstructura()!=null && EstructuraManager.getEstructura().getAppMode()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador().getUrlContent()!=null)?EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador().getUrlContent():"")+mLastSearch.getPrograms().getQuery(),mProgramScrollPage);
        postMoreProgramSearch(api);
        isProgramRecyclerLoading = false;
    }

    public void postMoreProgramSearch(final Api api) {
        try {
            // Appends only when a page came back, the requested page is within totalPages and the
            // recycler still holds a SearchProgramaAdapter; after resetAll the adapter is null and
            // the page is discarded. Otherwise the scroll listener is removed and paging stops:
            // with totalPages 3, the request for page 4 ends it.
            if (api != null && api.getPage().getTotalPages() >= mProgramScrollPage && mProgramRecycler.getAdapter() != null && mProgramRecycler.getAdapter() instanceof SearchProgramaAdapter) {
                mProgramNumberInfo.setText(getString(R.string.search_programs_of, String.valueOf(api.getPage().getTotal())));
                ((SearchProgramaAdapter) mProgramRecycler.getAdapter()).addItems(api.getPage().getItems());
            } else {
                mProgramRecycler.removeOnScrollListener(mProgramScrollListener);
            }
        } catch (Exception e) {}
    }

    /**
     * Same as getMoreProgramSearch, using the multimedia query and mMultimediaScrollPage.
     */
    public void getMoreMultimediaSearch() {
        isMultimediaRecyclerLoading = true;
        final Api api = Calls.getApi(((EstructuraManager.getEstructura()!=null && EstructuraManager.getEstructura().getAppMode()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador().getUrlContent()!=null)?EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador().getUrlContent():"")+mLastSearch.getMultimedias().getQuery(),mMultimediaScrollPage);
        postMoreMultimediaSearch(api);
        isMultimediaRecyclerLoading = false;
    }

    public void postMoreMultimediaSearch(final Api api) {
        try {
            // Same rule as postMoreProgramSearch: within totalPages, refresh the total label and
            // append; otherwise detach the listener.
            if (api != null && api.getPage().getTotalPages() >= mMultimediaScrollPage && mMultimediaRecycler.getAdapter() != null && mMultimediaRecycler.getAdapter() instanceof SearchMultimediaAdapter) {
                mMultimediaNumberInfo.setText(getString(R.string.search_audios_of, String.valueOf(api.getPage().getTotal())));
                ((SearchMultimediaAdapter) mMultimediaRecycler.getAdapter()).addItems(api.getPage().getItems());
            } else {
                mMultimediaRecycler.removeOnScrollListener(mMultimediaScrollListener);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs only for a selected tag that has a URL in mLastTags; tags whose item lacked a name or
     * URL never entered the map, so tapping one highlights it but loads nothing.
     */
    public void getTagSearch() {
        if (mLastTagSelected != null && mLastTags != null && mLastTags.containsKey(mLastTagSelected)) {
            isTagRecyclerLoading = true;
            final Api api = Calls.getApi(mLastTags.get(mLastTagSelected), mTagScrollPage);
            postGetTagSearch(api);
            isTagRecyclerLoading = false;
        }
    }

    /**
     * Handles the first tag page and later ones alike. A null first page hides the tag section and
     * shows the error with the tag name. A page within totalPages shows the section, builds
     * layout, decoration and paging only while the layout manager is null, creates the adapter on
     * the first page and appends after that. Past the last page, or on a null page, the listener
     * is removed if one exists.
     */
    public void postGetTagSearch(final Api api) {
        try {
            if (api == null && 1 == mTagScrollPage) {
                mTagItemsContainer.setVisibility(View.GONE);
                setErrorViewVisibility(true,mLastTagSelected);
            }
            if (api != null && api.getPage().getTotalPages() >= mTagScrollPage) {
                mTagTitle.setText(mLastTagSelected);
                mTagItemsContainer.setVisibility(View.VISIBLE);

                if (mTagRecycler.getLayoutManager() == null) {
                    final GridLayoutManager layoutManager;
                    // Column count and paging are decided by the first page's size against
                    // search_min_tag_recycler_items and kept for all later pages.
                    if (api.getPage().getItems().size() > getResources().getInteger(R.integer.search_min_tag_recycler_items)) {
                        layoutManager = new GridLayoutManager(mContext, getResources().getInteger(R.integer.search_tag_recycler_columns), RecyclerView.HORIZONTAL, false);
                    } else {
                        layoutManager = new GridLayoutManager(mContext, getResources().getInteger(R.integer.search_tag_recycler_min_columns), RecyclerView.HORIZONTAL, false);
                    }

                    final LayoutMarginDecoration layoutMarginDecoration = new LayoutMarginDecoration(
                            api.getPage().getItems().size() > getResources().getInteger(R.integer.search_min_tag_recycler_items) ? getResources().getInteger(R.integer.search_tag_recycler_columns) : getResources().getInteger(R.integer.search_tag_recycler_min_columns)
                            , getResources().getDimensionPixelSize(R.dimen.search_tag_adapter_margin));

                    layoutMarginDecoration.setPadding(
                            mTagRecycler,
                            0,
                            getResources().getDimensionPixelSize(R.dimen.search_tag_adapter_margin),
                            getResources().getDimensionPixelSize(R.dimen.search_tag_adapter_margin_start),
                            getResources().getDimensionPixelSize(R.dimen.search_tag_adapter_margin_end)
                    );

                    mTagRecycler.addItemDecoration(layoutMarginDecoration);
                    mTagRecycler.setLayoutManager(layoutManager);

                    if (api.getPage().getItems().size() > getResources().getInteger(R.integer.search_min_tag_recycler_items)) {
                        mTagScrollListener = new IHEndlessRecyclerScrollListener(layoutManager) {
                            @Override
                            public void onScrolledToEnd() {
                                try {
                                    if (!isTagRecyclerLoading) {
                                        mTagScrollPage++;
                                        getTagSearch();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                        mTagRecycler.addOnScrollListener(mTagScrollListener);
                    }
                }

                // The shadow, unlike the layout, follows each page's size: with a threshold of 4,
                // a last page of two items hides it.
                mTagRecyclerShadow.setVisibility(api.getPage().getItems().size() > getResources().getInteger(R.integer.search_min_tag_recycler_items) ? View.VISIBLE : View.GONE);

                if (mTagRecycler.getAdapter() == null) {
                    // The flag repeats this first page's above-threshold test.
                    final SearchTagAdapter searchAdapter = new SearchTagAdapter(mContext, api.getPage().getItems(), api.getPage().getItems().size() > getResources().getInteger(R.integer.search_min_tag_recycler_items) ? true : false);
                    searchAdapter.setHasStableIds(true);
                    mTagRecycler.setAdapter(searchAdapter);
                } else {
                    ((SearchTagAdapter) mTagRecycler.getAdapter()).addItems(api.getPage().getItems());
                }
            } else {
                if (mTagScrollListener != null) {
                    mTagRecycler.removeOnScrollListener(mTagScrollListener);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads one page of the LoMasBuscado list from urlLomasBuscado, or from an empty URL when the
     * structure lacks it. The title comes from the same buscador section, but only when the URL
     * exists; otherwise it is null. The scroll listener calls this again for later pages.
     */
    public void getLoMasBuscado() {
        isLoMasBuscadoRecyclerLoading = true;
        final String url = (EstructuraManager.getEstructura()!=null && EstructuraManager.getEstructura().getAppMode()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador().getUrlLomasBuscado()!=null)?EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador().getUrlLomasBuscado():"";
        final String titulo = (EstructuraManager.getEstructura()!=null && EstructuraManager.getEstructura().getAppMode()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador().getUrlLomasBuscado()!=null)?EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador().getTituloLomasBuscado():null;
        final Api api = Calls.getApi(url, mLoMasBuscadoScrollPage);
        postGetLoMasBuscado(api,titulo);
        isLoMasBuscadoRecyclerLoading = false;
    }

    /**
     * The container hides only when page 1 returned null; a null later page leaves loaded items
     * visible. The first good page sets up a fixed two-span horizontal grid with nested scrolling
     * off, its decoration and an endless listener that is always attached; later pages go to
     * addItems. Past totalPages or on a null page the listener is removed.
     */
    public void postGetLoMasBuscado(final Api api, final String titulo) {
        try {
            mLoMasBuscadoTitle.setText(titulo);
            mLoMasBuscadoContainer.setVisibility((api == null && 1 == mLoMasBuscadoScrollPage)?View.GONE:View.VISIBLE);
            if (api != null && api.getPage().getTotalPages() >= mLoMasBuscadoScrollPage) {
                if (mLoMasBuscadoRecycler.getLayoutManager() == null) {
                    final GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2, RecyclerView.HORIZONTAL, false);
                    mLoMasBuscadoRecycler.setNestedScrollingEnabled(false);
                    mLoMasBuscadoRecycler.addItemDecoration(new LayoutMarginDecoration(2, mContext.getResources().getDimensionPixelSize(R.dimen.search_lomasbuscado_adapter_margin)));
                    mLoMasBuscadoScrollListener = new IHEndlessRecyclerScrollListener(layoutManager) {
                        @Override
                        public void onScrolledToEnd() {
                            try {
                                if (!isLoMasBuscadoRecyclerLoading) {
                                    mLoMasBuscadoScrollPage++;
                                    getLoMasBuscado();
                                }
                            } catch (Exception e) {
                            }
                        }
                    };
                    mLoMasBuscadoRecycler.addOnScrollListener(mLoMasBuscadoScrollListener);
                    mLoMasBuscadoRecycler.setLayoutManager(layoutManager);
                }
                if (mLoMasBuscadoRecycler.getAdapter() == null) {
                    final SearchLoMasBuscadoAdapter searchLoMasBuscadoAdapter = new SearchLoMasBuscadoAdapter(mContext, api.getPage().getItems());
                    searchLoMasBuscadoAdapter.setHasStableIds(true);
                    mLoMasBuscadoRecycler.setAdapter(searchLoMasBuscadoAdapter);
                } else {
                    ((SearchLoMasBuscadoAdapter) mLoMasBuscadoRecycler.getAdapter()).addItems(api.getPage().getItems());
                }
            } else {
                if (mLoMasBuscadoScrollListener != null) {
                    mLoMasBuscadoRecycler.removeOnScrollListener(mLoMasBuscadoScrollListener);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the predefined tags from urlBuscadorPredef, or an empty URL when the structure lacks
     * it, and passes the list, possibly null, to postGetTags.
     */
    public void getTags() {
        final List<Item> searchTags = Calls.getSearchTags((EstructuraManager.getEstructura()!=null && EstructuraManager.getEstructura().getAppMode()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador()!=null && EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador().getUrlBuscadorPredef()!=null)?EstructuraManager.getEstructura().getAppMode().getSecciones().getBuscador().getUrlBuscadorPredef():"");
        postGetTags(searchTags);
    }

    /**
     * A null list hides the tag row. Otherwise mLastTags is rebuilt, and every item adds a name
     * and a colour array in list order, so a tag's position in the row matches its index in the
     * list; only items with both a name and a URL get a map entry.
     */
    public void postGetTags(final List<Item> tags) {
        try {
            if (tags == null) {
                mTagContainerLayout.setVisibility(View.GONE);
            } else {
                mTagContainerLayout.setVisibility(View.VISIBLE);

                mLastTags = new LinkedHashMap<>();
                final List<String> names = new ArrayList<>();
                final List<int[]> colors = new ArrayList<>();

                for (final Item tag : tags) {
                    if (tag.getNavPagName()!=null && tag.getNavPagUrl()!=null) mLastTags.put(tag.getNavPagName(), tag.getNavPagUrl());
                    names.add(tag.getNavPagName());
                    // Four entries per tag: transparent first, color4 for the other three; color4
                    // is also the unselected text colour that resetTagSelected restores.
                    colors.add(new int[] { Color.TRANSPARENT, ContextCompat.getColor(mContext, R.color.color4), ContextCompat.getColor(mContext, R.color.color4), ContextCompat.getColor(mContext, R.color.color4)});
                }

                mTagContainerLayout.setTags(names,colors);
                // Taps are ignored while a tag page loads. Tapping the selected tag again clears
                // everything, acting as a deselect. Tapping another tag clears all highlights,
                // which also nulls mLastTagSelected, then highlights the tapped one in color11,
                // records its text and loads its list; so mLastTagSelected has to be set after
                // resetTagSelected.
                mTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                    @Override
                    public void onTagClick(int position, String text) {
                        try {
                            if (!isTagRecyclerLoading) {
                                if (mLastTagSelected!=null && mLastTagSelected.equals(mTagContainerLayout.getTagText(position))) {
                                    KeyboardUtils.hideKeyboard(mContext, mText);
                                    resetAll();
                                    resetTagSelected();
                                } else {
                                    //Ponemos todos con el color por defecto menos el que ha pulsado
                                    resetTagSelected();
                                    mTagContainerLayout.getTagView(position).setTagTextColor(ContextCompat.getColor(mContext, R.color.color11));
                                    mTagContainerLayout.selectTagView(position);
                                    mLastTagSelected = mTagContainerLayout.getTagText(position);

                                    // resetAll puts mTagScrollPage back to 1 and leaves
                                    // mLastTagSelected alone, so the fetch below starts this tag's
                                    // list from its first page on an empty recycler.
                                    resetAll();
                                    KeyboardUtils.hideKeyboard(mContext, mText);
                                    getTagSearch();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onTagCrossClick(int position) {
                    }

                    @Override
                    public void onTagLongClick(int position, String text) {
                    }

                    @Override
                    public void onSelectedTagDrag(int position, String text) {
                    }
                });
            }
        } catch (Exception e) {}
    }

    /**
     * Nulls the selection and sets every tag in getTags() back to color4 text and unselected.
     */
    private void resetTagSelected() {
        try {
            mLastTagSelected=null;
            if (mTagContainerLayout.getTags()!=null) {
                for (int i=0;i<mTagContainerLayout.getTags().size();i++) {
                    mTagContainerLayout.getTagView(i).setTagTextColor(ContextCompat.getColor(mContext, R.color.color4));
                    mTagContainerLayout.deselectTagView(i);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The message is rewritten even when the view is hidden; resetAll hides it with an empty
     * string.
     */
    public void setErrorViewVisibility(boolean isVisible, String text) {
        try {
            mErrorView.setVisibility(((isVisible)?View.VISIBLE:View.GONE));
            mErrorText.setText(getString(R.string.dont_find_any_result,text));
        } catch (Exception e) {}
    }

    /**
     * Emptying the field fires afterTextChanged's empty branch, which hides the keyboard and
     * resets results and tag selection; nothing happens while isLoading is set.
     */
    public void clickDeleteTextIcon() {
        try {
            if (!isLoading) mText.setText("");
        } catch (Exception e) {}
    }

    /**
     * Follows the same validation path as the keyboard's search action but checks only isLoading,
     * not the program and multimedia paging flags.
     */
    public void clickSearchIcon() {
        if (!isLoading) {
            KeyboardUtils.hideKeyboard(mContext, mText);
            checkTextAndSearch(mText.getText());
        }
    }

    /**
     * The hosting activity must be a MainActivity; the cast sits outside any try, so another host
     * would throw here.
     */
    public void clickClose() {
        KeyboardUtils.hideKeyboard(mContext, mText);
        ((MainActivity) mContext).goPortadaFragment();
    }

    /**
     * Sends the "Buscador" screen view again each time the fragment resumes, matching the one sent
     * from afterViews.
     */
    @Override
    public void onFragmentResume() {
        AdobeMobileSingleton.getInstance().sendScreenView(mContext,"Buscador",null);
    }
}
