/*
 * Plain holder for one row of the LOCAL_KEEP_WATCHING table: a video id with its saved progress
 * and duration. The id stays null until LocalKeepWatchingDao inserts the row and writes the new
 * row id back, and progress and duration read as 0 until set.
 */
package es.sytenex.playradio.Database.Tables;

/**
 * Entity mapped to table "LOCAL_KEEP_WATCHING".
 */
public class LocalKeepWatching {

    private Long id;
    private String videoId;
    private long progress;
    private long duration;

    public LocalKeepWatching() {
    }

    /**
     * Argument order matches the cursor offsets LocalKeepWatchingDao.readEntity passes in.
     */
    public LocalKeepWatching(Long id, String videoId, long progress, long duration) {
        this.id = id;
        this.videoId = videoId;
        this.progress = progress;
        this.duration = duration;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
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
