/*
 * Shows a tablet radio program grid for the first grouping of the app's grid section. In
 * getSchedules, each channel's radio guide is fetched and its weekday HH:mm slots become dated
 * items of the current week, with a duration and a marked airing slot, stored in mSchedules.
 * configDays then adds one tab per day of the first stored guide and clicks today's tab. Each tab
 * click runs getEPG, which filters every channel's items to that day and passes them to the EPG
 * view through configEPG. Tapping an airing event with a live id starts live audio on a background
 * thread, and other events with a program id open that program. isLoading is shared by the loaders
 * and onClick, and blocks tab clicks while data is being built.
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
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.GuiaRadio;
import es.sytenex.playradio.ApiObject.Api.GuiaRadioEmisiones;
import es.sytenex.playradio.ApiObject.Api.GuiaTV;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Agrupadores;
import es.sytenex.playradio.ApiObject.Estructura.Canales;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GuiaRadioFragmentTablet extends BaseFragment implements View.OnClickListener, EPGClickListener {

    /**
     * Grid view that receives the per-day channel and event data in configEPG; it is made visible
     * only when that data is non-empty.
     */
    public EPG mEPG;

    /**
     * Holds the day tabs added by configDays; onClick casts each of its children to TextView when
     * resetting the selection.
     */
    public LinearLayout mDaysContainer;

    public TextView mTitle;
    public TextView mNoResult;
    public CastView mCastView;

    public String argTitle;

    private Context mContext;

    /**
     * Events shorter than this many seconds are left out of the grid in getEPG: 299 s is dropped
     * and 300 s is kept.
     */
    private static final int MIN_SECONDS_EVENT_DURATION_TO_ADD = 300;

    /**
     * True while getSchedules or getEPG is building data; onClick ignores day taps while it is
     * set. Both methods clear it again on success and on failure.
     */
    private boolean isLoading;

    /**
     * Channel to weekly guide, filled by getSchedules in the grouping's channel order. Only
     * channels with at least one built item are put in, and getEPG reads it on every tab click.
     */
    private LinkedHashMap<Canales, GuiaTV> mSchedules;

    /**
     * mContext must be set before setupCast and getSchedules, which cast it to the activity. Any
     * failure reading the structure leaves the screen without data and shows the error message.
     */
    public void afterViews() {
        mContext = getContext();

        setupCast();

        mTitle.setText(argTitle);

        try {
            // Primer agrupador de la parrilla
            Agrupadores agrupadores = (Agrupadores) EstructuraManager.getEstructura().getAppMode().getSecciones().getParrilla().getAgrupadores().get(0);
            // The whole load runs on the calling thread. getSchedules catches its own failures,
            // including a grouping with no usable channels, and shows the error message itself.
            getSchedules(agrupadores);
        } catch (Exception e) {
            setResultErrorVisibility(true);
        }
    }

    /**
     * Builds the day tabs from the items of one guide, whose items must keep each day's slots
     * together. A new tab starts whenever an item's day of month differs from that of the previous
     * item that parsed. Items with an unparsable begin time are skipped.
     */
    public void configDays(GuiaTV guiaTV) {
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMddHHmmss");
            // Fallback reference date for when diahoy is missing or unparsable; the empty inner
            // catch keeps this value.
            DateTime today = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
            try {
                today = new DateTime(formatter.parseDateTime(guiaTV.getDiahoy()), DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
            } catch (Exception e) {
            }

            // Yesterday and tomorrow are taken from the reference date, so labels follow the
            // guide's diahoy rather than the device clock whenever diahoy parses.
            DateTime yesterday = today.minusDays(1);
            DateTime tomorrow = today.plusDays(1);

            DateTime later = null;

            int addedDays = 0;

            for (int i = 0; i < guiaTV.getItems().size(); i++) {
                Item event = guiaTV.getItems().get(i);

                try {
                    DateTime startDateTime = new DateTime(formatter.parseDateTime(event.getBegintime()), DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));

                    // Only the day of month is compared with the previous item. With items ordered
                    // Monday's slots first, then Tuesday's, and so on, this yields one tab per
                    // day.
                    if (later == null || (startDateTime.getDayOfMonth() != later.getDayOfMonth())) {
                        String dayName = "";
                        // Labels compare day and month but not year. Any other day falls back to
                        // the short Spanish weekday name, upper-cased, plus the day number.
                        if (startDateTime.getDayOfMonth() == today.getDayOfMonth() && startDateTime.getMonthOfYear() == today.getMonthOfYear()) {
                            dayName = getString(R.string.today);
                        } else if (startDateTime.getDayOfMonth() == yesterday.getDayOfMonth() && startDateTime.getMonthOfYear() == yesterday.getMonthOfYear()) {
                            dayName = getString(R.string.yesterday);
                        } else if (startDateTime.getDayOfMonth() == tomorrow.getDayOfMonth() && startDateTime.getMonthOfYear() == tomorrow.getMonthOfYear()) {
                            dayName = getString(R.string.tomorrow);
                        } else {
                            dayName = startDateTime.dayOfWeek().getAsShortText(new Locale("es", "ES")).toUpperCase() + " " + startDateTime.getDayOfMonth();
                        }

                        final TextView textView = new TextView(mContext);

                        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        // Every tab but the first gets the start margin, so the first tab sits
                        // flush with the container's start.
                        if (addedDays != 0) {
                            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.guiatv_letter_start_margin_size);
                        }

                        textView.setBackgroundResource(R.drawable.selector4);
                        textView.setTextColor(AppCompatResources.getColorStateList(mContext, R.color.guiatv_letter_text_color));
                        textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        textView.setPadding(getResources().getDimensionPixelSize(R.dimen.guiatv_letter_horizontal_padding),
                                getResources().getDimensionPixelSize(R.dimen.guiatv_letter_vertical_padding),
                                getResources().getDimensionPixelSize(R.dimen.guiatv_letter_horizontal_padding),
                                getResources().getDimensionPixelSize(R.dimen.guiatv_letter_vertical_padding));
                        textView.setAllCaps(true);
                        textView.setText(dayName);
                        textView.setLayoutParams(params);
                        textView.setOnClickListener(this);
                        // The tag holds the start of that day's first item; onClick passes it to
                        // getEPG, which uses only its day and month.
                        textView.setTag(startDateTime);

                        mDaysContainer.addView(textView);

                        // Clicking today's tab runs onClick right away, which loads that day's
                        // grid before the remaining tabs are added. getSchedules clears isLoading
                        // before calling here so that this click is not ignored.
                        if (dayName.equals(getString(R.string.today))) {
                            textView.performClick();
                        }

                        addedDays++;
                    }
                    // Set only after a successful parse, so a skipped item never changes the day
                    // comparison.
                    later = startDateTime;
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            setResultErrorVisibility(true);
            return;
        }

        // Reached once the tab loop ends, which is after any grid load started by today's tab.
        setResultErrorVisibility(false);
    }

    /**
     * Turns the stored weekly guides into grid data for the day of argDateTime. Each channel gets
     * an EPGChannel plus the events that start on that day and month. An event ends at its start
     * plus its duration in seconds, e.g. a 10:00 start with 5400 s ends at 11:30. Channels with no
     * kept events are left out, and an empty result makes configEPG show the error message.
     */
    public void getEPG(final DateTime argDateTime) {
        try {
            isLoading = true;

            ((BaseActivity) mContext).showIndeterminateProgressDialog(true);

            LocalDateTime todayLocalDateTime;
            // Current Madrid time comes from Calls when available, otherwise from the device clock
            // in the Madrid zone. It is passed to every event and to the grid.
            DateTime todayDateTime = Calls.getMadridDateTime();
            if (todayDateTime != null) {
                todayLocalDateTime = new LocalDateTime(todayDateTime);
            } else {
                todayLocalDateTime = LocalDateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
            }

            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMddHHmmss");

            LinkedHashMap<EPGChannel, List<EPGEvent>> events = new LinkedHashMap<>();

            if (mSchedules != null && !mSchedules.isEmpty()) {
                for (Canales canales : mSchedules.keySet()) {
                    EPGChannel channel = new EPGChannel(canales.getLogo(), canales.getTitle(), canales.getIdAsset());
                    List<EPGEvent> channelEvents = new ArrayList<>();

                    GuiaTV guiaTV = mSchedules.get(canales);

                    if (guiaTV != null && guiaTV.getItems() != null) {
                        for (Item item : guiaTV.getItems()) {
                            try {
                                // Begin times are written by getSchedules in the yyyyMMddHHmmss
                                // pattern. An item that fails to parse is skipped by the outer
                                // per-item catch.
                                DateTime startTime = formatter.parseDateTime(item.getBegintime());
                                startTime = new DateTime(startTime, DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));

                                DateTime endTime = new DateTime(startTime).plusSeconds((int) item.getDuration());

                                long startMillis = startTime.getMillis();
                                long endMillis = endTime.getMillis();

                                String title = item.getOriginalEventName();

                                // The day filter compares day of month and month only, and runs
                                // before the duration check.
                                if (argDateTime.getDayOfMonth() == startTime.getDayOfMonth() && argDateTime.getMonthOfYear() == startTime.getMonthOfYear()) {
                                    String epgThumb = null;
                                    Bitmap bitmap = null;

                                    // Short slots are dropped here, e.g. a 240 s item is skipped
                                    // while a 300 s item is kept.
                                    if (item.getDuration() < MIN_SECONDS_EVENT_DURATION_TO_ADD) {
                                        continue;
                                    }

                                    // Thumbnail source by priority: an item with an asset id also
                                    // gets the play icon bitmap, while an item with only a program
                                    // id or an image gets just the resized image URL. Failures
                                    // leave the thumbnail or bitmap null, and the event is still
                                    // added.
                                    if (item.getIdAsset() != null && !item.getIdAsset().isEmpty()) {
                                        try {
                                            epgThumb = ResizerUtils.getUrlResizer(mContext, item.getImagen(), getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_height), getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_height));

                                            try {
                                                // submit().get() waits for Glide to decode the icon,
                                                // so this blocks the calling thread once for each
                                                // asset item.
                                                bitmap = (Bitmap) RTVEAudioGlide.with(mContext)
                                                        .asBitmap()
                                                        .load(R.drawable.guia_tv_play_icon)
                                                        .apply(new RequestOptions().override(getResources().getDimensionPixelSize(R.dimen.epg_play_icon_width), getResources().getDimensionPixelSize(R.dimen.epg_play_icon_height)))
                                                        .submit()
                                                        .get();
                                            } catch (Exception e) {
                                            }
                                        } catch (Exception e) {
                                        }
                                    } else if (item.getIdPrograma() != null && !item.getIdPrograma().isEmpty()) {
                                        try {
                                            epgThumb = ResizerUtils.getUrlResizer(mContext, item.getImagen(), getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_height), getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_height));
                                        } catch (Exception e) {
                                        }
                                    } else if (item.getImagen() != null) {
                                        try {
                                            epgThumb = ResizerUtils.getUrlResizer(mContext, item.getImagen(), getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_height), getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_height));
                                        } catch (Exception e) {
                                        }
                                    }

                                    try {
                                        channelEvents.add(new EPGEvent(item.getId(), startMillis, endMillis, title, epgThumb, bitmap, canales.getIdAsset(), canales.getLogo(), item, todayLocalDateTime));
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e2) {
                            }
                        }

                        if (!channelEvents.isEmpty()) {
                            events.put(channel, channelEvents);
                        }
                    }
                }
            }

            isLoading = false;

            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);

            configEPG(events, todayLocalDateTime);
        } catch (Exception e) {
            isLoading = false;

            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
            setResultErrorVisibility(true);
        }
    }

    /**
     * Shows the grid with the given events and current time, and registers this fragment for grid
     * clicks. The error message is shown instead when events are null or empty or when setup
     * throws.
     */
    public void configEPG(LinkedHashMap<EPGChannel, List<EPGEvent>> events, LocalDateTime argCurrentLocalDateTime) {
        try {
            if (events != null && !events.isEmpty()) {
                setEPGVisibility(true);
                setResultErrorVisibility(false);

                mEPG.setEPGData(new EPGDataImpl(events), argCurrentLocalDateTime);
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
     * Fetches each channel's radio guide and expands it into a week of dated items. Joda day
     * numbers 1 to 7 are Monday to Sunday, and each slot's HH:mm start and end are placed on that
     * weekday of the current week. The result fills mSchedules and then feeds the first stored
     * guide to configDays.
     */
    public void getSchedules(Agrupadores argAgrupadores) {
        try {
            isLoading = true;

            ((BaseActivity) mContext).showIndeterminateProgressDialog(true);

            // Reference instant for the whole week. Its date fixes the week, and its seconds and
            // millis stay in every start and end built below, because only hour and minute are
            // replaced.
            DateTime todayDay = Calls.getMadridDateTime();

            int[] diasSemana = new int[]{1, 2, 3, 4, 5, 6, 7};

            mSchedules = new LinkedHashMap<>();

            // Calls.getGuiaRadio returns the guide directly for use in this same call. A channel
            // with no guide or no emissions is skipped.
            for (Canales canales : argAgrupadores.getCanales()) {
                GuiaRadio guiaRadio = Calls.getGuiaRadio(canales.getUrlContent());

                if (guiaRadio != null && guiaRadio.getEmisiones() != null && !guiaRadio.getEmisiones().isEmpty()) {
                    List<Item> items = new ArrayList<>();

                    // Running order across the whole week. It starts at 1 for Monday's first slot
                    // and is not reset per day.
                    int orden = 1;
                    for (int i = 0; i < diasSemana.length; i++) {
                        try {
                            List<Item> itemsDay = guiaRadio.getItemsDay(diasSemana[i]);

                            if (itemsDay != null) {
                                for (Item itemDay : itemsDay) {
                                    try {
                                        Item item = new Item();

                                        item.setName(itemDay.getNombre());
                                        item.setDescription(itemDay.getDescripcion());
                                        item.setHora(itemDay.getHora());
                                        item.setHoraFin(itemDay.getHoraFin());

                                        // Moves the reference date to this slot's weekday within
                                        // its Monday-start week, e.g. from a Wednesday back to
                                        // that week's Monday for day 1.
                                        DateTime weekDay = todayDay.withDayOfWeek(diasSemana[i]);

                                        DateTimeFormatter formatterHora = DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forID("Europe/Madrid"));

                                        DateTime horaInicio = new DateTime(formatterHora.parseDateTime(itemDay.getHora()));
                                        // Hour and minute come from two parses of the same HH:mm
                                        // text, e.g. 09:30 sets hour 9 here and then minute 30
                                        // below.
                                        DateTime fechaInicio = weekDay.withHourOfDay(horaInicio.getHourOfDay());

                                        horaInicio = new DateTime(DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(itemDay.getHora()));
                                        fechaInicio = fechaInicio.withMinuteOfHour(horaInicio.getMinuteOfHour());

                                        DateTime horaFin = new DateTime(formatterHora.parseDateTime(itemDay.getHoraFin()));
                                        DateTime fechaFin = todayDay.withDayOfWeek(diasSemana[i]);
                                        fechaFin = fechaFin.withHourOfDay(horaFin.getHourOfDay());

                                        horaFin = new DateTime(DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(itemDay.getHoraFin()));
                                        fechaFin = fechaFin.withMinuteOfHour(horaFin.getMinuteOfHour());
                                        // An end clock time earlier than the start means the slot
                                        // crosses midnight, e.g. 23:00 to 01:00 ends on the next
                                        // day and lasts 7200 seconds.
                                        if (fechaFin.isBefore(fechaInicio)) {
                                            fechaFin = fechaFin.plusDays(1);
                                        }

                                        // The start is stored as text in the same yyyyMMddHHmmss
                                        // pattern that configDays and getEPG parse back.
                                        item.setBegintime(fechaInicio.toString(DateTimeFormat.forPattern("yyyyMMddHHmmss")));

                                        // Duration in seconds between start and end, e.g. 09:00
                                        // to 10:30 gives 5400. An item ending at 00:00 after a
                                        // 23:00 start ends on the next day and gives 3600.
                                        long duration = Seconds.secondsBetween(fechaInicio, fechaFin).getSeconds();

                                        item.setDuration(duration);

                                        item.setOriginalEventName(itemDay.getNombre());
                                        // The presenter name is kept as the episode name.
                                        item.setOriginalEpisodeName(itemDay.getPresentador());

                                        item.setIdPrograma(itemDay.getId());
                                        item.setImagen(itemDay.getImagen());

                                        item.setOrden(orden);

                                        // Every item of this channel gets the same URL, built from
                                        // the first emission's id.
                                        if (((GuiaRadioEmisiones) guiaRadio.getEmisiones().get(0)).getId() != null) {
                                            String url = String.format("http://www.sytenex.es/servicios/programasRadio/%s.json?emision=ahora-sig", ((GuiaRadioEmisiones) guiaRadio.getEmisiones().get(0)).getId());

                                            item.setUrlRadio(url);
                                        }

                                        items.add(item);

                                        orden++;
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);

                            // A failure while reading a whole day aborts the entire load. A
                            // failing single slot, by contrast, is only skipped.
                            isLoading = false;

                            setResultErrorVisibility(true);

                            return;
                        }
                    }

                    GuiaTV guiaTV = new GuiaTV();

                    // diahoy holds the reference instant, which configDays uses to label today,
                    // yesterday and tomorrow.
                    guiaTV.setDiahoy((todayDay.toString(DateTimeFormat.forPattern("yyyyMMddHHmmss"))));
                    guiaTV.setItems(items);

                    if (guiaTV.getItems() != null && !guiaTV.getItems().isEmpty()) {
                        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMddHHmmss");

                        // Marcar la emisión en curso
                        for (int i = 0; i < guiaTV.getItems().size(); i++) {
                            Item item = guiaTV.getItems().get(i);

                            // Re-parses the stored start and rebuilds the end to find the slot
                            // airing at the reference instant.
                            DateTime startTime = formatter.parseDateTime(item.getBegintime());
                            startTime = new DateTime(startTime, DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));

                            DateTime endTime = new DateTime(startTime).plusSeconds((int) item.getDuration());

                            // An end at midnight that is not after the start is moved to the
                            // following midnight so the current-item check below can match late
                            // items.
                            if (endTime.getHourOfDay() == 0 && !endTime.isAfter(startTime)) {
                                endTime = endTime.plusDays(1);
                            }

                            DateTime ahora = todayDay;
                            // A slot matches when the instant lies inside it or on either
                            // boundary. If several slots match, the last index wins because the
                            // loop keeps going.
                            if ((startTime.isBefore(ahora) && endTime.isAfter(ahora)) || startTime.isEqual(ahora) || endTime.isEqual(ahora)) {
                                guiaTV.setItemahora(i);
                            }
                        }

                        mSchedules.put(canales, guiaTV);
                    }
                }
            }

            // Cleared before configDays because that method clicks today's tab, and onClick does
            // nothing while isLoading is set.
            isLoading = false;

            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);

            // Sin canales con programación se lanza la excepción y se muestra el error
            configDays(mSchedules.values().toArray(new GuiaTV[0])[0]);
        } catch (Exception e) {
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);

            isLoading = false;

            setResultErrorVisibility(true);
        }
    }

    /**
     * Needs both the context and the cast view; the context is cast to MainActivity.
     */
    private void setupCast() {
        if (mContext != null && mCastView != null) {
            ((MainActivity) mContext).setupCast(mCastView);
        }
    }

    /**
     * Shows or hides the grid and swallows any exception, so error paths can call it without
     * throwing.
     */
    public void setEPGVisibility(boolean argVisibility) {
        try {
            if (argVisibility) {
                mEPG.setVisibility(LinearLayout.VISIBLE);
            } else {
                mEPG.setVisibility(LinearLayout.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Toggles the no-result message. Like setEPGVisibility, it swallows any exception so that
     * catch blocks can call it safely.
     */
    public void setResultErrorVisibility(boolean argVisibility) {
        try {
            if (argVisibility) {
                mNoResult.setVisibility(TextView.VISIBLE);
            } else {
                mNoResult.setVisibility(TextView.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Delegates back navigation to the hosting MainActivity.
     */
    public void clickBack() {
        ((MainActivity) mContext).onBackPressed();
    }

    @Override
    public void onFragmentResume() {
        setupCast();
    }


    @Override
    public void onClick(View v) {
        // The view is handed to the instrumentation tracker before the loading check, so taps that
        // are ignored below are handed over too.
        ViewInstrumentation.onClick(v);
        try {
            // Taps during loading or on untagged views are ignored.
            if (!isLoading && v.getTag() != null) {
                setEPGVisibility(false);
                setResultErrorVisibility(false);

                if (v instanceof TextView && v.getTag() instanceof DateTime) {
                    // Clears the active state and bold text on every tab before marking the tapped
                    // one, so only one tab ends up active.
                    for (int i = 0; i < mDaysContainer.getChildCount(); i++) {
                        mDaysContainer.getChildAt(i).setActivated(false);
                        ((TextView) mDaysContainer.getChildAt(i)).setTypeface(null, Typeface.NORMAL);
                    }

                    v.setActivated(true);
                    ((TextView) v).setTypeface(null, Typeface.BOLD);

                    // Loads the grid for the tapped day on the calling thread.
                    getEPG((DateTime) v.getTag());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Channel taps do nothing.
     */
    @Override
    public void onChannelClicked(int channelIndex, EPGChannel channel) {
    }

    @Override
    public void onEventClicked(int channelIndex, int eventIndex, EPGEvent event) {
        // A current event with a live id plays live audio when the live radio section has a
        // content URL. Any other event with a non-empty program id opens that program's page.
        if (mContext != null) {
            if (event.isCurrent() && EstructuraManager.getEstructura() != null &&
                    EstructuraManager.getEstructura().getAppMode() != null &&
                    EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                    EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio() != null &&
                    EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent() != null &&
                    event.getLiveId() != null) {

                // A new single-thread executor on each tap runs the API call off the calling
                // thread. Calling shutdown right after execute still lets that task finish, then
                // frees the thread.
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.execute(() -> {
                    Api api = Calls.getApi(EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio()
                            .getUrlContent());

                    if (api != null) {
                        // Every item whose asset id equals the event's live id is launched, from
                        // this background thread.
                        for (Item item : api.getPage().getItems()) {
                            if (item.getIdAsset() != null && item.getIdAsset().equals(event.getLiveId())) {
                                // Casts when a cast session is connected, otherwise starts the
                                // local player.
                                if (((BaseActivity) mContext).isCastConnected()) {
                                    CastLauncherUtils.launchLiveAudio(mContext, item);
                                } else {
                                    PlayerLauncherUtils.launchLiveAudio(mContext, item, false, false);
                                }
                            }
                        }
                    }
                });
                service.shutdown();

            } else if (event.getItem() != null && event.getItem().getIdPrograma() != null && !event.getItem().getIdPrograma().isEmpty()) {
                ((MainActivity) mContext).goProgramaRadioFragment(String.valueOf(event.getItem().getIdPrograma()), "programa", null);
            }
        }
    }

    /**
     * Day selection from the grid is not handled; day changes come through the tab clicks in
     * onClick.
     */
    @Override
    public void onDaySelected(String day) {

    }
}
