/*
 * Turns a list of Portada home-screen sections into RecyclerView rows, each with its own layout
 * and holder class. The constructor builds the adapter's own list: it may put a synthetic logo
 * entry first, then keeps only input sections whose tipo string is known. getItemViewType maps
 * each kept section to an int view type from its urlContent and tipo, and sometimes from its
 * position. onCreateViewHolder uses that int to pick a layout and holder class. onBindViewHolder
 * casts the holder back by the same int and passes it the section. Two constructor flags are
 * passed on to some holders, and refreshTypes re-binds every row of chosen view types.
 */
package es.sytenex.playradio.Adapter.Portada;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.Adapter.Portada.Holder.AudiosViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.ColeccionApaisadoViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.ColeccionCuadradoPeqViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.ColeccionCuadradoViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.ColeccionPosterViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.ColeccionSuperDestacadoViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.ColeccionSuperViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.DirectosFirstPositionViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.DirectosRadioViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.DirectosViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.FavoritosViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.LinksViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.LogoRadioViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.NowAndNextViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.ProgramasViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.RecomendacionesViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.SeguirEscuchandoViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.VideoPosterViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.VideosAudiosViewHolder;
import es.sytenex.playradio.Adapter.Portada.Holder.VideosViewHolder;
import es.sytenex.playradio.ApiObject.Estructura.Portada;
import es.sytenex.playradio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter's generic holder type is RecyclerView.ViewHolder, so each concrete holder class is
 * chosen by view type and cast back when binding.
 */
public class PortadaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to get the LayoutInflater and passed to every holder except LogoRadioViewHolder.
     */
    private Context mContext;
    /**
     * Built once in the constructor and never reassigned. Its indexes are the adapter positions,
     * so the optional logo entry shifts every section down by one.
     */
    private List<Portada> mPortadaList;
    /**
     * When true, a LogoRadio entry sits at position 0. The flag is also passed to the
     * ColeccionCuadrado, DirectosFirstPosition and Audios holders.
     */
    private boolean mSetDestacadoLogo;
    /**
     * Passed only to ColeccionPosterViewHolder.
     */
    private boolean mAddUrlLogoArteLite;

    /**
     * View type ids shared by getItemViewType, onCreateViewHolder, onBindViewHolder and
     * refreshTypes, so each one must stay distinct. TIPO_DIRECTOS_FIRST_POSITION has no matching
     * string, because it is derived from position alone.
     */
    public static final int TIPO_DIRECTOS_TV = 0;
    public static final int TIPO_SEGUIR_ESCUCHANDO = 1;
    public static final int TIPO_FAVORITOS = 2;
    public static final int TIPO_RECOMENDACIONES = 3;
    public static final int TIPO_COLECCION_POSTER = 4;
    public static final int TIPO_VIDEOS = 5;
    public static final int TIPO_COLECCION_SUPER = 6;
    public static final int TIPO_COLECCION_SUPER_DESTACADO = 7;
    public static final int TIPO_VIDEO_POSTER = 8;
    public static final int TIPO_PROGRAMAS = 9;
    public static final int TIPO_COLECCION_DESTACADO = 10;
    public static final int TIPO_DIRECTOS_16 = 11;
    public static final int TIPO_DIRECTOS_FIRST_POSITION = 12;
    public static final int TIPO_COLECCION_APAISADO = 13;
    public static final int TIPO_DIRECTOS_RADIO = 14;
    private static final int TIPO_LOGO_RADIO = 15;
    private static final int TIPO_COLECCION_CUADRADO = 16;
    private static final int TIPO_COLECCION_CUADRADO_PEQ = 17;
    private static final int TIPO_AUDIOS = 18;
    public static final int TIPO_NOW_AND_NEXT = 19;
    public static final int TIPO_LINKS = 20;
    public static final int TIPO_VIDEOS_AUDIOS = 21;

    /**
     * Matched against Portada.getTipo() with case-sensitive equals and switch, so
     * "ColeccionPoster" matches but "coleccionposter" does not. A new string must be added both to
     * the constructor filter and to the getItemViewType switch, or it is dropped or mapped to -1.
     */
    public static final String TIPO_DIRECTOS_TV_STRING = "directosTV";
    private static final String TIPO_SEGUIR_ESCUCHANDO_STRING = "seguirescuchando";
    private static final String TIPO_FAVORITOS_STRING = "favoritos";
    private static final String TIPO_RECOMENDACIONES_STRING = "recomendaciones";
    private static final String TIPO_COLECCION_POSTER_STRING = "ColeccionPoster";
    private static final String TIPO_VIDEOS_STRING = "videos";
    private static final String TIPO_COLECCION_SUPER_STRING = "ColeccionSuper";
    private static final String TIPO_COLECCION_SUPER_DESTACADO_STRING = "ColeccionSuperDestacado";
    private static final String TIPO_VIDEO_POSTER_STRING = "videoPoster";
    private static final String TIPO_PROGRAMAS_STRING = "programas";
    private static final String TIPO_COLECCION_DESTACADO_STRING = "ColeccionDestacado";
    private static final String TIPO_DIRECTOS_16_STRING = "directosTV16";
    private static final String TIPO_COLECCION_APAISADO_STRING = "ColeccionApaisado";
    public static final String TIPO_DIRECTOS_RADIO_STRING = "moduloDirectoRadio";
    private static final String TIPO_LOGO_RADIO_STRING = "LogoRadio";
    private static final String TIPO_COLECCION_CUADRADO_STRING = "ColeccionCuadrado";
    private static final String TIPO_COLECCION_CUADRADO_PEQ_STRING = "ColeccionCuadradoPeq";
    private static final String TIPO_AUDIOS_STRING = "audios";
    public static final String TIPO_NOW_AND_NEXT_STRING = "moduloNowNextCanal";
    public static final String TIPO_LINKS_STRING = "links";
    public static final String TIPO_VIDEOS_AUDIOS_STRING = "videos-audios";


    /**
     * Throws NullPointerException if portadaList is null, because the for-each loop dereferences
     * it.
     */
    public PortadaAdapter(Context context, List<Portada> portadaList, boolean setDestacadoLogo, boolean addUrlLogoArteLite) {
        mContext = context;
        // The adapter fills a new list, so the logo entry and the filtering never change the
        // caller's list. The Portada objects themselves are the same references.
        mPortadaList = new ArrayList<>();
        mSetDestacadoLogo = setDestacadoLogo;
        mAddUrlLogoArteLite = addUrlLogoArteLite;

        // The synthetic entry has only its tipo set, so its urlContent is whatever a new Portada
        // holds. getItemViewType then maps it to TIPO_LOGO_RADIO unless that urlContent matches
        // the directos path.
        if (mSetDestacadoLogo) {
            Portada logoRadioPortada = new Portada();
            logoRadioPortada.setTipo(TIPO_LOGO_RADIO_STRING);
            mPortadaList.add(0, logoRadioPortada);
        }

        // Sections with a null tipo or an unlisted tipo are dropped here. This is why
        // getItemViewType never returns -1 for an entry in this list. A section whose urlContent
        // would make it directos radio is still dropped if its tipo is unlisted. Input sections
        // with tipo "LogoRadio" are kept even when the flag is false. When the logo is prepended,
        // a "directosTV" section first in the input lands at position 1 and gets TIPO_DIRECTOS_TV,
        // not the first-position type.
        for (Portada portada : portadaList) {
            if (portada.getTipo() != null && (portada.getTipo().equals(TIPO_DIRECTOS_TV_STRING) || portada.getTipo().equals(TIPO_SEGUIR_ESCUCHANDO_STRING) ||
                    portada.getTipo().equals(TIPO_FAVORITOS_STRING) || portada.getTipo().equals(TIPO_RECOMENDACIONES_STRING)
                    || portada.getTipo().equals(TIPO_COLECCION_POSTER_STRING) || portada.getTipo().equals(TIPO_VIDEOS_STRING)
                    || portada.getTipo().equals(TIPO_COLECCION_SUPER_STRING) || portada.getTipo().equals(TIPO_COLECCION_SUPER_DESTACADO_STRING)
                    || portada.getTipo().equals(TIPO_VIDEO_POSTER_STRING) || portada.getTipo().equals(TIPO_PROGRAMAS_STRING)
                    || portada.getTipo().equals(TIPO_COLECCION_DESTACADO_STRING) || portada.getTipo().equals(TIPO_DIRECTOS_16_STRING)
                    || portada.getTipo().equals(TIPO_COLECCION_APAISADO_STRING) || portada.getTipo().equals(TIPO_LOGO_RADIO_STRING)
                    || portada.getTipo().equals(TIPO_COLECCION_CUADRADO_STRING) || portada.getTipo().equals(TIPO_COLECCION_CUADRADO_PEQ_STRING)
                    || portada.getTipo().equals(TIPO_AUDIOS_STRING) || portada.getTipo().equals(TIPO_DIRECTOS_RADIO_STRING)
                    || portada.getTipo().equals(TIPO_NOW_AND_NEXT_STRING) || portada.getTipo().equals(TIPO_LINKS_STRING)
                    || portada.getTipo().equals(TIPO_VIDEOS_AUDIOS_STRING)))
                mPortadaList.add(portada);
        }
    }

    /**
     * For each requested type, scans every position and calls notifyItemChanged on rows whose
     * computed type matches. The cost is types × items calls to getItemViewType. Repeating a type
     * in the array notifies the same rows again, and an empty array does nothing. Any exception
     * ends the remaining notifications without a trace. Passing TIPO_LOGO_RADIO re-binds nothing
     * visible, because onBindViewHolder has no case for it.
     */
    public void refreshTypes(int[] types) {
        try {
            for (int type : types)
                for (int i = 0; i < getItemCount(); i++)
                    if (getItemViewType(i) == type)
                        notifyItemChanged(i);
        }
        catch (Exception e) {
            // Nothing
        }
    }

    /**
     * Every type getItemViewType can return for a kept entry has a case here. Any other viewType,
     * such as -1, leaves viewHolder null and returns null.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            // Standard TV directos and the 16 variant share one holder and layout. The holder sees
            // which one it has only through the Portada passed at bind time.
            case TIPO_DIRECTOS_TV:
            case TIPO_DIRECTOS_16:
                viewHolder = new DirectosViewHolder(inflate(R.layout.directos_viewholder, parent), mContext);
                break;

            case TIPO_SEGUIR_ESCUCHANDO:
                viewHolder = new SeguirEscuchandoViewHolder(inflate(R.layout.seguir_escuchando_viewholder, parent), mContext);
                break;

            case TIPO_FAVORITOS:
                viewHolder = new FavoritosViewHolder(inflate(R.layout.favoritos_viewholder, parent), mContext);
                break;

            case TIPO_RECOMENDACIONES:
                viewHolder = new RecomendacionesViewHolder(inflate(R.layout.recomendaciones_viewholder, parent), mContext);
                break;

            case TIPO_COLECCION_POSTER:
                // The only holder that receives mAddUrlLogoArteLite.
                viewHolder = new ColeccionPosterViewHolder(inflate(R.layout.coleccion_poster_viewholder, parent), mContext, mAddUrlLogoArteLite);
                break;

            case TIPO_VIDEOS:
                viewHolder = new VideosViewHolder(inflate(R.layout.videos_viewholder, parent), mContext);
                break;

            case TIPO_COLECCION_SUPER:
                viewHolder = new ColeccionSuperViewHolder(inflate(R.layout.coleccion_super_viewholder, parent), mContext);
                break;

            case TIPO_COLECCION_SUPER_DESTACADO:
                viewHolder = new ColeccionSuperDestacadoViewHolder(inflate(R.layout.coleccion_super_destacado_viewholder, parent), mContext);
                break;

            case TIPO_VIDEO_POSTER:
                viewHolder = new VideoPosterViewHolder(inflate(R.layout.video_poster_viewholder, parent), mContext);
                break;

            case TIPO_PROGRAMAS:
                viewHolder = new ProgramasViewHolder(inflate(R.layout.programas_viewholder, parent), mContext);
                break;

            // Destacado and Cuadrado sections share ColeccionCuadradoViewHolder and receive the
            // logo flag. At bind time they also get their position.
            case TIPO_COLECCION_DESTACADO:
            case TIPO_COLECCION_CUADRADO:
                viewHolder = new ColeccionCuadradoViewHolder(inflate(R.layout.coleccion_cuadrado_viewholder, parent), mContext, mSetDestacadoLogo);
                break;

            // Reached only for a "directosTV" section at position 0 that has no directos radio
            // urlContent.
            case TIPO_DIRECTOS_FIRST_POSITION:
                viewHolder = new DirectosFirstPositionViewHolder(inflate(R.layout.directo_first_position_viewholder, parent), mContext, mSetDestacadoLogo);
                break;

            case TIPO_COLECCION_APAISADO:
                viewHolder = new ColeccionApaisadoViewHolder(inflate(R.layout.coleccion_apaisado_viewholder, parent), mContext);
                break;

            case TIPO_DIRECTOS_RADIO:
                viewHolder = new DirectosRadioViewHolder(inflate(R.layout.directos_radio_viewholder, parent), mContext);
                break;

            // Gets no context and has no setData call in onBindViewHolder, so its content comes
            // from the layout and holder alone.
            case TIPO_LOGO_RADIO:
                viewHolder = new LogoRadioViewHolder(inflate(R.layout.logo_radio_viewholder, parent));
                break;

            case TIPO_COLECCION_CUADRADO_PEQ:
                viewHolder = new ColeccionCuadradoPeqViewHolder(inflate(R.layout.coleccion_cuadrado_peq_viewholder, parent), mContext);
                break;

            case TIPO_AUDIOS:
                viewHolder = new AudiosViewHolder(inflate(R.layout.audios_viewholder, parent), mContext, mSetDestacadoLogo);
                break;

            case TIPO_NOW_AND_NEXT:
                viewHolder = new NowAndNextViewHolder(inflate(R.layout.now_and_next_viewholder, parent), mContext);
                break;

            case TIPO_LINKS:
                viewHolder = new LinksViewHolder(inflate(R.layout.links_viewholder, parent), mContext);
                break;

            case TIPO_VIDEOS_AUDIOS:
                viewHolder = new VideosAudiosViewHolder(inflate(R.layout.videos_audios_viewholder, parent), mContext);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the type the holder was created with, which RecyclerView pairs with
        // getItemViewType(position). The casts therefore match the classes chosen in
        // onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case TIPO_DIRECTOS_TV:
            case TIPO_DIRECTOS_16:
                ((DirectosViewHolder)holder).setData(mPortadaList.get(position));
                break;

            case TIPO_SEGUIR_ESCUCHANDO:
                ((SeguirEscuchandoViewHolder)holder).setData(mPortadaList.get(position));
                break;

            case TIPO_FAVORITOS:
                ((FavoritosViewHolder)holder).setData(mPortadaList.get(position));
                break;

            case TIPO_RECOMENDACIONES:
                ((RecomendacionesViewHolder)holder).setData(mPortadaList.get(position));
                break;

            case TIPO_COLECCION_POSTER:
                ((ColeccionPosterViewHolder)holder).setData(mPortadaList.get(position));
                break;

            case TIPO_VIDEOS:
                ((VideosViewHolder)holder).setData(mPortadaList.get(position));
                break;

            case TIPO_COLECCION_SUPER:
                ((ColeccionSuperViewHolder)holder).setData(mPortadaList.get(position));
                break;

            case TIPO_COLECCION_SUPER_DESTACADO:
                ((ColeccionSuperDestacadoViewHolder)holder).setData(mPortadaList.get(position));
                break;

            case TIPO_VIDEO_POSTER:
                ((VideoPosterViewHolder)holder).setData(mPortadaList.get(position));
                break;

            case TIPO_PROGRAMAS:
                ((ProgramasViewHolder)holder).setData(mPortadaList.get(position));
                break;

            // These holders, and AudiosViewHolder below, are the only ones that also receive the
            // adapter position.
            case TIPO_COLECCION_DESTACADO:
            case TIPO_COLECCION_CUADRADO:
                ((ColeccionCuadradoViewHolder)holder).setData(mPortadaList.get(position), position);
                break;

            case TIPO_DIRECTOS_FIRST_POSITION:
                ((DirectosFirstPositionViewHolder)holder).setData(mPortadaList.get(position));
                break;

            case TIPO_COLECCION_APAISADO:
                ((ColeccionApaisadoViewHolder)holder).setData(mPortadaList.get(position));
                break;

            case TIPO_DIRECTOS_RADIO:
                ((DirectosRadioViewHolder)holder).setData(mPortadaList.get(position));
                break;

            case TIPO_COLECCION_CUADRADO_PEQ:
                ((ColeccionCuadradoPeqViewHolder)holder).setData(mPortadaList.get(position));
                break;

            // Receives the position, like the Cuadrado holders; the logo flag was given at
            // creation.
            case TIPO_AUDIOS:
                ((AudiosViewHolder)holder).setData(mPortadaList.get(position), position);
                break;

            case TIPO_NOW_AND_NEXT:
                ((NowAndNextViewHolder)holder).setData(mPortadaList.get(position));
                break;

            case TIPO_LINKS:
                ((LinksViewHolder)holder).setData(mPortadaList.get(position));
                break;

            case TIPO_VIDEOS_AUDIOS:
                ((VideosAudiosViewHolder)holder).setData(mPortadaList.get(position));
                break;
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
     * lets the layout root's XML layout params be resolved against it.
     */
    private View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    /**
     * Ids are plain positions, so with the logo row present the first real section has id 1. An
     * item's id changes whenever the list changes before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Computed on each call from the current entry, so the result can depend on position as well
     * as on the data.
     */
    @Override
    public int getItemViewType(int position) {
        String tipo = mPortadaList.get(position).getTipo();
        String urlContent = mPortadaList.get(position).getUrlContent();

        // Checked before tipo, so it overrides it. For example, a section with tipo "videos" and
        // urlContent ending in "/29/directos.json" gets TIPO_DIRECTOS_RADIO (14), not TIPO_VIDEOS
        // (5).
        if (urlContent != null && urlContent.contains("/29/directos.json"))
            return TIPO_DIRECTOS_RADIO;

        if (tipo != null) {
            switch (tipo) {
                case TIPO_DIRECTOS_TV_STRING:
                    // Only a section at adapter position 0 gets the first-position layout (12);
                    // the same section anywhere else gets TIPO_DIRECTOS_TV (0).
                    return (position == 0) ? TIPO_DIRECTOS_FIRST_POSITION : TIPO_DIRECTOS_TV;
                case TIPO_DIRECTOS_RADIO_STRING:
                    return TIPO_DIRECTOS_RADIO;
                case TIPO_DIRECTOS_16_STRING:
                    return TIPO_DIRECTOS_16;
                case TIPO_FAVORITOS_STRING:
                    return TIPO_FAVORITOS;
                case TIPO_SEGUIR_ESCUCHANDO_STRING:
                    return TIPO_SEGUIR_ESCUCHANDO;
                case TIPO_RECOMENDACIONES_STRING:
                    return TIPO_RECOMENDACIONES;
                case TIPO_COLECCION_POSTER_STRING:
                    return TIPO_COLECCION_POSTER;
                case TIPO_VIDEOS_STRING:
                    return TIPO_VIDEOS;
                case TIPO_COLECCION_SUPER_STRING:
                    return TIPO_COLECCION_SUPER;
                case TIPO_COLECCION_SUPER_DESTACADO_STRING:
                    return TIPO_COLECCION_SUPER_DESTACADO;
                case TIPO_VIDEO_POSTER_STRING:
                    return TIPO_VIDEO_POSTER;
                case TIPO_PROGRAMAS_STRING:
                    return TIPO_PROGRAMAS;
                case TIPO_COLECCION_DESTACADO_STRING:
                    return TIPO_COLECCION_DESTACADO;
                case TIPO_COLECCION_APAISADO_STRING:
                    return TIPO_COLECCION_APAISADO;
                case TIPO_LOGO_RADIO_STRING:
                    return TIPO_LOGO_RADIO;
                case TIPO_COLECCION_CUADRADO_STRING:
                    return TIPO_COLECCION_CUADRADO;
                case TIPO_COLECCION_CUADRADO_PEQ_STRING:
                    return TIPO_COLECCION_CUADRADO_PEQ;
                case TIPO_AUDIOS_STRING:
                    return TIPO_AUDIOS;
                case TIPO_NOW_AND_NEXT_STRING:
                    return TIPO_NOW_AND_NEXT;
                case TIPO_LINKS_STRING:
                    return TIPO_LINKS;
                case TIPO_VIDEOS_AUDIOS_STRING:
                    return TIPO_VIDEOS_AUDIOS;
            }
        }
        // Reached only when tipo is null or unlisted, which the constructor filter rules out for
        // entries it kept.
        return -1;
    }

    @Override
    public int getItemCount() {
        // The null check guards against an unset list, though the constructor always assigns one,
        // so this returns the size of the filtered list plus any logo entry.
        return mPortadaList != null ? mPortadaList.size() : 0;
    }
}
