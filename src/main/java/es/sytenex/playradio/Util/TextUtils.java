package es.sytenex.playradio.Util;

import android.text.Html;

import java.text.Normalizer;
import java.util.Locale;

/**
 * String helpers. Not to be confused with android.text.TextUtils: a file that imports this class
 * cannot import that one too.
 */
public class TextUtils {

    /**
     * Upper-cases only the first character, with the Spanish locale, so "marzo" gives "Marzo". Null
     * and "" are returned as they are.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(new Locale("es", "ES")) + text.substring(1);
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour up. The sign is dropped, because the players write the
     * remaining time as "-" + getMultimediaFormattedMillis(position - duration): -65,000 ms gives
     * "01:05".
     */
    public static String getMultimediaFormattedMillis(long millis) {
        long totalSeconds = Math.abs(millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Text for analytics: accents and other combining marks are removed, so "Retransmisión" gives
     * "Retransmision" and "España" gives "Espana". Null stays null.
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
    }

    /**
     * Plain text of an HTML fragment: tags are dropped and entities decoded, so "<p>A &amp; B</p>"
     * gives "A & B" (with the paragraph's trailing line breaks, which callers trim). Null gives "".
     */
    public static String stripHtml(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
    }
}
