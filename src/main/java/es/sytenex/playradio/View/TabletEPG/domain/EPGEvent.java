/*
 * Immutable programme entry: a start and end in milliseconds, display strings, a play icon and the
 * backing Item. isCurrent checks whether "now" falls inside that span, ends included. The optional
 * LocalDateTime replaces the system clock as "now".
 */
package es.sytenex.playradio.View.TabletEPG.domain;

import android.graphics.Bitmap;

import es.sytenex.playradio.ApiObject.Api.Item;

import org.joda.time.LocalDateTime;

public class EPGEvent {
    private final long start, end;
    private final String id, title, image, liveId, liveIcon;
    private final Bitmap playIcon;
    private final Item item;
   /**
    * When null, isCurrent uses the real clock.
    */
   private final LocalDateTime nowLocalDateTime;

    public EPGEvent(String id, long start, long end, String title, String image, Bitmap playIcon, String liveId, String liveIcon, Item item, LocalDateTime nowLocalDateTime) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.title = title;
        this.image = image;
        this.playIcon = playIcon;
        this.liveId = liveId;
        this.liveIcon = liveIcon;
        this.item = item;
        this.nowLocalDateTime = nowLocalDateTime;
    }

    public Item getItem() {
        return item;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getPlayIcon() {
        return playIcon;
    }

    public String getImage() {
        return image;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getLiveIcon() {
        return liveIcon;
    }

    public String getId() {
        return id;
    }

    /**
     * Both bounds are inclusive. With start 1000 and end 2000, a now of 2000 still counts as
     * current. An event ending at 2000 and the next starting at 2000 are therefore both current at
     * that instant.
     */
    public boolean isCurrent() {
        // toDateTime() interprets the local time in the default time zone before converting it to
        // milliseconds.
        long now = (nowLocalDateTime != null)? nowLocalDateTime.toDateTime().getMillis() : System.currentTimeMillis();
        return now >= start && now <= end;
    }
}
