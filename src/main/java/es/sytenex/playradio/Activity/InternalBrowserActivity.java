/*
 * Shows an HTML string given by the caller in a WebView under a title, with a progress bar visible
 * while a page loads. afterViews configures the WebView only when both the view and the HTML are
 * present. Links that start with mailto are taken over and replaced by a mail compose intent built
 * from string resources, while other links load inside the WebView. Back steps through the
 * WebView's history before leaving the screen, and close finishes at once.
 */
package es.sytenex.playradio.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.sytenex.playradio.R;
import es.sytenex.playradio.Util.DeviceUtils;

public class InternalBrowserActivity extends AppCompatActivity {

    /**
     * Tested with startsWith, so any link beginning with this scheme is taken over.
     */
    private static final String MAIL_URL_KEY = "mailto";

    /**
     * These public fields are assigned from outside before afterViews runs: the views from the
     * layout, the strings from intent extras.
     */
    public TextView mTitle;

    public WebView mWeb;

    public ProgressBar mProgress;

    public String argTitle;

    public String urlContent;

    public String htmlContent;

    public void afterViews() {

        try {
            if (DeviceUtils.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ignored) {
        }

        try {

            // Load html content
            mTitle.setText(argTitle);

            if (mWeb != null && htmlContent != null) {
                mWeb.setFocusable(true);
                mWeb.setFocusableInTouchMode(true);
                mWeb.getSettings().setJavaScriptEnabled(true);
                // LOAD_NO_CACHE makes each load go to the network rather than the cache.
                mWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                mWeb.getSettings().setDomStorageEnabled(true);
                mWeb.getSettings().setDatabaseEnabled(true);
                mWeb.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

                mWeb.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {

                        try {
                            if (mProgress != null) {
                                mProgress.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ignored) {
                        }

                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {

                        try {
                            if (mProgress != null) {
                                mProgress.setVisibility(View.GONE);
                            }
                        } catch (Exception ignored) {
                        }

                        super.onPageFinished(view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        try {
                            // The clicked address itself is not used: the intent data comes from
                            // the write_us_mail_compose string filled twice with the app name and
                            // version text. Returning true stops the WebView from loading the
                            // mailto link.
                            if (url != null && url.startsWith(MAIL_URL_KEY)) {

                                Intent sendIntent = new Intent(Intent.ACTION_VIEW);

                                sendIntent.setData(Uri.parse(getString(R.string.write_us_mail_compose, getString(R.string.app_name) + " - Android - Version: 2.4.1 (80)", getString(R.string.app_name) + " - Android - Version: 2.4.1 (80)")));
                                startActivity(sendIntent);

                                return true;
                            }
                        } catch (Exception ignored) {
                        }

                        // Returning false lets the WebView load every other link itself.
                        return false;
                    }
                });

                // Loaded as data with no base URL, so relative links in the HTML have nothing to
                // resolve against.
                mWeb.loadData(htmlContent, "text/html", "UTF-8");
            }

        } catch (Exception ignored) {
        }
    }

    public void clickClose() {

        finish();
    }

    /**
     * Goes through onBackPressed, so the back button also steps back through pages before leaving.
     */
    public void clickBack() {

        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        try {
            // Exceptions are swallowed, so if this check throws, neither navigation happens.
            if (mWeb != null && mWeb.canGoBack()) {
                mWeb.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception ignored) {
        }
    }
}
