/*
 * Callback with one no-argument method, run once a notification-permission result is available.
 */
package es.sytenex.playradio.Listener;

public interface NotificationPermissionListener {
    void onResult();
}
