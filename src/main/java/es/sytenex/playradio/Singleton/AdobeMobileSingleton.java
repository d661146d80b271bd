package es.sytenex.playradio.Singleton;

import android.content.Context;

import com.adobe.mobile.Analytics;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Estructura;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Seconds;

/**
 * Builds Adobe Analytics context data for screen views and user actions and sends it from a
 * background thread. Every sender applies the same gate: a loaded Estructura whose stats have
 * Adobe enabled. Otherwise nothing is sent and no thread is started.
 */
public class AdobeMobileSingleton {


    /* PROPERTIES*/
    private static AdobeMobileSingleton mInstance = null;
    /**
     * %s receives the normalized screen name, placed between the fixed prefix and the "_PlayAPP"
     * suffix. The same format builds both the trackState name and the pageName key, so the two
     * match.
     */
    private static final String ADOBE_MOBILE_SCREEN_COMPOSE = "ACME:APP:%s_PlayAPP";
    /**
     * Starts empty and is only ever set from screen names already checked non-null, so the getter
     * never returns null.
     */
    private volatile String lastScreenNameSend = "";
    /* Singleton */
    public static AdobeMobileSingleton getInstance(){

        // Created on the first call. Later calls, including those from the worker threads, return
        // the same object.
        if(mInstance == null)
            mInstance = new AdobeMobileSingleton();

        return mInstance;
    }

    /***************
     * SEND EVENTS *
     ***************/

    /**
     * RF1.1 - Visualizar una ventana
     */
    public void sendScreenView(final Context context, final String screenName, final Item item) {

        // Screen view. Unlike the action senders, item may be null here. putBaseParameters then
        // sets only contenidoNivel1. Any exception is swallowed, so tracking never fails the
        // caller.
        try {
            final Estructura estructura = EstructuraManager.getEstructura();

            // The gate is checked once, on the caller's thread, before the thread starts.
            // Disabling Adobe stats afterwards does not stop a send already started.
            if (context != null && screenName != null && estructura != null && estructura.getStats() != null && estructura.getStats().getAdobe()) {
                // Each event starts its own thread, so building the map, the season lookup and the
                // SDK call stay off the caller's thread. Events fired close together may reach the
                // SDK in any order.
                new Thread(() -> {
                    try {
                        LinkedHashMap<String, Object> contextDataMap = new LinkedHashMap<>();

                        // Base Parameters
                        AdobeMobileSingleton.getInstance().putBaseParameters(context, contextDataMap, screenName, item);

                        // Normalize Fields
                        normalizeFields(contextDataMap);

                        //Save last screen name
                        setLastScreenNameSend(screenName);

                        // The screen name is recorded before trackState, so it is kept even if the
                        // SDK call throws.
                        Analytics.trackState(String.format(ADOBE_MOBILE_SCREEN_COMPOSE, TextUtils.normalize(screenName)), contextDataMap);
                    } catch (Exception e) {
                        //
                    }
                }).start();
            }
        } catch (Exception e) {
            //
        }

    }

    /**
     * Reproduccion de un video o directo; la accion a enviar se recibe como parametro
     */
    public void sendRF3_123458(final Context context, final String screenName, final Item item, final String action) {

        // Playback action, with its action name supplied by the caller. The field steps below are
        // repeated in sendRF4_3 through sendRF4_7, so a change to one field belongs in all of
        // them.
        try {
            final Estructura estructura = EstructuraManager.getEstructura();

            if (context != null && screenName != null && item != null && action != null && estructura != null && estructura.getStats() != null && estructura.getStats().getAdobe()) {
                new Thread(() -> {
                    try {
                        // Each key below is put only when its source is present. Episode 0 and
                        // duration 0 count as absent. Duration is divided by 1000, so 95000
                        // becomes 95. videoTipo is "video directo" whenever idAsset is set, even
                        // if contentType is also set; with neither, the key is left out. A null
                        // getGeneroInf value is stored as null and skipped by normalizeFields.
                        LinkedHashMap<String, Object> contextDataMap = new LinkedHashMap<>();

                        // Base Parameters
                        AdobeMobileSingleton.getInstance().putBaseParameters(context, contextDataMap, screenName, item);

                        // Campos dinamicos

                        // videoNombre: titulo del video
                        if (item.getLongTitle() != null)
                            contextDataMap.put("videoNombre", item.getLongTitle());

                        // tipoContenido: tipo de contenido del video
                        if (item.getContentType() != null)
                            contextDataMap.put("tipoContenido", item.getContentType());

                        // serieGenero: genero del programa principal
                        if (item.getGeneros() != null && !item.getGeneros().isEmpty())
                            contextDataMap.put("serieGenero", item.getGeneros().get(0).getGeneroInf());

                        // serieNombre: titulo del programa principal
                        if (item.getProgramInfo() != null && item.getProgramInfo().getTitle() != null)
                            contextDataMap.put("serieNombre", item.getProgramInfo().getTitle());

                        // serieTemporada: titulo de la primera temporada obtenida a partir del campo temporadasRef
                        if (item.getTemporadasRef() != null) {
                            // Runs on the worker thread. A null result just leaves serieTemporada
                            // out.
                            Api temporadaApi = Calls.getApi(item.getTemporadasRef());
                            if (temporadaApi != null) {
                                // Only the first item of the first page is used. If the page is
                                // null or has no items, this line throws, and the catch below
                                // drops the whole event, not just this key.
                                Item temporadaItem = temporadaApi.getPage().getItems().get(0);
                                if (temporadaItem != null && temporadaItem.getTitle() != null)
                                    contextDataMap.put("serieTemporada", temporadaItem.getTitle());
                            }
                        }

                        // serieCapitulo: episode informado en el video
                        if (item.getEpisode() != 0)
                            contextDataMap.put("serieCapitulo", item.getEpisode());

                        // tipoVideo: nombre del tipo del video
                        if (item.getType() != null && item.getType().getName() != null)
                            contextDataMap.put("tipoVideo", item.getType().getName());

                        // embebido: Valores posibles “embed” o “noembed”
                        contextDataMap.put("embebido", "noembed");

                        // videoUrl: enlace al video (mpd para el tipo 39816, m3u8 en otro caso)
                        if (item.getType() != null) {
                            // Type id 39816 gets an .mpd link and every other id gets .m3u8. Both
                            // use item.getId() as the file name. With no type, videoUrl is left
                            // out.
                            if (item.getType().getId() == 39816) {
                                contextDataMap.put("videoUrl", String.format("https://ztnr.acme.example/ztnr/%s.mpd", item.getId()));
                            } else {
                                contextDataMap.put("videoUrl", String.format("https://ztnr.acme.example/ztnr/%s.m3u8", item.getId()));
                            }
                        }

                        // videoDuracion: duracion del video en segundos
                        if (0 != item.getDuration())
                            contextDataMap.put("videoDuracion", item.getDuration() / 1000);

                        //videoTipo: Puede tomar ‘video directo’, ‘video vod’
                        if (item.getIdAsset() != null)
                            contextDataMap.put("videoTipo", "video directo");
                        else if (item.getContentType() != null)
                            contextDataMap.put("videoTipo", "video vod");

                        // cadenaTVERNE: permalink de la cadena
                        if (item.getProgramInfo() != null && item.getProgramInfo().getChannelPermalink() != null)
                            contextDataMap.put("cadenaTVERNE", item.getProgramInfo().getChannelPermalink());


                        // Normalize Fields
                        normalizeFields(contextDataMap);

                        // The screen name is recorded only after all fields are built. An
                        // exception above, such as from the season lookup, leaves the previous
                        // value in place. It is recorded before trackAction, so an SDK failure
                        // does not undo it.
                        setLastScreenNameSend(screenName);

                        // action is sent unchanged. Only map values are normalized, not the action
                        // name.
                        Analytics.trackAction(action, contextDataMap);
                    } catch (Exception e) {
                        //
                    }
                }).start();
            }
        } catch (Exception e) {
            //
        }

    }

    /**
     * RF4.1 - Realizar una búsqueda
     */
    public void sendRF4_1(final Context context, final String screenName, final String searchText) {

        // Search. searchText must be non-null, but an empty string still passes and is sent. No
        // item is given, so only contenidoNivel1 is set.
        try {
            final Estructura estructura = EstructuraManager.getEstructura();

            if (context != null && screenName != null && searchText != null && estructura != null && estructura.getStats() != null && estructura.getStats().getAdobe()) {
                new Thread(() -> {
                    try {
                        LinkedHashMap<String, Object> contextDataMap = new LinkedHashMap<>();

                        // Base Parameters
                        AdobeMobileSingleton.getInstance().putBaseParameters(context, contextDataMap, screenName, null);

                        // fraseBusqueda: frase utilizada para la búsqueda
                        contextDataMap.put("fraseBusqueda", searchText);

                        // Normalize Fields
                        normalizeFields(contextDataMap);

                        setLastScreenNameSend(screenName);

                        // The search phrase is normalized with the other string values before this
                        // call.
                        Analytics.trackAction("busqueda", contextDataMap);
                    } catch (Exception e) {
                        //
                    }
                }).start();
            }
        } catch (Exception e) {
            //
        }

    }

    /**
     * RF4.2 - Registro o login
     */
    public void sendRF4_2(final Context context, final String screenName, final String category_login) {

        // Login or registration. category_login is sent as given after normalization, and any
        // string passes the gate.
        try {
            final Estructura estructura = EstructuraManager.getEstructura();

            if (context != null && screenName != null && category_login != null && estructura != null && estructura.getStats() != null && estructura.getStats().getAdobe()) {
                new Thread(() -> {
                    try {
                        LinkedHashMap<String, Object> contextDataMap = new LinkedHashMap<>();

                        // Base Parameters
                        AdobeMobileSingleton.getInstance().putBaseParameters(context, contextDataMap, screenName, null);

                        // categoriaLogin: “registro” o “login”
                        contextDataMap.put("categoriaLogin", category_login);

                        // Normalize Fields
                        normalizeFields(contextDataMap);

                        setLastScreenNameSend(screenName);

                        Analytics.trackAction("login", contextDataMap);
                    } catch (Exception e) {
                        //
                    }
                }).start();
            }
        } catch (Exception e) {
            //
        }

    }

    /**
     * RF4.3 - Agregar un video a favoritos
     */
    public void sendRF4_3(final Context context, final String screenName, final Item item) {

        // Favourite. It sends the same item fields as sendRF3_123458 under the fixed action
        // "favorito".
        try {
            final Estructura estructura = EstructuraManager.getEstructura();

            if (context != null && screenName != null && item != null && estructura != null && estructura.getStats() != null && estructura.getStats().getAdobe()) {
                new Thread(() -> {
                    try {
                        LinkedHashMap<String, Object> contextDataMap = new LinkedHashMap<>();

                        // Base Parameters
                        AdobeMobileSingleton.getInstance().putBaseParameters(context, contextDataMap, screenName, item);

                        // Campos dinamicos

                        // videoNombre: titulo del video
                        if (item.getLongTitle() != null)
                            contextDataMap.put("videoNombre", item.getLongTitle());

                        // tipoContenido: tipo de contenido del video
                        if (item.getContentType() != null)
                            contextDataMap.put("tipoContenido", item.getContentType());

                        // serieGenero: genero del programa principal
                        if (item.getGeneros() != null && !item.getGeneros().isEmpty())
                            contextDataMap.put("serieGenero", item.getGeneros().get(0).getGeneroInf());

                        // serieNombre: titulo del programa principal
                        if (item.getProgramInfo() != null && item.getProgramInfo().getTitle() != null)
                            contextDataMap.put("serieNombre", item.getProgramInfo().getTitle());

                        // serieTemporada: titulo de la primera temporada obtenida a partir del campo temporadasRef
                        if (item.getTemporadasRef() != null) {
                            // Same rule as in sendRF3_123458: a null page or empty item list drops
                            // the whole event.
                            Api temporadaApi = Calls.getApi(item.getTemporadasRef());
                            if (temporadaApi != null) {
                                Item temporadaItem = temporadaApi.getPage().getItems().get(0);
                                if (temporadaItem != null && temporadaItem.getTitle() != null)
                                    contextDataMap.put("serieTemporada", temporadaItem.getTitle());
                            }
                        }

                        // serieCapitulo: episode informado en el video
                        if (item.getEpisode() != 0)
                            contextDataMap.put("serieCapitulo", item.getEpisode());

                        // tipoVideo: nombre del tipo del video
                        if (item.getType() != null && item.getType().getName() != null)
                            contextDataMap.put("tipoVideo", item.getType().getName());

                        // embebido: Valores posibles “embed” o “noembed”
                        contextDataMap.put("embebido", "noembed");

                        // videoUrl: enlace al video (mpd para el tipo 39816, m3u8 en otro caso)
                        if (item.getType() != null) {
                            if (item.getType().getId() == 39816) {
                                contextDataMap.put("videoUrl", String.format("https://ztnr.acme.example/ztnr/%s.mpd", item.getId()));
                            } else {
                                contextDataMap.put("videoUrl", String.format("https://ztnr.acme.example/ztnr/%s.m3u8", item.getId()));
                            }
                        }

                        // videoDuracion: duracion del video en segundos
                        if (0 != item.getDuration())
                            contextDataMap.put("videoDuracion", item.getDuration() / 1000);

                        //videoTipo: Puede tomar ‘video directo’, ‘video vod’
                        if (item.getIdAsset() != null)
                            contextDataMap.put("videoTipo", "video directo");
                        else if (item.getContentType() != null)
                            contextDataMap.put("videoTipo", "video vod");

                        // cadenaTVERNE: permalink de la cadena
                        if (item.getProgramInfo() != null && item.getProgramInfo().getChannelPermalink() != null)
                            contextDataMap.put("cadenaTVERNE", item.getProgramInfo().getChannelPermalink());


                        // Normalize Fields
                        normalizeFields(contextDataMap);

                        setLastScreenNameSend(screenName);

                        Analytics.trackAction("favorito", contextDataMap);
                    } catch (Exception e) {
                        //
                    }
                }).start();
            }
        } catch (Exception e) {
            //
        }

    }

    /**
     * RF4.4 - Compartir un video
     */
    public void sendRF4_4(final Context context, final String screenName, final Item item) {

        // Sharing. It sends the same item fields as sendRF3_123458 under the fixed action
        // "compartir".
        try {
            final Estructura estructura = EstructuraManager.getEstructura();

            if (context != null && screenName != null && item != null && estructura != null && estructura.getStats() != null && estructura.getStats().getAdobe()) {
                new Thread(() -> {
                    try {
                        LinkedHashMap<String, Object> contextDataMap = new LinkedHashMap<>();

                        // Base Parameters
                        AdobeMobileSingleton.getInstance().putBaseParameters(context, contextDataMap, screenName, item);

                        // Campos dinamicos

                        // videoNombre: titulo del video
                        if (item.getLongTitle() != null)
                            contextDataMap.put("videoNombre", item.getLongTitle());

                        // tipoContenido: tipo de contenido del video
                        if (item.getContentType() != null)
                            contextDataMap.put("tipoContenido", item.getContentType());

                        // serieGenero: genero del programa principal
                        if (item.getGeneros() != null && !item.getGeneros().isEmpty())
                            contextDataMap.put("serieGenero", item.getGeneros().get(0).getGeneroInf());

                        // serieNombre: titulo del programa principal
                        if (item.getProgramInfo() != null && item.getProgramInfo().getTitle() != null)
                            contextDataMap.put("serieNombre", item.getProgramInfo().getTitle());

                        // serieTemporada: titulo de la primera temporada obtenida a partir del campo temporadasRef
                        if (item.getTemporadasRef() != null) {
                            // A null page or empty item list drops the whole event.
                            Api temporadaApi = Calls.getApi(item.getTemporadasRef());
                            if (temporadaApi != null) {
                                Item temporadaItem = temporadaApi.getPage().getItems().get(0);
                                if (temporadaItem != null && temporadaItem.getTitle() != null)
                                    contextDataMap.put("serieTemporada", temporadaItem.getTitle());
                            }
                        }

                        // serieCapitulo: episode informado en el video
                        if (item.getEpisode() != 0)
                            contextDataMap.put("serieCapitulo", item.getEpisode());

                        // tipoVideo: nombre del tipo del video
                        if (item.getType() != null && item.getType().getName() != null)
                            contextDataMap.put("tipoVideo", item.getType().getName());

                        // embebido: Valores posibles “embed” o “noembed”
                        contextDataMap.put("embebido", "noembed");

                        // videoUrl: enlace al video (mpd para el tipo 39816, m3u8 en otro caso)
                        if (item.getType() != null) {
                            if (item.getType().getId() == 39816) {
                                contextDataMap.put("videoUrl", String.format("https://ztnr.acme.example/ztnr/%s.mpd", item.getId()));
                            } else {
                                contextDataMap.put("videoUrl", String.format("https://ztnr.acme.example/ztnr/%s.m3u8", item.getId()));
                            }
                        }

                        // videoDuracion: duracion del video en segundos
                        if (0 != item.getDuration())
                            contextDataMap.put("videoDuracion", item.getDuration() / 1000);

                        //videoTipo: Puede tomar ‘video directo’, ‘video vod’
                        if (item.getIdAsset() != null)
                            contextDataMap.put("videoTipo", "video directo");
                        else if (item.getContentType() != null)
                            contextDataMap.put("videoTipo", "video vod");

                        // cadenaTVERNE: permalink de la cadena
                        if (item.getProgramInfo() != null && item.getProgramInfo().getChannelPermalink() != null)
                            contextDataMap.put("cadenaTVERNE", item.getProgramInfo().getChannelPermalink());


                        // Normalize Fields
                        normalizeFields(contextDataMap);

                        setLastScreenNameSend(screenName);

                        Analytics.trackAction("compartir", contextDataMap);
                    } catch (Exception e) {
                        //
                    }
                }).start();
            }
        } catch (Exception e) {
            //
        }

    }

    /**
     * RF4.5 - Tiempo de reproducción de un video
     */
    public void sendRF4_5(final Context context, final String screenName, final Item item, final DateTime start, final DateTime end) {

        // Playback time, sent as action "event3". It sends the item fields plus
        // duracionReproduccion, which is added only when both start and end are given.
        try {
            final Estructura estructura = EstructuraManager.getEstructura();

            if (context != null && screenName != null && item != null && estructura != null && estructura.getStats() != null && estructura.getStats().getAdobe()) {
                new Thread(() -> {
                    try {
                        LinkedHashMap<String, Object> contextDataMap = new LinkedHashMap<>();

                        // Base Parameters
                        AdobeMobileSingleton.getInstance().putBaseParameters(context, contextDataMap, screenName, item);

                        // Campos dinamicos

                        // videoNombre: titulo del video
                        if (item.getLongTitle() != null)
                            contextDataMap.put("videoNombre", item.getLongTitle());

                        // tipoContenido: tipo de contenido del video
                        if (item.getContentType() != null)
                            contextDataMap.put("tipoContenido", item.getContentType());

                        // serieGenero: genero del programa principal
                        if (item.getGeneros() != null && !item.getGeneros().isEmpty())
                            contextDataMap.put("serieGenero", item.getGeneros().get(0).getGeneroInf());

                        // serieNombre: titulo del programa principal
                        if (item.getProgramInfo() != null && item.getProgramInfo().getTitle() != null)
                            contextDataMap.put("serieNombre", item.getProgramInfo().getTitle());

                        // serieTemporada: titulo de la primera temporada obtenida a partir del campo temporadasRef
                        if (item.getTemporadasRef() != null) {
                            // A null page or empty item list drops the whole event.
                            Api temporadaApi = Calls.getApi(item.getTemporadasRef());
                            if (temporadaApi != null) {
                                Item temporadaItem = temporadaApi.getPage().getItems().get(0);
                                if (temporadaItem != null && temporadaItem.getTitle() != null)
                                    contextDataMap.put("serieTemporada", temporadaItem.getTitle());
                            }
                        }

                        // serieCapitulo: episode informado en el video
                        if (item.getEpisode() != 0)
                            contextDataMap.put("serieCapitulo", item.getEpisode());

                        // tipoVideo: nombre del tipo del video
                        if (item.getType() != null && item.getType().getName() != null)
                            contextDataMap.put("tipoVideo", item.getType().getName());

                        // embebido: Valores posibles “embed” o “noembed”
                        contextDataMap.put("embebido", "noembed");

                        // videoUrl: enlace al video (mpd para el tipo 39816, m3u8 en otro caso)
                        if (item.getType() != null) {
                            if (item.getType().getId() == 39816) {
                                contextDataMap.put("videoUrl", String.format("https://ztnr.acme.example/ztnr/%s.mpd", item.getId()));
                            } else {
                                contextDataMap.put("videoUrl", String.format("https://ztnr.acme.example/ztnr/%s.m3u8", item.getId()));
                            }
                        }

                        // videoDuracion: duracion del video en segundos
                        if (0 != item.getDuration())
                            contextDataMap.put("videoDuracion", item.getDuration() / 1000);

                        //videoTipo: Puede tomar ‘video directo’, ‘video vod’
                        if (item.getIdAsset() != null)
                            contextDataMap.put("videoTipo", "video directo");
                        else if (item.getContentType() != null)
                            contextDataMap.put("videoTipo", "video vod");

                        // cadenaTVERNE: permalink de la cadena
                        if (item.getProgramInfo() != null && item.getProgramInfo().getChannelPermalink() != null)
                            contextDataMap.put("cadenaTVERNE", item.getProgramInfo().getChannelPermalink());

                        // duracionReproduccion: tiempo de reproduccion en segundos
                        if (start != null && end != null) {
                            // Whole seconds between the two instants, truncated. For example,
                            // 10:00:00 to 10:02:30.900 gives 150. If end is before start the value
                            // is negative. Joda compares instants, so start and end may carry
                            // different time zones.
                            int secondsBetween = Seconds.secondsBetween(start, end).getSeconds();
                            contextDataMap.put("duracionReproduccion", secondsBetween);
                        }

                        // Normalize Fields
                        normalizeFields(contextDataMap);

                        setLastScreenNameSend(screenName);

                        Analytics.trackAction("event3", contextDataMap);
                    } catch (Exception e) {
                        //
                    }
                }).start();
            }
        } catch (Exception e) {
            //
        }

    }

    /**
     * RF4.6 - Descarga de video
     */
    public void sendRF4_6(final Context context, final String screenName, final Item item) {

        // Download. It sends the same item fields under the fixed action "descarga".
        try {
            final Estructura estructura = EstructuraManager.getEstructura();

            if (context != null && screenName != null && item != null && estructura != null && estructura.getStats() != null && estructura.getStats().getAdobe()) {
                new Thread(() -> {
                    try {
                        LinkedHashMap<String, Object> contextDataMap = new LinkedHashMap<>();

                        // Base Parameters
                        AdobeMobileSingleton.getInstance().putBaseParameters(context, contextDataMap, screenName, item);

                        // Campos dinamicos

                        // videoNombre: titulo del video
                        if (item.getLongTitle() != null)
                            contextDataMap.put("videoNombre", item.getLongTitle());

                        // tipoContenido: tipo de contenido del video
                        if (item.getContentType() != null)
                            contextDataMap.put("tipoContenido", item.getContentType());

                        // serieGenero: genero del programa principal
                        if (item.getGeneros() != null && !item.getGeneros().isEmpty())
                            contextDataMap.put("serieGenero", item.getGeneros().get(0).getGeneroInf());

                        // serieNombre: titulo del programa principal
                        if (item.getProgramInfo() != null && item.getProgramInfo().getTitle() != null)
                            contextDataMap.put("serieNombre", item.getProgramInfo().getTitle());

                        // serieTemporada: titulo de la primera temporada obtenida a partir del campo temporadasRef
                        if (item.getTemporadasRef() != null) {
                            // A null page or empty item list drops the whole event.
                            Api temporadaApi = Calls.getApi(item.getTemporadasRef());
                            if (temporadaApi != null) {
                                Item temporadaItem = temporadaApi.getPage().getItems().get(0);
                                if (temporadaItem != null && temporadaItem.getTitle() != null)
                                    contextDataMap.put("serieTemporada", temporadaItem.getTitle());
                            }
                        }

                        // serieCapitulo: episode informado en el video
                        if (item.getEpisode() != 0)
                            contextDataMap.put("serieCapitulo", item.getEpisode());

                        // tipoVideo: nombre del tipo del video
                        if (item.getType() != null && item.getType().getName() != null)
                            contextDataMap.put("tipoVideo", item.getType().getName());

                        // embebido: Valores posibles “embed” o “noembed”
                        contextDataMap.put("embebido", "noembed");

                        // videoUrl: enlace al video (mpd para el tipo 39816, m3u8 en otro caso)
                        if (item.getType() != null) {
                            if (item.getType().getId() == 39816) {
                                contextDataMap.put("videoUrl", String.format("https://ztnr.acme.example/ztnr/%s.mpd", item.getId()));
                            } else {
                                contextDataMap.put("videoUrl", String.format("https://ztnr.acme.example/ztnr/%s.m3u8", item.getId()));
                            }
                        }

                        // videoDuracion: duracion del video en segundos
                        if (0 != item.getDuration())
                            contextDataMap.put("videoDuracion", item.getDuration() / 1000);

                        //videoTipo: Puede tomar ‘video directo’, ‘video vod’
                        if (item.getIdAsset() != null)
                            contextDataMap.put("videoTipo", "video directo");
                        else if (item.getContentType() != null)
                            contextDataMap.put("videoTipo", "video vod");

                        // cadenaTVERNE: permalink de la cadena
                        if (item.getProgramInfo() != null && item.getProgramInfo().getChannelPermalink() != null)
                            contextDataMap.put("cadenaTVERNE", item.getProgramInfo().getChannelPermalink());


                        // Normalize Fields
                        normalizeFields(contextDataMap);

                        setLastScreenNameSend(screenName);

                        Analytics.trackAction("descarga", contextDataMap);
                    } catch (Exception e) {
                        //
                    }
                }).start();
            }
        } catch (Exception e) {
            //
        }

    }

    /**
     * RF4.7 - Añadir un video a lista
     */
    public void sendRF4_7(final Context context, final String screenName, final Item item) {

        // Add to list. It sends the same item fields under the fixed action "lista".
        try {
            final Estructura estructura = EstructuraManager.getEstructura();

            if (context != null && screenName != null && item != null && estructura != null && estructura.getStats() != null && estructura.getStats().getAdobe()) {
                new Thread(() -> {
                    try {
                        LinkedHashMap<String, Object> contextDataMap = new LinkedHashMap<>();

                        // Base Parameters
                        AdobeMobileSingleton.getInstance().putBaseParameters(context, contextDataMap, screenName, item);

                        // Campos dinamicos

                        // videoNombre: titulo del video
                        if (item.getLongTitle() != null)
                            contextDataMap.put("videoNombre", item.getLongTitle());

                        // tipoContenido: tipo de contenido del video
                        if (item.getContentType() != null)
                            contextDataMap.put("tipoContenido", item.getContentType());

                        // serieGenero: genero del programa principal
                        if (item.getGeneros() != null && !item.getGeneros().isEmpty())
                            contextDataMap.put("serieGenero", item.getGeneros().get(0).getGeneroInf());

                        // serieNombre: titulo del programa principal
                        if (item.getProgramInfo() != null && item.getProgramInfo().getTitle() != null)
                            contextDataMap.put("serieNombre", item.getProgramInfo().getTitle());

                        // serieTemporada: titulo de la primera temporada obtenida a partir del campo temporadasRef
                        if (item.getTemporadasRef() != null) {
                            // A null page or empty item list drops the whole event.
                            Api temporadaApi = Calls.getApi(item.getTemporadasRef());
                            if (temporadaApi != null) {
                                Item temporadaItem = temporadaApi.getPage().getItems().get(0);
                                if (temporadaItem != null && temporadaItem.getTitle() != null)
                                    contextDataMap.put("serieTemporada", temporadaItem.getTitle());
                            }
                        }

                        // serieCapitulo: episode informado en el video
                        if (item.getEpisode() != 0)
                            contextDataMap.put("serieCapitulo", item.getEpisode());

                        // tipoVideo: nombre del tipo del video
                        if (item.getType() != null && item.getType().getName() != null)
                            contextDataMap.put("tipoVideo", item.getType().getName());

                        // embebido: Valores posibles “embed” o “noembed”
                        contextDataMap.put("embebido", "noembed");

                        // videoUrl: enlace al video (mpd para el tipo 39816, m3u8 en otro caso)
                        if (item.getType() != null) {
                            if (item.getType().getId() == 39816) {
                                contextDataMap.put("videoUrl", String.format("https://ztnr.acme.example/ztnr/%s.mpd", item.getId()));
                            } else {
                                contextDataMap.put("videoUrl", String.format("https://ztnr.acme.example/ztnr/%s.m3u8", item.getId()));
                            }
                        }

                        // videoDuracion: duracion del video en segundos
                        if (0 != item.getDuration())
                            contextDataMap.put("videoDuracion", item.getDuration() / 1000);

                        //videoTipo: Puede tomar ‘video directo’, ‘video vod’
                        if (item.getIdAsset() != null)
                            contextDataMap.put("videoTipo", "video directo");
                        else if (item.getContentType() != null)
                            contextDataMap.put("videoTipo", "video vod");

                        // cadenaTVERNE: permalink de la cadena
                        if (item.getProgramInfo() != null && item.getProgramInfo().getChannelPermalink() != null)
                            contextDataMap.put("cadenaTVERNE", item.getProgramInfo().getChannelPermalink());


                        // Normalize Fields
                        normalizeFields(contextDataMap);

                        setLastScreenNameSend(screenName);

                        Analytics.trackAction("lista", contextDataMap);
                    } catch (Exception e) {
                        //
                    }
                }).start();
            }
        } catch (Exception e) {
            //
        }

    }


    /***************
     * AUXILIARIES *
     ***************/
    private void putBaseParameters(final Context context, final LinkedHashMap<String, Object> contextDataMap, final String screenName, final Item item) {

        // Everything runs inside one try. If something fails partway, the keys put so far stay in
        // the map and the caller still sends the event. The version text appears in both appId and
        // appVersion, so the two change together. diaSemana, hora and horaCompleta use Madrid time
        // whatever the device zone. At 21:05 on a Monday in Madrid they are "lunes", "21" and
        // "21:05".
        try {
            // appId: info de la versión de la APP
            contextDataMap.put("appId", context.getString(R.string.app_name) + " 2.4.1");
            // appName: Nombre del app
            contextDataMap.put("appName", context.getString(R.string.app_name));
            // appVersion: Versión del app
            contextDataMap.put("appVersion", "2.4.1");
            // screenName: Normalizamos acentos
            contextDataMap.put("screenName", TextUtils.normalize(screenName));
            // canal: Television
            contextDataMap.put("canal", "Television");
            // activoNombre: nombre del activo
            contextDataMap.put("activoNombre", "ACME");
            // activoTipo: APP
            contextDataMap.put("activoTipo", "APP");
            // contenidoNivel1
            contextDataMap.put("contenidoNivel1", "Television");
            // contenidoNivel2 en adelante: niveles del mainTopic, sin los de canal
            if(item != null && item.getMainTopic() != null) {
                // Splits mainTopic on "/" and drops segments exactly equal to "Televisión",
                // "Radio" or "Television". The match is case-sensitive, so "television" is kept.
                // The remaining segments are numbered from 2 because level 1 is fixed above. For
                // example, "Televisión/Series/Drama" gives contenidoNivel2 "Series" and
                // contenidoNivel3 "Drama". A leading "/" yields an empty first segment, which is
                // kept as level 2. Trailing empty segments are dropped by split. A failure here
                // loses only the levels, not the other base keys.
                try{
                    String[] mainTopic = item.getMainTopic().split("/");
                    // A path made only of slashes splits into zero segments and adds no levels.
                    if (mainTopic.length > 0) {
                        List<String> contenidoNiveles = new ArrayList<>();
                        for (int i = 0 ; i < mainTopic.length; i ++) {
                            if (mainTopic[i] != null && !mainTopic[i].equals("Televisión") && !mainTopic[i].equals("Radio") && !mainTopic[i].equals("Television"))
                                contenidoNiveles.add(mainTopic[i]);
                        }

                        // The number of levels follows the path depth, so each item can send a
                        // different set of contenidoNivel keys.
                        for (int i = 0 ; i < contenidoNiveles.size(); i ++) {
                            contextDataMap.put("contenidoNivel" + (i + 2), contenidoNiveles.get(i));
                        }
                    }
                } catch (Exception e) { }

            }

            // Fecha hora actual en Madrid
            DateTime dateTime = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));

            // diaSemana: Toma el nombre del día (en español)
            contextDataMap.put("diaSemana", dateTime.dayOfWeek().getAsText(new Locale("es", "ES")));
            // hora: Toma el valor “HH”
            contextDataMap.put("hora", dateTime.toString("HH"));
            // horaCompleta: Toma el valor “HH:mm”
            contextDataMap.put("horaCompleta", dateTime.toString("HH:mm"));
            // pageName: nombre de pantalla normalizado con el formato de pagina
            contextDataMap.put("pageName", String.format(ADOBE_MOBILE_SCREEN_COMPOSE, TextUtils.normalize(screenName)));
            // tipoUsuario: Puede tomar ‘logado’ o ‘no logado’
            contextDataMap.put("tipoUsuario", GigyaUtils.isLogin() ? "logado" : "no logado");
            // plataformaDispositivo: varía con si se está en el móvil o la tablet
            contextDataMap.put("plataformaDispositivo", DeviceUtils.isTablet(context) ? "Android Tablet" : "Android Movil");

            // IDUsuario: ID del usuario si sigue: Si la marca sensitiva C008 tiene el valor 1 enviar en este campo el identificador del usuario en Gigya (UID)
            if (GigyaUtils.isLogin()) {
                // Runs only for logged-in users, and a new consent SDK object is built on every
                // event. IDUsuario is sent only when group C008 reports exactly 1. Any other
                // status leaves the key out.
                OTPublishersHeadlessSDK otConsentInstance = new OTPublishersHeadlessSDK(context);
                if (otConsentInstance.getConsentStatusForGroupId("C008") == 1) {
                    // With no stored uid the null default is returned and IDUsuario is left out.
                    String userUid = PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null);
                    if (userUid != null)
                        contextDataMap.put("IDUsuario", userUid);
                }
            }

        } catch (Exception e) {
            //
        }

    }

    /**
     * Values are replaced only for keys that already exist. With these insertion-ordered maps that
     * is not a structural change, so calling put while iterating entrySet is allowed here; adding
     * or removing a key inside this loop would throw ConcurrentModificationException. Null values
     * and non-String values such as episode, duration and seconds pass through unchanged.
     * screenName and pageName were normalized once already and are normalized again here.
     */
    private void normalizeFields(HashMap<String, Object> params) {

        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null && entry.getValue() instanceof String) {
                    String normalizedValue = TextUtils.normalize((String) entry.getValue());
                    params.put(entry.getKey(), normalizedValue);
                }
            }
        } catch (Exception e) {
            //
        }

    }

    /**
     * Holds the screen name of the last event that reached the recording step. Worker threads
     * write it, so it follows the order the threads get there, not the order of the calls.
     */
    public String getLastScreenNameSend() {
        return lastScreenNameSend;
    }

    private void setLastScreenNameSend(String lastScreenNameSend) {
        this.lastScreenNameSend = lastScreenNameSend;
    }
}
