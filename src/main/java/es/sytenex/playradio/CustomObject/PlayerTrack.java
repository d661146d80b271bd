/*
 * Mutable holder for one selectable player track: where it sits in the player's track data, its
 * ExoPlayer Format, its track type and flags for how a selection option should be shown. Nothing
 * here checks the values; each is whatever its setter received.
 */
package es.sytenex.playradio.CustomObject;

import com.google.android.exoplayer2.Format;

public class PlayerTrack {
    /**
     * With groupIndex and trackIndex it locates the track in three steps, as ExoPlayer's track
     * selection does: renderer, then track group within that renderer, then track within the
     * group.
     */
    private int rendererIndex;
    private int groupIndex;
    private int trackIndex;
    private Format format;
    private int trackType;
    private boolean isAudioPurpose;
    private boolean isDisableOptionAudio;
    private boolean isDisableOptionSubtitle;

    public int getRendererIndex() {
        return rendererIndex;
    }

    public void setRendererIndex(int rendererIndex) {
        this.rendererIndex = rendererIndex;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public int getTrackType() {
        return trackType;
    }

    public void setTrackType(int trackType) {
        this.trackType = trackType;
    }

    public boolean isAudioPurpose() {
        return isAudioPurpose;
    }

    public void setAudioPurpose(boolean audioPurpose) {
        isAudioPurpose = audioPurpose;
    }

    public boolean isDisableOptionAudio() {
        return isDisableOptionAudio;
    }

    public void setDisableOptionAudio(boolean disableOptionAudio) {
        isDisableOptionAudio = disableOptionAudio;
    }

    public boolean isDisableOptionSubtitle() {
        return isDisableOptionSubtitle;
    }

    public void setDisableOptionSubtitle(boolean disableOptionSubtitle) {
        isDisableOptionSubtitle = disableOptionSubtitle;
    }
}
