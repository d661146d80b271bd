package es.sytenex.playradio.Comparator;

import es.sytenex.playradio.ApiObject.Api.Item;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders downloaded audio items by download timestamp, newest first.
 */
public class DownloadAudioDateDescComparator implements Comparator<Item> {
    @Override
    public int compare(Item item1, Item item2) {
        try {
            Date date1 = new Date(item1.getDownloadDateTimestamp());
            Date date2 = new Date(item2.getDownloadDateTimestamp());
            // Reverses the ascending order by returning -1 when item1 is later, and 1 otherwise.
            return date1.compareTo(date2) > 0 ? -1 : 1;
        } catch (Exception e) {
            return 0;
        }
    }
}
