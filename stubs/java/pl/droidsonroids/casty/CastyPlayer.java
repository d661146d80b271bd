// Stand-in for the cast helper's player (not served): the media client of the stand-in cast
// device while it is connected, null otherwise.
package pl.droidsonroids.casty;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.internal.zzas;
import com.google.android.gms.common.api.PendingResult;

import org.json.JSONObject;

public class CastyPlayer {

    private static DeviceMediaClient sClient;

    CastyPlayer() {
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return sClient;
    }

    static void connect() {
        sClient = new DeviceMediaClient();
    }

    static void disconnect() {
        sClient = null;
    }

    static boolean isConnected() {
        return sClient != null;
    }

    /**
     * The stand-in device's media client. It keeps the queue handed over and answers what is on
     * the device from it: getMediaInfo is the media of the item the queue starts at. Nothing
     * plays, so the position stays where the queue was started. Built over the cast library's own
     * media channel (its only public way to make a client), which here is never attached to a
     * device. The load calls give no pending result.
     */
    static final class DeviceMediaClient extends RemoteMediaClient {
        private MediaQueueItem[] queueItems;
        private int startIndex;
        private long playPosition;

        DeviceMediaClient() {
            super(new zzas(null));
        }

        @Override
        public PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
            return queueLoad(items, startIndex, repeatMode, -1L, customData);
        }

        @Override
        public PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, long playPosition, JSONObject customData) {
            this.queueItems = items;
            this.startIndex = startIndex;
            this.playPosition = playPosition;
            return null;
        }

        @Override
        public MediaInfo getMediaInfo() {
            return queueItems != null && startIndex < queueItems.length ? queueItems[startIndex].getMedia() : null;
        }

        @Override
        public long getStreamDuration() {
            MediaInfo mediaInfo = getMediaInfo();
            return mediaInfo != null ? Math.max(mediaInfo.getStreamDuration(), 0L) : 0L;
        }

        @Override
        public long getApproximateStreamPosition() {
            return Math.max(playPosition, 0L);
        }
    }
}
