/*
 * Flat record of a downloaded video that converts to and from the API Item and the VideoDownloaded
 * row. setFieldsFromVideoDownloaded copies every field, setFieldsFromItem fills all but the
 * download timestamp and builds a display title, and getItemFromThis rebuilds an Item without that
 * timestamp.
 */
package es.sytenex.playradio.CustomObject;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.ProgramInfo;
import es.sytenex.playradio.ApiObject.Api.Type;
import es.sytenex.playradio.Database.Tables.VideoDownloaded;
import es.sytenex.playradio.Util.VideoDurationUtils;

public class DownloadItem {
    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * setters.
     */
    String id;
    String title;
    long duration;
    String dateOfEmission;
    String programTitle;
    /**
     * Milliseconds, since the comparators wrap it in a Date; stays 0 unless set from a
     * VideoDownloaded row or by the setter.
     */
    long downloadDateTimestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getDateOfEmission() {
        return dateOfEmission;
    }

    public void setDateOfEmission(String dateOfEmission) {
        this.dateOfEmission = dateOfEmission;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public long getDownloadDateTimestamp() {
        return downloadDateTimestamp;
    }

    public void setDownloadDateTimestamp(long downloadDateTimestamp) {
        this.downloadDateTimestamp = downloadDateTimestamp;
    }

    public Item getItemFromThis() {
        Item item = new Item();

        item.setId(this.id);
        item.setTitle(this.title);
        item.setDuration(this.duration);
        item.setDateOfEmission(this.dateOfEmission);

        // Every Item built here gets the same fixed type id, whatever type the source had.
        Type type = new Type();
        type.setId(39816);
        item.setType(type);

        // The empty string stored by setFieldsFromItem when there is no program info is non-null,
        // so it still yields a ProgramInfo with an empty title.
        if (programTitle != null) {
            ProgramInfo programInfo = new ProgramInfo();
            programInfo.setTitle(this.programTitle);
            item.setProgramInfo(programInfo);
        }

        return item;
    }

    public void setFieldsFromItem(Item item) {
        setId(item.getId());

        // Example: title "News", season short title "T1" and episode 3 give "News", a line break,
        // then "T1 - E3 " and the formatted duration; empty parts and episode 0 are left out.
        StringBuilder builder = new StringBuilder();
        if (item.getTitle() != null && !item.getTitle().isEmpty()) {
            builder.append(item.getTitle());
            builder.append("\n");
        }
        if (item.getTemporadaShortTitle() != null && !item.getTemporadaShortTitle().isEmpty()) {
            builder.append(item.getTemporadaShortTitle());
            builder.append(" - ");
        }
        if (item.getEpisode() != 0) {
            builder.append("E");
            builder.append(item.getEpisode());
            builder.append(" ");
        }
        builder.append(VideoDurationUtils.getDurationWellFormed(item.getDuration()));
        setTitle(builder.toString());

        setDuration(item.getDuration());
        setDateOfEmission(item.getDateOfEmission());
        setProgramTitle(item.getProgramInfo() != null ? item.getProgramInfo().getTitle() : "");
    }

    public void setFieldsFromVideoDownloaded(VideoDownloaded videoDownloaded) {
        setId(videoDownloaded.getItemId());
        setTitle(videoDownloaded.getTitle());
        setDuration(videoDownloaded.getDuration());
        setDateOfEmission(videoDownloaded.getDateOfEmission());
        setProgramTitle(videoDownloaded.getProgramTitle());
        setDownloadDateTimestamp(videoDownloaded.getDownloadDateTimestamp());
    }
}
