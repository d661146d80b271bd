/*
 * Carries the asset id of the entry to delete; the id cannot be replaced.
 */
package es.sytenex.playradio.Event;

public class SeguirEscuchandoDeleteEvent {

    private String idAsset;

    public SeguirEscuchandoDeleteEvent(String idAsset) {
        this.idAsset = idAsset;
    }

    public String getIdAsset() {
        return idAsset;
    }
}
