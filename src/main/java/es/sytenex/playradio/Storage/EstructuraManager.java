package es.sytenex.playradio.Storage;

import es.sytenex.playradio.ApiObject.Estructura.Estructura;

import st.lowlevel.storo.Storo;

/**
 * Holds the app structure loaded by the splash screen for every screen and service. When the
 * process starts without the splash (e.g. the Android Auto service), the copy the splash saved
 * with Storo is read back.
 */
public class EstructuraManager {

    private static final String ESTRUCTURA_KEY = "es.sytenex.playradio.estructura";

    private static volatile Estructura mEstructura;

    public static Estructura getEstructura() {
        if (mEstructura == null && Storo.contains(ESTRUCTURA_KEY)) {
            mEstructura = Storo.get(ESTRUCTURA_KEY, Estructura.class).execute();
        }
        return mEstructura;
    }

    public static void setEstructura(Estructura estructura) {
        mEstructura = estructura;
    }
}
