package es.sytenex.playradio.Adapter;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.marcoscg.dialogsheet.DialogSheet2;
import com.thekhaeng.recyclerviewmargin.LayoutMarginDecoration;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Task.LiveNotificationTask;
import es.sytenex.playradio.Util.CastLauncherUtils;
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

public class PortadaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    class DirectosFirstPositionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mLogoImg;
        private ImageView mBgImg;
        private View mWatch;
        private TextView mLogoTitle;
        private TextView mAntetitle;
        private TextView mWatchText;
        private ProgressBar mWatchProgress;
        private RecyclerView mRecycler;
        private View mViewFromInit;

        private View mNotLiveCoomingSoonCard;
        private TextView notLiveComingSoonText;
        private TextView notLiveCoomingSoonTextHour;

        private Item mTopItem;

        private void configureTopItem(final Item item, DateTime now) {

            try {

                mTopItem = item;

                // The loads are posted so they run after layout, when getWidth() and getHeight()
                // give the measured size passed to the resizer. Run earlier, both would still be
                // 0.
                mLogoImg.post(() -> {
                    try {
                        // Both caches are skipped, so the logo is fetched again on every bind and
                        // a changed image at the same URL is always picked up.
                        RTVEAudioGlide.with(mContext)
                                .load(ResizerUtils.getUrlResizer(mContext, item.getLogo(), mLogoImg.getWidth(), mLogoImg.getHeight()))
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(mLogoImg);
                    }catch (Exception e){
                    }
                });

                mBgImg.post(() -> {
                    try {
                        RTVEAudioGlide.with(mContext)
                                .load(item.getImagen())
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(mBgImg);
                    }catch (Exception e){
                    }
                });

                mLogoTitle.setText(item.getTitulo());
                // The antetitle is shown only for tipo "broadcast" or "peticion". A null tipo
                // hides it, and then the text is cleared too.
                mAntetitle.setVisibility(item.getTipo() != null && (item.getTipo().equals("broadcast") || item.getTipo().equals("peticion")) ? View.VISIBLE : View.GONE);
                mAntetitle.setText(item.getTipo() != null && (item.getTipo().equals("broadcast") || item.getTipo().equals("peticion")) ? item.getAntetitulo() : "");

                if (item.isLive()) {
                    mWatch.setVisibility(View.VISIBLE);
                    mWatchText.setText(item.isLive() ? R.string.watch_now : R.string.let_me_know);
                    mWatch.setOnClickListener(this);
                    mWatchProgress.setProgress(item.isLive() ? item.getPorcentaje() : 100);

                    final String idGolumi = item.getIdGolumi();
                    final String sgce = item.getSgce();
                    // Each level of the structure is null-checked in turn. If any level is
                    // missing, urlBase is null and the start-over button below stays hidden.
                    final String urlBase = EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null && EstructuraManager.getEstructura().getAppMode().getSecciones() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectos() != null ? EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectos().getUrlbasestartover() : null;

                    // The "from the beginning" button needs all three values: urlBase, idGolumi
                    // and sgce. If any is null, it is GONE.
                    mViewFromInit.setVisibility(urlBase != null && idGolumi != null && sgce != null ? View.VISIBLE : View.GONE);
                    mViewFromInit.setOnClickListener(this);

                } else {

                    // A not-live top item shows only the coming-soon card, with neither play
                    // button.
                    mWatch.setVisibility(View.GONE);
                    mViewFromInit.setVisibility(View.GONE);

                    mNotLiveCoomingSoonCard.setVisibility(View.VISIBLE);
                    mNotLiveCoomingSoonCard.setOnClickListener(this);

                    DateTime date = null;

                    try {
                        // The start time is read as "dd-MM-yyyy HH:mm:ss" in Madrid time. A null
                        // or malformed value throws, and the catch leaves the card's texts as they
                        // were.
                        date = new DateTime(DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(item.getInicio()));

                        final int fromyear = date.getYear();
                        final int frommonth = date.getMonthOfYear();
                        final int fromday = date.getDayOfMonth();

                        final int nowyear = now.getYear();
                        final int nowmonth = now.getMonthOfYear();
                        final int nowday = now.getDayOfMonth();

                        if (fromyear == nowyear && frommonth == nowmonth && fromday == nowday) {
                            notLiveComingSoonText.setText(mContext.getString(R.string.today));
                            notLiveCoomingSoonTextHour.setText(date.toString("HH:mm"));
                        } else {
                            // "Tomorrow" is matched only within the same month. A start on day 1
                            // seen from the last day of the previous month falls to the weekday
                            // branch.
                            if (fromyear == nowyear && frommonth == nowmonth && fromday == (nowday + 1)) {
                                notLiveComingSoonText.setText(mContext.getString(R.string.tomorrow));
                                notLiveCoomingSoonTextHour.setText(date.toString("HH:mm"));
                            } else {
                                // Spanish weekday name plus the two-digit day. A start on the 7th
                                // that falls on a Monday shows "lunes 07".
                                notLiveComingSoonText.setText(date.dayOfWeek().getAsText(new Locale("es", "ES")) + " " + date.toString("dd"));
                                notLiveCoomingSoonTextHour.setText(date.toString("HH:mm"));
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Content descriptions are only set for live items
                    return;
                }

                try {
                    // When a channel is present, the "_of" strings are used and formatted with
                    // both title and channel. Otherwise only the title is passed.
                    mViewFromInit.setContentDescription(item.getCanal() != null ? String.format(mContext.getString(R.string.accesibility_play_live_of_from_begin), item.getTitulo(), item.getCanal()) : String.format(mContext.getString(R.string.accesibility_play_live_from_begin), item.getTitulo()));
                    this.itemView.setContentDescription(item.getCanal() != null ? String.format(mContext.getString(R.string.accesibility_play_live_of), item.getTitulo(), item.getCanal()) : String.format(mContext.getString(R.string.accesibility_play_live), item.getTitulo()));
                } catch (Exception e) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void configureRecycler(List<Item> items, DateTime now) {
            try {

                // Nested scrolling and vertical scrolling are turned off so this horizontal strip
                // never takes vertical gestures from the enclosing list.
                mRecycler.setNestedScrollingEnabled(false);
                mRecycler.setLayoutManager(new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });

                mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.directos_first_position_list_margin)));

                final DirectosFirstPositionListAdapter adapter = new DirectosFirstPositionListAdapter(items, now);
                // Stable ids come from getItemId, which returns the position.
                adapter.setHasStableIds(true);
                mRecycler.setAdapter(adapter);

            } catch (Exception e) {
            }
        }

        class GetDirectos{

            public void execute(final String url){

                if(url != null){
                    // The network call and the clock read run on a worker thread. The views are
                    // touched only in the block posted to the main looper.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> {
                        final Api api = Calls.getApi(url);
                        // One "now" is shared by the top item and the list, so their
                        // today/tomorrow labels use the same reference time.
                        final DateTime now = Calls.getMadridDateTime();
                        new Handler(Looper.getMainLooper()).post(() -> {
                            // A null api leaves the header exactly as it was.
                            if(api != null) {
                                try {
                                    // The first item always becomes the top item. An empty list
                                    // throws on get(0), and the catch leaves everything unchanged.
                                    configureTopItem(api.getPage().getItems().get(0), now);
                                    // With a single item, no list adapter is set.
                                    if (api.getPage().getItems().size() > 1) {
                                        // The rest of the items, from index 1 to the end, feed the
                                        // horizontal list.
                                        configureRecycler(api.getPage().getItems().subList(1, api.getPage().getItems().size()), now);
                                    }
                                }catch (Exception e){
                                }
                            }
                        });
                    });
                }
            }
        }

        /**
         * Adapter for the horizontal list of items that follow the top item. It keeps the "now" it
         * was built with, so labels stay relative to fetch time until new data arrives.
         */
        class DirectosFirstPositionListAdapter extends RecyclerView.Adapter<DirectosFirstPositionListAdapter.DirectosFirstPositionViewholder> {

            private List<Item> mItems;
            private DateTime mNow;

            public DirectosFirstPositionListAdapter(List<Item> items, DateTime now){
                mItems = items;
                mNow = now;
            }

            @Override
            public DirectosFirstPositionViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView attaches the row itself.
                return new DirectosFirstPositionViewholder(inflate(R.layout.directos_first_position_list_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(DirectosFirstPositionViewholder holder, int position) {
                holder.setData(mItems.get(position));
            }

            @Override
            public int getItemCount() {
                // A null list is shown as empty.
                return mItems != null ? mItems.size() : 0;
            }

            public List<Item> getItems(){
                return mItems;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            private View inflate(int res, ViewGroup parent) {
                return LayoutInflater.from(mContext).inflate(res, parent, false);
            }

            class DirectosFirstPositionViewholder extends RecyclerView.ViewHolder implements View.OnClickListener{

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

                private View liveLayout;
                private View notLiveLayout;

                private Item mItem;

                public DirectosFirstPositionViewholder(View itemView){

                    super(itemView);

                    imageLive = (ImageView) itemView.findViewById(R.id.image_live);
                    imageNotLive = (ImageView) itemView.findViewById(R.id.image_not_live);
                    logoLive = (ImageView) itemView.findViewById(R.id.logo_live);
                    logoNotLive = (ImageView) itemView.findViewById(R.id.logo_not_live);
                    titleLive = (TextView) itemView.findViewById(R.id.title_live);
                    titleNotLive = (TextView) itemView.findViewById(R.id.title_not_live);
                    anteTitleLive = (TextView) itemView.findViewById(R.id.antetitle_live);
                    anteTitleNotLive = (TextView) itemView.findViewById(R.id.antetitle_not_live);
                    notLiveDesc = (TextView) itemView.findViewById(R.id.not_live_desc);
                    progressLive = (ProgressBar) itemView.findViewById(R.id.progress_live);

                    mNotLiveCoomingSoonCard = itemView.findViewById(R.id.not_live_comingsoon_card);
                    notLiveComingSoonText = (TextView) itemView.findViewById(R.id.not_live_comingsoon_text);
                    notLiveCoomingSoonTextHour = (TextView) itemView.findViewById(R.id.not_live_comingsoon_text_hour);

                    liveLayout = itemView.findViewById(R.id.live_layout);
                    notLiveLayout = itemView.findViewById(R.id.not_live_layout);

                }

                public void setData(Item item){
                    try {
                        mItem = item;
                        // The live layout is used for live items whose tipo is null or anything
                        // but "peticion". A live "peticion" item goes to the not-live layout.
                        if (item.isLive() && (item.getTipo() == null || (item.getTipo() != null && !item.getTipo().equals("peticion")))) {

                            liveLayout.setVisibility(View.VISIBLE);
                            notLiveLayout.setVisibility(View.GONE);

                            imageLive.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext)
                                            .load(item.isThumbnailer() && item.getThumb() != null ? item.getThumb() : item.getImagen())
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(imageLive);
                                }catch (Exception e){
                                }
                            });

                            logoLive.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext)
                                            .load(ResizerUtils.getUrlResizer(mContext, item.getLogo(), logoLive.getWidth(), logoLive.getHeight()))
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(logoLive);
                                }catch (Exception e){
                                }
                            });

                            // In this branch the antetitle appears only for "broadcast".
                            anteTitleLive.setVisibility(item.getTipo() != null && item.getTipo().equals("broadcast") ? View.VISIBLE : View.GONE);
                            anteTitleLive.setText(item.getTipo() != null && item.getTipo().equals("broadcast") ? item.getAntetitulo() : "");
                            titleLive.setText(item.getTitulo());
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
                                }catch (Exception e){
                                }
                            });

                            logoNotLive.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext)
                                            .load(ResizerUtils.getUrlResizer(mContext, item.getLogo(), logoNotLive.getWidth(), logoNotLive.getHeight()))
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(logoNotLive);
                                }catch (Exception e){
                                }
                            });

                            // In the not-live layout the antetitle is set whatever the tipo.
                            anteTitleNotLive.setText(item.getAntetitulo());
                            titleNotLive.setText(item.getTitulo());

                            notLiveDesc.setText(item.getDescripcion());

                            // For a live "peticion" item the coming-soon card is INVISIBLE, not
                            // GONE, so it keeps its space but shows no schedule.
                            mNotLiveCoomingSoonCard.setVisibility(item.isLive() && item.getTipo() != null && item.getTipo().equals("peticion") ? View.INVISIBLE : View.VISIBLE);

                            DateTime date = null;

                            try {
                                date = new DateTime(DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(item.getInicio()));

                                final int fromyear = date.getYear();
                                final int frommonth = date.getMonthOfYear();
                                final int fromday = date.getDayOfMonth();

                                // Dates are compared with the adapter's stored time, not the
                                // device clock.
                                final int nowyear = mNow.getYear();
                                final int nowmonth = mNow.getMonthOfYear();
                                final int nowday = mNow.getDayOfMonth();

                                if (fromyear == nowyear && frommonth == nowmonth && fromday == nowday) {
                                    notLiveComingSoonText.setText(mContext.getString(R.string.today));
                                    notLiveCoomingSoonTextHour.setText(date.toString("HH:mm"));
                                } else {
                                    if (fromyear == nowyear && frommonth == nowmonth && fromday == (nowday + 1)) {
                                        notLiveComingSoonText.setText(mContext.getString(R.string.tomorrow));
                                        notLiveCoomingSoonTextHour.setText(date.toString("HH:mm"));
                                    } else {
                                        notLiveComingSoonText.setText(date.dayOfWeek().getAsText(new Locale("es", "ES")) + " " + date.toString("dd"));
                                        notLiveCoomingSoonTextHour.setText(date.toString("HH:mm"));
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        // The content description is set for both layouts. The whole row is the
                        // click target.
                        this.itemView.setContentDescription(item.getCanal() != null ? String.format(mContext.getString(R.string.accesibility_play_live_of), item.getTitulo(), item.getCanal()) : String.format(mContext.getString(R.string.accesibility_play_live), item.getTitulo()));
                        itemView.setOnClickListener(this);
                    }catch (Exception e){
                    }
                }

                @Override
                public void onClick(View v) {
                    // mContext must be a BaseActivity, because the cast below is not guarded.
                    if (mContext != null) {
                        if (mItem != null) {
                            // A live item starts playback. Any other item offers to set a start
                            // notification.
                            if (mItem.isLive()) {
                                List<Item> liveItems = new ArrayList<Item>();
                                // The playlist holds every live item of this list, in list order.
                                for(Item item : mItems){
                                    if(item.isLive()){
                                        liveItems.add(item);
                                    }
                                }
                                // The top item always goes first, whether it is live or not.
                                if(mTopItem != null) {
                                    liveItems.add(0, mTopItem);
                                }
                                if (((BaseActivity) mContext).isCastConnected()) {
                                    // An empty playlist is passed as null, not as an empty list.
                                    CastLauncherUtils.launchLiveVideo(mContext, mItem, liveItems.isEmpty() ? null : liveItems, false);
                                } else {
                                    PlayerLauncherUtils.launchLiveVideo(mContext, mItem, liveItems.isEmpty() ? null : liveItems, false);
                                }
                            } else {
                                try {
                                    // The "yes" button schedules a notification for this row's
                                    // item. The "no" button only closes the sheet.
                                    new DialogSheet2(mContext)
                                            .setTitle(R.string.alert)
                                            .setMessage(R.string.live_begin_advertisement)
                                            .setPositiveButton(R.string.yes, view -> {
                                                try {
                                                    new LiveNotificationTask().execute(mContext, mItem);
                                                } catch (Exception e) {
                                                }
                                            })
                                            .setNegativeButton(R.string.no, view -> {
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
        }
    }

}
