/*
 * Runs a text search, with an optional start-date filter, over the items of one radio program, and
 * shows the paged results in a grid on tablets or a vertical list elsewhere. Each accepted search
 * goes through checkTextAndSearch, which calls resetAll and then getSearch for page 1. getSearch
 * fetches in the background and hands off to postSearch on the UI thread. postSearch builds the
 * layout, scroll listener and adapter on the first page and appends items on later pages. The
 * scroll listeners request the next page by raising recyclerLastPage. isRecyclerLoading keeps
 * requests from overlapping, and mTextChangedWhileLoading replays typing that happened during a
 * load. The tag on mDateContainer carries the chosen start date.
 */
package es.sytenex.playradio.Fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.marcoscg.dialogsheet.DialogSheet2;

import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.ProgramaRadioItemAdapter;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownloadListener;
import es.sytenex.playradio.Listener.IEndlessRecyclerScrollListener;
import es.sytenex.playradio.Listener.IOnPodcastDownloadListener;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
import es.sytenex.playradio.Singleton.PodcastDownloaderSingleton;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.KeyboardUtils;

import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@EFragment(R.layout.programa_radio_search_fragment)
public class ProgramaRadioSearchFragment extends BaseFragment
{
    /**
     * Set in afterViews from getContext(). It is used for dialogs, keyboard hiding, layout
     * managers and the adapter.
     */
    private Context mContext;
    /**
     * Fetched again with every page in getSearch. It is only passed to the adapter when postSearch
     * first creates it.
     */
    private Item mProgram;

    /**
     * Injected by the generated subclass from the "mProgramId" argument. It identifies the program
     * for both the program call and the search calls.
     */
    @FragmentArg
    public String mProgramId;

    /**
     * Shown while no results are listed. resetAll shows it and postSearch hides it once a page
     * arrives.
     */
    @ViewById(R.id.not_results_view)
    public View mNoResultsView;

    /**
     * Visible only when a search returned nothing. resetAll hides it again.
     */
    @ViewById(R.id.not_results_text)
    public View mNoResultsText;

    @ViewById(R.id.recycler)
    public RecyclerView mRecycler;

    @ViewById(R.id.text)
    public EditText mText;

    /**
     * Shows the chosen date as dd/MM/yyyy, or the default prompt after the text is cleared.
     */
    @ViewById(R.id.date_text)
    public TextView mDateText;

    /**
     * Its view tag holds the chosen start-of-day DateTime. Null means the search has no date
     * filter.
     */
    @ViewById(R.id.date_container)
    public View mDateContainer;

    // *****************
    // Variables de scroll del recycler
    private RecyclerView.OnScrollListener mRecyclerScrollListener;
    /**
     * True from the start of a request until postSearch runs. Typing, the search key, the delete
     * icon and both scroll listeners check it before starting another request.
     */
    private boolean isRecyclerLoading;
    /**
     * Set when the text changes during a load. postSearch then re-applies the text so the newest
     * input is searched.
     */
    private boolean mTextChangedWhileLoading;

    // *****************
    // Variables de scroll del recycler para la paginación
    private int recyclerTotalItemCount;
    /**
     * Only the phone list listener updates these. resetAll sets them back to 0.
     */
    private int recyclerLastVisibleItem;
    /**
     * The next page loads when the last visible position is within 3 of the item count. For
     * example, with 20 items and position 17 visible, 20 <= 17 + 3, so a load starts.
     */
    private final int recyclerVisibleThreshold = 3;
    /**
     * The 1-based page to request. Scroll listeners increment it before each extra request, and
     * resetAll returns it to 1.
     */
    private int recyclerLastPage = 1;

    /**
     * The most recent response, which postSearch reads for items and total pages. It is null after
     * resetAll.
     */
    private Api mLastSearch;

    /**
     * Called by the generated subclass once every view field is bound. It reports the screen view
     * and installs the keyboard-action and text listeners that start searches.
     */
    @AfterViews
    public void afterViews()
    {
        mContext = getContext();
        AdobeMobileSingleton.getInstance().sendScreenView(mContext, "Buscador programa radio", null);

        // ***************************************************************************
        // Control del input de texto
        mText.setOnEditorActionListener((v, actionId, event) -> {
            // The search key starts a search unless one is running. It returns true either way, so
            // the action counts as handled even when ignored.
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                if (!isRecyclerLoading)
                {
                    KeyboardUtils.hideKeyboard(mContext, mText);
                    checkTextAndSearch(mText.getText());
                }

                return true;
            }

            return false;
        });

        // Typing searches live. Clearing the field drops the date filter and the list, and any
        // other text searches once its untrimmed length reaches the configured minimum.
        mText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // si se esta cargando, no buscamos
            @Override public void afterTextChanged(Editable s) {

                try {
                    if (!isRecyclerLoading)
                    {
                        // Empty text resets both the date filter and its label, so the next search
                        // is unfiltered.
                        if (s == null || s.toString() == null || s.toString().isEmpty())
                        {
                            KeyboardUtils.hideKeyboard(mContext, mText);
                            mDateContainer.setTag(null);
                            mDateText.setText(R.string.show_results_from_date);
                            resetAll();
                        }
                        else
                        {
                            // Length is checked here before trimming, while checkTextAndSearch
                            // checks after trimming. With a minimum of 3, "a  " passes here and
                            // then gets the alert.
                            int charsMinToSearch = getResources().getInteger(R.integer.search_min_text_character);
                            if (s.length() >= charsMinToSearch)
                                checkTextAndSearch(mText.getText());
                        }
                    }
                    else
                        mTextChangedWhileLoading = true;
                }
                catch (Exception e) {
                    // nothing
                }
            }
        });
    }

    /**
     * Returns the screen to its pre-search state. It clears the paging counters and the last
     * response, detaches the adapter from both download singletons, and removes the adapter,
     * layout manager, decorations and scroll listener. postSearch then rebuilds all of them for
     * the next first page.
     */
    private void resetAll()
    {
        try
        {
            // Clearing the flag here lets a new search start even if an older request is still
            // out.
            isRecyclerLoading = false;
            mLastSearch = null;
            recyclerLastPage = 1;
            recyclerTotalItemCount = 0;
            recyclerLastVisibleItem = 0;

            // The instanceof test also rules out a null adapter. The download singletons are only
            // told to drop a results adapter.
            if (mRecycler != null && mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof ProgramaRadioItemAdapter)
            {
                // *** QUITANDO ADAPTER ***
                PodcastDownloaderSingleton.getInstance().removeListener((IOnPodcastDownloadListener) mRecycler.getAdapter());
                VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener((VideoActiveDownloadListener) mRecycler.getAdapter());
                mRecycler.setAdapter(null);

                // A null layout manager is the signal postSearch checks before it builds a new
                // layout and scroll listener.
                mRecycler.setLayoutManager(null);

                if (mRecycler.getItemDecorationCount() != 0)
                    for (int i=0; i < mRecycler.getItemDecorationCount(); i++)
                        mRecycler.removeItemDecorationAt(i);

                // Puts the padding back to just the bottom margin, after the tablet branch of
                // postSearch set its own padding.
                int margin = getResources().getDimensionPixelSize(R.dimen.programa_fragment_recycler_margin_bottom);
                mRecycler.setPadding(0, 0, 0, margin);

                // *** QUITANDO ON SCROLL LISTENER ***
                if (mRecyclerScrollListener != null)
                {
                    mRecycler.removeOnScrollListener(mRecyclerScrollListener);
                    mRecyclerScrollListener = null;
                }
            }

            // Empty view shown, "no results" text hidden: nothing is searched yet, which is
            // different from a search that found nothing.
            mNoResultsView.setVisibility(View.VISIBLE);
            mNoResultsText.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            // nothing
        }
    }

    /**
     * Gate for every search. Trimmed text shorter than the configured minimum opens an alert sheet
     * whose accept button only closes it. For example, with a minimum of 3, "  ab " trims to "ab"
     * and gets the alert. Longer text resets everything and searches page 1 with the trimmed text.
     */
    private void checkTextAndSearch(Editable s)
    {
        try
        {
            if (s == null || s.toString() == null || s.toString().trim().isEmpty() ||
                    s.toString().trim().length() < getResources().getInteger(R.integer.search_min_text_character))
            {
                DialogSheet2 sheet = new DialogSheet2(mContext);
                sheet.setTitle(R.string.alert);
                sheet.setMessage(R.string.error_search_three_characters);
                sheet.setPositiveButton(R.string.accept, view -> {});

                sheet.setIconResource(R.drawable.baseline_info_outline_black_36);
                sheet.setBackgroundColor(Color.parseColor("#e1e1e1"));
                sheet.setPositiveButtonColor(Color.parseColor("#ff4200"));
                sheet.setNegativeButtonColor(Color.parseColor("#262626"));
                sheet.setColoredNavigationBar(true);
                sheet.show();
            }
            else
            {
                // resetAll must come first, so that getSearch asks for page 1 and postSearch
                // starts a new adapter instead of appending.
                resetAll();
                getSearch(s.toString().trim());
            }
        }
        catch (Exception e)
        {
            // nothing
        }
    }

    /**
     * Runs off the UI thread through the generated subclass. It builds the date range, fetches the
     * program and the page recyclerLastPage, stores the response in mLastSearch and hands off to
     * postSearch.
     */
    @Background
    public void getSearch(String text)
    {
        isRecyclerLoading = true;

        String dateFrom = null;
        String dateTo = null;
        try
        {
            // The range runs from the chosen day's start to now in the Europe/Madrid zone, both as
            // epoch milliseconds in strings. If there is no tag or anything in this block throws,
            // both stay null and the unfiltered overload is used.
            if (mDateContainer.getTag() != null)
            {
                dateFrom = String.valueOf(((DateTime) mDateContainer.getTag()).getMillis());
                dateTo = String.valueOf(DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"))).getMillis());
            }
        }
        catch (Exception e)
        {
            // nothing
        }

        mProgram = Calls.getProgram(mProgramId);
        mLastSearch = (dateFrom != null && dateTo != null) ? Calls.getSearch(mProgramId, text, dateFrom, dateTo, recyclerLastPage) :
                Calls.getSearch(mProgramId, text, recyclerLastPage);

        // In the generated subclass this call only queues postSearch on the UI thread, so
        // postSearch clears the flag when the results are shown.
        postSearch(text);
    }

    /**
     * Shows a response on the UI thread. A page is shown only while the total page count reaches
     * the requested page. For example, with 2 total pages, a scroll request for page 3 fails the
     * test and the scroll listener is removed, so paging stops and the list stays. A first search
     * with 0 total pages has no listener, so the "no results" text appears.
     */
    @UiThread
    public void postSearch(String text)
    {
        // Cleared before the try, so a failure while showing results still leaves the next request
        // free to start.
        isRecyclerLoading = false;

        try
        {
            if (mLastSearch != null && mLastSearch.getPage().getTotalPages() >= recyclerLastPage)
            {
                mNoResultsView.setVisibility(View.GONE);

                AdobeMobileSingleton.getInstance().sendRF4_1(mContext, "Buscador", text);

                // True only on the first page after resetAll, so each search builds its layout and
                // listener once.
                if (mRecycler.getLayoutManager() == null)
                {
                    if (DeviceUtils.isTablet(mContext))
                    {
                        // Tablets get a 4-column grid with a margin decoration.
                        // IEndlessRecyclerScrollListener calls onScrolledToEnd, and that loads the
                        // next page.
                        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);

                        LayoutMarginDecoration itemDecoration = new LayoutMarginDecoration(4, getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin));
                        itemDecoration.setPadding(mRecycler, 0, getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin),
                                getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin_start),
                                getResources().getDimensionPixelSize(R.dimen.programa_item_adapter_margin_end));
                        mRecycler.addItemDecoration(itemDecoration);

                        mRecycler.setLayoutManager(layoutManager);

                        mRecyclerScrollListener = new IEndlessRecyclerScrollListener(layoutManager)
                        {
                            @Override
                            public void onScrolledToEnd()
                            {
                                try
                                {
                                    // Setting the flag before getSearch stops repeated scroll
                                    // callbacks from requesting the same page twice.
                                    if (!isRecyclerLoading)
                                    {
                                        isRecyclerLoading = true;
                                        recyclerLastPage++;
                                        getSearch(mText.getText().toString());
                                    }
                                }
                                catch (Exception e)
                                {
                                    // nothing
                                }
                            }
                        };
                    }
                    else
                    {
                        // Other devices get a vertical list. Its listener checks the item count
                        // against the last visible position on every scroll.
                        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                        mRecycler.setLayoutManager(layoutManager);

                        mRecyclerScrollListener = new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                            {
                                try
                                {
                                    recyclerTotalItemCount = mRecycler.getLayoutManager().getItemCount();
                                    // The cast matches the WrapContentLinearLayoutManager
                                    // installed just above.
                                    recyclerLastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();

                                    // Cargamos la siguiente página al acercarnos al final de la lista
                                    if (!isRecyclerLoading && (recyclerTotalItemCount <= (recyclerLastVisibleItem + recyclerVisibleThreshold)))
                                    {
                                        isRecyclerLoading = true;
                                        recyclerLastPage++;
                                        getSearch(mText.getText().toString());
                                    }
                                }
                                catch (Exception e)
                                {
                                    // nothing
                                }
                            }
                        };
                    }

                    mRecycler.addOnScrollListener(mRecyclerScrollListener);
                }

                // The first page creates the adapter with the fetched program and stable ids.
                // Later pages append to it.
                if (mRecycler.getAdapter() == null)
                {
                    ProgramaRadioItemAdapter adapter = new ProgramaRadioItemAdapter(mContext, mLastSearch.getPage().getItems(), mProgram);
                    adapter.setHasStableIds(true);
                    mRecycler.setAdapter(adapter);
                }
                else
                {
                    ((ProgramaRadioItemAdapter) mRecycler.getAdapter()).addItems(mLastSearch.getPage().getItems());
                }
            }
            else if (mRecyclerScrollListener != null)
            {
                mRecycler.removeOnScrollListener(mRecyclerScrollListener);
            }
            else
            {
                mNoResultsView.setVisibility(View.VISIBLE);
                mNoResultsText.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            // nothing
        }

        // Setting the same text fires afterTextChanged again now that loading is over, so edits
        // made during the load get searched. setSelection moves the cursor back to the end after
        // setText.
        if (mTextChangedWhileLoading)
        {
            mTextChangedWhileLoading = false;
            mText.setText(mText.getText().toString());
            mText.setSelection(mText.length());
        }
    }

    /**
     * Opens a date picker preset to one month before today in Europe/Madrid. The month is lowered
     * by one because the picker counts months from 0. Back presses and outside touches don't close
     * it. Picking a date stores it as the filter and runs checkTextAndSearch again, which shows
     * the alert if the text is too short.
     */
    @Click(R.id.date_container)
    public void clickDateContainer()
    {
        try
        {
            DateTime now = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
            now = now.minusMonths(1);

            DatePickerDialog dialog = new DatePickerDialog(mContext,
                    (datePicker, year, month, dayOfMonth) ->
                    {
                        try
                        {
                            // The chosen date starts at the beginning of that day. month+1 maps the
                            // picker's 0-11 back to Joda's 1-12.
                            mDateContainer.setTag(DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"))).withYear(year).withMonthOfYear(month+1).withDayOfMonth(dayOfMonth).withTimeAtStartOfDay());
                            // The label takes only the picked day, month and year. It is formatted
                            // from the default-zone clock, whereas the tag above uses the Madrid
                            // zone.
                            mDateText.setText(DateTime.now().withYear(year).withMonthOfYear(month+1).withDayOfMonth(dayOfMonth).toString("dd/MM/yyyy"));

                            checkTextAndSearch(mText.getText());
                        }
                        catch (Exception e)
                        {
                            // nothing
                        }

                    },
                    now.getYear(), now.getMonthOfYear()-1, now.getDayOfMonth());
            dialog.setCancelable(false);
            dialog.show();
        }
        catch (Exception e)
        {
            // nothing
        }
    }

    /**
     * Clearing fires afterTextChanged with empty text, which resets the date filter and the list.
     * Clearing is ignored during a load.
     */
    @Click(R.id.delete_text_icon)
    public void clickDeleteTextIcon()
    {
        try
        {
            if (!isRecyclerLoading)
                mText.setText("");
        }
        catch (Exception e)
        {
            // nothing
        }
    }

    /**
     * Hides the keyboard first, then delegates the back press to the host activity, which must be
     * a MainActivity.
     */
    @Click(R.id.back)
    public void clickBack()
    {
        KeyboardUtils.hideKeyboard(mContext, mText);
        ((MainActivity) mContext).onBackPressed();
    }

    /**
     * Detaches the results adapter from both download singletons before super. The generated
     * subclass nulls the view fields only after this returns.
     */
    @Override
    public void onDestroyView()
    {
        // quitamos el adapter de los listeners de descarga
        try
        {
            if (mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof ProgramaRadioItemAdapter)
            {
                PodcastDownloaderSingleton.getInstance().removeListener((IOnPodcastDownloadListener) mRecycler.getAdapter());
                VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener((VideoActiveDownloadListener) mRecycler.getAdapter());
            }
        }
        catch (Exception e)
        {
            // nothing
        }

        super.onDestroyView();
    }

    /**
     * Re-reports the screen view and calls refreshSeguirEscuchando on the results adapter if one
     * is set. mRecycler can be null here, because the generated subclass clears it when the view
     * is destroyed.
     */
    @Override
    public void onFragmentResume()
    {
        try
        {
            AdobeMobileSingleton.getInstance().sendScreenView(mContext, "Buscador programa radio", null);

            if (mRecycler != null && mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof ProgramaRadioItemAdapter)
                ((ProgramaRadioItemAdapter) mRecycler.getAdapter()).refreshSeguirEscuchando();
        }
        catch (Exception e)
        {
            // nothing
        }
    }
}
