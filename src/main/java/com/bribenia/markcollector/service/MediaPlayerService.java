/*
 * Wraps an Android MediaPlayer so that trigger calls become recorded marks. Each trigger finds the
 * active tag whose event has the given name and type "Player", builds a snapshot of the player
 * with buildContentData, and executes the MarkAsyncTask that markService returns. The constructor
 * routes the player's info, completion, buffering, seek, error and prepared callbacks to one
 * MediaPlayerListener. attachActiveTagEvent can later put a reflective proxy in front of four of
 * those callbacks, so a tag bound to a callback method name is recorded before the listener runs.
 * buildContentData keeps a played-time count and stores the last seconds played, position, status
 * and heartbeat flag in the DataStore, and it compares against them on the next call to flag
 * suspect values that isAliveEventTrigger then reports.
 */
package com.bribenia.markcollector.service;

import android.media.MediaPlayer;
import android.os.Build;
import android.util.Pair;

import com.bribenia.markcollector.data.DataStore;
import com.bribenia.markcollector.facade.MarkCollector;
import com.bribenia.markcollector.listener.MediaPlayerListener;
import com.bribenia.markcollector.model.ActiveTag;
import com.bribenia.markcollector.player.MarkCollectorMediaPlayer;
import com.bribenia.markcollector.task.MarkAsyncTask;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;

public class MediaPlayerService extends PlayerService {

    private MediaPlayer player;
    private MediaPlayerListener mediaPlayerListener;
    private MarkService markService;
    /**
     * Player status values; getTotalSecondsPlayed and buildContentData compare them by reference
     * with ==, so a status must be one of these String objects, not an equal string built
     * elsewhere, to match.
     */
    private final String STATE_PLAYING = "PLAYING";
    private final String STATE_PAUSED = "PAUSED";
    /**
     * Status seen by the previous getTotalSecondsPlayed call; the initial "LOADED" matches no
     * branch there, so no time accrues until startEventTrigger sets it to PLAYING.
     */
    private String playerStatusBefore = "LOADED";
    /**
     * Played time in milliseconds for the current count; chunkTimeStarted marks the start of the
     * span not yet added to it.
     */
    private int millisecsPlayed;
    private Date chunkTimeStarted;
    private DataStore dataStore;
    /**
     * Time of the last throttled Media Seek mark; it is set at construction, so a non-automatic
     * seek within the first second is not recorded.
     */
    private long lastTimestamp;
    private String mediaType = "";
    /**
     * When true, every seekingEventTrigger call records a mark; when false, marks are limited to
     * one per second.
     */
    private Boolean autoMediaSeek = false;
    /**
     * Set by buildContentData when it reports a stored secsPlayed instead of the new count, and
     * cleared only by isAliveEventTrigger after it sends the extra error mark.
     */
    private Boolean markCorrectedSecsPlayed = false;
    /**
     * Set when two consecutive heartbeat snapshots while playing see the same position;
     * isAliveEventTrigger then records Player Error and destroys MarkCollector.
     */
    private Boolean markCorrectedCurrentPosition = false;
    /**
     * True only while isAliveEventTrigger builds the heartbeat's content data, so buildContentData
     * can tell heartbeat marks from others.
     */
    private Boolean isMediaHeartbeatMark = false;

    /**
     * Proxies are created on first use by attachActiveTagEvent, one per callback kind; null means
     * the plain mediaPlayerListener is still installed for that callback.
     */
    private MediaPlayer.OnInfoListener attachOnInfoListener;
    private MediaPlayer.OnCompletionListener attachOnOnCompletionListener;
    private MediaPlayer.OnBufferingUpdateListener attachOnBufferingListener;
    private MediaPlayer.OnSeekCompleteListener attachOnSeekCompleteListener;

    /**
     * Maps a callback method name such as onInfo to the tag and mark callback to fire. All four
     * proxies share this map, keyed only by eventType, so a later registration with the same key
     * replaces the earlier one.
     */
    private final HashMap<String, Pair<ActiveTag, MarkAsyncTask.OnMarkListener>> attachActiveTagEvents = new HashMap<>();

    public MediaPlayerService(MediaPlayer player) {
        lastTimestamp = new Date().getTime();
        chunkTimeStarted = new Date();
        millisecsPlayed = 0;
        // Order matters: dataStore and markService exist before any callback is installed, and
        // attachAllActiveTagEvents reads the data store's active tags as they are at construction.
        dataStore = getDataStore();
        this.player = player;
        this.markService = new MarkService();
        attachAllActiveTagEvents();

        //Configure player wrapper listeners
        mediaPlayerListener = new MediaPlayerListener(this);
        // One MediaPlayerListener takes all six standard callbacks; attachActiveTagEvent may later
        // wrap four of them with proxies that forward back to this same listener.
        player.setOnInfoListener(mediaPlayerListener);
        player.setOnCompletionListener(mediaPlayerListener);
        player.setOnBufferingUpdateListener(mediaPlayerListener);
        player.setOnSeekCompleteListener(mediaPlayerListener);
        player.setOnErrorListener(mediaPlayerListener);
        player.setOnPreparedListener(mediaPlayerListener);
        // Pause and play callbacks exist only on MarkCollectorMediaPlayer, so a plain MediaPlayer
        // gets no pause or play hooks here.
        if (player instanceof MarkCollectorMediaPlayer) {
            ((MarkCollectorMediaPlayer) player).setOnPauseListener(mediaPlayerListener);
            ((MarkCollectorMediaPlayer) player).setOnPlayListener(mediaPlayerListener);
        }
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }
    
    public String getMediaType() {
    	return this.mediaType;
    }
    
    public void setAutoMediaSeek(Boolean autoMediaSeek) {
        this.autoMediaSeek = autoMediaSeek;
    }

    public Boolean getAutoMediaSeek() {
        return this.autoMediaSeek;
    }

    public MediaPlayer getPlayer() {
        return this.player;
    }

    /**
     * Registers a tag to record when the callback method named by eventType runs on the listener
     * kind named by className. The first call for a kind builds a java.lang.reflect.Proxy and
     * installs it on the player in place of mediaPlayerListener. eventType must equal the
     * interface method name (onInfo, onCompletion, onBufferingUpdate, onSeekComplete) because the
     * handler looks the map up by method.getName(). An unknown className matches no case and
     * nothing is stored.
     */
    public void attachActiveTagEvent(final ActiveTag tag, String className, final String eventType, final MarkAsyncTask.OnMarkListener listener) {
        switch (className) {
            case "OnInfoListener":
                if (attachOnInfoListener == null) {
                    attachOnInfoListener = (MediaPlayer.OnInfoListener) Proxy.newProxyInstance(
                            MediaPlayer.OnInfoListener.class.getClassLoader(),
                            new Class[] { MediaPlayer.OnInfoListener.class },
                            new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args)  {
                                    try {
                                        boolean ok = false;
                                        String methodName = method.getName();
                                        // Every method invoked on the proxy passes through here. A
                                        // tag registered under its name is recorded first, with a
                                        // fresh content snapshot, and its OnMarkListener is set as
                                        // the task callback.
                                        Pair<ActiveTag, MarkAsyncTask.OnMarkListener> activeTag = attachActiveTagEvents.get(methodName);
                                        if (activeTag != null) {
                                            MarkAsyncTask task = markService.recordActiveTagEvent(activeTag.first, buildContentData());
                                            task.setmCallback(activeTag.second);
                                            task.execute();
                                        }
                                        if (methodName.equals("onInfo")) {
                                            // The player is forwarded as a MediaPlayer, so a
                                            // plain MediaPlayer reaches mediaPlayerListener.onInfo
                                            // as well.
                                            MediaPlayer mediaPlayer = (MediaPlayer) args[0];
                                            int what = (int) args[1];
                                            int extra = (int) args[2];
                                            mediaPlayerListener.onInfo(mediaPlayer, what, extra);
                                            // The proxy answers false on every path, so the player
                                            // always sees the info event as not handled.
                                            ok = false;
                                        }
                                        return ok;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            }
                    );
                    // From here on, info events reach mediaPlayerListener only through this proxy.
                    player.setOnInfoListener(attachOnInfoListener);
                }

                // The proxy reads the map at call time, so tags added after it exists are picked
                // up without building a new proxy.
                attachActiveTagEvents.put(eventType, new Pair<>(tag, listener));

                break;
            case "OnCompletionListener":
                if (attachOnOnCompletionListener == null) {
                    attachOnOnCompletionListener = (MediaPlayer.OnCompletionListener) Proxy.newProxyInstance(
                            MediaPlayer.OnCompletionListener.class.getClassLoader(),
                            new Class[] { MediaPlayer.OnCompletionListener.class },
                            new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args)  {
                                    try {
                                        boolean ok = false;
                                        String methodName = method.getName();
                                        Pair<ActiveTag, MarkAsyncTask.OnMarkListener> activeTag = attachActiveTagEvents.get(methodName);
                                        if (activeTag != null) {
                                            MarkAsyncTask task = markService.recordActiveTagEvent(activeTag.first, buildContentData());
                                            task.setmCallback(activeTag.second);
                                            task.execute();
                                        }
                                        if (methodName.equals("onCompletion")) {
                                            MediaPlayer mediaPlayer = (MediaPlayer) args[0];
                                            // onCompletion returns void, so the proxy's returned
                                            // false is ignored.
                                            mediaPlayerListener.onCompletion(mediaPlayer);
                                            ok = false;
                                        }
                                        return ok;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            }
                    );
                    player.setOnCompletionListener(attachOnOnCompletionListener);
                }

                attachActiveTagEvents.put(eventType, new Pair<>(tag, listener));

                break;
            case "OnBufferingUpdateListener":
                if (attachOnBufferingListener == null) {
                    attachOnBufferingListener = (MediaPlayer.OnBufferingUpdateListener) Proxy.newProxyInstance(
                            MediaPlayer.OnBufferingUpdateListener.class.getClassLoader(),
                            new Class[] { MediaPlayer.OnBufferingUpdateListener.class },
                            new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args)  {
                                    try {
                                        boolean ok = false;
                                        String methodName = method.getName();
                                        Pair<ActiveTag, MarkAsyncTask.OnMarkListener> activeTag = attachActiveTagEvents.get(methodName);
                                        if (activeTag != null) {
                                            MarkAsyncTask task = markService.recordActiveTagEvent(activeTag.first, buildContentData());
                                            task.setmCallback(activeTag.second);
                                            task.execute();
                                        }
                                        if (methodName.equals("onBufferingUpdate")) {
                                            // Forwarding needs the player to be a
                                            // MarkCollectorMediaPlayer; otherwise the cast throws
                                            // into the catch below and mediaPlayerListener is not
                                            // called.
                                            MarkCollectorMediaPlayer mediaPlayer = (MarkCollectorMediaPlayer) args[0];
                                            int percent = (int) args[1];
                                            mediaPlayerListener.onBufferingUpdate(mediaPlayer, percent);
                                            ok = false;
                                        }
                                        return ok;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            }
                    );
                    player.setOnBufferingUpdateListener(attachOnBufferingListener);
                }

                attachActiveTagEvents.put(eventType, new Pair<>(tag, listener));

                break;
            case "OnSeekCompleteListener":
                if (attachOnSeekCompleteListener == null) {
                    attachOnSeekCompleteListener = (MediaPlayer.OnSeekCompleteListener) Proxy.newProxyInstance(
                            MediaPlayer.OnSeekCompleteListener.class.getClassLoader(),
                            new Class[] { MediaPlayer.OnSeekCompleteListener.class },
                            new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args)  {
                                    try {
                                        boolean ok = false;
                                        String methodName = method.getName();
                                        Pair<ActiveTag, MarkAsyncTask.OnMarkListener> activeTag = attachActiveTagEvents.get(methodName);
                                        if (activeTag != null) {
                                            MarkAsyncTask task = markService.recordActiveTagEvent(activeTag.first, buildContentData());
                                            task.setmCallback(activeTag.second);
                                            task.execute();
                                        }
                                        if (methodName.equals("onSeekComplete")) {
                                            // The player must be a MarkCollectorMediaPlayer for
                                            // the listener to be reached, as in the buffering
                                            // proxy.
                                            MarkCollectorMediaPlayer mediaPlayer = (MarkCollectorMediaPlayer) args[0];
                                            mediaPlayerListener.onSeekComplete(mediaPlayer);
                                            ok = false;
                                        }
                                        return ok;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            }
                    );
                    player.setOnSeekCompleteListener(attachOnSeekCompleteListener);
                }

                attachActiveTagEvents.put(eventType, new Pair<>(tag, listener));

                break;
        }
    }

    /**
     * Like the other simple triggers, this records a mark only if a Player tag with this event
     * name exists, and it sets no callback on the task.
     */
    public void loadStartEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Load Start", "Player");
        if (activeTag != null) {
            MarkAsyncTask task = markService.recordActiveTagEvent(activeTag, buildContentData());
            task.execute();
        }
    }

    public void loadEndEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Loaded Data", "Player");
        if (activeTag != null) {
            MarkAsyncTask task = markService.recordActiveTagEvent(activeTag, buildContentData());
            task.execute();
        }
    }

    /**
     * Starts a fresh played-time count before the snapshot is built, so the Media Start mark
     * reports secsPlayed from zero and later counts run from this point.
     */
    public void startEventTrigger() {
        playerStatusBefore = STATE_PLAYING;
        millisecsPlayed = 0;
        chunkTimeStarted = new Date();
        ActiveTag activeTag = findByEventNameAndEventType("Media Start", "Player");
        if (activeTag != null) {
            MarkAsyncTask task = markService.recordActiveTagEvent(activeTag, buildContentData());
            task.execute();
        }
    }

    public void finishEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Finish", "Player");
        if (activeTag != null) {
            MarkAsyncTask task = markService.recordActiveTagEvent(activeTag, buildContentData());
            task.execute();
        }
    }

    public void playEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Play", "Player");
        if (activeTag != null) {
            MarkAsyncTask task = markService.recordActiveTagEvent(activeTag, buildContentData());
            task.execute();
        }
    }

    public void pauseEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Pause", "Player");
        if (activeTag != null) {
            MarkAsyncTask task = markService.recordActiveTagEvent(activeTag, buildContentData());
            task.execute();
        }
    }

    public void bufferChangeEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Buffer Change", "Player");
        if (activeTag != null) {
            MarkAsyncTask task = markService.recordActiveTagEvent(activeTag, buildContentData());
            task.execute();
        }
    }

    public void seekingEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Seek", "Player");
        if (activeTag != null) {
            if (autoMediaSeek) {
                MarkAsyncTask task = markService.recordActiveTagEvent(activeTag, buildContentData());
                task.execute();
            } else {
                // In the throttled case with lastTimestamp 10000, a call at 10600 is dropped and
                // one at 11050 records and moves lastTimestamp to 11050; dropped calls do not move
                // it.
                if (new Date().getTime() - lastTimestamp >= 1000) {
                    MarkAsyncTask task = markService.recordActiveTagEvent(activeTag, buildContentData());
                    task.execute();
                    lastTimestamp = new Date().getTime();
                }
            }
        }
    }

    public void disposeEventTrigger() {
        if(mediaPlayerListener != null) {
            // Records Media Dispose only if attachAllActiveTagEvents found such a tag at
            // construction, then clears the list returned by getDataStore().getActiveTags().
            if(getActiveTagEvents().get("Media Dispose") != null && getActiveTagEvents().get("Media Dispose") == true) {
                ActiveTag activeTag = findByEventNameAndEventType("Media Dispose", "Player");
                if (activeTag != null) {
                    MarkAsyncTask task = markService.recordActiveTagEvent(activeTag, buildContentData());
                    task.execute();
                    getDataStore().getActiveTags().clear();
                }
            }
            // Runs whether or not a mark was recorded; because it nulls mediaPlayerListener, a
            // second dispose call does nothing.
            disposePlayerService();
        }
    }

    public void isAliveEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Heartbeat", "Player");
        // A heartbeat is sent when the tag exists and either triggerAlways is true or the player
        // is currently playing.
        if (activeTag != null && (activeTag.getEvent().getTriggerAlways() == false && player.isPlaying() || activeTag.getEvent().getTriggerAlways() == true)) {
            // buildContentData reads this flag while it runs as the argument below, before the
            // task exists; the flag is reset right after so other marks are not treated as
            // heartbeats.
            this.isMediaHeartbeatMark = true;
            MarkAsyncTask task = markService.recordActiveTagEvent(activeTag, buildContentData());
            task.execute();
            this.isMediaHeartbeatMark = false;
            // If buildContentData replaced secsPlayed, a copy of the heartbeat tag with " - Error"
            // appended to its id is recorded with a new snapshot, which again updates the stored
            // secsPlayed, position and status.
            if(markCorrectedSecsPlayed) {
                activeTag = (ActiveTag) ActiveTag.cloneObject(activeTag);
                activeTag.setActiveTagId(activeTag.getActiveTagId().toString() + " - Error");
                task = markService.recordActiveTagEvent(activeTag, buildContentData());
                task.execute();
                markCorrectedSecsPlayed = false;
            }
            // A heartbeat that saw an unchanged position while playing records the Player Error
            // tag and then destroys the MarkCollector facade.
            if(markCorrectedCurrentPosition) {
                activeTag = findByEventNameAndEventType("Player Error", "Player");
                task = markService.recordActiveTagEvent(activeTag, buildContentData());
                task.execute();
                markCorrectedCurrentPosition = false;
                MarkCollector.destroy();
            }
        }
    }

    public void errorEventTrigger() {
        ActiveTag activeTag = findByEventNameAndEventType("Media Error", "Player");
        if (activeTag != null) {
            MarkAsyncTask task = markService.recordActiveTagEvent(activeTag, buildContentData());
            task.execute();
        }
    }

    public void disposePlayerService() {
        // Stops the listener's timer task before dropping the reference; setting each callback to
        // null also removes any proxies installed by attachActiveTagEvent.
        mediaPlayerListener.removeTimerTask();
        player.setOnInfoListener(null);
        player.setOnCompletionListener(null);
        player.setOnBufferingUpdateListener(null);
        player.setOnSeekCompleteListener(null);
        player.setOnErrorListener(null);
        player.setOnPreparedListener(null);
        if (player instanceof MarkCollectorMediaPlayer) {
            ((MarkCollectorMediaPlayer) player).setOnPauseListener(null);
            ((MarkCollectorMediaPlayer) player).setOnPlayListener(null);
        }
        mediaPlayerListener = null;
    }

    /**
     * Linear scan that returns the first tag whose event name and type both match; tags without an
     * event are skipped, and null means no match.
     */
    private ActiveTag findByEventNameAndEventType(String eventName, String eventType) {
        for (ActiveTag activeTag : getDataStore().getActiveTags()) {
            if(activeTag.getEvent() != null) {
                if(eventName.equals(activeTag.getEvent().getEventName()) && eventType.equals(activeTag.getEvent().getEventType())) {
                    return activeTag;
                }
            }
        }
        return null;
    }

    /**
     * Builds the snapshot sent with each mark. As a side effect it advances the played-time count
     * and overwrites the data store's last secsPlayed, position, status and heartbeat flag, so
     * each call changes what the next call compares against.
     */
    private HashMap<String, Object> buildContentData() {
        HashMap<String, Object> contentData = new HashMap<>();
        //current position
        try {
            // Position in whole seconds, e.g. 65432 ms gives 65; a negative position or an
            // exception gives -1.
            contentData.put("currentPosition", (this.player.getCurrentPosition() >= 0) ? (long) (this.player.getCurrentPosition() / 1000) : -1);
        } catch (Exception e) {
            contentData.put("currentPosition", -1);
        }

        //buffer percentage
        try {
            // The buffering percentage comes from mediaPlayerListener; a negative value or an
            // exception gives -1.
            contentData.put("bufferPercentage", (mediaPlayerListener.getBufferingPercentage() >= 0) ? mediaPlayerListener.getBufferingPercentage() : -1);
        } catch (Exception e) {
            contentData.put("bufferPercentage", -1);
        }

        //media url
        String mediaUrl = "";
        try {
            // Only MarkCollectorMediaPlayer exposes its data source, so any other player reports
            // an empty URL.
            if(this.player instanceof MarkCollectorMediaPlayer) {
                mediaUrl = ((MarkCollectorMediaPlayer) this.player).getDataSource();
            }
            contentData.put("mediaUrl", mediaUrl);
        } catch (Exception e) {
            contentData.put("mediaUrl", mediaUrl);
        }

        //player resolution
        try {
            // Width then height; {0, 0} if the player throws.
            contentData.put("mediaResolution", new int[] { this.player.getVideoWidth(), this.player.getVideoHeight() });
        } catch (Exception e) {
            contentData.put("mediaResolution", new int[] { 0, 0 });
        }

        //playback rate
        //API 23
        try {
            // getPlaybackParams needs API 23, so older devices report 1.0. The value is normally a
            // Float but is the Integer 1 if the call throws.
            contentData.put("playbackRate", (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? 1.0f : getPlaybackSpeed());
        } catch (Exception e) {
            contentData.put("playbackRate", 1);
        }

        //seconds played
        if(getDataStore().getNeededResetSecsPlayed()) {
            resetMillisPlayed();
            getDataStore().setNeededResetSecsPlayed(false);
        }
        String playerStatus;
        Long secsPlayed = 0L;
        try {
            playerStatus = (this.player.isPlaying() == true) ? STATE_PLAYING : STATE_PAUSED;
            // Updates millisecsPlayed for the current status before it is read; integer division
            // then drops the fraction, e.g. 12999 ms gives 12 seconds.
            getTotalSecondsPlayed(playerStatus);
            double secsPlayedDouble = Math.floor(this.millisecsPlayed / 1000);
            contentData.put("secsPlayed", Math.round(secsPlayedDouble));
            secsPlayed = Math.round(secsPlayedDouble);
            contentData.put("playerStatus", playerStatus);
        } catch (Exception e) {
            // On failure, secsPlayed and status fall back to 0 and PAUSED, and the local
            // secsPlayed stays 0 for the checks below.
            contentData.put("secsPlayed", 0);
            contentData.put("playerStatus", STATE_PAUSED);
        }

        //media type
        if (this.mediaType.isEmpty()) {
            MediaPlayer.TrackInfo[] trackInfo;
            try {
                trackInfo = this.player.getTrackInfo();
                for (MediaPlayer.TrackInfo track : trackInfo) {
                    if (track.getTrackType() == 1) {
                        contentData.put("mediaType", "Video");
                        break;
                    } else if (track.getTrackType() == 2) {
                        contentData.put("mediaType", "Audio");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            contentData.put("mediaType", this.mediaType);
        }

        //Correct misvalued secsPlayed
        if(dataStore.getSecsPlayed().compareTo(secsPlayed) > 0) {
            contentData.put("secsPlayed", Math.round(dataStore.getSecsPlayed()));
            markCorrectedSecsPlayed = true;
        }

        //Correct misvalued heartbeat secsPlayed
        ActiveTag activeTag = findByEventNameAndEventType("Media Heartbeat", "Player");
        // Periodicity is divided by 1000 before it is compared with seconds. With 30000 and a
        // stored 100, a new count of 140 (a 40-second jump) reports 100 and sets the flag, while
        // 125 passes. Without a heartbeat tag the check is skipped.
        int periodicity = (activeTag != null) ? activeTag.getEvent().getPeriodicity() : 0;
        Long diffRealSecs = secsPlayed - dataStore.getSecsPlayed();
        if(activeTag != null && Long.valueOf(diffRealSecs).compareTo(Long.valueOf(periodicity/1000)) > 0) {
            contentData.put("secsPlayed", Math.round(dataStore.getSecsPlayed()));
            markCorrectedSecsPlayed = true;
        }

        // The raw count is stored, not the corrected value that was sent, so the next snapshot
        // compares against the real count.
        dataStore.setSecsPlayed(secsPlayed);

        //Correct misvalued current position
        if( dataStore.getCurrentPosition() > 0 &&
            dataStore.getLastPlayerStatus() == STATE_PLAYING &&
            String.valueOf(contentData.get("playerStatus")) == STATE_PLAYING &&
            isMediaHeartbeatMark && dataStore.getLastMarkIsMediaHeartbeat()) {

            // Reached only when the stored position is positive, the previous and current statuses
            // are both PLAYING, and this snapshot and the previous one are both heartbeats; an
            // unchanged position in whole seconds then sets the flag for isAliveEventTrigger.
            if(Long.valueOf(Long.parseLong(String.valueOf(contentData.get("currentPosition"))) - dataStore.getCurrentPosition()) == 0) {
                markCorrectedCurrentPosition = true;
            }
        }
        // Kept for the next snapshot's checks; the position is parsed back from the map, so -1 is
        // stored when the position was unavailable.
        dataStore.setCurrentPosition(Long.parseLong(String.valueOf(contentData.get("currentPosition"))));
        dataStore.setLastPlayerStatus(String.valueOf(contentData.get("playerStatus")));
        dataStore.setLastMarkIsMediaHeartbeat(isMediaHeartbeatMark);

        return contentData;
    }

    /**
     * Adds the elapsed span while the status was and still is PLAYING, or when it switches to
     * PAUSED; a switch back to PLAYING only restarts the span. For example, with the span starting
     * at 0: playing at 5000 adds 5000 and restarts the span, paused at 8000 adds 3000, and playing
     * at 20000 adds nothing, so the time from 8000 to 20000 is not counted.
     */
    private void getTotalSecondsPlayed(String playerStatus) {
        if (playerStatus == STATE_PAUSED && this.playerStatusBefore == STATE_PLAYING) {
            this.playerStatusBefore = STATE_PAUSED;
            this.millisecsPlayed += new Date().getTime() - chunkTimeStarted.getTime();
        } else if (playerStatus == STATE_PLAYING && this.playerStatusBefore == STATE_PAUSED) {
            this.playerStatusBefore = STATE_PLAYING;
            this.chunkTimeStarted = new Date();
        } else if (playerStatus == STATE_PLAYING && this.playerStatusBefore == STATE_PLAYING) {
            this.millisecsPlayed += new Date().getTime() - chunkTimeStarted.getTime();
            this.chunkTimeStarted = new Date();
        }
    }

    private void resetMillisPlayed() {
        this.millisecsPlayed = 0;
        // Restarting the span keeps time from before the reset out of the new count.
        this.chunkTimeStarted = new Date();
    }

    private float getPlaybackSpeed() {
        // Reached only on API 23 and later, because of the guard in buildContentData.
        return this.player.getPlaybackParams().getSpeed();
    }
}
