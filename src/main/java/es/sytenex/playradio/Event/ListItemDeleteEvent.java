/*
 * Carries the whole Item to delete from a list, not just its id, held by reference.
 */
package es.sytenex.playradio.Event;

import es.sytenex.playradio.ApiObject.Api.Item;

public class ListItemDeleteEvent {

    private Item item;


    public ListItemDeleteEvent(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }
}
