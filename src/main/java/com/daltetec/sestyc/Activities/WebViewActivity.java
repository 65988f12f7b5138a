/*
 * Opens the address from the "url" extra in an in-app WebView with JavaScript, DOM storage and
 * pinch zoom enabled, showing the host as title and the full address as subtitle. Back first walks
 * the WebView's history; the close button, a load error or a failure during onCreate set
 * exitRequested so that back closes the activity instead. On a load error the same address is also
 * handed to DeeplinkRouter.openUrl.
 */
package com.daltetec.sestyc.Activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DeeplinkRouter;
import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

import java.net.URL;

public class WebViewActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * When true, onBackPressed finishes the activity instead of stepping back through web history.
     */
    private boolean exitRequested = false;

    WebView webView;

    /**
     * Returns the host part of an absolute address; a string that cannot be parsed, such as one
     * without a scheme, throws, is logged and comes back unchanged as the title.
     */
    private String extractHost(String address) {
        try {
            URL url = new URL(address);
            return url.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    private void onCloseClick(View view) {
        exitRequested = true;
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        try {
            // Checked first so that after a failed onCreate, where webView may never have been
            // assigned, back does not touch the WebView.
            if (exitRequested) {
                super.onBackPressed();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    super.onBackPressed();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            StatusBarHelper.applyTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_web_view);

            TextView actionBarTitle = findViewById(R.id.actionBarTitle);
            actionBarTitle.setText(extractHost(getIntent().getStringExtra("url")));

            TextView actionBarSubtitle = findViewById(R.id.actionBarSubtitle);
            actionBarSubtitle.setText(getIntent().getStringExtra("url"));

            webView = findViewById(R.id.webView);
            webView.getSettings().setBlockNetworkImage(false);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Overview mode with a wide viewport lays pages out at their declared width and zooms
            // out to fit the screen.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            // Pinch zoom stays on while the on-screen zoom buttons are hidden.
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setSupportZoom(true);
            webView.setWebViewClient(new WebViewClient() {
                // On a load error the address is passed to DeeplinkRouter and this screen closes
                // rather than showing the error page.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    DeeplinkRouter.openUrl(getApplicationContext(), getIntent().getStringExtra("url"));
                    exitRequested = true;
                    onBackPressed();
                }
            });
            webView.loadUrl(getIntent().getStringExtra("url"));

            ImageView closeButton = (ImageView) findViewById(R.id.actionBarBack);
            closeButton.setOnClickListener(view -> onCloseClick(view));

        } catch (Exception e) {
            // Any failure during setup closes the screen instead of leaving a half-built page
            // open.
            e.printStackTrace();
            exitRequested = true;
            onBackPressed();
        }
    }
}
