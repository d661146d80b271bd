/*
 * Turns a news body string into the rows shown by DetalleAdapter. setContenido stores the title
 * and passes the text to analizarContenido, which works on a background thread. There the body is
 * parsed into elements, multimedia items are fetched for audio, video and unknown elements, and
 * text elements are split into HTML pieces, giving one DetalleItem per usable piece. The finished
 * list is posted to the main thread, stored in mDetalleItemList and passed to configRecyclerView,
 * which attaches a fresh adapter. mTitle is read by the background task, so the task uses whatever
 * title was set most recently when it runs.
 */
package es.sytenex.playradio.View.DetalleNoticia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.parserlib.ParsedElement;
import es.sytenex.parserlib.Parser;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.Util.Html.HtmlTextType;
import es.sytenex.playradio.Util.Html.HtmlTextTypeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetalleRecyclerView extends RecyclerView {

    /**
     * Static, so all instances share one worker thread: bodies sent from several views or by
     * repeated calls are parsed one at a time, in the order they were submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Replaced as a whole, by setContenido and by the posted result, rather than edited in place.
     */
    private List<DetalleItem> mDetalleItemList = new ArrayList<>();

    private Context mContext;

    /**
     * Copied onto gallery and embedded-news items so their holders can show it.
     */
    private String mTitle;


    /**
     * Both constructors keep the context for the adapter; nothing is shown until setContenido
     * runs.
     */
    public DetalleRecyclerView(Context context) {
        super(context);
        mContext = context;
    }

    public DetalleRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
    }

    /**
     * Previous items are dropped before the new body is parsed. A new list is filled on a
     * background thread and set on the main thread.
     */
    public void setContenido(String contenido, String title){
        mDetalleItemList = new ArrayList<>();
        mTitle = title;
        analizarContenido(contenido);
    }

    private void configRecyclerView(){
        try{
            // An empty or null result leaves the current layout manager and adapter in place, so a
            // body that yields no rows keeps the previously shown rows on screen.
            if (null != mDetalleItemList && !mDetalleItemList.isEmpty()){
                LinearLayoutManager llm = new LinearLayoutManager(getContext());
                setLayoutManager(llm);
                DetalleAdapter adapter = new DetalleAdapter(mDetalleItemList, mContext);
                // Works with DetalleAdapter.getItemId, which returns the position.
                adapter.setHasStableIds(true);
                setHasFixedSize(true);
                // A cache as large as the row count keeps every scrolled-away row built, so rows
                // are not rebound when they scroll back into view.
                setItemViewCacheSize(mDetalleItemList.size());
                setAdapter(adapter);
            }
        } catch (Exception e){
            // Failures while attaching are logged and leave the view as it was.
            Log.e("DetalleRecyclerView", "configRecyclerView failed", e);
        }
    }

    private void analizarContenido(String contenido) {
        // A null body submits no task, so nothing is posted and the previous rows remain.
        if (null != contenido) {
            // Parsing and Calls.getMultimedias run on a shared single-thread executor, since network
            // work cannot run on the Android main thread.
            EXECUTOR.execute(() -> {
                try {
                    ArrayList<String> markerIds = new ArrayList<>();
                    List<DetalleItem> detalleItems = new ArrayList<>();

                    // Doubled "@@" markers are collapsed to a single "@" so the checks below match
                    // them; for example "@@NOTICIA[12,R]" becomes "@NOTICIA[12,R]".
                    String texto = contenido.replaceAll("@@FOTOGALERIA", "@FOTOGALERIA");
                    texto = texto.replaceAll("@@NOTICIA", "@NOTICIA");
                    List<ParsedElement> parsedElements = Parser.getParsedElements(texto, markerIds);

                    if (null != parsedElements) {

                        // Each element is handled inside its own try, so a failure in one, such as
                        // a network error or a malformed marker, drops only that element. Rows
                        // keep the order of the elements.
                        for (ParsedElement parsedElement : parsedElements) {
                            try {

                                //si es audio o video vamos a por el ITEM
                                if (parsedElement.getType().equals(ParsedElement.ParsedElementType.VIDEO) ||
                                        parsedElement.getType().equals(ParsedElement.ParsedElementType.AUDIO)) {

                                    //obtengo el item para solo pillar el audio o el video que le corresponda
                                    List<Item> items = Calls.getMultimedias(parsedElement.getContent());
                                    //una vez obtenido el item...lo guardo en el recyclerview
                                    if (null != items) {
                                        // Only the first returned item is used; an empty list
                                        // makes get(0) throw, and the per-element catch absorbs
                                        // it.
                                        Item item = items.get(0);
                                        // The item is kept only if its content type matches the
                                        // marker kind: an AUDIO element whose item reports "video"
                                        // produces no row.
                                        if ( (parsedElement.getType().equals(ParsedElement.ParsedElementType.AUDIO) &&
                                                item.getContentType().equals("audio")) ||
                                                parsedElement.getType().equals(ParsedElement.ParsedElementType.VIDEO) &&
                                                        item.getContentType().equals("video")  ) {
                                            DetalleItem detalleItem = new DetalleItem();
                                            detalleItem.tipo = parsedElement.getType();
                                            detalleItem.datos = item;
                                            detalleItems.add(detalleItem);
                                        }
                                    }
                                }
                                //sie es una imagen
                                else if (parsedElement.getType().equals(ParsedElement.ParsedElementType.IMAGE)) {
                                    // Image rows keep the element content as a String and leave
                                    // type at -1, so the adapter picks the image holder through
                                    // tipo.
                                    DetalleItem detalleItem = new DetalleItem();
                                    detalleItem.tipo = parsedElement.getType();
                                    detalleItem.datos = parsedElement.getContent();
                                    detalleItems.add(detalleItem);
                                }
                                //si es un html
                                else if (parsedElement.getType().equals(ParsedElement.ParsedElementType.TEXT)) {
                                    // Every HTML piece is tested against the branches below in
                                    // order, and the first branch that matches decides its row.
                                    List<HtmlTextType> htmlTextTypes = HtmlTextTypeUtil.getHtmlTextTypes(parsedElement.getContent());

                                    for (HtmlTextType htmlTextType : htmlTextTypes) {
                                        String value = htmlTextType.getValue();
                                        // puede ser un video de Facebook
                                        if (null != value && htmlTextType.getType() == 106){
                                            DetalleItem detalleItem = new DetalleItem();
                                            detalleItem.type = 106;
                                            detalleItem.datos = htmlTextType.getValue();
                                            detalleItems.add(detalleItem);
                                        }
                                        // puede ser un widget
                                        else if (htmlTextType.getValue().contains("data-url-amp")){
                                            DetalleItem detalleItem = new DetalleItem();
                                            detalleItem.type = 107;
                                            detalleItem.datos = htmlTextType.getValue();
                                            detalleItems.add(detalleItem);
                                        }

                                        //cualquier otro elemento html que no sea un marcador especial
                                        else if (null != value && !value.contains("@MINUTOAMINUTO") &&
                                                !value.contains("@FOTOGALERIA") &&
                                                !value.contains("@NOTICIA")) {
                                            DetalleItem detalleItem = new DetalleItem();
                                            detalleItem.type = htmlTextType.getType();
                                            detalleItem.datos = htmlTextType.getValue();
                                            detalleItems.add(detalleItem);
                                        }
                                        else if (null != value && value.contains("@MINUTOAMINUTO")) {
                                            try {
                                                //obtengo el id del minuto aminuto para colocarlo en una url de la webview
                                                String id = value.substring(value.indexOf("idevent="), value.indexOf(" vista="));
                                                id = id.replace("idevent=", "");
                                                if (null != id && !id.isEmpty()) {
                                                    DetalleItem detalleItem = new DetalleItem();
                                                    detalleItem.type = htmlTextType.getType();
                                                    // The id is inserted into a link to a fixed web
                                                    // page, and the row keeps the code HtmlTextTypeUtil
                                                    // gave the piece.
                                                    String minutoAminutoFinal = String.format("<a href=\"http://www.sytenex.es/m/webview/minutoaminuto/index.shtml?idevent=%s&css=app24horas\">Minuto a Minuto</a>", id);
                                                    detalleItem.datos = minutoAminutoFinal;
                                                    detalleItems.add(detalleItem);
                                                }
                                            } catch (Exception e) {
                                                //unknown
                                            }
                                        }
                                        //cuando tenemos una fotogaleria
                                        else if (htmlTextType.getValue().contains("@FOTOGALERIA")) {
                                            DetalleItem detalleItem = new DetalleItem();
                                            // Gallery rows use code 104 and carry the page title.
                                            detalleItem.type = 104;
                                            detalleItem.title = mTitle;
                                            String idFoto = htmlTextType.getValue();
                                            if (null != idFoto && !idFoto.isEmpty()) {
                                                try {
                                                    //el id es el primer valor entre corchetes
                                                    Matcher matcher = Pattern.compile("@FOTOGALERIA\\[(.*?)\\]",
                                                            Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(idFoto);
                                                    if (matcher.find()){
                                                        detalleItem.datos = matcher.group(1).split(",")[0];
                                                        detalleItems.add(detalleItem);
                                                    }
                                                } catch (Exception e) {
                                                    //unknown
                                                }
                                            }
                                        } else if (htmlTextType.getValue().contains("@NOTICIA")) {
                                            DetalleItem detalleItem = new DetalleItem();
                                            // Embedded-news rows use code 108 and carry a
                                            // NoticiaDetalleObj instead of a String.
                                            detalleItem.type = 108;
                                            detalleItem.title = mTitle;
                                            String idNoticia = htmlTextType.getValue();
                                            if (null != idNoticia && !idNoticia.isEmpty()) {
                                                try {
                                                    Matcher matcher = Pattern.compile("@NOTICIA\\[(.*?)\\]",
                                                            Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(idNoticia);
                                                    if (matcher.find()) {
                                                        //primer valor: id; resto: opciones de la noticia
                                                        String[] valores = matcher.group(1).split(",");
                                                        NoticiaDetalleObj noticiasDetalleObj = null;
                                                        if (null != valores && valores.length != 0) {
                                                            noticiasDetalleObj = new NoticiaDetalleObj();
                                                            noticiasDetalleObj.setId(valores[0]);
                                                            if (valores.length > 1) {
                                                                // Options after the id are compared exactly with the
                                                                // NoticiaDetalleObjValues constants. Unknown tokens
                                                                // are ignored, and a later alignment token overrides
                                                                // an earlier one. Example: "@NOTICIA[12,R,FIRMA]"
                                                                // gives id "12", align "R", signature on and image
                                                                // off.
                                                                for (int i = 1; i < valores.length; i++) {
                                                                    String valor = valores[i];
                                                                    if (NoticiaDetalleObjValues.ALIGN_LEFT.equals(valor)) {
                                                                        noticiasDetalleObj.setAlign(NoticiaDetalleObjValues.ALIGN_LEFT);
                                                                    } else if (NoticiaDetalleObjValues.ALIGN_RIGHT.equals(valor)) {
                                                                        noticiasDetalleObj.setAlign(NoticiaDetalleObjValues.ALIGN_RIGHT);
                                                                    } else if (NoticiaDetalleObjValues.FIRMA.equals(valor)) {
                                                                        noticiasDetalleObj.setPutFirma(true);
                                                                    } else if (NoticiaDetalleObjValues.IMAGE.equals(valor)) {
                                                                        noticiasDetalleObj.setPutImage(true);
                                                                    }
                                                                }
                                                            }
                                                            // Alignment defaults to left when no L or R token
                                                            // was given.
                                                            if (null == noticiasDetalleObj.getAlign()) {
                                                                noticiasDetalleObj.setAlign(NoticiaDetalleObjValues.ALIGN_LEFT);
                                                            }
                                                        }
                                                        if (null != noticiasDetalleObj){
                                                            detalleItem.datos = noticiasDetalleObj;
                                                            detalleItems.add(detalleItem);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    //unknown
                                                }
                                            }
                                        }
                                    }
                                }
                                else if (parsedElement.getType().equals(ParsedElement.ParsedElementType.UNKNOWN)) {
                                    //obtengo el item para solo pillar el audio o el video que le corresponda
                                    List<Item> items = Calls.getMultimedias(parsedElement.getContent());
                                    //una vez obtenido el item...lo guardo en el recyclerview
                                    if (null != items) {
                                        //solo interesa el primer resultado
                                        Item item = items.get(0);
                                        //se trata como video
                                        DetalleItem detalleItem = new DetalleItem();
                                        // Unknown elements are still looked up as multimedia, and
                                        // the first item becomes a video row without any
                                        // content-type check.
                                        detalleItem.tipo = ParsedElement.ParsedElementType.VIDEO;
                                        detalleItem.datos = item;
                                        detalleItems.add(detalleItem);
                                    }
                                }
                            } catch (Exception e){
                                //unknown
                            }
                        }
                    }
                    // Una vez analizado el contenido, actualizo el UI desde el hilo principal.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        // The background list is handed over only inside the posted task, so the
                        // field is not written from the worker thread.
                        this.mDetalleItemList = detalleItems;
                        configRecyclerView();
                    });

                } catch (Exception e) {
                  // A failure outside the per-element try, for example in the parser, is logged
                  // and nothing is posted, so the previous rows remain.
                  Log.e("DetalleRecyclerView", "analizarContenido failed", e);
                }
            });

        }
    }
}
