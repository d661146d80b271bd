/*
 * Renders a news-detail body as a vertical list of mixed blocks, one row per DetalleItem. Each
 * item carries either an integer code in type (101 to 108, set from HTML analysis) or a parser
 * element kind in tipo, and a code in type is checked before tipo. getItemViewType maps the item
 * to a view-type code, and onCreateViewHolder builds the holder and layout for that code.
 * onBindViewHolder then casts the holder back to that same class and passes it datos, so the three
 * methods must keep the same code-to-holder mapping.
 */
package es.sytenex.playradio.View.DetalleNoticia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.parserlib.ParsedElement;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.R;

import java.util.ArrayList;
import java.util.List;

public class DetalleAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference and rows index into it by position, so it must not change
     * while attached unless the adapter is notified.
     */
    private List<DetalleItem> mDetalleItems = new ArrayList<>();
    /**
     * Handed to the holders that need it to load content: tweets, galleries, embedded news,
     * Facebook, images, audio and video.
     */
    private Context mContext;

    /**
     * The parser-kind codes 1 to 4 do not overlap the 101 to 108 codes used for HTML-typed items.
     */
    private final static int TEXTO = 1;
    private final static int IMAGEN = 2;
    private final static int AUDIO = 3;
    private final static int VIDEO = 4;
    private final static int NO_VALIDO = 4;


    /**
     * Takes the caller's list by reference; DetalleRecyclerView builds a new list and a new
     * adapter for each body instead of editing this one.
     */
    public DetalleAdapter(List<DetalleItem> detalleItems, Context context) {
        mDetalleItems = detalleItems;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context, so rows inflate with the RecyclerView's
        // theme.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        //returns the item view holder of type textview
        if (101 == viewType ){
            return new ViewHolderTexto(layoutInflater.inflate( R.layout.adapter_detalle_texto, parent, false));
        }
        //returns the item view holder of type Tweet View
        else if (102 == viewType ){
            return new ViewHolderTwitter(layoutInflater.inflate(R.layout.adapter_detalle_twitter, parent, false));
        }
        //returns the item view holder of type Instagram View
        else if (103 == viewType ){
            return new ViewHolderInstagram(layoutInflater.inflate(R.layout.adapter_detalle_instagram, parent, false));
        }
        //returns the item view holder of type FotoGaleria View
        else if (104 == viewType ){
            return new ViewHolderFotoGaleria(layoutInflater.inflate(R.layout.adapter_detalle_fotogaleria, parent, false));
        }
        //returns the item view holder of type Noticia View
        else if (108 == viewType ){
            return new ViewHolderNoticia(layoutInflater.inflate(R.layout.adapter_detalle_noticia, parent, false));
        }
        //returns the item view holder of type Youtube View
        else if (105 == viewType ){
            return new ViewHolderYoutube(layoutInflater.inflate(R.layout.detalle_youtube, parent, false));
        }
        //returns the item view holder of type Facebook View
        else if (106 == viewType ){
            return new ViewHolderFacebook(layoutInflater.inflate(R.layout.detalle_youtube, parent, false));
        }
        //returns the item view holder of type textview
        else if ( TEXTO == viewType){
            return new ViewHolderTexto(layoutInflater.inflate( R.layout.adapter_detalle_texto, parent, false));
        }
        //returns the item view holder of type image view
        else if ( IMAGEN == viewType){
            return new ViewHolderImagen(layoutInflater.inflate( R.layout.adapter_detalle_imagen, parent, false));
        }
        //returns the item view holder of type video view
        else if ( VIDEO == viewType){
            return new ViewHolderVideo(layoutInflater.inflate( R.layout.adapter_detalle_video, parent, false));
        }
        //returns the item view holder of type audio view
        else if ( AUDIO == viewType){
            return new ViewHolderAudio(layoutInflater.inflate( R.layout.adapter_detalle_audio, parent, false));
        }
        //returns the item view holder of type graphics view
        else if (107 == viewType){
            return new ViewHolderGraphics(layoutInflater.inflate(R.layout.detalle_graphics, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Each cast below targets the holder class that onCreateViewHolder made for this item's
        // code, so the branches must match getItemViewType.
        DetalleItem detalleItem = mDetalleItems.get(position);

        // datos must be a String for every code except 108, which expects a NoticiaDetalleObj.
        // When datos is of another class the row is left unbound and shows its inflated layout as
        // is.
        if (-1 != detalleItem.type &&  detalleItem.type  == 101) {
            if (detalleItem.datos instanceof String) {
                ((ViewHolderTexto) viewHolder).setTexto((String) detalleItem.datos);
            }
        } else if (-1 != detalleItem.type &&  detalleItem.type  == 102) {
            if (detalleItem.datos instanceof String) {
                ((ViewHolderTwitter) viewHolder).setTweetId((String) detalleItem.datos, mContext);
            }
        } else if (-1 != detalleItem.type &&  detalleItem.type  == 103) {
            if (detalleItem.datos instanceof String) {
                ((ViewHolderInstagram) viewHolder).setInstagramIdentifier((String) detalleItem.datos);
            }
        } else if (-1 != detalleItem.type &&  detalleItem.type  == 104) {
            if (detalleItem.datos instanceof String) {
                ((ViewHolderFotoGaleria) viewHolder).setFotoGaleria((String) detalleItem.datos, detalleItem.title, mContext);
            }
        }
        else if (-1 != detalleItem.type &&  detalleItem.type  == 108) {
            if (detalleItem.datos instanceof NoticiaDetalleObj) {
                ((ViewHolderNoticia)viewHolder).setNoticia(mContext, (NoticiaDetalleObj) detalleItem.datos);
            }
        } else if (-1 != detalleItem.type && detalleItem.type == 105){
            if (detalleItem.datos instanceof String) {
                ((ViewHolderYoutube)viewHolder).setYoutubeVideo((String)detalleItem.datos);
            }
        } else if (-1 != detalleItem.type && detalleItem.type == 107){
            if (detalleItem.datos instanceof String) {
                ((ViewHolderGraphics)viewHolder).setData((String)detalleItem.datos);
            }
        } else if (-1 != detalleItem.type && detalleItem.type == 106){
            if (detalleItem.datos instanceof String) {
                ((ViewHolderFacebook)viewHolder).setFacebookVideo((String)detalleItem.datos, mContext);
            }
        } else if (detalleItem.tipo != null){
            //tipo string
            if (detalleItem.tipo.equals(ParsedElement.ParsedElementType.TEXT)){
                if (detalleItem.datos instanceof String) {
                    ((ViewHolderTexto) viewHolder).setTexto((String) detalleItem.datos);
                }
            }
            //tipo string --> url de imagen
            else if (detalleItem.tipo.equals(ParsedElement.ParsedElementType.IMAGE)){
                if (detalleItem.datos instanceof String) {
                    ((ViewHolderImagen) viewHolder).setImage((String) detalleItem.datos, detalleItem.title, mContext);
                }
            }
            //tipo item
            else if (detalleItem.tipo.equals(ParsedElement.ParsedElementType.AUDIO)){
                // Audio and video rows expect an Item from the multimedia lookup; the video holder
                // receives only the Item's id.
                if (detalleItem.datos != null && detalleItem.datos instanceof Item) {
                    ((ViewHolderAudio) viewHolder).setAudio(mContext, (Item) detalleItem.datos);
                }
            }
            //tipo item
            else if (detalleItem.tipo.equals(ParsedElement.ParsedElementType.VIDEO)){
                if (detalleItem.datos != null && detalleItem.datos instanceof Item) {
                    ((ViewHolderVideo) viewHolder).setVideo(((Item) detalleItem.datos).getId(), mContext);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per item, including items whose datos did not fit their holder and stay unbound.
        return mDetalleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's own code when it is one of 101 to 106 or 108; otherwise tipo TEXT,
        // IMAGE, VIDEO and AUDIO map to 1 to 4. Example: type -1 with tipo IMAGE yields IMAGEN
        // (2), so the image layout is inflated.
        DetalleItem detalleItem = mDetalleItems.get(position);
        if (-1 != detalleItem.type && detalleItem.type == 101){
            return 101;
        } else if (-1 != detalleItem.type && detalleItem.type == 102){
            return 102;
        } else if (-1 != detalleItem.type && detalleItem.type == 103){
            return 103;
        } else if (-1 != detalleItem.type && detalleItem.type == 104){
            return 104;
        } else if (-1 != detalleItem.type && detalleItem.type == 108){
            return 108;
        } else if (-1 != detalleItem.type && detalleItem.type == 105){
            return 105;
        } else if (-1 != detalleItem.type && detalleItem.type == 106){
            return 106;
        } else if (detalleItem.tipo != null){
            //tipo string
            if ( detalleItem.tipo.equals(ParsedElement.ParsedElementType.TEXT)){
                return TEXTO;
            }
            //tipo string --> url de imagen
            if ( detalleItem.tipo.equals(ParsedElement.ParsedElementType.IMAGE)){
                return IMAGEN;
            }
            //tipo item
            if ( detalleItem.tipo.equals(ParsedElement.ParsedElementType.VIDEO)){
                return VIDEO;
            }
            //tipo item
            else if ( detalleItem.tipo.equals(ParsedElement.ParsedElementType.AUDIO)){
                return AUDIO;
            }
        } else if (detalleItem.type == 107){
                return 107;
        }
        return NO_VALIDO;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the stable id; a new adapter is built for each loaded body, so
        // these ids only need to hold for that list's lifetime.
        return position;
    }


}
