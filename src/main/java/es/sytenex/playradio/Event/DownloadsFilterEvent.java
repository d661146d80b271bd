/*
 * Carries one integer downloads filter code, fixed at construction with no setter.
 */
package es.sytenex.playradio.Event;

public class DownloadsFilterEvent {

    private int mFilter;

    public DownloadsFilterEvent(int filter){
        this.mFilter = filter;
    }

    public int getFilter() {
        return mFilter;
    }
}
