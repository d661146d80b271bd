/*
 * Embeds an Instagram post by loading an iframe aimed at the post's embed page, built from the
 * given id. InstagramWebViewClient sends every navigation it intercepts to a custom tab, so tapped
 * links open outside this WebView.
 */
package es.sytenex.playradio.View.DetalleNoticia;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import es.sytenex.playradio.R;
import es.sytenex.playradio.Util.CustomTabsUtils;

/**
 * Custom Holder For Instagram
 * se hara por webview
 */
public class ViewHolderInstagram extends RecyclerView.ViewHolder {

    private WebView mWebView;

    /**
     * Constructor
     *
     * @param view
     */
    public ViewHolderInstagram(View view) {
        super(view);
        mWebView = view.findViewById(R.id.instagram_web);
    }

    public void setInstagramIdentifier(String id) {
        try {
            if (id != null) {
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setWebViewClient(new InstagramWebViewClient());

                // The id is placed in the URL path unescaped; a null id is skipped above.
                String html = "<iframe allowtransparency='true' frameborder='0' scrolling='no' height='100%' width='100%' " +
                        "src='https://www.instagram.com/p/" + id + "/embed/'></iframe>";

                mWebView.loadData(html, "text/html; charset=UTF-8", null);
            }
        } catch (Exception e) {
            /* Do nothing */
        }
    }

    private static class InstagramWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CustomTabsUtils.launchCustomTabItem(view.getContext(), url);
            // Returning true tells the WebView not to load the URL itself once it has been handed
            // to the custom tab.
            return true;
        }
    }

}
