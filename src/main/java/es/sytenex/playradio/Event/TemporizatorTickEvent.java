/*
 * Reports one timer tick: the milliseconds still remaining and whether the countdown has finished;
 * both values can be changed through setters.
 */
package es.sytenex.playradio.Event;

public class TemporizatorTickEvent {

    /**
     * A long holds remaining times far beyond the roughly 24.8 days an int of milliseconds could
     * hold.
     */
    private long restMillis;
    private boolean finish;

    public TemporizatorTickEvent(long restMillis, boolean finish) {
        this.restMillis = restMillis;
        this.finish = finish;
    }

    public long getRestMillis() {
        return restMillis;
    }

    public void setRestMillis(long restMillis) {
        this.restMillis = restMillis;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
