/*
 * Builds a TV guide screen from three rows of text chips (groups, the channels of the chosen
 * group, and the days of the chosen channel's schedule) above a list of that day's programmes.
 * Control cascades downward: afterViews fills the group row, clicking the first group chip fills
 * the channel row, and clicking the first channel chip loads a schedule and fills the day row,
 * which opens today's list directly. A single onClick routes each chip by the type of its tag.
 * mLastSchedule and mCanalSelected are shared between the day row and the list and are cleared
 * whenever a higher row is rebuilt. Failures show the no-result view instead of propagating.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.GuiaTVItemAdapter;
import es.sytenex.playradio.ApiObject.Api.GuiaTV;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Agrupadores;
import es.sytenex.playradio.ApiObject.Estructura.Canales;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.View.CastView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GuiaTVFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Text that afterViews puts into mTitle; it must be set before afterViews runs.
     */
    public String argTitle;

    public TextView mTitle;
    public CastView mCastView;

    /**
     * mTvsContainer holds the group chips, mCanalesContainer the channel chips and mDaysContainer
     * the day chips; each row is rebuilt with removeAllViews before it is filled.
     */
    public LinearLayout mTvsContainer;
    public LinearLayout mCanalesContainer;
    public LinearLayout mDaysContainer;
    public RecyclerView mRecycler;
    public HorizontalScrollView mDaysScroll;

    public View mNow;
    public TextView mNoResult;

    private Context mContext;
    /**
     * Schedule of the selected channel. configItemList reads it, so a day can only be listed after
     * configDays has stored it; it is null while no schedule is loaded.
     */
    private GuiaTV mLastSchedule;
    /**
     * True while getSchedule runs; onClick ignores every chip click while it is set.
     */
    private boolean isLoading;
    /**
     * Channel whose schedule is loaded, handed to the item adapter; cleared whenever the group or
     * channel rows are rebuilt.
     */
    private Canales mCanalSelected;

    /**
     * Entry point once the views are bound. mContext must be set first because setupCast and every
     * chip constructor use it.
     */
    public void afterViews() {
        mContext = this.getContext();

        setupCast();

        mTitle.setText(argTitle);

        configAgrupators();
    }

    /**
     * Resets all three rows, the list and the shared state, then adds one chip per group from the
     * stored app structure. Each chip's tag is its Agrupadores object, which onClick uses to route
     * the click.
     */
    public void configAgrupators() {
        try {
            setNowVisibility(false);
            setResultErrorVisibility(false);

            mRecycler.setAdapter(null);
            mTvsContainer.removeAllViews();
            mCanalesContainer.removeAllViews();
            mDaysContainer.removeAllViews();
            mLastSchedule = null;
            mCanalSelected = null;

            // The structure chain is walked again on each pass; a null anywhere in it throws, and
            // the catch below shows the no-result view.
            for (int i = 0; i < EstructuraManager.getEstructura().getAppMode().getSecciones().getParrilla().getAgrupadores().size(); i++) {
                Agrupadores agrupadores = EstructuraManager.getEstructura().getAppMode().getSecciones().getParrilla().getAgrupadores().get(i);
                TextView t = new TextView(mContext);

                // Layout params
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                t.setLayoutParams(lp);
                // Only chips after the first get a left margin, so the row starts flush. Changing
                // lp after setLayoutParams still works because the view keeps the same params
                // object.
                if (i != 0) {
                    lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.guiatv_letter_start_margin_size);
                }


                t.setBackgroundResource(R.drawable.selector4);
                t.setTextColor(AppCompatResources.getColorStateList(mContext,R.color.guiatv_letter_text_color));
                t.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                t.setGravity(Gravity.CENTER);
                t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                t.setPadding(
                        getResources().getDimensionPixelSize(R.dimen.guiatv_letter_horizontal_padding),
                        getResources().getDimensionPixelSize(R.dimen.guiatv_letter_vertical_padding),
                        getResources().getDimensionPixelSize(R.dimen.guiatv_letter_horizontal_padding),
                        getResources().getDimensionPixelSize(R.dimen.guiatv_letter_vertical_padding));

                t.setText(agrupadores.getTitle());
                t.setOnClickListener(this);
                t.setTag(agrupadores);

                mTvsContainer.addView(t);

                // Clicking the first chip as soon as it is added runs onClick synchronously, so
                // group 0's channels and schedule are built before the remaining group chips are
                // added.
                if (i == 0) {
                    t.performClick();
                }
            }
        } catch (Exception e) {
            // Exceptions raised inside the performClick cascade are caught by onClick and never
            // reach this handler.
            setResultErrorVisibility(true);
        }
    }

    /**
     * Same pattern one level down. The group row is left untouched, and the first channel chip is
     * clicked so its schedule loads at once.
     */
    public void configCanales(Agrupadores agrupadores) {
        try {
            setNowVisibility(false);
            setResultErrorVisibility(false);
            mRecycler.setAdapter(null);

            mCanalesContainer.removeAllViews();
            mDaysContainer.removeAllViews();
            mLastSchedule = null;
            mCanalSelected = null;

            for (int i = 0; i < agrupadores.getCanales().size(); i++) {
                Canales canales = agrupadores.getCanales().get(i);
                TextView t = new TextView(mContext);

                // Layout params
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                t.setLayoutParams(lp);
                if (i != 0) {
                    lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.guiatv_letter_start_margin_size);
                }

                t.setBackgroundResource(R.drawable.selector4);
                t.setTextColor(AppCompatResources.getColorStateList(mContext,R.color.guiatv_letter_text_color));
                t.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                t.setGravity(Gravity.CENTER);
                t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                t.setPadding(
                        getResources().getDimensionPixelSize(R.dimen.guiatv_letter_horizontal_padding),
                        getResources().getDimensionPixelSize(R.dimen.guiatv_letter_vertical_padding),
                        getResources().getDimensionPixelSize(R.dimen.guiatv_letter_horizontal_padding),
                        getResources().getDimensionPixelSize(R.dimen.guiatv_letter_vertical_padding));

                t.setText(canales.getTitle());
                t.setOnClickListener(this);
                t.setTag(canales);

                mCanalesContainer.addView(t);

                if (i == 0) {
                    t.performClick();
                }
            }
        } catch (Exception e) {
            setResultErrorVisibility(true);
        }
    }

    /**
     * Fetches the channel's schedule on the calling thread with the progress dialog shown, then
     * builds the day row from the result. mContext must be a BaseActivity.
     */
    public void getSchedule(Canales canales) {
        try {
            isLoading = true;

            //SHOW LOADING
            ((BaseActivity) mContext).showIndeterminateProgressDialog(true);
            setResultErrorVisibility(false);

            configDays(Calls.getGuiaTV(canales.getUrlContent()));
            // Recorded only after configDays has finished building the day row.
            mCanalSelected = canales;

            isLoading = false;

            //HIDE LOADING
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
        } catch (Exception e) {
            // Resetting the flag on failure keeps later chip clicks from being ignored for good.
            isLoading = false;

            //HIDE LOADING
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
            setResultErrorVisibility(true);
        }
    }

    /**
     * Walks the items in order and adds a day chip each time an item's day of month differs from
     * the previous chip's day. Chips are labelled today, yesterday or tomorrow relative to diahoy,
     * or else with a short Spanish weekday plus the day number. Items starting on days 9, 9, 10,
     * 10, 11 give three chips.
     */
    public void configDays(GuiaTV schedule) {
        try {
            mLastSchedule = schedule;

            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMddHHmmss");
            // Falls back to the current time in the Madrid zone when diahoy is missing or does not
            // match the yyyyMMddHHmmss pattern.
            DateTime today = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
            try {
                today = new DateTime(formatter.parseDateTime(schedule.getDiahoy()), DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
            } catch (Exception e) {
                // Keep the current date when the schedule has no valid day
            }
            DateTime yesterday = today.minusDays(1);
            DateTime tomorrow = today.plusDays(1);

            DateTime lastDate = null;
            // Counts the chips added so far; only the first chip skips the left margin.
            int i = 0;

            for (int j = 0; j < schedule.getItems().size(); j++) {
                Item item = schedule.getItems().get(j);

                try {
                    DateTime itemDate = new DateTime(formatter.parseDateTime(item.getBegintime()), DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));

                    boolean add = false;
                    String title = "";

                    // The first item that parses always opens a chip. Matches against today,
                    // yesterday and tomorrow compare day and month only.
                    if (lastDate == null) {
                        add = true;
                        if (itemDate.getDayOfMonth() == today.getDayOfMonth() && itemDate.getMonthOfYear() == today.getMonthOfYear()) {
                            title = getString(R.string.today);
                        } else if (itemDate.getDayOfMonth() == yesterday.getDayOfMonth() && itemDate.getMonthOfYear() == yesterday.getMonthOfYear()) {
                            title = getString(R.string.yesterday);
                        } else if (itemDate.getDayOfMonth() == tomorrow.getDayOfMonth() && itemDate.getMonthOfYear() == tomorrow.getMonthOfYear()) {
                            title = getString(R.string.tomorrow);
                        } else {
                            title = itemDate.dayOfWeek().getAsShortText(new Locale("es", "ES")).toUpperCase() + " " + itemDate.getDayOfMonth();
                        }
                    } else {
                        // Grouping compares only against the last chip, so items that are out of
                        // order produce a repeated day chip.
                        if (itemDate.getDayOfMonth() == lastDate.getDayOfMonth()) {
                            add = false;
                        } else {
                            add = true;
                            if (itemDate.getDayOfMonth() == today.getDayOfMonth() && itemDate.getMonthOfYear() == today.getMonthOfYear()) {
                                title = getString(R.string.today);
                            } else if (itemDate.getDayOfMonth() == yesterday.getDayOfMonth() && itemDate.getMonthOfYear() == yesterday.getMonthOfYear()) {
                                title = getString(R.string.yesterday);
                            } else if (itemDate.getDayOfMonth() == tomorrow.getDayOfMonth() && itemDate.getMonthOfYear() == tomorrow.getMonthOfYear()) {
                                title = getString(R.string.tomorrow);
                            } else {
                                title = itemDate.dayOfWeek().getAsShortText(new Locale("es", "ES")).toUpperCase() + " " + itemDate.getDayOfMonth();
                            }
                        }
                    }

                    if (add) {
                        TextView t = new TextView(mContext);

                        // Layout params
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        t.setLayoutParams(lp);
                        if (i != 0) {
                            lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.guiatv_letter_start_margin_size);
                        }

                        t.setBackgroundResource(R.drawable.selector4);
                        t.setTextColor(AppCompatResources.getColorStateList(mContext,R.color.guiatv_letter_text_color));
                        t.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                        t.setGravity(Gravity.CENTER);
                        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        t.setPadding(
                                getResources().getDimensionPixelSize(R.dimen.guiatv_letter_horizontal_padding),
                                getResources().getDimensionPixelSize(R.dimen.guiatv_letter_vertical_padding),
                                getResources().getDimensionPixelSize(R.dimen.guiatv_letter_horizontal_padding),
                                getResources().getDimensionPixelSize(R.dimen.guiatv_letter_vertical_padding));
                        t.setAllCaps(true);

                        t.setText(title);
                        t.setOnClickListener(this);
                        // A DateTime tag routes this chip to the day branch of onClick.
                        t.setTag(itemDate);

                        mDaysContainer.addView(t);

                        // Today's chip is selected by hand rather than through performClick,
                        // because isLoading is still true here and onClick would ignore the click.
                        if (title.equals(getString(R.string.today))) {
                            t.setActivated(true);
                            t.setTypeface(null, Typeface.BOLD);
                            configItemList(itemDate);
                        }

                        // Runs only when a chip was added, so i counts chips and lastDate tracks
                        // the day of the last chip.
                        i++;
                        lastDate = itemDate;
                    }

                } catch (Exception e) {
                    // Items that cannot be shown are skipped
                }
            }
            // On success the now button is shown and the day row scrolls to its end.
            setResultErrorVisibility(false);
            setNowVisibility(true);
            scrollToDayToday();
        } catch (Exception e) {
            setResultErrorVisibility(true);
        }
    }

    /**
     * Keeps the items of mLastSchedule whose start falls on the same day and month as dateItem and
     * shows them in a new adapter. If none match, or the schedule is null, the no-result view is
     * shown instead.
     */
    public void configItemList(DateTime dateItem) {
        try {
            mRecycler.setAdapter(null);

            List<Item> items = new ArrayList<>();
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMddHHmmss");
            DateTime today = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
            try {
                // Same diahoy fallback as configDays; it decides whether the list should jump to
                // the current programme.
                today = new DateTime(formatter.parseDateTime(mLastSchedule.getDiahoy()), DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
            } catch (Exception e) {
                // Keep the current date when the schedule has no valid day
            }
            for (int i = 0; i < mLastSchedule.getItems().size(); i++) {
                try {
                    Item item = mLastSchedule.getItems().get(i);
                    // An item with an unparsable begintime is left out of the list, matching how
                    // configDays skips it.
                    DateTime itemDate = new DateTime(formatter.parseDateTime(item.getBegintime()), DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
                    if (dateItem.getDayOfMonth() == itemDate.getDayOfMonth() && dateItem.getMonthOfYear() == itemDate.getMonthOfYear()) {
                        items.add(item);
                    }
                } catch (Exception e) {
                    // Items with an unparsable start time are skipped
                }
            }
            if (!items.isEmpty()) {
                setResultErrorVisibility(false);

                // The layout manager and margin decoration are installed only once, so repeated
                // day clicks do not stack decorations.
                if (mRecycler.getLayoutManager() == null) {
                    LinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                    mRecycler.setLayoutManager(mLayoutManager);
                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.guia_tv_item_adapter_margin)));
                }

                GuiaTVItemAdapter mAdapter = new GuiaTVItemAdapter(mContext, items, mLastSchedule, mCanalSelected);
                // Stable ids let the RecyclerView keep item views matched by id instead of by
                // position.
                mAdapter.setHasStableIds(true);
                mRecycler.setAdapter(mAdapter);

                // Only today's list jumps. An item matches when its orden minus 1 equals
                // itemahora, so itemahora 4 picks the item with orden 5. The scroll is delayed by
                // 500 ms so the new adapter can lay out first, and each matching item posts its
                // own scroll.
                if (dateItem.getDayOfMonth() == today.getDayOfMonth() && dateItem.getMonthOfYear() == today.getMonthOfYear()) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getOrden() - 1 == mLastSchedule.getItemahora()) {
                            final int position = i;
                            this.mRecycler.postDelayed(() -> recyclerScrollToPosition(position), 500L);
                        }
                    }
                }
            } else {
                setResultErrorVisibility(true);
            }
        } catch (Exception e) {
            setResultErrorVisibility(true);
        }
    }

    /**
     * Smooth-scrolls the programme list to the given adapter position; errors are ignored.
     */
    public void recyclerScrollToPosition(int position) {
        try {
            mRecycler.smoothScrollToPosition(position);
        } catch (Exception e) {

        }
    }

    /**
     * Clicks the chip whose text equals the today string. getText returns the text before
     * setAllCaps changes how it is shown, so the match still holds. The click goes through onClick
     * and is ignored while isLoading is set.
     */
    public void clickNow() {
        try {
            for (int i = 0; i < mDaysContainer.getChildCount(); i++) {
                if (((TextView) mDaysContainer.getChildAt(i)).getText().equals(getString(R.string.today)))
                    mDaysContainer.getChildAt(i).performClick();
            }
        } catch (Exception e) {

        }
    }

    /**
     * FOCUS_RIGHT scrolls the day row to its far right edge.
     */
    public void scrollToDayToday() {
        try {
            mDaysScroll.fullScroll(View.FOCUS_RIGHT);
        } catch (Exception e) {

        }
    }

    /**
     * The null checks skip this before afterViews has set mContext; the context must be a
     * MainActivity.
     */
    private void setupCast() {
        if (mContext != null && mCastView != null)
            ((MainActivity) mContext).setupCast(mCastView);
    }

    /**
     * The now view is removed from layout with GONE rather than hidden; an unbound view is
     * ignored.
     */
    public void setNowVisibility(boolean visibility) {
        try {
            mNow.setVisibility(visibility ? View.VISIBLE : View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Shows or removes the no-result view; like setNowVisibility, it does nothing if the view is
     * not bound.
     */
    public void setResultErrorVisibility(boolean visibility) {
        try {
            mNoResult.setVisibility(visibility ? View.VISIBLE : View.GONE);
        } catch (Exception e) {

        }
    }

    //--LISTENERS--//
    public void clickBack() {
        ((MainActivity) mContext).onBackPressed();
    }

    /**
     * Attaches the cast view again each time the fragment resumes.
     */
    @Override
    public void onFragmentResume() {
        setupCast();
    }

    /**
     * Single handler for all three chip rows, routed by the tag's type: Agrupadores, Canales or
     * DateTime. Clicks with no tag or with another tag type do nothing.
     */
    @Override
    public void onClick(View view) {
        // The click is reported to the instrumentation tracker before the loading check, so
        // ignored clicks are reported as well.
        ViewInstrumentation.onClick(view);
        try {
            if (!isLoading) {
                if (view.getTag() != null) {
                    // Restyles the whole group row so only the clicked chip is activated and bold,
                    // sends a screen view named after the group title, then rebuilds the channels.
                    if (view instanceof TextView && view.getTag() instanceof Agrupadores) {
                        for (int i = 0; i < mTvsContainer.getChildCount(); i++) {
                            mTvsContainer.getChildAt(i).setActivated(false);
                            ((TextView) mTvsContainer.getChildAt(i)).setTypeface(null, Typeface.NORMAL);
                        }

                        view.setActivated(true);
                        ((TextView) view).setTypeface(null, Typeface.BOLD);

                        AdobeMobileSingleton.getInstance().sendScreenView(mContext, "Guia TV " + ((Agrupadores) view.getTag()).getTitle(), null);

                        configCanales((Agrupadores) view.getTag());
                    } else if (view instanceof TextView && view.getTag() instanceof Canales) {
                        for (int i = 0; i < mCanalesContainer.getChildCount(); i++) {
                            mCanalesContainer.getChildAt(i).setActivated(false);
                            ((TextView) mCanalesContainer.getChildAt(i)).setTypeface(null, Typeface.NORMAL);
                        }

                        view.setActivated(true);
                        ((TextView) view).setTypeface(null, Typeface.BOLD);

                        setNowVisibility(false);
                        mRecycler.setAdapter(null);
                        mDaysContainer.removeAllViews();
                        mLastSchedule = null;

                        getSchedule((Canales) view.getTag());
                    } else if (view instanceof TextView && view.getTag() instanceof DateTime) {
                        for (int i = 0; i < mDaysContainer.getChildCount(); i++) {
                            mDaysContainer.getChildAt(i).setActivated(false);
                            ((TextView) mDaysContainer.getChildAt(i)).setTypeface(null, Typeface.NORMAL);
                        }

                        view.setActivated(true);
                        ((TextView) view).setTypeface(null, Typeface.BOLD);

                        configItemList((DateTime) view.getTag());
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}
