package es.sytenex.playradio.Singleton;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.marcoscg.dialogsheet.DialogSheet2;

import es.sytenex.playradio.R;

/**
 * Shows, at most once per instance, a sheet asking the user to exempt the app from battery
 * optimization.
 */
public class BatteryAudioCheckSingleton {

    /**
     * Cleared once the prompt is posted. It stays true while the app is already exempt, so later
     * calls check again.
     */
    private boolean showAlert = true;

    private static BatteryAudioCheckSingleton mInstance;

    /**
     * Devuelve una instancia de BatteryAudioCheckSingleton
     *
     * @return BatteryAudioCheckSingleton
     */
    public static BatteryAudioCheckSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new BatteryAudioCheckSingleton();
        }
        return mInstance;
    }

    /**
     * Método que comprueba si se ha desactivado la optimización de batería de la app
     *
     * @param context
     */
    public void checkBatteryOptimization(Context context) {
        // Any failure, such as a missing power service, is swallowed so the caller never sees it.
        try {
            //comprobamos que es android mayor o igual a 6
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && showAlert) {
                boolean isIgnoring = false;
                //comprobamos que está desactivado el ahorro de batería para la app
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // isIgnoringBatteryOptimizations exists only from Android 6 (API 23), hence the
                // version guard.
                isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
                // si no está desactivado la comprobación lanza mensaje para desactivar el ahorro
                if (!isIgnoring) {
                    //activamos en el main hilo la alerta y su click
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            // Built on the main looper because this method may run on any thread.
                            // It has its own catch because it runs after this method has returned.
                            new DialogSheet2(context)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.activate_optimization)
                                    .setPositiveButton(R.string.yes, view -> {
                                        Intent intent = new Intent();
                                        // Opens the system list of battery optimization settings
                                        // rather than requesting the exemption directly.
                                        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                                        context.startActivity(intent);
                                    })
                                    .setCancelable(false) // Set to false if you want the sheet to to be undismissable
                                    .setNegativeButton(R.string.no, view -> {
                                    })
                                    .setIconResource(R.drawable.baseline_info_outline_black_36)
                                    .setBackgroundColor(Color.parseColor("#e1e1e1"))
                                    .setPositiveButtonColor(Color.parseColor("#ff4200"))
                                    .setNegativeButtonColor(Color.parseColor("#262626"))
                                    .setColoredNavigationBar(true)
                                    .show();
                        } catch (Exception ignored) {
                        }
                    });
                    //una vez aparecido ya no se va a volver a comprobar
                    showAlert = false;
                }
            }
        } catch (Exception ignored) {
        }
    }
}
