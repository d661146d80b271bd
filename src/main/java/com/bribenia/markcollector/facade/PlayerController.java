package com.bribenia.markcollector.facade;

import android.util.Log;

import com.bribenia.markcollector.exception.NotImplementedException;
import com.bribenia.markcollector.model.ActiveTag;
import com.bribenia.markcollector.service.MediaPlayerService;
import com.bribenia.markcollector.service.PlayerService;
import com.bribenia.markcollector.task.MarkAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Class that manages Player services.
 */
public class PlayerController extends Controller {
    /**
     * Maps each instance name to its service; a name can be registered at most once.
     */
    private Map<String, PlayerService> playerServices = null;
    private String TAG = "PlayerController";
    public PlayerController()
    {
        playerServices = new HashMap<>();
    }


    /**
     * Registers a service under a name and returns false, changing nothing, when the service is
     * null or the name is taken, so the first registration wins. mediaType and autoMediaSet are
     * applied only to MediaPlayerService instances.
     */
    public boolean initializePlayerService(PlayerService playerService, String playerInstanceName, String mediaType, boolean autoMediaSet) throws NotImplementedException {
        if (playerService == null) {
            Log.v(TAG,"Player service cant be null.");
            return false;
        } else if (playerServices.containsKey(playerInstanceName)) {
            Log.v(TAG,"Player instance already exists.");
            return false;
        } else {
            playerServices.put(playerInstanceName, playerService);
            if(playerService instanceof MediaPlayerService) {
                ((MediaPlayerService)playerService).setMediaType(mediaType);
                ((MediaPlayerService)playerService).setAutoMediaSeek(autoMediaSet);
            }

            return true;
        }
    }

    /**
     * Same as the full form with autoMediaSeek defaulting to false.
     */
    public boolean initializePlayerService(PlayerService playerService, String playerInstanceName, String mediaType) throws NotImplementedException {
        return initializePlayerService(playerService, playerInstanceName, mediaType, false);
    }

    /**
     * Same as the full form with mediaType defaulting to an empty string.
     */
    public boolean initializePlayerService(PlayerService playerService, String playerInstanceName, boolean autoMediaSeek) throws NotImplementedException {
        return initializePlayerService(playerService, playerInstanceName, "", autoMediaSeek);
    }

    /**
     * Same as the full form with an empty media type and autoMediaSeek false.
     */
    public boolean initializePlayerService(PlayerService playerService, String playerInstanceName) throws NotImplementedException {
        return initializePlayerService(playerService, playerInstanceName, "", false);
    }


    /**
     * Sets the media type of a player service
     * @param instanceName identifier of the player service.
     * @param mediaType media type to set
     */
    public void setMediaType(String instanceName, String mediaType) {
        // Unknown names are ignored; a registered service must be a MediaPlayerService for the
        // cast to succeed.
        PlayerService playerService = playerServices.get(instanceName);
        if (playerService != null) {
            ((MediaPlayerService)playerService).setMediaType(mediaType);
        }
    }

    public String getMediaType(String instanceName) {
        PlayerService playerService = playerServices.get(instanceName);
        // Returns an empty string for an unknown name.
        return (playerService != null) ? ((MediaPlayerService)playerService).getMediaType() : "";
    }

    /**
     * Sets the auto media seek flag of a player service
     * @param instanceName identifier of the player service.
     * @param autoMediaSeek value of the auto media seek flag
     */
    public void setAutoMediaSeek(String instanceName, boolean autoMediaSeek){
        // Unknown names are ignored; the service must be a MediaPlayerService.
        PlayerService playerService = playerServices.get(instanceName);
        if (playerService != null) {
            ((MediaPlayerService)playerService).setAutoMediaSeek(autoMediaSeek);
        }
    }

    public boolean getAutoMediaSeek(String instanceName) {
        PlayerService playerService = playerServices.get(instanceName);
        // Returns false for an unknown name.
        return (playerService != null) ? ((MediaPlayerService)playerService).getAutoMediaSeek() : false;
    }

    /**
     * Attaches an active tag event to a player service.
     * @param instanceName identifier of the player service.
     * @param tag an ActiveTag instance
     * @param eventName name of the event passed to the player service.
     * @param eventId Id name of the event.
     * @param onMarkListener listener that will be invoked when the event is marked.
     */
    public void addActiveTagListener(String instanceName, ActiveTag tag, String eventName, String eventId, MarkAsyncTask.OnMarkListener onMarkListener) {
        PlayerService playerService = playerServices.get(instanceName);
        // For an unknown name the listener is dropped without notice.
        if (playerService != null) {
            playerService.attachActiveTagEvent(tag, eventName, eventId, onMarkListener);
        }
    }

    /**
     * Disposes a player service instance
     * @param instanceName identifier of the player service.
     */
    public void disposePlayerService(String instanceName) {
        PlayerService playerService = playerServices.get(instanceName);
        if(playerService != null) {
            // The service fires its dispose event before the entry is removed; if this throws, the
            // entry stays registered.
            playerService.disposeEventTrigger();
            playerServices.remove(instanceName);
        }

    }

    /**
     * Disposes all player services
     */
    protected void disposePlayerServices() {
        // Iterate over a copy, since disposePlayerService removes entries from the map
        for (String key : new ArrayList<>(playerServices.keySet())) {
            disposePlayerService(key);
        }
    }
}
