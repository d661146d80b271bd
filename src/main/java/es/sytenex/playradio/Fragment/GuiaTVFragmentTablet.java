/*
 * Shows a tablet TV programme guide made of a row of grouping tabs, a row of day tabs and an EPG
 * grid of events for the chosen day. Control runs through click handling: building the grouping
 * tabs clicks the first one, and onClick loads every channel's schedule into mSchedules.
 * configDays then builds day tabs from the first schedule and clicks today's, and onClick turns
 * mSchedules into grid channels and events for that day and hands them to the EPG view. Tapping an
 * event starts live playback, opens a programme detail, or plays an on-demand asset that has
 * already started. The isLoading flag makes onClick ignore taps while data is loading.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.request.RequestOptions;
import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.GuiaTV;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Agrupadores;
import es.sytenex.playradio.ApiObject.Estructura.Canales;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Singleton.AdobeMobileSingleton;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.View.CastView;
import es.sytenex.playradio.View.TabletEPG.EPG;
import es.sytenex.playradio.View.TabletEPG.EPGClickListener;
import es.sytenex.playradio.View.TabletEPG.domain.EPGChannel;
import es.sytenex.playradio.View.TabletEPG.domain.EPGEvent;
import es.sytenex.playradio.View.TabletEPG.misc.EPGDataImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormatter;

public class GuiaTVFragmentTablet extends BaseFragment
        implements View.OnClickListener, EPGClickListener {

    /**
     * Title text that afterViews copies into mTitle.
     */
    public String argTitle;

    public CastView mCastView;
    public EPG mEPG;
    public TextView mTitle;
    public LinearLayout mTvsContainer;
    public LinearLayout mDaysContainer;
    public TextView mNoResult;

    /**
     * While true, onClick ignores every tab tap; getSchedules clears it before calling configDays
     * so the automatic click on today's tab still gets through.
     */
    private boolean isLoading;
    /**
     * Schedule of each channel in the current grouping, in the order the grouping lists its
     * channels; rebuilt on every grouping tap and read by getEPG. Channels whose guide came back
     * null are not in it.
     */
    private LinkedHashMap<Canales, GuiaTV> mSchedules;
    /**
     * Stored in afterViews; the methods cast it to MainActivity or BaseActivity to reach progress
     * dialogs, cast state and navigation.
     */
    private Context mContext;

    /**
     * Events lasting fewer seconds than this, five minutes, are dropped from the grid; getEPG
     * compares it with the item duration, which it also adds as seconds to get the end time.
     */
    private static final int MIN_SECONDS_EVENT_DURATION_TO_ADD = 300;


    /**
     * Context must be stored first, since setupCast and configAgrupators both use it; building the
     * grouping tabs starts the whole load chain.
     */
    public void afterViews() {

        mContext = getContext();

        setupCast();

        mTitle.setText(argTitle);

        configAgrupators();
    }

    /**
     * Reattaches the cast view each time the fragment resumes.
     */
    @Override
    public void onFragmentResume() {

        setupCast();

    }

    /**
     * Does nothing until afterViews has stored the context and the cast view is bound.
     */
    private void setupCast() {

        if (mContext != null && mCastView != null) {
            ((MainActivity)mContext).setupCast(mCastView);
        }

    }

    /**
     * Exceptions are swallowed, so a call before the grid view is bound does nothing.
     */
    public void setEPGVisibility(boolean visible) {
        try {

            mEPG.setVisibility((visible) ? View.VISIBLE : View.GONE);

        } catch (Exception e) {

        }
    }

    /**
     * Exceptions are swallowed, so a call before the message view is bound does nothing.
     */
    public void setResultErrorVisibility(boolean visible) {
        try {

            mNoResult.setVisibility((visible) ? View.VISIBLE : View.GONE);

        } catch (Exception e) {

        }
    }


    /**
     * Hands back navigation to the host activity.
     */
    public void clickBack() {
        ((MainActivity) mContext).onBackPressed();
    }

    /**
     * Adds one styled tab per grouping in the structure's grid section; any exception, such as a
     * missing section in the structure, shows the no-result message instead.
     */
    public void configAgrupators() {
        try {
            setResultErrorVisibility(false);

            for (int i = 0; i < EstructuraManager.getEstructura().getAppMode().getSecciones().getParrilla().getAgrupadores().size(); i++) {
                Agrupadores agrupador = EstructuraManager.getEstructura().getAppMode().getSecciones().getParrilla().getAgrupadores().get(i);
                TextView channelText = new TextView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The first tab gets no left margin so the row starts flush; every later tab is
                // spaced from the previous one.
                if (i != 0)
                    params.leftMargin = getResources().getDimensionPixelSize(R.dimen.guiatv_letter_start_margin_size);
                channelText.setBackgroundResource(R.drawable.selector4);

                channelText.setTextColor(AppCompatResources.getColorStateList(mContext, R.color.guiatv_letter_text_color));
                channelText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                channelText.setGravity(Gravity.CENTER);
                channelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                channelText.setPadding(getResources().getDimensionPixelSize(R.dimen.guiatv_letter_horizontal_padding), getResources().getDimensionPixelSize(R.dimen.guiatv_letter_vertical_padding), getResources().getDimensionPixelSize(R.dimen.guiatv_letter_horizontal_padding), getResources().getDimensionPixelSize(R.dimen.guiatv_letter_vertical_padding));
                channelText.setText(agrupador.getTitle());
                channelText.setLayoutParams(params);
                channelText.setOnClickListener(this);
                // The tag is what onClick checks to tell a grouping tab from a day tab.
                channelText.setTag(agrupador);
                mTvsContainer.addView(channelText);

                // Clicking the first tab runs onClick, which loads the schedules for the first
                // grouping.
                if (i == 0)
                    channelText.performClick();
            }

        } catch (Exception e) {

            setResultErrorVisibility(true);
        }
    }

    /**
     * Builds one day tab for each change of day along the guide's items, which must be ordered by
     * start time for the tabs to come out once per day.
     */
    public void configDays(GuiaTV guiaTv) {
        try {
            DateTime itemDate = null;

            DateTimeFormatter formatter = org.joda.time.format.DateTimeFormat.forPattern("yyyyMMddHHmmss");
            // Defaults to the device clock in the Madrid zone; replaced by the guide's own
            // reported day when that parses with the yyyyMMddHHmmss pattern.
            DateTime today = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
            try {
                today = new DateTime(formatter.parseDateTime(guiaTv.getDiahoy()), DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
            } catch (Exception e) {
                //If the day can't be parsed, the current date is kept
            }

            // Used only to label the neighbouring days; the comparisons below match day and month
            // and ignore the year.
            DateTime yesterday = today.minusDays(1);
            DateTime tomorrow = today.plusDays(1);

            int index = 0;
            for (int i = 0; i < guiaTv.getItems().size(); i++) {

                try {
                    Item epg = guiaTv.getItems().get(i);
                    DateTime calendarStart = new DateTime(formatter.parseDateTime(epg.getBegintime()), DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));

                    boolean addDate;
                    String dayOfWeek = "";
                    // The first parsed item always gets a tab; its label is today, yesterday or
                    // tomorrow when the day and month match, otherwise the Spanish short weekday
                    // name upper-cased followed by the day number.
                    if (itemDate == null) {
                        if (calendarStart.getDayOfMonth() == today.getDayOfMonth() && calendarStart.getMonthOfYear() == today.getMonthOfYear())
                            dayOfWeek = getString(R.string.today);
                        else if (calendarStart.getDayOfMonth() == yesterday.getDayOfMonth() && calendarStart.getMonthOfYear() == yesterday.getMonthOfYear())
                            dayOfWeek = getString(R.string.yesterday);
                        else if (calendarStart.getDayOfMonth() == tomorrow.getDayOfMonth() && calendarStart.getMonthOfYear() == tomorrow.getMonthOfYear())
                            dayOfWeek = getString(R.string.tomorrow);
                        else
                            dayOfWeek = calendarStart.dayOfWeek().getAsShortText(new Locale("es", "ES")).toUpperCase() + " " + calendarStart.getDayOfMonth();

                        addDate = true;

                    } else if (calendarStart.getDayOfMonth() != itemDate.getDayOfMonth()) {
                        // A later item gets a new tab only when its day of month differs from the
                        // previous item's, so start times on the 14th, 14th and 15th give two
                        // tabs.
                        if (calendarStart.getDayOfMonth() == today.getDayOfMonth() && calendarStart.getMonthOfYear() == today.getMonthOfYear())
                            dayOfWeek = getString(R.string.today);
                        else if (calendarStart.getDayOfMonth() == yesterday.getDayOfMonth() && calendarStart.getMonthOfYear() == yesterday.getMonthOfYear())
                            dayOfWeek = getString(R.string.yesterday);
                        else if (calendarStart.getDayOfMonth() == tomorrow.getDayOfMonth() && calendarStart.getMonthOfYear() == tomorrow.getMonthOfYear())
                            dayOfWeek = getString(R.string.tomorrow);
                        else
                            dayOfWeek = calendarStart.dayOfWeek().getAsShortText(new Locale("es", "ES")).toUpperCase() + " " + calendarStart.getDayOfMonth();

                        addDate = true;

                    } else

                        addDate = false;


                    if (addDate) {
                        TextView channelText = new TextView(mContext);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        // index counts tabs added rather than items, so every tab but the first
                        // gets the left margin.
                        if (index != 0)
                            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.guiatv_letter_start_margin_size);
                        channelText.setBackgroundResource(R.drawable.selector4);
                        channelText.setTextColor(AppCompatResources.getColorStateList(mContext, R.color.guiatv_letter_text_color));
                        channelText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                        channelText.setGravity(Gravity.CENTER);
                        channelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        channelText.setPadding(getResources().getDimensionPixelSize(R.dimen.guiatv_letter_horizontal_padding), getResources().getDimensionPixelSize(R.dimen.guiatv_letter_vertical_padding), getResources().getDimensionPixelSize(R.dimen.guiatv_letter_horizontal_padding), getResources().getDimensionPixelSize(R.dimen.guiatv_letter_vertical_padding));
                        channelText.setAllCaps(true);
                        channelText.setText(dayOfWeek);
                        channelText.setLayoutParams(params);
                        channelText.setOnClickListener(this);
                        // The start DateTime is the tag; onClick passes it to getEPG, which uses
                        // only its day and month.
                        channelText.setTag(calendarStart);
                        mDaysContainer.addView(channelText);

                        // Selecting today's tab triggers getEPG; if no tab is labelled today
                        // nothing is selected and the grid stays hidden until the user taps a day.
                        if (dayOfWeek.equals(getString(R.string.today)))
                            channelText.performClick();

                        index++;
                    }

                    // Updated for each item that parses, so the comparison is always with the
                    // previous item; items that fail to parse are skipped by the inner catch and
                    // leave it unchanged.
                    itemDate = calendarStart;

                } catch (Exception e) {
                }
            }

            // Clears the error even when no tab was added.
            setResultErrorVisibility(false);

        } catch (Exception e) {

            setResultErrorVisibility(true);
        }
    }

    /**
     * Turns mSchedules into grid rows for the selected day, keeping only events that start on that
     * day and last at least the minimum duration.
     */
    public void getEPG(final DateTime itemSelected) {

        try {
            isLoading = true;
            ((BaseActivity) mContext).showIndeterminateProgressDialog(true);

            LocalDateTime now;
            // Server time in Madrid is preferred, with the device clock in the Madrid zone as
            // fallback; the value goes to every EPGEvent and to the EPG view.
            DateTime nowDateTime = Calls.getMadridDateTime();
            if (nowDateTime != null) {
                now = new LocalDateTime(nowDateTime);
            } else {
                now = LocalDateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
            }

            DateTimeFormatter formatter = org.joda.time.format.DateTimeFormat.forPattern("yyyyMMddHHmmss");

            // Insertion order follows mSchedules, so grid rows keep the grouping's channel order.
            LinkedHashMap<EPGChannel, List<EPGEvent>> epgChannels = new LinkedHashMap<>();


            if (mSchedules != null && !mSchedules.isEmpty()) {

                // Iterate through all the channels
                for (Canales channel: mSchedules.keySet()) {

                    // A channel row is keyed by the channel's logo, title and asset id.
                    EPGChannel epgChannel = new EPGChannel(channel.getLogo(), channel.getTitle(), channel.getIdAsset());
                    List<EPGEvent> epgEvents = new ArrayList<>();

                    // Get the data for that channel
                    GuiaTV data = mSchedules.get(channel);
                    if (data != null && data.getItems() != null) {

                        // Iterate through all the channel events
                        for (Item event: data.getItems()) {

                            try {
                                // Start and end are both parsed from the begin time; the end then
                                // gets the duration added in seconds, so a 21:00 start with
                                // duration 5400 ends at 22:30.
                                DateTime dateStart = formatter.parseDateTime(event.getBegintime());
                                DateTime dateEnd = formatter.parseDateTime(event.getBegintime());
                                dateStart = new DateTime(dateStart, DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
                                dateEnd = new DateTime(dateEnd, DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
                                dateEnd = dateEnd.plusSeconds((int) event.getDuration());

                                long begintime = dateStart.getMillis();
                                long endtime = dateEnd.getMillis();
                                String title = event.getOriginalEventName();
                                Bitmap image = null;
                                String quality = null;

                                boolean canAdd = false;
                                // An event starting at 23:30 the day before and running past
                                // midnight is not shown on the next day, because only the start's
                                // day and month are compared.
                                if (itemSelected.getDayOfMonth() == dateStart.getDayOfMonth() && itemSelected.getMonthOfYear() == dateStart.getMonthOfYear()) {
                                    if (event.getDuration() >= MIN_SECONDS_EVENT_DURATION_TO_ADD) {
                                        canAdd = true;

                                        try {
                                            // With an asset id, the image URL is resized to a
                                            // square of the channel row height, and the play icon
                                            // bitmap is loaded synchronously at icon size through
                                            // Glide's submit().get(); if that load fails the image
                                            // stays null and the event is still added.
                                            if (event.getIdAsset() != null && !event.getIdAsset().isEmpty()) {
                                                quality = ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s", event.getIdAsset()), getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_height), getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_height));
                                                try {
                                                    image = RTVEAudioGlide
                                                            .with(mContext)
                                                            .asBitmap()
                                                            .load(R.drawable.guia_tv_play_icon)
                                                            .apply(new RequestOptions().override(getResources().getDimensionPixelSize(R.dimen.epg_play_icon_width), getResources().getDimensionPixelSize(R.dimen.epg_play_icon_height)))
                                                            .submit()
                                                            .get();
                                                } catch (Exception ignore) {

                                                }

                                            } else if (event.getIdPrograma() != null && !event.getIdPrograma().isEmpty()) {
                                                // Without an asset id, the programme's background
                                                // image URL is used and no play icon is loaded.
                                                quality = ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", event.getIdPrograma()), getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_height), getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_height));
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }

                                // Keeps the channel's asset id and logo on each event so a tap on
                                // a current event can start that channel live.
                                if (canAdd) {
                                    String id = event.getId();
                                    String idChannel = channel.getIdAsset();
                                    String logo = channel.getLogo();

                                    epgEvents.add(new EPGEvent(id, begintime, endtime, title, quality, image, idChannel, logo, event, now));
                                }

                            } catch (Exception e) {

                            }
                        }

                        // Channels with no events on the selected day are left out of the grid.
                        if (!epgEvents.isEmpty()) {
                            epgChannels.put(epgChannel, epgEvents);
                        }
                    }
                }

            }


            // The dialog is hidden before configEPG, which shows the no-result message when no
            // channel had events.
            isLoading = false;
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);

            // Configure EPG
            configEPG(epgChannels, now);

        } catch (Exception e) {
            isLoading = false;
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);

            setResultErrorVisibility(true);
        }

    }

    /**
     * Shows the grid with the given rows, or the no-result message when there are none or setting
     * up the view throws.
     */
    public void configEPG(LinkedHashMap<EPGChannel, List<EPGEvent>> epgChannels, LocalDateTime serverTime) {

        try {
            if (epgChannels != null && !epgChannels.isEmpty()) {

                setEPGVisibility(true);
                setResultErrorVisibility(false);

                // The data is set before the listener and the redraw, so the redraw works on the
                // new rows and taps reach this fragment.
                mEPG.setEPGData(new EPGDataImpl(epgChannels), serverTime);
                mEPG.setEPGClickListener(this);
                mEPG.recalculateAndRedraw(false);

            } else {
                setResultErrorVisibility(true);
            }

        } catch (Exception e) {

            setResultErrorVisibility(true);
        }

    }

    /**
     * Fetches each channel's guide one after another through Calls.getGuiaTV and keeps the ones
     * that are not null.
     */
    public void getSchedules(Agrupadores agrupadores) {
        try {
            isLoading = true;
            ((BaseActivity) mContext).showIndeterminateProgressDialog(true);

            mSchedules = new LinkedHashMap<>();

            for (Canales canal : agrupadores.getCanales()) {
                GuiaTV guiaTv = Calls.getGuiaTV(canal.getUrlContent());

                if (guiaTv != null) {
                    mSchedules.put(canal, guiaTv);
                }
            }

            // Day tabs come from the first channel that returned a guide; if none did,
            // toArray()[0] throws and the catch shows the no-result message.
            GuiaTV result = (GuiaTV) mSchedules.values().toArray()[0];
            // Cleared before configDays, whose click on today's tab would otherwise be ignored by
            // onClick.
            isLoading = false;
            configDays(result);

            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);

        } catch (Exception e) {
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);

            isLoading = false;
            setResultErrorVisibility(true);
        }
    }

    /**
     * Handles both tab rows; the tag type decides whether a grouping or a day was tapped.
     */
    @Override
    public void onClick(View v) {
        ViewInstrumentation.onClick(v);

        try {
            // Taps during loading or on untagged views are ignored; otherwise the grid and error
            // are hidden until new data arrives.
            if (!isLoading && v.getTag() != null) {
                setEPGVisibility(false);
                setResultErrorVisibility(false);

                // Grouping tab: only the tapped tab is activated and bold, the day row is cleared
                // because the new schedules rebuild it, and the screen view is reported before
                // loading.
                if (v instanceof TextView && v.getTag() instanceof Agrupadores) {
                    for (int i = 0; i < mTvsContainer.getChildCount(); i++) {
                        mTvsContainer.getChildAt(i).setActivated(false);
                        ((TextView) mTvsContainer.getChildAt(i)).setTypeface(null, Typeface.NORMAL);
                    }
                    v.setActivated(true);
                    ((TextView) v).setTypeface(null, Typeface.BOLD);

                    mDaysContainer.removeAllViews();

                    // The screen name is the fixed prefix followed by the grouping title.
                    String omniture = "Guia TV " + ((Agrupadores) v.getTag()).getTitle();
                    AdobeMobileSingleton.getInstance().sendScreenView(mContext, omniture, null);

                    getSchedules((Agrupadores) v.getTag());

                } else if (v instanceof TextView && v.getTag() instanceof DateTime) {
                    // Day tab: only the tapped tab is activated and bold before the grid is built
                    // for its date.
                    for (int i = 0; i < mDaysContainer.getChildCount(); i++) {
                        mDaysContainer.getChildAt(i).setActivated(false);
                        ((TextView) mDaysContainer.getChildAt(i)).setTypeface(null, Typeface.NORMAL);
                    }
                    v.setActivated(true);
                    ((TextView) v).setTypeface(null, Typeface.BOLD);

                    getEPG((DateTime) v.getTag());

                }
            }
        } catch (Exception ignore) {
        }

    }

    /**
     * Channel taps have no effect.
     */
    @Override
    public void onChannelClicked(int channelPosition, EPGChannel epgChannel) {

    }

    /**
     * Chooses one of three actions for a tapped event, checked in order.
     */
    @Override
    public void onEventClicked(int channelPosition, int eventPosition, EPGEvent epgEvent) {
        if (mContext != null) {
            // A current event plays the channel live, using the channel asset id and logo stored
            // on the event, through cast when connected and the local player otherwise.
            if (epgEvent.isCurrent()) {
                Item item = new Item();
                item.setTitulo(epgEvent.getTitle());
                item.setIdAsset(epgEvent.getLiveId());
                item.setLogo(epgEvent.getLiveIcon());

                if (((BaseActivity) mContext).isCastConnected()) {
                    CastLauncherUtils.launchLiveVideo(mContext, item, null, false);
                } else {
                    PlayerLauncherUtils.launchLiveVideo(mContext, item, null, false);
                }

            } else if (epgEvent.getItem() != null && epgEvent.getItem().getIdPrograma() != null && !epgEvent.getItem().getIdPrograma().isEmpty()) {
                ((MainActivity) mContext).goDetail(String.valueOf(epgEvent.getItem().getIdPrograma()), "programa", null);
            } else if (epgEvent.getItem() != null && epgEvent.getItem().getIdAsset() != null && !epgEvent.getItem().getIdAsset().isEmpty()) {
                // With no programme id but an asset id, playback depends on whether the event has
                // already started.
                checkIdAssetAndHour(epgEvent.getItem().getIdAsset(), epgEvent.getStart());
            }
        }
    }

    /**
     * Day selection from the grid has no effect; days are chosen through the tab row.
     */
    @Override
    public void onDaySelected(String day) {

    }

    /**
     * Compares the event start millis with server time in Madrid, falling back to the device
     * clock; only an event that started earlier is fetched and launched, otherwise only the dialog
     * is shown and hidden.
     */
    public void checkIdAssetAndHour(String idAsset, long hour) {
        try {
            ((BaseActivity) mContext).showIndeterminateProgressDialog(true);

            DateTime dateTimeNow = Calls.getMadridDateTime();
            if (dateTimeNow == null)
                dateTimeNow = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));

            DateTime hourCompare = new DateTime(hour, DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));

            // Only events that have already started can be played on demand
            if (hourCompare.isBefore(dateTimeNow)) {
                Item item = Calls.getVideo(idAsset);
                launchVodAsset(item);
            }
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);

        } catch (Exception e) {
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);

            isLoading = false;
        }
    }

    /**
     * A null item or missing context does nothing; otherwise the video id goes to the cast
     * launcher when cast is connected and to the local player launcher when not.
     */
    public void launchVodAsset(Item item) {
        try {

            if (item != null && mContext != null) {

                if (((BaseActivity) mContext).isCastConnected()) {
                    CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, item.getId());
                } else {
                    PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, item.getId());
                }
            }
        } catch (Exception ignore) {
        }
    }
}
