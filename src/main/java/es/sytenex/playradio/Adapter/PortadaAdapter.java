package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.marcoscg.dialogsheet.DialogSheet2;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Activity.RegisterAdvActivity_;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Emisiones;
import es.sytenex.playradio.ApiObject.Api.Genero;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.NowNext;
import es.sytenex.playradio.ApiObject.Api.SparkGetPreviewsResponseItem;
import es.sytenex.playradio.ApiObject.Api.SparkGetPreviewsResponseItemCdn;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.DownloadVideoAgents.VideoActiveDownloadListener;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioGlide;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Singleton.MarkCollectorSingleton;
import es.sytenex.playradio.Singleton.VideoDownloadSingleton;
import es.sytenex.playradio.Storage.Constants;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Task.LiveNotificationTask;
import es.sytenex.playradio.Util.CastLauncherUtils;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.InternetUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;
import es.sytenex.playradio.Util.ResizerUtils;
import es.sytenex.playradio.Util.ShareUtils;
import es.sytenex.playradio.View.ColeccionDestacadoView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Home screen adapter: each row is one module, and its view type comes from the module's tipo
 * string or its content URL. The int constants are view types, and onCreateViewHolder and
 * onBindViewHolder switch on them, so each must stay distinct. TIPO_DIRECTOS_FIRST_POSITION has no
 * string because it is derived from position.
 */
public class PortadaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TIPO_DIRECTOS_TV_STRING = "directosTV";
    public static final int TIPO_DIRECTOS_TV = 0;
    private static final String TIPO_SEGUIR_ESCUCHANDO_STRING = "seguirescuchando";
    public static final int TIPO_SEGUIR_ESCUCHANDO = 1;
    private static final String TIPO_FAVORITOS_STRING = "favoritos";
    public static final int TIPO_FAVORITOS = 2;
    private static final String TIPO_RECOMENDACIONES_STRING = "recomendaciones";
    public static final int TIPO_RECOMENDACIONES = 3;
    private static final String TIPO_COLECCION_POSTER_STRING = "ColeccionPoster";
    public static final int TIPO_COLECCION_POSTER = 4;
    private static final String TIPO_VIDEOS_STRING = "videos";
    public static final int TIPO_VIDEOS = 5;
    private static final String TIPO_COLECCION_SUPER_STRING = "ColeccionSuper";
    public static final int TIPO_COLECCION_SUPER = 6;
    private static final String TIPO_COLECCION_SUPER_DESTACADO_STRING = "ColeccionSuperDestacado";
    public static final int TIPO_COLECCION_SUPER_DESTACADO = 7;
    private static final String TIPO_VIDEO_POSTER_STRING = "videoPoster";
    public static final int TIPO_VIDEO_POSTER = 8;
    private static final String TIPO_PROGRAMAS_STRING = "programas";
    public static final int TIPO_PROGRAMAS = 9;
    private static final String TIPO_COLECCION_DESTACADO_STRING = "ColeccionDestacado";
    public static final int TIPO_COLECCION_DESTACADO = 10;
    private static final String TIPO_DIRECTOS_16_STRING = "directosTV16";
    public static final int TIPO_DIRECTOS_16 = 11;
    /**
     * Has no matching string. getItemViewType returns it only for a directosTV module at position
     * 0.
     */
    public static final int TIPO_DIRECTOS_FIRST_POSITION = 12;
    private static final String TIPO_COLECCION_APAISADO_STRING = "ColeccionApaisado";
    public static final int TIPO_COLECCION_APAISADO = 13;
    public static final String TIPO_DIRECTOS_RADIO_STRING = "moduloDirectoRadio";
    public static final int TIPO_DIRECTOS_RADIO = 14;
    private static final String TIPO_LOGO_RADIO_STRING = "LogoRadio";
    private static final int TIPO_LOGO_RADIO = 15;
    private static final String TIPO_COLECCION_CUADRADO_STRING = "ColeccionCuadrado";
    private static final int TIPO_COLECCION_CUADRADO = 16;
    private static final String TIPO_COLECCION_CUADRADO_PEQ_STRING = "ColeccionCuadradoPeq";
    private static final int TIPO_COLECCION_CUADRADO_PEQ = 17;
    private static final String TIPO_AUDIOS_STRING = "audios";
    private static final int TIPO_AUDIOS = 18;
    public static final String TIPO_NOW_AND_NEXT_STRING = "moduloNowNextCanal";
    public static final int TIPO_NOW_AND_NEXT = 19;
    public static final String TIPO_LINKS_STRING = "links";
    public static final int TIPO_LINKS = 20;
    private boolean mSetDestacadoLogo;
    private boolean mAddUrlLogoArteLite;

    private Context mContext;
    private List<Portada> mPortadaList;

    public PortadaAdapter(Context context, List<Portada> portadaArrayList, boolean setDestacadoLogo, boolean addUrlLogoArteLite) {
        mContext = context;

        mPortadaList = new ArrayList<>();

        mSetDestacadoLogo = setDestacadoLogo;
        mAddUrlLogoArteLite = addUrlLogoArteLite;

        // The logo entry is inserted into the caller's own list, so that list also gains an
        // element. Because it sits at index 0, a directosTV module can no longer be at position 0
        // and never gets the first-position layout.
        if(mSetDestacadoLogo){
            Portada element = new Portada();
            element.setTipo(TIPO_LOGO_RADIO_STRING);
            portadaArrayList.add(0, element);
        }

        // Only modules of a known type are shown
        for(Portada portada : portadaArrayList){
            // A null tipo is dropped here, so later code can assume every stored module has a
            // known tipo. Input order is kept, and the logo entry passes because its type is
            // listed. A new module type must be added here as well as in getItemViewType and both
            // switches, or it is silently filtered out.
            if (portada.getTipo() != null && (portada.getTipo().equals(TIPO_DIRECTOS_TV_STRING)
                    || portada.getTipo().equals(TIPO_SEGUIR_ESCUCHANDO_STRING)
                    || portada.getTipo().equals(TIPO_FAVORITOS_STRING)
                    || portada.getTipo().equals(TIPO_RECOMENDACIONES_STRING)
                    || portada.getTipo().equals(TIPO_COLECCION_POSTER_STRING)
                    || portada.getTipo().equals(TIPO_VIDEOS_STRING)
                    || portada.getTipo().equals(TIPO_COLECCION_SUPER_STRING)
                    || portada.getTipo().equals(TIPO_COLECCION_SUPER_DESTACADO_STRING)
                    || portada.getTipo().equals(TIPO_VIDEO_POSTER_STRING)
                    || portada.getTipo().equals(TIPO_PROGRAMAS_STRING)
                    || portada.getTipo().equals(TIPO_COLECCION_DESTACADO_STRING)
                    || portada.getTipo().equals(TIPO_DIRECTOS_16_STRING)
                    || portada.getTipo().equals(TIPO_COLECCION_APAISADO_STRING)
                    || portada.getTipo().equals(TIPO_LOGO_RADIO_STRING)
                    || portada.getTipo().equals(TIPO_COLECCION_CUADRADO_STRING)
                    || portada.getTipo().equals(TIPO_COLECCION_CUADRADO_PEQ_STRING)
                    || portada.getTipo().equals(TIPO_AUDIOS_STRING)
                    || portada.getTipo().equals(TIPO_DIRECTOS_RADIO_STRING)
                    || portada.getTipo().equals(TIPO_NOW_AND_NEXT_STRING)
                    || portada.getTipo().equals(TIPO_LINKS_STRING))) {
                mPortadaList.add(portada);
            }
        }
    }

    /**
     * Notifies every row whose current view type is in types. A type listed twice notifies its
     * rows twice. An empty array does nothing. Any exception is swallowed.
     */
    public void refreshTypes(int[] types){
        try {
            for (int type : types){
                for (int i = 0; i < getItemCount(); i++){
                    if (getItemViewType(i) == type){
                        notifyItemChanged(i);
                    }
                }
            }
        }catch (Exception e){
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case TIPO_DIRECTOS_TV:
                viewHolder = new DirectosViewHolder(inflate(R.layout.directos_viewholder, parent));
                break;

            case TIPO_DIRECTOS_FIRST_POSITION:
                viewHolder = new DirectosFirstPositionViewHolder(inflate(R.layout.directo_first_position_viewholder, parent));
                break;

            case TIPO_DIRECTOS_16:
                viewHolder = new Directos16ViewHolder(inflate(R.layout.directos16_viewholder, parent));
                break;

            case TIPO_SEGUIR_ESCUCHANDO:
                viewHolder = new SeguirEscuchandoViewHolder(inflate(R.layout.seguir_escuchando_viewholder, parent));
                break;

            case TIPO_FAVORITOS:
                viewHolder = new FavoritosViewHolder(inflate(R.layout.favoritos_viewholder, parent));
                break;

            case TIPO_RECOMENDACIONES:
                viewHolder = new RecomendacionesViewHolder(inflate(R.layout.recomendaciones_viewholder, parent));
                break;

            case TIPO_COLECCION_POSTER:
                viewHolder = new ColeccionPosterViewHolder(inflate(R.layout.coleccion_poster_viewholder, parent));
                break;

            case TIPO_VIDEOS:
                viewHolder = new VideosViewHolder(inflate(R.layout.videos_viewholder, parent));
                break;

            case TIPO_COLECCION_SUPER:
                viewHolder = new ColeccionSuperViewHolder(inflate(R.layout.coleccion_super_viewholder, parent));
                break;

            case TIPO_COLECCION_SUPER_DESTACADO:
                viewHolder = new ColeccionSuperDestacadoViewHolder(inflate(R.layout.coleccion_super_destacado_viewholder, parent));
                break;

            case TIPO_VIDEO_POSTER:
                viewHolder = new VideoPosterViewHolder(inflate(R.layout.video_poster_viewholder, parent));
                break;

            case TIPO_PROGRAMAS:
                viewHolder = new ProgramasViewHolder(inflate(R.layout.programas_viewholder, parent));
                break;

            case TIPO_COLECCION_DESTACADO:
            // Destacado and cuadrado modules share one holder class and layout. Only the view type
            // number differs.
            case TIPO_COLECCION_CUADRADO:
                viewHolder = new ColeccionCuadradoViewHolder(inflate(R.layout.coleccion_cuadrado_viewholder, parent));
                break;

            case TIPO_COLECCION_APAISADO:
                viewHolder = new ColeccionApaisadoViewHolder(inflate(R.layout.coleccion_apaisado_viewholder, parent));
                break;

            case TIPO_DIRECTOS_RADIO:
                viewHolder = new DirectosRadioViewHolder(inflate(R.layout.directos_radio_viewholder, parent));
                break;

            // The logo row has a static layout and no data, so onBindViewHolder has no case for
            // it.
            case TIPO_LOGO_RADIO:
                viewHolder = new LogoRadioViewHolder(inflate(R.layout.logo_radio_viewholder, parent));
                break;

            case TIPO_COLECCION_CUADRADO_PEQ:
                viewHolder = new ColeccionCuadradoPeqViewHolder(inflate(R.layout.coleccion_cuadrado_peq_viewholder, parent));
                break;

            case TIPO_AUDIOS:
                viewHolder = new AudiosViewHolder(inflate(R.layout.audios_viewholder, parent));
                break;

            case TIPO_NOW_AND_NEXT:
                viewHolder = new NowAndNextViewHolder(inflate(R.layout.now_and_next_viewholder, parent));
                break;

            case TIPO_LINKS:
                viewHolder = new LinksViewHolder(inflate(R.layout.links_viewholder, parent));
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TIPO_DIRECTOS_TV:
                ((DirectosViewHolder) holder).setData(mPortadaList.get(position));
                break;

            case TIPO_DIRECTOS_FIRST_POSITION:
                ((DirectosFirstPositionViewHolder) holder).setData(mPortadaList.get(position));
                break;

            case TIPO_DIRECTOS_16:
                ((Directos16ViewHolder) holder).setData(mPortadaList.get(position));
                break;

            case TIPO_SEGUIR_ESCUCHANDO:
                ((SeguirEscuchandoViewHolder) holder).setData(mPortadaList.get(position));
                break;

            case TIPO_COLECCION_POSTER:
                ((ColeccionPosterViewHolder) holder).setData(mPortadaList.get(position));
                break;

            case TIPO_FAVORITOS:
                ((FavoritosViewHolder) holder).setData(mPortadaList.get(position));
                break;

            case TIPO_RECOMENDACIONES:
                ((RecomendacionesViewHolder) holder).setData(mPortadaList.get(position));
                break;

            case TIPO_VIDEOS:
                ((VideosViewHolder) holder).setData(mPortadaList.get(position));
                break;

            case TIPO_COLECCION_SUPER:
                ((ColeccionSuperViewHolder) holder).setData(mPortadaList.get(position));
                break;

            case TIPO_COLECCION_SUPER_DESTACADO:
                ((ColeccionSuperDestacadoViewHolder) holder).setData(mPortadaList.get(position));
                break;

            case TIPO_VIDEO_POSTER:
                ((VideoPosterViewHolder) holder).setData(mPortadaList.get(position));
                break;

            case TIPO_PROGRAMAS:
                ((ProgramasViewHolder) holder).setData(mPortadaList.get(position));
                break;

            case TIPO_COLECCION_DESTACADO:
            case TIPO_COLECCION_CUADRADO:
                ((ColeccionCuadradoViewHolder) holder).setData(mPortadaList.get(position), position);
                break;

            case TIPO_COLECCION_APAISADO:
                ((ColeccionApaisadoViewHolder) holder).setData(mPortadaList.get(position));
                break;

            case TIPO_DIRECTOS_RADIO:
                ((DirectosRadioViewHolder) holder).setData(mPortadaList.get(position));
                break;

            case TIPO_COLECCION_CUADRADO_PEQ:
                ((ColeccionCuadradoPeqViewHolder) holder).setData(mPortadaList.get(position));
                break;

            case TIPO_AUDIOS:
                ((AudiosViewHolder) holder).setData(mPortadaList.get(position), position);
                break;

            case TIPO_NOW_AND_NEXT:
                ((NowAndNextViewHolder) holder).setData(mPortadaList.get(position));
                break;

            case TIPO_LINKS:
                ((LinksViewHolder) holder).setData(mPortadaList.get(position));
                break;
        }
    }

    private View inflate(int resource, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(resource, parent, false);
    }

    @Override
    public int getItemViewType(int position) {
        // The URL check runs before the tipo switch and wins over it. For example, a directosTV
        // module at position 0 whose urlContent contains "/29/directos.json" gets
        // TIPO_DIRECTOS_RADIO, not TIPO_DIRECTOS_FIRST_POSITION.
        String tipoPortada = mPortadaList.get(position).getTipo();

        String urlContent = mPortadaList.get(position).getUrlContent();
        if (urlContent != null && urlContent.contains("/29/directos.json")) {
            return TIPO_DIRECTOS_RADIO;

        }else {

            if (tipoPortada != null) {
                switch (tipoPortada) {
                    case TIPO_DIRECTOS_TV_STRING:
                        // The same module type maps to two view types depending on where it sits.
                        // If a row moves to or from index 0, it needs a new holder, not just a
                        // rebind.
                        if (position == 0) {
                            return TIPO_DIRECTOS_FIRST_POSITION;
                        } else {
                            return TIPO_DIRECTOS_TV;
                        }

                    case TIPO_DIRECTOS_16_STRING:
                        return TIPO_DIRECTOS_16;

                    case TIPO_FAVORITOS_STRING:
                        return TIPO_FAVORITOS;

                    case TIPO_COLECCION_DESTACADO_STRING:
                        return TIPO_COLECCION_DESTACADO;

                    case TIPO_COLECCION_CUADRADO_STRING:
                        return TIPO_COLECCION_CUADRADO;

                    case TIPO_COLECCION_SUPER_STRING:
                        return TIPO_COLECCION_SUPER;

                    case TIPO_COLECCION_POSTER_STRING:
                        return TIPO_COLECCION_POSTER;

                    case TIPO_COLECCION_SUPER_DESTACADO_STRING:
                        return TIPO_COLECCION_SUPER_DESTACADO;

                    case TIPO_COLECCION_APAISADO_STRING:
                        return TIPO_COLECCION_APAISADO;

                    case TIPO_COLECCION_CUADRADO_PEQ_STRING:
                        return TIPO_COLECCION_CUADRADO_PEQ;

                    case TIPO_PROGRAMAS_STRING:
                        return TIPO_PROGRAMAS;

                    case TIPO_VIDEOS_STRING:
                        return TIPO_VIDEOS;

                    case TIPO_VIDEO_POSTER_STRING:
                        return TIPO_VIDEO_POSTER;

                    case TIPO_SEGUIR_ESCUCHANDO_STRING:
                        return TIPO_SEGUIR_ESCUCHANDO;

                    case TIPO_RECOMENDACIONES_STRING:
                        return TIPO_RECOMENDACIONES;

                    case TIPO_LOGO_RADIO_STRING:
                        return TIPO_LOGO_RADIO;

                    case TIPO_AUDIOS_STRING:
                        return TIPO_AUDIOS;

                    case TIPO_DIRECTOS_RADIO_STRING:
                        return TIPO_DIRECTOS_RADIO;

                    case TIPO_NOW_AND_NEXT_STRING:
                        return TIPO_NOW_AND_NEXT;

                    case TIPO_LINKS_STRING:
                        return TIPO_LINKS;

                    // The constructor keeps only the tipo values handled above, so the -1 branches
                    // are not reached for its list.
                    default:
                        return -1;
                }
            } else {
                return -1;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // The list is created in the constructor, so it is not null afterwards.
        return mPortadaList != null ? mPortadaList.size() : 0;
    }

    class LogoRadioViewHolder extends RecyclerView.ViewHolder{
        public LogoRadioViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Live TV row. It loads its items asynchronously on every bind and picks one of three inner
     * adapters from the result.
     */
    class DirectosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTitle;
        private RecyclerView mRecycler;
        private Portada mPortada;
        private int mLoadToken;

        public DirectosViewHolder(@NonNull View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.title);
            mRecycler = itemView.findViewById(R.id.recycler);
        }

        public void setData(Portada portada) {
            try {
                mPortada = portada;

                // A null or blank title falls back to the in_live string.
                mTitle.setText(mPortada.getTitle() != null && !mPortada.getTitle().trim().isEmpty() ? mPortada.getTitle() : mContext.getString(R.string.in_live));
                mTitle.setOnClickListener(this);
                mLoadToken++;
                // Clears the previous inner list first, so a recycled holder does not show another
                // module's items while the new ones load.
                resetList();

                if (portada.getUrlContent() != null) {
                    final GetDirectos getDirectos = new GetDirectos();
                    // Nothing is loaded when the module has no content URL, and the list stays
                    // empty.
                    getDirectos.execute(portada.getUrlContent());
                }
            } catch (Exception e) {
            }
        }

        class GetDirectos {
            public void execute(final String urlAllDirectos) {
                if (urlAllDirectos != null) {
                    // The time and the Api are fetched off the main thread. The views are only
                    // touched inside the Handler post, which runs on the main looper.
                    final int token = mLoadToken;
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> {
                        // The Madrid time is read once per load and passed to the inner adapters,
                        // so every item in the row is compared against the same instant.
                        DateTime madridDateTime = Calls.getMadridDateTime();
                        Api api = Calls.getApi(urlAllDirectos);

                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (token != mLoadToken) return;
                            try {
                                if (api != null) {
                                    // With zero or one item on a phone, the single-element adapter
                                    // is used with no margin decoration. Tablets never take this
                                    // branch.
                                    if (api.getPage().getItems().size() <= 1 && !DeviceUtils.isTablet(mContext)) {
                                        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(layoutManager);
                                        DirectosOnlyPhoneOneElementAdapter adapter = new DirectosOnlyPhoneOneElementAdapter(madridDateTime, api.getPage().getItems());
                                        adapter.setHasStableIds(true);
                                        mRecycler.setAdapter(adapter);
                                    } else {
                                        // On phones live items are shown as bubbles unless there is a non-live request item
                                        boolean isOnlyImages = !DeviceUtils.isTablet(mContext);

                                        if(!DeviceUtils.isTablet(mContext)) {
                                            for (Item item : api.getPage().getItems()) {
                                                if (!item.isLive() && item.getTipo() != null && item.getTipo().equals("peticion"))
                                                    isOnlyImages = false;
                                            }
                                        }

                                        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(layoutManager);
                                        // Added on each load that reaches this branch, after
                                        // resetList has run for the bind.
                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.directos_adapter_margin)));

                                        if (!isOnlyImages) {
                                            DirectosAdapter adapter = new DirectosAdapter(madridDateTime, api.getPage().getItems());
                                            adapter.setHasStableIds(true);
                                            mRecycler.setAdapter(adapter);

                                        } else {
                                            DirectosOnlyPhoneBubbleAdapter adapter = new DirectosOnlyPhoneBubbleAdapter(api.getPage().getItems());
                                            adapter.setHasStableIds(true);
                                            mRecycler.setAdapter(adapter);
                                        }
                                    }
                                } else {
                                    // A null Api, meaning the load failed, collapses the row
                                    // instead of leaving an empty header.
                                    goneHolder();
                                }
                            } catch (Exception ignored) {
                            }
                        });
                    });
                    executor.shutdown();
                }
            }
        }

        private void resetList() {
            try {
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                        mRecycler.removeItemDecorationAt(i);
                    }
                }
                // The adapter is detached as well, so the old inner adapter's items are not shown
                // under the new title.
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(View v) {
            ((MainActivity) mContext).goDirectosFragment(mPortada != null ? mPortada.getTitle() : "");
        }

        /**
         * Sets the height to 1 pixel instead of removing the item, so the outer adapter's count
         * and positions stay unchanged. The height is not restored on a later bind.
         */
        private void goneHolder() {
            try {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = 1;
                itemView.setLayoutParams(params);
            } catch (Exception e) {
            }
        }

        // DIRECTOS ONLY ONE ELEMENT
        class DirectosOnlyPhoneOneElementAdapter extends RecyclerView.Adapter<DirectosOnlyPhoneOneElementAdapter.DirectoOnlyPhoneOneElementViewHolder> {

            /**
             * May be null; getItemCount then reports 0 and nothing is bound.
             */
            private List<Item> mItemList;
            private DateTime mNow;

            /**
             * mNow is fixed when the adapter is built. The today and tomorrow labels are measured
             * from that moment, not from when a row is bound, so a list kept past midnight labels
             * rows against the old day.
             */
            public DirectosOnlyPhoneOneElementAdapter(DateTime now, List<Item> itemList) {
                this.mNow = now;
                this.mItemList = itemList;
            }

            @Override
            public DirectoOnlyPhoneOneElementViewHolder onCreateViewHolder(ViewGroup parent, int position) {
                View view = inflate(R.layout.directo_only_phone_one_element_viewholder, parent);
                return new DirectoOnlyPhoneOneElementViewHolder(view);
            }

            @Override
            public void onBindViewHolder(DirectoOnlyPhoneOneElementViewHolder holder, int position) {
                holder.setData(this.mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                // A null list counts as empty.
                return this.mItemList != null ? this.mItemList.size() : 0;
            }

            /**
             * The position serves as the id, so an id follows the slot, not the item in it.
             */
            @Override
            public long getItemId(int position) {
                return position;
            }

            class DirectoOnlyPhoneOneElementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private ImageView imageLive;
                private ImageView imageNotLive;
                private ImageView logoLive;
                private ImageView logoNotLive;
                private TextView titleLive;
                private TextView titleNotLive;
                private TextView anteTitleNotLive;
                private TextView notLiveDesc;
                private ProgressBar progressLive;
                private TextView notLiveComingSoonText;
                private TextView notLiveCoomingSoonTextHour;
                private View liveLayout;
                private View notLiveLayout;
                private Item mItem;

                public DirectoOnlyPhoneOneElementViewHolder(View itemView) {
                    super(itemView);
                    this.imageLive = (ImageView) itemView.findViewById(R.id.image_live);
                    this.imageNotLive = (ImageView) itemView.findViewById(R.id.image_not_live);
                    this.logoLive = (ImageView) itemView.findViewById(R.id.logo_live);
                    this.logoNotLive = (ImageView) itemView.findViewById(R.id.logo_not_live);
                    this.titleLive = (TextView) itemView.findViewById(R.id.title_live);
                    this.titleNotLive = (TextView) itemView.findViewById(R.id.title_not_live);
                    this.anteTitleNotLive = (TextView) itemView.findViewById(R.id.antetitle_not_live);
                    this.notLiveDesc = (TextView) itemView.findViewById(R.id.not_live_desc);
                    this.progressLive = (ProgressBar) itemView.findViewById(R.id.progress_live);
                    this.notLiveComingSoonText = (TextView) itemView.findViewById(R.id.not_live_comingsoon_text);
                    this.notLiveCoomingSoonTextHour = (TextView) itemView.findViewById(R.id.not_live_comingsoon_text_hour);
                    this.liveLayout = itemView.findViewById(R.id.live_layout);
                    this.notLiveLayout = itemView.findViewById(R.id.not_live_layout);
                }

                public void setData(final Item item) {
                    try {
                        this.mItem = item;

                        // Both layouts get an explicit visibility on every bind because holders
                        // are recycled. A live row can land in a view that last showed a not-live
                        // item, and the reverse.
                        if (this.mItem.isLive()) {
                            this.liveLayout.setVisibility(View.VISIBLE);
                            this.notLiveLayout.setVisibility(View.GONE);
                            // The thumbnail is used only when the item is a thumbnailer and has a
                            // thumb; otherwise the main image is used. Memory and disk caching are
                            // both off, so every bind fetches the image again.
                            this.imageLive.post(() -> {
                                try {
                                    RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                            .load(item.isThumbnailer() && item.getThumb() != null ? item.getThumb() : item.getImagen())
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(this.imageLive);
                                } catch (Exception e) {

                                }
                            });
                            // The load runs in post() so the logo has been laid out before its
                            // width and height are read for the resizer URL. Read earlier, both
                            // would be 0.
                            this.logoLive.post(() -> {
                                try {
                                    RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                            .load(ResizerUtils.getUrlResizer(PortadaAdapter.this.mContext, item.getLogo(), this.logoLive.getWidth(), this.logoLive.getHeight()))
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(this.logoLive);
                                } catch (Exception e) {

                                }
                            });
                            this.titleLive.setText(this.mItem.getTitulo());
                            // Set on every live bind, 0 included, so recycled rows never keep an
                            // old value here.
                            this.progressLive.setProgress(this.mItem.getPorcentaje());
                        } else {
                            this.liveLayout.setVisibility(View.GONE);
                            this.notLiveLayout.setVisibility(View.VISIBLE);
                            this.imageNotLive.post(() -> {
                                try {
                                    RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                            .load(item.isThumbnailer() && item.getThumb() != null ? item.getThumb() : item.getImagen())
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(this.imageNotLive);
                                } catch (Exception e) {

                                }
                            });
                            this.logoNotLive.post(() -> {
                                try {
                                    RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                            .load(ResizerUtils.getUrlResizer(PortadaAdapter.this.mContext, item.getLogo(), this.logoNotLive.getWidth(), this.logoNotLive.getHeight()))
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(this.logoNotLive);
                                } catch (Exception e) {

                                }
                            });
                            this.anteTitleNotLive.setText(this.mItem.getAntetitulo());
                            this.titleNotLive.setText(this.mItem.getTitulo());
                            this.notLiveDesc.setText(this.mItem.getDescripcion());

                            try {

                                // The start text must match "dd-MM-yyyy HH:mm:ss" and is read as
                                // Madrid wall-clock time. A null or malformed value throws into
                                // the empty catch below, so both coming-soon texts keep whatever a
                                // recycled view last showed.
                                DateTime targetTime = new DateTime(
                                        DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.forID("Europe/Madrid")).parseDateTime(this.mItem.getInicio())
                                );
                                int targetYear = targetTime.getYear();
                                int targetMonth = targetTime.getMonthOfYear();
                                int targetDay = targetTime.getDayOfMonth();

                                int actualYear = mNow.getYear();
                                int actualMonth = mNow.getMonthOfYear();
                                int actualDay = mNow.getDayOfMonth();

                                // next calendar day, also across month and year ends
                                DateTime tomorrow = mNow.plusDays(1);

                                // Only year, month and day are compared, so the hour does not
                                // matter. With mNow on a given day and a start at 21:30 that same
                                // day, the label is "today" with hour "21:30". The next calendar
                                // day gives "tomorrow". Any other day, past ones included, gives
                                // the Spanish weekday name, a space and the two-digit day, such as
                                // the weekday followed by "07".
                                if (targetYear == actualYear &&
                                        targetMonth == actualMonth &&
                                        targetDay == actualDay) {
                                    this.notLiveComingSoonText.setText(PortadaAdapter.this.mContext.getString(R.string.today));
                                    this.notLiveCoomingSoonTextHour.setText(targetTime.toString("HH:mm"));
                                } else if (targetYear == tomorrow.getYear() &&
                                        targetMonth == tomorrow.getMonthOfYear() &&
                                        targetDay == tomorrow.getDayOfMonth()) {
                                    this.notLiveComingSoonText.setText(PortadaAdapter.this.mContext.getString(R.string.tomorrow));
                                    this.notLiveCoomingSoonTextHour.setText(targetTime.toString("HH:mm"));
                                } else {
                                    this.notLiveComingSoonText.setText(targetTime.dayOfWeek().getAsText(new Locale("es", "ES")).toString() + " " + targetTime.toString("dd"));
                                    this.notLiveCoomingSoonTextHour.setText(targetTime.toString("HH:mm"));
                                }

                            } catch (Exception e) {
                            }

                        }
                        try {
                            // The text takes two format arguments, title and channel, when a
                            // channel is present, and only the title otherwise. A format failure
                            // is swallowed, leaving the previous description in place.
                            this.itemView.setContentDescription(this.mItem.getCanal() != null ? String.format(mContext.getString(R.string.accesibility_play_live_of), this.mItem.getTitulo(), this.mItem.getCanal()) : String.format(mContext.getString(R.string.accesibility_play_live), this.mItem.getTitulo()));
                        } catch (Exception e) {
                        }
                        // The listener is set last, inside the outer try. If anything above throws
                        // out of that try, a fresh holder gets no click handling.
                        this.itemView.setOnClickListener(this);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onClick(View v) {

                    // Taps are ignored until the holder has both a context and a bound item.
                    if (mContext == null) return;
                    if (this.mItem == null) return;
                    if (this.mItem.isLive()) {

                        // The player receives every live item of this adapter, in list order, not
                        // just the tapped one. When none are live it receives null rather than an
                        // empty list.
                        List<Item> itemList = new ArrayList<>();
                        if (mItemList != null) {
                            for (Item item : mItemList) {
                                if (item.isLive()) {
                                    itemList.add(item);
                                }
                            }
                        }

                        // mContext must be a BaseActivity, or this cast throws. A connected cast
                        // session sends playback to the cast launcher instead of the local player.
                        if (((BaseActivity) mContext).isCastConnected()) {
                            CastLauncherUtils.launchLiveVideo(mContext, this.mItem, itemList.isEmpty() ? null : itemList, false);
                        } else {
                            PlayerLauncherUtils.launchLiveVideo(mContext, this.mItem, itemList.isEmpty() ? null : itemList, false);
                        }
                    } else {

                        try {

                            // A row that is not yet live cannot be played. Answering yes starts a
                            // LiveNotificationTask for this item, and answering no does nothing.
                            new DialogSheet2(mContext)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.live_begin_advertisement)
                                    .setPositiveButton(R.string.yes, v1 -> {
                                        try {
                                            new LiveNotificationTask().execute(mContext, this.mItem);
                                        } catch (Exception e) {

                                        }
                                    })
                                    .setNegativeButton(R.string.no, v1 -> {

                                    })
                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                    .setBackgroundColor(Color.parseColor("#e1e1e1")) // Your custom background color
                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                    .setColoredNavigationBar(true) // Set navigation bar to background color
                                    .show();

                        } catch (Exception e) {

                        }
                    }
                }

            }

        }

        // DIRECTOS ONLY PHONE BUBBLE
        class DirectosOnlyPhoneBubbleAdapter extends RecyclerView.Adapter<DirectosOnlyPhoneBubbleAdapter.DirectoOnlyPhoneBuubleViewHolder> {

            private List<Item> mItemList;

            /**
             * The list is kept as given, and null is allowed. onClick scans it again on every tap
             * to collect the live items.
             */
            public DirectosOnlyPhoneBubbleAdapter(List<Item> itemList) {
                this.mItemList = itemList;
            }

            @Override
            public DirectoOnlyPhoneBuubleViewHolder onCreateViewHolder(ViewGroup parent, int position) {
                View view = inflate(R.layout.directo_only_phone_bubble_viewholder, parent);
                return new DirectoOnlyPhoneBuubleViewHolder(view);
            }

            @Override
            public void onBindViewHolder(DirectoOnlyPhoneBuubleViewHolder holder, int position) {
                holder.setData(this.mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                return this.mItemList != null ? this.mItemList.size() : 0;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            class DirectoOnlyPhoneBuubleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private ImageView mImage;
                private TextView  mTitle;
                private Item mItem;
                private CircularProgressBar mPhoneProgress;
                private ImageView mLogo;

                public DirectoOnlyPhoneBuubleViewHolder(View itemView) {
                    super(itemView);
                    mImage = (ImageView) itemView.findViewById(R.id.image);
                    mTitle = (TextView) itemView.findViewById(R.id.title);
                    mPhoneProgress = (CircularProgressBar) itemView.findViewById(R.id.phone_progress);
                    mLogo = (ImageView) itemView.findViewById(R.id.logo);
                }

                public void setData(final Item item){

                    try {
                        this.mItem = item;

                        // The load runs in post() so the image view has been laid out. Its width
                        // and height go into the resizer URL and would be 0 before layout.
                        mImage.post(() -> {
                            try {
                                if (DeviceUtils.isTablet(mContext)) {
                                    // On tablets the program background image is used when a
                                    // program id exists and the item is either not live or not a
                                    // thumbnailer. The main image is used otherwise. On phones any
                                    // non-empty program id wins, with the thumb as fallback.
                                    if (item.getIdPrograma() != null && !item.getIdPrograma().isEmpty() && (!item.isLive() || !item.isThumbnailer())){
                                        // The program id fills the %s slot of the program image
                                        // URL, and the result is then resized to the measured size
                                        // of the image view.
                                        RTVEAudioGlide.with(mContext)
                                                .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", item.getIdPrograma()), mImage.getWidth(), mImage.getHeight()))
                                                .skipMemoryCache(true)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(mImage);
                                    } else {
                                        RTVEAudioGlide.with(mContext)
                                                .load(ResizerUtils.getUrlResizer(mContext, item.getImagen(), mImage.getWidth(), mImage.getHeight()))
                                                .skipMemoryCache(true)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(mImage);
                                    }
                                } else {
                                    if (item.getIdPrograma() != null && !item.getIdPrograma().isEmpty()){
                                        RTVEAudioGlide.with(mContext)
                                                .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", item.getIdPrograma()), mImage.getWidth(), mImage.getHeight()))
                                                .skipMemoryCache(true)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(mImage);
                                    } else {
                                        RTVEAudioGlide.with(mContext)
                                                .load(ResizerUtils.getUrlResizer(mContext, item.getThumb(), mImage.getWidth(), mImage.getHeight()))
                                                .skipMemoryCache(true)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(mImage);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        });

                        mLogo.post(() -> {
                            try {
                                // Unlike the other image loads, the logo here keeps the default
                                // caching.
                                RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(mContext, item.getLogo(), mLogo.getWidth(), mLogo.getHeight()))
                                        .into(mLogo);
                            } catch (Exception e) {
                            }
                        });

                        mTitle.setText(this.mItem.getTitulo());

                        try{
                            // A percentage of 0 leaves the bar untouched, so a recycled holder
                            // keeps the previous row's progress.
                            if (this.mItem.getPorcentaje() != 0) {
                                mPhoneProgress.setProgress(this.mItem.getPorcentaje());
                            }
                        } catch (Exception e){
                        }

                        try {
                            this.itemView.setContentDescription(this.mItem.getCanal()  != null ? String.format(mContext.getString(R.string.accesibility_play_live_of), this.mItem.getTitulo(), this.mItem.getCanal()) : String.format(mContext.getString(R.string.accesibility_play_live), this.mItem.getTitulo()));
                        }catch (Exception e){
                        }

                        this.itemView.setOnClickListener(this);
                    } catch (Exception e){
                    }
                }

                @Override
                public void onClick(View v) {
                    if (mContext == null ) return;
                    // Taps are ignored until the holder has both a context and a bound item.
                    if (this.mItem == null) return;
                    if (this.mItem.isLive()) {

                        // The player receives every live item of this adapter, in list order. When
                        // none are live it receives null rather than an empty list.
                        List<Item> itemList = new ArrayList<>();
                        if (mItemList != null) {
                            for (Item item : mItemList) {
                                if (item.isLive()) {
                                    itemList.add(item);
                                }
                            }
                        }

                        // mContext must be a BaseActivity, or this cast throws. A connected cast
                        // session sends playback to the cast launcher.
                        if (((BaseActivity)mContext).isCastConnected()) {
                            CastLauncherUtils.launchLiveVideo(mContext, this.mItem, itemList.isEmpty() ? null : itemList, false);
                        } else {
                            PlayerLauncherUtils.launchLiveVideo(mContext, this.mItem, itemList.isEmpty() ? null : itemList, false);
                        }

                    } else {
                        try {

                            // A row that is not yet live cannot be played. Answering yes starts a
                            // LiveNotificationTask for this item, and answering no does nothing.
                            new DialogSheet2(mContext)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.live_begin_advertisement)
                                    .setPositiveButton(R.string.yes, v1 -> {
                                        try {
                                            new LiveNotificationTask().execute(mContext, this.mItem);
                                        } catch (Exception e) {

                                        }
                                    })
                                    .setNegativeButton(R.string.no, v1 -> {

                                    })
                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                    .setBackgroundColor(Color.parseColor("#e1e1e1")) // Your custom background color
                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                    .setColoredNavigationBar(true) // Set navigation bar to background color
                                    .show();

                        } catch (Exception e) {

                        }
                    }
                }

            }

        }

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
                                } else if (dateTime.toLocalDate().equals(mNow.toLocalDate().plusDays(1))) {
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
                    mNotLiveCoomingSoonCard.setVisibility(View.GONE);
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
                            // "Tomorrow" is the next calendar day, also across month and year
                            // ends.
                            if (date.toLocalDate().equals(now.toLocalDate().plusDays(1))) {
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
                                    if (date.toLocalDate().equals(mNow.toLocalDate().plusDays(1))) {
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

    /**
     * This row shows a horizontal, paged carousel of the logged-in user's historic list. It
     * collapses to 1px when there is nothing to show.
     */
    class SeguirEscuchandoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        private int visibleThreshold = 6;
        private RecyclerView mRecycler;
        private int lastPage = 1;
        private int lastVisibleItem, totalItemCount;
        private boolean isLoading;
        private RecyclerView.OnScrollListener mListScrollListener;
        private Portada mPortada;
        private TextView mTitle;
        
        public SeguirEscuchandoViewHolder(View itemView) {
            super(itemView);
            
            
            mTitle = (TextView) itemView.findViewById(R.id.title);
            
            mRecycler = (RecyclerView) itemView.findViewById(R.id.recycler);
            
        }
        
        // Collapses the row to 1px instead of removing it from the list
        private void goneHolder(){
            // getLayoutParams() is null before the view is attached. The catch then swallows the
            // error and the height stays unchanged.
            try {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = 1;
                itemView.setLayoutParams(params);
            }catch (Exception e){}
        }
        
        /**
         * This restores the natural height after goneHolder(), because recycled rows may come back
         * collapsed.
         */
        private void visibleHolder(){
            try {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemView.setLayoutParams(params);
            }catch (Exception e){}
        }
        
        /**
         * Each bind starts from an empty list and reloads the historic list from page 1.
         */
        public void setData(Portada portada) {
            
            try {
                mPortada = portada;
                
                mTitle.setText(portada.getTitle());
                // Tapping the section title opens the full keep-listening screen.
                mTitle.setOnClickListener(this);
                
                resetList();
                requestSeguirEscuchando();
            }catch (Exception e){}
            
        }
        
        
        private void resetList() {
            
            try {
                // The old listener is detached before the field is cleared. Otherwise a recycled
                // row could keep paging its previous list.
                if (mListScrollListener != null) {
                    mRecycler.removeOnScrollListener(mListScrollListener);
                }
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                        mRecycler.removeItemDecorationAt(i);
                    }
                }
                if (mRecycler.getAdapter()!=null && mRecycler.getAdapter() instanceof ProgramaItemAdapter){
                    VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener((VideoActiveDownloadListener)mRecycler.getAdapter());
                }
                // Clearing the listener, page, layout manager and adapter makes the next
                // successful response rebuild the carousel from page 1.
                mListScrollListener = null;
                lastPage = 1;
                
                
                // Nulling the layout manager is what lets the response handler recognise a fresh
                // list.
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            }catch (Exception e){}
            
        }
        
        /**
         * This fetches the page in lastPage, then fills or extends the carousel on the main
         * thread.
         */
        class GetSeguirEscuchando {
            
            public void execute() {
                // The network call runs off the main thread. Every view change is posted back to
                // the main looper, because views may only be touched there.
                Executors.newSingleThreadExecutor().execute(() -> {
                    
                    Api api;
                    api = Calls.getHistoric(lastPage);
                    
                    
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        
                        try {
                            // A null result on the first page collapses the row. A null result on
                            // a later page keeps the row visible with the items already loaded.
                            if (api == null && 1 == lastPage) {
                                goneHolder();
                            }else{
                                visibleHolder();
                            }
                            // Once lastPage passes totalPages, or the call fails, the listener is
                            // detached so scrolling stops asking for more pages. The field still
                            // holds the listener until resetList().
                            if (api == null || api.getPage().getTotalPages() < lastPage) {
                                if (mListScrollListener != null) {
                                    mRecycler.removeOnScrollListener(mListScrollListener);
                                }
                            } else {
                                
                                
                                // A null layout manager marks a list that has not been built since
                                // resetList(). The manager, margin decoration and paging listener
                                // are therefore added once per bind, and later pages skip this
                                // block.
                                if (mRecycler.getLayoutManager() == null) {
                                    WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                    mRecycler.setLayoutManager(layoutManager);
                                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.recomendaciones_adapter_margin)));
                                    
                                    mListScrollListener = new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                            try {
                                                totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                                lastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                                // This loads the next page once the last visible
                                                // position comes within visibleThreshold of the end.
                                                // With 20 items and position 14 visible, 20 <= 14 +
                                                // 6, so page lastPage + 1 is requested. isLoading
                                                // stops a second request while one is pending.
                                                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                                    lastPage++;
                                                    requestSeguirEscuchando();
                                                }
                                            } catch (Exception e) {
                                            }
                                            
                                        }
                                    };
                                    mRecycler.addOnScrollListener(mListScrollListener);
                                    
                                }
                                
                                // The first page's list becomes the adapter's backing list. Later
                                // pages are appended to that same list object through addItems().
                                if (mRecycler.getAdapter() == null) {
                                    SeguirEscuchandoAdapter adapter = new SeguirEscuchandoAdapter(api.getPage().getItems());
                                    adapter.setHasStableIds(true);
                                    mRecycler.setAdapter(adapter);
                                } else {
                                    ((SeguirEscuchandoAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                                }
                                // The count read out is the size of the page just loaded, not the
                                // total shown in the carousel.
                                mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements,(mPortada.getTitle() != null ? mPortada.getTitle() : ""), String.valueOf(api.getPage().getItems().size())));
                                
                            }
                            
                        }catch (Exception e){}
                        
                    });
                    isLoading = false;
                    
                });
            }
            
        }
        
        private void requestSeguirEscuchando() {
            
            // Without a login the row is collapsed and nothing is requested. isLoading is set
            // before the token check, so scroll events cannot start a second request in the
            // meantime.
            if (GigyaUtils.isLogin()){
                isLoading = true;
                GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                    @Override
                    public void onSuccess() {
                        new GetSeguirEscuchando().execute();
                    }
                    
                    @Override
                    public void onError() {
                        // A token failure clears isLoading and collapses the row, so the empty
                        // carousel is not shown.
                        isLoading = false;
                        goneHolder();
                    }
                });
            }else{
                goneHolder();
            }

            
        }
        
        @Override
        public void onClick(View v) {
            
            // This requires mContext to be a MainActivity; any other context throws
            // ClassCastException here.
            if (mPortada != null) {
                ((MainActivity) mContext).goKeepListeningFragment(mPortada.getTitle());
            }
            
        }
        
        
        class SeguirEscuchandoAdapter extends RecyclerView.Adapter<SeguirEscuchandoAdapter.SeguirEscuchandoItemViewHolder> {
            
            
            private List<Item> mItemList;
            
            
            public SeguirEscuchandoAdapter(List<Item> list) {
                this.mItemList = list;
                
            }
            
            @Override
            public SeguirEscuchandoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new SeguirEscuchandoItemViewHolder(inflate(R.layout.seguir_escuchando_item_viewholder, parent));
            }
            
            @Override
            public void onBindViewHolder(SeguirEscuchandoItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }
            
            @Override
            public int getItemCount() {
                // This returns 0 when the adapter was built with a null list.
                if (mItemList != null) {
                    return mItemList.size();
                }
                
                return 0;
            }
            
            public void addItems(List<Item> itemList){
                // A null page is ignored. Items are appended to the list the adapter was built
                // with.
                if (itemList!=null){
                    mItemList.addAll(itemList);
                    notifyDataSetChanged();
                }
            }
            
            @Override
            public long getItemId(int position) {
                // Stable ids are the positions themselves. This holds because addItems() only
                // appends and never reorders or removes items.
                return position;
            }
            
            class SeguirEscuchandoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                
                private Item mItem;
                private ImageView mImage;
                private TextView mTitle;
                private TextView mSubtitle;
                private ProgressBar mProgress;
                
                public SeguirEscuchandoItemViewHolder(View itemView) {
                    super(itemView);
                    
                    mImage = itemView.findViewById(R.id.image);
                    mProgress = itemView.findViewById(R.id.progress);
                    mTitle = itemView.findViewById(R.id.title);
                    mImage = itemView.findViewById(R.id.image);
                    mSubtitle = itemView.findViewById(R.id.subtitle);
                    
                }
                
                public void setData(Item item) {
                    try {
                        mItem = item;
                        // Without program info the title is left blank rather than throwing.
                        mTitle.setText(mItem.getProgramInfo() != null ? mItem.getProgramInfo().getTitle() : "");
                        mSubtitle.setText(item.getTitle());
                        
                        
                        // Posting defers loading until the image view has been laid out. Before
                        // layout, getWidth() and getHeight() return 0 and the resized URL would
                        // carry no size.
                        mImage.post(() -> {
                            
                            
                            try {
                                
                                // If the item image fails, the program background image is loaded
                                // instead.
                                RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.broadcaster.example/a/%s", item.getId()), mImage.getWidth()))
                                        .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/p/%s?imgProgApi=imgBackground", item.getProgramIdByProgramRef()), mImage.getWidth(), mImage.getHeight())).centerCrop())
                                        .centerCrop()
                                        .into(mImage);
                            } catch (Exception e) {
                            }
                            
                            
                        });
                        
                        try {
                            // If getDuration() returns an integer type, this divides in whole
                            // numbers before converting to float. For example, a duration of
                            // 300000 and a progress of 150 give 300 and then 50%.
                            float totalDuration = item.getDuration() / 1000L;
                            // Float division by zero does not throw, so the catch never sees it. A
                            // zero duration gives Infinity or NaN, and the int cast turns these
                            // into Integer.MAX_VALUE or 0, which ProgressBar then clamps to its
                            // range.
                            float percentage = ((float) item.getMediaStatus().getProgress() / totalDuration) * 100.0f;
                            mProgress.setProgress((int) percentage);
                        } catch (Exception e) {
                        }
                        
                        try{
                            // If program info is missing, the exception is swallowed and the
                            // description keeps whatever the previous bind set.
                            itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_keep_listening_of),item.getTitle(),item.getProgramInfo().getTitle()));
                        }catch (Exception e){}
                        
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {
                    }
                    
                }
                
                @Override
                public void onClick(View v) {
                    
                    if (mItem != null && mContext != null) {
                        
                        // This requires mContext to be a BaseActivity. Playback goes to the cast
                        // device when connected and to the local player otherwise.
                        if (((BaseActivity) mContext).isCastConnected()) {
                            CastLauncherUtils.launchVodAudio(mContext, mItem);
                        } else {
                            // The whole loaded list is passed along with the chosen item.
                            PlayerLauncherUtils.launchVodAudio(mContext, mItem,mItemList,false, false);
                        }
                        
                    }
                    
                    
                }
            }
            
        }
        
        
    }

    /**
     * This row shows a horizontal, paged carousel of the user's favourites. It follows the same
     * loading, paging and collapsing rules as the keep-listening row.
     */
    class FavoritosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        private int visibleThreshold = 6;
        private RecyclerView mRecycler;
        private int lastPage = 1;
        private int lastVisibleItem, totalItemCount;
        private boolean isLoading;
        private RecyclerView.OnScrollListener mListScrollListener;
        private Portada mPortada;
        private TextView mTitle;
        
        public FavoritosViewHolder(View itemView) {
            super(itemView);
            
            
            mTitle = (TextView) itemView.findViewById(R.id.title);
            
            mRecycler = (RecyclerView) itemView.findViewById(R.id.recycler);
        }
        
        // Collapses the row to 1px instead of removing it from the list
        private void goneHolder(){
            try {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = 1;
                itemView.setLayoutParams(params);
            }catch (Exception e){}
        }
        
        private void visibleHolder(){
            try {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemView.setLayoutParams(params);
            }catch (Exception e){}
        }
        
        public void setData(Portada portada) {
            
            try {
                mPortada = portada;
                
                mTitle.setText(portada.getTitle());
                mTitle.setOnClickListener(this);
                
                resetList();
                requestFavoritos();
            }catch (Exception e){}
            
        }
        
        
        private void resetList() {
            
            try {
                // The old listener is detached before the reset, so a recycled row cannot page its
                // previous list.
                if (mListScrollListener != null) {
                    mRecycler.removeOnScrollListener(mListScrollListener);
                }
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                        mRecycler.removeItemDecorationAt(i);
                    }
                }
                if (mRecycler.getAdapter()!=null && mRecycler.getAdapter() instanceof ProgramaItemAdapter){
                    VideoDownloadSingleton.getInstance().removeVideoActiveDownloadListener((VideoActiveDownloadListener)mRecycler.getAdapter());
                }
                mListScrollListener = null;
                lastPage = 1;
                
                
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            }catch (Exception e){}
        }
        
        class GetFavoritos {
            
            public void execute() {
                Executors.newSingleThreadExecutor().execute(() -> {
                    
                    Api api;
                    api = Calls.myFavorites(lastPage);
                    
                    
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        
                        try {
                            // The row collapses only when the first page fails. Later failures
                            // keep what is already shown.
                            if (api == null && 1 == lastPage) {
                                goneHolder();
                            }else{
                                visibleHolder();
                            }
                            // Past the last page, or on failure, the paging listener is detached.
                            if (api == null || api.getPage().getTotalPages() < lastPage) {
                                if (mListScrollListener != null) {
                                    mRecycler.removeOnScrollListener(mListScrollListener);
                                }
                            } else {
                                
                                
                                // A null layout manager means the list has not been built since
                                // resetList(), so setup runs once per bind.
                                if (mRecycler.getLayoutManager() == null) {
                                    WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                    mRecycler.setLayoutManager(layoutManager);
                                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.favoritos_adapter_margin)));
                                    
                                    mListScrollListener = new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                            try {
                                                totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                                lastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                                // Next-page rule as in the keep-listening row: with
                                                // 20 items and position 14 visible, 20 <= 14 + 6
                                                // triggers a request.
                                                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                                    lastPage++;
                                                    requestFavoritos();
                                                }
                                            } catch (Exception e) {
                                            }
                                            
                                        }
                                    };
                                    mRecycler.addOnScrollListener(mListScrollListener);
                                    
                                }
                                
                                // Later pages are appended to the list passed in here.
                                if (mRecycler.getAdapter() == null) {
                                    FavoritosAdapter adapter = new FavoritosAdapter(api.getPage().getItems());
                                    adapter.setHasStableIds(true);
                                    mRecycler.setAdapter(adapter);
                                } else {
                                    ((FavoritosAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                                }
                                mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements,(mPortada.getTitle() != null ? mPortada.getTitle() : ""), String.valueOf(api.getPage().getItems().size())));
                                
                            }
                            
                        }catch (Exception e){}
                        
                    });
                    isLoading = false;
                    
                });
            }
            
        }
        
        private void requestFavoritos() {
            
            
            // Without a login the row is collapsed. isLoading guards against overlapping requests.
            if (GigyaUtils.isLogin()){
                isLoading = true;
                GigyaUtils.checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                    @Override
                    public void onSuccess() {
                        new GetFavoritos().execute();
                    }
                
                    @Override
                    public void onError() {
                        isLoading = false;
                        goneHolder();
                    }
                });
            }else{
                goneHolder();
            }

            
        }
        
        @Override
        public void onClick(View v) {
            
            // This requires mContext to be a MainActivity.
            if (mPortada != null) {
                ((MainActivity) mContext).goFavoritesFragment();
            }
            
        }
        
        
        class FavoritosAdapter extends RecyclerView.Adapter<FavoritosAdapter.FavoritosItemViewHolder> {
            
            
            private List<Item> mItemList;
            
            
            public FavoritosAdapter(List<Item> list) {
                this.mItemList = list;
                
            }
            
            @Override
            public FavoritosItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new FavoritosItemViewHolder(inflate(R.layout.favoritos_item_viewholder, parent));
            }
            
            @Override
            public void onBindViewHolder(FavoritosItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }
            
            @Override
            public int getItemCount() {
                if (mItemList != null) {
                    return mItemList.size();
                }
                
                return 0;
            }
            
            public void addItems(List<Item> itemList){
                if (itemList!=null){
                    mItemList.addAll(itemList);
                    notifyDataSetChanged();
                }
            }
            
            @Override
            public long getItemId(int position) {
                // Positions serve as stable ids, which holds because items are only ever appended.
                return position;
            }
            
            class FavoritosItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                
                private Item mItem;
                private ImageView mImage;
                
                public FavoritosItemViewHolder(View itemView) {
                    super(itemView);
                    
                    mImage = itemView.findViewById(R.id.image);
                    
                }
                
                public void setData(Item item) {
                    try {
                        mItem = item;
                        
                        // This is deferred until layout, so the poster is requested at the view's
                        // real size.
                        mImage.post(() -> {
                            RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/p/%s?imgProgApi=imgPoster", item.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
                        });
                        
                        try{
                            itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open),item.getTitle()));
                        }catch (Exception e){}
                        
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {
                    }
                    
                }
                
                @Override
                public void onClick(View v) {
                    
                    // This opens the detail screen for the tapped item as a "programa".
                    if (mItem != null && mContext != null) {
                        
                        ((MainActivity) mContext).goDetail(mItem.getId(),"programa",null);
                        
                    }
                    
                    
                }
            }
            
        }
        
        
    }

    /**
     * A titled horizontal carousel of recommendations that loads more pages as the user scrolls
     * toward its end. Tapping the title opens the full list.
     */
    class RecomendacionesViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        private Portada mPortada;
        private TextView mTitle;
        private RecyclerView mRecycler;
        private RecyclerView.OnScrollListener mListScrollListener;
        private int lastVisibleItem, totalItemCount, visibleThreshold = 6, lastPage = 1;
        private boolean isLoading;

        public RecomendacionesViewHolder(View view){
            super(view);
            mTitle = view.findViewById(R.id.title);
            mRecycler = view.findViewById(R.id.recycler);
        }

        public void setData(Portada portada){
            try{
                mPortada = portada;
                mTitle.setText(portada.getTitle());
                mTitle.setOnClickListener(this);
                resetList();
                if(portada.getUrlContent() != null)
                    new GetRecomendaciones().execute(portada.getUrlContent());
            }catch(Exception e){}
        }

        /**
         * Clears the listener, decorations, layout manager and adapter left by a previous binding.
         * Because the layout manager and adapter end up null, the next result rebuilds the list
         * from scratch.
         */
        private void resetList(){
            try{
                if(mListScrollListener != null)
                    mRecycler.removeOnScrollListener(mListScrollListener);
                if(mRecycler.getItemDecorationCount() != 0){
                    for(int i = 0; i < mRecycler.getItemDecorationCount(); i++){
                        mRecycler.removeItemDecorationAt(i);
                    }
                }
                mListScrollListener = null;
                // Paging restarts at page 1 whenever the holder is bound to a new Portada.
                // Otherwise a recycled holder would continue from the previous row's page.
                lastPage = 1;
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            }catch(Exception e){}
        }

        @Override
        public void onClick(View v) {
            if(mPortada != null){
                // Only acts when the row has a content URL. The device id placeholder is filled in
                // before opening the view-all screen.
                if(mPortada.getUrlContent() != null)
                    ((MainActivity) PortadaAdapter.this.mContext)
                            .goViewAllFragment(mPortada.getTitle(),
                                    mPortada.getUrlContent()
                                            .replace("{DEVICE_ID}", DeviceUtils.getDeviceId(PortadaAdapter.this.mContext, true)),
                                    0);
            }
        }

        class RecomendacionesAdapter extends RecyclerView.Adapter<RecomendacionesAdapter.RecomendacionViewHolder>{

            private List<Item> mItemList;

            public RecomendacionesAdapter(List<Item> list){
                mItemList = list;
            }

            @Override
            public RecomendacionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecomendacionViewHolder(PortadaAdapter.this.inflate(R.layout.recomendacion_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(RecomendacionViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                // A null backing list shows as an empty carousel.
                return mItemList != null ? mItemList.size() : 0;
            }

            /**
             * A null list is ignored. Items are appended to the list passed to the constructor,
             * and the whole list is then redrawn.
             */
            public void addItems(List<Item> items){
                if(items != null){
                    mItemList.addAll(items);
                    notifyDataSetChanged();
                }
            }

            @Override
            public long getItemId(int position) {
                // With stable ids turned on, each id is the item's position. Appending at the end
                // leaves existing ids unchanged.
                return position;
            }

            /**
             * Shows a program poster and an optional promo label. Tapping it opens the program and
             * reports a recommendation click.
             */
            class RecomendacionViewHolder extends RecyclerView.ViewHolder
                    implements View.OnClickListener{

                private Item mItem;
                private ImageView mImage;
                private View mPromoCard;
                private TextView mPromoText;

                public RecomendacionViewHolder(View view){
                    super(view);
                    mImage = view.findViewById(R.id.image);
                    mPromoCard = view.findViewById(R.id.promo_card);
                    mPromoText = view.findViewById(R.id.promo_text);
                }

                public void setData(Item item){
                    try{
                        mItem = item;
                        // Deferred with post() so the view has been laid out and
                        // getWidth()/getHeight() give the real size for the resizer URL.
                        mImage.post(() -> {
                            try{
                                RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                        .load(ResizerUtils
                                                .getUrlResizer(PortadaAdapter.this.mContext,
                                                        String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", item.getId()),
                                                        mImage.getWidth(), mImage.getHeight()))
                                        .into(mImage);
                            }catch(Exception e){}
                        });
                        // The promo card shows when there is a promo title, or when there is promo
                        // text and the Portada does not ask for no labels. The text shown prefers
                        // the title over the promo text.
                        mPromoCard.setVisibility(item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE);
                        mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());
                        itemView.setOnClickListener(this);
                        itemView.setContentDescription(String.format(PortadaAdapter.this.mContext.getString(R.string.accesibility_open), item.getTitle()));
                    }catch(Exception e){}
                }

                @Override
                public void onClick(View v) {
                    if(mItem != null && PortadaAdapter.this.mContext != null){
                        ((MainActivity) PortadaAdapter.this.mContext).goDetail(mItem.getId(), "programa", null);
                        // Navigation happens first, then the click is reported together with the
                        // item's recommendation data.
                        MarkCollectorSingleton.getInstance().sendRecoClicForId(mItem.getId(), mItem.getRecoData());
                    }
                }
            }
        }

        /**
         * Fetches one page of recommendations in the background and applies it to this holder's
         * list on the main thread.
         */
        class GetRecomendaciones{

            public void execute(String nextUrlContent){
                if(nextUrlContent != null){
                    isLoading = true;
                    Executors.newSingleThreadExecutor().execute(() -> {
                        // Set on the worker thread and cleared on the main thread when the result
                        // is handled, whether or not the page had data.
                        isLoading = true;
                        // The {DEVICE_ID} placeholder is replaced before the request, and lastPage
                        // is sent as the page number. This runs off the main thread. The result is
                        // only touched inside the posted runnable.
                        Api api = Calls.getApi(nextUrlContent.replace("{DEVICE_ID}", DeviceUtils.getDeviceId(mContext, true)), lastPage);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try{
                                isLoading = false;
                                // A page number past getTotalPages() ends paging. The scroll
                                // listener is removed in that case, so further scrolling asks for
                                // nothing more.
                                if(api != null && api.getPage().getTotalPages() >= lastPage){
                                    // The layout manager, margin decoration and scroll listener
                                    // are built only for the first page that arrives after
                                    // resetList(). Later pages only append to the existing
                                    // adapter, so these are never added twice.
                                    if(mRecycler.getLayoutManager() == null){
                                        WrapContentLinearLayoutManager wLayoutManager =
                                                new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(wLayoutManager);
                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1,
                                                mContext.getResources().getDimensionPixelSize(R.dimen.recomendaciones_adapter_margin)));
                                        // Loads the next page when the end of the list comes near
                                        mListScrollListener = new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                try{
                                                    totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                                    lastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                                    // Asks for the next page once the last visible
                                                    // position comes within visibleThreshold of the item
                                                    // count. For example, with 20 items and position 14
                                                    // visible, 20 <= 14 + 6, so page lastPage + 1 is
                                                    // fetched. isLoading stops more requests from
                                                    // starting while one is in flight.
                                                    if(!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))){
                                                        lastPage++;
                                                        new GetRecomendaciones().execute(nextUrlContent);
                                                    }
                                                }catch(Exception e){}
                                            }
                                        };
                                        mRecycler.addOnScrollListener(mListScrollListener);
                                    }
                                    // A null adapter means this is the first page, and its item
                                    // list becomes the adapter's backing list. Every later page is
                                    // appended with addItems.
                                    if(mRecycler.getAdapter() == null){
                                        RecomendacionesAdapter recomendacionesAdapter = new RecomendacionesAdapter(api.getPage().getItems());
                                        recomendacionesAdapter.setHasStableIds(true);
                                        mRecycler.setAdapter(recomendacionesAdapter);
                                    }else
                                        ((RecomendacionesAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                                    // The count read aloud is the size of the page just loaded,
                                    // not the total shown in the carousel.
                                    mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, mPortada.getTitle() != null ? mPortada.getTitle() : "", String.valueOf(api.getPage().getItems().size())));
                                }else
                                    if(mListScrollListener != null)mRecycler.removeOnScrollListener(mListScrollListener);
                            }catch(Exception e){}
                        });
                    });
                }
            }
        }
    }

    /**
     * A titled horizontal carousel of a collection, loaded in one request. The row collapses when
     * the collection is empty.
     */
    class ColeccionPosterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        private Portada mPortada;
        private TextView mTitle;
        private RecyclerView mRecycler;

        public ColeccionPosterViewHolder(View view){
            super(view);
            mTitle = view.findViewById(R.id.title);
            mRecycler = view.findViewById(R.id.recycler);
        }

        public void setData(Portada portada){
            try{
                mPortada = portada;
                mTitle.setText(portada.getTitle());
                mTitle.setOnClickListener(this);
                resetList();
                if(portada.getUrlContent() != null){
                    new GetColeccionPoster().execute(portada.getUrlContent());
                }
            }catch(Exception e){}
        }

        private void resetList(){
            try{
                if(mRecycler.getItemDecorationCount() != 0){
                    for(int i = 0; i < mRecycler.getItemDecorationCount(); i++){
                        mRecycler.removeItemDecorationAt(i);
                    }
                }
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            }catch(Exception e){}
        }

        private void goneHolder(){
            try{
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // A height of 1 px, not 0, collapses the row when the collection has nothing to
                // show.
                layoutParams.height = 1;
                itemView.setLayoutParams(layoutParams);
            }catch(Exception e){}
        }

        @Override
        public void onClick(View v) {
            // Opens the view-all screen with the raw URL and 1 as the last argument, where the
            // recommendations row passes 0.
            if(mPortada != null && mPortada.getUrlContent() != null){
                ((MainActivity) PortadaAdapter.this.mContext)
                        .goViewAllFragment(mPortada.getTitle(),mPortada.getUrlContent(), 1);
            }
        }

        /**
         * Loads the whole collection in one request, with no paging, and builds the carousel on
         * the main thread.
         */
        class GetColeccionPoster{

            public void execute(String nextUrlContent){
                if(nextUrlContent != null){
                    Executors.newSingleThreadExecutor().execute(() -> {
                        Api api = Calls.getApi(nextUrlContent);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try{
                                List<Item> itemList = new ArrayList<>();
                                // Only the first item of the page is read. Its collection items
                                // must be present and non-empty, or the row is collapsed.
                                if(api != null && api.getPage().getItems().get(0).getCollectionItems() != null && !api.getPage().getItems().get(0).getCollectionItems().isEmpty()){
                                    // The featured item, when present, goes first, ahead of the
                                    // collection items.
                                    if(api.getPage().getItems().get(0).getItemDestacado() != null)
                                        itemList.add(api.getPage().getItems().get(0).getItemDestacado());
                                    itemList.addAll(api.getPage().getItems().get(0).getCollectionItems());
                                    if(!itemList.isEmpty()){
                                        ViewGroup.LayoutParams rowParams = itemView.getLayoutParams();
                                        rowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        itemView.setLayoutParams(rowParams);
                                        WrapContentLinearLayoutManager wLayoutManager =
                                                new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(wLayoutManager);
                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_poster_adapter_margin)));
                                        ColeccionPosterItemAdapter coleccionPosterAdapter = new ColeccionPosterItemAdapter(itemList);
                                        coleccionPosterAdapter.setHasStableIds(true);
                                        mRecycler.setAdapter(coleccionPosterAdapter);
                                        mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, mPortada.getTitle() != null ? mPortada.getTitle() : "", String.valueOf(itemList.size())));
                                    }else
                                        goneHolder();
                                }else
                                    goneHolder();
                            }catch(Exception e){}
                        });
                    });
                }
            }
        }

        /**
         * Adapter over a fixed list: the featured item followed by the collection items.
         */
        class ColeccionPosterItemAdapter extends RecyclerView.Adapter<ColeccionPosterItemAdapter.ColeccionPosterItemViewHolder>{

            private List<Item> mItemList;

            public ColeccionPosterItemAdapter(List<Item> list){
                mItemList = list;
            }

            @Override
            public ColeccionPosterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ColeccionPosterItemViewHolder(PortadaAdapter.this.inflate(R.layout.coleccion_poster_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(ColeccionPosterItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                return mItemList != null ? mItemList.size() : 0;
            }

            public void addItems(List<Item> items){
                if(items != null){
                    mItemList.addAll(items);
                    notifyDataSetChanged();
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * Shows a poster, an optional promo label and an optional logo overlay. Tapping it
             * opens the item's detail.
             */
            class ColeccionPosterItemViewHolder extends RecyclerView.ViewHolder
                    implements View.OnClickListener{

                private Item mItem;
                private ImageView mImage, mMosca;
                private View mPromoCard, mMoscaCard;
                private TextView mPromoText;

                public ColeccionPosterItemViewHolder(View view){
                    super(view);
                    mImage = view.findViewById(R.id.image);
                    mMosca = view.findViewById(R.id.mosca);
                    mPromoCard = view.findViewById(R.id.promo_card);
                    mMoscaCard = view.findViewById(R.id.mosca_card);
                    mPromoText = view.findViewById(R.id.promo_text);
                }

                public void setData(Item item){
                    try{
                        mItem = item;
                        // Hidden on every bind so a recycled holder does not keep the logo from
                        // its previous item. Each branch below may show it again.
                        mMoscaCard.setVisibility(View.GONE);
                        mImage.post(() -> {
                            try{
                                // Programs with a vertical preview use the vertical image of their
                                // last multimedia. If that fails to load, the plain image of the
                                // same multimedia is used instead.
                                if(item.getLastMultimedia() != null
                                        && item.getContentType() != null
                                        && (item.getContentType().equals("programa") || item.getContentType().equals("program"))
                                        &&  item.getLastMultimedia().getPreviews() != null
                                        && item.getLastMultimedia().getPreviews().getVertical() != null){
                                    RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                            .load(ResizerUtils
                                                    .getUrlResizer(PortadaAdapter.this.mContext,
                                                            String.format("http://img.sytenex.es/v/%s/vertical", item.getLastMultimedia().getId()),
                                                            mImage.getWidth(), mImage.getHeight()))
                                            .error(RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                                    .load(ResizerUtils
                                                            .getUrlResizer(PortadaAdapter.this.mContext,
                                                                    String.format("http://img.sytenex.es/v/%s", item.getLastMultimedia().getId()),
                                                                    mImage.getWidth(), mImage.getHeight())))
                                            .into(mImage);
                                    // The logo overlay requires mAddUrlLogoArteLite, a program
                                    // type of "Canal ARTE" (case-insensitive) and a logo URL in
                                    // the stored Estructura.
                                    if(mAddUrlLogoArteLite && item.getProgramType() != null && item.getProgramType().equalsIgnoreCase("Canal ARTE")){
                                        if(EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getUrlLogoArteLite() != null){
                                            mMoscaCard.setVisibility(View.VISIBLE);
                                            RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                                    .load(EstructuraManager.getEstructura().getUrlLogoArteLite())
                                                    .into(mMosca);
                                        }
                                    }
                                }else if(item.getLastMultimedia() != null
                                        && item.getContentType() != null
                                        && item.getContentType().equals("video")){
                                    RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                            .load(ResizerUtils
                                                    .getUrlResizer(PortadaAdapter.this.mContext,
                                                            String.format("http://img.sytenex.es/v/%s/vertical", item.getLastMultimedia().getId()),
                                                            mImage.getWidth(), mImage.getHeight()))
                                            .error(RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                                    .load(ResizerUtils
                                                            .getUrlResizer(PortadaAdapter.this.mContext,
                                                                    String.format("http://img.sytenex.es/v/%s", item.getLastMultimedia().getId()),
                                                                    mImage.getWidth(), mImage.getHeight())))
                                            .into(mImage);
                                    // For videos the logo depends on the genres of the last
                                    // multimedia, not on the program type.
                                    if(mAddUrlLogoArteLite && item.getLastMultimedia().getGeneros() != null
                                            && EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getUrlLogoArteLite() != null){
                                        for(Genero genero : item.getLastMultimedia().getGeneros()){
                                            if(genero.getGeneroId() != null && genero.getGeneroId().equals("166470")){
                                                mMoscaCard.setVisibility(View.VISIBLE);
                                                RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                                        .load(EstructuraManager.getEstructura().getUrlLogoArteLite())
                                                        .into(mMosca);
                                            }
                                        }
                                    }
                                }else{
                                    RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                            .load(ResizerUtils
                                                    .getUrlResizer(PortadaAdapter.this.mContext,
                                                            String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", item.getId()),
                                                            mImage.getWidth(), mImage.getHeight()))
                                            .into(mImage);
                                    if(mAddUrlLogoArteLite && item.getProgramType() != null && item.getProgramType().equalsIgnoreCase("Canal ARTE")){
                                        if(EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getUrlLogoArteLite() != null){
                                            mMoscaCard.setVisibility(View.VISIBLE);
                                            RTVEAudioGlide.with(PortadaAdapter.this.mContext)
                                                    .load(EstructuraManager.getEstructura().getUrlLogoArteLite())
                                                    .into(mMosca);
                                        }
                                    }
                                }
                            }catch(Exception e){}
                        });
                        mPromoCard.setVisibility(item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE);
                        mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());
                        try {
                            // When there is a last multimedia, the description names both the
                            // multimedia title and the item name. Otherwise it names only the
                            // item.
                            itemView.setContentDescription(item.getLastMultimedia() != null ? String.format(mContext.getString(R.string.accesibility_open_of), item.getLastMultimedia().getTitle(), item.getName()) : String.format(mContext.getString(R.string.accesibility_open), item.getName()));
                        } catch (Exception e) {}
                        itemView.setOnClickListener(this);
                    }catch(Exception e){}
                }

                @Override
                public void onClick(View v) {
                    // Opens the last multimedia when there is one, else the item itself. The
                    // subtype is only passed for the multimedia case.
                    if(mItem != null && PortadaAdapter.this.mContext != null)
                        ((MainActivity) PortadaAdapter.this.mContext).goDetail((mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getId(),
                                (mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getContentType(),
                                mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getSubType() : null);
                }
            }
        }
    }

    class VideosViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;
        private RecyclerView mRecycler;

        private boolean isLoading;
        /**
         * How many items before the end of the list the next page is requested.
         */
        private int visibleThreshold = 6;
        private int lastVisibleItem;
        private int totalItemCount;
        private int lastPage = 1;

        private RecyclerView.OnScrollListener mListScrollListener;

        public VideosViewHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.title);
            mRecycler = itemView.findViewById(R.id.recycler);
        }

        /**
         * The reset runs before the fetch, so a recycled holder never adds a new section's pages
         * to the list of an earlier section.
         */
        public void setData(final Portada currentPortada) {
            try {
                mTitle.setText(currentPortada.getTitle());

                //borra listener y valores anteriores del recycler si los hubiera
                resetList();

                // With no content URL, the list stays empty after the reset.
                if (currentPortada.getUrlContent() != null) {
                    new GetVideos().execute(currentPortada.getUrlContent());
                }
            } catch (Exception e) {
                //EXCEPTION
            }
        }

        /**
         * Holders are recycled, so this removes the listener, decoration, paging state, layout
         * manager and adapter left by a previous section. With the layout manager and adapter both
         * null, the next result is treated as the first page.
         */
        private void resetList() {
            try {
                //removemos el listener si es que se creó
                if (mListScrollListener != null)
                    mRecycler.removeOnScrollListener(mListScrollListener);

                //removemos todos los decorators si es que los hubiera
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int k = 0; k < mRecycler.getItemDecorationCount(); k++) {
                        mRecycler.removeItemDecorationAt(k);
                    }
                }

                //borramos la referencia al listener
                mListScrollListener = null;

                //volvemos al valor inicial
                lastPage = 1;

                //eliminamos layout anterior
                mRecycler.setLayoutManager(null);

                //eliminamos adapter anterior
                mRecycler.setAdapter(null);

            } catch (Exception e) {
                //EXCEPTION
            }
        }

        class GetVideos {

            public void execute(final String url) {
                if (url != null) {
                    isLoading = true;
                    Executor myExecutor = Executors.newSingleThreadExecutor();
                    myExecutor.execute(() -> {

                        // isLoading is set on the worker thread and cleared on the main thread
                        // before the result is used. While the request runs, scrolling cannot
                        // start another one.
                        isLoading = true;

                        //LLAMADA A LA API
                        Api api = Calls.getApi(url, lastPage);

                        // RECIBIDO DATOS
                        Handler myHandler = new Handler(Looper.getMainLooper());
                        // The view changes below must run on the main thread, so the result is
                        // posted to the main looper.
                        myHandler.post(() -> {
                            try {
                                isLoading = false;

                                // Once lastPage is past the number of pages the API reports,
                                // nothing is added and the else branch removes the scroll
                                // listener. For example, with totalPages 3, a request for page 4
                                // ends paging.
                                if (api != null && api.getPage().getTotalPages() >= lastPage) {

                                    // The layout manager is null only on the first result after
                                    // resetList. Later pages reuse the manager, decoration and
                                    // listener that were set up here, so they are never added
                                    // twice.
                                    if (mRecycler.getLayoutManager() == null) {
                                        //LINEAR LAYOUT MANAGER
                                        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(linearLayoutManager);

                                        //MARGEN
                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.videos_adapter_margin)));

                                        //LISTENER PARA CAPTURAR EL SCROLL
                                        mListScrollListener = new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                try {
                                                    totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                                    lastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();

                                                    // Asks for the next page once the last visible item
                                                    // is within visibleThreshold of the end. For
                                                    // example, with 20 items loaded and item 14 the last
                                                    // visible one, 20 <= 14 + 6 holds and the next page
                                                    // is requested. isLoading stops a second request
                                                    // from starting while one is still running.
                                                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                                        // lastPage is raised before the request starts,
                                                        // because the background call reads lastPage to
                                                        // choose which page to fetch.
                                                        lastPage++;

                                                        new GetVideos().execute(url);
                                                    }
                                                } catch (Exception e) {
                                                    //EXCEPTION
                                                }
                                            }
                                        };

                                        //AÑADIMOS LISTENER
                                        mRecycler.addOnScrollListener(mListScrollListener);
                                    }

                                    // The first page creates the adapter. Later pages append to it
                                    // through addItems, so the items already loaded and the scroll
                                    // position are kept.
                                    if (mRecycler.getAdapter() == null) {
                                        //ADAPTER
                                        VideosItemAdapter mAdapter = new VideosItemAdapter(api.getPage().getItems());
                                        mAdapter.setHasStableIds(true);
                                        mRecycler.setAdapter(mAdapter);
                                    } else {
                                        ((VideosItemAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                                    }
                                } else {
                                    //SI NO HAY DATOS ELIMINA EL LISTENER
                                    if (mListScrollListener != null)
                                        mRecycler.removeOnScrollListener(mListScrollListener);
                                }
                            } catch (Exception e) {
                                //EXCEPTION
                            }
                        });
                    });
                }
            }
        }

        class VideosItemAdapter extends RecyclerView.Adapter<VideosItemAdapter.VideosItemViewHolder> {

            private List<Item> mApiItems;

            public VideosItemAdapter(List<Item> apiItems) {
                mApiItems = apiItems;
            }

            @NonNull
            @Override
            public VideosItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new VideosItemViewHolder(inflate(R.layout.videos_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(@NonNull VideosItemViewHolder holder, int position) {
                holder.setData(mApiItems.get(position));
            }

            @Override
            public int getItemCount() {
                return (mApiItems != null ? mApiItems.size() : 0);
            }

            public void addItems(List<Item> items) {
                // A null page is ignored. Otherwise every row is rebound, not only the new ones.
                if (items != null) {
                    mApiItems.addAll(items);
                    notifyDataSetChanged();
                }
            }

            @Override
            public long getItemId(int position) {
                // The ids are the positions. addItems only appends, so an item already shown keeps
                // the same id when more pages arrive.
                return position;
            }

            class VideosItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private Item mItem;

                private TextView mTitle;
                private ImageView mImage;
                private TextView mSubtitle;

                public VideosItemViewHolder(View itemView) {
                    super(itemView);

                    mTitle = itemView.findViewById(R.id.title);
                    mImage = itemView.findViewById(R.id.image);
                    mSubtitle = itemView.findViewById(R.id.subtitle);
                }

                public void setData(final Item currentItem) {
                    try {
                        mItem = currentItem;

                        // When there is no program info, the title is an empty string.
                        mTitle.setText(currentItem.getProgramInfo() != null ? currentItem.getProgramInfo().getTitle() : "");
                        mSubtitle.setText(currentItem.getTitle());

                        // Posting waits until the image view has been laid out. Before layout,
                        // getWidth and getHeight can be 0, and the resize URL is built from those
                        // sizes.
                        mImage.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s", currentItem.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
                            } catch (Exception e) {
                                //EXCEPTION
                            }
                        });

                        try {
                            itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open_of), currentItem.getTitle(), currentItem.getProgramInfo() != null ? currentItem.getProgramInfo().getTitle() : ""));
                        } catch (Exception e) {
                            //EXCEPTION
                        }
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {
                        //EXCEPTION
                    }
                }

                @Override
                public void onClick(View v) {
                    if (mItem != null && mContext != null) {
                        // mContext must be a BaseActivity here. If a cast session is connected,
                        // the video goes to the cast device; otherwise it opens in the local
                        // player.
                        if (((BaseActivity) mContext).isCastConnected()) {
                            CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mItem.getId());
                        } else {
                            PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mItem.getId());
                        }
                    }
                }
            }
        }
    }

    class ColeccionSuperViewHolder extends RecyclerView.ViewHolder {

        private Portada mPortada;

        private TextView mTitle;
        private RecyclerView mRecycler;

        public ColeccionSuperViewHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.title);
            mRecycler = itemView.findViewById(R.id.recycler);
        }

        public void setData(final Portada currentPortada) {
            try {
                // Kept so that the item holders can read isNoLabels when they bind.
                mPortada = currentPortada;

                mTitle.setText(currentPortada.getTitle());

                //borra valores anteriores del recycler si los hubiera
                resetList();

                if (currentPortada.getUrlContent() != null) {
                    new GetColeccionSuper().execute(currentPortada.getUrlContent());
                }
            } catch (Exception e) {
                //EXCEPTION
            }
        }

        private void resetList() {
            try {
                //removemos todos los decorators si es que los hubiera
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int k = 0; k < mRecycler.getItemDecorationCount(); k++) {
                        mRecycler.removeItemDecorationAt(k);
                    }
                }

                //eliminamos layout anterior
                mRecycler.setLayoutManager(null);

                //eliminamos adapter anterior
                mRecycler.setAdapter(null);

            } catch (Exception e) {
                //EXCEPTION
            }
        }

        /**
         * Collapses the row to a height of 1 pixel while it stays in the adapter.
         */
        private void goneHolder() {
            try {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = 1;
                itemView.setLayoutParams(params);

            } catch (Exception e) {
                //EXCEPTION
            }
        }

        class GetColeccionSuper {

            public void execute(final String url) {
                if (url != null) {
                    Executor myExecutor = Executors.newSingleThreadExecutor();
                    myExecutor.execute(() -> {

                        //LLAMADA A LA API
                        Api api = Calls.getApi(url);

                        // RECIBIDO DATOS
                        Handler myHandler = new Handler(Looper.getMainLooper());
                        myHandler.post(() -> {
                            try {
                                List<Item> mItems = new ArrayList<>();

                                // Only the first item of the page is used, and its collection
                                // items fill the row. If the page has no items, get(0) throws. The
                                // catch below then skips goneHolder, and the row keeps the empty
                                // state left by resetList.
                                if (api != null && api.getPage().getItems().get(0).getCollectionItems() != null && !api.getPage().getItems().get(0).getCollectionItems().isEmpty()) {
                                    // When there is a featured item, it is shown first, before the
                                    // collection items.
                                    if (api.getPage().getItems().get(0).getItemDestacado() != null)
                                        mItems.add(api.getPage().getItems().get(0).getItemDestacado());

                                    mItems.addAll(api.getPage().getItems().get(0).getCollectionItems());

                                    if (!mItems.isEmpty()) {

                                        //LINEAR LAYOUT MANAGER
                                        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(linearLayoutManager);

                                        //MARGEN
                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_super_adapter_margin)));


                                        //ADAPTER
                                        ColeccionSuperItemAdapter mAdapter = new ColeccionSuperItemAdapter(mItems);
                                        mAdapter.setHasStableIds(true);
                                        mRecycler.setAdapter(mAdapter);
                                    } else {
                                        goneHolder();
                                    }
                                } else {
                                    goneHolder();
                                }
                            } catch (Exception e) {
                                //EXCEPTION
                            }
                        });
                    });
                }
            }
        }

        class ColeccionSuperItemAdapter extends RecyclerView.Adapter<ColeccionSuperItemAdapter.ColeccionSuperItemViewHolder> {

            private List<Item> mItemList;

            public ColeccionSuperItemAdapter(List<Item> items) {
                mItemList = items;
            }

            @NonNull
            @Override
            public ColeccionSuperItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ColeccionSuperItemViewHolder(inflate(R.layout.coleccion_super_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(@NonNull ColeccionSuperItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                return (mItemList != null ? mItemList.size() : 0);
            }

            public void addItems(List<Item> items) {
                if (items != null) {
                    mItemList.addAll(items);
                    notifyDataSetChanged();
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            class ColeccionSuperItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private Item mItem;

                private ImageView mImage;
                private View mPromoCard;
                private TextView mPromoText;

                public ColeccionSuperItemViewHolder(View itemView) {
                    super(itemView);

                    mImage = itemView.findViewById(R.id.image);
                    mPromoCard = itemView.findViewById(R.id.promo_card);
                    mPromoText = itemView.findViewById(R.id.promo_text);

                }

                public void setData(Item currentItem) {
                    try {
                        mItem = currentItem;

                        mImage.post(() -> {
                            try {
                                // For a program ("programa" or "program") that has a vertical
                                // preview, or for a video, the vertical image of its last
                                // multimedia is loaded, with its default image as the fallback.
                                // Any other item gets the collection image, with the poster as the
                                // fallback.
                                if (currentItem.getLastMultimedia() != null && currentItem.getContentType() != null && (currentItem.getContentType().equals("programa") || currentItem.getContentType().equals("program")) && currentItem.getLastMultimedia().getPreviews() != null && currentItem.getLastMultimedia().getPreviews().getVertical() != null) {
                                    //IMAGEN VERTICAL
                                    RTVEAudioGlide.with(mContext)
                                            .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s/vertical", currentItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))
                                            .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s", currentItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight())))
                                            .into(mImage);
                                } else if (currentItem.getLastMultimedia() != null && currentItem.getContentType() != null && currentItem.getContentType().equals("video")) {
                                    //IMAGEN VERTICAL
                                    RTVEAudioGlide.with(mContext)
                                            .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s/vertical", currentItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))
                                            .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/v/%s", currentItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight())))
                                            .into(mImage);
                                } else {
                                    //imagen de colección
                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgCol", currentItem.getId()), mImage.getWidth(), mImage.getHeight()))
                                            .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", currentItem.getId()), mImage.getWidth(), mImage.getHeight())))
                                            .into(mImage);
                                }
                            } catch (Exception e) {
                                //EXCEPTION
                            }
                        });

                        // The card is shown when there is a promo title, or when there is a promo
                        // text and the section allows labels. For example, with no title, a text
                        // present and isNoLabels true, the card is GONE.
                        mPromoCard.setVisibility(currentItem.getPromoTitle() == null && (mPortada.isNoLabels() || currentItem.getPromoText() == null) ? View.GONE : View.VISIBLE);
                        // The promo title takes precedence over the promo text.
                        mPromoText.setText(currentItem.getPromoTitle() != null ? currentItem.getPromoTitle() : currentItem.getPromoText());

                        try {
                            // With a last multimedia, the description names both its title and the
                            // item name. Otherwise it uses the single-argument string with the
                            // name only.
                            itemView.setContentDescription(currentItem.getLastMultimedia() != null ? String.format(mContext.getString(R.string.accesibility_open_of), currentItem.getLastMultimedia().getTitle(), currentItem.getName()) : String.format(mContext.getString(R.string.accesibility_open), currentItem.getName()));
                        } catch (Exception e) {
                            //EXCEPTION
                        }
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {
                        //EXCEPTION
                    }
                }

                @Override
                public void onClick(View v) {
                    if (mItem != null && mContext != null) {
                        ((MainActivity) mContext).goDetail((mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getId(), (mItem.getLastMultimedia() != null ? mItem.getLastMultimedia() : mItem).getContentType(), mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getSubType() : null);
                    }
                }
            }
        }
    }

    /**
     * A cover row showing one featured item, with image, logo, description and an optional watch
     * button.
     */
    class ColeccionSuperDestacadoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTitle;
        private ImageView mImage, mLogo;
        private CardView mWatch;
        private ProgressBar mWatchProgress;
        private TextView mWatchText;
        private TextView mDescription;
        private Item mItem;

        public ColeccionSuperDestacadoViewHolder(View itemView) {
            super(itemView);
            this.mTitle = itemView.findViewById(R.id.title);
            this.mWatch = itemView.findViewById(R.id.watch);
            this.mWatchProgress = itemView.findViewById(R.id.watch_progress);
            this.mWatchText = itemView.findViewById(R.id.watch_text);
            this.mDescription = itemView.findViewById(R.id.description);
            this.mImage = itemView.findViewById(R.id.image);
            this.mLogo = itemView.findViewById(R.id.logo);
        }

        public void setData(Portada portada) {
            try {
                this.mTitle.setText(portada.getTitle() != null ? portada.getTitle() : "");

                // Without a content URL nothing is loaded, and the row shows only its title.
                if(portada.getUrlContent() != null)
                    new GetColeccionSuperDestacado().execute(portada.getUrlContent());
            } catch (Exception e) {}
        }

        class GetColeccionSuperDestacado {
            public void execute(String urlContent) {
                if (urlContent != null) {
                    // Each load gets its own worker thread. The result is handed back to the main
                    // looper because views may only be touched there.
                    ExecutorService executor = Executors.newSingleThreadExecutor();

                    executor.execute(() -> {
                        Api api = Calls.getApi(urlContent);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            try {
                                mItem = null;
                                if (api != null) {
                                    // Prefers the page's featured item. It falls back to the first
                                    // collection item, and if neither exists the row is collapsed
                                    // below.
                                    if (api.getPage().getItems().get(0).getItemDestacado() != null)
                                        mItem = api.getPage().getItems().get(0).getItemDestacado();
                                    else if (api.getPage().getItems().get(0).getCollectionItems() != null && !api.getPage().getItems().get(0).getCollectionItems().isEmpty())
                                        mItem = api.getPage().getItems().get(0).getCollectionItems().get(0);

                                    if (mItem != null) {
                                        mDescription.setText(mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getTitle() : mItem.getDescription());

                                        // Runs after the view is laid out, so getWidth() and
                                        // getHeight() give the measured size used to request a
                                        // resized image. Before layout they would be zero.
                                        mImage.post(() -> {
                                            try {
                                                if(mItem.getLastMultimedia() != null) {
                                                    RTVEAudioGlide.with(mContext)
                                                            .load(ResizerUtils.getUrlResizer(
                                                                    mContext,
                                                                    String.format(String.format("http://img.broadcaster.example/v/%s", mItem.getLastMultimedia().getId()), mItem.getId()),
                                                                    mImage.getWidth(), mImage.getHeight()))
                                                            .into(mImage);
                                                } else {
                                                    RTVEAudioGlide.with(mContext)
                                                            .load(ResizerUtils.getUrlResizer(
                                                                    mContext,
                                                                    String.format("http://img.broadcaster.example/p/%s?imgProgApi=imgBackground", mItem.getId()),
                                                                    mImage.getWidth(), mImage.getHeight()))
                                                            .into(mImage);
                                                }
                                            } catch (Exception e) {}
                                        });

                                        // Posted for the same reason as the image: the logo is
                                        // resized to its measured width.
                                        mLogo.post(() -> {
                                            try {
                                                RTVEAudioGlide.with(mContext)
                                                        .load(ResizerUtils.getUrlResizerWidth(
                                                                mContext,
                                                                String.format("http://img.broadcaster.example/p/%s?imgProgApi=logo", mItem.getId()),
                                                                mLogo.getWidth()))
                                                        .into(mLogo);
                                            } catch (Exception e) {}
                                        });

                                        try {
                                            mImage.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getTitle() : mItem.getDescription()));
                                        } catch (Exception e) {}
                                        // The holder handles clicks for both the image and the
                                        // watch button, and tells them apart by view id in
                                        // onClick.
                                        mImage.setOnClickListener(ColeccionSuperDestacadoViewHolder.this);

                                        if (mItem.getLastMultimedia() != null) {
                                            try {
                                                mWatch.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), mItem.getLastMultimedia().getTitle()));
                                            } catch (Exception e) {}
                                            mWatch.setVisibility(View.VISIBLE);
                                            // Subtype 132511 marks a trailer
                                            mWatchText.setText(mItem.getLastMultimedia().getSubType() != null && 132511 == mItem.getLastMultimedia().getSubType().getId() ? R.string.watch_trailer : R.string.watch_now);
                                            // The watch button's progress bar is always drawn full
                                            // here.
                                            mWatchProgress.setProgress(100);
                                            mWatch.setOnClickListener(ColeccionSuperDestacadoViewHolder.this);
                                        } else {
                                            // Without a last multimedia there is nothing to play,
                                            // so the watch button is hidden.
                                            mWatch.setVisibility(View.GONE);
                                        }
                                    } else {
                                        goneHolder();
                                    }
                                } else {
                                    goneHolder();
                                }
                            } catch (Exception e) {}
                        });
                    });
                }
            }
        }

        /**
         * Collapses the row to a height of one pixel instead of removing it from the adapter.
         * Positions of the other rows stay unchanged.
         */
        private void goneHolder() {
            try {
                ViewGroup.LayoutParams itemLayoutParams = itemView.getLayoutParams();
                itemLayoutParams.height = 1;
                itemView.setLayoutParams(itemLayoutParams);
            } catch (Exception e) {}
        }

        @Override
        public void onClick(View view) {
            // mItem is set only by a finished load, so clicks before then do nothing.
            if(mItem != null && mContext != null) {
                if (R.id.image == view.getId()) {
                    // The image plays the video directly only when the item is a video with a last
                    // multimedia. Any other item opens the detail screen, using the multimedia's
                    // id, type and subtype when present.
                    if (mItem.getLastMultimedia() != null && "video".equals(mItem.getContentType())) {
                        // Playback goes to the cast device when one is connected, otherwise to the
                        // local player. This cast applies to the watch button too and requires
                        // mContext to be a BaseActivity.
                        if (((BaseActivity) mContext).isCastConnected()) {
                            CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
                        } else {
                            PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
                        }
                    } else {
                        ((MainActivity) mContext).goDetail(
                                mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getId() : mItem.getId(),
                                mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getContentType() : mItem.getContentType(),
                                mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getSubType() : null);
                    }
                } else if (R.id.watch == view.getId() && mItem.getLastMultimedia() != null) {
                    if (((BaseActivity) mContext).isCastConnected()) {
                        CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
                    } else {
                        PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mItem.getLastMultimedia().getId());
                    }
                }
            }
        }
    }

    /**
     * A titled horizontal carousel of video posters that loads further pages as the user scrolls.
     */
    class VideoPosterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTitle;
        private RecyclerView mRecycler;
        private RecyclerView.OnScrollListener mListScrollListener;
        private Portada mPortada;

        private boolean isLoading;
        /**
         * lastPage is the 1-based page requested next. It is incremented before each follow-up
         * request.
         */
        private int visibleThreshold = 6, lastVisibleItem, totalItemCount, lastPage = 1;

        public VideoPosterViewHolder(View itemView) {
            super(itemView);
            this.mTitle = itemView.findViewById(R.id.title);
            this.mRecycler = itemView.findViewById(R.id.recycler);
        }

        /**
         * Tapping the title opens the full list for this row's content URL.
         */
        public void setData(Portada portada) {
            try {
                this.mPortada = portada;
                this.mTitle.setText(portada.getTitle());
                this.mTitle.setOnClickListener(this);

                // Holders are recycled across rows. Clearing the previous row's list and listener
                // and resetting lastPage keeps pages from an old Portada out of the new one.
                resetList();

                if(portada.getUrlContent() != null)
                    new GetVideoPosterItems().execute(portada.getUrlContent());
            } catch (Exception e) {}
        }

        /**
         * Undoes everything the load callback installs, so the next first-page load rebuilds it
         * for the current row.
         */
        private void resetList() {
            try {
                if (mListScrollListener != null)
                    mRecycler.removeOnScrollListener(mListScrollListener);
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++)
                        mRecycler.removeItemDecorationAt(i);
                }
                mListScrollListener = null;
                lastPage = 1;
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } catch (Exception e) {}
        }

        class GetVideoPosterItems {
            public void execute(String urlContent) {
                if (urlContent != null) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();

                    executor.execute(() -> {
                        // isLoading is raised on the worker thread and cleared on the main thread.
                        // For that whole span, scroll events do not start another page.
                        isLoading = true;
                        Api api = Calls.getApi(urlContent, lastPage);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            try {
                                isLoading = false;
                                // A page number beyond getTotalPages() means the list is
                                // exhausted. The else branch then detaches the scroll listener so
                                // no further pages are requested.
                                if (api != null && api.getPage().getTotalPages() >= lastPage) {
                                    // The layout manager, margin decoration and scroll listener
                                    // are created only on the first successful load after
                                    // resetList(). Later pages just append to the adapter.
                                    if (mRecycler.getLayoutManager() == null) {
                                        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(mLayoutManager);
                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.programas_adapter_margin)));

                                        mListScrollListener = new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                try {
                                                    totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                                    lastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                                    // Fetches the next page once the end is within
                                                    // visibleThreshold items. For example, with 20 items
                                                    // loaded and item 14 the last one visible, 20 <= 14
                                                    // + 6, so page lastPage + 1 is requested. isLoading
                                                    // stops repeat requests while a page is still in
                                                    // flight.
                                                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                                        lastPage++;
                                                        new GetVideoPosterItems().execute(urlContent);
                                                    }
                                                } catch (Exception e) {}
                                            }
                                        };
                                        mRecycler.addOnScrollListener(mListScrollListener);
                                    }

                                    // The first page becomes the backing list of a new adapter.
                                    // Later pages are appended to that same list through
                                    // addItems().
                                    if(mRecycler.getAdapter() == null) {
                                        VideoPosterAdapter adapter = new VideoPosterAdapter(api.getPage().getItems());
                                        adapter.setHasStableIds(true);
                                        mRecycler.setAdapter(adapter);
                                    } else {
                                        ((VideoPosterAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                                    }

                                    // The carousel description combines the row title, or an empty
                                    // string when there is none, with the item count of the page
                                    // just loaded.
                                    mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements,
                                            mPortada.getTitle() != null ? mPortada.getTitle() : "",
                                            String.valueOf(api.getPage().getItems().size())));

                                } else if (mListScrollListener != null) {
                                    mRecycler.removeOnScrollListener(mListScrollListener);
                                }
                            } catch (Exception e) {}
                        });
                    });
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (mPortada != null && mPortada.getUrlContent() != null)
                ((MainActivity) mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 3);
        }

        /**
         * Appends pages into the list it was created with, which is the first page's item list.
         */
        class VideoPosterAdapter extends RecyclerView.Adapter<VideoPosterAdapter.VideoPosterItemViewHolder> {
            private List<Item> mItemList;

            public VideoPosterAdapter(List<Item> list) {
                mItemList = list;
            }

            @NonNull
            @Override
            public VideoPosterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new VideoPosterItemViewHolder(inflate(R.layout.video_poster_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(@NonNull VideoPosterItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                return mItemList != null ? mItemList.size() : 0;
            }

            /**
             * A null page leaves the list unchanged.
             */
            public void addItems(List<Item> list) {
                if (list != null) {
                    mItemList.addAll(list);
                    notifyDataSetChanged();
                }
            }

            /**
             * Ids are the adapter positions. addItems() only appends, so an item already shown
             * keeps its id when a page arrives.
             */
            @Override
            public long getItemId(int position) {
                return position;
            }

            class VideoPosterItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                private Item mItem;
                private ImageView mImage;
                private View mPromoCard;
                private TextView mPromoText;

                public VideoPosterItemViewHolder(View itemView) {
                    super(itemView);
                    this.mImage = itemView.findViewById(R.id.image);
                    this.mPromoCard = itemView.findViewById(R.id.promo_card);
                    this.mPromoText = itemView.findViewById(R.id.promo_text);

                }

                /**
                 * mItem keeps the bound item so the click handler can look up its video.
                 */
                public void setData(Item item) {
                    try {
                        mItem = item;

                        // Posted so the poster is requested at the view's laid-out size.
                        mImage.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.broadcaster.example/v/%s/vertical", item.getId()), mImage.getWidth(), mImage.getHeight()))
                                        .into(mImage);
                            }catch (Exception e) {}
                        });

                        // The promo card is shown when a promo title exists. It is also shown when
                        // promo text exists and the row does not suppress labels. The label text
                        // prefers the title over the promo text.
                        mPromoCard.setVisibility(item.getPromoTitle() == null && (mPortada.isNoLabels() || item.getPromoText() == null) ? View.GONE : View.VISIBLE);
                        mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());

                        try {
                            itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getTitle()));
                        } catch (Exception e) {}
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {}
                }

                /**
                 * Se obtienen los datos del video y el programa. Si es un video asociado se carga el detalle.
                 * Se prepara el intent para el player
                 */
                @Override
                public void onClick(View view) {
                    if (mItem != null && mContext != null) {
                        // Calls.getVideo and Calls.getProgram are run on a new thread, off the
                        // main thread. Nothing happens if the video lookup returns null.
                        new Thread(() -> {
                            try {
                                Item FilteredVideoOtt = Calls.getVideo(mItem.getId());
                                if (FilteredVideoOtt != null) {
                                    // Subtype 130734 marks an associated video
                                    if (FilteredVideoOtt.getSubType() != null && 130734 == FilteredVideoOtt.getSubType().getId()) {
                                        new Handler(Looper.getMainLooper()).post(() -> {
                                            try {
                                                ((MainActivity) mContext).goDetail(FilteredVideoOtt.getId(), "video", FilteredVideoOtt.getSubType());
                                            } catch (Exception e) {}
                                        });
                                    } else {
                                        // The program of the video is looked up so the player gets
                                        // both the program and the video.
                                        Item FilteredProgramOtt = Calls.getProgram(FilteredVideoOtt.getProgramIdByProgramRef());
                                        if (((BaseActivity) mContext).isCastConnected()) {
                                            CastLauncherUtils.prepareOttAndLaunchVodVideo(mContext, FilteredProgramOtt, null, FilteredVideoOtt, 0);
                                        } else {
                                            PlayerLauncherUtils.prepareOttAndLaunchVodVideo(mContext, FilteredProgramOtt, null, null, null, -1, FilteredVideoOtt);
                                        }
                                    }
                                }
                            } catch (Exception e) {}
                        }).start();
                    }
                }
            }
        }
    }

    class ProgramasViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Number of items from the end at which the next page is requested.
         */
        private int visibleThreshold = 6;
        private int lastVisibleItem, totalItemCount;
        private boolean isLoading;
        /**
         * Page numbers start at 1. Each bind resets this to 1 through resetList.
         */
        private int lastPage = 1;
        private TextView mTitle;
        private RecyclerView mRecycler;
        private RecyclerView.OnScrollListener mListScrollListener;
        private Portada mPortada;

        public ProgramasViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mRecycler = itemView.findViewById(R.id.recycler);
        }

        public void setData(Portada item) {
            try {
                mPortada = item;
                mTitle.setText(item.getTitle());
                mTitle.setOnClickListener(this);
                // Holders are recycled, so the previous row's listener, decorations, adapter and
                // layout manager are dropped before loading. This also restarts paging at page 1.
                // The null layout manager and adapter are what the fetch callback checks to decide
                // whether to rebuild them.
                resetList();
                // With no URL the row is left empty after the reset.
                if (item.getUrlContent() != null) new GetProgramas().execute(item.getUrlContent());
            } catch (Exception e) {
            }
        }

        private void resetList() {
            try {
                if (mListScrollListener != null) mRecycler.removeOnScrollListener(mListScrollListener);
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++)
                        mRecycler.removeItemDecorationAt(i);
                }
                mListScrollListener = null;
                lastPage = 1;
                // Clearing the layout manager and adapter makes the next fetch callback treat its
                // result as a first page.
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(View view) {
            if (mPortada != null && mPortada.getUrlContent() != null)
                ((MainActivity) mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 2);
        }

        class GetProgramas {

            public void execute(final String url) {
                if (url != null) {
                    // The network call runs off the main thread. Its result is posted to the main
                    // looper because the views are only changed there.
                    Executors.newSingleThreadExecutor().execute(() -> {
                        Api api;
                        // Set before the network call so scrolls that happen during the fetch do
                        // not start a parallel request.
                        isLoading = true;
                        api = Calls.getApi(url, lastPage);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                isLoading = false;
                                // Only pages up to getTotalPages are used. Once lastPage goes past
                                // the last page, or the call returns null, the scroll listener is
                                // removed so no further pages are requested.
                                if (api != null && api.getPage().getTotalPages() >= lastPage) {
                                    // A null layout manager means this is the first response since
                                    // resetList. The layout manager, margin decoration and scroll
                                    // listener are therefore set up only once per bind.
                                    if (mRecycler.getLayoutManager() == null) {
                                        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(wrapContentLinearLayoutManager);
                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.programas_adapter_margin)));
                                        // Loads the next page when the end of the list comes near
                                        mListScrollListener = new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                                try {
                                                    totalItemCount = mRecycler.getLayoutManager().getItemCount();
                                                    lastVisibleItem = ((WrapContentLinearLayoutManager) mRecycler.getLayoutManager()).findLastVisibleItemPosition();
                                                    // Loads the next page once the last visible position
                                                    // comes within visibleThreshold of the end. For
                                                    // example, with 20 items loaded and position 14 the
                                                    // last visible, 14 + 6 = 20 >= 20, so page 2 is
                                                    // requested. The isLoading check stops scroll events
                                                    // from firing another request while one is still
                                                    // running.
                                                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                                        // lastPage is raised before the request starts,
                                                        // because the background task reads lastPage when it
                                                        // calls Calls.getApi.
                                                        lastPage++;
                                                        new GetProgramas().execute(url);
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        };
                                        mRecycler.addOnScrollListener(mListScrollListener);
                                    }
                                    // The first page creates the adapter. Later pages append to
                                    // it, so the carousel keeps growing.
                                    if (mRecycler.getAdapter() == null) {
                                        ProgramasItemAdapter programasItemAdapter = new ProgramasItemAdapter(api.getPage().getItems());
                                        programasItemAdapter.setHasStableIds(true);
                                        mRecycler.setAdapter(programasItemAdapter);
                                    } else {
                                        ((ProgramasItemAdapter) mRecycler.getAdapter()).addItems(api.getPage().getItems());
                                    }
                                    // The count in the description is the size of the page just
                                    // received.
                                    mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, mPortada.getTitle() != null ? mPortada.getTitle() : "", String.valueOf(api.getPage().getItems().size())));
                                } else {
                                    if (mListScrollListener != null)
                                        mRecycler.removeOnScrollListener(mListScrollListener);
                                }
                            } catch (Exception e) {
                            }
                        });
                    });
                }
            }
        }

        class ProgramasItemAdapter extends RecyclerView.Adapter<ProgramasItemAdapter.ProgramasItemViewHolder> {

            private List<Item> mItemList;

            public ProgramasItemAdapter(List<Item> itemList) {
                mItemList = itemList;
            }

            @NonNull
            @Override
            public ProgramasItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ProgramasItemViewHolder(inflate(R.layout.programas_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(@NonNull ProgramasItemViewHolder holder, int position) {
                final Item item = mItemList.get(position);
                holder.setData(item);
            }

            @Override
            public int getItemCount() {
                // A null list is shown as an empty carousel.
                return mItemList != null ? mItemList.size() : 0;
            }

            public void addItems(List<Item> itemList) {
                if (itemList != null) {
                    // Appends to the same list given to the constructor, so that list must accept
                    // additions. A null page list is ignored.
                    mItemList.addAll(itemList);
                    notifyDataSetChanged();
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            class ProgramasItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private Item mItem;
                private ImageView mImage;
                private View mPromoCard;
                private TextView mPromoText;

                public ProgramasItemViewHolder(View view) {
                    super(view);
                    mImage = view.findViewById(R.id.image);
                    mPromoCard = view.findViewById(R.id.promo_card);
                    mPromoText = view.findViewById(R.id.promo_text);
                }

                public void setData(Item item) {
                    try {
                        mItem = item;

                        // Posted so the image view has been laid out and getWidth/getHeight give
                        // the size passed to the resizer.
                        mImage.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgPoster", item.getId()), mImage.getWidth(), mImage.getHeight()))
                                        .into(mImage);
                            } catch (Exception e) {
                            }
                        });
                        // A promo title always shows the card. Promo text alone shows it only when
                        // the portada allows labels. The text prefers the title over the promo
                        // text.
                        mPromoCard.setVisibility(item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE);
                        mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());
                        itemView.setOnClickListener(this);
                        itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getTitle()));
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onClick(View view) {
                    // Navigation needs both a bound item and a context.
                    if (mItem != null && mContext != null)
                        ((MainActivity) mContext).goDetail(mItem.getId(), "programa", null);
                }
            }
        }
    }

    class ColeccionCuadradoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTitle;
        private RecyclerView mRecycler;
        private Portada mPortada;

        public ColeccionCuadradoViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mRecycler = itemView.findViewById(R.id.recycler);
        }

        public void setData(Portada item, int position) {
            try {
                mPortada = item;
                mTitle.setText(item.getTitle());
                // The title is hidden on the first row, and on the second row when
                // mSetDestacadoLogo is set.
                mTitle.setVisibility(position == 0 ? View.GONE : (1 == position && mSetDestacadoLogo) ? View.GONE : View.VISIBLE);
                mTitle.setOnClickListener(this);
                resetList();
                if (item.getUrlContent() != null)
                    new GetColeccionCuadrado().execute(item.getUrlContent());
            } catch (Exception e) {
            }
        }

        private void resetList() {
            try {
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++)
                        mRecycler.removeItemDecorationAt(i);
                }
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } catch (Exception e) {
            }
        }

        // Collapses the row when there is nothing to show
        private void goneHolder() {
            try {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // The row is shrunk to 1 pixel tall rather than removed from the outer adapter.
                layoutParams.height = 1;
                itemView.setLayoutParams(layoutParams);
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(View view) {
            if (mPortada != null && mPortada.getTitle() != null && mPortada.getUrlContent() != null)
                ((MainActivity) mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 6);
        }

        class GetColeccionCuadrado {

            public void execute(final String url) {
                if (url != null) {
                    Executors.newSingleThreadExecutor().execute(() -> {
                        Api api;
                        // This call takes no page number, so the square collection shows a single
                        // page and has no scroll listener.
                        api = Calls.getApi(url);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                List<Item> listItems = new ArrayList<>();
                                // Only the first item of the page is read, and its collection must
                                // be non-empty, otherwise the row collapses. If the page has no
                                // items, get(0) throws and the catch below ends the callback, so
                                // the row stays empty without collapsing.
                                if (api != null && api.getPage().getItems().get(0).getCollectionItems() != null && !api.getPage().getItems().get(0).getCollectionItems().isEmpty()) {
                                    // The featured item, when present, is placed ahead of the
                                    // collection items.
                                    if (api.getPage().getItems().get(0).getItemDestacado() != null)
                                        listItems.add(api.getPage().getItems().get(0).getItemDestacado());
                                    listItems.addAll(api.getPage().getItems().get(0).getCollectionItems());
                                    if (!listItems.isEmpty()) {
                                        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(wrapContentLinearLayoutManager);
                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_cuadrado_adapter_margin)));
                                        ColeccionCuadradoItemAdapter coleccionCuadradoItemAdapter = new ColeccionCuadradoItemAdapter(listItems);
                                        coleccionCuadradoItemAdapter.setHasStableIds(true);
                                        mRecycler.setAdapter(coleccionCuadradoItemAdapter);
                                        mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, mPortada.getTitle() != null ? mPortada.getTitle() : "", String.valueOf(listItems.size())));
                                    } else goneHolder();
                                } else goneHolder();
                            } catch (Exception e) {
                            }
                        });
                    });
                }
            }
        }

        class ColeccionCuadradoItemAdapter extends RecyclerView.Adapter<ColeccionCuadradoItemAdapter.ColeccionCuadradoItemViewHolder> {

            private List<Item> mItemList;

            public ColeccionCuadradoItemAdapter(List<Item> itemList) {
                mItemList = itemList;
            }

            @NonNull
            @Override
            public ColeccionCuadradoItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ColeccionCuadradoItemViewHolder(inflate(R.layout.coleccion_cuadrado_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(@NonNull ColeccionCuadradoItemViewHolder holder, int position) {
                final Item item = mItemList.get(position);
                holder.setData(item);
            }

            @Override
            public int getItemCount() {
                return mItemList != null ? mItemList.size() : 0;
            }

            public void addItems(List<Item> itemList) {
                if (itemList != null) {
                    mItemList.addAll(itemList);
                    notifyDataSetChanged();
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            class ColeccionCuadradoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private Item mItem;
                private ImageView mImage;
                private TextView mTitle;
                private View mPromoCard;
                private TextView mPromoText;
                private ImageView mMultimediaIcon;

                public ColeccionCuadradoItemViewHolder(View view) {
                    super(view);
                    mImage = view.findViewById(R.id.image);
                    mTitle = view.findViewById(R.id.title);
                    mPromoCard = view.findViewById(R.id.promo_card);
                    mPromoText = view.findViewById(R.id.promo_text);
                    mMultimediaIcon = view.findViewById(R.id.multimedia_icon);
                }

                public void setData(Item item) {
                    try {
                        mItem = item;

                        // Items with a last multimedia show that episode's square image, title,
                        // promo and play icon. Otherwise the row shows the program's background
                        // image and name, without the icon.
                        if (item.getLastMultimedia() != null) {
                            mImage.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext)
                                            .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/a/%s/square", mItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))
                                            .into(mImage);
                                } catch (Exception e) {
                                }
                            });
                            mTitle.setText(item.getLastMultimedia().getTitle() != null ? item.getLastMultimedia().getTitle() : "");
                            mPromoCard.setVisibility(item.getLastMultimedia().getPromoTitle() != null || (!mPortada.isNoLabels() && item.getLastMultimedia().getPromoText() != null) ? View.VISIBLE : View.GONE);
                            mPromoText.setText(item.getLastMultimedia().getPromoTitle() != null ? item.getLastMultimedia().getPromoTitle() : item.getLastMultimedia().getPromoText());
                            // "video".equals also handles a null content type, which gets the
                            // audio icon like any other value.
                            mMultimediaIcon.setImageResource("video".equals(item.getLastMultimedia().getContentType()) ? R.drawable.search_video_play_icon : R.drawable.icono_play_audio);
                            mMultimediaIcon.setVisibility(View.VISIBLE);
                        } else {
                            mImage.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext)
                                            .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", mItem.getId()), mImage.getWidth(), mImage.getHeight()))
                                            .into(mImage);
                                } catch (Exception e) {
                                }
                            });
                            mTitle.setText(item.getName() != null ? item.getName() : "");
                            mPromoCard.setVisibility(item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE);
                            mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());
                            mMultimediaIcon.setVisibility(View.GONE);
                        }
                        // Kept in its own try so a failure while building the description still
                        // lets the click listener below be set.
                        try {
                            itemView.setContentDescription(item.getLastMultimedia() != null ? String.format(mContext.getString(R.string.accesibility_play), item.getLastMultimedia().getTitle()) : String.format(mContext.getString(R.string.accesibility_open), item.getName()));
                        } catch (Exception e) {
                        }
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onClick(View view) {
                    if (mItem != null && mContext != null) {
                        if (mItem.getLastMultimedia() != null) {
                            // When a cast session is connected, playback goes to the cast device
                            // and the screen stays put. Otherwise playback starts locally and the
                            // program page opens.
                            if (((BaseActivity) mContext).isCastConnected())
                                CastLauncherUtils.launchVodAudio(mContext, mItem.getLastMultimedia());
                            else {
                                PlayerLauncherUtils.launchVodAudio(mContext, mItem.getLastMultimedia(), null, false, false);
                                ((MainActivity) mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
                            }
                        } else {
                            ((MainActivity) mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
                        }
                    }
                }
            }
        }
    }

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
                                PlayerLauncherUtils.launchLiveAudio(mContext, mItem, false, false);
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

    /**********************************************************************************************/
    /***************************************  LISTA NORMAL  ***************************************/
    /**********************************************************************************************/

    class ColeccionCuadradoPeqViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Read by the nested item holders (isNoLabels, title), so it is assigned before the fetch
         * that creates them.
         */
        private Portada mPortada;

        private TextView mTitle;
        private RecyclerView mRecycler;

        public ColeccionCuadradoPeqViewHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.title);
            mRecycler = itemView.findViewById(R.id.recycler);
        }

        public void setData(Portada portada) {
            // Any failure while binding leaves the row as it was, with no fetch started.
            try {
                mPortada = portada;

                mTitle.setText(portada.getTitle());
                mTitle.setOnClickListener(this);

                // Clears the nested list before the new fetch so a recycled holder does not show
                // the previous section's carousel while the request runs.
                resetList();

                if (portada.getUrlContent() != null){
                    new GetColeccionCuadradoPeq().execute(portada.getUrlContent());
                }
            } catch (Exception e) {
            }
        }

        // Vaciar los datos
        private void resetList() {
            try {
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                        mRecycler.removeItemDecorationAt(i);
                    }
                }
                // The layout manager and adapter are set again only after a successful fetch.
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } catch (Exception e) {
            }
        }

        // OcultarHolder
        private void goneHolder() {
            // Collapses the row to a 1-pixel height rather than removing it from this adapter, so
            // the positions of the other sections do not shift.
            try {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = 1;
                itemView.setLayoutParams(params);
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(View view) {
            // Needs both title and content URL. The last argument differs by row type: 6 here, 5
            // for the audio rows.
            if(mPortada != null && mPortada.getTitle() != null && mPortada.getUrlContent() != null) {
                ((MainActivity)mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 6);
            }
        }

        class GetColeccionCuadradoPeq {

            public void execute(String url) {
                if(url != null) {
                    // Each call creates its own single-thread executor. The network call runs off
                    // the main thread, and the result is posted back to the main looper because
                    // views may only be touched there.
                    Executor executor = Executors.newSingleThreadExecutor();

                    executor.execute(() -> {

                        Api api = Calls.getApi(url);

                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                List<Item> itemList = new ArrayList<>();

                                // Only the first item of the page is read. Its collection items
                                // must be non-null and non-empty, otherwise the row collapses. The
                                // featured item, when present, goes first, so one featured item
                                // plus 4 collection items gives 5 entries, and the content
                                // description reports 5.
                                if (api != null && api.getPage().getItems().get(0).getCollectionItems() != null
                                        && !api.getPage().getItems().get(0).getCollectionItems().isEmpty()) {
                                    if (api.getPage().getItems().get(0).getItemDestacado() != null) {
                                        itemList.add(api.getPage().getItems().get(0).getItemDestacado());
                                    }

                                    itemList.addAll(api.getPage().getItems().get(0).getCollectionItems());

                                    if (!itemList.isEmpty()) {
                                        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                                        mRecycler.setLayoutManager(linearLayoutManager);

                                        mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_cuadrado_peq_adapter_margin)));

                                        ColeccionCuadradoPeqItemAdapter adapter = new ColeccionCuadradoPeqItemAdapter(itemList);
                                        adapter.setHasStableIds(true);
                                        mRecycler.setAdapter(adapter);

                                        mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, (mPortada.getTitle() != null ? mPortada.getTitle() : ""), String.valueOf(itemList.size())));
                                    } else {
                                        goneHolder();
                                    }
                                } else {
                                    goneHolder();
                                }
                            } catch (Exception e) {
                            }
                        });
                    });
                }
            }
        }

        class ColeccionCuadradoPeqItemAdapter extends RecyclerView.Adapter<ColeccionCuadradoPeqItemAdapter.ColeccionCuadradoPeqItemViewHolder> {

            private List<Item> mItemList;

            public ColeccionCuadradoPeqItemAdapter(List<Item> itemList) {
                mItemList = itemList;
            }

            @Override
            public ColeccionCuadradoPeqItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ColeccionCuadradoPeqItemViewHolder(PortadaAdapter.this.inflate(R.layout.coleccion_cuadrado_peq_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(ColeccionCuadradoPeqItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                // A null list counts as zero items.
                return (mItemList != null ? mItemList.size() : 0);
            }

            /**
             * A null list is ignored. Otherwise the items are appended and the whole list is
             * redrawn.
             */
            public void addItems(List<Item> itemList) {
                if(itemList != null) {
                    mItemList.addAll(itemList);
                    notifyDataSetChanged();
                }
            }

            /**
             * Ids equal positions. This matches setHasStableIds(true) as long as items are only
             * appended, which is what addItems does.
             */
            @Override
            public long getItemId(int position) {
                return position;
            }

            class ColeccionCuadradoPeqItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private Item mItem;

                private ImageView mImage;
                private TextView mTitle;
                private View mPromoCard;
                private TextView mPromoText;

                public ColeccionCuadradoPeqItemViewHolder(View itemView) {
                    super(itemView);

                    mImage = itemView.findViewById(R.id.image);
                    mTitle = itemView.findViewById(R.id.title);
                    mPromoCard = itemView.findViewById(R.id.promo_card);
                    mPromoText = itemView.findViewById(R.id.promo_text);
                }

                public void setData(Item item) {
                    try {
                        mItem = item;

                        // Items with last multimedia show that audio's image, title and promo
                        // fields; the rest show the item's own image, name and promo fields.
                        if (item.getLastMultimedia() != null) {
                            // Deferred with post so the image view has been laid out and
                            // getWidth/getHeight give real sizes for the resized image URL instead
                            // of zero.
                            mImage.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext)
                                            .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/a/%s/square", mItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))
                                            .into(mImage);
                                } catch (Exception e) {
                                }
                            });
                            mTitle.setText(item.getLastMultimedia().getTitle() != null ? item.getLastMultimedia().getTitle() : "");
                            // PromoLabels
                            mPromoCard.setVisibility((item.getLastMultimedia().getPromoTitle() != null || (!mPortada.isNoLabels() && item.getLastMultimedia().getPromoText() != null) ? View.VISIBLE : View.GONE));
                            mPromoText.setText(item.getLastMultimedia().getPromoTitle() != null ? item.getLastMultimedia().getPromoTitle() : item.getLastMultimedia().getPromoText());
                        } else {
                            mImage.post(() -> {
                                try {
                                    RTVEAudioGlide.with(mContext)
                                            .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/p/%s?imgProgApi=imgBackground", mItem.getId()), mImage.getWidth(), mImage.getHeight()))
                                            .into(mImage);
                                } catch (Exception e) {
                                }
                            });
                            mTitle.setText(item.getName() != null ? item.getName() : "");
                            // PromoLabels
                            mPromoCard.setVisibility((item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE));
                            mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());
                        }


                        try {
                            // Announces "play" for items with multimedia and "open" for the rest.
                            // A formatting failure here still lets the click listener below be
                            // set.
                            itemView.setContentDescription((item.getLastMultimedia() != null ? String.format(mContext.getString(R.string.accesibility_play), item.getLastMultimedia().getTitle()) : String.format(mContext.getString(R.string.accesibility_open), item.getName())));
                        } catch (Exception e) {
                        }
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onClick(View view) {
                    if (mItem != null && mContext != null) {
                        if (mItem.getLastMultimedia() != null) {
                            // With a cast session, the audio is only sent to the cast device.
                            // Otherwise it plays locally and the program page is opened as well.
                            if (((BaseActivity)mContext).isCastConnected()) {
                                CastLauncherUtils.launchVodAudio(mContext, mItem.getLastMultimedia());
                            } else {
                                PlayerLauncherUtils.launchVodAudio(mContext, mItem.getLastMultimedia(), null, false, false);
                                ((MainActivity)mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
                            }
                        } else {
                            ((MainActivity)mContext).goProgramaRadioFragment(mItem.getId(), "programa", mItem.getSubType());
                        }
                    }
                }
            }
        }
    }

    class AudiosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Portada mPortada;

        private TextView mTitle;
        private RecyclerView mRecycler;

        public AudiosViewHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.title);
            mRecycler = itemView.findViewById(R.id.recycler);
        }

        public void setData(Portada portada, int position) {
            try {
                mPortada = portada;

                mTitle.setText(portada.getTitle());
                // Destacado logo
                mTitle.setVisibility(position != 0 && !(1 == position && mSetDestacadoLogo) ? View.VISIBLE : View.GONE);
                mTitle.setOnClickListener(this);

                // Clears the nested list before the new fetch so a recycled holder does not show
                // the previous section's carousel while the request runs.
                resetList();

                if (portada.getUrlContent() != null){
                    new GetAudios().execute(portada.getUrlContent());
                }
            } catch (Exception e) {
            }
        }

        // Vaciar los datos
        private void resetList() {
            try {
                if (mRecycler.getItemDecorationCount() != 0) {
                    for (int i = 0; i < mRecycler.getItemDecorationCount(); i++) {
                        mRecycler.removeItemDecorationAt(i);
                    }
                }
                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(View view) {
            if(mPortada != null && mPortada.getTitle() != null && mPortada.getUrlContent() != null) {
                ((MainActivity)mContext).goViewAllFragment(mPortada.getTitle(), mPortada.getUrlContent(), 5);
            }
        }

        class GetAudios {

            public void execute(String url) {
                if(url != null) {
                    // The network call runs on a fresh background executor, and the views are
                    // updated only from the main looper.
                    Executor executor = Executors.newSingleThreadExecutor();

                    executor.execute(() -> {

                        Api api = Calls.getApi(url);

                        new Handler(Looper.getMainLooper()).post(() -> {
                            if(api != null) {
                                try {
                                    WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                                    mRecycler.setLayoutManager(linearLayoutManager);

                                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.audios_adapter_margin)));

                                    // All page items are used as they are. This row is never
                                    // collapsed, so an empty page gives an empty carousel and a
                                    // null api leaves the row blank.
                                    AudiosViewHolder.AudiosItemAdapter adapter = new AudiosViewHolder.AudiosItemAdapter(api.getPage().getItems());
                                    adapter.setHasStableIds(true);
                                    mRecycler.setAdapter(adapter);

                                    mTitle.setContentDescription(mContext.getString(R.string.accesibility_carousel_of_list_of_elements, (mPortada.getTitle() != null ? mPortada.getTitle() : ""), String.valueOf(api.getPage().getItems().size())));
                                } catch (Exception e) {
                                }
                            }
                        });
                    });
                }
            }
        }

        class AudiosItemAdapter extends RecyclerView.Adapter<AudiosViewHolder.AudiosItemAdapter.AudioItemViewHolder> {

            private List<Item> mItemList;

            public AudiosItemAdapter(List<Item> itemList) {
                mItemList = itemList;
            }

            @Override
            public AudiosViewHolder.AudiosItemAdapter.AudioItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new AudiosViewHolder.AudiosItemAdapter.AudioItemViewHolder(PortadaAdapter.this.inflate(R.layout.audio_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(AudiosViewHolder.AudiosItemAdapter.AudioItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                return (mItemList != null ? mItemList.size() : 0);
            }

            public void addItems(List<Item> itemList) {
                if(itemList != null) {
                    mItemList.addAll(itemList);
                    notifyDataSetChanged();
                }
            }

            /**
             * Ids equal positions, so appending items leaves existing ids unchanged.
             */
            @Override
            public long getItemId(int position) {
                return position;
            }

            class AudioItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private Item mItem;

                private ImageView mImage;
                private TextView mTitle;
                private View mPromoCard;
                private TextView mPromoText;
                private ImageView mMultimediaIcon;

                public AudioItemViewHolder(View itemView) {
                    super(itemView);

                    mImage = itemView.findViewById(R.id.image);
                    mTitle = itemView.findViewById(R.id.title);
                    mPromoCard = itemView.findViewById(R.id.promo_card);
                    mPromoText = itemView.findViewById(R.id.promo_text);
                    mMultimediaIcon = itemView.findViewById(R.id.multimedia_icon);
                }

                public void setData(Item item) {
                    try {
                        mItem = item;

                        // Deferred with post so the image view has width and height before the
                        // resized URL is built.
                        mImage.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext)
                                        .load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.sytenex.es/a/%s/square", mItem.getId()), mImage.getWidth(), mImage.getHeight()))
                                        .into(mImage);
                            } catch (Exception e) {
                            }
                        });
                        // Only the content type "video" gets the video icon; every other type,
                        // including null, gets the audio icon.
                        mMultimediaIcon.setImageResource("video".equals(item.getContentType()) ? R.drawable.search_video_play_icon : R.drawable.icono_play_audio);
                        mTitle.setText(item.getTitle());
                        // PromoLabels
                        mPromoCard.setVisibility((item.getPromoTitle() != null || (!mPortada.isNoLabels() && item.getPromoText() != null) ? View.VISIBLE : View.GONE));
                        mPromoText.setText(item.getPromoTitle() != null ? item.getPromoTitle() : item.getPromoText());

                        try {
                            // An empty string replaces the program title when program info is
                            // missing.
                            itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open_of), item.getTitle(), (item.getProgramInfo() != null ? item.getProgramInfo().getTitle() : "")));
                        } catch (Exception e) {
                        }
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onClick(View view) {
                    if (mItem != null && mContext != null) {
                        // With a cast session, only the cast device plays. Otherwise the whole
                        // list is passed along with the chosen item, and the program page is
                        // opened by its program reference id.
                        if (((BaseActivity)mContext).isCastConnected()) {
                            CastLauncherUtils.launchVodAudio(mContext, mItem);
                        } else {
                            PlayerLauncherUtils.launchVodAudio(mContext, mItem, mItemList, false, false);
                            ((MainActivity)mContext).goProgramaRadioFragment(mItem.getProgramIdByProgramRef(), "programa", mItem.getSubType());
                        }
                    }
                }
            }
        }
    }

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
                                            PlayerLauncherUtils.launchLiveAudio(mContext, item, false, false);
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
         * Favourites are read page by page from 1 until Calls.myFavorites returns null or the
         * last page it reports has been read. For example, pages 1 and 2 are returned and page 3
         * gives null.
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
                        } while (api != null && pag <= api.getPage().getTotalPages());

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

    /**
     * Row that shows a horizontal list of link items. When the links are null or empty, the
     * recycler is left as it was.
     */
    class LinksViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView mRecycler;

        public LinksViewHolder(View view) {
            super(view);
            mRecycler = view.findViewById(R.id.recycler);
        }

        public void setData(Portada portada) {
            try {
                if(portada.getLinks() != null && !portada.getLinks().isEmpty()) {
                    WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(
                            mContext, LinearLayoutManager.HORIZONTAL, false);
                    mRecycler.setLayoutManager(layoutManager);
                    while (mRecycler.getItemDecorationCount() > 0)
                        mRecycler.removeItemDecorationAt(0);
                    mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.links_adapter_margin)));

                    LinksItemAdapter linksAdapter = new LinksItemAdapter(portada.getLinks());
                    // Must be called before setAdapter. RecyclerView throws IllegalStateException
                    // if stable ids change once the adapter has observers.
                    linksAdapter.setHasStableIds(true);
                    mRecycler.setAdapter(linksAdapter);
                }
            } catch (Exception exception) { }
        }

        class LinksItemAdapter extends RecyclerView.Adapter<LinksItemAdapter.LinksItemViewHolder> {
            private List<Item> mApiItems;

            public LinksItemAdapter(List<Item> items) {
                mApiItems = items;
            }

            @Override
            public LinksItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                return new LinksItemViewHolder(inflate(R.layout.links_item_viewholder, viewGroup));
            }

            @Override
            public void onBindViewHolder(LinksItemViewHolder holder, int i) {
                holder.setData(mApiItems.get(i), i);
            }

            @Override
            public int getItemCount() {
                // A null list counts as empty, so the row draws nothing instead of throwing.
                return mApiItems != null ? mApiItems.size() : 0;
            }

            @Override
            public long getItemId(int position) {
                // The position is the id. Ids stay stable only while the link list is not
                // reordered or changed in place.
                return position;
            }

            class LinksItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                private Item mItem;

                private TextView mTitle;
                private ImageView mImage;
                private View mContainer;

                public LinksItemViewHolder(View view) {
                    super(view);
                    mTitle = view.findViewById(R.id.title);
                    mImage = view.findViewById(R.id.image);
                    mContainer = view.findViewById(R.id.container);
                }

                public void setData(Item item, int position) {
                    try {
                        mItem = item;

                        // A null title is shown as an empty string.
                        mTitle.setText(item.getTitle() != null ? item.getTitle() : "");

                        // The image load is deferred until the view has been posted, so Glide gets
                        // a laid-out target.
                        mImage.post(() -> {
                            try {
                                RTVEAudioGlide.with(mContext).load(item.getImage()).into(mImage);
                            } catch (Exception ex) {
                            }
                        });

                        try {
                            itemView.setContentDescription(String.format(mContext.getString(R.string.accesibility_open), item.getTitle()));
                        } catch (Exception ex) {
                        }

                        // The gradient repeats every 6 items. Position 7 uses entry 1, and
                        // position 12 uses entry 0.
                        mContainer.setBackgroundResource(Constants.LINKS_GRADIENT_RESOURCES.get(position % 6));

                        itemView.setOnClickListener(this);
                    } catch (Exception exception) { }
                }

                @Override
                public void onClick(View v) {
                    try {
                        // The click does nothing unless the type, url and context are all
                        // non-null.
                        if (mItem != null && mItem.getTipo() != null && mItem.getUrl() != null && mContext != null)
                            switch (mItem.getTipo()) {
                                case "collection":
                                    ((MainActivity) mContext).goViewAllFragment(mItem.getTitle(), mItem.getUrl(), 6);

                                    break;
                                case "portadaPlay":
                                    ((MainActivity) mContext).goSubPortadaFragment(mItem.getTitle(), mItem.getUrl(), null, false);

                                    break;
                                case "enlaceExterno":
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(mItem.getUrl()));
                                    mContext.startActivity(intent);

                                    break;
                                case "videoPlay":
                                case "programaPlay":
                                case "audioPlay":
                                    // The api call runs off the main thread. Navigation is then
                                    // posted back to the main looper.
                                    Executors.newSingleThreadExecutor().execute(() -> {
                                        final Api api = Calls.getApi(mItem.getUrl());

                                        if (api != null)
                                            new Handler(Looper.getMainLooper()).post(() -> {
                                                try {
                                                    // Only the first item of the page is used. An empty
                                                    // page throws, the exception is caught, and nothing
                                                    // opens.
                                                    if (mItem.getTipo().equals("audioPlay"))
                                                        ((MainActivity) mContext).goProgramaRadioFragment(((Item) api.getPage().getItems().get(0)).getProgramIdByProgramRef(), "programa", ((Item) api.getPage().getItems().get(0)).getSubType());
                                                    else
                                                        ((MainActivity) mContext).goDetail(((Item) api.getPage().getItems().get(0)).getId(), ((Item) api.getPage().getItems().get(0)).getContentType(), ((Item) api.getPage().getItems().get(0)).getSubType());
                                                } catch (Exception exception) {
                                                }
                                            });
                                    });

                                    break;
                                default:
                                    break;
                            }
                    } catch (Exception exception) { }
                }
            }
        }
    }

    /**
     * Featured collection row for tablets. It can play a muted preview that repeats a limited
     * number of times.
     */
    class ColeccionDestacadoTabletViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Player.Listener {
        private ImageView mBgImg, mLogoImg, mPlayLogo;
        public ImageView mIconPlayerPrev;
        private TextView mTitle, mWatchText;
        private CardView mWatch;
        private ProgressBar mWatchProgress;
        private View mMenu;

        private RecyclerView mRecycler;
        public CardView mPromoCard;
        private StyledPlayerView mPlayerView;
        public TextView mPromoText;

        private Portada mPortada;
        private Item mDestacado;
        private SparkGetPreviewsResponseItem mPrev;

        /**
         * The count starts at 1, so the preview plays twice in total: the first run plus one
         * replay.
         */
        private final int PLAYER_REPEAT_TIMES = 2;
        private ExoPlayer mPlayer;
        private int mActualPlayerRepeatTimes = 1;
        /**
         * This stays false until the first STATE_READY. While it is false, STATE_ENDED is ignored
         * and the fade-in has not run yet.
         */
        private boolean isPlayerLoaded;

        public ColeccionDestacadoTabletViewHolder(View view) {
            super(view);
            mBgImg = view.findViewById(R.id.bg_img);
            mLogoImg = view.findViewById(R.id.logo_img);
            mTitle = view.findViewById(R.id.title);
            mWatch = view.findViewById(R.id.watch);
            mWatchProgress = view.findViewById(R.id.watch_progress);
            mWatchText = view.findViewById(R.id.watch_text);
            mMenu = view.findViewById(R.id.menu);
            mRecycler = view.findViewById(R.id.recycler);
            mPlayLogo = view.findViewById(R.id.play_logo);
            mPromoCard = view.findViewById(R.id.promo_card);
            mPromoText = view.findViewById(R.id.promo_text);
            mPlayerView = view.findViewById(R.id.video_player_view);
            mIconPlayerPrev = view.findViewById(R.id.icon_player_prev);

            if (mPlayLogo != null) {
                // mSetDestacadoLogo is read only when the holder is built. Holders that already
                // exist keep the earlier value.
                mPlayLogo.setVisibility(mSetDestacadoLogo ? View.VISIBLE : View.GONE);
                // The plus logo is used only when the user is logged in and the stored OTT flag is
                // true. Otherwise the splash logo is used.
                mPlayLogo.setImageResource(GigyaUtils.isLogin() && PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_ott", false) ? R.drawable.rtve_play_plus_logo : R.drawable.rtve_play_splash_logo);
            }
        }

        public void setData(Portada portada) {
            try {
                mPortada = portada;

                // The previous decorations, layout manager and adapter are cleared first, so a
                // recycled holder does not show the earlier portada's list.
                resetList();

                if (portada.getUrlContent() != null)
                    new GetColeccionDestacado().execute(portada.getUrlContent());
            } catch (Exception exception) { }
        }

        private void resetList() {
            try {
                // Removed from the end so that shifting indexes skip no decoration
                if (mRecycler.getItemDecorationCount() != 0)
                    for (int i = mRecycler.getItemDecorationCount() - 1; i >= 0; i--)
                        mRecycler.removeItemDecorationAt(i);

                mRecycler.setLayoutManager(null);
                mRecycler.setAdapter(null);
            } catch (Exception exception) { }
        }

        /**
         * The row collapses to 1 pixel but stays in the adapter, so the positions of later rows do
         * not shift.
         */
        private void goneHolder() {
            try {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.height = 1;
                itemView.setLayoutParams(params);
            } catch (Exception ex) {
            }
        }

        public void configPreview() {
            try {
                // The preview starts only if all three hold: a preview exists, trailer autoplay is
                // on (the default is true), and at least 500 MB of RAM is available.
                if (mPrev != null && PreferencesManager.getBoolean("es.sytenex.playradio.autoplay_trailers", true) && DeviceUtils.getAvaliableDeviceRAMInMB(mContext) >= 500) {
                    final String prevUrl = "https://" + ((SparkGetPreviewsResponseItemCdn) mPrev.getCdns().get(0)).getHostname() + mPrev.getUrl() + "&size=640x360";

                    final Uri prevUri = Uri.parse(prevUrl);

                    // Cross-protocol redirects let the source follow http to https hops and https
                    // to http hops.
                    final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory()
                            .setUserAgent(Util.getUserAgent(mContext, mContext.getString(R.string.app_name)))
                            .setAllowCrossProtocolRedirects(true)
                            .setConnectTimeoutMs(DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS)
                            .setReadTimeoutMs(DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS))
                            .createMediaSource(MediaItem.fromUri(prevUri));


                    // The state is reset for the new player so that a replay count or loaded flag
                    // from an earlier preview does not carry over.
                    isPlayerLoaded = false;
                    mActualPlayerRepeatTimes = 1;

                    mPlayer = new ExoPlayer.Builder(mContext).build();
                    mPlayer.addListener(this);

                    // The view stays hidden until STATE_READY fades it in, so no blank frame shows
                    // while the player buffers.
                    mPlayerView.setVisibility(View.GONE);
                    mPlayerView.setUseController(false);
                    mPlayerView.setPlayer(mPlayer);
                    mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                    // The preview always starts muted.
                    mPlayer.setVolume(0);
                    mPlayer.setPlayWhenReady(true);
                    mPlayer.setMediaSource(mediaSource);
                    mPlayer.prepare();
                }
            } catch (Exception ex) {
            }
        }

        private void pausePreviewPlayer() {
            try {
                // Pausing through playWhenReady keeps the playback position. The icon switches to
                // play.
                mPlayer.setPlayWhenReady(false);
                mIconPlayerPrev.setImageResource(R.drawable.icono_play_prev);
            } catch (Exception ex) {
            }
        }

        private void playPreviewPlayer() {
            try {
                mPlayer.setPlayWhenReady(true);
                mIconPlayerPrev.setImageResource(R.drawable.icono_pause_prev);
            } catch (Exception ex) {
            }
        }

        private void resetPreviewPlayer() {
            try {
                mPlayerView.setVisibility(View.GONE);
                mIconPlayerPrev.setVisibility(View.GONE);

                isPlayerLoaded = false;

                // The player is released and then nulled. Later calls through mPlayer throw, and
                // the catch blocks swallow the exception. The preview icon click checks for null
                // first.
                mPlayer.release();
                mPlayer = null;
            } catch (Exception ex) {
            }
        }

        @Override
        public void onClick(View view) {
            if (mDestacado != null && mContext != null) {
                if (R.id.watch == view.getId()) {
                    // The preview is stopped before launching the video. The video goes to the
                    // cast device when one is connected, and to the local player otherwise.
                    resetPreviewPlayer();

                    if (mDestacado.getLastMultimedia() != null)
                        if (((BaseActivity) mContext).isCastConnected())
                            CastLauncherUtils.prepareCastToLaunchVodVideo(mContext, mDestacado.getLastMultimedia().getId());
                        else
                            PlayerLauncherUtils.prepareToLaunchVodVideo(mContext, mDestacado.getLastMultimedia().getId());
                } else if (R.id.menu == view.getId()) {
                    resetPreviewPlayer();

                    if (mDestacado.getLastMultimedia() != null)
                        new Thread(() -> {
                            try {
                                Item multimedia = (Item) Calls.getVideo(mDestacado.getLastMultimedia().getId());

                                if (multimedia != null)
                                    ((MainActivity) mContext).setVisibilityOfMultimediaMenuInclude(multimedia, true);
                            } catch (Exception ex) {
                            }
                        }).start();
                } else if (R.id.icon_player_prev == view.getId()) {
                    if (mPlayer != null) {
                        if (mPlayer.getPlayWhenReady())
                            pausePreviewPlayer();
                        else
                            playPreviewPlayer();
                    }
                } else if (view == itemView) {
                    resetPreviewPlayer();

                    // The detail opens the last multimedia when there is one, and the featured
                    // item itself otherwise. The subtype is null in the second case.
                    final Item reference = mDestacado.getLastMultimedia() != null ? mDestacado.getLastMultimedia() : mDestacado;
                    ((MainActivity) mContext).goDetail(reference.getId(), reference.getContentType(), mDestacado.getLastMultimedia() != null ? mDestacado.getLastMultimedia().getSubType() : null);
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            try {
                // Each end of playback while the count is below the limit replays from 0. For
                // example, a count of 1 becomes 2 and the preview replays. On the next end, 2 is
                // not below 2, so the player is reset.
                if (Player.STATE_ENDED == state && isPlayerLoaded) {
                    if (mActualPlayerRepeatTimes < PLAYER_REPEAT_TIMES) {
                        mActualPlayerRepeatTimes++;

                        mPlayer.seekTo(0);
                        mPlayer.setPlayWhenReady(true);
                    } else
                        resetPreviewPlayer();
                } else if (Player.STATE_READY == state && !isPlayerLoaded) {
                    isPlayerLoaded = true;
                    mPlayerView.setVisibility(View.VISIBLE);
                    mPlayerView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fadein_long));

                    // The pause icon is set but the icon stays hidden. It only matches the playing
                    // state if it is shown later.
                    mIconPlayerPrev.setVisibility(View.GONE);
                    mIconPlayerPrev.setImageResource(R.drawable.icono_pause_prev);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Any playback error removes the preview and releases the player.
            resetPreviewPlayer();
        }

        class GetColeccionDestacado {

            /**
             * Each call creates a new single-thread executor. The network call runs off the main
             * thread, and every view change is posted back to the main looper.
             */
            public void execute(String url) {
                if (url != null)
                    Executors.newSingleThreadExecutor().execute(() -> {
                        // Api
                        Api api = Calls.getApi(url);
                        // A null response hides the row instead of leaving stale content.
                        if (api != null) {
                            // Items list
                            List<Item> mItemList = new ArrayList<>();

                            // Only the first item of the page is read. Its highlighted item goes
                            // first, then its collection items, so the featured entry is always
                            // index 0.
                            if (((Item) api.getPage().getItems().get(0)).getItemDestacado() != null)
                                mItemList.add(((Item) api.getPage().getItems().get(0)).getItemDestacado());

                            if (((Item) api.getPage().getItems().get(0)).getCollectionItems() != null)
                                mItemList.addAll(((Item) api.getPage().getItems().get(0)).getCollectionItems());

                            if (!mItemList.isEmpty()) {
                                // If there is no highlighted item, the first collection item
                                // becomes the featured one instead.
                                mDestacado = mItemList.get(0);

                                // El contenido principal no hay que mostrarlo después como ítem
                                mItemList.remove(0);

                                // Views may only be touched on the main thread.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    try {
                                        // Background image
                                        mBgImg.post(() -> {
                                            // Runs via post so it executes after layout. With last
                                            // multimedia, the video image is requested at
                                            // 2560x1260. Otherwise the program "imgPortada" image
                                            // is tried at width 2560, falling back to
                                            // "imgBackground" on error.
                                            try {
                                                if (mDestacado.getLastMultimedia() != null) {
                                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWithoutLimitResizer(mContext, String.format("http://img.media.example/v/%s", mDestacado.getLastMultimedia().getId()), 2560, 1260))
                                                            .into(mBgImg);
                                                } else {
                                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.media.example/p/%s?imgProgApi=imgPortada", mDestacado.getId()), 2560))
                                                            .error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.media.example/p/%s?imgProgApi=imgBackground", mDestacado.getId()), 2560)))
                                                            .into(mBgImg);
                                                }
                                            } catch (Exception e) {
                                            }
                                        });

                                        // Logo
                                        mLogoImg.post(() -> {
                                            try {
                                                // Posted so getWidth() returns the measured width.
                                                // Before layout it would be 0.
                                                RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizerWidth(mContext, String.format("http://img.media.example/p/%s?imgProgApi=logo", mDestacado.getId()), mLogoImg.getWidth()))
                                                        .into(mLogoImg);
                                            } catch (Exception e) {
                                            }
                                        });

                                        // Promocionals
                                        mPromoCard.setVisibility((mDestacado.getPromoTitle() != null || (!mPortada.isNoLabels() && mDestacado.getPromoText() != null) ? View.VISIBLE : View.GONE));
                                        // The card shows whenever there is a promo title. A promo
                                        // text alone shows it only if the portada does not
                                        // suppress labels. The title takes precedence over the
                                        // text.
                                        mPromoText.setText(mDestacado.getPromoTitle() != null ? mDestacado.getPromoTitle() : mDestacado.getPromoText());

                                        // Title
                                        if (mDestacado.getLastMultimedia() != null) {
                                            // With a season title the text reads "<season> -
                                            // <title>", for example "Temporada 2 - Capítulo 5".
                                            // Otherwise it is just the title.
                                            mTitle.setText(mDestacado.getLastMultimedia().getSeasonTitle() != null ? mDestacado.getLastMultimedia().getSeasonTitle() + " - " + mDestacado.getLastMultimedia().getTitle() : mDestacado.getLastMultimedia().getTitle());
                                            mTitle.setVisibility(View.VISIBLE);
                                            mMenu.setVisibility(View.VISIBLE);
                                            mWatch.setVisibility(View.VISIBLE);
                                            mWatchText.setText(R.string.watch_now);
                                            // The watch button always shows a full bar here,
                                            // regardless of playback position.
                                            mWatchProgress.setProgress(100);
                                            mWatch.setOnClickListener(ColeccionDestacadoTabletViewHolder.this);
                                            mMenu.setOnClickListener(ColeccionDestacadoTabletViewHolder.this);
                                        } else {
                                            // Without last multimedia there is nothing to play, so
                                            // the title, menu and watch button are all hidden.
                                            mTitle.setVisibility(View.GONE);
                                            mMenu.setVisibility(View.GONE);
                                            mWatch.setVisibility(View.GONE);
                                        }

                                        // Recycler
                                        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                                        // The manager and margin decoration are attached only the
                                        // first time. Rebinding would otherwise stack decorations
                                        // and widen the margins on each load.
                                        if (mRecycler.getLayoutManager() == null) {
                                            mRecycler.setLayoutManager(mLayoutManager);
                                            mRecycler.addItemDecoration(new LayoutMarginDecoration(1, mContext.getResources().getDimensionPixelSize(R.dimen.coleccion_destacado_tab_layout_margin)));
                                        }
                                        ColeccionDestacadoItemAdapter mColeccionDestacadoItemAdapter = new ColeccionDestacadoItemAdapter(mItemList);
                                        // Must be called before setAdapter, because RecyclerView
                                        // rejects changing stable ids once the adapter has
                                        // observers.
                                        mColeccionDestacadoItemAdapter.setHasStableIds(true);
                                        mRecycler.setAdapter(mColeccionDestacadoItemAdapter);

                                        mIconPlayerPrev.setOnClickListener(ColeccionDestacadoTabletViewHolder.this);
                                        itemView.setOnClickListener(ColeccionDestacadoTabletViewHolder.this);
                                        try {
                                            itemView.setContentDescription(mDestacado.getLastMultimedia() != null
                                                    ? String.format(mContext.getString(R.string.accesibility_open_of), mDestacado.getLastMultimedia().getTitle(), mDestacado.getName())
                                                    : String.format(mContext.getString(R.string.accesibility_open), mDestacado.getName()));
                                        } catch (Exception e) {}

                                        // Preview
                                        configPreview();
                                    } catch (Exception e) {}
                                });
                            } else {
                                // An empty list (no highlighted item and no collection items)
                                // hides the row.
                                new Handler(Looper.getMainLooper()).post(() -> goneHolder());
                            }
                        } else {
                            new Handler(Looper.getMainLooper()).post(() -> goneHolder());
                        }
                    });
            }
        }

        /**
         * Carousel of the featured collection, excluding the item already shown in the header.
         */
        class ColeccionDestacadoItemAdapter extends RecyclerView.Adapter<ColeccionDestacadoItemAdapter.ColeccionDestacadoItemViewHolder> {
            private List<Item> mItemList;

            public ColeccionDestacadoItemAdapter(List<Item> mItemList) {
                this.mItemList = mItemList;
            }

            @NonNull
            @Override
            public ColeccionDestacadoItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ColeccionDestacadoItemViewHolder(inflate(R.layout.coleccion_destacado_item_viewholder, parent));
            }

            @Override
            public void onBindViewHolder(@NonNull ColeccionDestacadoItemViewHolder holder, int position) {
                holder.setData(mItemList.get(position));
            }

            @Override
            public int getItemCount() {
                // A null list counts as empty.
                return mItemList != null ? mItemList.size() : 0;
            }

            @Override
            public long getItemId(int position) {
                // The position is used as the id. It stays stable only because a new adapter is
                // built for every new list.
                return position;
            }

            class ColeccionDestacadoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                private ImageView mImage;
                private Item mItem;
                private View mPromoCard;
                private TextView mPromoText;

                public ColeccionDestacadoItemViewHolder(@NonNull View itemView) {
                    super(itemView);
                    mImage = itemView.findViewById(R.id.image);
                    mPromoCard = itemView.findViewById(R.id.promo_card);
                    mPromoText = itemView.findViewById(R.id.promo_text);
                }

                public void setData(Item mItem) {
                    try {
                        // Stored for onClick. The thumbnail lambda below captures the parameter,
                        // not this field.
                        this.mItem = mItem;

                        // Thumbnail
                        mImage.post(() -> {
                            // Posted so the image size is known before the resize URL is built.
                            // "programa"/"program" items use the vertical preview only when the
                            // API reports one. "video" items always try the vertical image and
                            // fall back to the plain video image on error. All other items use the
                            // program poster.
                            try {
                                if (mItem.getLastMultimedia() != null && mItem.getContentType() != null && (mItem.getContentType().equals("programa") || mItem.getContentType().equals("program")) && mItem.getLastMultimedia().getPreviews() != null && mItem.getLastMultimedia().getPreviews().getVertical() != null)
                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/v/%s/vertical", mItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight())).error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/v/%s", mItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))).into(mImage);
                                else if (mItem.getLastMultimedia() != null && mItem.getContentType() != null && mItem.getContentType().equals("video"))
                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/v/%s/vertical", mItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight())).error(RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/v/%s", mItem.getLastMultimedia().getId()), mImage.getWidth(), mImage.getHeight()))).into(mImage);
                                else
                                    RTVEAudioGlide.with(mContext).load(ResizerUtils.getUrlResizer(mContext, String.format("http://img.media.example/p/%s?imgProgApi=imgPoster", mItem.getId()), mImage.getWidth(), mImage.getHeight())).into(mImage);
                            } catch (Exception e) {}
                        });

                        // Promocionals
                        mPromoCard.setVisibility((mItem.getPromoTitle() != null || (!mPortada.isNoLabels() && mItem.getPromoText() != null) ? View.VISIBLE : View.GONE));
                        // Same rule as the header: a title always shows the card, and a text shows
                        // it only if labels are not suppressed. mPortada is the row's portada,
                        // read from the outer holder.
                        mPromoText.setText(mItem.getPromoTitle() != null ? mItem.getPromoTitle() : mItem.getPromoText());

                        // Accesibility
                        try {
                            itemView.setContentDescription(mItem.getLastMultimedia() != null
                                    ? String.format(mContext.getString(R.string.accesibility_open_of), mItem.getLastMultimedia().getTitle(), mItem.getName())
                                    : String.format(mContext.getString(R.string.accesibility_open), mItem.getName()));
                        } catch (Exception e) {}

                        // Set last, so an exception earlier in setData leaves the item without a
                        // click handler.
                        itemView.setOnClickListener(this);
                    } catch (Exception e) {}
                }

                @Override
                public void onClick(View v) {
                    // Opens the last multimedia when present, with its own content type and
                    // subtype. Otherwise it opens the item itself with no subtype. Assumes
                    // mContext is a MainActivity.
                    if (mItem != null && mContext != null) {
                        ((MainActivity) mContext).goDetail(mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getId() : mItem.getId(), mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getContentType() : mItem.getContentType(), mItem.getLastMultimedia() != null ? mItem.getLastMultimedia().getSubType() : null);
                    }
                }
            }
        }
    }

    class ColeccionDestacadoPhoneViewHolder extends RecyclerView.ViewHolder {
        private ColeccionDestacadoView mColeccionDestacadoView;
        private ImageView mPlayLogo;

        public ColeccionDestacadoPhoneViewHolder(View itemView) {
            super(itemView);

            mPlayLogo = itemView.findViewById(R.id.play_logo);
            mColeccionDestacadoView = itemView.findViewById(R.id.coleccion_destacado);

            if (mPlayLogo != null) {
                mPlayLogo.setVisibility(mSetDestacadoLogo ? View.VISIBLE : View.GONE);
                // The plus logo appears only when the user is logged in and the stored OTT flag is
                // true. Otherwise the splash logo is used, including when the preference is
                // missing.
                mPlayLogo.setImageResource(GigyaUtils.isLogin() && PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_ott", false) ? R.drawable.rtve_play_plus_logo : R.drawable.rtve_play_splash_logo);
            }
        }

        /**
         * A null URL leaves the view untouched. Any failure, including mContext not being a
         * BaseActivity, is swallowed.
         */
        public void setData(Portada mPortada) {
            try {
                if (mPortada.getUrlContent() != null)
                    mColeccionDestacadoView.setData(mPortada.getUrlContent(), ((BaseActivity) mContext).getSupportFragmentManager());
            } catch (Exception e) {}
        }

    }
}
