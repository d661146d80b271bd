/*
 * Tracks a SimpleExoPlayer and turns player events into recorded marks. Each trigger method looks
 * up the first active tag in the shared data store whose event matches a given name and the type
 * "Player". It then snapshots the player into a content-data map and passes both to MarkService,
 * executing the returned task. Playing time is gathered in chunks between PLAYING and PAUSED
 * states through millisecsPlayed, chunkTimeStarted and playerStatusBefore, which every snapshot
 * updates. attachActiveTagEvent can add a second, proxy-based listener, and disposal removes both
 * listeners and then makes the dispose path a no-op.
 */
package com.bribenia.markcollector.service;

import android.util.Pair;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.bribenia.markcollector.model.ActiveTag;
import com.bribenia.markcollector.task.MarkAsyncTask;
import com.bribenia.markcollector.util.ExoPlayerListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;

public class ExoPlayerService extends PlayerService {
    private final String STATE_PLAYING = "PLAYING";
    private final String STATE_PAUSED = "PAUSED";
    /**
     * Keyed by eventId, which the proxy matches against the name of the invoked Player.Listener
     * method.
     */
    private final HashMap<String, Pair<ActiveTag, MarkAsyncTask.OnMarkListener>> attachActiveTagEvents;
    private ExoPlayerListener exoPlayerListener;
    private int millisecsPlayed;
    private String playerStatusBefore;
    private Date chunkTimeStarted;
    private SimpleExoPlayer player;
    private MarkService markService;
    private Player.Listener attachListener;

    /**
     * @param player player to track
     * @param adsLoader ads loader passed to the player listener
     */
    public ExoPlayerService(SimpleExoPlayer player, ImaAdsLoader adsLoader) {
        super();
        // Starts in a state that matches neither branch of the play-time tracking, so no time is
        // counted until startEventTrigger sets PLAYING.
        playerStatusBefore = "LOADED";
        millisecsPlayed = 0;
        chunkTimeStarted = new Date();
        attachActiveTagEvents = new HashMap<>();

        this.player = player;
        markService = new MarkService();

        attachAllActiveTagEvents();
        // Created after all the fields above are set, since the listener receives this service and
        // may call back into it.
        exoPlayerListener = new ExoPlayerListener(this, adsLoader);
        this.player.addListener(exoPlayerListener);
    }

    public SimpleExoPlayer getPlayer() {
        return this.player;
    }

    public void attachActiveTagEvent(ActiveTag activeTag, String eventName, final String eventId, MarkAsyncTask.OnMarkListener onMarkListener) {
        // Only the "Listener" event name is handled; any other name is ignored without error.
        switch (eventName) {
            case "Listener":
                // Created and registered with the player once, then shared by every event attached
                // afterwards.
                if (attachListener == null) {
                    // Proxy listener that records the active tag attached to the invoked callback name
                    attachListener = (Player.Listener) Proxy.newProxyInstance(
                            Player.Listener.class.getClassLoader(),
                            new Class<?>[] { Player.Listener.class },
                            new InvocationHandler() {
                                @Override
                                public Object invoke(Object o, Method method, Object[] objects) {
                                    // Equality is answered by identity, so a listener collection
                                    // comparing the proxy with itself (for example on removal)
                                    // finds a match.
                                    if ("equals".equals(method.getName()) && objects != null && objects.length == 1) {
                                        return o == objects[0];
                                    }
                                    try {
                                        String methodName = method.getName();
                                        // An event fires only if its eventId equals a callback
                                        // name; for example, an id of "onIsPlayingChanged" fires
                                        // on each call of that method.
                                        Pair<ActiveTag, MarkAsyncTask.OnMarkListener> pair = attachActiveTagEvents.get(methodName);
                                        if (pair != null) {
                                            MarkAsyncTask markAsyncTask = markService.recordActiveTagEvent(pair.first, buildContentData());
                                            markAsyncTask.setmCallback(pair.second);
                                            markAsyncTask.execute();
                                        }
                                    } catch (Exception e) {
                                    }

                                    // Any exception during recording is swallowed. The return
                                    // value is ignored for void callbacks.
                                    return false;
                                }
                            });
                    player.addListener(attachListener);
                }

                // A second attach with the same eventId replaces the earlier tag and listener.
                attachActiveTagEvents.put(eventId, new Pair<>(activeTag, onMarkListener));

                break;
        }
    }

    public void loadStartEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Load Start", "Player");
        if (activeTag != null) {
            markService.recordActiveTagEvent(activeTag, buildContentData()).execute();
        }
    }

    public void loadEndEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Load End", "Player");
        if (activeTag != null) {
            markService.recordActiveTagEvent(activeTag, buildContentData()).execute();
        }
    }

    public void startEventTrigger() {
        // Resetting here makes the snapshot below report 0 seconds played and begins a fresh
        // chunk.
        this.millisecsPlayed = 0;
        this.playerStatusBefore = STATE_PLAYING;
        this.chunkTimeStarted = new Date();

        ActiveTag activeTag = findByEventNameAndEventType("Media Start", "Player");

        if (activeTag != null) {
            markService.recordActiveTagEvent(activeTag, buildContentData()).execute();
        }
    }

    public void finishEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Finish", "Player");

        if (activeTag != null) {
            markService.recordActiveTagEvent(activeTag, buildContentData()).execute();
        }
    }

    public void playEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Play", "Player");

        if (activeTag != null) {
            markService.recordActiveTagEvent(activeTag, buildContentData()).execute();
        }
    }

    public void pauseEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Pause", "Player");

        if (activeTag != null) {
            markService.recordActiveTagEvent(activeTag, buildContentData()).execute();
        }
    }

    public void bufferChangeEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Buffer Change", "Player");

        if (activeTag != null) {
            markService.recordActiveTagEvent(activeTag, buildContentData()).execute();
        }
    }

    public void seekingEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Seek", "Player");

        if (activeTag != null) {
            markService.recordActiveTagEvent(activeTag, buildContentData()).execute();
        }
    }

    public void adStartEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Ad Start", "Player");

        if (activeTag != null) {
            markService.recordActiveTagEvent(activeTag, buildContentData()).execute();
        }
    }

    public void adClickEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Ad Click", "Player");

        if (activeTag != null) {
            markService.recordActiveTagEvent(activeTag, buildContentData()).execute();
        }
    }

    public void adSkipEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Ad Skip", "Player");

        if (activeTag != null) {
            markService.recordActiveTagEvent(activeTag, buildContentData()).execute();
        }
    }

    public void adEndEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Ad End", "Player");

        if (activeTag != null) {
            markService.recordActiveTagEvent(activeTag, buildContentData()).execute();
        }
    }

    public void disposeEventTrigger() {
        if (exoPlayerListener != null) {
            // The "Media Dispose" flag must be present and true for a dispose mark to be sent;
            // either way the listeners are still detached below.
            if (getActiveTagEvents().get("Media Dispose") != null)
            {
                if ((Boolean) getActiveTagEvents().get("Media Dispose")) {
                    ActiveTag activeTag = findByEventNameAndEventType("Media Dispose", "Player");

                    if(activeTag != null) {
                        markService.recordActiveTagEvent(activeTag, buildContentData()).execute();

                        // Clearing runs after the mark has been built and its task started. Every
                        // later lookup then finds no tag, so the other triggers stop recording.
                        getDataStore().getActiveTags().clear();
                    }
                }
            }

            disposeExoPlayerService();
        }
    }

    private ActiveTag findByEventNameAndEventType(String eventName, String eventType) {
        // Returns the first match in list order; tags with a null event are skipped.
        for (ActiveTag at : getDataStore().getActiveTags()) {
            if (at.getEvent() != null)
            {
                if (eventName.equals(at.getEvent().getEventName()) && eventType.equals(at.getEvent().getEventType())) {
                    return at;
                }
            }
        }
        return null;
    }

    private HashMap<String, Object> buildContentData()
    {
        HashMap<String, Object> contentData = new HashMap<>();
        try {
            // Takes the size from the first format of the first track selection, or uses 0 × 0
            // when that format is null.
            int width = (player.getCurrentTrackSelections().get(0).getFormat(0) != null) ? player.getCurrentTrackSelections().get(0).getFormat(0).width : 0;
            int height = (player.getCurrentTrackSelections().get(0).getFormat(0) != null) ? player.getCurrentTrackSelections().get(0).getFormat(0).height : 0;

            String playerStatus = getState();
            // Milliseconds are cut to whole seconds by integer division, so 125,900 ms gives 125.
            long mediaDuration = player.getDuration() / 1000;
            int[] mediaResolution = {width, height};
            long currentPosition = player.getCurrentPosition() / 1000 ;
            int bufferPercentage = player.getBufferedPercentage();
            float playbackRate = player.getPlaybackParameters().speed;
            // Run for its side effect on millisecsPlayed before the value is read below.
            getTotalSecondsPlayed(playerStatus);

            // The integer division happens first, so 61,999 ms gives 61 and is stored as a long.
            contentData.put("secsPlayed", Math.round(Math.floor(millisecsPlayed / 1000)));
            contentData.put("playerStatus", playerStatus);
            contentData.put("mediaType", "Video");
            contentData.put("mediaDuration", mediaDuration);
            contentData.put("mediaResolution", mediaResolution);
            contentData.put("currentPosition", currentPosition);
            contentData.put("bufferPercentage", bufferPercentage);
            contentData.put("playbackRate", playbackRate);
        } catch (NullPointerException exception)
        {
        }
        return contentData;
    }

    private String getState() {
        // Counts as playing whenever playback is requested and not ended, which includes
        // buffering.
        if(this.player.getPlayWhenReady() && this.player.getPlaybackState() != Player.STATE_ENDED) {
            return this.STATE_PLAYING;
        }
        else {
            return this.STATE_PAUSED;
        }
    }

    private void getTotalSecondsPlayed(String currentState) {
        // The state comparisons are by reference. They match because getState returns the same
        // string literals used here. Example: a chunk starts at 0 s, a PLAYING call at 10 s adds
        // 10,000 ms and restarts the chunk, and a pause seen at 15 s adds 5,000 ms, giving 15,000.
        // Paused time is never added.
        if (this.getState() == "PAUSED" && this.playerStatusBefore == "PLAYING") {
            this.playerStatusBefore = "PAUSED";
            this.millisecsPlayed += new Date().getTime() - chunkTimeStarted.getTime();
        } else if (this.getState() == "PLAYING" && this.playerStatusBefore == "PAUSED") {
            this.playerStatusBefore = "PLAYING";
            this.chunkTimeStarted = new Date();
        } else if (this.getState() == "PLAYING" && this.playerStatusBefore == "PLAYING") {
            this.millisecsPlayed += new Date().getTime() - chunkTimeStarted.getTime();
            this.chunkTimeStarted = new Date();
        } else if (this.getState() == "PAUSED" && this.playerStatusBefore == "PAUSED") {
            System.out.println("Secs played %s " + this.millisecsPlayed);
        }
    }


    public void isAliveEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Heartbeat", "Player");

        if (activeTag != null) {
            // Tags without triggerAlways are recorded only while playing; those with it are
            // recorded in any state. getEvent is non-null here because the lookup skips tags
            // without an event.
            if (!activeTag.getEvent().getTriggerAlways() && this.getState() == "PLAYING" ) {
                markService.recordActiveTagEvent(activeTag, buildContentData()).execute();
            } else if (activeTag.getEvent().getTriggerAlways()) {
                markService.recordActiveTagEvent(activeTag, buildContentData()).execute();
            }
        }
    }

    /**
     * Needs exoPlayerListener to be non-null, which disposeEventTrigger checks. After this runs
     * that check fails, so later dispose calls do nothing.
     */
    public void disposeExoPlayerService() {
        exoPlayerListener.removeTimerTask();
        player.removeListener(exoPlayerListener);
        if (attachListener != null) {
            player.removeListener(attachListener);
        }
        exoPlayerListener = null;
        attachListener = null;
    }
}
