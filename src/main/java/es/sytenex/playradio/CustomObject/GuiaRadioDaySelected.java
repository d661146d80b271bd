/*
 * Pairs a day-of-week number with that day's Items, both fixed in the constructor; the list
 * reference is kept as passed, so changes by the caller show through.
 */
package es.sytenex.playradio.CustomObject;

import es.sytenex.playradio.ApiObject.Api.Item;

import java.util.List;

public class GuiaRadioDaySelected {

    private int dayOfWeek;
    private List<Item> itemList;

    public GuiaRadioDaySelected(int dayOfWeek, List<Item> itemList) {
        this.dayOfWeek = dayOfWeek;
        this.itemList = itemList;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public List<Item> getItemList() {
        return itemList;
    }
}
