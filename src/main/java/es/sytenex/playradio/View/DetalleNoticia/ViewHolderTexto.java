/*
 * Renders an HTML text block in a transparent WebView. setTexto strips paragraph tags, and
 * getStyledFont prepends a body color style and adds body tags only where they are missing.
 * replaceLinkTags wraps the result in a full page whose style colors links, and it turns each span
 * between the two marker characters into a link to that same text. Null or empty text leaves the
 * WebView unchanged.
 */
package es.sytenex.playradio.View.DetalleNoticia;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.R;

/**
 * ViewHolder detalles TipoTexto
 *
 */
public class ViewHolderTexto extends RecyclerView.ViewHolder {

    private WebView mText;

    /**
     * Constructor
     * @param view
     */
    public ViewHolderTexto(View view) {
        super(view);
        mText = view.findViewById(R.id.tv_texto_detalle);
    }

    public void setTexto(String texto) {
        try {
            if (texto != null && !texto.isEmpty()) {
                mText.setBackgroundColor(Color.TRANSPARENT);
                //Se eliminan las etiquetas <p> y </p>
                String cleanTexto = texto.replace("<p>", "");
                cleanTexto = cleanTexto.replace("</p>", "");
                String parsedTag = new StringBuilder().append(cleanTexto).toString();
                String parsedFont = getStyledFont(parsedTag);
                parsedFont = replaceLinkTags(parsedFont);
                // The base URL is null, and "utf-8" declares the encoding of the string being
                // loaded.
                mText.loadDataWithBaseURL(null, parsedFont, "text/html", "utf-8", null);
            }
        } catch (Exception e) {
            /* Do Nothing */
        }
    }

    private String getStyledFont(String textoToStyle) {
        // Lower-cased so "<BODY>" also counts; the closing check leaves out ">", so both "</body>"
        // and "</body >" match.
        boolean containsOpenTag = textoToStyle.toLowerCase().contains("<body>");
        boolean containsClosedTag = textoToStyle.toLowerCase().contains("</body");

        return new StringBuilder()
            .append("<style type=\"text/css\">body {color: #292929;}body</style>")
            .append(!containsOpenTag ? "<body>" : "").append(textoToStyle)
            .append(!containsClosedTag ? "</body>" : "").toString();
    }

    // Convierte los textos entre \u0082 y \u0083 en enlaces
    private String replaceLinkTags(String htmlString) {
        String parsedString =
            "<html><head><style type=\"text/css\">body{color:#ff7800;} a{color:#ff7800; " +
                "text-decoration:none; font-weight:bold;}</style></head><body>" + htmlString
                + "</body></html>";

        // The check is > 0 rather than >= 0; the string always starts with "<html>", so a marker
        // is never at position 0.
        while (parsedString.indexOf("\u0082") > 0) {
            if (parsedString.indexOf("\u0082") > 0 && parsedString.indexOf("\u0083") > 0) {
                String text = parsedString.substring(parsedString.indexOf("\u0082") + 1, parsedString.indexOf("\u0083"));
                // replace converts every copy of the same marked span at once. Example: the
                // opening marker, then "x", then the closing marker becomes <a href="x">x</a>.
                parsedString = parsedString.replace("\u0082" + text + "\u0083", "<a href=\"" + text + "\">" + text + "</a>");
            } else {
                // With no closing marker left the loop stops here; otherwise the string would
                // never change and the loop would not end.
                break;
            }
        }

        return parsedString;
    }
}
