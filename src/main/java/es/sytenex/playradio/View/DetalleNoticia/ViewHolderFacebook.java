/*
 * Shows a Facebook video inside a WebView by writing a small HTML page whose only content is a
 * full-size iframe pointed at the given address. setFacebookVideo does nothing unless the address,
 * the context and the WebView are all present.
 */
package es.sytenex.playradio.View.DetalleNoticia;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.R;

/**
 * Custom Holder For Facebook enlaces
 * se hara por webview para reproducir el elemento
 */
public class ViewHolderFacebook extends RecyclerView.ViewHolder {

    private WebView mWebView;

    /**
     * Constructor
     *
     * @param view
     */
    public ViewHolderFacebook(View view) {
        super(view);
        mWebView = view.findViewById(R.id.webView);
    }

    public void setFacebookVideo(String idVideo, Context context) {
        try {
            if (idVideo != null && context != null && mWebView != null) {
                // idVideo goes straight into the iframe src attribute, so callers must pass a full
                // URL, not a bare id.
                String playerHtml = "<html><body style='margin:0;padding:0;'><iframe " +
                        "allowtransparency='true' frameborder='0' scrolling='no' height='100%' width='100%' " +
                        "src='" + (idVideo) + "'></iframe></body></html>";
                // A plain WebViewClient keeps navigation inside this WebView rather than handing
                // it to an external browser.
                mWebView.setWebViewClient(new WebViewClient());
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.loadData(playerHtml, "text/html; charset=UTF-8", null);
            }
        } catch (Exception e) {
            /* Do Nothing */
        }
    }
}
