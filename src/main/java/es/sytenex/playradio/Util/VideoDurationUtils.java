/*
 * Turns a millisecond duration into a short label showing hours and minutes, minutes alone, or
 * seconds alone.
 */
package es.sytenex.playradio.Util;

public class VideoDurationUtils {

    public static String getDurationWellFormed(long duration) {

        // Split the milliseconds into hours, minutes and seconds
        int hours = (int) (duration / (1000 * 60 * 60));
        // Example: 3,725,000 ms gives 1 hour, leaves 125,000, then 2 minutes and 5 seconds, so the
        // label is "1 h 2 min".
        duration %= 1000 * 60 * 60;
        int minutes = (int) (duration / (1000 * 60));
        duration %= 1000 * 60;
        int seconds = (int) (duration / 1000);

        // Formateado
        String headerFormatted;

        if (hours > 0) {
            headerFormatted = String.format("%d h %d min", hours, minutes);
        } else if (minutes > 0) {
            headerFormatted = String.format("%d min", minutes);
        } else {
            // Only durations under one minute show seconds; for example, 45,000 ms gives "45 s".
            headerFormatted = String.format("%d s", seconds);
        }

        return headerFormatted;
    }
}
