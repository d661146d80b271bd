/*
 * Carries the id of the asset to remove from favorites, set only by the constructor.
 */
package es.sytenex.playradio.Event;

public class FavoritesDeleteEvent {

    private String idAsset;

    public FavoritesDeleteEvent(String idAsset) {
        this.idAsset = idAsset;
    }

    public String getIdAsset() {
        return idAsset;
    }
}
