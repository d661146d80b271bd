/*
 * Orders Items by download timestamp, earliest first, by comparing them as Date values; any
 * exception, for example from a null item, makes the pair compare as equal.
 */
package es.sytenex.playradio.Comparator;

import es.sytenex.playradio.ApiObject.Api.Item;

import java.util.Comparator;
import java.util.Date;

public class DownloadAudioDateAscComparator implements Comparator<Item> {
    @Override
    public int compare(Item item1, Item item2) {
        try {
            Date date1 = new Date(item1.getDownloadDateTimestamp());
            Date date2 = new Date(item2.getDownloadDateTimestamp());
            return date1.compareTo(date2);
        } catch (Exception e) {
            return 0;
        }
    }
}
