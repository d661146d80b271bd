/*
 * Orders Items by getOrden value, largest first, by giving Integer.compare its arguments in
 * swapped order; an exception while reading either item makes them equal.
 */
package es.sytenex.playradio.Comparator;

import es.sytenex.playradio.ApiObject.Api.Item;

import java.util.Comparator;

public class SeasonComparatorDesc implements Comparator<Item> {

    @Override
    public int compare(Item item1, Item item2) {
        try {
            // Returns 0 when the values are equal.
            return Integer.compare(item2.getOrden(), item1.getOrden());
        } catch (Exception e) {
            return 0;
        }
    }
}
