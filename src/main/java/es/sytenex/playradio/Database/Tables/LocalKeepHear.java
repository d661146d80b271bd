/*
 * Plain holder for one row of the LOCAL_KEEP_HEAR table: an audio id with its saved progress and
 * duration. The id is a nullable Long, so a row that was never stored has no key, while progress
 * and duration are primitives and read as 0 until set.
 */
package es.sytenex.playradio.Database.Tables;

/**
 * Entity mapped to table "LOCAL_KEEP_HEAR".
 */
public class LocalKeepHear {

    private Long id;
    private String audioId;
    private long progress;
    private long duration;

    public LocalKeepHear() {
    }

    /**
     * Arguments follow the column order id, audioId, progress, duration.
     */
    public LocalKeepHear(Long id, String audioId, long progress, long duration) {
        this.id = id;
        this.audioId = audioId;
        this.progress = progress;
        this.duration = duration;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

}
