/*
 * Carries the selected season as an int, which setSeasonSelected can replace after construction.
 */
package es.sytenex.playradio.Event;

public class ProgramSeasonsEvent {

    /**
     * Stored exactly as given by the sender; no bounds are checked.
     */
    private int mSeasonSelected;

    public ProgramSeasonsEvent(int seasonSelected){
        mSeasonSelected = seasonSelected;
    }

    public int getSeasonSelected() {
        return mSeasonSelected;
    }

    public void setSeasonSelected(int seasonSelected) {
        this.mSeasonSelected = seasonSelected;
    }


}
