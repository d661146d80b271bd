/*
 * Requests playback of one Item together with a playlist; the list is kept by reference, so later
 * changes the sender makes to it are seen through getPlaylist.
 */
package es.sytenex.playradio.Event;

import es.sytenex.playradio.ApiObject.Api.Item;

import java.util.List;

public class PlayEvent {

    private Item mItem;
    private List<Item> mPlaylist;

    public PlayEvent(Item item, List<Item> playlist){
        mItem = item;
        mPlaylist = playlist;
    }

    public Item getItem() {
        return mItem;
    }

    public List<Item> getPlaylist() {
        return mPlaylist;
    }



}
