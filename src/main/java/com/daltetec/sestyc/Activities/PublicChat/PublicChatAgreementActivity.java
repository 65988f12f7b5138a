/*
 * Shows the public chat terms and reports back whether the user agreed. init downloads the terms
 * as HTML, shows them in a WebView, and only then wires the agree button. agreeToTos tells the
 * server, and a result of 1 closes the screen with agree set to true. Every exit returns RESULT_OK
 * with a boolean agree extra, which PublicChatActivity reads in onActivityResult to reload or
 * finish.
 */
package com.daltetec.sestyc.Activities.PublicChat;

import android.app.Activity;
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

import androidx.appcompat.app.AppCompatActivity;

import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.CustomToast2;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicChatAgreementActivity extends AppCompatActivity
{
    private WebView webView;
    private ProgressBar progressBar;
    private LinearLayout agreeButtonContainer;
    private TextView agreeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_public_chat_agreement);

        // Back button
        ImageView back = findViewById(R.id.actionBarBack);
        // The action bar back arrow counts as declining.
        back.setOnClickListener(this::onCancelClick);

        webView = findViewById(R.id.webView);
        agreeButtonContainer = findViewById(R.id.buttonAgreeContainer);
        agreeButton = findViewById(R.id.buttonAgree);
        progressBar = findViewById(R.id.progressBar);

        // Init
        init();
    }

    private void init() {

        progressBar.setVisibility(View.VISIBLE);
        // The lang string resource is sent as the lang parameter of the terms request.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://social.example/app/apis/global/public_chat/tos_init_script.php")
                .addParam("lang", getString(R.string.lang))
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        // The response body is rendered directly as HTML with no base URL.
                        webView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
                        webView.setVisibility(View.VISIBLE);
                        agreeButtonContainer.setVisibility(View.VISIBLE);
                        // The click handler is attached only after the terms are displayed.
                        agreeButton.setOnClickListener(this::onAgreeClick);
                    }
                    // Declared inside the listener, so it reaches the activity's agreeToTos
                    // through the qualified this.
                    private void onAgreeClick(View v) {
                        PublicChatAgreementActivity.this.agreeToTos();
                    }


                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(
                                getApplicationContext(),
                                getString(R.string.unstable_connection),
                                Toast.LENGTH_LONG)
                                .show();
                        // Without the terms the user cannot agree, so the screen closes as a
                        // refusal and the calling list screen finishes too.
                        finishWithResult(false);
                    }
                })
                .send();
    }

    /**
     * Records agreement on the server. Only a result of 1 closes the screen. Any other result, an
     * unparsable response or a network error shows a toast and keeps the screen open, so the user
     * can tap agree again.
     */
    private void agreeToTos()
    {
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://social.example/app/apis/global/public_chat/tos_agree_script.php")
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("result") == 1)
                                finishWithResult(true);
                            else
                                CustomToast2.makeToast(
                                        getApplicationContext(),
                                        getString(R.string.unstable_connection),
                                        Toast.LENGTH_LONG)
                                        .show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(
                                    getApplicationContext(),
                                    getString(R.string.unstable_connection),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(
                                getApplicationContext(),
                                getString(R.string.unstable_connection),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                })
                .send();
    }

    /**
     * RESULT_OK is used for both answers, and the agree extra carries the choice. For example,
     * false from the cancel arrow makes PublicChatActivity finish.
     */
    private void finishWithResult(boolean result) {
        Intent data = new Intent();
        data.putExtra("agree", result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void onCancelClick(View v) {
        finishWithResult(false);
    }

    /**
     * The result is set before super.onBackPressed finishes the activity, so the caller receives
     * agree=false instead of a cancelled result, which it would ignore.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("agree", false);
        setResult(Activity.RESULT_OK, data);

        super.onBackPressed();
    }


}
