/*
 * Carries the asset id whose list entry should be refreshed; there is no setter.
 */
package es.sytenex.playradio.Event;

public class ListRefreshEvent {

    private String idAsset;

    public ListRefreshEvent(String idAsset) {
        this.idAsset = idAsset;
    }

    public String getIdAsset() {
        return idAsset;
    }

}
