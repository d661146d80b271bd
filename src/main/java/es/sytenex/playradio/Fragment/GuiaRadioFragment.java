/*
 * Shows a radio programme guide with a row of channel tabs, a row of day tabs for the selected
 * channel's week, and a list of the programmes for the chosen day. afterViews builds the channel
 * tabs from the first group of the guide section and auto-clicks the first one. Each channel click
 * runs getSchedule, which turns the channel's per-weekday broadcasts into timestamped items, marks
 * the one on air now and hands the result to configDays. configDays keeps that result in
 * mLastSchedule, builds one tab per calendar day and auto-clicks today's, and each day click
 * filters mLastSchedule in configItemList to fill the recycler. Tab clicks from both rows go
 * through onClick, which ignores them while isLoading is set, and failures caught along the way
 * usually end by showing the no-result view.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.GuiaTVItemAdapter;
import es.sytenex.playradio.ApiObject.Api.GuiaRadio;
import es.sytenex.playradio.ApiObject.Api.GuiaTV;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Agrupadores;
import es.sytenex.playradio.ApiObject.Estructura.Canales;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.View.CastView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import static android.graphics.Typeface.create;
import static android.view.Gravity.CENTER;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class GuiaRadioFragment extends BaseFragment implements View.OnClickListener {

    public CastView mCastView;

    public LinearLayout mCanalesContainer;
    public LinearLayout mDaysContainer;
    public HorizontalScrollView mDaysScroll;
    public RecyclerView mRecycler;
    public TextView mNoResult;
    public View mNow;
    public TextView mTitle;

    private Context mContext;
    /**
     * Set for the whole of getSchedule and cleared on each of its exits; while it is true onClick
     * ignores every tab click.
     */
    private boolean isLoading;
    /**
     * Schedule of the selected channel, set by configDays and read by configItemList; it is null
     * between a channel click and a successful load, and configItemList then fails into the
     * no-result view.
     */
    private GuiaTV mLastSchedule;
    /**
     * Assigned only after a schedule loads successfully, and passed to each list adapter.
     */
    private Canales mCanalSelected;

    /**
     * Shown as the screen title in afterViews.
     */
    public String argTitle;

    public void afterViews() {
        mContext = getContext();

        setupCast();

        mTitle.setText(argTitle);

        //Cargamos los canales
        try {
            // Only the first group of the guide section is used. Any failure along this chain
            // shows the no-results view.
            Agrupadores grupo = EstructuraManager.getEstructura().getAppMode().getSecciones().getParrilla().getAgrupadores().get(0);
            configCanales(grupo);
        } catch (Exception e) {
            setResultErrorVisibility(true);
        }

    }

    /**
     * Rebuilds the channel row from scratch, so every earlier tab, day tab, list and selection is
     * discarded before the new tabs are added.
     */
    public void configCanales (Agrupadores grupo) {
        try {

            setNowVisibility(false);

            setResultErrorVisibility(false);

            mRecycler.setAdapter(null);
            mCanalesContainer.removeAllViews();
            mDaysContainer.removeAllViews();

            mLastSchedule = null;
            mCanalSelected = null;

            for (int i=0; i<grupo.getCanales().size(); i++) {

                Canales canal = grupo.getCanales().get(i);

                TextView tv = new TextView(mContext);
                LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                // The first tab gets no left margin, so the spacing only falls between tabs.
                if (i != 0)
                    params.leftMargin = getResources().getDimensionPixelSize(R.dimen.guiatv_letter_start_margin_size);
                tv.setBackgroundResource(R.drawable.selector4);
                tv.setTextColor(AppCompatResources.getColorStateList(mContext, R.color.guiatv_letter_text_color));
                tv.setTypeface(create("sans-serif", Typeface.NORMAL));
                tv.setGravity(CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setPadding(getResources().getDimensionPixelSize(R.dimen.guiatv_letter_horizontal_padding), getResources().getDimensionPixelSize(R.dimen.guiatv_letter_vertical_padding), getResources().getDimensionPixelSize(R.dimen.guiatv_letter_horizontal_padding), getResources().getDimensionPixelSize(R.dimen.guiatv_letter_vertical_padding));
                tv.setText(canal.getTitle());
                tv.setLayoutParams(params);
                tv.setOnClickListener(this);
                // The Canales tag is what onClick uses to tell a channel tab from a day tab.
                tv.setTag(canal);
                mCanalesContainer.addView(tv);

                // performClick calls onClick directly, so the first channel's schedule loads here,
                // before the remaining channel tabs are added.
                if (i == 0)
                    tv.performClick();
            }

        } catch (Exception e) {
            setResultErrorVisibility(true);
        }
    }

    /**
     * Runs without a progress-dialog leak: every return and the outer catch clear isLoading and
     * hide the dialog again.
     */
    public void getSchedule (Canales canal) {
        try {

            isLoading = true;
            ((BaseActivity)mContext).showIndeterminateProgressDialog(true);

            setResultErrorVisibility(false);

            DateTime diahoy = Calls.getMadridDateTime();
            // Joda day-of-week numbers, 1 for Monday through 7 for Sunday, so the loop below walks
            // the week in that order.
            int[] semana = {1,2,3,4,5,6,7};

            GuiaRadio programacion = Calls.getGuiaRadio(canal.getUrlContent());

            // A channel with no broadcasts stops here with the no-result view and leaves the day
            // row empty.
            if (programacion == null || programacion.getEmisiones() == null || programacion.getEmisiones().isEmpty()) {
                isLoading = false;
                ((BaseActivity)mContext).showIndeterminateProgressDialog(false);
                setResultErrorVisibility(true);

                return;
            }

            List<Item> listProgramas = new ArrayList<>();
            // Incremented only when an item is actually added, so each item's orden equals its
            // list index plus one; configItemList relies on that to find the on-air item.
            int orden = 1;
            for (int i=0; i<7; i++) {

                List<Item> items = programacion.getItemsDay(semana[i]);
                if (items == null)
                    continue;

                for (Item programa : items) {
                    try {
                        Item programacionTVItem = new Item();
                        programacionTVItem.setName(programa.getNombre());
                        programacionTVItem.setDescription(programa.getDescripcion());
                        programacionTVItem.setHora(programa.getHora());
                        programacionTVItem.setHoraFin(programa.getHoraFin());
                        // withDayOfWeek stays in the Monday-based week of diahoy, so with diahoy
                        // on Wednesday the 15th, Monday items fall on the 13th and Sunday items on
                        // the 19th. Seconds are left as they are in diahoy; only hour and minute
                        // are replaced.
                        DateTime date = diahoy.withDayOfWeek(semana[i]);
                        // Hora must parse as HH:mm; anything else throws and the inner catch drops
                        // this programme.
                        date = date.withHourOfDay(new DateTime(DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(programa.getHora())).getHourOfDay());
                        date = date.withMinuteOfHour(new DateTime(DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(programa.getHora())).getMinuteOfHour());

                        DateTime finprograma = diahoy.withDayOfWeek(semana[i]);
                        finprograma = finprograma.withHourOfDay(new DateTime(DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(programa.getHoraFin())).getHourOfDay());
                        finprograma = finprograma.withMinuteOfHour(new DateTime(DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(programa.getHoraFin())).getMinuteOfHour());
                        if (finprograma.isBefore(date))
                            finprograma = finprograma.plusDays(1);
                        programacionTVItem.setBegintime(date.toString(DateTimeFormat.forPattern("yyyyMMddHHmmss")));
                        // When HoraFin is earlier on the clock than Hora, the end falls on the next day.
                        // For example, 23:00 to 00:00 gives 3600 seconds.
                        programacionTVItem.setDuration(Seconds.secondsBetween(date, finprograma).getSeconds());
                        programacionTVItem.setOriginalEventName(programa.getNombre());
                        programacionTVItem.setOriginalEpisodeName(programa.getPresentador());
                        programacionTVItem.setIdPrograma(programa.getId());
                        programacionTVItem.setImagen(programa.getImagen());
                        programacionTVItem.setOrden(orden);

                        // Every item gets the same URL, built from the id of the first broadcast
                        // in the schedule.
                        if (programacion.getEmisiones().get(0).getId() != null)
                            programacionTVItem.setUrlRadio(String.format("http://www.radio-guide.example/servicios/programasRadio/%s.json?emision=ahora-sig", programacion.getEmisiones().get(0).getId()));

                        listProgramas.add(programacionTVItem);

                        orden++;

                    } catch (Exception e) {}
                }
            }

            GuiaTV parrillaProgramacion = new GuiaTV();
            parrillaProgramacion.setDiahoy(diahoy.toString(DateTimeFormat.forPattern("yyyyMMddHHmmss")));
            parrillaProgramacion.setItems(listProgramas);

            // Reached when every programme was dropped by the inner catch.
            if (parrillaProgramacion.getItems() == null || parrillaProgramacion.getItems().isEmpty()) {
                isLoading = false;
                ((BaseActivity)mContext).showIndeterminateProgressDialog(false);
                setResultErrorVisibility(true);

                return;
            }


            // totalProgram is the list index of the item being checked.
            int totalProgram = 0;
            for(Item item : parrillaProgramacion.getItems()) {
                DateTime begintime = DateTimeFormat.forPattern("yyyyMMddHHmmss").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(item.getBegintime());
                DateTime endTime = new DateTime(begintime).plusSeconds((int) item.getDuration());
                // An end that computes earlier than its start is moved forward one day.
                if (endTime.isBefore(begintime))
                    endTime = endTime.plusDays(1);
                // Matches an item that spans now or starts or ends exactly at now; when several
                // match, the last one wins. For example at exactly 10:00, a 09:00 to 10:00 item
                // and a following 10:00 to 11:00 item both match, and the second is kept.
                if ((begintime.isBefore(diahoy) && endTime.isAfter(diahoy)) || begintime.isEqual(diahoy) || endTime.isEqual(diahoy)) {
                    parrillaProgramacion.setItemahora(totalProgram);
                }
                totalProgram++;
            }

            // isLoading is cleared before configDays because its automatic click on today's tab
            // passes through onClick, which would ignore it while loading.
            mCanalSelected = canal;
            isLoading = false;
            ((BaseActivity) mContext).showIndeterminateProgressDialog(false);

            configDays(parrillaProgramacion);

        } catch (Exception e) {
            isLoading = false;
            ((BaseActivity)mContext).showIndeterminateProgressDialog(false);
            setResultErrorVisibility(true);
        }

    }

    /**
     * Builds the day tabs; the schedule is stored first because the click on today's tab reads
     * mLastSchedule in configItemList.
     */
    public void configDays (GuiaTV parrillaProgramacion) {
        try {

            mLastSchedule = parrillaProgramacion;

            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMddHHmmss").withZone(DateTimeZone.forID("Europe/Madrid"));
            // Falls back to the current Madrid time when the schedule's diahoy string cannot be
            // parsed.
            DateTime diahoy = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
            try { diahoy = new DateTime(formatter.parseDateTime(parrillaProgramacion.getDiahoy()), DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"))); } catch (Exception e) {}
            DateTime ayer = diahoy.minusDays(1);
            DateTime manana = diahoy.plusDays(1);

            DateTime diaActual = null;
            int sumaPestanas = 0;

            for (int i=0; i<parrillaProgramacion.getItems().size(); i++) {
                Item item = parrillaProgramacion.getItems().get(i);

                DateTime item_time = null;

                // Items whose begin time cannot be parsed open no tab.
                try { item_time = new DateTime(formatter.parseDateTime(item.getBegintime()), DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"))); } catch (Exception e) { continue; }

                // A failing day tab is skipped without aborting the remaining ones
                try {
                    String tituloPestana = "";
                    boolean crearPestana = false;

                    // The first usable item always opens a tab.
                    if (diaActual == null) {
                        if (item_time.getDayOfMonth() == diahoy.getDayOfMonth() && item_time.getMonthOfYear() == diahoy.getMonthOfYear()) {
                            tituloPestana = getString(R.string.today);
                        }
                        else if (item_time.getDayOfMonth() == ayer.getDayOfMonth() && item_time.getMonthOfYear() == ayer.getMonthOfYear()) {
                            tituloPestana = getString(R.string.yesterday);
                        }
                        else if (item_time.getDayOfMonth() == manana.getDayOfMonth() && item_time.getMonthOfYear() == manana.getMonthOfYear()) {
                            tituloPestana = getString(R.string.tomorrow);
                        }
                        else {
                            // Days beyond yesterday, today and tomorrow get the Spanish short
                            // weekday name in upper case plus the day number. With diahoy on
                            // Wednesday the 15th the row reads Monday 13 in that form, then
                            // yesterday, today, tomorrow, then Saturday 18 and Sunday 19.
                            tituloPestana = item_time.dayOfWeek().getAsShortText(new Locale("es", "ES")).toUpperCase() + " " + item_time.getDayOfMonth();
                        }
                        crearPestana = true;
                    }
                    else if (item_time.getDayOfMonth() != diaActual.getDayOfMonth()) {
                        if (item_time.getDayOfMonth() == diahoy.getDayOfMonth() && item_time.getMonthOfYear() == diahoy.getMonthOfYear()) {
                            tituloPestana = getString(R.string.today);
                        }
                        else if (item_time.getDayOfMonth() == ayer.getDayOfMonth() && item_time.getMonthOfYear() == ayer.getMonthOfYear()) {
                            tituloPestana = getString(R.string.yesterday);
                        }
                        else if (item_time.getDayOfMonth() == manana.getDayOfMonth() && item_time.getMonthOfYear() == manana.getMonthOfYear()) {
                            tituloPestana = getString(R.string.tomorrow);
                        }
                        else {
                            tituloPestana = item_time.dayOfWeek().getAsShortText(new Locale("es", "ES")).toUpperCase() + " " + item_time.getDayOfMonth();
                        }
                        crearPestana = true;
                    }

                    if (crearPestana) {
                        TextView tv = new TextView(mContext);
                        LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                        if (sumaPestanas != 0)
                            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.guiatv_letter_start_margin_size);
                        tv.setBackgroundResource(R.drawable.selector4);
                        tv.setTextColor(AppCompatResources.getColorStateList(mContext, R.color.guiatv_letter_text_color));
                        tv.setTypeface(create("sans-serif", Typeface.NORMAL));
                        tv.setGravity(CENTER);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        tv.setPadding(getResources().getDimensionPixelSize(R.dimen.guiatv_letter_horizontal_padding), getResources().getDimensionPixelSize(R.dimen.guiatv_letter_vertical_padding), getResources().getDimensionPixelSize(R.dimen.guiatv_letter_horizontal_padding), getResources().getDimensionPixelSize(R.dimen.guiatv_letter_vertical_padding));
                        tv.setAllCaps(true);
                        tv.setText(tituloPestana);
                        tv.setLayoutParams(params);
                        tv.setOnClickListener(this);
                        // The DateTime tag routes clicks on this tab to configItemList for its
                        // day.
                        tv.setTag(item_time);
                        mDaysContainer.addView(tv);

                        // Selects today's tab as soon as it exists, filling the list with today's
                        // programmes.
                        if (tituloPestana.equals(getString(R.string.today)))
                            tv.performClick();

                        sumaPestanas++;

                        diaActual = item_time;
                    }
                } catch (Exception e) {}
            }

            setResultErrorVisibility(false);

            // The now control is shown only once the day tabs exist.
            setNowVisibility(true);

            // Scrolls the day row back to its first tab.
            scrollToDayToday();

        } catch (Exception e) {
            setResultErrorVisibility(true);
        }

    }

    /**
     * Shows the programmes of mLastSchedule whose begin time falls on the same day and month as
     * dia.
     */
    public void configItemList (DateTime dia) {
        try {
            mRecycler.setAdapter(null);

            List<Item> items = new ArrayList<>();

            int position = 0;
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMddHHmmss").withZone(DateTimeZone.forID("Europe/Madrid"));
            DateTime diahoy = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
            try { diahoy = new DateTime(formatter.parseDateTime(mLastSchedule.getDiahoy()), DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid"))); } catch (Exception e) {}

            for (int i=0; i<mLastSchedule.getItems().size(); i++) {
                try {
                    Item item = mLastSchedule.getItems().get(i);
                    DateTime item_time = new DateTime(formatter.parseDateTime(item.getBegintime()), DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
                    if (dia.getDayOfMonth() == item_time.getDayOfMonth() && dia.getMonthOfYear() == item_time.getMonthOfYear())
                        items.add(item);
                } catch (Exception e) { continue; }
            }

            if (items.isEmpty() == false) {
                setResultErrorVisibility(false);
                // The layout manager and margin decoration are added only on the first fill, so
                // later fills do not stack further decorations.
                if (mRecycler.getLayoutManager() == null) {
                    WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                    mRecycler.setLayoutManager(layoutManager);
                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.guia_tv_item_adapter_margin)));
                }

                GuiaTVItemAdapter adapter = new GuiaTVItemAdapter(mContext, items, mLastSchedule, mCanalSelected);
                adapter.setHasStableIds(true);
                mRecycler.setAdapter(adapter);

                // Scrolling to the on-air programme happens only when the chosen day is today.
                if (dia.getDayOfMonth() == diahoy.getDayOfMonth() && dia.getMonthOfYear() == diahoy.getMonthOfYear()) {
                    for (int i=0; i<items.size(); i++) {
                        // orden minus one gives the item's index in the full schedule, which is
                        // what setItemahora stored.
                        if (items.get(i).getOrden()-1 == mLastSchedule.getItemahora()) {
                            position = i;
                            int finalPosition = position;
                            // Scrolls after a 500 ms delay; the value is copied to a final local
                            // for the lambda.
                            mRecycler.postDelayed(() -> recyclerScrollToPosition(finalPosition), 500);
                        }
                    }
                }
            }
            else
                setResultErrorVisibility(true);
        } catch (Exception e) {
            setResultErrorVisibility(true);
        }

    }

    public void recyclerScrollToPosition (int position) {
        try {
            mRecycler.smoothScrollToPosition(position);
        } catch (Exception e) {}
    }

    /**
     * Clicks today's day tab, which refills the list and scrolls it to the programme on air.
     */
    public void clickNow () {
        try {
            for (int i=0; i<mDaysContainer.getChildCount(); i++) {
                TextView view = (TextView)mDaysContainer.getChildAt(i);
                if (view.getText().equals(getString(R.string.today)))
                    mDaysContainer.getChildAt(i).performClick();
            }
        } catch (Exception e) {}
    }

    public void scrollToDayToday () {
        try {
            // FOCUS_LEFT scrolls the day row all the way to its start.
            mDaysScroll.fullScroll(View.FOCUS_LEFT);
        } catch (Exception e) {}
    }

    /**
     * Runs only once mContext and mCastView are both set; the context is assumed to be a
     * MainActivity.
     */
    private void setupCast() {
        if (mContext != null && mCastView != null)
            ((MainActivity)mContext).setupCast(mCastView);
    }

    public void setNowVisibility (boolean show) {
        try {
            mNow.setVisibility(show ? VISIBLE : GONE);
        } catch (Exception e) {}
    }

    public void setResultErrorVisibility (boolean show) {
        try {
            mNoResult.setVisibility(show ? VISIBLE : GONE);
        } catch (Exception e) {}
    }

    public void clickBack () {
        ((MainActivity)mContext).onBackPressed();
    }

    @Override
    public void onFragmentResume() {
        // Repeats the cast setup each time the fragment resumes.
        setupCast();
    }

    @Override
    public void onClick(View v) {
        ViewInstrumentation.onClick(v);

        try {

            // Clicks during a load, and views without a tag, do nothing.
            if (isLoading || v.getTag() == null)
                return;

            if (v instanceof TextView && v.getTag() instanceof Canales) {

                // Resets every channel tab to inactive and normal weight before the clicked one is
                // highlighted in bold.
                for (int j=0; j<mCanalesContainer.getChildCount(); j++) {
                    mCanalesContainer.getChildAt(j).setActivated(false);
                    ((TextView)mCanalesContainer.getChildAt(j)).setTypeface(null, Typeface.NORMAL);
                }

                v.setActivated(true);
                ((TextView)v).setTypeface(null, Typeface.BOLD);

                setNowVisibility(false);

                // The old channel's list, day tabs and schedule are cleared first, so nothing
                // stale remains on screen if the new load fails.
                mRecycler.setAdapter(null);
                mDaysContainer.removeAllViews();
                mLastSchedule = null;

                getSchedule((Canales) v.getTag());

            }
            else if (v instanceof TextView && v.getTag() instanceof DateTime) {

                // Resets every day tab to inactive and normal weight before the clicked one is
                // highlighted in bold.
                for (int j=0; j<mDaysContainer.getChildCount(); j++) {
                    mDaysContainer.getChildAt(j).setActivated(false);
                    ((TextView)mDaysContainer.getChildAt(j)).setTypeface(null, Typeface.NORMAL);
                }

                v.setActivated(true);
                ((TextView)v).setTypeface(null, Typeface.BOLD);

                configItemList((DateTime) v.getTag());

            }
        } catch (Exception e) {}

    }
}
