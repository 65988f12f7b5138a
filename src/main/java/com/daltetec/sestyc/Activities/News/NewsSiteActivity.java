/*
 * Shows a news article's page in a WebView, using the source name as the title and the URL as the
 * subtitle. The URL and article details come from intent extras. The share button passes those
 * extras on to a ShareDialog. Back first steps through the WebView's page history. The toolbar
 * back button, or a failed setup, sets exitRequested so that back closes the activity at once.
 */
package com.daltetec.sestyc.Activities.News;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.share.ShareDialog;
import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

public class NewsSiteActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * When true, back closes the activity and skips the web history.
     */
    private boolean exitRequested = false;

    // Activity Events
    @Override
    public void onBackPressed() {
        try {
            if (exitRequested) {
                super.onBackPressed();
            } else {
                // Without exitRequested, back returns to the previous page in the WebView until
                // there is none left.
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            StatusBarHelper.applyTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_news_site);

            ((TextView) findViewById(R.id.actionBarTitle)).setText(getIntent().getStringExtra("source_name"));
            ((TextView) findViewById(R.id.actionBarSubtitle)).setText(getIntent().getStringExtra("url"));

            webView = findViewById(R.id.webView);
            webView.getSettings().setBlockNetworkImage(false);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            // Enable dynamic scaling of web pages.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            // Enable zooming.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setSupportZoom(true);

            // Setting a WebViewClient makes links load inside this WebView instead of being handed
            // to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(getIntent().getStringExtra("url"));

            // Elements
            ((ImageView) findViewById(R.id.actionBarBack)).setOnClickListener(this::onActionBarBackClick);
            ((ImageView) findViewById(R.id.actionBarShare)).setOnClickListener(this::onShareClick);

        } catch (Exception e) {
            e.printStackTrace();
            // Setting the flag first means the back call below closes the activity without going
            // through webView, which may not be set.
            exitRequested = true;
            onBackPressed();
        }
    }

    // Functions
    private void onActionBarBackClick(View view) {
        // The toolbar back arrow leaves the article even when the WebView has pages to go back to.
        exitRequested = true;
        onBackPressed();
    }

    private void onShareClick(View view) {
        // All share content is read from this activity's intent extras, the same ones set by
        // NewsIntents.newSiteIntent.
        ShareDialog shareDialog = new ShareDialog(
                this,
                getIntent().getStringExtra("url"),
                getIntent().getStringExtra("image_url"),
                getIntent().getStringExtra("title"),
                getIntent().getStringExtra("description"),
                getIntent().getStringExtra("time_stamp")
        );

        shareDialog.show(getSupportFragmentManager(), shareDialog.getTag());
    }
}
