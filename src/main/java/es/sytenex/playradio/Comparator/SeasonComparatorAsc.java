/*
 * Orders Items by getOrden value, smallest first, with Integer.compare, which cannot overflow as a
 * subtraction could; an exception makes the pair equal.
 */
package es.sytenex.playradio.Comparator;

import es.sytenex.playradio.ApiObject.Api.Item;

import java.util.Comparator;

public class SeasonComparatorAsc implements Comparator<Item> {

    @Override
    public int compare(Item item1, Item item2) {
        try {
            return Integer.compare(item1.getOrden(), item2.getOrden());
        } catch (Exception e) {
            return 0;
        }
    }
}
