package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.thekhaeng.recyclerviewmargin.LayoutMarginDecoration;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.NowNext;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;

/**
 * Adapter for the front-page sections. Each section holder fetches its own content off the main
 * thread and fills a horizontal RecyclerView nested inside the row.
 */
public class PortadaAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    class LogoRadioViewHolder extends RecyclerView.ViewHolder {

        public LogoRadioViewHolder(View itemView) {
            super(itemView);
        }
    }

    class DirectosRadioViewHolder extends RecyclerView.ViewHolder {

        private Portada mPortada;

        private TextView mTitle;
        private RecyclerView mRecycler;

        public DirectosRadioViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mRecycler = itemView.findViewById(R.id.recycler);
        }

        /**
         * Clears the previous nested list first so a recycled holder never shows another section's
         * bubbles while the new load runs. With no content URL nothing is fetched and the row
         * keeps its normal height.
         */
        public void setData(Portada item){
            try {
                mPortada = item;

                mTitle.setText(item.getTitle());

                resetList();

                if (item.getUrlContent() != null)
                    new GetDirectosRadio().execute(item.getUrlContent());
            } catch (Exception e) {
            }
        }

        /**
         * Drops the layout manager and adapter so the nested list is empty until the load
         * publishes a new one.
         */
        private void resetList() {
            try {
                if (mRecycler.getItemDecorationCount() != 0){
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++)
                        mRecycler.removeItemDecorationAt(i);
                }

                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } catch (Exception e) {
            }
        }

        /**
         * Collapses the row to 1 pixel instead of removing it from the outer adapter, so outer
         * positions stay unchanged.
         */
        private void goneHolder() {
            try {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = 1;
                itemView.setLayoutParams(layoutParams);
            } catch (Exception e) {
            }
        }

        /**
         * Fetches the stations and their current programmes on a worker thread, then builds the
         * nested list on the main looper, because views may only be touched there.
         */
        class GetDirectosRadio {
            public void execute(String url){
                // 1. Load on a background thread
                if (url != null) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> {
                        // Hora de Madrid
                        DateTime now = Calls.getMadridDateTime();

                        // Get All Api
                        Api api = Calls.getApi(url);

                        // Agrupamos por Item-Nowt
                        LinkedHashMap<Item, Item> mItemMap = new LinkedHashMap<>();
                        if (api != null) {
                            // Stations without a radio URL, or whose now/next has no first
                            // programme, are left out of the map and get no bubble.
                            for (Item item : api.getPage().getItems()) {
                                if (item.getUrlRadio() != null && !item.getUrlRadio().isEmpty()) {
                                    // One now/next request per station, run one after another on
                                    // this single worker thread.
                                    NowNext nowNext = Calls.getNowNext(item.getUrlRadio());

                                    if (nowNext != null) {

                                        if (nowNext.getEmisiones() != null && !nowNext.getEmisiones().isEmpty()) {
                                            // Get current now
                                            if (nowNext.getEmisiones().get(0).getProgramas() != null) {
                                                if (nowNext.getEmisiones().get(0).getProgramas().getItems() != null && !nowNext.getEmisiones().get(0).getProgramas().getItems().isEmpty()) {
                                                    // The first programme of the first emission is taken
                                                    // as the one on air. Keys keep the API order because
                                                    // the map is a LinkedHashMap.
                                                    mItemMap.put(item, nowNext.getEmisiones().get(0).getProgramas().getItems().get(0));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // 2. Publish
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                // An empty map means no station had a current programme, so the
                                // whole row is collapsed.
                                if (!mItemMap.isEmpty()) {
                                    WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(mContext, WrapContentLinearLayoutManager.HORIZONTAL, false);
                                    mRecycler.setLayoutManager(wrapContentLinearLayoutManager);
                                    // A decoration is added on every publish; setData calls
                                    // resetList before each load to clear the earlier one.
                                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.directos_radio_adapter_margin)));
                                    DirectosRadioBubbleAdapter adapter = new DirectosRadioBubbleAdapter(mItemMap, now);
                                    adapter.setHasStableIds(true);
                                    mRecycler.setAdapter(adapter);
                                } else
                                    goneHolder();
                            } catch (Exception e) {
                            }
                        });
                    });
                }
            }
        }

        /**
         * One bubble per station. Keys are the station items and values are the programmes now on
         * air, in API order.
         */
        class DirectosRadioBubbleAdapter  extends RecyclerView.Adapter<DirectosRadioBubbleAdapter.DirectoRadioBubbleAdapter> {
            private LinkedHashMap<Item, Item> mItemList;
            private DateTime mNow;

            public DirectosRadioBubbleAdapter(LinkedHashMap<Item, Item> list, DateTime now) {
                mItemList = list;
                mNow = now;
            }

            @NonNull
            @Override
            public DirectoRadioBubbleAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new DirectoRadioBubbleAdapter(inflate(R.layout.directo_radio_bubble_adapter, parent));
            }

            @Override
            public void onBindViewHolder(@NonNull DirectoRadioBubbleAdapter holder, int position) {
                // Position maps to the key's place in the map's insertion order. The value looked
                // up with that key is the current programme.
                holder.setData((Item) mItemList.keySet().toArray()[position], mItemList.get(mItemList.keySet().toArray()[position]), mNow);
            }

            @Override
            public long getItemId(int position) {
                // Positions can act as stable ids because every load builds a new adapter instead
                // of changing this one's data.
                return position;
            }

            @Override
            public int getItemCount() {
                // A null map gives an empty list instead of failing.
                return mItemList != null ? mItemList.keySet().size() : 0;
            }

            class DirectoRadioBubbleAdapter extends RecyclerView.ViewHolder implements View.OnClickListener {
                private Item mItem;
                private DateTime mNow;

                private ImageView mImage1;
                private TextView mTitle;
                private CircularProgressBar mProgress;
                private ImageView mLogo;
                private View mWebCam;

                public DirectoRadioBubbleAdapter(View itemView) {
                    super(itemView);
                    mImage1 = itemView.findViewById(R.id.image1);
                    mTitle = itemView.findViewById(R.id.title);
                    mProgress = itemView.findViewById(R.id.progress);
                    mLogo = itemView.findViewById(R.id.logo);
                    mWebCam = itemView.findViewById(R.id.webcam_button);
                }

                /**
                 * item is the station, now is its current programme, and date is the Madrid time
                 * shared by all bubbles.
                 */
                public void setData(Item item, Item now, DateTime date){
                    try {
                        // Guardamos item
                        mItem = item;
                        mNow = date;

                        // Title
                        mTitle.setText(now.getNombre() != null ? now.getNombre() : "");

                        // Imagen 1
                        mImage1.post(() -> {
                            try {
                                RTVEAudioGlide
                                        .with(mContext)
                                        .load(ResizerUtils
                                                .getUrlResizer(mContext,
                                                        now.getId() != null && !now.getId().isEmpty() ? String.format("https://img2.radio.example/p/%s/imgbackground2", now.getId()) : now.getImagen(),
                                                        mImage1.getWidth(),
                                                        mImage1.getHeight()))
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(mImage1);
                            } catch (Exception e) {
                            }
                        });

                        // Logo
                        mLogo.post(() -> {
                            try {
                                RTVEAudioGlide
                                        .with(mContext)
                                        .load(ResizerUtils
                                                .getUrlResizer(mContext,
                                                        mItem.getLogo(),
                                                        mLogo.getWidth(),
                                                        mLogo.getHeight()))
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(mLogo);
                            } catch (Exception e) {
                            }
                        });
                        mLogo.setOnClickListener(this);

                        // The webcam button shows only when the station has the webcam flag and a
                        // non-empty webcam id.
                        mWebCam.setVisibility(mItem.isWebcam() && mItem.getWebcamId() != null && !mItem.getWebcamId().isEmpty() ? View.VISIBLE : View.GONE);
                        mWebCam.setOnClickListener(this);

                        // calculo progreso real
                        try {
                            // Only the hour and minute of the parsed end time are used; the day
                            // comes from the shared Madrid time on the next line.
                            DateTime horaFin = new DateTime(DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(now.getHoraFin()));
                            // Seconds and millis are kept from date, so minutesBetween drops any
                            // part minute.
                            horaFin = date.withHourOfDay(horaFin.getHourOfDay()).withMinuteOfHour(horaFin.getMinuteOfHour());
                            Minutes minutos = Minutes.minutesBetween(date, horaFin);
                            // The bar covers the last 60 minutes before the end, using integer
                            // maths. For example, at 10:20 with an end of 11:00 there are 40
                            // minutes left, so 100 - 4000/60 = 100 - 66 = 34.
                            mProgress.setProgress(100 - ((minutos.getMinutes() * 100) / 60));
                        } catch (Exception e) {
                        }

                        // Accesibilidad
                        try {
                            // The channel-specific string is used only when the station has a
                            // channel name.
                            itemView.setContentDescription(mItem.getCanal() != null ? String.format(mContext.getString(R.string.accesibility_play_live_of), now.getNombre(), mItem.getCanal()) : String.format(mContext.getString(R.string.accesibility_play_live), now.getNombre()));
                            mWebCam.setContentDescription(mItem.getCanal() != null ? String.format(mContext.getString(R.string.accesibility_play_live_webcam_of), now.getNombre(), mItem.getCanal()) : String.format(mContext.getString(R.string.accesibility_play_live_webcam), now.getNombre()));
                        } catch (Exception e) {
                        }

                        itemView.setOnClickListener(this);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onClick(View view) {
                    // Navegamos
                    if (mContext != null && mItem != null) {
                        // The context is cast to BaseActivity or MainActivity, so this adapter
                        // must be created from one of them.
                        if (R.id.webcam_button == view.getId()) {
                            // The webcam id is wrapped in a new Item as its asset id, with type
                            // "broadcast", for the live video launchers.
                            Item item = new Item();
                            item.setIdAsset(mItem.getWebcamId());
                            item.setTitulo(mItem.getTitulo());
                            item.setTipo("broadcast");
                            if (((BaseActivity) mContext).isCastConnected()) {
                                CastLauncherUtils.launchLiveVideo(mContext, item, null, false);
                            } else {
                                PlayerLauncherUtils.launchLiveVideo(mContext, item, null, false);
                            }
                        } else if (R.id.logo == view.getId()) {
                            // The logo opens the station's sub-front-page only when it has a
                            // front-page URL; otherwise the tap does nothing.
                            if (mItem.getUrlPortada() != null) {
                                ((MainActivity) mContext).goSubPortadaFragment(mItem.getTitulo(), mItem.getUrlPortada(), mItem.getLogo(), false);
                            }
                        } else {
                            // A tap on the bubble body plays the live audio, on the cast device
                            // when one is connected.
                            if (((BaseActivity) mContext).isCastConnected()) {
                                CastLauncherUtils.launchLiveAudio(mContext, mItem);
                            } else {
                                PlayerLauncherUtils.launchLiveAudio(mContext, mItem);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Landscape collection row. Tapping the title opens the full list for the section.
     */
    class ColeccionApaisadoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Portada mPortada;

        private TextView mTitle;
        private RecyclerView mRecycler;

        public ColeccionApaisadoViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mRecycler = itemView.findViewById(R.id.recycler);
        }

        public void setData(Portada item){
            try {
                mPortada = item;

                mTitle.setText(item.getTitle());
                mTitle.setOnClickListener(this);

                resetList();

                if (item.getUrlContent() != null)
                    new GetColeccionApaisado().execute(item.getUrlContent());
            } catch (Exception e) {
            }
        }

        private void resetList() {
            try {
                if (mRecycler.getItemDecorationCount() != 0){
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++)
                        mRecycler.removeItemDecorationAt(i);
                }

                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } catch (Exception e) {
            }
        }

        private void goneHolder() {
            try {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = 1;
                itemView.setLayoutParams(layoutParams);
            } catch (Exception e) {
            }
        }

        /**
         * Needs the section title and content URL; without either, the tap is ignored.
         */
        @Override
        public void onClick(View view) {
            // IR al all fragment correspondiente
            if (mPortada != null && mPortada.getTitle() != null && mPortada.getUrlContent() != null)
                ((MainActivity) mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 4);
        }

        class GetColeccionApaisado {
            public void execute(String url){
                // 1. Load on a background thread
                if (url != null) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> {
                        // Get All Api
                        Api api = Calls.getApi(url);

                        // 2. Publish
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                List<Item> itemList = new ArrayList<>();
                                // Only the first item of the page is read. Its featured item, if
                                // any, goes first, then its collection items. An empty or missing
                                // collection collapses the row.
                                if (api != null && api.getPage().getItems().get(0).getCollectionItems() != null && !api.getPage().getItems().get(0).getCollectionItems().isEmpty()) {
                                    if (api.getPage().getItems().get(0).getItemDestacado() != null)
                                        itemList.add(api.getPage().getItems().get(0).getItemDestacado());
                                    itemList.addAll(api.getPage().getItems().get(0).getCollectionItems());

                                    if (!itemList.isEmpty()) {
                                        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(mContext, WrapContentLinearLayoutManager.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(wrapContentLinearLayoutManager);
                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_poster_adapter_margin)));
                                        ColeccionApaisadoItemAdapter adapter = new ColeccionApaisadoItemAdapter(itemList);
                                        adapter.setHasStableIds(true);
                                        mRecycler.setAdapter(adapter);

                                        // Accesibilidad
                                        mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, mPortada.getTitle() != null ? mPortada.getTitle() : "", String.valueOf(itemList.size())));
                                    } else
                                        goneHolder();
                                } else
                                    goneHolder();
                            } catch (Exception e) {
                            }
                        });
                    });
                }
            }
        }

        /**
         * Positions double as stable ids, which stay valid because addItems only appends.
         */
        class ColeccionApaisadoItemAdapter  extends RecyclerView.Adapter<ColeccionApaisadoItemAdapter.ColeccionApaisadoItemViewHolder> {
            private List<Item> mItemList;

            public ColeccionApaisadoItemAdapter(List<Item> list) {
                mItemList = list;
            }

            @NonNull
            @Override
            public ColeccionApaisadoItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ColeccionApaisadoItemViewHolder(inflate(R.layout.coleccion_apaisado_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(@NonNull ColeccionApaisadoItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemCount() {
                // A null list gives an empty list instead of failing.
                return mItemList != null ? mItemList.size() : 0;
            }

            /**
             * Appends the items and redraws the whole list; null is ignored.
             */
            public void addItems(List<Item> list) {
                if (list != null) {
                    mItemList.addAll(list);
                    notifyDataSetChanged();
                }
            }

            class ColeccionApaisadoItemViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener {

                private Item mItem;

                private ImageView mImage;
                private TextView mTitle;
                private TextView mSubtitle;

                public ColeccionApaisadoItemViewHolder(View itemView) {
                    super(itemView);
                    mImage = itemView.findViewById(R.id.image);
                    mTitle = itemView.findViewById(R.id.title);
                    mSubtitle = itemView.findViewById(R.id.subtitle);
                }

                public void setData(Item item){
                    try {
                        // Guardamos item
                        mItem = item;

                        // Imagen
                        mImage.post(() -> {
                            try {
                                if (item.getLastMultimedia() != null && item.getContentType() != null && item.getContentType().equals("video"))
                                    RTVEAudioGlide
                                        .with(mContext)
                                        .load(ResizerUtils
                                            .getUrlResizer(mContext,
                                                    String.format("http://img.radio.example/v/%s", mItem.getLastMultimedia().getId()),
                                                    mImage.getWidth(),
                                                    mImage.getHeight()))
                                        .into(mImage);
                                else {
                                    if (item.getContentType() != null && item.getContentType().equals("noticia"))
                                        RTVEAudioGlide
                                                .with(mContext)
                                                .load(ResizerUtils
                                                        .getUrlResizer(mContext,
                                                                String.format("http://img.radio.example/n/%s", mItem.getId()),
                                                                mImage.getWidth(),
                                                                mImage.getHeight()))
                                                .into(mImage);
                                    else
                                        RTVEAudioGlide
                                                .with(mContext)
                                                .load(ResizerUtils
                                                        .getUrlResizer(mContext,
                                                                String.format("http://img.radio.example/p/%s?imgProgApi=imgBackground", mItem.getId()),
                                                                mImage.getWidth(),
                                                                mImage.getHeight()))
                                                .into(mImage);
                                }
                            } catch (Exception e) {
                            }
                        });

                        // Title
                        mTitle.setText(item.getName() != null ? item.getName() : item.getTitle() != null ? item.getTitle() : "");

                        // Subtitle
                        mSubtitle.setVisibility((item.getLastMultimedia() != null && item.getContentType() != null && item.getContentType().equals("video")) || (item.getContentType() != null && item.getContentType().equals("noticia")) ? View.VISIBLE : View.GONE);
                        mSubtitle.setText(item.getLastMultimedia() != null && item.getContentType() != null && item.getContentType().equals("video") && item.getLastMultimedia().getTitle() != null ? item.getLastMultimedia().getTitle() : item.getContentType() != null && item.getContentType().equals("noticia") ? item.getShortDescription() : "");

                        // Accesibility
                        try {
                            // With a last multimedia, the description names the multimedia title
                            // and the item name; otherwise it names the item name, or the title
                            // when there is no name.
                            itemView.setContentDescription(mItem.getLastMultimedia() != null ? String.format(mContext.getString(R.string.accesibility_open_of), mItem.getLastMultimedia().getTitle(), item.getName()) : String.format(mContext.getString(R.string.accesibility_open), item.getName() != null ? item.getName() : item.getTitle()));
                        } catch (Exception e) {
                        }

                        itemView.setOnClickListener(this);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onClick(View view) {
                    // Navegamos
                    if (mItem != null && mContext != null)
                        ((MainActivity) mContext).goDetail((mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getId(), (mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getContentType(), (mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getSubType() : null));
                }
            }
        }
    }
}
