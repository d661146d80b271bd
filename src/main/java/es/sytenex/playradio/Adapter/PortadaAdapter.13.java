package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.thekhaeng.recyclerviewmargin.LayoutMarginDecoration;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Activity.RegisterAdvActivity_;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Emisiones;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.NowNext;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.InternetUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.Util.ShareUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PortadaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;

    class NowAndNextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View mLiveItem;
        private ImageView mImage;
        private TextView mTitle, mSubtitle, mDate;
        private ImageView mFav, mShare;
        private RecyclerView mRecycler;
        private ProgressBar mProgressLive;
        private Portada mPortada;

        private String radioIdAsset;
        private Item mNowItem;

        public NowAndNextViewHolder(View itemView) {
            super(itemView);
            mLiveItem = itemView.findViewById(R.id.live_item);
            mImage = itemView.findViewById(R.id.image);
            mTitle = itemView.findViewById(R.id.title);
            mSubtitle = itemView.findViewById(R.id.subtitle);
            mDate = itemView.findViewById(R.id.date);
            mFav = itemView.findViewById(R.id.fav);
            mShare = itemView.findViewById(R.id.share);
            mRecycler = itemView.findViewById(R.id.recycler);
            mProgressLive = itemView.findViewById(R.id.progress_live);
        }

        /**
         * Any exception while binding is swallowed, so the row stays blank.
         */
        public void setData(Portada data) {
            try {
                this.mPortada = data;
                // Limpiamos el recycler por si tiene datos de otros elemento cuando se esta scrolleando (la columna reciclada).
                resetList();
                // A null content URL leaves the row empty after the reset above.
                new GetNowAndNext().execute(data.getUrlContent());
            } catch (Exception e) {

            }
        }

        private void resetList(){
            try {
                if(mRecycler.getItemDecorationCount()!=0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                        mRecycler.removeItemDecorationAt(i);
                    }
                }
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            }catch (Exception e){}
        }

        @Override
        public void onClick(final View v) {
            // Every click action needs a context, a loaded current programme and a working
            // connection.
            if (mContext != null && mNowItem != null && InternetUtils.checkInternetWithErrorToast(mContext)) {
                if (R.id.live_item == v.getId()) {
                    if(EstructuraManager.getEstructura() != null
                            && EstructuraManager.getEstructura().getAppMode()!=null
                            && EstructuraManager.getEstructura().getAppMode().getSecciones()!=null
                            && EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio()!=null
                            && EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent()!=null
                            && radioIdAsset !=null) {
                        // The live radio list is fetched off the main thread. Playback starts for
                        // the entry whose idAsset equals radioIdAsset.
                        Executors.newSingleThreadExecutor().execute(() -> {
                            Api api = Calls.getApi(EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent());
                            if (api != null)
                                for (Item item : api.getPage().getItems())
                                    if (item.getIdAsset() != null && item.getIdAsset().equals(radioIdAsset)) {
                                        // This requires mContext to be a BaseActivity.
                                        if(((BaseActivity)mContext).isCastConnected())
                                            CastLauncherUtils.launchLiveAudio(mContext, item);
                                        else
                                            PlayerLauncherUtils.launchLiveAudio(mContext, item);
                                    }
                        });
                    }
                } else if (R.id.fav == v.getId() && mNowItem.getId() !=null && !mNowItem.getId().isEmpty()) {
                    try {
                        if(GigyaUtils.isLogin()) {
                            // A missing or non-Boolean tag counts as not favourite.
                            boolean hasFav = mFav.getTag() != null && mFav.getTag() instanceof Boolean && Boolean.parseBoolean(String.valueOf(mFav.getTag()));
                            if(hasFav) {
                                prepareDeleteFavorite(mNowItem.getId());
                            } else {
                                prepareAddFavorite(mNowItem.getId());
                            }
                        } else {
                            // When not logged in, the registration screen is shown instead of
                            // toggling the favourite.
                            RegisterAdvActivity_.intent(mContext).start();
                        }
                    }catch (Exception e){}
                } else if (R.id.share == v.getId() && mNowItem.getId() !=null && !mNowItem.getId().isEmpty()) {
                    // The full program is fetched in the background before sharing. Nothing is
                    // shared if the fetch returns null.
                    new Thread(()-> {
                        Item item = Calls.getProgram(mNowItem.getId());
                        if(item !=null) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                ShareUtils.shareApiItem(mContext, item);
                            });
                        }
                    }).start();
                }
            }
        }

        /**
         * This is posted to the main thread because it is called from background executors and
         * login callbacks. The Boolean tag is what onClick reads to choose add or delete.
         */
        private void setFav(Item item, boolean bool) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    mFav.setImageResource(bool ? R.drawable.icon_favoritoadded_blanco : R.drawable.icon_favorito_blanco);
                    mFav.setTag(bool);
                    // A missing item or title leaves an empty string in the accessibility text.
                    String contentDesc = bool ? String.format(mContext.getString(R.string.accesibility_program_del_fav), (item !=null && item.getTitle() !=null ? item.getTitle() : "")) : String.format(mContext.getString(R.string.accesibility_program_add_fav), (item !=null && item.getTitle() !=null ? item.getTitle() : ""));
                    mFav.setContentDescription(contentDesc);
                }catch (Exception e){}
            });
        }

        /**
         * When logged out, or when the token check fails, the icon falls back to not favourite.
         */
        private void prepareToGetFavorites() {
            if(GigyaUtils.isLogin()) {
                GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                    @Override
                    public void onSuccess() {
                        getFavorites();
                    }

                    @Override
                    public void onError() {
                        setFav(null, false);
                    }
                });
            } else {
                setFav(null, false);
            }
        }

        /**
         * Favourites are read page by page from 1 until Calls.myFavorites returns null. For
         * example, pages 1 and 2 are returned and page 3 gives null.
         */
        private void getFavorites() {
            Executors.newSingleThreadExecutor().execute(() -> {
                try {
                    if(mNowItem !=null) {
                        List<Item> list = new ArrayList<>();
                        Api api;
                        int pag = 1;
                        do {
                            api = Calls.myFavorites(pag);
                            if (api != null) {
                                list.addAll(api.getPage().getItems());
                            }
                            pag++;
                        } while (api != null);

                        if (!list.isEmpty()) {
                            for (Item item : list) {
                                // Only a match marks the icon. If the list has entries but none
                                // match, the icon keeps the not-favourite state set earlier.
                                if (item.getId().equals(mNowItem.getId())) {
                                    setFav(item, true);
                                }
                            }
                        } else {
                            setFav(null, false);
                        }
                    } else {
                        setFav(null, false);
                    }
                }catch (Exception e){}
            });
        }

        public void prepareDeleteFavorite(String idProgram) {
            if(idProgram !=null && GigyaUtils.isLogin()) {
                GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                    @Override
                    public void onSuccess() {
                        deleteFavorite(idProgram);
                    }

                    // A token error leaves the icon unchanged.
                    @Override
                    public void onError() {

                    }
                });
            }
        }

        public void prepareAddFavorite(String idProgram) {
            if(idProgram !=null && GigyaUtils.isLogin()) {
                GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                    @Override
                    public void onSuccess() {
                        addFavorite(idProgram);
                    }

                    // A token error leaves the icon unchanged.
                    @Override
                    public void onError() {

                    }
                });
            }
        }

        /**
         * The icon flips only when the server call succeeds. The program is fetched again so the
         * content description can use its title. This requires mContext to be a BaseActivity.
         */
        public void deleteFavorite(String idProgram) {
            Executors.newSingleThreadExecutor().execute(() -> {
                ((BaseActivity) mContext).showIndeterminateProgressDialog(true);
                if (Calls.delFavorite(idProgram)) {
                    setFav(Calls.getProgram(idProgram), false);
                }
                ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
            });
        }

        /**
         * The icon flips only when the server call succeeds. The program is fetched again so the
         * content description can use its title. This requires mContext to be a BaseActivity.
         */
        public void addFavorite(String idProgram) {
            Executors.newSingleThreadExecutor().execute(() -> {
                ((BaseActivity) mContext).showIndeterminateProgressDialog(true);
                if (Calls.addFavorite(idProgram)) {
                    setFav(Calls.getProgram(idProgram), true);
                }
                ((BaseActivity) mContext).showIndeterminateProgressDialog(false);
            });
        }

        class GetNowAndNext {

            public void execute(String url) {
                if (url != null) {

                    // The now/next request and the Madrid time request run off the main thread.
                    // View updates are posted back to the main looper.
                    Executors.newSingleThreadExecutor().execute(() -> {
                        NowNext nowNext = Calls.getNowNext(url);
                        DateTime currentDateTime = Calls.getMadridDateTime();

                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                // Nothing is bound unless the first emission has a non-empty
                                // programme list. Otherwise the row stays as resetList left it and
                                // no click listeners are attached.
                                if (nowNext != null
                                        && nowNext.getEmisiones() != null
                                        && !nowNext.getEmisiones().isEmpty()
                                        && nowNext.getEmisiones().get(0).getProgramas() != null
                                        && nowNext.getEmisiones().get(0).getProgramas().getItems() != null
                                        && !nowNext.getEmisiones().get(0).getProgramas().getItems().isEmpty()) {

                                    // This asset id is matched against the live radio list when
                                    // the live item is clicked.
                                    radioIdAsset = nowNext.getEmisiones().get(0).getAssetDirecto();

                                    // The first programme of the first emission is treated as the
                                    // one on air now.
                                    Item nowItem = nowNext.getEmisiones().get(0).getProgramas().getItems().get(0);

                                    try {
                                        // Progreso del programa actual según los minutos que faltan para su hora de fin
                                        DateTimeFormatter madridDTF = DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forID("Europe/Madrid"));
                                        DateTime madridDateTimeEnd = madridDTF.parseDateTime(nowItem.getHoraFin());

                                        // The end time keeps the current Madrid date and swaps in
                                        // the hour, then the minute, parsed from HoraFin.
                                        DateTime endDateTime = currentDateTime.withHourOfDay(new DateTime(madridDateTimeEnd).getHourOfDay());
                                        madridDTF = DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forID("Europe/Madrid"));
                                        madridDateTimeEnd = madridDTF.parseDateTime(nowItem.getHoraFin());
                                        endDateTime = endDateTime.withMinuteOfHour(new DateTime(madridDateTimeEnd).getMinuteOfHour());
                                        // Minutes from now until the end time. Both values come
                                        // from the Madrid date-time returned by
                                        // Calls.getMadridDateTime.
                                        Minutes musPlayStarted = Minutes.minutesBetween(currentDateTime, endDateTime);
                                        // Progress assumes a 60-minute slot. For example, 15
                                        // minutes left gives 100 - 15*100/60 = 75.
                                        int progres = (100 - (musPlayStarted.getMinutes() * 100 / 60));
                                        mProgressLive.setProgress(progres);

                                    } catch (Exception e) {
                                    }

                                    // onClick ignores clicks until mNowItem is set. It is set
                                    // after the progress calculation so a bad HoraFin cannot block
                                    // it.
                                    mNowItem = nowItem;
                                    mTitle.setText(nowItem.getNombre());
                                    mSubtitle.setText(nowItem.getPresentador());
                                    // The time range is shown only when both start and end hours
                                    // exist.
                                    mDate.setText((nowItem.getHora() !=null && nowItem.getHoraFin() !=null) ? mContext.getString(R.string.hours_from_to_compose, nowItem.getHora(), nowItem.getHoraFin())  : "");

                                    String contentDesc = String.format(mContext.getString(R.string.accesibility_program_share), nowItem.getNombre() !=null ? nowItem.getNombre() : "");
                                    mShare.setContentDescription(contentDesc);

                                    // This is posted so the image view has been laid out and its
                                    // width and height can size the resized image URL.
                                    mImage.post(() -> {
                                        try {
                                            // The background image is tried first. On error it
                                            // falls back to getImagen, used as a format string
                                            // with the programme id.
                                            RTVEAudioGlide.with(mContext)
                                                    .load(ResizerUtils.getUrlResizer(
                                                            mContext,
                                                            String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", nowItem.getId()),
                                                            mImage.getWidth(),
                                                            mImage.getHeight()))
                                                    .error(ResizerUtils.getUrlResizer(
                                                            mContext,
                                                            String.format(nowItem.getImagen(), nowItem.getId()),
                                                            mImage.getWidth(),
                                                            mImage.getHeight()))
                                                    .into(mImage);
                                        }catch (Exception e){}
                                    });

                                    // Listeners are attached only after a successful load, so a
                                    // failed load leaves the row inert.
                                    mLiveItem.setOnClickListener(NowAndNextViewHolder.this);
                                    mFav.setOnClickListener(NowAndNextViewHolder.this);
                                    mShare.setOnClickListener(NowAndNextViewHolder.this);

                                    // The icon is shown as not favourite first, and the
                                    // asynchronous favourites check below may later mark it.
                                    setFav(mNowItem, false);
                                    prepareToGetFavorites();


                                    // The inner list is rebuilt on every bind because resetList
                                    // removed its layout manager, adapter and decorations.
                                    WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                    mRecycler.setLayoutManager(wrapContentLinearLayoutManager);
                                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.now_next_adapter_margin)));
                                    // The first programme is shown in the header, so the
                                    // horizontal list starts at index 1. With a single programme
                                    // the sublist is empty.
                                    NowAndNextItemAdapter nowAndNextItemAdapter = new NowAndNextItemAdapter(nowNext.getEmisiones().get(0).getProgramas().getItems().subList(1, nowNext.getEmisiones().get(0).getProgramas().getItems().size()));
                                    // Stable ids are the item positions, as returned by getItemId.
                                    nowAndNextItemAdapter.setHasStableIds(true);
                                    mRecycler.setAdapter(nowAndNextItemAdapter);
                                }
                            }catch (Exception e){}
                        });
                    });

                }
            }
        }

        /**
         * This adapter lists the programmes that follow the current one in a row.
         */
        class NowAndNextItemAdapter extends RecyclerView.Adapter<NowAndNextItemAdapter.NowAndNextItemViewHolder> {

            private List<Item> mItemList;

            public NowAndNextItemAdapter(List<Item> list) {
                mItemList = list;
            }

            @Override
            public NowAndNextItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new NowAndNextItemViewHolder(inflate(R.layout.now_and_next_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(NowAndNextItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                // A null list counts as zero items.
                return mItemList != null ? mItemList.size() : 0;
            }

            /**
             * Items are appended to the list given to the constructor.
             */
            public void addItems(List<Item> list) {
                if (list != null) {
                    mItemList.addAll(list);
                    notifyDataSetChanged();
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            class NowAndNextItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private ImageView mImage;
                private TextView mTitle, mDate;
                private Item mItem;

                public NowAndNextItemViewHolder(View itemView) {
                    super(itemView);
                    mImage = itemView.findViewById(R.id.image);
                    mTitle = itemView.findViewById(R.id.title);
                    mDate = itemView.findViewById(R.id.date);
                }

                public void setData(Item item) {
                    try {
                        mItem = item;
                        // This is posted so the image view has been laid out and its width and
                        // height can size the resized image URL.
                        mImage.post(() -> {
                            try {
                                // The background image is tried first. On error it falls back to
                                // getImagen, used as a format string with the programme id.
                                RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(
                                                mContext,
                                                String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", item.getId()),
                                                mImage.getWidth(),
                                                mImage.getHeight()))
                                        .error(ResizerUtils.getUrlResizer(
                                                mContext,
                                                String.format(item.getImagen(), item.getId()),
                                                mImage.getWidth(),
                                                mImage.getHeight()))
                                        .into(mImage);
                            }catch (Exception e){}
                        });
                        mTitle.setText(item.getNombre());
                        // The time range is shown only when both start and end hours exist.
                        mDate.setText((item.getHora() !=null && item.getHoraFin() !=null) ? mContext.getString(R.string.hours_from_to_compose, item.getHora(), item.getHoraFin())  : "");
                        itemView.setOnClickListener(this);
                    }catch (Exception e){}
                }

                @Override
                public void onClick(View v) {
                    // Navigation needs a non-empty id and requires mContext to be a MainActivity.
                    if (mItem != null && mItem.getId() !=null && !mItem.getId().isEmpty() && mContext !=null) {
                        ((MainActivity) mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
                    }
                }

            }
        }
    }
}
