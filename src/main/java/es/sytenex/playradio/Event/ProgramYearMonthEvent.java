/*
 * Carries a selected year and month as two ints, either of which can be replaced through its
 * setter.
 */
package es.sytenex.playradio.Event;

public class ProgramYearMonthEvent {

    private int mYearSelected;
    /**
     * Stored as given; nothing here checks whether months count from zero or one or whether the
     * value is in range.
     */
    private int mMonthSelected;


    public ProgramYearMonthEvent(int yearSelected, int monthSelected){
        mYearSelected = yearSelected;
        mMonthSelected = monthSelected;
    }

    public int getYearSelected() {
        return mYearSelected;
    }

    public void setYearSelected(int yearSelected) {
        this.mYearSelected = yearSelected;
    }

    public int getMonthSelected() {
        return mMonthSelected;
    }

    public void setMonthSelected(int monthSelected) {
        this.mMonthSelected = monthSelected;
    }





}
