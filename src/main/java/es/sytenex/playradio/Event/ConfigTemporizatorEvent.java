/*
 * Holds two position indices, one for hours and one for minutes, chosen for the temporizator; the
 * setters let a holder replace either after construction.
 */
package es.sytenex.playradio.Event;

public class ConfigTemporizatorEvent {

    /**
     * These are positions, not hour or minute values, and no range check is made on them.
     */
    private int mHourPosSelected;
    private int mMinutesPosSelected;


    public ConfigTemporizatorEvent(int hourPosSelected, int minutesPosSelected){
        mHourPosSelected = hourPosSelected;
        mMinutesPosSelected = minutesPosSelected;
    }

    public int getHourPosSelected() {
        return mHourPosSelected;
    }

    public void setHourPosSelected(int hourPosSelected) {
        this.mHourPosSelected = hourPosSelected;
    }

    public int getMinutesPosSelected() {
        return mMinutesPosSelected;
    }

    public void setMinutesPosSelected(int minutesPosSelected) {
        this.mMinutesPosSelected = minutesPosSelected;
    }
}
