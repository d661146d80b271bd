/*
 * Flags whether a downloads delete covers everything; the flag stays false until
 * setDeleteAll(true) is called.
 */
package es.sytenex.playradio.Event;

public class DownloadsDeleteEvent {

    private boolean isDeleteAll;

    public void setDeleteAll(boolean deleteAll) {
        isDeleteAll = deleteAll;
    }

    public boolean isDeleteAll() {
        return isDeleteAll;
    }
}
