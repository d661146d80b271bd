// Stand-in for the media analytics heartbeat (not served). It follows one tracking session
// (start, play, pause, complete, error, end) and writes each step to logcat with the playhead
// the delegate reports; nothing is sent.
package com.adobe.primetime.va.simple;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MediaHeartbeat {

    private static final String TAG = "MediaHeartbeat";

    public interface MediaHeartbeatDelegate {
        MediaObject getQoSObject();

        Double getCurrentPlaybackTime();
    }

    public static final class StreamType {
        public static final String VOD = "vod";
        public static final String LIVE = "live";
        public static final String AOD = "aod";

        private StreamType() {
        }
    }

    public enum MediaType {
        Video,
        Audio
    }

    private final MediaHeartbeatDelegate delegate;
    private MediaObject media;

    public MediaHeartbeat(MediaHeartbeatDelegate delegate, MediaHeartbeatConfig config) {
        this.delegate = delegate;
    }

    public static MediaObject createMediaObject(String name, String mediaId, Double length, String streamType, MediaType mediaType) {
        Map<String, Object> values = new HashMap<>();
        values.put("name", name);
        values.put("id", mediaId);
        values.put("length", length);
        values.put("streamType", streamType);
        values.put("mediaType", mediaType);
        return new MediaObject(values);
    }

    public static MediaObject createQoSObject(long bitrate, double startupTime, double fps, long droppedFrames) {
        Map<String, Object> values = new HashMap<>();
        values.put("bitrate", bitrate);
        values.put("startupTime", startupTime);
        values.put("fps", fps);
        values.put("droppedFrames", droppedFrames);
        return new MediaObject(values);
    }

    public void trackSessionStart(MediaObject mediaInfo, Map<String, String> contextData) {
        media = mediaInfo;
        log("sessionStart " + contextData);
    }

    public void trackPlay() {
        log("play");
    }

    public void trackPause() {
        log("pause");
    }

    public void trackComplete() {
        log("complete");
    }

    public void trackSessionEnd() {
        log("sessionEnd");
        media = null;
    }

    public void trackError(String errorId) {
        log("error " + errorId);
    }

    private void log(String event) {
        Log.d(TAG, event + " media=" + media + " playhead=" + delegate.getCurrentPlaybackTime() + " qos=" + delegate.getQoSObject());
    }
}
