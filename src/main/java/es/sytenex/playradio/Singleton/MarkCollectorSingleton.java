/*
 * Sends screen-view and recommendation-click analytics through the MarkCollector library, but only
 * when the stats user-tracker flag in the cached Estructura is on. initMarkCollector builds the
 * screen data on a background thread with getMarkCollectorScreenStats and then initializes the
 * library on the main thread. The init success callback stores the returned active tags, retunes
 * the heartbeat tag and records the view event. sendRecoClicForId reuses those stored tags, so it
 * sends nothing until an init has succeeded. Every public method swallows its exceptions, so
 * failures never reach callers.
 */
package es.sytenex.playradio.Singleton;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bribenia.markcollector.facade.MarkCollector;
import com.bribenia.markcollector.model.ActiveTag;
import com.bribenia.markcollector.task.ActiveTagAsyncTask;
import com.bribenia.markcollector.task.MarkAsyncTask;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.RecoData;
import es.sytenex.playradio.ApiObject.Estructura.Estructura;
import es.sytenex.playradio.ApiObject.Stats.Stats;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.TextUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MarkCollectorSingleton {

    private static MarkCollectorSingleton mInstance;
    /**
     * Screen id format. The screen name fills the %s, and the result is passed through
     * TextUtils.normalize to form pageInstanceID.
     */
    private static final String MARKCOLLECTOR_MOBILE_SCREEN_COMPOSE = "RTVE:APP:%s_PlayAPP";
    /**
     * Active tags from the latest successful init callback. The field is null until then and is
     * replaced on every later success.
     */
    private List<ActiveTag> lastActiveTags;

    /**
     * Static method to get an instance of {@link MarkCollectorSingleton}.
     *
     * @return an instance of {@link MarkCollectorSingleton} object
     */
    public static synchronized MarkCollectorSingleton getInstance() {
        //mInstance lazy-initialization
        if (mInstance == null) {
            // Created on the first call. The method is synchronized so that concurrent first calls
            // share one instance.
            mInstance = new MarkCollectorSingleton();
        }
        return mInstance;
    }

    /**
     * The screen values are computed off the main thread because, for an item,
     * getMarkCollectorScreenStats fetches stats through Calls. The library is then initialized
     * back on the main thread. If the returned map is empty the library is not initialized at all,
     * and every failure is swallowed.
     */
    public void initMarkCollector(Activity activity, String screenName, Item item) {
        try {
            Estructura estructura = EstructuraManager.getEstructura();
            if (estructura != null && estructura.getStats() != null && estructura.getStats().getUserTracker()) {
                //Starting new thread to retrieve the MarkCollector screen values
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    HashMap<String, Object> screenStats = getInstance().getMarkCollectorScreenStats(activity, screenName, item);

                    //Returning to main thread to use MarkCollector library
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            // Only the outer map is checked. For an item whose stats could not be
                            // merged, it still holds an empty digitalData entry, so init goes
                            // ahead. The map is empty only when building the data threw before the
                            // final put.
                            if (screenStats != null && !screenStats.isEmpty()) {
                                HashMap<String, Object> playerConfig = new HashMap<>();
                                playerConfig.put("disableActivityLifecycleCallbacks", true);

                                MarkCollector.init("YOUR_MARKCOLLECTOR_APP_ID", activity.getPackageName(), screenName, screenStats, false, true, playerConfig, activity, new ActiveTagAsyncTask.OnEventListener() {
                                    @Override
                                    public void onSuccess(List<ActiveTag> list) {
                                        if (list != null) {
                                            try {
                                                // Stored before the tag lookups so that the list is
                                                // kept even if a lookup throws.
                                                lastActiveTags = list;

                                                ActiveTag currentTag = null;

                                                // The loop stops at the first tag whose event name
                                                // is View Heartbeat. A tag with a null event or name
                                                // throws and silently ends the whole callback.
                                                for (int i = 0; i < list.size() && currentTag == null; i++) {
                                                    if (list.get(i).getEvent().getEventName().equals("View Heartbeat")) {
                                                        currentTag = list.get(i);
                                                    }
                                                }

                                                if (currentTag != null) {
                                                    // The timer is stopped before the periodicity is
                                                    // changed and started again afterwards, so it
                                                    // restarts with the 30000 value.
                                                    MarkCollector.eventController.stopTimedActiveTag(currentTag);
                                                    currentTag.getEvent().setPeriodicity(30000);
                                                    MarkCollector.eventController.startTimedActiveTag(currentTag);
                                                }

                                                ActiveTag viewTag = null;

                                                // Same first-match search, this time for the View
                                                // tag.
                                                for (int i = 0; i < list.size() && viewTag == null; i++) {
                                                    if (list.get(i).getEvent().getEventName().equals("View")) {
                                                        viewTag = list.get(i);
                                                    }
                                                }

                                                if (viewTag != null) {
                                                    // Records one view event with the same screenStats
                                                    // passed to init. Both result callbacks do nothing.
                                                    MarkCollector.eventController.recordActiveTagEvent(viewTag, screenStats, new MarkAsyncTask.OnMarkListener() {
                                                        @Override
                                                        public void onSuccess(String s) {

                                                        }

                                                        @Override
                                                        public void onFailure(Exception e) {

                                                        }
                                                    });
                                                }
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception e) {

                                    }
                                });
                            }
                        } catch (Exception ignored) {

                        }
                    });
                });
                // shutdown only blocks new submissions. The task queued above still runs, and then
                // the executor's thread ends.
                executor.shutdown();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the payload as a map holding one digitalData entry. With no item, it assembles fixed
     * page data for a generic screen. With an item, it fetches that content's stats, turns their
     * user-tracker JSON into nested HashMaps and overwrites page.sysInfo with the app's own
     * values. Any exception returns whatever was put so far, so the result may be empty but is
     * never null.
     */
    public HashMap<String, Object> getMarkCollectorScreenStats(Activity activity, String screenName, Item item) {
        HashMap<String, Object> markCollectorScreenValues = new HashMap<>();
        try {
            if (item == null) {
                HashMap<String, Object> digitalData = new HashMap<>();
                HashMap<String, Object> page = new HashMap<>();
                HashMap<String, Object> category = new HashMap<>();
                category.put("pageType", "pantalla");
                category.put("primaryCategory", "Television");
                page.put("category", category);

                HashMap<String, Object> pageInfo = new HashMap<>();
                pageInfo.put("language", "es-ES");
                page.put("pageInfo", pageInfo);

                HashMap<String, Object> sysInfo = new HashMap<>();
                sysInfo.put("sysEnv", "apps");
                // Both branches read the activity. A null activity throws here or at the matching
                // line below, and the method then returns an empty map.
                sysInfo.put("deviceType", DeviceUtils.isTablet(activity) ? "tablet" : "mobile");
                sysInfo.put("appID", activity.getString(R.string.app_name));
                sysInfo.put("version", "1.5.0");
                page.put("sysInfo", sysInfo);

                digitalData.put("page", page);
                digitalData.put("pageInstanceID", TextUtils.normalize(String.format(MARKCOLLECTOR_MOBILE_SCREEN_COMPOSE, screenName)));
                markCollectorScreenValues.put("digitalData", digitalData);
            } else {
                HashMap<String, Object> digitalData = new HashMap<>();
                HashMap<String, Object> sysInfo = new HashMap<>();
                Stats stats = null;

                //Take the data relative to the stats of the player element
                if (item.getContentType() != null) {
                    // programa and program share one case. A null or any other content type leaves
                    // stats null, so digitalData stays empty. Example: an item of type video calls
                    // Calls.getVideoStats with the item id.
                    switch (item.getContentType()) {
                        case "programa":
                        case "program":
                            stats = Calls.getProgramaStats(item.getId());
                            break;
                        case "video":
                            stats = Calls.getVideoStats(item.getId());
                            break;
                        case "audio":
                            stats = Calls.getAudioStats(item.getId());
                            break;
                    }
                }

                //Setting own values
                sysInfo.put("sysEnv", "apps");
                sysInfo.put("deviceType", DeviceUtils.isTablet(activity) ? "tablet" : "mobile");
                sysInfo.put("appID", activity.getString(R.string.app_name));
                sysInfo.put("version", "1.5.0");

                //Merging stats from the API and own values
                if (stats != null) {

                    try {
                        HashMap<String, Object> flatMap = null;
                        Type type = new TypeToken<Map<String, Object>>(){}.getType();

                        Gson gson = new GsonBuilder()
                                .enableComplexMapKeySerialization()
                                .create();

                        // Only the first page item's user-tracker value is used, read through its
                        // toString as JSON text. An empty items list or a null anywhere along the
                        // chain throws into the inner catch and leaves digitalData empty.
                        Map<String, Object> map = gson.fromJson(stats.getPage().getItems().get(0).getUserTracker().toString(), type);

                        if(map !=null){
                            // Gson parses nested JSON objects into its own map type, and deepMap
                            // rebuilds every level as a HashMap. Example:
                            // {page:{pageInfo:{language:es}}, n:1} becomes a HashMap whose page
                            // value is a HashMap, while n stays the Double that Gson parsed.
                            flatMap = deepMap(map);
                        }

                        if(flatMap !=null){
                            flatMap = deepMap(map);
                            digitalData.putAll(flatMap);
                        }

                        // sysInfo is attached only when the API data has a page object, and it
                        // replaces any sysInfo the API sent. Without page, the payload carries no
                        // sysInfo.
                        if(digitalData.containsKey("page")){
                            ((Map<String, Object>) digitalData.get("page")).put("sysInfo",sysInfo);
                        }
                    } catch (Exception ignored) {
                    }
                }
                markCollectorScreenValues.put("digitalData", digitalData);
            }
        } catch (Exception ignored) {
        }
        return markCollectorScreenValues;
    }

    /**
     * Recursive copy. Each Map value is copied the same way, and every other value, lists
     * included, is put as the same object. A non-String key throws ClassCastException.
     */
    private HashMap<String, Object> deepMap(Map<String, Object> map) {
        HashMap<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
            Map.Entry pair = (Map.Entry) stringObjectEntry;
            String key = (String) pair.getKey();
            Object value = pair.getValue();
            if(value instanceof Map) {
                Map<String, Object> mapEntry = (Map<String, Object>) value;
                hashMap.put(key, deepMap(mapEntry));
            } else {
                hashMap.put(key, value);
            }
        }

        return hashMap;
    }

    public void initializePlayerService(ExoPlayer mCurrentPlayer) {
    }

    /**
     * Uses the same tracking-flag gate as initMarkCollector and disposes the player service
     * registered under the fixed player name.
     */
    public void disposePlayerService() {
        try {
            Estructura estructura = EstructuraManager.getEstructura();
            if (estructura != null && estructura.getStats() != null && estructura.getStats().getUserTracker()) {
                MarkCollector.playerController.disposePlayerService("RTVEAudio_Player");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Tears down the library only when tracking is on. Failures are swallowed.
     */
    public void destroyMarkCollector() {
        try {
            Estructura estructura = EstructuraManager.getEstructura();
            if (estructura != null && estructura.getStats() != null && estructura.getStats().getUserTracker()) {
                MarkCollector.destroy();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The real id reaches MarkCollector only when an id is given, tracking is on and the consent
     * SDK reports status 1 for group C008. In every other case the id is set to an empty string;
     * for example, any other status such as 0 sends "". An exception, for instance from the
     * consent SDK, skips setting any id.
     */
    public void setUserId(Context context, String userId) {
        try {
            Estructura estructura = EstructuraManager.getEstructura();
            if (userId != null && estructura != null && estructura.getStats() != null && estructura.getStats().getUserTracker()) {
                OTPublishersHeadlessSDK otPublishersHeadlessSDK = new OTPublishersHeadlessSDK(context);

                if (1 == otPublishersHeadlessSDK.getConsentStatusForGroupId("C008")) {
                    MarkCollector.setUserId(userId);
                } else {
                    MarkCollector.setUserId("");
                }
            } else {
                MarkCollector.setUserId("");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Records a recommendation click on the first RecoClick tag from the last init. Nothing is
     * sent unless tracking is on, a tag list is stored, appUID is non-empty and recoData is given.
     * The params are recoId and criteriaId from recoData plus appUID as item, and the success
     * result is only logged.
     */
    public void sendRecoClicForId(String appUID, RecoData recoData) {
        try {
            Estructura estructura = EstructuraManager.getEstructura();
            if (estructura != null && estructura.getStats() != null && estructura.getStats().getUserTracker()) {
                if (lastActiveTags != null && appUID != null && !appUID.isEmpty() && recoData != null) {
                    ActiveTag clickTag = null;
                    for (int i = 0; i < lastActiveTags.size() && clickTag == null; i++) {
                        if (lastActiveTags.get(i).getEvent().getEventName().equals("RecoClick")) {
                            clickTag = lastActiveTags.get(i);
                        }
                    }

                    if (clickTag != null) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("recoId", recoData.getId());
                        params.put("criteriaId", recoData.getQueryCriteria());
                        params.put("item", appUID);

                        MarkCollector.eventController.recordActiveTagEvent(clickTag, params, new MarkAsyncTask.OnMarkListener() {
                            @Override
                            public void onSuccess(String s) {
                                Log.i("RECOCLIC_ONSUCCESS","Resultado -> " + s);
                            }

                            @Override
                            public void onFailure(Exception e) {

                            }
                        });
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
