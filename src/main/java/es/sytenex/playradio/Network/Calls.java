/*
 * Synchronous HTTP helpers that fetch and post the app's content, schedule, statistics,
 * playback-licence, user-history, list, favourite and profile data. Each public method builds a
 * fresh Retrofit instance from one of the four private builders at the bottom, runs the request
 * with a blocking execute(), and either returns the parsed body or null, false or -1. Exceptions
 * are caught, logged, and turned into that fallback value, so callers must check the result rather
 * than catch. Because every request blocks, these methods have to run off the Android main thread.
 * User-account calls read the stored id token and user uid from PreferencesManager, and the
 * recommendation calls also read EstructuraManager and the consent SDK. Two redirect helpers use
 * HttpURLConnection directly instead of Retrofit.
 */
package es.sytenex.playradio.Network;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.conviva.instrumentation.tracker.UrlConnectionInstrumentation;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.GuiaRadio;
import es.sytenex.playradio.ApiObject.Api.GuiaTV;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.NowNext;
import es.sytenex.playradio.ApiObject.Api.OpeningNotificationBody;
import es.sytenex.playradio.ApiObject.Api.OpeningNotificationResponse;
import es.sytenex.playradio.ApiObject.Api.Page;
import es.sytenex.playradio.ApiObject.Api.Provinciales;
import es.sytenex.playradio.ApiObject.Api.Search;
import es.sytenex.playradio.ApiObject.Api.Territoriales;
import es.sytenex.playradio.ApiObject.Drm.DrmResponse;
import es.sytenex.playradio.ApiObject.Estructura.CustomPortada;
import es.sytenex.playradio.ApiObject.Estructura.Estructura;
import es.sytenex.playradio.ApiObject.Estructura.Locale;
import es.sytenex.playradio.ApiObject.Gigya.AddFavoriteBody;
import es.sytenex.playradio.ApiObject.Gigya.AddItemToListBody;
import es.sytenex.playradio.ApiObject.Gigya.AddItemToListItemBody;
import es.sytenex.playradio.ApiObject.Gigya.DelFavoriteBody;
import es.sytenex.playradio.ApiObject.Gigya.DeleteFromListBody;
import es.sytenex.playradio.ApiObject.Gigya.GigyaUserProfile;
import es.sytenex.playradio.ApiObject.Gigya.ModifyProfileBody;
import es.sytenex.playradio.ApiObject.Gigya.SetHistoricArrayBody;
import es.sytenex.playradio.ApiObject.Gigya.SetHistoricArrayBodyItem;
import es.sytenex.playradio.ApiObject.Gigya.SetHistoricBody;
import es.sytenex.playradio.ApiObject.Stats.Stats;
import es.sytenex.playradio.Comparator.SeasonComparatorAsc;
import es.sytenex.playradio.Comparator.SeasonComparatorDesc;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.DeviceUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Has only static members and no instance state. Apart from getSeasons, each public method makes
 * at least one network request on the calling thread.
 */
public class Calls {

    public static final int CALL_TIMEOUT_SECONDS = 7;
    private static final String GET_LOCALE_URL = "https://includesweb.radio.example/locale.json";
    private static final String API_DATETIME_URL = "http://www.radio.example/comunes/hora/diahoracompleto.inc";
    /**
     * The %s is filled by String.format with the video id, in both getDRMResponse and
     * getDRMLicenseUrl, so those two methods always request the same resource.
     */
    private static final String DRM_LICENSE_URL = "https://api.radio.example/api/token/%s";

    /**
     * Base URL for getApiRetrofit, so relative endpoint paths declared in Clients resolve against
     * it. Retrofit rejects a base URL with a path that does not end in a slash, so keep the
     * trailing slash.
     */
    public static final String API_BASE_URL = "http://api.radio.example/api/";
    public static final String ESTRUCTURA_URL = "https://www.radio.example/m/configs/radio_audio/estructura.json";

    /**
     * Base for getGigyaRetrofit. It keeps its trailing slash for the same Retrofit rule as
     * API_BASE_URL.
     */
    private static final String WS_GIGYA_BASE_URL = "https://secure2.radio.example/usuarios/services/";
    private static final String WS_NOTIFICATION_BASE_URL = "https://YOUR_API_ID.execute-api.eu-west-1.amazonaws.com/Prod/api/";

    /**
     * The %s takes an audio id. getAudioStats sends the formatted URL through the same client
     * method that getVideoStats uses, because that method takes a full URL.
     */
    private static final String WS_AUDIO_STATS_URL = "https://api2.radio.example/api/audios/%s/stats.json";

    private static final String WS_PROGRAMA_STATS_URL = "https://api2.radio.example/api/programas/%s/stats.json";

    private static final String WS_VIDEO_STATS_URL = "https://api2.radio.example/api/videos/%s/stats.json";
    /**
     * The %s takes the audio id passed to getPublicidad.
     */
    private static final String WS_PUBLICIDAD = "https://api.radio.example/api/audios/%s/publicidad.json";

    /**
     * Accepts any non-null body without checking its content, unlike getApi, which also requires
     * page items. On an HTTP error Retrofit's body() is null, so this returns null as well.
     */
    public static Estructura getEstructura() {
        try {
            // execute() blocks until the response is parsed by the Gson converter, or it throws.
            // Any throw is caught below and yields null.
            Response<Estructura> response = getCustomRetrofit().create(Clients.class)
                    .getEstructura(ESTRUCTURA_URL).execute();
            if (response.body() != null) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_ESTRUCTURA", "Error get Estructura: " + e.getMessage());
        }
        return null;
    }
    /**
     * Fetches an Api page from a full URL and returns it only if it contains at least one item;
     * otherwise it returns null. Before returning, it copies the response-level recoData onto
     * every item, so each item still carries it when it is handed around without the Api wrapper.
     */
    public static Api getApi(String url) {
        try {
            Response<Api> response = getCustomRetrofit().create(Clients.class)
                    .getApi(url).execute();
            // The && chain short-circuits, so each getter is checked for null before the next one
            // dereferences it. An empty item list is treated the same as a failed call.
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems()
                    != null && !response.body().getPage().getItems().isEmpty()) {
                // Only copies when recoData exists. With a null recoData, the items keep whatever
                // recoData they were parsed with.
                if (response.body().getRecoData() != null) {
                    for (Item i : response.body().getPage().getItems()) {
                        i.setRecoData(response.body().getRecoData());
                    }
                }
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_API", "Error get Api: " + e.getMessage());
        }
        return null;
    }
    /**
     * Same as getApi(url) but passes a page number to the paged Clients method. The success checks
     * and the recoData copy are identical.
     */
    public static Api getApi(String url, int page) {
        try {
            Response<Api> response = getCustomRetrofit().create(Clients.class)
                    .getApi(url, page).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems()
                    != null && !response.body().getPage().getItems().isEmpty()) {
                if (response.body().getRecoData() != null) {
                    for (Item i : response.body().getPage().getItems()) {
                        i.setRecoData(response.body().getRecoData());
                    }
                }
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_API", "Error get Api: " + e.getMessage());
        }
        return null;
    }

    /**
     * Builds a recommendation query for a program id and fetches it as an Api page. The request
     * always sends source and item, adds the device id when there is one, and adds the user uid
     * only when the conditions below hold. For example, with a stored uid but a consent status
     * other than 1, the URL carries only source, item and did.
     */
    public static Api getProgramRelateds(Context context, String idProgram) {
        try {
            String finalUrl = "https://recomsys.radio.example/recommendation/program?source=apps&item=/pr/" + idProgram;
            // getDeviceId is called a second time to build the parameter. The value appended is
            // the one from that second call.
            if (DeviceUtils.getDeviceId(context, true) != null) {
                finalUrl += ("&did="+DeviceUtils.getDeviceId(context, true));
            }
            Estructura estructura = EstructuraManager.getEstructura();
            // The uid is appended only when all of these hold: a uid is stored, the estructura is
            // loaded and has a stats section, and the consent SDK reports status 1 for group
            // "C008". Evaluation stops at the first false condition, so the consent SDK object is
            // created only when the first three pass.
            if (PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null) != null && estructura != null && estructura.getStats() != null && (1 == new OTPublishersHeadlessSDK(context).getConsentStatusForGroupId("C008"))) {
                finalUrl += ("&uid=" + PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null));
            }

            // finalUrl is absolute, so it goes through getCustomRetrofit, and the builder's base
            // URL does not affect the host.
            Response<Api> response = getCustomRetrofit().create(Clients.class)
                    .getApi(finalUrl).execute();
            // Same success test and recoData propagation as getApi. An empty recommendation list
            // returns null.
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems()
                    != null && !response.body().getPage().getItems().isEmpty()) {
                if (response.body().getRecoData() != null) {
                    for (Item i : response.body().getPage().getItems()) {
                        i.setRecoData(response.body().getRecoData());
                    }
                }
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_API", "Error get Api: " + e.getMessage());
        }
        return null;
    }
    /**
     * Same flow as getProgramRelateds for a documental video id. Only the recommendation path and
     * the /v/ item prefix differ.
     */
    public static Api getDocumentalRelateds(Context context, String idVideo) {
        try {
            String finalUrl = "https://recomsys.radio.example/recommendation/documental?source=apps&item=/v/" + idVideo;
            if (DeviceUtils.getDeviceId(context, true) != null) {
                finalUrl += ("&did="+DeviceUtils.getDeviceId(context, true));
            }
            Estructura estructura = EstructuraManager.getEstructura();
            // Same uid gate as in getProgramRelateds: a stored uid, loaded estructura stats, and
            // consent status 1 for "C008".
            if (PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null) != null && estructura != null && estructura.getStats() != null && (1 == new OTPublishersHeadlessSDK(context).getConsentStatusForGroupId("C008"))) {
                finalUrl += ("&uid=" + PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null));
            }
            Response<Api> response = getCustomRetrofit().create(Clients.class)
                    .getApi(finalUrl).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems()
                    != null && !response.body().getPage().getItems().isEmpty()) {
                if (response.body().getRecoData() != null) {
                    for (Item i : response.body().getPage().getItems()) {
                        i.setRecoData(response.body().getRecoData());
                    }
                }
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_API", "Error get Api: " + e.getMessage());
        }
        return null;
    }
    /**
     * Same flow as getProgramRelateds for a film video id, again with the /v/ item prefix.
     */
    public static Api getPeliculasRelateds(Context context, String idVideo) {
        try {
            String finalUrl = "https://recomsys.radio.example/recommendation/film?source=apps&item=/v/" + idVideo;
            if (DeviceUtils.getDeviceId(context, true) != null) {
                finalUrl += ("&did="+DeviceUtils.getDeviceId(context, true));
            }
            Estructura estructura = EstructuraManager.getEstructura();
            if (PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null) != null && estructura != null && estructura.getStats() != null && (1 == new OTPublishersHeadlessSDK(context).getConsentStatusForGroupId("C008"))) {
                finalUrl += ("&uid=" + PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null));
            }
            Response<Api> response = getCustomRetrofit().create(Clients.class)
                    .getApi(finalUrl).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems()
                    != null && !response.body().getPage().getItems().isEmpty()) {
                if (response.body().getRecoData() != null) {
                    for (Item i : response.body().getPage().getItems()) {
                        i.setRecoData(response.body().getRecoData());
                    }
                }
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_API", "Error get Api: " + e.getMessage());
        }
        return null;
    }

    /**
     * Parses the response as a bare JSON array of items. Both a null body and an empty list return
     * null, so callers never receive an empty list from here.
     */
    public static List<Item> getItems(String url) {
        try {
            Response<List<Item>> response = getCustomRetrofit().create(Clients.class)
                    .getItems(url).execute();
            if (response.body() != null && !response.body().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_ITEMS", "Error get Items: " + e.getMessage());
        }
        return null;
    }

    /**
     * Works only on the seasons already inside the given item and makes no request. Seasons with
     * zero episodes are dropped. For example, seasons with 0, 4 and 2 episodes give a list holding
     * the 4- and 2-episode seasons, in their original order unless a sort applies. If every season
     * has zero episodes, an empty list is returned, not null. A null item or a missing or empty
     * seasons list returns null.
     */
    public static List<Item> getSeasons(Item item, String sort) {
        try {
            if (item != null && item.getSeasons() != null && !item.getSeasons().isEmpty()) {
                // Borramos las Seasons con Zero Episodes
                List<Item> listaFiltrada = new ArrayList<>();
                for (Item season : item.getSeasons()) {
                    // The test is > 0, so a negative episode count is dropped along with zero.
                    if (season.getNumEpisodes() > 0) {
                        listaFiltrada.add(season);
                    }
                }

                // Only the exact strings "orden,ASC" and "orden,DESC" trigger sorting. Null or any
                // other value, including a different case, leaves the filtered list in the item's
                // order.
                if (sort != null) {
                    switch (sort) {
                        case "orden,ASC":{
                            Collections.sort(listaFiltrada, new SeasonComparatorAsc());
                        }break;
                        case "orden,DESC":{
                            Collections.sort(listaFiltrada, new SeasonComparatorDesc());
                        }break;
                    }
                }

                return listaFiltrada;
            }
        } catch (Exception e) {
            Log.e("GET_PROGRAM_SEASONS", "Error get Program Seasons: " + e.getMessage());
        }
        return null;
    }

    /**
     * Uses getApiRetrofit, so the Clients path is relative to API_BASE_URL. Sort goes before page
     * in the call, which follows the Clients parameter order rather than this method's signature.
     */
    public static Api getSeasonItems(String idProgram, String idSeason, int page, String sort) {
        try {
            Response<Api> response = getApiRetrofit().create(Clients.class)
                    .getSeasonVideos(idProgram, idSeason, sort, page).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems() != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_SEASONS_ITEMS", "Error get Seasons Items: " + e.getMessage());
        }
        return null;
    }

    /**
     * Page, sort and limit are passed through unchanged. The result is null when the page has no
     * items, so running past the last page also yields null.
     */
    public static Api getProgramVideos(String idProgram, int page, String sort, int limit) {
        try {
            Response<Api> response = getApiRetrofit().create(Clients.class)
                    .getProgramVideos(idProgram, page, sort, limit).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems() != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_PROGRAM_VIDEOS", "Error get Program Videos: " + e.getMessage());
        }
        return null;
    }
    /**
     * Returns only the item list from the page and drops the rest of the Api body, including its
     * paging data.
     */
    public static List<Item> getNextVideos(String url) {
        try {
            Response<Api> response = getApiRetrofit().create(Clients.class)
                    .getNextVideos(url).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems() != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body().getPage().getItems();
            }
        } catch (Exception e) {
            Log.e("GET_NEXT_VIDEOS", "Error get Next Videos: " + e.getMessage());
        }
        return null;
    }

    /**
     * The typesId array is passed to the Clients method as is. How it becomes query parameters
     * depends on that method's annotation.
     */
    public static Api getProgramAudios(String idProgram, int[] typesId, int page) {
        try {
            Response<Api> response = getApiRetrofit().create(Clients.class)
                    .getProgramAudios(idProgram, typesId, page).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems() != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_PROGRAM_AUDIOS", "Error get Program Audios: " + e.getMessage());
        }
        return null;
    }

    /**
     * Sort is again passed before page, matching the Clients signature.
     */
    public static Api getProgramMultimedias(String idProgram, int page, String sort) {
        try {
            Response<Api> response = getApiRetrofit().create(Clients.class)
                    .getProgramMultimedias(idProgram, sort,  page).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems() != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_PROGRAM_MULTIMEDIAS", "Error get Program Multimedias: " + e.getMessage());
        }
        return null;
    }

    /**
     * The from and to strings are forwarded unchanged, and their format is not checked here. A
     * malformed value reaches the server as is, and a page with no items returns null.
     */
    public static Api getFromToVideos(String from, String to, String sort, int page) {
        try {
            Response<Api> response = getApiRetrofit().create(Clients.class)
                    .getFromToVideos(from, to, sort, page).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems() != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_FROM_TO_VIDEOS", "Error get From To Items: " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns only the first item of the page and ignores any others. The local starts as null, so
     * a failed, empty or throwing request returns null.
     */
    public static Item getProgram(String idProgram) {
        Item program = null;
        try {
            Response<Api> response = getApiRetrofit().create(Clients.class)
                    .getProgram(idProgram).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems()
                    != null && !response.body().getPage().getItems().isEmpty()) {
                program = response.body().getPage().getItems().get(0);
            }
        } catch (Exception e) {
            Log.e("GET_PROGRAM", "Error get Program: " + e.getMessage());
        }
        return program;
    }
    /**
     * Same single-item pattern as getProgram. Only items.get(0) is returned.
     */
    public static Item getVideo(String idVideo) {
        Item video = null;
        try {
            Response<Api> response = getApiRetrofit().create(Clients.class)
                    .getVideo(idVideo).execute();
            if (response.body() != null &&  response.body().getPage() != null && response.body().getPage().getItems()
                    != null && !response.body().getPage().getItems().isEmpty()) {
                video = response.body().getPage().getItems().get(0);
            }
        } catch (Exception e) {
            Log.e("GET_VIDEO", "Error get Video: " + e.getMessage());
        }
        return video;
    }
    /**
     * Same single-item pattern. The log tag is shared with getVideo, so filtering logs by tag
     * mixes the two.
     */
    public static Item getNoticia(String idNoticia) {
        Item noticia = null;
        try {
            Response<Api> response = getApiRetrofit().create(Clients.class)
                    .getNoticia(idNoticia).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems()
                    != null && !response.body().getPage().getItems().isEmpty()) {
                noticia = response.body().getPage().getItems().get(0);
            }
        } catch (Exception e) {
            Log.e("GET_VIDEO", "Error get Noticia: " + e.getMessage());
        }
        return noticia;
    }
    /**
     * Same single-item pattern, keyed by the featured multimedia id.
     */
    public static Item getNoticiaMultimediaDestacado(String idDesatadoMultimedia) {
        Item destacadoMultimedia = null;
        try {
            Response<Api> response = getApiRetrofit().create(Clients.class)
                    .getNoticiaMultimediaDestacado(idDesatadoMultimedia).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems()
                    != null && !response.body().getPage().getItems().isEmpty()) {
                destacadoMultimedia = response.body().getPage().getItems().get(0);
            }
        } catch (Exception e) {
            Log.e("GET_NMD", "Error get Noticia Multimedia Destacado: " + e.getMessage());
        }
        return destacadoMultimedia;
    }
    /**
     * Unlike the single-item getters, this returns the whole item list, and it stays null when the
     * list is empty.
     */
    public static List<Item> getMultimedias(String idMultimedias) {
        List<Item> multimedias = null;
        try {
            Response<Api> response = getApiRetrofit().create(Clients.class)
                    .getMultimedias(idMultimedias).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems()
                    != null && !response.body().getPage().getItems().isEmpty()) {
                multimedias = response.body().getPage().getItems();
            }
        } catch (Exception e) {
            Log.e("GET_MULTIMEDIAS", "Error get Multimedias: " + e.getMessage());
        }
        return multimedias;
    }
    /**
     * Same single-item pattern as getProgram.
     */
    public static Item getImagen(String idImagen) {
        Item imagen = null;
        try {
            Response<Api> response = getApiRetrofit().create(Clients.class)
                    .getImagen(idImagen).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems()
                    != null && !response.body().getPage().getItems().isEmpty()) {
                imagen = response.body().getPage().getItems().get(0);
            }
        } catch (Exception e) {
            Log.e("GET_IMAGEN", "Error get Imagen: " + e.getMessage());
        }
        return imagen;
    }
    /**
     * Returns the full item list like getMultimedias, and null when there are no items.
     */
    public static List<Item> getFotogaleria(String idFotogaleria) {
        List<Item> multimedias = null;
        try {
            Response<Api> response = getApiRetrofit().create(Clients.class)
                    .getFotogaleria(idFotogaleria).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems()
                    != null && !response.body().getPage().getItems().isEmpty()) {
                multimedias = response.body().getPage().getItems();
            }
        } catch (Exception e) {
            Log.e("GET_FOTOGALERIA", "Error get Fotogaleria: " + e.getMessage());
        }
        return multimedias;
    }
    /**
     * Same single-item pattern. The log message says Video even though the call fetches audio.
     */
    public static Item getAudio(String idAudio) {
        Item audio = null;
        try {
            Response<Api> response = getApiRetrofit().create(Clients.class)
                    .getAudio(idAudio).execute();
            if (response.body() != null &&  response.body().getPage()!= null && response.body().getPage().getItems()
                    != null && !response.body().getPage().getItems().isEmpty()) {
                audio = response.body().getPage().getItems().get(0);
            }
        } catch (Exception e) {
            Log.e("GET_AUDIO", "Error get Video: " + e.getMessage());
        }
        return audio;
    }
    /**
     * Formats the audio id into WS_PUBLICIDAD and sends it through the custom builder, because the
     * result is a full URL. It returns null when the page has no items.
     */
    public static Api getPublicidad(String idAudio) {
        try {
            Response<Api> response = getCustomRetrofit().create(Clients.class)
                    .getPublicidad(String.format(WS_PUBLICIDAD, idAudio)).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems() != null
                    && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_PUBLICIDAD", "Error Get Publicidad: " + e.getMessage());
        }
        return null;
    }

    /**
     * The date string is passed to the Clients method unchanged, and its format is not checked
     * here. A guide with an empty item list returns null.
     */
    public static GuiaTV getGuiaTV(String date) {
        try {
            Response<GuiaTV> response = getCustomRetrofit().create(Clients.class)
                    .getGuiaTV(date).execute();
            if (response.body() != null && response.body().getItems() != null
                    && !response.body().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_GUIA_TV", "Error get Guia TV: " + e.getMessage());
        }
        return null;
    }
    /**
     * Radio guides are validated on their emisiones list rather than on items. An empty list
     * returns null.
     */
    public static GuiaRadio getGuiaRadio(String date) {
        try {
            Response<GuiaRadio> response = getCustomRetrofit().create(Clients.class)
                    .getGuiaRadio(date).execute();
            if (response.body() != null && response.body().getEmisiones() != null
                    && !response.body().getEmisiones().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_GUIA_RADIO", "Error get Guia RADIO: " + e.getMessage());
        }
        return null;
    }

    /**
     * A portada counts as valid only if it has at least one row.
     */
    public static CustomPortada getPortada(String url) {
        try {
            Response<CustomPortada> response = getCustomRetrofit().create(Clients.class)
                    .getPortada(url).execute();
            if (response.body() != null && response.body().getRows() != null && !response.body().getRows().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_PORTADA", "Error get Portada: " + e.getMessage());
        }
        return null;
    }

    /**
     * Argument order differs between the two layers: this method takes sort before query, but the
     * Clients call receives query first. Keep the two orders aligned if either signature changes.
     */
    public static Api getSearch(String sort, String query, int page) {
        try {
            Response<Api> response = getApiRetrofit().create(Clients.class)
                    .getSearch(query, sort, page).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems()
                    != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_SEARCH", "Error get Search: " + e.getMessage());
        }
        return null;
    }
    /**
     * Date-range overload. The start and end strings are forwarded unchanged after query and sort.
     */
    public static Api getSearch(String sort, String query, String fecha_inicio, String fecha_fin, int page) {
        try {
            Response<Api> response = getApiRetrofit().create(Clients.class)
                    .getSearch(query, sort, fecha_inicio, fecha_fin, page).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems()
                    != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_SEARCH", "Error get Search: " + e.getMessage());
        }
        return null;
    }
    /**
     * Full-URL search that returns a Search object. It is returned only when it has programs or
     * multimedias, so a body with neither returns null.
     */
    public static Search getSearch(String url) {
        try {
            Response<Search> response = getCustomRetrofit().create(Clients.class)
                    .getSearch(url).execute();
            if (response.body() != null) {
                if (response.body().hasPrograms() || response.body().hasMultimedias()) {
                    return response.body();
                }
            }
        } catch (Exception e) {
            Log.e("GET_SEARCH", "Error get Search: " + e.getMessage());
        }
        return null;
    }

    /**
     * The stored id token is read fresh on each call. If no token is stored, null is passed as
     * that argument. The "AUDIO" and "1" arguments are fixed for every historic page request.
     */
    public static Api getHistoric(int page) {
        try {
            Response<Api> response = getGigyaRetrofit().create(GigyaWSClient.class).
                    getHistoric(PreferencesManager.getString("rtve.tablet.android.key_gigya_id_token", null),
                            page, "AUDIO", "1").execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems() != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_HISTORIC", "Error get Historic: " + e.getMessage());
        }
        return null;
    }

    /**
     * Same token handling and fixed arguments as getHistoric, restricted to one program id.
     */
    public static Api getProgramHistoric(String idProgram, int page) {
        try {
            Response<Api> response = getGigyaRetrofit().create(GigyaWSClient.class).
                    getProgramHistoric(PreferencesManager.getString("rtve.tablet.android.key_gigya_id_token", null),
                            idProgram, page, "AUDIO", "1").execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems() != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_HISTORIC", "Error get Historic: " + e.getMessage());
        }
        return null;
    }

    /**
     * Any non-null body counts as success, with no item check. The caller receives the raw Api
     * response.
     */
    public static Api setHistoric(SetHistoricBody body) {
        try {
            Response<Api> response = getGigyaRetrofit().create(GigyaWSClient.class).
                    setHistoric(PreferencesManager.getString("rtve.tablet.android.key_gigya_id_token", null), body).execute();
            if (response.body() != null) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("SET_HISTORIC", "Error set Historic: " + e.getMessage());
        }
        return null;
    }

    /**
     * Asks the user service which of the given items have history, and returns a map from item id
     * to the returned item. It returns null when nothing comes back. A null items list throws
     * inside the try and also returns null. Because this is a HashMap, an id returned twice keeps
     * only the later item.
     */
    public static HashMap<String, Item> getHistoricIds(List<Item> items) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // Joins ids with commas and no trailing comma. For example, ids a, b and c give
            // "a,b,c", one id gives "a", and an empty list sends an empty string.
            for (int i = 0; i < items.size(); i++) {
                if (i == (items.size() - 1)) {
                    stringBuilder.append(items.get(i).getId());
                } else {
                    stringBuilder.append(items.get(i).getId()).append(",");
                }
            }
            Response<Api> response = getGigyaRetrofit().create(GigyaWSClient.class).
                    getHistoricIds(PreferencesManager.getString("rtve.tablet.android.key_gigya_id_token", null),
                            stringBuilder.toString(), "1").execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems() != null && !response.body().getPage().getItems().isEmpty()) {
                HashMap<String, Item> hashMap = new HashMap<>();
                for (Item i : response.body().getPage().getItems()) {
                    hashMap.put(i.getId(), i);
                }
                return hashMap;
            }
        } catch (Exception e) {
            Log.e("GET_HISTORIC_IDS", "Error Get Historic Ids: " + e.getMessage());
        }
        return null;
    }

    /**
     * Wraps the list in a SetHistoricArrayBody before posting it. Any non-null response body is
     * returned as is.
     */
    public static Api setHistoricArray(List<SetHistoricArrayBodyItem> items) {
        try {
            SetHistoricArrayBody body = new SetHistoricArrayBody();
            body.setHistoricArray(items);
            Response<Api> response = getGigyaRetrofit().create(GigyaWSClient.class).
                    setHistoricArray(PreferencesManager.getString("rtve.tablet.android.key_gigya_id_token", null),
                            body).execute();
            if (response.body() != null) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("SET_HISTORIC_ARRAY", "Error Set Historic Array: " + e.getMessage());
        }
        return null;
    }

    /**
     * Success requires a page with items. A body without items returns null, the same as a
     * failure.
     */
    public static Api resumeHistoricId(String id) {
        try {
            Response<Api> response = getGigyaRetrofit().create(GigyaWSClient.class).
                    resumeHistoricId(PreferencesManager.getString("rtve.tablet.android.key_gigya_id_token", null),
                            id).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems() != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("RESUME_HISTORIC_ID", "Error Resume Historic Id: " + e.getMessage());
        }
        return null;
    }

    /**
     * Success is reported only through a response page that has items. A body without items
     * returns null exactly like a failed request, so callers cannot tell the two apart from the
     * return value.
     */
    public static Api deleteHistoric(String id) {
        try {
            Response<Api> response = getGigyaRetrofit().create(GigyaWSClient.class).
                    deleteHistoric(PreferencesManager.getString("rtve.tablet.android.key_gigya_id_token", null),
                            id).execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems() != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("DELETE_HISTORIC", "Error Delete Historic: " + e.getMessage());
        }
        return null;
    }

    /**
     * The list id sent here is the stored uid, Base64-decoded with NO_WRAP and turned into a
     * String with the platform default charset. An empty string is sent when no uid is stored. An
     * invalid Base64 uid throws, which is caught, and the method returns null.
     */
    public static Api myListsContent(int page) {
        try {
            Response<Api> response = getGigyaRetrofit().create(GigyaWSClient.class).
                    myListsContent(PreferencesManager.getString("rtve.tablet.android.key_gigya_id_token", null),
                            PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null) != null ? new String(Base64.decode(PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null).getBytes(), Base64.NO_WRAP)) : "",
                            "ALACARTA", page, "AUDIO").execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems() != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("MY_LISTS_CONTENT", "Error My Lists Content: " + e.getMessage());
        }
        return null;
    }

    /**
     * Uses the same comma join as getHistoricIds, so three items give "a,b,c". It also derives the
     * list id from the decoded uid in the same way as myListsContent.
     */
    public static Api myListsContents(List<Item> items) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                if (i == (items.size() - 1)) {
                    stringBuilder.append(items.get(i).getId());
                } else {
                    stringBuilder.append(items.get(i).getId()).append(",");
                }
            }
            Response<Api> response = getGigyaRetrofit().create(GigyaWSClient.class).
                    myListsContents(PreferencesManager.getString("rtve.tablet.android.key_gigya_id_token", null),
                            PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null) != null ? new String(Base64.decode(PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null).getBytes(), Base64.NO_WRAP)) : "",
                            "ALACARTA", stringBuilder.toString(), "AUDIO").execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems() != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("MY_LISTS_CONTENTS", "Error My Lists Contents: " + e.getMessage());
        }
        return null;
    }

    /**
     * Builds the body from the decoded uid, the item id and the upper-cased content type, then
     * returns true on any non-null response body. A null item or a null content type throws, which
     * is caught, so the method returns false.
     */
    public static boolean addItemToList(Item item) {
        try {
            AddItemToListBody body = new AddItemToListBody();
            body.setIdList(PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null) != null ? new String(Base64.decode(PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null).getBytes(), Base64.NO_WRAP)) : "");
            AddItemToListItemBody listItem = new AddItemToListItemBody();
            listItem.setId(item.getId());
            // The content type is upper-cased before sending, so a value like audio is sent as
            // AUDIO.
            listItem.setTipology(item.getContentType().toUpperCase());
            body.setItem(listItem);
            if (getGigyaRetrofit().create(GigyaWSClient.class).
                    addItemToList(PreferencesManager.getString("rtve.tablet.android.key_gigya_id_token", null),
                            "ALACARTA", body).execute().body() != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e("ADD_LIST", "Error Add Item List: " + e.getMessage());
        }
        return false;
    }

    /**
     * Mirror of addItemToList. It uses the same list id and upper-cased tipology, returns true on
     * a non-null body, and returns false on any exception.
     */
    public static boolean delFromList(Item item) {
        try {
            DeleteFromListBody body = new DeleteFromListBody();
            body.setIdList(PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null) != null ? new String(Base64.decode(PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null).getBytes(), Base64.NO_WRAP)) : "");
            body.setCmsId(item.getId());
            body.setTipology(item.getContentType().toUpperCase());
            if (getGigyaRetrofit().create(GigyaWSClient.class).
                    deleteFromList(PreferencesManager.getString("rtve.tablet.android.key_gigya_id_token", null),
                            "ALACARTA", body).execute().body() != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e("DEL_FROM_LIST", "Error Delete From List: " + e.getMessage());
        }
        return false;
    }

    /**
     * Pages through favourites with the fixed "ALACARTA" and "rne" arguments. A page with no items
     * returns null.
     */
    public static Api myFavorites(int page) {
        try {
            Response<Api> response = getGigyaRetrofit().create(GigyaWSClient.class).
                    myFavorites(PreferencesManager.getString("rtve.tablet.android.key_gigya_id_token", null),
                            "ALACARTA", page, "rne").execute();
            if (response.body() != null && response.body().getPage() != null && response.body().getPage().getItems() != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("MY_FAVORITES", "Error My Favorites: " + e.getMessage());
        }
        return null;
    }

    /**
     * Only the program id goes into the body. The method returns true whenever the service sends
     * back any body at all.
     */
    public static boolean delFavorite(String id) {
        try {
            DelFavoriteBody body = new DelFavoriteBody();
            body.setIdProgram(id);
            if (getGigyaRetrofit().create(GigyaWSClient.class).
                    delFavorite(PreferencesManager.getString("rtve.tablet.android.key_gigya_id_token", null),
                            "ALACARTA", body).execute().body() != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e("DEL_FAVORITE", "Error Delete Favorite: " + e.getMessage());
        }
        return false;
    }

    /**
     * Same shape as delFavorite, using AddFavoriteBody.
     */
    public static boolean addFavorite(String id) {
        try {
            AddFavoriteBody body = new AddFavoriteBody();
            body.setIdProgram(id);
            if (getGigyaRetrofit().create(GigyaWSClient.class).
                    addFavorite(PreferencesManager.getString("rtve.tablet.android.key_gigya_id_token", null),
                            "ALACARTA", body).execute().body() != null) {
                return true;
            }
        } catch (Exception e) {
            Log.e("ADD_FAVORITE", "Error Add Favorite: " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns the parsed profile whenever the body is non-null. There is no field validation here.
     */
    public static GigyaUserProfile getProfile() {
        try {
            Response<GigyaUserProfile> response = getGigyaRetrofit().create(GigyaWSClient.class).
                    getProfile(PreferencesManager.getString("rtve.tablet.android.key_gigya_id_token", null), "ALACARTA").execute();
            if (response.body() != null) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_PROFILE", "Error Get Profile: " + e.getMessage());
        }
        return null;
    }

    /**
     * The response body is read and thrown away, so success and failure look the same to the
     * caller. Only a thrown exception is logged.
     */
    public static void modifyProfile(ModifyProfileBody body) {
        try {
            getGigyaRetrofit().create(GigyaWSClient.class).
                    modifyProfile(PreferencesManager.getString("rtve.tablet.android.key_gigya_id_token", null), "ALACARTA", body).execute().body();
        } catch (Exception e) {
            Log.e("MODIFY_PROFILE", "Error Modify Profile: " + e.getMessage());
        }
    }

    /**
     * Starts from the device clock in the Europe/Madrid zone and replaces it with the server's
     * time when the body can be parsed. So a network failure or an unparseable string still
     * returns a usable DateTime, just a local one.
     */
    public static DateTime getMadridDateTime() {
        DateTime dateTime = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getTimeZone("Europe/Madrid")));
        try {
            Response<ResponseBody> response = getCustomRetrofit().create(Clients.class).getDateTime(API_DATETIME_URL).execute();
            if(response.body() != null) {
                // ResponseBody.string() reads and consumes the whole body, so it can be read only
                // once. The full text must match the pattern exactly, or parseDateTime throws and
                // the fallback is kept.
                String dateTimeString = response.body().string();
                // Lo parseamos
                DateTimeFormatter formatter = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.forID("Europe/Madrid"));
                dateTime = new DateTime(formatter.parseDateTime(dateTimeString));
            }
        } catch (Exception e) {
            Log.e("GET_MADRID_DATETIME", "Error get Madrid DateTime: " + e.getMessage());
        }
        return dateTime;
    }

    /**
     * Formats the id into DRM_LICENSE_URL and returns the whole parsed DRM response whenever the
     * body is non-null.
     */
    public static DrmResponse getDRMResponse(String idVideo) {
        try {
            Response<DrmResponse> response = getCustomRetrofit().create(Clients.class)
                    .getDRMResponse(String.format(DRM_LICENSE_URL, idVideo)).execute();
            if (response.body() != null) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_DRM_RESPONSE", "Error GET DRM Response: "+e.getMessage());
        }
        return null;
    }
    /**
     * Sends the same request as getDRMResponse but returns only the getWidevineURL value. The
     * result is null if the body or that field is missing.
     */
    public static String getDRMLicenseUrl(String idVideo) {
        try {
            Response<DrmResponse> response = getCustomRetrofit().create(Clients.class)
                    .getDRMResponse(String.format(DRM_LICENSE_URL, idVideo)).execute();
            if (response.body() != null && response.body().getWidevineURL() != null) {
                return response.body().getWidevineURL();
            }
        } catch (Exception e) {
            Log.e("GET_DRM_LICENSE_URL", "Error GET DRM License Url: "+e.getMessage());
        }
        return null;
    }
    /**
     * Retrofit's execute() does not throw on 4xx or 5xx statuses, so those codes are returned as
     * they are. -1 is returned only when the request itself throws, for example on a connection
     * failure or a bad URL.
     */
    public static int getUrlResponseCode(String videoUrl) {
        try {
            Response<ResponseBody> response = getCustomRetrofit().create(Clients.class)
                    .getVideoResponse(videoUrl).execute();
            if (response != null) {
                return response.code();
            }
        } catch (Exception e) {
            Log.e("GET_URL_RESPONSE_CODE", "Error GET Url Response Code: "+e.getMessage());
        }
        return -1;
    }

    /**
     * Parses the response directly as a Page rather than as an Api wrapper. An empty item list
     * returns null.
     */
    public static List<Item> getSearchTags(String url) {
        try {
            Response<Page> response = getCustomRetrofit().create(Clients.class)
                    .getSearchTags(url).execute();
            if (response.body() != null && response.body().getItems() != null && !response.body().getItems().isEmpty()) {
                return response.body().getItems();
            }
        } catch (Exception e) {
            Log.e("GET_SEARCH_TAGS", "Error Get Search Tags: "+e.getMessage());
        }
        return null;
    }

    /**
     * Only checks that emisiones is non-null, so unlike getGuiaRadio an empty emisiones list is
     * still returned.
     */
    public static NowNext getNowNext(String idCanal) {
        try {
            Response<NowNext> response = getCustomRetrofit().create(Clients.class)
                    .getNowNext(idCanal).execute();
            if (response.body() != null && response.body().getEmisiones() != null) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_NOW_NEXT", "Error Get NowNext: "+e.getMessage());
        }
        return null;
    }
    /**
     * Formats the video id into the stats URL. It requires a page with a non-empty item list to
     * return the body.
     */
    public static Stats getVideoStats(String idVideo) {
        try {
            Response<Stats> response = getCustomRetrofit().create(Clients.class)
                    .getVideoStats(String.format(WS_VIDEO_STATS_URL, idVideo)).execute();
            if (response.body() != null && response.body().getPage() != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_VIDEO_STATS", "Error Get Video Stats: "+e.getMessage());
        }
        return null;
    }

    /**
     * Parses a bare array. An empty array returns null, the same as a failure.
     */
    public static List<Territoriales> getTerritoriales(String url) {
        try {
            Response<List<Territoriales>> response = getCustomRetrofit().create(Clients.class)
                    .getTerritoriales(url).execute();
            if (response.body() != null && !response.body().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_TERRITORIALES", "Error Get Territoriales: "+e.getMessage());
        }
        return null;
    }

    /**
     * Same pattern as getTerritoriales for the provinciales list.
     */
    public static List<Provinciales> getProvinciales(String url) {
        try {
            Response<List<Provinciales>> response = getCustomRetrofit().create(Clients.class)
                    .getProvinciales(url).execute();
            if (response.body() != null && !response.body().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_PROVINCIALES", "Error Get Provinciales: "+e.getMessage());
        }
        return null;
    }

    /**
     * Reuses the getVideoStats client method with the audio URL template. This works because that
     * method takes a full URL. The success test is the same as getVideoStats.
     */
    public static Stats getAudioStats(String idAudio) {
        try {
            Response<Stats> response = getCustomRetrofit().create(Clients.class)
                    .getVideoStats(String.format(WS_AUDIO_STATS_URL, idAudio)).execute();
            if (response.body() != null && response.body().getPage() != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_VIDEO_STATS", "Error Get Video Stats: "+e.getMessage());
        }
        return null;
    }

    /**
     * Same as getAudioStats, but with the program stats template.
     */
    public static Stats getProgramaStats(String idProgram) {
        try {
            Response<Stats> response = getCustomRetrofit().create(Clients.class)
                    .getVideoStats(String.format(WS_PROGRAMA_STATS_URL, idProgram)).execute();
            if (response.body() != null && response.body().getPage() != null && !response.body().getPage().getItems().isEmpty()) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_VIDEO_STATS", "Error Get Video Stats: "+e.getMessage());
        }
        return null;
    }

    /**
     * Resolves one redirect hop by hand. On a 301 or 302 it returns the Location header,
     * optionally adding an id query parameter. On any other status, or on any exception, it
     * returns the input url unchanged.
     */
    public static String getVideoZotanerRedirect(Context context, String url, String idVideo, boolean setId) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) UrlConnectionInstrumentation.instrument(new URL(url).openConnection());
            // Without this, HttpURLConnection would follow the redirect itself and report the
            // final status, so the 301/302 check below would never match.
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            // Opening and closing the input stream forces the request to complete. For a status of
            // 400 or above, getInputStream throws, and the method falls back to returning url.
            connection.getInputStream().close();

            // Only 301 and 302 are handled. Other 3xx codes such as 303, 307 or 308 fall through
            // to returning the original url.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                    || connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                String urlRedirect = connection.getHeaderField("Location");
                if (setId) {
                    // HttpUrl appends and encodes the parameter. With idVideo 123, a Location with
                    // no query gets ?id=123, and one with an existing query gets &id=123. If
                    // HttpUrl.parse cannot read the Location, the exception is swallowed and the
                    // original url is returned.
                    return HttpUrl.parse(urlRedirect).newBuilder().addQueryParameter("id", idVideo).build().toString();
                }
                return urlRedirect;
            }
        } catch (Exception ignored) {
        } finally {
            // disconnect runs on every path, including early returns and swallowed exceptions, so
            // the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return url;
    }

    /**
     * Same single-hop redirect lookup as getVideoZotanerRedirect, but it returns null instead of
     * the input url when there is no 301/302 redirect or when the request fails.
     */
    public static String getAudioZotanerRedirect(Context context, String url) {
        String urlRedirect = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) UrlConnectionInstrumentation.instrument(new URL(url).openConnection());
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            connection.getInputStream().close();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                    || connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                urlRedirect = connection.getHeaderField("Location");
            }
        } catch (Exception ignored) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return urlRedirect;
    }

    /**
     * The body is returned only when its inner locale value is present.
     */
    public static Locale getLocale() {
        try {
            Response<Locale> response = getCustomRetrofit().create(Clients.class)
                    .getLocale(GET_LOCALE_URL).execute();
            if (response.body() != null && response.body().getLocale() != null) {
                return response.body();
            }
        } catch (Exception e) {
            Log.e("GET_LOCALE", "Error Get Locale: " + e.getMessage());
        }
        return null;
    }

    /**
     * Reports a notification opening for the given id and token. Missing arguments make it return
     * without a request. The outcome is not returned. Problems go to Crashlytics as non-fatal
     * exceptions in three cases: no body, a null message, or a message other than exactly "Ok".
     */
    public static void notificationsOpenings(Context context, String id, String token) {
        if (context == null || id == null || token == null) {
            return;
        }
        try {
            // Double-brace initialisation creates an anonymous HashMap subclass whose initializer
            // adds the three headers. The API key is read from string resources through the given
            // context.
            HashMap<String, String> customHeaders = new HashMap<String, String>(){{
                put("Accept", "application/json");
                put("Content-Type", "application/json");
                put("x-api-key", context.getString(R.string.notifications_api_key));
            }};
            Response<OpeningNotificationResponse> response = getNotificationsRetrofit().create(NotificationsClient.class)
                    .openings(customHeaders, new OpeningNotificationBody(id, token)).execute();
            if (response.body() != null) {
                if (response.body().getMessage() == null) {
                    Exception exception = new Exception("Bad message response for OpeningNotifications, Response Message -> NULL");
                    FirebaseCrashlytics.getInstance().recordException(exception);
                } else {
                    // The comparison is exact and case-sensitive, so "OK" or "ok" is also recorded
                    // as a bad response.
                    if (response.body().getMessage().isEmpty() || !response.body().getMessage().equals("Ok")) {
                        Exception exception = new Exception("Bad message response for OpeningNotifications, Response Message -> "+response.body().getMessage());
                        FirebaseCrashlytics.getInstance().recordException(exception);
                    }
                }
            } else {
                Exception exception = new Exception("No response for OpeningNotifications");
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        } catch (Exception e) {
            Log.e("NOTIFICATIONS_OPENING", "Error Notifications Openings: "+e.getMessage());
            Exception exception = new Exception("Error Notifications Openings: "+e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Builds a new Retrofit instance on every call, with nothing cached here. It uses the HTTP
     * client from HttpClient.getRetrofitHttpClient and a Gson converter. The GigyaWSClient
     * endpoints resolve against WS_GIGYA_BASE_URL.
     */
    private static Retrofit getGigyaRetrofit() {
        return new Retrofit.Builder()
                .client(HttpClient.getRetrofitHttpClient())
                .baseUrl(WS_GIGYA_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
    /**
     * Used for calls that pass a full URL string, which overrides the host and path of the base
     * URL set here. Some Clients methods it serves take a date or channel id instead, so those
     * endpoints' addresses come from their Clients declarations.
     */
    private static Retrofit getCustomRetrofit() {
        return new Retrofit.Builder()
                .client(HttpClient.getRetrofitHttpClient())
                .baseUrl("http://www.custom-url.com")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
    /**
     * Same construction as the others. Relative Clients paths resolve against API_BASE_URL.
     */
    private static Retrofit getApiRetrofit() {
        return new Retrofit.Builder()
                .client(HttpClient.getRetrofitHttpClient())
                .baseUrl(Calls.API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
    /**
     * Same construction. NotificationsClient paths resolve against WS_NOTIFICATION_BASE_URL, and
     * the headers are added per call in notificationsOpenings.
     */
    private static Retrofit getNotificationsRetrofit() {
        return new Retrofit.Builder()
                .client(HttpClient.getRetrofitHttpClient())
                .baseUrl(WS_NOTIFICATION_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
