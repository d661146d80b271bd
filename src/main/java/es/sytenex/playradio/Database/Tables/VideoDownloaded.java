/*
 * Holds one downloaded video row of the VIDEO_DOWNLOADED table: the item id, title and duration,
 * the stream URL and license key stored with it, the emission date as text, the download time and
 * the program title. Every String field may be null. duration and downloadDateTimestamp are
 * primitives and read as 0 until set, and the id stays null until VideoDownloadedDao inserts the
 * row and writes the new row id back.
 */
package es.sytenex.playradio.Database.Tables;

/**
 * Entity mapped to table "VIDEO_DOWNLOADED".
 */
public class VideoDownloaded {

    private Long id;
    private String title;
    private long duration;
    private String itemId;
    private String streamUrl;
    private String licenseKey;
    private String dateOfEmission;
    private long downloadDateTimestamp;
    private String programTitle;

    public VideoDownloaded() {
    }

    /**
     * Parameters follow the table's column order, which VideoDownloadedDao.readEntity relies on
     * when it builds an entity from a cursor, so a new field must be inserted at the same position
     * in both.
     */
    public VideoDownloaded(Long id, String title, long duration, String itemId, String streamUrl, String licenseKey, String dateOfEmission, long downloadDateTimestamp, String programTitle) {
        this.id = id;
        this.title = title;
        this.duration = duration;
        this.itemId = itemId;
        this.streamUrl = streamUrl;
        this.licenseKey = licenseKey;
        this.dateOfEmission = dateOfEmission;
        this.downloadDateTimestamp = downloadDateTimestamp;
        this.programTitle = programTitle;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getDateOfEmission() {
        return dateOfEmission;
    }

    public void setDateOfEmission(String dateOfEmission) {
        this.dateOfEmission = dateOfEmission;
    }

    public long getDownloadDateTimestamp() {
        return downloadDateTimestamp;
    }

    public void setDownloadDateTimestamp(long downloadDateTimestamp) {
        this.downloadDateTimestamp = downloadDateTimestamp;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

}
