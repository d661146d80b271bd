/*
 * Supplies the Google Cast framework with its options when it calls getCastOptions. If Casty holds
 * custom options they are returned as they are; otherwise defaults are built with a media
 * notification, an image picker, Casty's receiver id and Casty's expanded controls screen. Both
 * Casty static fields are read at the moment of that call, so they must be set before the
 * framework first asks for options.
 */
package es.sytenex.playradio.Cast;

import android.content.Context;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;

import es.sytenex.playradio.R;

import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.casty.Casty;
import pl.droidsonroids.casty.ExpandedControlsActivity;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        CastOptions options;

        if (Casty.customCastOptions != null){

            options = Casty.customCastOptions;

        } else {

            List<String> buttonActions = createButtonActions();
            // Indices point into buttonActions: 1 is toggle playback and 3 is stop casting, the
            // two actions chosen for the compact notification view.
            int[] compatButtonActionsIndices = new int[]{1, 3};

            // Tapping the notification opens ExpandedControlsActivity, the same screen set as the
            // expanded controller below.
            NotificationOptions notificationOptions =
                    new NotificationOptions.Builder()
                            .setActions(buttonActions, compatButtonActionsIndices)
                            .setSmallIconDrawableResId(R.drawable.ic_notification)
                            .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                            .build();

            CastMediaOptions caMediaOptions =
                    new CastMediaOptions.Builder()
                            .setNotificationOptions(notificationOptions)
                            .setImagePicker(new ImagePickerImpl())
                            .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                            .build();

            options =
                    new CastOptions.Builder()
                            .setReceiverApplicationId(Casty.receiverId)
                            .setCastMediaOptions(caMediaOptions)
                            .build();

        }

        return options;
    }

    /**
     * Order matters: compatButtonActionsIndices refers to positions in this list, so reordering it
     * changes which buttons the compact view shows.
     */
    private List<String> createButtonActions() {
        return Arrays.asList(
                MediaIntentReceiver.ACTION_REWIND,
                MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                MediaIntentReceiver.ACTION_FORWARD,
                MediaIntentReceiver.ACTION_STOP_CASTING);
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(
            Context context) {
        // Null here means no session providers are added beyond the default Cast one.
        return null;
    }

    /**
     * Ignores the image hints and always offers the first image of the metadata.
     */
    private static class ImagePickerImpl extends ImagePicker {
        @Override
        public WebImage onPickImage(
                MediaMetadata mediaMetadata, ImageHints imageHints) {
            // Short-circuit order keeps getImages from being called on null metadata or metadata
            // without images; the size check covers an empty list, and null tells the framework no
            // image was picked.
            if ((mediaMetadata == null) || !mediaMetadata.hasImages()
                    || (mediaMetadata.getImages().size() <= 0)) {
                return null;
            }
            return mediaMetadata.getImages().get(0);
        }
    }
}
