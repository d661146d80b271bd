/*
 * Pairs an asset id with a favorite flag so a receiver learns whether that asset is now a
 * favorite; both values are fixed at construction.
 */
package es.sytenex.playradio.Event;

public class FavoritesRefreshEvent {

    private String idAsset;
    private boolean isFavorite;


    public FavoritesRefreshEvent(String idAsset, boolean isFavorite) {
        this.idAsset = idAsset;
        this.isFavorite = isFavorite;
    }

    public String getIdAsset() {
        return idAsset;
    }

    public boolean isFavorite() {
        return isFavorite;
    }


}
