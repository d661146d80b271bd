/*
 * Orders Items by download timestamp, latest first, by comparing them as Date values; if reading
 * either item throws, for example because it is null, the pair compares as equal.
 */
package es.sytenex.playradio.Comparator;

import es.sytenex.playradio.ApiObject.Api.Item;

import java.util.Comparator;
import java.util.Date;

public class DownloadAudioDateDescComparator implements Comparator<Item> {
    @Override
    public int compare(Item item1, Item item2) {
        try {
            Date date1 = new Date(item1.getDownloadDateTimestamp());
            Date date2 = new Date(item2.getDownloadDateTimestamp());
            // Reverses the ascending order by comparing date2 with date1.
            return date2.compareTo(date1);
        } catch (Exception e) {
            return 0;
        }
    }
}
