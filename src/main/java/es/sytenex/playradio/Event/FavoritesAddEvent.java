/*
 * Carries the id of the asset to add to favorites; no setter replaces it.
 */
package es.sytenex.playradio.Event;

public class FavoritesAddEvent {

    private String idAsset;

    public FavoritesAddEvent(String idAsset) {
        this.idAsset = idAsset;
    }

    public String getIdAsset() {
        return idAsset;
    }

}
