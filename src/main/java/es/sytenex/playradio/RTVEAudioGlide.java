package es.sytenex.playradio;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The app's entry to Glide, written by hand in place of the class Glide's annotation processor
 * would generate (no processor runs in this build). The first call builds Glide with the options
 * of RTVEAudioGlideMod (memory and disk cache sizes, RGB_565), which the processor would otherwise
 * have registered; every call then hands on to Glide.with.
 */
public final class RTVEAudioGlide {

    private static boolean initialized = false;

    private RTVEAudioGlide() {
    }

    /**
     * Also called off the main thread (notifications, Android Auto), where Glide ties the request
     * to the application instead of a screen.
     */
    public static RequestManager with(Context context) {
        init(context);
        return Glide.with(context);
    }

    /**
     * Requests follow the activity's lifecycle: they pause when it stops and clear when it is
     * destroyed.
     */
    public static RequestManager with(Activity activity) {
        init(activity);
        return Glide.with(activity);
    }

    private static synchronized void init(Context context) {
        if (!initialized) {
            Context appContext = context.getApplicationContext();
            GlideBuilder builder = new GlideBuilder();
            new RTVEAudioGlideMod().applyOptions(appContext, builder);
            Glide.init(appContext, builder);
            initialized = true;
        }
    }
}
