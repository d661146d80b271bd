package es.sytenex.playradio.Storage;

import java.util.Arrays;
import java.util.List;

import es.sytenex.playradio.R;

/**
 * App-wide constants.
 */
public final class Constants {

    /**
     * Backgrounds of the link cards, used in turn (position % 6).
     */
    public static final List<Integer> LINKS_GRADIENT_RESOURCES = Arrays.asList(
            R.drawable.links_gradient_1,
            R.drawable.links_gradient_2,
            R.drawable.links_gradient_3,
            R.drawable.links_gradient_4,
            R.drawable.links_gradient_5,
            R.drawable.links_gradient_6);

    /**
     * Counts of launches with the same advertised app (times_app_is_open) at which its banner shows.
     */
    public static final List<Integer> TIMES_TO_SHOW_BANNER = Arrays.asList(3, 10, 20);

    /**
     * Counts of successful launches (app_execution_successful) at which the rating prompt shows.
     */
    public static final List<Integer> TIMES_TO_SHOW_MARK_APP = Arrays.asList(5, 10, 20);

    private Constants() {
    }
}
