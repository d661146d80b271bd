package es.sytenex.playradio.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.thekhaeng.recyclerviewmargin.LayoutMarginDecoration;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.Util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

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
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> {
                        // The Madrid time is read once per load and passed to the inner adapters,
                        // so every item in the row is compared against the same instant.
                        DateTime madridDateTime = Calls.getMadridDateTime();
                        Api api = Calls.getApi(urlAllDirectos);

                        new Handler(Looper.getMainLooper()).post(() -> {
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
    }

}
