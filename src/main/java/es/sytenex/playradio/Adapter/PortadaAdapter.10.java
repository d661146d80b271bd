package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.marcoscg.dialogsheet.DialogSheet2;
import com.thekhaeng.recyclerviewmargin.LayoutMarginDecoration;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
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

    class Directos16ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView mTitle;
        private RecyclerView mRecycler;

        private Portada mPortada;

        public Directos16ViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mRecycler = itemView.findViewById(R.id.recycler);
        }

        /**
         * Any exception while binding is swallowed, which leaves the holder partly bound.
         */
        public void setData(Portada portada) {
            try {
                mPortada = portada;
                mTitle.setText(portada.getTitle());
                mTitle.setOnClickListener(this);
                resetList();
                if(portada.getUrlContent() != null) {
                    // With no content URL nothing is fetched, and the list stays cleared.
                    new GetDirectos16().execute(portada.getUrlContent());
                }
            } catch (Exception ex) {

            }
        }

        /**
         * This holder is recycled, so the layout manager, adapter and decorations from an earlier
         * bind are dropped first. The carousel stays empty until the new load posts its result, or
         * stays empty for good when the URL is null.
         */
        private void resetList() {
            try {
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                        mRecycler.removeItemDecorationAt(i);
                    }
                }
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } catch (Exception ex) {

            }
        }

        @Override
        public void onClick(View v) {
            ((MainActivity) mContext).goDirectosFragment(mPortada != null ? mPortada.getTitle() : "");
        }

        class GetDirectos16{

            public void execute(String url){
                if(url != null) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> {
                        // The Madrid time is taken once per load, together with the API call.
                        // Every card in this adapter then judges today and tomorrow against that
                        // instant, not against the time it is bound.
                        final DateTime dateTime = Calls.getMadridDateTime();
                        final Api api = Calls.getApi(url);
                        // The network work runs on the executor thread. All view changes are
                        // posted back to the main looper.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            if(api != null) {
                                try {
                                    List<Item> items = new ArrayList<>();
                                    // Without a section, only items on air are shown
                                    final boolean filterLives;
                                    // Live filtering is off only when a Portada exists and its
                                    // getMostrarSoloEnEmision() is false.
                                    if(mPortada != null && !mPortada.getMostrarSoloEnEmision()){
                                        filterLives = false;
                                    }else{
                                        filterLives = true;
                                    }
                                    for (Item item : api.getPage().getItems()) {
                                        if(filterLives) {
                                            if(item.isLive()){
                                                items.add(item);
                                            }
                                        }else{
                                            items.add(item);
                                        }
                                    }
                                    WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                    mRecycler.setLayoutManager(layoutManager);
                                    // A decoration is added on every load. resetList() runs before
                                    // each load to take earlier ones off.
                                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.directos16_adapter_margin)));
                                    Directos16Adapter adapter = new Directos16Adapter(dateTime, items);
                                    // Item ids are positions (see getItemId), so an id stays
                                    // stable only while the list is not reordered.
                                    adapter.setHasStableIds(true);
                                    mRecycler.setAdapter(adapter);
                                    // The spoken count is the number of items actually shown,
                                    // after live filtering.
                                    mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, mPortada.getTitle() != null ? mPortada.getTitle() : "", String.valueOf(items.size())));
                                } catch (Exception ex) {}
                            }
                        });
                    });
                }
            }

        }

        /**
         * Horizontal carousel of live and upcoming items for one Portada. It is built fresh on
         * each load with the item list and the load-time "now".
         */
        class Directos16Adapter extends RecyclerView.Adapter<Directos16Adapter.Directo16ViewHolder> {

            private DateTime mNow;

            private List<Item> mItemList;

            public Directos16Adapter(DateTime now, List<Item> list) {
                mNow = now;
                mItemList = list;
            }

            @NonNull
            @Override
            public Directo16ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                return new Directo16ViewHolder(inflate(R.layout.directo16_viewholder, viewGroup));
            }

            @Override
            public void onBindViewHolder(@NonNull Directo16ViewHolder directo16ViewHolder, int i) {
                directo16ViewHolder.setData(mItemList.get(i));
            }

            @Override
            public int getItemCount() {
                // A null list counts as zero items.
                return mItemList != null ? mItemList.size() : 0;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            class Directo16ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private View liveLayout, notLiveLayout;

                private ImageView imageLive, imageNotLive, logoLive, logoNotLive;

                private TextView titleLive, titleNotLive, anteTitleLive, anteTitleNotLive, notLiveDesc;

                private ProgressBar progressLive;

                private View mNotLiveCoomingSoonCard;

                private Item mItem;

                private TextView notLiveComingSoonText, notLiveCoomingSoonTextHour;

                public Directo16ViewHolder(@NonNull View itemView) {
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

                public void setData(Item item) {
                    try {
                        mItem = item;
                        if (item.isLive() && (item.getTipo() == null || (item.getTipo() != null && !item.getTipo().equals("peticion")))) {
                            liveLayout.setVisibility(View.VISIBLE);
                            notLiveLayout.setVisibility(View.GONE);
                            final String imgUrl;
                            if (item.isThumbnailer() && item.getThumb() != null) {
                                imgUrl = item.getThumb();
                            } else {
                                imgUrl = item.getImagen();
                            }
                            // Posting defers the Glide load until the view's pending layout has
                            // had a chance to run. The logo requests below pass
                            // getWidth()/getHeight() to the resizer, and these are 0 before
                            // layout.
                            imageLive.post(() -> {
                                try {
                                    // With no memory cache and no disk cache, every bind downloads
                                    // the image again.
                                    RTVEAudioGlide.with(mContext).load(imgUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageLive);
                                } catch (Exception ignored) {}
                            });
                            logoLive.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, item.getLogo(), logoLive.getWidth(), logoLive.getHeight())).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(logoLive);
                                } catch (Exception ignored) {}
                            });
                            // The antetitle shows on the live card only for tipo "broadcast".
                            // Otherwise it is hidden and cleared.
                            anteTitleLive.setVisibility(item.getTipo() != null && item.getTipo().equals("broadcast") ? View.VISIBLE : View.GONE);
                            anteTitleLive.setText(item.getTipo() != null && item.getTipo().equals("broadcast") ? item.getAntetitulo() : "");
                            titleLive.setText(item.getTitulo());
                            progressLive.setProgress(item.getPorcentaje());
                        } else {
                            liveLayout.setVisibility(View.GONE);
                            notLiveLayout.setVisibility(View.VISIBLE);
                            imageNotLive.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext).load(item.isThumbnailer() && item.getThumb() != null ? item.getThumb() : item.getImagen()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageNotLive);
                                } catch (Exception ignored) {}
                            });
                            logoNotLive.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, item.getLogo(), logoNotLive.getWidth(), logoNotLive.getHeight())).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(logoNotLive);
                                } catch (Exception e) {}
                            });
                            anteTitleNotLive.setText(item.getAntetitulo());
                            titleNotLive.setText(item.getTitulo());
                            notLiveDesc.setText(item.getDescripcion());
                            mNotLiveCoomingSoonCard.setVisibility(item.isLive() && item.getTipo() != null && item.getTipo().equals("peticion") ? View.INVISIBLE : View.VISIBLE);
                            try {
                                // inicio must match "dd-MM-yyyy HH:mm:ss" in Europe/Madrid time.
                                // If parsing fails, the exception is swallowed and both
                                // coming-soon labels keep the text from this holder's previous
                                // bind.
                                DateTime date = new DateTime(DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(item.getInicio()));
                                // Same calendar day as mNow gives "today" plus HH:mm.
                                if (date.getYear() == mNow.getYear() && date.getMonthOfYear() == mNow.getMonthOfYear() && date.getDayOfMonth() == mNow.getDayOfMonth()) {
                                    notLiveComingSoonText.setText(mContext.getString(R.string.today));
                                    notLiveCoomingSoonTextHour.setText(date.toString("HH:mm"));
                                } else if (date.toLocalDate().equals(mNow.toLocalDate().plusDays(1))) {
                                    notLiveComingSoonText.setText(mContext.getString(R.string.tomorrow));
                                    notLiveCoomingSoonTextHour.setText(date.toString("HH:mm"));
                                } else {
                                    // Any other day shows the Spanish weekday name and a two-digit
                                    // day, e.g. "viernes 07", plus HH:mm.
                                    notLiveComingSoonText.setText(date.dayOfWeek().getAsText(new Locale("es", "ES")) + " " + date.toString("dd"));
                                    notLiveCoomingSoonTextHour.setText(date.toString("HH:mm"));
                                }
                            } catch (Exception e) {

                            }
                        }
                        itemView.setOnClickListener(this);
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onClick(View v) {
                    if (mContext != null && mItem != null) {
                        // A live item plays with every live item of this carousel as its list. An
                        // empty list is passed as null.
                        if (mItem.isLive()) {
                            List<Item> items = new ArrayList<>();
                            if (mItemList != null) {
                                for (Item item : mItemList) {
                                    if (item.isLive()) {
                                        items.add(item);
                                    }
                                }
                            }
                            // mContext must be a BaseActivity. Playback goes to the Cast device
                            // when one is connected, otherwise to the local player.
                            if(((BaseActivity) mContext).isCastConnected()){
                                CastLauncherUtils.launchLiveVideo(mContext, mItem, items.isEmpty() ? null : items, false);
                            }else {
                                PlayerLauncherUtils.launchLiveVideo(mContext, mItem, items.isEmpty() ? null : items, false);
                            }
                        } else {
                            // A not-live item cannot be played. Instead the user is asked whether
                            // to schedule a notification, and only "yes" runs
                            // LiveNotificationTask.
                            try {
                                new DialogSheet2(mContext)
                                        .setTitle(R.string.alert)
                                        .setMessage(R.string.live_begin_advertisement)
                                        .setPositiveButton(R.string.yes, v1 -> {
                                            try {
                                                new LiveNotificationTask().execute(mContext, mItem);
                                            } catch (Exception e1) {}
                                        }).setNegativeButton(R.string.no, v13 -> {

                                        }).setIconResource(R.drawable.baseline_info_outline_black_36)
                                        .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                        .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                        .setNegativeButtonColor(Color.parseColor("#262626"))
                                        .setColoredNavigationBar(true)
                                        .show();
                            } catch (Exception ex) {

                            }
                        }
                    }
                }
            }
        }
    }
}
