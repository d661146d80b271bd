/*
 * Orders DownloadItem objects by stored download timestamp, earliest first; an item still at the
 * default timestamp of 0 sorts before any positive one, and a null item compares equal.
 */
package es.sytenex.playradio.Comparator;

import es.sytenex.playradio.CustomObject.DownloadItem;

import java.util.Comparator;
import java.util.Date;

public class DownloadVideoDateAscComparator implements Comparator<DownloadItem> {
    @Override
    public int compare(DownloadItem item1, DownloadItem item2) {
        try {
            Date date1 = new Date(item1.getDownloadDateTimestamp());
            Date date2 = new Date(item2.getDownloadDateTimestamp());
            return date1.compareTo(date2);
        } catch (Exception e) {
            return 0;
        }
    }
}
