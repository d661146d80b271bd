/*
 * Shows a featured live item with a horizontal list of further items under it, all loaded from a
 * remote page URL. setData bumps a request counter, clears the inner list and fetches the URL on a
 * background thread together with a clock value. Back on the main thread the result is used only
 * if the counter has not moved; the first page item goes to configureTopItem and the rest to
 * configureRecycler. The featured area and each list cell choose between a live layout, which
 * starts playback on a cast session or the local player, and a coming-soon layout, which offers a
 * start notification through a dialog. The featured item is kept in mTopItem so taps in either
 * place can put it at the head of the playlist they pass on.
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
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Task.LiveNotificationTask;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Row holder for the featured item. It handles its own clicks for the watch button, the from-start
 * view and the coming-soon card, and it owns the nested RecyclerView and its adapter.
 */
public class DirectosFirstPositionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context mContext;
    /**
     * Featured item from the latest applied response, or null until one arrives. The click
     * handlers read it here and in the nested cell holder.
     */
    private Item mTopItem;
    private ImageView mBgImg;
    private ImageView mLogoImg;
    private TextView mLogoTitle;
    private TextView mAntetitle;
    private View mWatch;
    private TextView mWatchText;
    private ProgressBar mWatchProgress;
    private View mNotLiveCoomingSoonCard;
    private TextView notLiveComingSoonText;
    private TextView notLiveCoomingSoonTextHour;
    private View mViewFromInit;
    private RecyclerView mRecycler;
    private ImageView mPlayLogo;
    /**
     * Constructor flag that decides whether the play logo is shown at all.
     */
    private boolean mSetDestacadoLogo;
    /**
     * Bumped by every setData; a background load keeps the value it started with and drops its
     * result if this has changed since.
     */
    private int mRequestId;

    public DirectosFirstPositionViewHolder(View v, Context context, boolean setDestacadoLogo) {
        super(v);
        mContext = context;
        mSetDestacadoLogo = setDestacadoLogo;
        mBgImg = v.findViewById(R.id.bg_img);
        mLogoImg = v.findViewById(R.id.logo_img);
        mLogoTitle = v.findViewById(R.id.logo_title);
        mAntetitle = v.findViewById(R.id.antetitle);
        mWatch = v.findViewById(R.id.watch);
        mWatchText = v.findViewById(R.id.watch_text);
        mWatchProgress = v.findViewById(R.id.watch_progress);
        mNotLiveCoomingSoonCard = v.findViewById(R.id.not_live_comingsoon_card);
        notLiveComingSoonText = v.findViewById(R.id.not_live_comingsoon_text);
        notLiveCoomingSoonTextHour = v.findViewById(R.id.not_live_comingsoon_text_hour);
        mViewFromInit = v.findViewById(R.id.view_from_init);
        mRecycler = v.findViewById(R.id.recycler);
        mPlayLogo = v.findViewById(R.id.play_logo);
        // The layout may not contain a play logo, so both settings are skipped when findViewById
        // gives null.
        if(mPlayLogo != null){
            mPlayLogo.setVisibility(mSetDestacadoLogo?View.VISIBLE:View.GONE);
            // Picks the plus logo only when GigyaUtils.isLogin() is true and the stored
            // key_user_is_ott flag is true; a missing flag reads as false, so the other logo is
            // used.
            mPlayLogo.setImageResource((GigyaUtils.isLogin() && PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_ott", false))?R.drawable.rtve_play_plus_logo:R.drawable.rtve_play_splash_logo);
        }
    }

    //region Public Methods
    public void setData(Portada portada) {
        // Any exception here, including a null portada, is swallowed, and the row stays with
        // whatever resetList left.
        try {
            // Bump the counter before the load starts. If the holder is bound twice, the first
            // load keeps 1 and the second keeps 2, so when the first answer lands mRequestId is 2
            // and it is thrown away.
            mRequestId++;
            // Clear the old list first so a reused holder does not show the previous row's items
            // while the new request is in flight.
            resetList();
            if(portada.getUrlContent() != null){
                // A null content URL means no request; the list stays empty and the featured views
                // keep their earlier values.
                new GetDirectos().execute(portada.getUrlContent());
            }
        } catch (Exception e) {

        }
    }
    //endregion

    //region Private Classes
    class GetDirectos{


        /**
         * Runs the network call and the clock read off the main thread, then posts the view work
         * to the main looper, because views may only be touched there.
         */
        public void execute(String url) {
            if(url != null){
                // Captures the counter now; the lambda compares it with mRequestId once the
                // response is back.
                final int requestId = mRequestId;
                // Each call gets its own single-thread executor. shutdown right after submitting
                // still lets the queued task run to the end, and then its thread stops.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    Api apiResult = Calls.getApi(url);
                    DateTime now = Calls.getMadridDateTime();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        // A null Api result or a stale counter leaves the views unchanged.
                        if (apiResult != null && requestId == mRequestId) {
                            try {
                                // An empty item list makes get(0) throw. The catch below swallows
                                // it, so nothing is configured.
                                configureTopItem(apiResult.getPage().getItems().get(0), now);
                                // The remaining items go to the list only when there is at least
                                // one; with a single item the recycler stays cleared. subList is a
                                // view on the response list, not a copy.
                                if(apiResult.getPage().getItems().size() > 1)configureRecycler(apiResult.getPage().getItems().subList(1,apiResult.getPage().getItems().size()), now);
                            } catch (Exception e) {

                            }
                        }
                    });
                });
                executor.shutdown();


            }
        }

    }

    /**
     * Adapter for the items after the featured one. It keeps the list and the clock value it was
     * built with, and hands each position to the cell holder's setData.
     */
    class DirectosFirstPositionListAdapter extends RecyclerView.Adapter<DirectosFirstPositionViewHolder.DirectosFirstPositionListAdapter.DirectosFirstPositionViewholder> {

        private List<Item> mItems;
        /**
         * Clock value shared by every cell; it is used to label start times as today, tomorrow or
         * a weekday.
         */
        private DateTime mNow;

        public DirectosFirstPositionListAdapter(List<Item> items, DateTime now) {
            mItems = items;
            mNow = now;
        }

        @NonNull
        @Override
        public DirectosFirstPositionViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates without attaching to the parent, because RecyclerView attaches cell views
            // itself.
            return new DirectosFirstPositionViewHolder.DirectosFirstPositionListAdapter.DirectosFirstPositionViewholder(inflate(R.layout.directos_first_position_list_viewholder, parent));
        }

        @Override
        public void onBindViewHolder(@NonNull DirectosFirstPositionViewholder holder, int position) {
            holder.setData(mItems.get(position));
        }

        private View inflate(int id, ViewGroup parent) {
            return LayoutInflater.from(mContext).inflate(id, parent, false);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero cells instead of throwing.
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id. This matches the setHasStableIds(true) call in
            // configureRecycler.
            return position;
        }

        /**
         * Read by the outer onClick to build its playlist.
         */
        public List<Item> getItems() {
            return mItems;
        }

        /**
         * Cell holder with two layouts, live and not live; setData shows exactly one of them.
         * Tapping the cell either launches playback or offers a notification.
         */
        class DirectosFirstPositionViewholder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private View liveLayout;
            private View notLiveLayout;
            private ImageView imageLive;
            private ImageView imageNotLive;
            private ImageView logoLive;
            private ImageView logoNotLive;
            private TextView titleLive;
            private TextView titleNotLive;
            private TextView anteTitleLive;
            private TextView anteTitleNotLive;
            private TextView notLiveDesc;
            private ProgressBar progressLive;
            private View mNotLiveCoomingSoonCard;
            private TextView notLiveComingSoonText;
            private TextView notLiveCoomingSoonTextHour;
            /**
             * Item bound most recently; onClick reads it, so a tap before any bind does nothing.
             */
            private Item mItem;

            public DirectosFirstPositionViewholder(View itemView) {
                super(itemView);
                imageLive = itemView.findViewById(R.id.image_live);
                imageNotLive = itemView.findViewById(R.id.image_not_live);
                logoLive = itemView.findViewById(R.id.logo_live);
                logoNotLive = itemView.findViewById(R.id.logo_not_live);
                titleLive = itemView.findViewById(R.id.title_live);
                titleNotLive = itemView.findViewById(R.id.title_not_live);
                anteTitleLive = itemView.findViewById(R.id.antetitle_live);
                anteTitleNotLive = itemView.findViewById(R.id.antetitle_not_live);
                notLiveDesc = itemView.findViewById(R.id.not_live_desc);
                progressLive = itemView.findViewById(R.id.progress_live);
                mNotLiveCoomingSoonCard = itemView.findViewById(R.id.not_live_comingsoon_card);
                notLiveComingSoonText = itemView.findViewById(R.id.not_live_comingsoon_text);
                notLiveCoomingSoonTextHour = itemView.findViewById(R.id.not_live_comingsoon_text_hour);
                liveLayout = itemView.findViewById(R.id.live_layout);
                notLiveLayout = itemView.findViewById(R.id.not_live_layout);
            }

            /**
             * Every step is inside one try, so an item with missing fields may leave the cell half
             * filled rather than crash.
             */
            public void setData(Item item) {
                try {
                    mItem = item;

                    // Live layout only when the item is live and its tipo is anything but
                    // "peticion"; a null tipo counts as not "peticion". A live "peticion" item
                    // falls through to the not-live layout.
                    if (item.isLive() && (item.getTipo() == null || (item.getTipo() != null && !item.getTipo().equals("peticion")))) {
                        liveLayout.setVisibility(View.VISIBLE);
                        notLiveLayout.setVisibility(View.GONE);

                        // Loading inside post defers it to the view's message queue, after the
                        // cell is attached. Memory and disk caches are skipped, so each bind
                        // fetches the image again.
                        imageLive.post(() -> {

                            try {
                                RTVEAudioGlide.with(mContext)
                                        .load(item.isThumbnailer() && item.getThumb() != null ? item.getThumb() : item.getImagen())
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(imageLive);
                            } catch (Exception e) {

                            }
                        });

                        // The logo URL is built from the view's current width and height, so the
                        // load waits for post to let layout size the view first.
                        logoLive.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(mContext, item.getLogo(), logoLive.getWidth(), logoLive.getHeight()))
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(logoLive);
                            } catch (Exception e) {

                            }
                        });

                        // The antetitle shows only for "broadcast" items and is blanked otherwise,
                        // so a reused cell keeps no old text.
                        anteTitleLive.setVisibility(item.getTipo() != null && item.getTipo().equals("broadcast") ? View.VISIBLE : View.GONE);
                        anteTitleLive.setText(item.getTipo() != null && item.getTipo().equals("broadcast") ? item.getAntetitulo() : "");

                        titleLive.setText(item.getTitulo());
                        // Progress is set straight from getPorcentaje.
                        progressLive.setProgress(item.getPorcentaje());
                    } else {
                        liveLayout.setVisibility(View.GONE);
                        notLiveLayout.setVisibility(View.VISIBLE);

                        imageNotLive.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext)
                                        .load(item.isThumbnailer() && item.getThumb() != null ? item.getThumb() : item.getImagen())
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(imageNotLive);
                            } catch (Exception e) {

                            }
                        });

                        logoNotLive.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(mContext, item.getLogo(), logoNotLive.getWidth(), logoNotLive.getHeight()))
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(logoNotLive);
                            } catch (Exception e) {

                            }
                        });

                        // Unlike the live branch, the not-live antetitle is set whatever the tipo.
                        anteTitleNotLive.setText(item.getAntetitulo());

                        titleNotLive.setText(item.getTitulo());

                        notLiveDesc.setText(item.getDescripcion());

                        // The card is hidden for a live "peticion" item, since that item is
                        // already running and has no start time to count down to. It stays visible
                        // for items that are not live.
                        mNotLiveCoomingSoonCard.setVisibility(item.isLive() && item.getTipo() != null && item.getTipo().equals("peticion") ? View.INVISIBLE : View.VISIBLE);

                        // Clear both labels before parsing so a failed parse leaves them empty
                        // instead of showing the previous item's time.
                        notLiveComingSoonText.setText("");
                        notLiveCoomingSoonTextHour.setText("");
                        try {
                            // inicio must match "dd-MM-yyyy HH:mm:ss" and is read as Madrid local
                            // time. If inicio is null or does not match, the parse throws, the
                            // catch skips it, and the labels stay empty.
                            DateTime itemDate = new DateTime(DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(item.getInicio()));
                            int itemYear = itemDate.getYear();
                            int itemMonth = itemDate.getMonthOfYear();
                            int itemDay = itemDate.getDayOfMonth();

                            int nowYear = mNow.getYear();
                            int nowMonth = mNow.getMonthOfYear();
                            int nowDay = mNow.getDayOfMonth();

                            // Labels follow calendar fields in the Madrid zone. Same year, month
                            // and day gives "today". The calendar day after now
                            // gives "tomorrow". Anything else gives the Spanish weekday name plus
                            // the two-digit day. For example, a start at 21:30 one day after now
                            // shows "tomorrow" and "21:30".
                            if (itemYear == nowYear && itemMonth == nowMonth && itemDay == nowDay) {
                                notLiveComingSoonText.setText(mContext.getString(R.string.today));
                                notLiveCoomingSoonTextHour.setText(itemDate.toString("HH:mm"));
                            } else if (itemDate.toLocalDate().equals(mNow.plusDays(1).toLocalDate())) {
                                notLiveComingSoonText.setText(mContext.getString(R.string.tomorrow));
                                notLiveCoomingSoonTextHour.setText(itemDate.toString("HH:mm"));
                            } else {
                                notLiveComingSoonText.setText(itemDate.dayOfWeek().getAsText(new Locale("es", "ES")) + " " + itemDate.toString("dd"));
                                notLiveCoomingSoonTextHour.setText(itemDate.toString("HH:mm"));
                            }
                        } catch (Exception e) {

                        }
                    }

                    // With a canal the description format takes the title and the channel; without
                    // one it takes only the title.
                    itemView.setContentDescription(item.getCanal() != null ? String.format(mContext.getString(R.string.accesibility_play_live_of), item.getTitulo(), item.getCanal()) : String.format(mContext.getString(R.string.accesibility_play_live), item.getTitulo()));

                    // The whole cell is clickable; onClick below decides by the item's live state.
                    itemView.setOnClickListener(this);
                } catch (Exception e) {

                }
            }

            /**
             * Reports the click through ViewInstrumentation, then handles it. A live item starts
             * playback with a playlist; any other item shows a dialog offering a notification.
             */
            @Override
            public void onClick(View v) {
                ViewInstrumentation.onClick(v);
                if(null != mContext && mItem != null){
                    if (mItem.isLive()) {
                        // The playlist holds only the live items of this adapter, in order, with
                        // the featured item put first. It can hold the tapped item twice, at its
                        // own place and as the head.
                        List<Item> upatedItems = new ArrayList<>();
                        for(Item item : mItems){
                            if(item.isLive()){
                                upatedItems.add(item);
                            }
                        }
                        // mTopItem is prepended whatever its live state, so the list is empty, and
                        // null is passed, only when there is no featured item and no live cell.
                        if(mTopItem!=null)upatedItems.add(0, mTopItem);
                        // mContext is cast to BaseActivity here, so these holders expect to be
                        // built with such an activity as their context.
                        if(((BaseActivity) mContext).isCastConnected()){
                            CastLauncherUtils.launchLiveVideo(mContext, mItem, upatedItems.isEmpty()?null:upatedItems, false);
                        }else{
                            PlayerLauncherUtils.launchLiveVideo(mContext, mItem, upatedItems.isEmpty()?null:upatedItems, false);
                        }
                    } else {
                        try {
                            // A yes answer starts LiveNotificationTask for the tapped item; no
                            // just closes the sheet.
                            new DialogSheet2(mContext)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.live_begin_advertisement)
                                    .setPositiveButton(R.string.yes, v2 -> {
                                        try {
                                            new LiveNotificationTask().execute(mContext, mItem);
                                        } catch (Exception e) {

                                        }
                                    })
                                    .setNegativeButton(R.string.no, v2 -> {
                                    })
                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                    .setColoredNavigationBar(true)
                                    .show();
                        } catch (Exception e) {

                        }
                    }

                }
            }
        }
    }
    //endregion

    //region Private Methods
    @Override
    public void onClick(View v) {
        // Outer click handler for the watch button, the from-start view and the coming-soon card;
        // those are the only views that get this listener.
        ViewInstrumentation.onClick(v);
        try {
            // Without a featured item there is nothing to play or to be notified about.
            if(null == mContext || mTopItem == null) return;
            if ((R.id.view_from_init == v.getId()) || (R.id.watch == v.getId())) {
                List<Item> upatedItems = null;
                // Copies the adapter's items into a new list so that adding at index 0 does not
                // change the adapter's data, which is a subList view on the response. This
                // playlist is not filtered by live state.
                if(mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof DirectosFirstPositionListAdapter && ((DirectosFirstPositionViewHolder.DirectosFirstPositionListAdapter) mRecycler.getAdapter()).getItems() != null) upatedItems = new ArrayList<>(((DirectosFirstPositionViewHolder.DirectosFirstPositionListAdapter) mRecycler.getAdapter()).getItems());
                // With no adapter or no items the playlist stays null and the launchers get only
                // the featured item.
                if(upatedItems != null) upatedItems.add(0, mTopItem);
                if(((BaseActivity) mContext).isCastConnected()){
                    // The cast path always gets false as the last argument, even for a from-start
                    // tap.
                    CastLauncherUtils.launchLiveVideo(mContext, mTopItem, upatedItems, false);
                }else{
                    // The local player gets true only when the from-start view was tapped.
                    PlayerLauncherUtils.launchLiveVideo(mContext, mTopItem, upatedItems, R.id.view_from_init == v.getId());
                }
            } else if (R.id.not_live_comingsoon_card == v.getId()) {
                try {
                    // Same notification dialog as in the list cells, applied to the featured item.
                    new DialogSheet2(mContext)
                            .setTitle(R.string.alert)
                            .setMessage(R.string.live_begin_advertisement)
                            .setPositiveButton(R.string.yes, v2 -> {
                                try {
                                    new LiveNotificationTask().execute(mContext, mTopItem);
                                } catch (Exception e) {

                                }
                            })
                            .setNegativeButton(R.string.no, v2 -> {
                            })
                            .setIconResource(R.drawable.baseline_info_outline_black_36)
                            .setBackgroundColor(Color.parseColor("#e1e1e1"))
                            .setPositiveButtonColor(Color.parseColor("#ff4200"))
                            .setNegativeButtonColor(Color.parseColor("#262626"))
                            .setColoredNavigationBar(true)
                            .show();
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Puts the nested list back to empty. Decorations are removed so the decoration that
     * configureRecycler adds next time does not stack on top of an older one.
     */
    private void resetList() {
        try {
            if (mRecycler.getItemDecorationCount() != 0) {
                for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                    mRecycler.removeItemDecorationAt(i);
                }
            }
            // Layout manager and adapter are both set to null; configureRecycler installs new ones
            // when a response arrives.
            mRecycler.setLayoutManager(null);
            mRecycler.setAdapter(null);
        } catch (Exception e) {

        }
    }

    /**
     * Fills the featured area from the first page item. Live items show the watch button and
     * possibly the from-start view and set accessibility text; other items show the coming-soon
     * card with a start-time label and return early.
     */
    private void configureTopItem(Item item, DateTime now) {
        try {
            // Stored before any view work so clicks refer to the new item even if a later step
            // throws.
            mTopItem = item;

            // Posted so the logo's measured size can go into the resizer URL; as in the cells,
            // both caches are skipped.
            mLogoImg.post(() -> {

                try {
                    RTVEAudioGlide.with(mContext)
                            .load(ResizerUtils.getUrlResizer(mContext, item.getLogo(), mLogoImg.getWidth(), mLogoImg.getHeight()))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(mLogoImg);
                } catch (Exception e) {

                }
            });

            mBgImg.post(() -> {
                try {
                    RTVEAudioGlide.with(mContext)
                            .load(item.getImagen())
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(mBgImg);
                } catch (Exception e) {

                }
            });

            mLogoTitle.setText(item.getTitulo());

            // Here the antetitle shows for both "broadcast" and "peticion", while list cells show
            // it for "broadcast" only.
            mAntetitle.setVisibility(item.getTipo() != null && (item.getTipo().equals("broadcast") || item.getTipo().equals("peticion")) ? View.VISIBLE : View.GONE);
            mAntetitle.setText(item.getTipo() != null && (item.getTipo().equals("broadcast") || item.getTipo().equals("peticion")) ? item.getAntetitulo() : "");

            if (item.isLive()) {
                mWatch.setVisibility(View.VISIBLE);
                mNotLiveCoomingSoonCard.setVisibility(View.GONE);
                mWatchText.setText(item.isLive() ? R.string.watch_now : R.string.let_me_know);
                mWatch.setOnClickListener(this);

                mWatchProgress.setProgress(item.isLive() ? item.getPorcentaje() : 100);

                final String idGolumi = item.getIdGolumi();
                final String sgce = item.getSgce();
                // Follows the structure chain with a null check at each link; a missing link gives
                // null, which hides the from-start view.
                final String urlBase = EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getSecciones() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectos() != null ? EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectos().getUrlbasestartover() : null;

                // The from-start view shows only when the base URL, idGolumi and sgce are all
                // present. The listener is attached either way, but a GONE view takes no taps.
                mViewFromInit.setVisibility(urlBase != null && idGolumi != null && sgce != null ? View.VISIBLE : View.GONE);
                mViewFromInit.setOnClickListener(this);
            } else {
                // Both play views are hidden, so a tap on the featured area can only reach the
                // coming-soon card.
                mWatch.setVisibility(View.GONE);
                mViewFromInit.setVisibility(View.GONE);
                mNotLiveCoomingSoonCard.setVisibility(View.VISIBLE);
                mNotLiveCoomingSoonCard.setOnClickListener(this);

                // Labels are cleared first so that a null or badly formed inicio leaves them
                // empty.
                notLiveComingSoonText.setText("");
                notLiveCoomingSoonTextHour.setText("");
                try {
                    // Same pattern and zone as the list cells, so both places read inicio the same
                    // way.
                    DateTime itemDate = new DateTime(DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(item.getInicio()));
                    int itemYear = itemDate.getYear();
                    int itemMonth = itemDate.getMonthOfYear();
                    int itemDay = itemDate.getDayOfMonth();

                    int nowYear = now.getYear();
                    int nowMonth = now.getMonthOfYear();
                    int nowDay = now.getDayOfMonth();

                    // Example: if now falls on the 30th and inicio is the 1st of the next month at
                    // 08:00, the day check fails on the month, the plusDays(1) check matches, and
                    // the labels read tomorrow and 08:00.
                    if (itemYear == nowYear && itemMonth == nowMonth && itemDay == nowDay) {
                        notLiveComingSoonText.setText(mContext.getString(R.string.today));
                        notLiveCoomingSoonTextHour.setText(itemDate.toString("HH:mm"));
                    } else if (itemDate.toLocalDate().equals(now.plusDays(1).toLocalDate())) {
                        notLiveComingSoonText.setText(mContext.getString(R.string.tomorrow));
                        notLiveCoomingSoonTextHour.setText(itemDate.toString("HH:mm"));
                    } else {
                        // Starts more than a day off get the Spanish weekday name plus a two-digit
                        // day, with the time as usual.
                        notLiveComingSoonText.setText(itemDate.dayOfWeek().getAsText(new Locale("es", "ES")) + " " + itemDate.toString("dd"));
                        notLiveCoomingSoonTextHour.setText(itemDate.toString("HH:mm"));
                    }

                } catch (Exception e) {

                }
                // Accessibility descriptions are only set for a live top item
                return;
            }
        } catch (Exception e) {
            // A failure while setting up the featured area is printed and also skips the
            // accessibility step below.
            e.printStackTrace();
            return;
        }

        try {
            // The from-start description uses its own pair of strings, with the channel when canal
            // is present.
            mViewFromInit.setContentDescription(item.getCanal() != null ? String.format(mContext.getString(R.string.accesibility_play_live_of_from_begin), item.getTitulo(), item.getCanal()) : String.format(mContext.getString(R.string.accesibility_play_live_from_begin), item.getTitulo()));
            // Accessibility text for the whole row, chosen the same way as in the list cells.
            itemView.setContentDescription(item.getCanal() != null ? String.format(mContext.getString(R.string.accesibility_play_live_of), item.getTitulo(), item.getCanal()) : String.format(mContext.getString(R.string.accesibility_play_live), item.getTitulo()));
        } catch (Exception e) {

        }
    }

    /**
     * Builds the horizontal list for the items after the featured one. It relies on resetList
     * having cleared the old decoration, manager and adapter.
     */
    private void configureRecycler(List<Item> items, DateTime now){
        try{

            // Nested scrolling is off, so this inner list does not pass its scroll events to an
            // enclosing scrolling view.
            mRecycler.setNestedScrollingEnabled(false);
            // Horizontal manager from WrapContentLinearLayoutManager; canScrollVertically is
            // forced false so this list never scrolls vertically.
            mRecycler.setLayoutManager(new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // Spacing between cells comes from the directos_first_position_list_margin dimension.
            mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.directos_first_position_list_margin)));
            DirectosFirstPositionListAdapter adapter = new DirectosFirstPositionListAdapter(items, now);
            // Stable ids are turned on here and are backed by getItemId, which returns the
            // position.
            adapter.setHasStableIds(true);
            mRecycler.setAdapter(adapter);

        }catch (Exception e){

        }
    }
    //endregion
}
