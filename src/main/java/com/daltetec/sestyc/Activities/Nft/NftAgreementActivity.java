/*
 * Shows the NFT terms and reports the user's decision to the caller through an "agree" boolean
 * extra, with RESULT_OK on every shown exit path. init downloads the terms as HTML into a WebView
 * and only then reveals and wires the agree button. Agreeing posts to an agree endpoint and
 * finishes with true when the reply's result is 1. Leaving without agreeing, by the toolbar back
 * button, the system back or a failed terms download, finishes with false, on which NftActivity
 * closes itself.
 */
package com.daltetec.sestyc.Activities.Nft;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NftAgreementActivity extends androidx.appcompat.app.AppCompatActivity {
    WebView agreementWebView;
    LinearLayout agreeButtonContainer;
    TextView agreeButton;
    ProgressBar progressBar;
    UserPrefs userSession = new UserPrefs(this);

    private void init() {
        progressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/apis/android/nft/nft_agreement_init.php")
                .addParam("lang", getString(R.string.lang))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    // Declared inside the listener so that this::onAgreeClicked below refers to
                    // this listener's method, which in turn calls the activity's submitAgreement.
                    private void onAgreeClicked(View view) {
                        submitAgreement();
                    }

                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        // The reply body is treated as an HTML page, not JSON. A null base URL
                        // loads it as plain data decoded as UTF-8.
                        agreementWebView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
                        agreementWebView.setVisibility(View.VISIBLE);
                        agreeButtonContainer.setVisibility(View.VISIBLE);
                        // The click handler is wired only once the terms have loaded, so the agree
                        // button does nothing before the text is shown.
                        agreeButton.setOnClickListener(this::onAgreeClicked);
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(getApplicationContext(), getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                        // A failed terms download counts as declining, so the caller receives
                        // agree false.
                        finishWithResult(false);
                    }
                })
                .send();
    }

    private void submitAgreement() {
        progressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/apis/android/nft/nft_agree.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            int result = responseObj.getInt("result");

                            // Only result 1 finishes with agreement. Other results or a parse
                            // failure show the warning and keep the screen open, so the button can
                            // be pressed again.
                            if (result == 1) {
                                finishWithResult(true);
                            } else {
                                CustomToast2.makeToast(getApplicationContext(), getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(getApplicationContext(), getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(getApplicationContext(), getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                    }
                })
                .send();
    }


    /**
     * The result code is RESULT_OK in both cases, so callers must read the agree extra to tell
     * accepting from declining.
     */
    private void finishWithResult(boolean agreed) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("agree", agreed);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void onBackClicked(View view) {
        finishWithResult(false);
    }

    /**
     * The dark theme is chosen if the user preference says so, or otherwise if the default night
     * mode is MODE_NIGHT_YES. Every other night mode, including follow-system, gets the light
     * theme.
     */
    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode() == androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so a system back
        // press also reports agree false.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("agree", false);
        setResult(RESULT_OK, resultIntent);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme runs before super.onCreate and setContentView so the chosen theme applies to
        // the inflated layout.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nft_agreement);

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::onBackClicked);

        agreementWebView = findViewById(R.id.webView);
        agreeButtonContainer = findViewById(R.id.buttonAgreeContainer);
        agreeButton = findViewById(R.id.buttonAgree);
        progressBar = findViewById(R.id.progressBar);

        init();
    }

}
