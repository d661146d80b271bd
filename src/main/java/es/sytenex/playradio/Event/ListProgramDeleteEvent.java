/*
 * Identifies by asset id the program to delete from a list, set only by the constructor.
 */
package es.sytenex.playradio.Event;

public class ListProgramDeleteEvent {

    private String idAsset;

    public ListProgramDeleteEvent(String idAsset) {
        this.idAsset = idAsset;
    }

    public String getIdAsset() {
        return idAsset;
    }
}
