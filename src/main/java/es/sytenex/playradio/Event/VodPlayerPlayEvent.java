/*
 * Requests playback of an Item along with a second Item held as its season and a playlist; all
 * three are stored by reference and have no setters.
 */
package es.sytenex.playradio.Event;

import es.sytenex.playradio.ApiObject.Api.Item;

import java.util.List;

public class VodPlayerPlayEvent {

    private Item mItem;
    /**
     * The season is itself an Item, not a separate type.
     */
    private Item mSeason;
    private List<Item> mPlaylist;

    public VodPlayerPlayEvent(Item item,Item season, List<Item> playlist){
        mItem = item;
        mSeason = season;
        mPlaylist = playlist;
    }

    public Item getItem() {
        return mItem;
    }

    public Item getSeason() {
        return mSeason;
    }

    public List<Item> getPlaylist() {
        return mPlaylist;
    }



}
