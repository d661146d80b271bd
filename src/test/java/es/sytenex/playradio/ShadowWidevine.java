package es.sytenex.playradio;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: the device's DRM module for the Widevine scheme (a plain stand-in; Robolectric's
 * MediaDrm has no scheme). It opens and closes sessions, gives the content's init data (the PSSH
 * box) as the key request, keeps the licence server's answer as the session's licence (an offline
 * one under a new key set id, in the device's store), restores a stored key set into a session, and
 * reports the licence's "key=value" lines as the key status, its LicenseDurationRemaining and
 * PlaybackDurationRemaining (seconds) counted down on the device's clock since the answer came.
 * It makes no keys and deciphers nothing.
 */
@Implements(MediaDrm.class)
public class ShadowWidevine {
    static final UUID WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    /** A licence as the server answered it and when (device clock). */
    private static final class Licence {
        final byte[] answer;
        final long received;

        Licence(byte[] answer, long received) {
            this.answer = answer;
            this.received = received;
        }
    }

    /** The device's store of offline licences, by key set id. */
    private static final Map<ByteBuffer, Licence> stored = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger();

    /** Open sessions: the key type last asked for and the licence applied. */
    private final Map<ByteBuffer, Integer> keyTypes = new HashMap<>();
    private final Map<ByteBuffer, Licence> licences = new HashMap<>();

    @Resetter
    public static void reset() {
        stored.clear();
    }

    @Implementation
    protected static boolean isCryptoSchemeSupportedNative(byte[] uuid, String mimeType, int securityLevel) {
        return WIDEVINE.equals(uuid(uuid));
    }

    @Implementation
    protected void native_setup(Object mediaDrm, byte[] uuid, String packageName) throws UnsupportedSchemeException {
        if (!WIDEVINE.equals(uuid(uuid))) throw new UnsupportedSchemeException("Only Widevine on this device");
    }

    @Implementation
    protected byte[] openSessionNative(int securityLevel) {
        byte[] id = ("session-" + ids.incrementAndGet()).getBytes(StandardCharsets.US_ASCII);
        keyTypes.put(ByteBuffer.wrap(id), MediaDrm.KEY_TYPE_STREAMING);
        return id;
    }

    @Implementation
    protected void closeSessionNative(byte[] sessionId) {
        keyTypes.remove(ByteBuffer.wrap(sessionId));
        licences.remove(ByteBuffer.wrap(sessionId));
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType, HashMap<String, String> optionalParameters) {
        keyTypes.put(ByteBuffer.wrap(scope), keyType);
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        ReflectionHelpers.setField(request, "mData", keyType == MediaDrm.KEY_TYPE_RELEASE ? scope : init);
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        ReflectionHelpers.setField(request, "mRequestType", keyType == MediaDrm.KEY_TYPE_RELEASE ? MediaDrm.KeyRequest.REQUEST_TYPE_RELEASE : MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
        return request;
    }

    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) {
        Integer keyType = keyTypes.get(ByteBuffer.wrap(scope));
        if (keyType == null) throw new IllegalStateException("No session or key set asked for keys");
        if (keyType == MediaDrm.KEY_TYPE_RELEASE) {
            keyTypes.remove(ByteBuffer.wrap(scope));
            stored.remove(ByteBuffer.wrap(scope));
            return new byte[0];
        }
        Licence licence = new Licence(response, SystemClock.elapsedRealtime());
        licences.put(ByteBuffer.wrap(scope), licence);
        if (keyType != MediaDrm.KEY_TYPE_OFFLINE) return new byte[0];
        byte[] keySetId = ("keyset-" + ids.incrementAndGet()).getBytes(StandardCharsets.US_ASCII);
        stored.put(ByteBuffer.wrap(keySetId), licence);
        return keySetId;
    }

    @Implementation
    protected void restoreKeys(byte[] sessionId, byte[] keySetId) {
        Licence licence = stored.get(ByteBuffer.wrap(keySetId));
        if (licence == null) throw new IllegalStateException("No stored licence for this key set id");
        licences.put(ByteBuffer.wrap(sessionId), licence);
    }

    @Implementation
    protected HashMap<String, String> queryKeyStatus(byte[] sessionId) {
        Licence licence = licences.get(ByteBuffer.wrap(sessionId));
        if (licence == null) throw new IllegalStateException("No licence in this session");
        long elapsed = (SystemClock.elapsedRealtime() - licence.received) / 1000;
        HashMap<String, String> status = new HashMap<>();
        for (String line : new String(licence.answer, StandardCharsets.UTF_8).split("\n")) {
            int i = line.indexOf('=');
            if (i < 0) continue;
            String key = line.substring(0, i).trim();
            String value = line.substring(i + 1).trim();
            if (key.endsWith("DurationRemaining")) value = String.valueOf(Math.max(0, Long.parseLong(value) - elapsed));
            status.put(key, value);
        }
        return status;
    }

    private static UUID uuid(byte[] b) {
        ByteBuffer buffer = ByteBuffer.wrap(b);
        return new UUID(buffer.getLong(), buffer.getLong());
    }
}
