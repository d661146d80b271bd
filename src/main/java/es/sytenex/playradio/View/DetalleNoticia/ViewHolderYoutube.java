/*
 * Shows an embedded player for one value in a WebView. The HTML-escaped value becomes the src of a
 * borderless, full-size iframe inside a minimal page, which is loaded with JavaScript enabled. A
 * null value or a missing view leaves the WebView untouched.
 */
package es.sytenex.playradio.View.DetalleNoticia;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.R;

public class ViewHolderYoutube extends RecyclerView.ViewHolder {

    private WebView mWebView;

    public ViewHolderYoutube(View itemView) {
        super(itemView);
        mWebView = (WebView) itemView.findViewById(R.id.webView);
    }

    public void setYoutubeVideo(String id) {

        try {
            if (id != null && mWebView != null) {
                // The value is used as the iframe address itself. htmlEncode escapes quotes, so it
                // cannot close the single-quoted src attribute early.
                String url = "<html><body style='margin:0;padding:0;'><iframe allowtransparency='true' frameborder='0' scrolling='no' height='100%' width='100%' src='" + TextUtils.htmlEncode(id) + "'></iframe></body></html>";
                // A plain WebViewClient keeps navigation inside this WebView.
                mWebView.setWebViewClient(new WebViewClient());
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.loadData(url, "text/html; charset=UTF-8", null);
            }
        }
        catch (Exception ignored) {}
    }
}
