package es.sytenex.playradio.Singleton;

import android.content.Context;

import com.adobe.primetime.va.simple.MediaHeartbeat;
import com.adobe.primetime.va.simple.MediaHeartbeatConfig;
import com.adobe.primetime.va.simple.MediaObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import es.sytenex.playradio.ApiObject.Estructura.Estructura;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.GigyaUtils;
import es.sytenex.playradio.Util.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Adobe media heartbeat tracking of the live and on-demand players (video and audio). A player
 * builds its config, heartbeat, media object and metadata here when a session starts and then
 * reports play, pause, complete, error and session end. Every track call applies the same gate as
 * AdobeMobileSingleton: a loaded Estructura whose stats have Adobe enabled; without it, or without
 * a heartbeat (the player skipped the session), nothing is sent. Tracking failures are swallowed,
 * so they never reach playback.
 */
public class AdobeHeartBeatSingleton {

    /* PROPERTIES*/
    private static AdobeHeartBeatSingleton mInstance = null;

    /* Singleton */
    public static AdobeHeartBeatSingleton getInstance() {
        if (mInstance == null)
            mInstance = new AdobeHeartBeatSingleton();

        return mInstance;
    }

    /*****************
     * SESSION SETUP *
     *****************/

    public MediaHeartbeatConfig getMediaHeartbeatConfig(String trackingServer, String channel, String appVersion, String ovp, String playerName, boolean ssl, boolean debugLogging) {
        MediaHeartbeatConfig config = new MediaHeartbeatConfig();
        config.trackingServer = trackingServer;
        config.channel = channel;
        config.appVersion = appVersion;
        config.ovp = ovp;
        config.playerName = playerName;
        config.ssl = ssl;
        config.debugLogging = debugLogging;
        return config;
    }

    /**
     * The delegate (the player) answers the current playback time and quality of service.
     */
    public MediaHeartbeat getMediaHeartbeat(MediaHeartbeat.MediaHeartbeatDelegate delegate, MediaHeartbeatConfig config) {
        return new MediaHeartbeat(delegate, config);
    }

    /**
     * Length in seconds; 0 for a live stream.
     */
    public MediaObject getVideoMediaInfo(String name, String id, double length, boolean live) {
        return MediaHeartbeat.createMediaObject(name, id, length, live ? MediaHeartbeat.StreamType.LIVE : MediaHeartbeat.StreamType.VOD, MediaHeartbeat.MediaType.Video);
    }

    /**
     * Length in seconds; 0 for a live stream. On-demand audio is reported as audio on demand.
     */
    public MediaObject getAudioMediaInfo(String name, String id, double length, boolean live) {
        return MediaHeartbeat.createMediaObject(name, id, length, live ? MediaHeartbeat.StreamType.LIVE : MediaHeartbeat.StreamType.AOD, MediaHeartbeat.MediaType.Audio);
    }

    /**
     * Context data of a live session: see getMetaData.
     */
    public HashMap<String, String> getLiveMetaData(Context context, JsonObject metadata) {
        return getMetaData(context, metadata);
    }

    /**
     * Context data of an on-demand session: see getMetaData.
     */
    public HashMap<String, String> getVODMetaData(Context context, JsonObject metadata) {
        return getMetaData(context, metadata);
    }

    /**
     * Every key of the stats service's heartbeat metadata, with its value as text without accents
     * (nulls are left out), plus the app keys the other Adobe events carry: appName, appVersion,
     * plataformaDispositivo and tipoUsuario.
     */
    private HashMap<String, String> getMetaData(Context context, JsonObject metadata) {
        HashMap<String, String> contextData = new HashMap<>();
        if (metadata != null) {
            for (Map.Entry<String, JsonElement> entry : metadata.entrySet()) {
                JsonElement value = entry.getValue();
                if (value != null && !value.isJsonNull()) {
                    contextData.put(entry.getKey(), TextUtils.normalize(value.isJsonPrimitive() ? value.getAsString() : value.toString()));
                }
            }
        }
        try {
            contextData.put("appName", context.getString(R.string.app_name));
            contextData.put("appVersion", "2.4.1");
            contextData.put("plataformaDispositivo", DeviceUtils.isTablet(context) ? "Android Tablet" : "Android Movil");
            contextData.put("tipoUsuario", GigyaUtils.isLogin() ? "logado" : "no logado");
        } catch (Exception ignored) {
        }
        return contextData;
    }

    /************
     * TRACKING *
     ************/

    public void trackSessionStart(MediaHeartbeat mediaHeartbeat, MediaObject mediaInfo, HashMap<String, String> metadata) {
        try {
            if (isTrackingEnabled(mediaHeartbeat) && mediaInfo != null)
                mediaHeartbeat.trackSessionStart(mediaInfo, metadata);
        } catch (Exception ignored) {
        }
    }

    public void trackPlay(MediaHeartbeat mediaHeartbeat) {
        try {
            if (isTrackingEnabled(mediaHeartbeat))
                mediaHeartbeat.trackPlay();
        } catch (Exception ignored) {
        }
    }

    public void trackPause(MediaHeartbeat mediaHeartbeat) {
        try {
            if (isTrackingEnabled(mediaHeartbeat))
                mediaHeartbeat.trackPause();
        } catch (Exception ignored) {
        }
    }

    public void trackComplete(MediaHeartbeat mediaHeartbeat) {
        try {
            if (isTrackingEnabled(mediaHeartbeat))
                mediaHeartbeat.trackComplete();
        } catch (Exception ignored) {
        }
    }

    public void trackSessionEnd(MediaHeartbeat mediaHeartbeat) {
        try {
            if (isTrackingEnabled(mediaHeartbeat))
                mediaHeartbeat.trackSessionEnd();
        } catch (Exception ignored) {
        }
    }

    /**
     * errorId is the asset or item id of the failed playback; null is sent as "".
     */
    public void trackError(MediaHeartbeat mediaHeartbeat, String errorId) {
        try {
            if (isTrackingEnabled(mediaHeartbeat))
                mediaHeartbeat.trackError(errorId != null ? errorId : "");
        } catch (Exception ignored) {
        }
    }

    private boolean isTrackingEnabled(MediaHeartbeat mediaHeartbeat) {
        Estructura estructura = EstructuraManager.getEstructura();
        return mediaHeartbeat != null && estructura != null && estructura.getStats() != null && estructura.getStats().getAdobe();
    }
}
