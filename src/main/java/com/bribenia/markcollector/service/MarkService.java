/*
 * Builds one Mark from an active tag, the player's content data and the shared DataStore, and
 * returns MarkLocator's task for the caller to execute. Along the way it keeps the device id,
 * session id and last-activity timestamp in the data store current. The user id, cid and a context
 * map come from the data store and its view context, and the content data is merged in last.
 */
package com.bribenia.markcollector.service;

import com.bribenia.markcollector.data.DataStore;
import com.bribenia.markcollector.data.MarkLocator;
import com.bribenia.markcollector.model.ActiveTag;
import com.bribenia.markcollector.model.Mark;
import com.bribenia.markcollector.task.MarkAsyncTask;
import com.bribenia.markcollector.util.MarkCollectorUtil;

import java.util.HashMap;

public class MarkService extends Service {
    private String SCHEMA_VERSION = "1.0.0";
    private String SDK_ANDROID_VERSION = "1.8.0";
    @Override
    protected String onPostExecute(String... params) {
        return null;
    }

    private String _deviceId;


    public MarkAsyncTask recordActiveTagEvent(ActiveTag activeTag, HashMap<String, Object> contentData) {
        Mark mark = new Mark();
        DataStore dataStore = getDataStore();

        // Generates the device id once when it is missing or empty and stores it, so later marks
        // reuse it.
        if (dataStore.getDid() == null || dataStore.getDid().isEmpty()) {
            dataStore.setDid(MarkCollectorUtil.getUniqueDeviceId());
        }

        long currentTime = System.currentTimeMillis();

        // On the first call the timestamp becomes now, so the inactivity gap below starts near
        // zero.
        if (dataStore.getLastActiveSessionTimestamp() == null) {
            dataStore.setLastActiveSessionTimestamp(System.currentTimeMillis());
        }

        // The gap is counted in whole seconds. With a limit of 1800, a 1,900,000 ms gap (1900 s)
        // starts a new session, while 1800.9 s rounds down to 1800 and does not.
        if (dataStore.isActiveSession() && ((currentTime - dataStore.getLastActiveSessionTimestamp()) / 1000) > dataStore.getMaxInactivityIntervalInSeconds()) {
            dataStore.setNeededResetSecsPlayed(true);
            dataStore.setSid(MarkCollectorUtil.getUniqueSessionId(dataStore.getDid()));

            // A tag with id "2" ends the expired session instead of refreshing its timestamp.
            if (activeTag.getActiveTagId().equals("2")) {
                dataStore.setActiveSession(false);
            } else {
                dataStore.setLastActiveSessionTimestamp(currentTime);
            }
        } else if (!activeTag.getActiveTagId().equals("2")) {
            dataStore.setLastActiveSessionTimestamp(currentTime);

            if (!dataStore.isActiveSession()) {
                dataStore.setNeededResetSecsPlayed(true);
                dataStore.setActiveSession(true);
                dataStore.setSid(MarkCollectorUtil.getUniqueSessionId(dataStore.getDid()));

            }
        }
        HashMap<String, Object> context = new HashMap<>();
        // putAll copies only the top level, so nested maps are still shared with the data store's
        // view context.
        if (dataStore.getViewContext() != null) {
            context.putAll(dataStore.getViewContext());
        }

        // The user id comes from the first of these present: the stored uid,
        // digitalData.user.profile.profileID, then userId, else "". Each nested value must be a
        // HashMap, or the casts throw.
        if (dataStore.getUid() != null && !dataStore.getUid().isEmpty()) {
            mark.setUserId(dataStore.getUid());
        } else if (context.containsKey("digitalData") &&
                ((HashMap<String, Object>)context.get("digitalData")).containsKey("user") &&
                ((HashMap<String, Object>)((HashMap<String, Object>)context.get("digitalData")).get("user")).containsKey("profile") &&
                ((HashMap<String, Object>)((HashMap<String, Object>)((HashMap<String, Object>)context.get("digitalData")).get("user")).get("profile")).containsKey("profileID")) {
            mark.setUserId((String)((HashMap<String, Object>)((HashMap<String, Object>)((HashMap<String, Object>)context.get("digitalData")).get("user")).get("profile")).get("profileID"));
        } else if (context.containsKey("userId")) {
            mark.setUserId((String)dataStore.getViewContext().get("userId"));
        } else {
            mark.setUserId("");
        }

        if (dataStore.getCid() != null && !dataStore.getCid().isEmpty()) {
            mark.setCid(dataStore.getCid());
        } else {
            mark.setCid(MarkCollectorUtil.buildCid(activeTag, context));
        }

        if (context.containsKey("digitalData") &&
                ((HashMap<String, Object>)context.get("digitalData")).containsKey("page") &&
                ((HashMap<String, Object>)((HashMap<String, Object>)context.get("digitalData")).get("page")).containsKey("category") &&
                ((HashMap<String, Object>)((HashMap<String, Object>)((HashMap<String, Object>)context.get("digitalData")).get("page")).get("category")).containsKey("topics")) {
            // Replaces the nested topics value through the shared map, so the change also shows in
            // the data store's view context.
            context.get(((HashMap<String, Object>)((HashMap<String, Object>)((HashMap<String, Object>)context.get("digitalData")).get("page")).get("category")).put("topics", MarkCollectorUtil.castTopicsToArray(((HashMap<String, Object>)((HashMap<String, Object>)((HashMap<String, Object>)context.get("digitalData")).get("page")).get("category")).get("topics"))));
        }

        String deviceOrientation = MarkCollectorUtil.getDeviceOrientation();

        mark.setActiveTag(activeTag.getActiveTagId());
        mark.setDeviceIdVerification(0);
        mark.setCoordinates(dataStore.getCoordinates());
        mark.setDeviceId(dataStore.getDid());
        mark.setSessionId(dataStore.getSid());
        mark.setActiveSession(dataStore.isActiveSession());

        context.put("deviceModel", dataStore.getDeviceModel());
        context.put("deviceOs", dataStore.getDeviceOs());
        context.put("deviceCarrier", dataStore.getDeviceCarrier());
        context.put("deviceResolution", dataStore.getDeviceResolution());
        context.put("deviceOrientation", deviceOrientation);

        contentData.get("secsPlayed");

        HashMap<String, Object> vers = new HashMap<>();
        vers.put("schema", SCHEMA_VERSION);

        HashMap<String, Object> marksCollector = new HashMap<>();
        marksCollector.put("type", "android");
        marksCollector.put("version", SDK_ANDROID_VERSION);

        vers.put("marksCollector", marksCollector);

        mark.setVersion(vers);

        // Merged last, so content-data keys override any context or device keys with the same
        // name.
        context.putAll(contentData);

        mark.setActiveTag(activeTag.getActiveTagId());
        mark.setContentData(context);

        // The task is returned without being executed; each caller runs execute itself.
        return MarkLocator.record(dataStore.getDataSetId(), mark);

    }
}
