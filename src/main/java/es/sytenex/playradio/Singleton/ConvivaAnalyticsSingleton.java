/*
 * Sends playback and app-lifecycle analytics to the Conviva SDK for the audio player, through one
 * lazily created shared instance. Every call except initConvivaTracker first reads the Estructura
 * configuration and does nothing unless its stats section has the Conviva flag on. Every public
 * call swallows its own exceptions, so analytics cannot stop playback. The expected sequence is
 * initConvivaAnalytics, then buildVideoAnalytics with the ExoPlayer, then reportPlaybackRequested
 * for each new media, ended or error reports, and release, which clears videoAnalytics so later
 * reports are skipped until a new build. The metadata builders pick the viewer id from login
 * state, a stored user uid and a consent status, and fall back to a device id.
 */
package es.sytenex.playradio.Singleton;

import android.content.Context;

import com.conviva.apptracker.ConvivaAppAnalytics;
import com.conviva.apptracker.controller.TrackerController;
import com.conviva.sdk.ConvivaAnalytics;
import com.conviva.sdk.ConvivaSdkConstants;
import com.conviva.sdk.ConvivaVideoAnalytics;
import com.google.android.exoplayer2.ExoPlayer;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import es.sytenex.playradio.ApiObject.Api.Genero;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Estructura;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.GigyaUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Clase SINGLETON que crea y maneja las instancias de conviva
 */

public class ConvivaAnalyticsSingleton {

    /**
     * Sent as Conviva.playerName in both metadata maps and passed as the third argument to
     * createTracker.
     */
    private static final String PLAYER_NAME = "RTVE Audio Android";

    //TRACKER CONVIVA
    private TrackerController mTrackerController;

    //ANALYTICS CONVIVA
    private ConvivaVideoAnalytics videoAnalytics;

    /**
     * Created lazily by getInstance and held in a static field, so the same tracker and session
     * state serve every caller for the life of the process.
     */
    private static ConvivaAnalyticsSingleton mInstance;

    /**
     * Devuelve una instancia de ConvivaAnalyticsSingleton
     *
     * @return ConvivaAnalyticsSingleton
     */
    public static ConvivaAnalyticsSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new ConvivaAnalyticsSingleton();
        }
        return mInstance;
    }

    /**
     * Método que inicia tracker de conviva
     *
     * @param context - contexto
     */
    public void initConvivaTracker(Context context) {
        try {
            // The tracker uses the consumer key string resource and ignores the Estructura Conviva
            // flag, so it is created even when stats are switched off.
            mTrackerController = ConvivaAppAnalytics.createTracker(context, context.getString(R.string.conviva_pro_consumer_key), PLAYER_NAME);
            if (mTrackerController != null) {
                // The stored uid is used only when the user is logged in, a uid is stored and the
                // OneTrust consent status for group C008 is exactly 1; any other status, or a
                // missing login or uid, falls back to DeviceUtils.getDeviceId. Both metadata
                // builders repeat the same rule.
                mTrackerController.getSubject().setUserId(GigyaUtils.isLogin() && PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null) != null && 1 == new OTPublishersHeadlessSDK(context).getConsentStatusForGroupId("C008") ? PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null) : DeviceUtils.getDeviceId(context, true));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Método que inicia las stats de conviva
     *
     * @param context - contexto
     */
    public void initConvivaAnalytics(Context context) {
        try {
            Estructura estructura = EstructuraManager.getEstructura();
            // This is the gate every reporting method uses: a missing Estructura, missing stats or
            // a false flag skips SDK init entirely, and buildVideoAnalytics and the reports are
            // then skipped under the same configuration.
            if (estructura != null && estructura.getStats() != null && estructura.getStats().getConviva()) {
                ConvivaAnalytics.init(context, context.getString(R.string.conviva_pro_consumer_key));
                final Map<String, Boolean> optionsMap = new HashMap<String, Boolean>();
                // All three identifiers get the same value: true (delete) unless the consent status
                // is exactly 1.
                optionsMap.put("androidId", 1 != new OTPublishersHeadlessSDK(context).getConsentStatusForGroupId("C008"));
                optionsMap.put("gsfId", 1 != new OTPublishersHeadlessSDK(context).getConsentStatusForGroupId("C008"));
                optionsMap.put("gaId", 1 != new OTPublishersHeadlessSDK(context).getConsentStatusForGroupId("C008"));
                ConvivaAnalytics.setUserPreferenceForDataDeletion(optionsMap);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Método que prepara stats de conviva
     *
     * @param context - contexto
     * @param player  - player
     */
    public void buildVideoAnalytics(Context context, ExoPlayer player) {
        try {
            Estructura estructura = EstructuraManager.getEstructura();
            if (estructura != null && estructura.getStats() != null && estructura.getStats().getConviva()) {
                // Replaces the reference held in the field; an earlier instance is released only
                // through release, not here.
                videoAnalytics = ConvivaAnalytics.buildVideoAnalytics(context);
                videoAnalytics.setPlayer(player);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Método que lanza primer evento de conviva (para cada cambio de media o reproducción del mismo)
     *
     * @param context  - contexto
     * @param url      - url
     * @param item     - item
     * @param isLive   - isLive
     * @param isRadio  - isRadio
     */
    public void reportPlaybackRequested(Context context, String url, Item item, boolean isLive, boolean isRadio) {
        try {
            Estructura estructura = EstructuraManager.getEstructura();
            if (estructura != null && estructura.getStats() != null && estructura.getStats().getConviva()) {
                // Null before buildVideoAnalytics and again after release, so a report made at
                // those times is dropped silently.
                if (videoAnalytics != null) {
                    // isLive picks the metadata shape: live maps carry a bracketed asset id and
                    // Conviva.isLive true, VOD maps carry the long title and isLive false.
                    if (isLive) {
                        videoAnalytics.reportPlaybackRequested(getLiveMetadata(context, url, item, isRadio));
                    } else {
                        videoAnalytics.reportPlaybackRequested(getVODMetadata(context, url, item, isRadio));
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Método que avisa de que se ha acabado la reproducción
     */
    public void reportPlaybackEnded() {
        try {
            Estructura estructura = EstructuraManager.getEstructura();
            if (estructura != null && estructura.getStats() != null && estructura.getStats().getConviva()) {
                if (videoAnalytics != null) {
                    videoAnalytics.reportPlaybackEnded();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Método que avisa de que ha habido un error de reproducción
     *
     * @param message - mensaje
     */
    public void reportPlaybackError(String message) {
        try {
            Estructura estructura = EstructuraManager.getEstructura();
            if (estructura != null && estructura.getStats() != null && estructura.getStats().getConviva()) {
                if (videoAnalytics != null) {
                    // Every error is reported with FATAL severity, whatever the message.
                    videoAnalytics.reportPlaybackError(message, ConvivaSdkConstants.ErrorSeverity.FATAL);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Método que se llama para indicar que toda la app ha pasado a background
     */
    public void reportAppBackgrounded() {
        try {
            Estructura estructura = EstructuraManager.getEstructura();
            if (estructura != null && estructura.getStats() != null && estructura.getStats().getConviva()) {
                // App-level events go straight to ConvivaAnalytics, so they need only the flag,
                // not a built videoAnalytics.
                ConvivaAnalytics.reportAppBackgrounded();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Método que se llama para indicar que toda la app ha pasado a foreground
     */
    public void reportAppForegrounded() {
        try {
            Estructura estructura = EstructuraManager.getEstructura();
            if (estructura != null && estructura.getStats() != null && estructura.getStats().getConviva()) {
                ConvivaAnalytics.reportAppForegrounded();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Método que libera las stats y las pone a null
     */
    public void release() {
        try {
            Estructura estructura = EstructuraManager.getEstructura();
            if (estructura != null && estructura.getStats() != null && estructura.getStats().getConviva()) {
                // The session and the SDK are released only when a session exists; with
                // videoAnalytics null, ConvivaAnalytics.release is not called.
                if (videoAnalytics != null) {
                    videoAnalytics.release();

                    ConvivaAnalytics.release();
                    // Clearing the field makes later report calls no-ops until buildVideoAnalytics
                    // runs again.
                    videoAnalytics = null;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Método que devuelve los metadatos de VOD
     *
     * @param context  - contexto
     * @param url      - url
     * @param item     - item
     * @param isRadio  - isRadio
     * @return Map<String, Object>
     */
    public HashMap<String, Object> getVODMetadata(Context context, String url, Item item, boolean isRadio) {
        // Created before the try so the caller always gets a map. If a getter throws, for example
        // on a null item, the keys put so far are kept; for a null item that is only
        // Conviva.viewerId.
        HashMap<String, Object> contentInfoMap = new HashMap<>();
        try {
            // Uses the same viewer id rule as initConvivaTracker, checked on every call, so a
            // login or consent change applies from the next playback request.
            contentInfoMap.put("Conviva.viewerId", GigyaUtils.isLogin() && PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null) != null && 1 == new OTPublishersHeadlessSDK(context).getConsentStatusForGroupId("C008") ? PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null) : DeviceUtils.getDeviceId(context, true));
            contentInfoMap.put("Conviva.assetName", item.getLongTitle());
            contentInfoMap.put("Conviva.streamUrl", url);
            // You can determine live or VOD asset
            contentInfoMap.put("Conviva.isLive", false);
            // The item's duration divided by 1000, e.g. 90000 gives 90.
            contentInfoMap.put("Conviva.duration", item.getDuration() / 1000L);
            contentInfoMap.put("Conviva.playerName", PLAYER_NAME);

            /********************************************************************************************************
             * Custom Tags
             ********************************************************************************************************/
            contentInfoMap.put("c3.app.version", "2.4.1 - 80");
            // Type id 39816 marks the item as VOD; a missing type or any other id gives Clip.
            contentInfoMap.put("c3.cm.contentType", item.getType() != null && item.getType().getId() == 39816 ? "VOD" : "Clip");
            // Channel and series name are null when programInfo or the field is missing; HashMap
            // accepts null values.
            contentInfoMap.put("c3.cm.channel", item.getProgramInfo() != null && item.getProgramInfo().getChannelPermalink() != null ? item.getProgramInfo().getChannelPermalink() : null);
            contentInfoMap.put("c3.cm.id", item.getId());
            contentInfoMap.put("c3.cm.seriesName", item.getProgramInfo() != null && item.getProgramInfo().getTitle() != null ? item.getProgramInfo().getTitle() : null);
            contentInfoMap.put("c3.cm.seasonNumber", item.getTemporadaId());
            contentInfoMap.put("c3.cm.showTitle", item.getTitle());
            contentInfoMap.put("c3.cm.episodeNumber", item.getEpisode());
            // Only the first genre's text goes here; the full list is built next.
            contentInfoMap.put("c3.cm.genre", item.getGeneros() != null && !item.getGeneros().isEmpty() ? item.getGeneros().get(0).getGeneroInf() : null);
            // Each genre is followed by a comma and a space, so genres A and B give "A, B, ", and
            // a null or empty list gives an empty string.
            StringBuilder genres = new StringBuilder();
            if (item.getGeneros() != null && !item.getGeneros().isEmpty()) {
                for (Genero genero : item.getGeneros()) {
                    genres.append(genero.getGeneroInf()).append(", ");
                }
            }
            contentInfoMap.put("c3.cm.genreList", genres.toString());
            // Logged-out users get nonlogged; logged-in users get play+ when the stored OTT flag
            // is true and registered otherwise.
            contentInfoMap.put("userAccess", GigyaUtils.isLogin() ? (PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_ott", false) ? "play+" : "registered") : "nonlogged");
            contentInfoMap.put("radio", isRadio);
        } catch (Exception ignore) {
        }
        return contentInfoMap;
    }


    /**
     * Método que devuelve los metadatos de LIVE
     *
     * @param context  - contexto
     * @param url      - url
     * @param item     - item
     * @param isRadio  - isRadio
     * @return Map<String, Object>
     */
    public HashMap<String, Object> getLiveMetadata(Context context, String url, Item item, boolean isRadio) {
        HashMap<String, Object> contentInfoMap = new HashMap<>();
        try {
            contentInfoMap.put("Conviva.viewerId", GigyaUtils.isLogin() && PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null) != null && 1 == new OTPublishersHeadlessSDK(context).getConsentStatusForGroupId("C008") ? PreferencesManager.getString("es.sytenex.playradio.key_user_uid", null) : DeviceUtils.getDeviceId(context, true));
            StringBuilder assetName = new StringBuilder();
            // The asset name is the bracketed idAsset, then an optional prefix, then the title: id
            // 5 with titulo News and a prefix R1 gives "[5] R1 - News", and with no prefix it
            // gives "[5] News".
            assetName.append("[").append(item.getIdAsset()).append("]");
            // Only a tipo of exactly broadcast takes the prefix from canal; any other or null tipo
            // takes it from antetitulo, and an empty or null value adds no prefix.
            if (item.getTipo() != null && item.getTipo().equals("broadcast")) {
                if (item.getCanal() != null && !item.getCanal().isEmpty()) {
                    assetName.append(" ").append(item.getCanal()).append(" -");
                }
            } else {
                if (item.getAntetitulo() != null && !item.getAntetitulo().isEmpty()) {
                    assetName.append(" ").append(item.getAntetitulo()).append(" -");
                }
            }
            assetName.append(" ").append(item.getTitulo());
            contentInfoMap.put("Conviva.assetName", assetName.toString());
            contentInfoMap.put("Conviva.streamUrl", url);
            contentInfoMap.put("Conviva.isLive", true);
            // Sent for live streams too, as the item's duration divided by 1000.
            contentInfoMap.put("Conviva.duration", item.getDuration() / 1000L);
            contentInfoMap.put("Conviva.playerName", PLAYER_NAME);

            /********************************************************************************************************
             * Custom Tags
             ********************************************************************************************************/
            contentInfoMap.put("c3.app.version", "2.4.1 - 80");
            contentInfoMap.put("c3.cm.contentType", "Live");
            contentInfoMap.put("c3.cm.channel", item.getCanal());
            // Live maps use idAsset as the id where VOD maps use getId; titulo fills the series
            // name and descripcion fills the show title.
            contentInfoMap.put("c3.cm.id", item.getIdAsset());
            contentInfoMap.put("c3.cm.seriesName", item.getTitulo());
            contentInfoMap.put("c3.cm.showTitle", item.getDescripcion());
            contentInfoMap.put("c3.cm.episodeNumber", item.getEpisode());
            contentInfoMap.put("userAccess", GigyaUtils.isLogin() ? (PreferencesManager.getBoolean("es.sytenex.playradio.key_user_is_ott", false) ? "play+" : "registered") : "nonlogged");
            contentInfoMap.put("radio", isRadio);
        } catch (Exception ignore) {
        }
        return contentInfoMap;
    }
}
