/*
 * Shows the wallet agreement as server-supplied HTML and reports to the calling screen whether the
 * user accepted it. On creation it requests the agreement text for the app's language and loads it
 * into a WebView, and the agree button is wired only once that load succeeds. Tapping agree sends
 * a second request, and a JSON `result` of 1 closes the screen with acceptance. Each exit path
 * here returns RESULT_OK with a boolean "agree" extra, so the caller must read that extra rather
 * than the result code.
 */
package com.daltetec.sestyc.Activities.SestycWallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SestycWalletAgreementActivity extends AppCompatActivity{
    /**
     * Shown only after the agreement HTML loads successfully.
     */
    private WebView agreementWebView;
    /**
     * Made visible only in the load success callback, together with the WebView.
     */
    private LinearLayout buttonAgreeContainer;
    private TextView buttonAgree;
    private ProgressBar progressBar;

    /**
     * Shows the spinner, then requests the agreement; the `lang` parameter comes from a string
     * resource, so the text follows the app's locale.
     */
    private void init(){
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/app_wallet/app_wallet_agreement_init_script.php")
                .addParam("lang",getString(R.string.lang))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        // The response body is rendered directly as an HTML document in UTF-8
                        // rather than parsed as JSON; with a null base URL, relative links in it
                        // have no page to resolve against.
                        agreementWebView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
                        agreementWebView.setVisibility(View.VISIBLE);
                        buttonAgreeContainer.setVisibility(View.VISIBLE);
                        // The click listener is attached only here, so agree() cannot be reached
                        // before the agreement is on screen.
                        buttonAgree.setOnClickListener(this::onAgreeClick);
                    }

                    private void onAgreeClick(View view){
                        agree();
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(getApplicationContext(),getString(R.string.unstable_connection),Toast.LENGTH_LONG).show();
                        // A failed load closes the screen with agree=false, since there is no text
                        // to accept.
                        finishWithResult(false);
                    }
                }).send();
    }

    /**
     * Sends no parameters; acceptance is decided solely from the `result` field of the reply.
     */
    private void agree(){
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/app_wallet/app_wallet_agree_script.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject JSONObjectResponse = new JSONObject(response);
                            // A missing or non-integer `result` throws JSONException and lands in
                            // the catch branch; any value other than 1 keeps the screen open so
                            // the user can tap agree again.
                            if(JSONObjectResponse.getInt("result") == 1){
                                finishWithResult(true);
                            }else{
                                CustomToast2.makeToast(getApplicationContext(),getString(R.string.unstable_connection),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(getApplicationContext(),getString(R.string.unstable_connection),Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // The activity stays open and the button stays wired, so a network failure
                        // can be retried.
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(getApplicationContext(),getString(R.string.unstable_connection),Toast.LENGTH_LONG).show();
                    }
                }).send();
    }

    /**
     * The outcome travels only in the "agree" extra; the result code is RESULT_OK even for a
     * refusal.
     */
    private void finishWithResult(boolean status){
        Intent intent = new Intent();
        intent.putExtra("agree",status);
        setResult(RESULT_OK,intent);
        finish();
    }

    private void onCancelClick(View view){
        finishWithResult(false);
    }

    /**
     * The result must be set before super.onBackPressed() finishes the activity, or the caller
     * would not receive the "agree" extra.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("agree",false);
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sestyc_wallet_agreement);
        View backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::onCancelClick);
        agreementWebView = findViewById(R.id.webView);
        buttonAgreeContainer = findViewById(R.id.buttonAgreeContainer);
        buttonAgree = findViewById(R.id.buttonAgree);
        progressBar = findViewById(R.id.progressBar);
        // Runs after all four views are looked up, because both request callbacks touch them.
        init();
    }
}
