/*
 * Renders a caller-supplied HTML fragment in a WebView with JavaScript enabled, wrapping it in a
 * margin-free body. setData ignores a null fragment or a missing WebView.
 */
package es.sytenex.playradio.View.DetalleNoticia;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.R;

/**
 * Custom Holder For Graphics
 * se hara por webview
 */
public class ViewHolderGraphics extends RecyclerView.ViewHolder {

    private WebView mWebView;

    /**
     * Constructor
     *
     * @param view
     */
    public ViewHolderGraphics(View view) {
        super(view);
        mWebView = view.findViewById(R.id.webView);
    }

    public void setData(String data) {
        try {
            if (data != null && mWebView != null) {
                // The fragment is inserted as is, without escaping, so it may carry its own markup
                // and scripts.
                String html = "<html><body style='margin:0;padding:0;'>" + (data) + "</body></html>";
                mWebView.setWebViewClient(new WebViewClient());
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.loadData(html, "text/html; charset=UTF-8", null);
            }
        } catch (Exception e) {
            /* Do Nothing */
        }
    }
}
