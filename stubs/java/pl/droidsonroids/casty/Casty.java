// Stand-in for the cast helper (not served). It offers one stand-in cast device: the media route
// button opens a small chooser naming it, "Conectar" connects to it and "Desconectar" ends the
// session. The session is shared by every activity's Casty; the activity whose button was used
// hears onConnected/onDisconnected, and its cast-state listener hears the new state. Media handed
// over stays readable from getPlayer().getRemoteMediaClient().getMediaInfo().
package pl.droidsonroids.casty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;

public class Casty {

    public static final String DEVICE_NAME = "Dispositivo de prueba";

    public static String receiverId;
    public static CastOptions customCastOptions;

    public interface OnConnectChangeListener {
        void onConnected();

        void onDisconnected();
    }

    private final CastyPlayer player = new CastyPlayer();
    private final CastStateListener castStateListener;
    private OnConnectChangeListener onConnectChangeListener;

    private Casty(CastStateListener castStateListener) {
        this.castStateListener = castStateListener;
        // The stand-in device is always available, so the first state is known at once.
        new Handler(Looper.getMainLooper()).post(this::reportCastState);
    }

    public static void configure(String receiverId) {
        Casty.receiverId = receiverId;
    }

    public static Casty create(Activity activity) {
        return new Casty(null);
    }

    public static Casty create(Activity activity, CastStateListener castStateListener) {
        return new Casty(castStateListener);
    }

    public void setOnConnectChangeListener(OnConnectChangeListener onConnectChangeListener) {
        this.onConnectChangeListener = onConnectChangeListener;
    }

    public void setUpMediaRouteButton(MediaRouteButton mediaRouteButton) {
        mediaRouteButton.setDialogFactory(new MediaRouteDialogFactory() {
            @Override
            public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
                DeviceChooserDialogFragment chooser = new DeviceChooserDialogFragment();
                chooser.casty = Casty.this;
                return chooser;
            }
        });
    }

    public boolean isConnected() {
        return CastyPlayer.isConnected();
    }

    public CastyPlayer getPlayer() {
        return player;
    }

    private void setConnected(boolean connected) {
        if (connected) {
            CastyPlayer.connect();
        } else {
            CastyPlayer.disconnect();
        }
        if (onConnectChangeListener != null) {
            if (connected) {
                onConnectChangeListener.onConnected();
            } else {
                onConnectChangeListener.onDisconnected();
            }
        }
        reportCastState();
    }

    private void reportCastState() {
        if (castStateListener != null) {
            castStateListener.onCastStateChanged(isConnected() ? CastState.CONNECTED : CastState.NOT_CONNECTED);
        }
    }

    /**
     * The route button's chooser: the stand-in device with connect or disconnect. When the system
     * recreates it (no Casty then) it only offers to close.
     */
    public static class DeviceChooserDialogFragment extends MediaRouteChooserDialogFragment {
        private Casty casty;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            boolean connected = CastyPlayer.isConnected();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setTitle(DEVICE_NAME)
                    .setMessage(connected ? "Conectado" : "Disponible")
                    .setNegativeButton("Cancelar", null);
            if (casty != null) {
                builder.setPositiveButton(connected ? "Desconectar" : "Conectar", (dialog, which) -> casty.setConnected(!connected));
            }
            return builder.create();
        }
    }
}
