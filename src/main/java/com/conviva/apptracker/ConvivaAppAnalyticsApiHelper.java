/*
 * Static factories, each returning a new builder from a single Android platform constructor call.
 * Callers get audio focus, media metrics and keystore key spec builders through this one class
 * instead of calling those constructors directly.
 */
package com.conviva.apptracker;

import android.media.AudioFocusRequest;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.security.keystore.KeyGenParameterSpec;

/**
 * This class provides the helper methods for accessing APIs where the minimum API level required is higher than the one supported by this library.
 */
public final class ConvivaAppAnalyticsApiHelper {
    public static AudioFocusRequest.Builder newAudioFocusRequestBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    /**
     * The returned builder starts from all properties of the given request, so only fields set on
     * it afterwards differ.
     */
    public static AudioFocusRequest.Builder newAudioFocusRequestBuilder(AudioFocusRequest audioFocusRequest) {
        return new AudioFocusRequest.Builder(audioFocusRequest);
    }

    public static NetworkEvent.Builder newNetworkEventBuilder() {
        return new NetworkEvent.Builder();
    }

    public static PlaybackErrorEvent.Builder newPlaybackErrorEventBuilder() {
        return new PlaybackErrorEvent.Builder();
    }

    public static PlaybackMetrics.Builder newPlaybackMetricsBuilder() {
        return new PlaybackMetrics.Builder();
    }

    public static PlaybackStateEvent.Builder newPlaybackStateEventBuilder() {
        return new PlaybackStateEvent.Builder();
    }

    /**
     * The type is passed unchanged and is expected to be a track type constant such as
     * TrackChangeEvent.TRACK_TYPE_AUDIO.
     */
    public static TrackChangeEvent.Builder newTrackChangeEventBuilder(int type) {
        return new TrackChangeEvent.Builder(type);
    }

    /**
     * The purposes value is a bit mask of KeyProperties purpose flags, for example PURPOSE_ENCRYPT
     * | PURPOSE_DECRYPT, and the alias names the keystore entry the spec describes.
     */
    public static KeyGenParameterSpec.Builder newKeyGenParameterSpecBuilder(String keystoreAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
    }

    public static void placeholder() {}

    public static void placeholderAlt() {}
}
