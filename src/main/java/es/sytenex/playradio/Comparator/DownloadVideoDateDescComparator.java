package es.sytenex.playradio.Comparator;

import es.sytenex.playradio.CustomObject.DownloadItem;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders downloaded video items by download timestamp, newest first.
 */
public class DownloadVideoDateDescComparator implements Comparator<DownloadItem> {
    @Override
    public int compare(DownloadItem item1, DownloadItem item2) {
        try {
            Date date1 = new Date(item1.getDownloadDateTimestamp());
            Date date2 = new Date(item2.getDownloadDateTimestamp());
            // Returns a negative value when item1 was downloaded later, a positive value when
            // earlier, and 0 for equal timestamps.
            return date2.compareTo(date1);
        } catch (Exception e) {
            return 0;
        }
    }
}
