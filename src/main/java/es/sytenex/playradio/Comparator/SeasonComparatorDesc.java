package es.sytenex.playradio.Comparator;

import es.sytenex.playradio.ApiObject.Api.Item;

import java.util.Comparator;

/**
 * Orders items by their orden value, highest first.
 */
public class SeasonComparatorDesc implements Comparator<Item> {

    @Override
    public int compare(Item item1, Item item2) {
        try {
            // Returns 1 when the values are equal, not 0.
            return Integer.compare(item1.getOrden(), item2.getOrden()) > 0 ? -1 : 1;
        } catch (Exception e) {
            return 0;
        }
    }
}
