/*
 * Holds one downloaded podcast episode of the PODCAST_DOWNLOADED table, with a listened flag and
 * the download time, and turns it back into an API Item for the code that works with Items. The id
 * stays null until PodcastDownloadedDao inserts the row and writes the new row id back. Strings
 * may be null, and the primitive fields read as 0 or false until set.
 */
package es.sytenex.playradio.Database.Tables;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.ProgramInfo;

/**
 * Entity mapped to table "PODCAST_DOWNLOADED".
 */
public class PodcastDownloaded {

    private Long id;
    private String title;
    private long duration;
    private String itemId;
    private String dateOfEmission;
    /**
     * Listened flag, which PodcastDownloadedDao stores as 0 or 1 through getIsHear and setIsHear.
     */
    private boolean isHear;
    private long downloadDateTimestamp;
    private String programTitle;

    public PodcastDownloaded() {
    }

    /**
     * Argument order matches the column order PodcastDownloadedDao.readEntity reads, so a new
     * field must go in the same place in both.
     */
    public PodcastDownloaded(Long id, String title, long duration, String itemId, String dateOfEmission, boolean isHear, long downloadDateTimestamp, String programTitle) {
        this.id = id;
        this.title = title;
        this.duration = duration;
        this.itemId = itemId;
        this.dateOfEmission = dateOfEmission;
        this.isHear = isHear;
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

    public String getDateOfEmission() {
        return dateOfEmission;
    }

    public void setDateOfEmission(String dateOfEmission) {
        this.dateOfEmission = dateOfEmission;
    }

    public boolean getIsHear() {
        return isHear;
    }

    public void setIsHear(boolean isHear) {
        this.isHear = isHear;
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

    /**
     * Builds the Item of the downloaded audio from the stored fields, as the downloads list and the
     * audio player use it.
     */
    public Item getItemFromThis() {
        // Only the id, title, duration, emission date and download time are copied; the row id and
        // isHear stay on this entity.
        Item item = new Item();

        item.setId(this.itemId);
        item.setTitle(this.title);
        item.setDuration(this.duration);
        item.setDateOfEmission(this.dateOfEmission);
        item.setDownloadDateTimestamp(this.downloadDateTimestamp);

        // With a null programTitle the Item gets no ProgramInfo at all, so code reading the
        // program from it must handle that case.
        if (programTitle != null) {
            ProgramInfo programInfo = new ProgramInfo();
            programInfo.setTitle(this.programTitle);
            item.setProgramInfo(programInfo);
        }

        return item;
    }

}
