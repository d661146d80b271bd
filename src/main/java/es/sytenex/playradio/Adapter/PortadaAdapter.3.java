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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.marcoscg.dialogsheet.DialogSheet2;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Task.LiveNotificationTask;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Adapter para la creación de listas de programas Live en la portada.
 */
public class PortadaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean mSetDestacadoLogo;
    /**
     * The context loads images and strings and is cast to BaseActivity when a row is clicked.
     */
    private Context mContext;

    /**
     * Clase interna para la construcción de los items de directos
     */
    class DirectosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        /**
         * Clase interna para la construcción de los items de directos
         */
        class DirectosAdapter extends RecyclerView.Adapter<DirectosAdapter.DirectoViewHolder> {

            private List<Item> mItemList;
            /**
             * The time is fixed when the adapter is built, so labels are not refreshed as the
             * clock moves.
             */
            private DateTime mNow;

            public DirectosAdapter(DateTime now, List<Item> items) {

                mNow = now;
                mItemList = items;
            }

            @Override
            public long getItemId(int position) {
                // The row position is used as the item id.
                return position;
            }

            @NonNull
            @Override
            public DirectoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new DirectoViewHolder(inflate(R.layout.directo_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(final @NonNull DirectoViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }

            @Override
            public int getItemCount() {

                // A null item list gives zero rows.
                return mItemList != null ? mItemList.size() : 0;
            }

            /**
             * Class de acceso a los datos del item de directos
             */
            class DirectoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private ImageView imageLive;
                private ImageView logoLive;
                private TextView anteTitleLive;
                private TextView titleLive;
                private ProgressBar progressLive;
                private Item mItem;
                private View mNotLiveCoomingSoonCard;
                private TextView notLiveComingSoonText;
                private TextView notLiveCoomingSoonTextHour;
                private View liveLayout;
                private ImageView imageNotLive;
                private ImageView logoNotLive;
                private TextView titleNotLive;
                private TextView notLiveDesc;
                private TextView anteTitleNotLive;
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
                        /*
                         * Guardamos el item
                         */
                        mItem = item;

                        /*
                         * Configuramos elementos según esten directo o no
                         */
                        if (!item.isLive() || (item.getTipo() != null && item.getTipo().equals("peticion"))) {
                            liveLayout.setVisibility(View.GONE);
                            notLiveLayout.setVisibility(View.VISIBLE);
                            // Image loads are posted so they run after the view has been laid out;
                            // the logo URL depends on the view's width and height, which are still
                            // zero before that.
                            imageNotLive.post(() -> {
                                try {
                                    // Memory and disk caches are both skipped, so every bind loads
                                    // the image again. The thumbnail is used only when
                                    // isThumbnailer is set and a thumb exists.
                                    RTVEAudioGlide.with(mContext).load(item.isThumbnailer() && item.getThumb() != null ? item.getThumb() : item.getImagen()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageNotLive);
                                } catch (Exception e) {
                                    //
                                }
                            });
                            logoNotLive.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, item.getLogo(), logoNotLive.getWidth(), logoNotLive.getHeight())).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(logoNotLive);
                                } catch (Exception e) {
                                    //
                                }
                            });
                            anteTitleNotLive.setText(item.getAntetitulo());
                            titleNotLive.setText(item.getTitulo());
                            notLiveDesc.setText(item.getDescripcion());
                            // For a live "peticion" item the start card is INVISIBLE rather than
                            // GONE, so it keeps its space but shows no start time.
                            mNotLiveCoomingSoonCard.setVisibility(item.isLive() && item.getTipo() != null && item.getTipo().equals("peticion") ? View.INVISIBLE : View.VISIBLE);

                            try {
                                // inicio must match dd-MM-yyyy HH:mm:ss and is read as Madrid
                                // time. If parsing fails, the catch leaves the texts this reused
                                // view showed before.
                                DateTime dateTime = new DateTime(DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(item.getInicio()));

                                int dateTimeYear = dateTime.getYear();
                                int dateTimeMonth = dateTime.getMonthOfYear();
                                int dateTimeDay = dateTime.getDayOfMonth();

                                int now = mNow.getYear();
                                int nowMonth = mNow.getMonthOfYear();
                                int nowDay = mNow.getDayOfMonth();

                                if (dateTimeYear == now && dateTimeMonth == nowMonth && dateTimeDay == nowDay) {
                                    notLiveComingSoonText.setText(mContext.getString(R.string.today));
                                    notLiveCoomingSoonTextHour.setText(dateTime.toString("HH:mm"));
                                } else if (dateTimeYear == now && dateTimeMonth == nowMonth && dateTimeDay == nowDay + 1) {
                                    notLiveComingSoonText.setText(mContext.getString(R.string.tomorrow));
                                    notLiveCoomingSoonTextHour.setText(dateTime.toString("HH:mm"));
                                } else {
                                    // The label is the Spanish weekday name plus the two-digit
                                    // day; a Friday on day 7 shows "viernes 07".
                                    notLiveComingSoonText.setText(dateTime.dayOfWeek().getAsText(new Locale("es", "ES")) + " " + dateTime.toString("dd"));
                                    notLiveCoomingSoonTextHour.setText(dateTime.toString("HH:mm"));
                                }

                            } catch (Exception e) {
                               //
                            }

                        } else {
                            liveLayout.setVisibility(View.VISIBLE);
                            notLiveLayout.setVisibility(View.GONE);

                            imageLive.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext).load(item.isThumbnailer() && item.getThumb() != null ? item.getThumb() : item.getImagen()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageLive);
                                } catch (Exception e) {
                                   //
                                }
                            });
                            logoLive.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, item.getLogo(), logoLive.getWidth(), logoLive.getHeight())).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(logoLive);
                                } catch (Exception e) {
                                    //
                                }
                            });
                            // The antetitle is shown only for "broadcast" items, and its text is
                            // cleared otherwise so a reused view does not keep a previous title.
                            anteTitleLive.setVisibility(item.getTipo() != null && item.getTipo().equals("broadcast") ? View.VISIBLE : View.GONE);
                            anteTitleLive.setText(item.getTipo() != null && item.getTipo().equals("broadcast") ? item.getAntetitulo() : "");
                            titleLive.setText(item.getTitulo());
                            progressLive.setProgress(item.getPorcentaje());

                        }

                        try {
                            // The spoken description names the channel only when getCanal is not
                            // null.
                            itemView.setContentDescription(item.getCanal() != null ? String.format(mContext.getString(R.string.accesibility_play_live_of), item.getTitulo(), item.getCanal()) : String.format(mContext.getString(R.string.accesibility_play_live), item.getTitulo()));
                        } catch (Exception e) {
                            //
                        }

                        // The click listener is set last, so if an earlier step throws past its
                        // own catch, for example on a null item, the row gets no listener.
                        itemView.setOnClickListener(this);


                    } catch (Exception e) {
                        //
                    }

                }


                @Override
                public void onClick(View view) {


                    if (mContext != null && mItem != null) {

                        if (mItem.isLive()) {


                            // Tapping a live row passes every live item of this list as the
                            // playlist, in list order, and null instead of an empty list.
                            List<Item> lives = new ArrayList<>();

                            if (mItemList != null) {

                                for (Item item : mItemList) {
                                    if (item.isLive()) {
                                        lives.add(item);
                                    }
                                }
                            }

                            // mContext must be a BaseActivity; this cast has no try around it, so
                            // any other context throws here.
                            if (((BaseActivity)mContext).isCastConnected()) {
                                CastLauncherUtils.launchLiveVideo(mContext, mItem, lives.isEmpty() ? null : lives, false);
                            } else {
                                PlayerLauncherUtils.launchLiveVideo(mContext, mItem, lives.isEmpty() ? null : lives, false);
                            }


                        } else {

                            // A row that is not live plays nothing; it asks whether to be notified
                            // at the start, and the yes button runs LiveNotificationTask for that
                            // item.
                            try {
                                new DialogSheet2(mContext).setTitle(R.string.alert).setMessage(R.string.live_begin_advertisement).setPositiveButton(R.string.yes, view1 -> {
                                    try {
                                        new LiveNotificationTask().execute(mContext, mItem);
                                    } catch (Exception e) {
                                        //
                                    }

                                }).setNegativeButton(R.string.no, view1 -> {
                                    //Just a basic no thanks button
                                }).setIconResource(R.drawable.baseline_info_outline_black_36).setBackgroundColor(Color.parseColor("#e1e1e1")).setPositiveButtonColor(Color.parseColor("#ff4200")).setNegativeButtonColor(Color.parseColor("#262626")).setColoredNavigationBar(true).show();
                            } catch (Exception e) {
                                //
                            }

                        }

                    }
                }
            }
        }
    }

    /**
     * Class para la creación de la lista del primer tipo de directos de la portada.
     */
    class DirectosFirstPositionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RecyclerView mRecycler;
        private View mViewFromInit;
        private ImageView mPlayLogo;
        private ImageView mLogoImg;
        private TextView mLogoTitle;
        private TextView mAntetitle;
        private TextView mWatchText;
        private ProgressBar mWatchProgress;
        private ImageView mBgImg;
        private View mNotLiveCoomingSoonCard;
        private TextView notLiveComingSoonText;
        private View mWatch;
        private TextView notLiveCoomingSoonTextHour;
        private Item mTopItem;

        public DirectosFirstPositionViewHolder(View itemView) {
            super(itemView);

            mBgImg = itemView.findViewById(R.id.bg_img);
            mLogoImg = itemView.findViewById(R.id.logo_img);
            mLogoTitle = itemView.findViewById(R.id.logo_title);
            mAntetitle = itemView.findViewById(R.id.antetitle);
            mWatch = itemView.findViewById(R.id.watch);
            mWatchText = itemView.findViewById(R.id.watch_text);
            mWatchProgress = itemView.findViewById(R.id.watch_progress);
            mNotLiveCoomingSoonCard = itemView.findViewById(R.id.not_live_comingsoon_card);
            notLiveComingSoonText = itemView.findViewById(R.id.not_live_comingsoon_text);
            notLiveCoomingSoonTextHour = itemView.findViewById(R.id.not_live_comingsoon_text_hour);
            mViewFromInit = itemView.findViewById(R.id.view_from_init);
            mRecycler = itemView.findViewById(R.id.recycler);
            mPlayLogo = itemView.findViewById(R.id.play_logo);

            if (mPlayLogo != null) {

                // mSetDestacadoLogo, the login state and the OTT preference are read only when the
                // holder is created; later changes do not reach existing holders.
                mPlayLogo.setVisibility(mSetDestacadoLogo ? View.VISIBLE : View.GONE);
                mPlayLogo.setImageResource(GigyaUtils.isLogin() && PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_ott", false) ? R.drawable.rtve_play_plus_logo : R.drawable.rtve_play_splash_logo);
            }


        }

        public void setData(Portada content) {


            try {
                // The list is cleared before the new fetch, so a reused holder does not show the
                // previous section's items while the request is in flight.
                resetList();

                if (content.getUrlContent() != null) {
                    new GetDirectos().execute(content.getUrlContent());
                }

            } catch (Exception e) {
                //
            }

        }

        @Override
        public void onClick(View view) {

            try {
                if (mContext != null) {
                    if (mTopItem != null) {

                        if (R.id.view_from_init == view.getId() || R.id.watch == view.getId()) {

                            List<Item> lives = null;


                            // lives stays null unless the inner list has a
                            // DirectosFirstPositionListAdapter with items; the player then gets no
                            // playlist.
                            if (mRecycler.getAdapter() != null && mRecycler.getAdapter() instanceof DirectosFirstPositionListAdapter) {
                                if (((DirectosFirstPositionListAdapter)mRecycler.getAdapter()).getItems() != null) {

                                    // The adapter's items are copied, so putting the top item at
                                    // index 0 does not change the list on screen.
                                    lives = new ArrayList<>(((DirectosFirstPositionListAdapter)mRecycler.getAdapter()).getItems());

                                }
                            }

                            if (lives != null) {
                                lives.add(0, mTopItem);
                            }

                            if (((BaseActivity)mContext).isCastConnected()) {
                                CastLauncherUtils.launchLiveVideo(mContext, mTopItem, lives, false);
                            } else {
                                // Both view_from_init and watch start playback, but only
                                // view_from_init passes true as the last argument; the cast path
                                // always passes false.
                                PlayerLauncherUtils.launchLiveVideo(mContext, mTopItem, lives, R.id.view_from_init == view.getId());
                            }

                        } else if (R.id.not_live_comingsoon_card == view.getId()) {

                            // Tapping the upcoming card asks the same question for the top item.
                            new DialogSheet2(mContext).setTitle(R.string.alert).setMessage(R.string.live_begin_advertisement).setPositiveButton(R.string.yes, view1 -> {
                                try {
                                    new LiveNotificationTask().execute(mContext, mTopItem);
                                } catch (Exception e) {
                                    //
                                }
                            }).setNegativeButton(R.string.no, view1 -> {
                                //Just a basic no thanks button
                            }).setIconResource(R.drawable.baseline_info_outline_black_36).setBackgroundColor(Color.parseColor("#e1e1e1")).setPositiveButtonColor(Color.parseColor("#ff4200")).setNegativeButtonColor(Color.parseColor("#262626")).setColoredNavigationBar(true).show();

                        }

                    }
                }
            } catch (Exception e) {
                //
            }

        }

        /**
         * Quita las decoraciones, el layout manager y el adapter de la lista.
         */
        private void resetList() {
            try {
                // Decorations are always removed at index 0 until none remain, so each bind starts
                // with no decorations, layout manager or adapter.
                if (mRecycler.getItemDecorationCount() != 0) {
                    while (mRecycler.getItemDecorationCount() > 0) {
                        mRecycler.removeItemDecorationAt(0);
                    }
                }
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } catch (Exception e) {
                //
            }
        }


        class GetDirectos {

            public void execute(String urlContent) {
                if (urlContent != null) {
                    // The API call and the Madrid time lookup run off the main thread; only the
                    // view updates are posted back to the main looper, because views may only be
                    // touched there.
                    Executors.newSingleThreadExecutor().execute(() -> {
                        Api api = Calls.getApi(urlContent);
                        // One reference time is taken per fetch and shared by the top item and the
                        // inner list, so "today" and "tomorrow" are judged against the moment of
                        // loading, not of binding.
                        final DateTime now = Calls.getMadridDateTime();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            // A null response draws nothing, leaving the list empty after the
                            // earlier reset.
                            if (api != null) {
                                try {
                                    configureTopItem(api.getPage().getItems().get(0), now);
                                    // The first item becomes the highlighted top entry and the
                                    // rest, from index 1 to the end, fill the inner list. An empty
                                    // item list throws on get(0), the catch swallows it, and the
                                    // holder stays as resetList left it.
                                    if (api.getPage().getItems().size() > 1) {
                                        configureRecycler(api.getPage().getItems().subList(1, api.getPage().getItems().size()), now);
                                    }
                                } catch (Exception e) {
                                    //
                                }
                            }
                        });
                    });
                }
            }
        }
    }

}
