package es.sytenex.playradio.Util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Builds the resized variant of an image URL: the image server scales the image when the URL
 * carries the target size in pixels as "w" and/or "h" query parameters, so
 * "http://img.sytenex.es/v/123" asked at 300 x 200 becomes "http://img.sytenex.es/v/123?w=300&h=200"
 * and "...?imgProgApi=logo" becomes "...?imgProgApi=logo&w=300&h=200". Sizes are the view's
 * measured pixels. The limited variants never ask for more than the screen: a size larger than
 * the screen is scaled down, keeping the requested aspect ratio. A null or empty URL is returned
 * unchanged.
 */
public class ResizerUtils {

    public static String getUrlResizer(Context context, String imageUrl, int width, int height) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            return imageUrl;
        }
        // One factor for both sides keeps the aspect ratio, e.g. 2560 x 1260 on a 1280 x 720
        // screen becomes 1280 x 630.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float factor = Math.min(1f, Math.min(
                width > 0 ? (float) metrics.widthPixels / width : 1f,
                height > 0 ? (float) metrics.heightPixels / height : 1f));
        return getUrlResizerWithoutLimitResizer(context, imageUrl, Math.round(width * factor), Math.round(height * factor));
    }

    /**
     * Only the width is sent; the server keeps the image's aspect ratio.
     */
    public static String getUrlResizerWidth(Context context, String imageUrl, int width) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            return imageUrl;
        }
        return addParameters(imageUrl, "w=" + Math.min(width, context.getResources().getDisplayMetrics().widthPixels));
    }

    /**
     * Only the height is sent; the server keeps the image's aspect ratio.
     */
    public static String getUrlResizerHeight(Context context, String imageUrl, int height) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            return imageUrl;
        }
        return addParameters(imageUrl, "h=" + Math.min(height, context.getResources().getDisplayMetrics().heightPixels));
    }

    /**
     * The size is sent as given, even above the screen size (large backgrounds).
     */
    public static String getUrlResizerWithoutLimitResizer(Context context, String imageUrl, int width, int height) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            return imageUrl;
        }
        return addParameters(imageUrl, "w=" + width + "&h=" + height);
    }

    private static String addParameters(String imageUrl, String parameters) {
        return imageUrl + (imageUrl.contains("?") ? "&" : "?") + parameters;
    }
}
