/*
 * Parses each Item's emission date text with the pattern day-month-year hours:minutes:seconds and
 * orders the items earliest first; text that does not match the pattern throws inside the try, so
 * that pair compares as equal.
 */
package es.sytenex.playradio.Comparator;

import es.sytenex.playradio.ApiObject.Api.Item;

import java.util.Comparator;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ItemDateOfEmissionDescComparator implements Comparator<Item> {

    @Override
    public int compare(Item item1, Item item2) {
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
            DateTime date1 = DateTime.parse(item1.getDateOfEmission(), formatter);
            DateTime date2 = DateTime.parse(item2.getDateOfEmission(), formatter);

            return date1.compareTo(date2);
        } catch (Exception e) {
            return 0;
        }
    }
}
