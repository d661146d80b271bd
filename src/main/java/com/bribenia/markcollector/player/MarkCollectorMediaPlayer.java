/*
 * MediaPlayer subclass that remembers the path given to setDataSource, reads that source's bit
 * rate at the same moment, and notifies extra listeners straight after pause, start and seekTo.
 * Listeners live in plain fields and are set one at a time with no list. Several setters take
 * interfaces declared at the bottom of the class, and these shadow MediaPlayer's inherited
 * interfaces of the same names.
 */
package com.bribenia.markcollector.player;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.HashMap;

public class MarkCollectorMediaPlayer extends MediaPlayer {
    private CustomOnCompletionListener customOnCompletionListener;
    private CustomOnBufferingUpdateListener customOnBufferingUpdateListener;
    private CustomOnInfoListener customOnInfoListener;
    private OnErrorListener onErrorListener;
    private int bitRate;
    private String dataSource;
    private OnPreparedListener onPreparedListener;
    private OnPauseListener onPauseListener;
    private OnPlayListener onPlayListener;

    /**
     * Stored only here and never handed to super, so the platform's own seek-complete callback is
     * not registered through this setter.
     */
    private OnSeekCompleteListener onSeekListener;


    public CustomOnInfoListener getCustomOnInfoListener() {
        return customOnInfoListener;
    }

    public void setCustomOnInfoListener(CustomOnInfoListener customOnInfoListener) {
        this.customOnInfoListener = customOnInfoListener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.onSeekListener = listener;
    }

    /**
     * OnPreparedListener here resolves to this class's nested interface, so this overloads
     * MediaPlayer's setter rather than replacing it.
     */
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    /**
     * Like the prepared setter, this takes the nested no-argument OnErrorListener and overloads
     * the inherited setter.
     */
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnPauseListener(OnPauseListener onPauseListener) {
        this.onPauseListener = onPauseListener;
    }

    public CustomOnCompletionListener getCustomOnCompletionListener() {
        return customOnCompletionListener;
    }

    public void setCustomOnCompletionListener(CustomOnCompletionListener customOnCompletionListener) {
        this.customOnCompletionListener = customOnCompletionListener;
    }

    public CustomOnBufferingUpdateListener getCustomOnBufferingUpdateListener() {
        return customOnBufferingUpdateListener;
    }

    public void setCustomOnBufferingUpdateListener(CustomOnBufferingUpdateListener customOnBufferingUpdateListener) {
        this.customOnBufferingUpdateListener = customOnBufferingUpdateListener;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // super is called first, so if it throws, neither the stored path nor the bit rate
        // changes.
        super.setDataSource(path);
        this.dataSource = path;
        // Reads metadata from the same path again through a separate retriever, which runs
        // synchronously inside setDataSource.
        this.bitRate = getBitRate(this.dataSource);
    }

    @Override
    public void pause() throws IllegalStateException {
        super.pause();

        if (onPauseListener != null) {
            this.onPauseListener.onPause();
        }
    }

    @Override
    public void start() throws IllegalStateException {
        super.start();

        if (this.onPlayListener != null) {
            this.onPlayListener.onPlay();
        }
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        // The listener runs straight after the seek is requested, not when the platform reports
        // that the seek is done.
        super.seekTo(msec);

        if (onSeekListener != null) {
            this.onSeekListener.onSeekComplete(this);
        }

    }


    public String getDataSource(){
        return this.dataSource;
    }

    /**
     * Returns 0 whenever the bit rate can't be read, so callers can't tell an unknown rate from a
     * zero one.
     */
    private int getBitRate(String path0) throws IOException {
        int bitrate = 0;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path0, new HashMap<String, String>());
            // extractMetadata gives the rate in bits per second as text; dividing by 1024 turns
            // 1,048,576 into 1024. A null or non-numeric value throws NumberFormatException and
            // leaves bitrate at 0.
            bitrate = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)) / 1024;
        } catch (NumberFormatException e) {

        } catch (RuntimeException e) {

        } finally {
            // Runs on success and on both caught failures, so the retriever is released every
            // time.
            mediaMetadataRetriever.release();
        }

        return bitrate;
    }

    public int getBitRate() {
        return bitRate;
    }

    public interface OnPauseListener {
        void onPause();
    }

    public interface OnPlayListener {
        void onPlay();
    }

    public interface CustomOnCompletionListener {
        void onCompletion(final MediaPlayer mediaPlayer);
    }

    public interface CustomOnBufferingUpdateListener {
        void onBufferingUpdate(final MediaPlayer mediaPlayer, final int percent);
    }


    public interface OnErrorListener {
        boolean onError();
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface CustomOnInfoListener {
        boolean onInfo(final MediaPlayer mediaPlayer, final int mediaInfo, final int extra);
    }
}
