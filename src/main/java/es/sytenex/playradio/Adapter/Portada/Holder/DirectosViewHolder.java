/*
 * Renders one front-page section of live broadcasts as a header title above a horizontal inner
 * list. setData shows the title and starts GetDirectos, which fetches the section's Api on a
 * worker thread and hands the result to the main thread. There the holder is either collapsed (no
 * Api) or restored, and then filled by one of two adapters, chosen by item count and whether the
 * device is a tablet. Both adapters bind each Item into a live or an upcoming layout. Clicking a
 * live row starts playback on a cast device or the local player, and clicking an upcoming row
 * offers a start reminder. The shared fields mPortada and mHeight guard against late results and
 * remember the holder's height between a collapse and a restore.
 */
package es.sytenex.playradio.Adapter.Portada.Holder;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.marcoscg.dialogsheet.DialogSheet2;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Task.LiveNotificationTask;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Holds the section header and the inner list. The inner adapters are non-static inner classes, so
 * they reach mContext and inflate() through this instance.
 */
public class DirectosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Used for inflating, string lookups and image loads. Click handlers cast it to MainActivity
     * and BaseActivity, so it has to be an activity of those types for clicks to work.
     */
    private Context mContext;
    /**
     * The section passed to setData most recently. The fetch callback compares this section's URL
     * with the one it fetched, so that results arriving after the holder was rebound are dropped.
     */
    private Portada mPortada;

    private TextView mTitle;
    private RecyclerView mRecycler;
    /**
     * Layout height saved on the first collapse. Null means goneHolder has never run, and in that
     * case showHolder leaves the height untouched.
     */
    private Integer mHeight;

    /**
     * Only looks up the header and inner list views; nothing is shown until setData runs.
     */
    public DirectosViewHolder(@NonNull View itemView, Context context) {
        super(itemView);
        mContext = context;
        mTitle = itemView.findViewById(R.id.title);
        mRecycler = itemView.findViewById(R.id.recycler);
    }

    /**
     * Inflates with attachToRoot false, so the RecyclerView attaches each row itself. Both inner
     * adapters create their rows through this method.
     */
    private View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(this.mContext).inflate(layout, parent, false);
    }

    /**
     * Binds a section. A null, empty or whitespace-only title falls back to the in_live string;
     * for example "  " shows that string, while "Radio" is shown as is. With a null content URL no
     * fetch starts, and the inner list keeps whatever it showed before. Any exception, such as one
     * from a null portada, is swallowed.
     */
    public void setData(Portada portada) {
        try {
            mPortada = portada;
            mTitle.setText(mPortada.getTitle() != null && !mPortada.getTitle().trim().isEmpty() ? mPortada.getTitle() : mContext.getString(R.string.in_live));
            mTitle.setOnClickListener(this);
            if (mPortada.getUrlContent() != null) {
                // Runs asynchronously: this call returns at once, and the inner list is filled
                // later on the main thread.
                new GetDirectos().execute(mPortada.getUrlContent());
            }
        } catch (Exception ignored) {
        }

    }

    private void resetList() {
        try {
            if (this.mRecycler.getItemDecorationCount() != 0) {
                for (int i = 0; i < this.mRecycler.getItemDecorationCount(); i++) {
                    this.mRecycler.removeItemDecorationAt(i);
                }
            }
            // Once the layout manager is gone, the next fetch result sees null and builds a new
            // one. In the multi-item branch it also adds the margin decoration again.
            this.mRecycler.setLayoutManager(null);
            this.mRecycler.setAdapter(null);
        } catch (Exception ignored) {}
    }


    /**
     * Loads one section's live items off the main thread and applies them on it. Each execute call
     * builds its own executor, so fetches for successive rebinds do not wait on each other.
     */
    class GetDirectos {
        public void execute(final String url) {
            if (url != null) {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    // The reference time is taken in the same worker pass as the fetch. It is
                    // handed to the adapters, which compare each item's start against it to decide
                    // between today, tomorrow or a weekday label.
                    DateTime now = Calls.getMadridDateTime();
                    final Api api = Calls.getApi(url);
                    // View changes must happen on the main thread, so the fetched result is posted
                    // to the main looper.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            // A recycled holder may have been rebound to another section while the
                            // fetch ran. For example, a fetch starts for URL A, the holder is
                            // rebound to URL B, and A's result arrives: it is ignored here, so B's
                            // list is not overwritten.
                            if (mPortada == null || !url.equals(mPortada.getUrlContent())) {
                                return;
                            }
                            // A null Api collapses the holder. A non-null one first restores the
                            // height, in case an earlier fetch for this holder collapsed it.
                            if (api != null) {
                                showHolder();
                                // Un único directo (o ninguno) en móvil
                                if (api.getPage().getItems().size() <= 1 && !DeviceUtils.isTablet(mContext)) {
                                    // A layout manager is created only when none is set, so
                                    // rebinding the same holder reuses the existing one.
                                    if (mRecycler.getLayoutManager() == null) {
                                        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(layoutManager);
                                    }
                                    // With zero items this adapter shows nothing, because
                                    // getItemCount returns the list size.
                                    DirectosOnlyPhoneOneElementAdapter directosOnlyPhoneOneElementAdapter = new DirectosOnlyPhoneOneElementAdapter(now, api.getPage().getItems());
                                    // Ids come from getItemId, which returns the position. The
                                    // item animator is removed so that installing a new adapter
                                    // does not run change animations.
                                    directosOnlyPhoneOneElementAdapter.setHasStableIds(true);
                                    mRecycler.setItemAnimator(null);
                                    mRecycler.setAdapter(directosOnlyPhoneOneElementAdapter);
                                } else { // Varios directos o tablet
                                    if (mRecycler.getLayoutManager() == null) {
                                        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(layoutManager);
                                        // The margin decoration is added only together with a new
                                        // layout manager, so binding the same holder again does
                                        // not stack a second decoration.
                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.directos_adapter_margin)));
                                    }
                                    DirectosAdapter directosAdapter = new DirectosAdapter(now, api.getPage().getItems());
                                    directosAdapter.setHasStableIds(true);
                                    mRecycler.setItemAnimator(null);
                                    mRecycler.setAdapter(directosAdapter);
                                }
                            } else {
                                goneHolder();
                            }
                        } catch (Exception ignored) {

                        }
                    });
                });
                // shutdown lets the task already submitted run to the end and then lets the worker
                // thread finish, so each call leaves no idle thread behind.
                executor.shutdown();
            }
        }
    }

    /**
     * Opens the full live section through MainActivity. It passes the section title as stored, or
     * an empty string when no section is bound; unlike setData, it does not substitute the in_live
     * fallback.
     */
    @Override
    public void onClick(View v) {
        ViewInstrumentation.onClick(v);
        ((MainActivity) mContext).goDirectosFragment(mPortada != null ? mPortada.getTitle() : "");
    }

    /**
     * Adapter used when the page has more than one item, or on any tablet. Its rows inflate
     * directo_viewholder.
     */
    class DirectosAdapter extends RecyclerView.Adapter<DirectosAdapter.DirectoViewHolder> {

        /**
         * Reference time from the fetch, shared by every row for the today and tomorrow test.
         */
        private DateTime mNow;
        /**
         * Items from the Api page. A row's onClick also scans this list to gather the live items.
         */
        private List<Item> mItemList;

        public DirectosAdapter(DateTime now, List<Item> itemList) {
            mNow = now;
            mItemList = itemList;
        }

        @NonNull
        @Override
        public DirectoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DirectoViewHolder(inflate(R.layout.directo_viewholder, parent));
        }

        @Override
        public void onBindViewHolder(@NonNull DirectoViewHolder holder, int position) {
            holder.setData(mItemList.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return mItemList != null ? mItemList.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, so with stable ids on, a position keeps the same id even
            // when a different item is bound there.
            return position;
        }

        /**
         * Each row contains both a live layout and a not-live layout; setData makes exactly one of
         * them visible per item.
         */
        class DirectoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            /**
             * Item bound most recently; onClick reads it.
             */
            private Item mItem;

            private ImageView imageLive;
            private ImageView imageNotLive;
            private ImageView logoLive;
            private ImageView logoNotLive;
            private TextView titleLive;
            private TextView titleNotLive;
            private TextView anteTitleLive;
            private TextView anteTitleNotLive;
            private ProgressBar progressLive;

            private View notLiveContainer;
            private TextView notLiveDay;
            private TextView notLiveHour;

            private View liveLayout;
            private View notLiveLayout;


            public DirectoViewHolder(View itemView) {
                super(itemView);

                imageLive = itemView.findViewById(R.id.image_live);
                imageNotLive = itemView.findViewById(R.id.image_not_live);
                logoLive = itemView.findViewById(R.id.logo_live);
                logoNotLive = itemView.findViewById(R.id.logo_not_live);
                titleLive = itemView.findViewById(R.id.title_live);
                titleNotLive = itemView.findViewById(R.id.title_not_live);
                anteTitleLive = itemView.findViewById(R.id.antetitle_live);
                anteTitleNotLive = itemView.findViewById(R.id.antetitle_not_live);
                progressLive = itemView.findViewById(R.id.progress_live);
                notLiveContainer = itemView.findViewById(R.id.not_live_container);
                notLiveDay = itemView.findViewById(R.id.not_live_day);
                notLiveHour = itemView.findViewById(R.id.not_live_hour);

                liveLayout = itemView.findViewById(R.id.live_layout);
                notLiveLayout = itemView.findViewById(R.id.not_live_layout);
            }

            /**
             * Binds one item. Any exception thrown inside is swallowed, so a recycled row can keep
             * values from the item it showed before.
             */
            public void setData(Item item) {
                try {
                    mItem = item;
                    if (item.isLive()) {
                        this.liveLayout.setVisibility(View.VISIBLE);
                        this.notLiveLayout.setVisibility(View.GONE);

                        // IMAGE LIVE
                        this.imageLive.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext).load(item.isThumbnailer() && item.getThumb() != null ? item.getThumb() : item.getImagen())
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(this.imageLive);
                            } catch (Exception ignored) {}
                        });

                        // LOGO LIVE
                        this.logoLive.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext).load(item.getLogo())
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(this.logoLive);
                            } catch (Exception ignored) {}
                        });

                        // Only this view gets a null check in this adapter. When it is present, a
                        // null or empty ante-title hides it and clears its text.
                        if (this.anteTitleLive != null) {
                            this.anteTitleLive.setVisibility(mItem.getAntetitulo() != null && !mItem.getAntetitulo().isEmpty() ? View.VISIBLE : View.GONE);
                            this.anteTitleLive.setText(mItem.getAntetitulo() != null && !mItem.getAntetitulo().isEmpty() ? mItem.getAntetitulo() : "");
                        }

                        this.titleLive.setText(mItem.getTitulo());

                        // The progress bar appears only for a non-zero percentage. For example, 40
                        // sets progress to 40 and shows the bar, while 0 hides it.
                        if (mItem.getPorcentaje() != 0) {
                            this.progressLive.setProgress(mItem.getPorcentaje());
                            this.progressLive.setVisibility(View.VISIBLE);
                        } else {
                            this.progressLive.setVisibility(View.GONE);
                        }
                    } else {
                        // The upcoming branch shows the not-live layout and fills its own image,
                        // logo, titles and start labels.
                        liveLayout.setVisibility(View.GONE);
                        notLiveLayout.setVisibility(View.VISIBLE);

                        // NOT LIVE IMAGE
                        this.imageNotLive.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext).load(item.isThumbnailer() && item.getThumb() != null ? item.getThumb() : item.getImagen())
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(this.imageNotLive);
                            } catch (Exception ignored) {}
                        });

                        // NOT LIVE LOGO
                        this.logoNotLive.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext).load(item.getLogo())
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(this.logoNotLive);
                            } catch (Exception ignored) {}
                        });

                        this.anteTitleNotLive.setVisibility(mItem.getAntetitulo() != null && !mItem.getAntetitulo().isEmpty() ? View.VISIBLE : View.GONE);
                        // Unlike the live branch, the text is set even when null or empty; the
                        // view is already hidden in that case.
                        this.anteTitleNotLive.setText(mItem.getAntetitulo());

                        this.titleNotLive.setText(mItem.getTitulo());

                        this.notLiveContainer.setVisibility(item.isLive() && item.getTipo() != null && item.getTipo().equals("peticion") ? View.GONE : View.VISIBLE);

                        try {
                            // inicio must match "dd-MM-yyyy HH:mm:ss" and is read as Europe/Madrid
                            // time. A null or malformed value throws here and is caught, and the
                            // day and hour views are cleared.
                            DateTime dateTime = new DateTime(DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(item.getInicio()));

                            // The comparison uses calendar fields, not elapsed time. An item at
                            // 00:05 on the day after now therefore counts as tomorrow, even if it
                            // is only minutes away.
                            int itemDay = dateTime.getDayOfMonth();
                            int itemMonth = dateTime.getMonthOfYear();
                            int itemYear = dateTime.getYear();

                            int nowDay = mNow.getDayOfMonth();
                            int nowMonth = mNow.getMonthOfYear();
                            int nowYear = mNow.getYear();

                            // plusDays handles month and year rollover. On the last day of month
                            // 12, tomorrow becomes day 1 of month 1 of the next year, and
                            // comparing against tomorrow's own fields keeps that case correct.
                            DateTime tomorrow = mNow.plusDays(1);

                            if (itemYear == nowYear && itemMonth == nowMonth && itemDay == nowDay) {
                                this.notLiveDay.setText(mContext.getString(R.string.today));
                                this.notLiveHour.setText(dateTime.toString("HH:mm"));
                            } else {
                                if (itemYear == tomorrow.getYear() && itemMonth == tomorrow.getMonthOfYear() && itemDay == tomorrow.getDayOfMonth()) {
                                    this.notLiveDay.setText(mContext.getString(R.string.tomorrow));
                                    this.notLiveHour.setText(dateTime.toString("HH:mm"));
                                } else {
                                    // Any other day, past or further ahead, shows the weekday name
                                    // in Spanish followed by the two-digit day. For example, an
                                    // item on day 5 when now is day 2 shows the weekday, then
                                    // "05", with the hour in HH:mm.
                                    this.notLiveDay.setText(dateTime.dayOfWeek().getAsText(new Locale("es","ES")) + " " + dateTime.toString("dd"));
                                    this.notLiveHour.setText(dateTime.toString("HH:mm"));
                                }
                            }
                        } catch (Exception ignored) {
                            this.notLiveDay.setText("");
                            this.notLiveHour.setText("");
                        }
                    }
                    // Accessibility text uses the channel format when getCanal is non-null and the
                    // title-only format otherwise. This line and the click listener are reached
                    // only when nothing above threw.
                    itemView.setContentDescription(item.getCanal() != null ? String.format(mContext.getString(R.string.accesibility_play_live_of), item.getTitulo(), item.getCanal()) : String.format(mContext.getString(R.string.accesibility_play_live), item.getTitulo()));
                    itemView.setOnClickListener(this);
                } catch (Exception ignored) {}
            }

            /**
             * Live items start playback, and upcoming items offer a reminder. Nothing happens if
             * no item was bound or the context is null.
             */
            @Override
            public void onClick(View v) {
                ViewInstrumentation.onClick(v);
                if (mContext != null && mItem != null) {
                    if (mItem.isLive()) {
                        // Gathers every live item of this adapter, including the clicked one, to
                        // pass to the launcher alongside it. An empty list is passed as null.
                        List<Item> lives = new ArrayList<>();
                        if (mItemList != null) {
                            for (Item item : mItemList) {
                                if (item.isLive()) {
                                    lives.add(item);
                                }
                            }
                        }
                        // Playback goes to the cast device when BaseActivity reports a connection,
                        // and to the local player otherwise. Both launchers get the same
                        // arguments.
                        if (((BaseActivity) mContext).isCastConnected()) {
                            CastLauncherUtils.launchLiveVideo(mContext, mItem, lives.isEmpty() ? null : lives, false);
                        } else {
                            PlayerLauncherUtils.launchLiveVideo(mContext, mItem, lives.isEmpty() ? null : lives, false);
                        }
                    } else {
                        try {
                            // For an upcoming item, a dialog asks whether to be notified when it
                            // begins. Yes runs LiveNotificationTask with the context and the item;
                            // no does nothing further. Exceptions from building or showing the
                            // dialog are swallowed.
                            new DialogSheet2(mContext)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.live_begin_advertisement)
                                    .setPositiveButton(R.string.yes, dialogSheet2 -> {
                                        try {
                                            new LiveNotificationTask().execute(mContext, mItem);
                                        } catch (Exception ignored) {}
                                    })
                                    .setNegativeButton(R.string.no, dialogSheet2 -> {})
                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                    .setColoredNavigationBar(true)
                                    .show();
                        } catch (Exception ignored) {}
                    }
                }
            }
        }
    }

    /**
     * Adapter used on phones when the page has at most one item. It follows the same binding, id
     * and click rules as DirectosAdapter, but its rows inflate
     * directo_only_phone_one_element_viewholder.
     */
    class DirectosOnlyPhoneOneElementAdapter extends RecyclerView.Adapter<DirectosOnlyPhoneOneElementAdapter.DirectoOnlyPhoneOneElementViewHolder> {

        /**
         * Reference time from the fetch, used for the today and tomorrow labels.
         */
        private DateTime mNow;
        /**
         * Page items; at most one item on this path, since the adapter is chosen only when the
         * size is 1 or less.
         */
        private List<Item> mItemList;

        public DirectosOnlyPhoneOneElementAdapter(DateTime now, List<Item> itemList) {
            mNow = now;
            mItemList = itemList;
        }

        @NonNull
        @Override
        public DirectoOnlyPhoneOneElementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DirectoOnlyPhoneOneElementViewHolder(inflate(R.layout.directo_only_phone_one_element_viewholder, parent));
        }

        @Override
        public void onBindViewHolder(@NonNull DirectoOnlyPhoneOneElementViewHolder holder, int position) {
            holder.setData(mItemList.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return mItemList != null ? mItemList.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, as in DirectosAdapter.
            return position;
        }


        /**
         * Same pair of live and not-live layouts as DirectoViewHolder, bound from the single-item
         * row layout.
         */
        class DirectoOnlyPhoneOneElementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private Item mItem;

            private ImageView imageLive;
            private ImageView imageNotLive;
            private ImageView logoLive;
            private ImageView logoNotLive;
            private TextView titleLive;
            private TextView titleNotLive;
            private TextView anteTitleLive;
            private TextView anteTitleNotLive;
            private ProgressBar progressLive;

            private View notLiveContainer;
            private TextView notLiveDay;
            private TextView notLiveHour;

            private View liveLayout;
            private View notLiveLayout;

            public DirectoOnlyPhoneOneElementViewHolder(View itemView) {
                super(itemView);

                imageLive = itemView.findViewById(R.id.image_live);
                imageNotLive = itemView.findViewById(R.id.image_not_live);
                logoLive = itemView.findViewById(R.id.logo_live);
                logoNotLive = itemView.findViewById(R.id.logo_not_live);
                titleLive = itemView.findViewById(R.id.title_live);
                titleNotLive = itemView.findViewById(R.id.title_not_live);
                anteTitleLive = itemView.findViewById(R.id.antetitle_live);
                anteTitleNotLive = itemView.findViewById(R.id.antetitle_not_live);
                progressLive = itemView.findViewById(R.id.progress_live);
                notLiveContainer = itemView.findViewById(R.id.not_live_container);
                notLiveDay = itemView.findViewById(R.id.not_live_day);
                notLiveHour = itemView.findViewById(R.id.not_live_hour);

                liveLayout = itemView.findViewById(R.id.live_layout);
                notLiveLayout = itemView.findViewById(R.id.not_live_layout);
            }

            /**
             * Same binding as DirectoViewHolder.setData, except that anteTitleLive is used here
             * without a null check. Exceptions are swallowed in the same way.
             */
            public void setData(Item item) {
                try {
                    mItem = item;

                    if (item.isLive()) {
                        liveLayout.setVisibility(View.VISIBLE);
                        notLiveLayout.setVisibility(View.GONE);

                        // IMAGE LIVE
                        this.imageLive.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext).load(item.isThumbnailer() && item.getThumb() != null ? item.getThumb() : item.getImagen())
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(this.imageLive);
                            } catch (Exception ignored) {}
                        });

                        // LOGO LIVE
                        this.logoLive.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext).load(item.getLogo())
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(this.logoLive);
                            } catch (Exception ignored) {}
                        });

                        this.anteTitleLive.setVisibility(mItem.getAntetitulo() != null && !mItem.getAntetitulo().isEmpty() ? View.VISIBLE : View.GONE);
                        this.anteTitleLive.setText(mItem.getAntetitulo() != null && !mItem.getAntetitulo().isEmpty() ? mItem.getAntetitulo() : "");

                        this.titleLive.setText(mItem.getTitulo());

                        if (mItem.getPorcentaje() != 0) {
                            this.progressLive.setProgress(mItem.getPorcentaje());
                            this.progressLive.setVisibility(View.VISIBLE);
                        } else {
                            this.progressLive.setVisibility(View.GONE);
                        }
                    } else {
                        liveLayout.setVisibility(View.GONE);
                        notLiveLayout.setVisibility(View.VISIBLE);


                        // NOT LIVE IMAGE
                        this.imageNotLive.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext).load(item.isThumbnailer() && item.getThumb() != null ? item.getThumb() : item.getImagen())
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(this.imageNotLive);
                            } catch (Exception ignored) {}
                        });

                        // NOT LIVE LOGO
                        this.logoNotLive.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext).load(item.getLogo())
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(this.logoNotLive);
                            } catch (Exception ignored) {}
                        });

                        this.anteTitleNotLive.setVisibility(mItem.getAntetitulo() != null && !mItem.getAntetitulo().isEmpty() ? View.VISIBLE : View.GONE);
                        this.anteTitleNotLive.setText(mItem.getAntetitulo());

                        this.titleNotLive.setText(mItem.getTitulo());

                        this.notLiveContainer.setVisibility(item.isLive() && item.getTipo() != null && item.getTipo().equals("peticion") ? View.GONE : View.VISIBLE);

                        // Same today, tomorrow and other-day labels as in DirectosAdapter; all
                        // three cases show the hour as HH:mm.
                        try {
                            // Same parsing rules as DirectosAdapter: Madrid time in "dd-MM-yyyy
                            // HH:mm:ss", and a parse failure clears the day and hour
                            // text.
                            DateTime dateTime = new DateTime(DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(item.getInicio()));

                            int itemDay = dateTime.getDayOfMonth();
                            int itemMonth = dateTime.getMonthOfYear();
                            int itemYear = dateTime.getYear();

                            int nowDay = mNow.getDayOfMonth();
                            int nowMonth = mNow.getMonthOfYear();
                            int nowYear = mNow.getYear();

                            DateTime tomorrow = mNow.plusDays(1);

                            if (itemYear == nowYear && itemMonth == nowMonth && itemDay == nowDay) {
                                this.notLiveDay.setText(mContext.getString(R.string.today));
                                this.notLiveHour.setText(dateTime.toString("HH:mm"));
                            } else {
                                if (itemYear == tomorrow.getYear() && itemMonth == tomorrow.getMonthOfYear() && itemDay == tomorrow.getDayOfMonth()) {
                                    this.notLiveDay.setText(mContext.getString(R.string.tomorrow));
                                    this.notLiveHour.setText(dateTime.toString("HH:mm"));
                                } else {
                                    this.notLiveDay.setText(dateTime.dayOfWeek().getAsText(new Locale("es","ES")) + " " + dateTime.toString("dd"));
                                    this.notLiveHour.setText(dateTime.toString("HH:mm"));
                                }
                            }
                        } catch (Exception ignored) {
                            this.notLiveDay.setText("");
                            this.notLiveHour.setText("");
                        }
                    }
                    // Accessibility text uses the channel format when getCanal is non-null, and
                    // the listener is attached only after a bind that did not throw.
                    itemView.setContentDescription(item.getCanal() != null ? String.format(mContext.getString(R.string.accesibility_play_live_of), item.getTitulo(), item.getCanal()) : String.format(mContext.getString(R.string.accesibility_play_live), item.getTitulo()));
                    itemView.setOnClickListener(this);
                } catch (Exception ignored) {}
            }

            @Override
            public void onClick(View v) {
                ViewInstrumentation.onClick(v);
                if (mContext != null && mItem != null) {
                    if (mItem.isLive()) {
                        // Gathers the live items of this adapter, normally just the clicked one,
                        // and passes an empty result as null.
                        List<Item> lives = new ArrayList<>();
                        if (mItemList != null) {
                            for (Item item : mItemList) {
                                if (item.isLive()) {
                                    lives.add(item);
                                }
                            }
                        }
                        // Playback goes to the cast device when one is connected, otherwise to the
                        // local player.
                        if (((BaseActivity) mContext).isCastConnected()) {
                            CastLauncherUtils.launchLiveVideo(mContext, mItem, lives.isEmpty() ? null : lives, false);
                        } else {
                            PlayerLauncherUtils.launchLiveVideo(mContext, mItem, lives.isEmpty() ? null : lives, false);
                        }
                    } else {
                        try {
                            // Offers the same start-reminder dialog as DirectosAdapter; yes runs
                            // LiveNotificationTask for this item.
                            new DialogSheet2(mContext)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.live_begin_advertisement)
                                    .setPositiveButton(R.string.yes, dialogSheet2 -> {
                                        try {
                                            new LiveNotificationTask().execute(mContext, mItem);
                                        } catch (Exception ignored) {}
                                    })
                                    .setNegativeButton(R.string.no, dialogSheet2 -> {})
                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                    .setColoredNavigationBar(true)
                                    .show();
                        } catch (Exception ignored) {}
                    }
                }
            }
        }
    }

    /**
     * Collapses the whole section to 1 pixel high instead of removing it from the list. The
     * original height is saved only once, so repeated collapses never overwrite it with 1. For
     * example, a WRAP_CONTENT height (-2) is stored, then 1 is applied, and showHolder later puts
     * -2 back.
     */
    private void goneHolder() {
        try {
            ViewGroup.LayoutParams lp = this.itemView.getLayoutParams();
            if (mHeight == null) {
                mHeight = lp.height;
            }
            lp.height = 1;
            this.itemView.setLayoutParams(lp);
        } catch (Exception ignored) {}
    }

    /**
     * Restores the saved height only if goneHolder has run before. mHeight is kept afterwards, so
     * later collapse and restore cycles reuse the same value.
     */
    private void showHolder() {
        try {
            if (mHeight != null) {
                ViewGroup.LayoutParams lp = this.itemView.getLayoutParams();
                lp.height = mHeight;
                this.itemView.setLayoutParams(lp);
            }
        } catch (Exception ignored) {}
    }
}
