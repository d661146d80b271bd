/*
 * Carries one int action code meant to match EVENT_PAUSE or EVENT_RESET; the constructor accepts
 * any int.
 */
package es.sytenex.playradio.Event;

public class VideoPrevEvent {


    public static final int EVENT_PAUSE = 0;
    public static final int EVENT_RESET = 1;

    private int event;

    public VideoPrevEvent(int event){
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
