/*
 * Terms-of-service screen for the rewarded tasks. It fetches the terms as HTML for the current
 * language, shows them in a WebView with an agree button, and posts the agreement to the backend.
 * Each exit it triggers returns RESULT_OK with a boolean "agree" extra, which is true only after
 * the server answers result 1; cancel, back and a failed terms load return false. SelveTecActivity
 * reads that extra for request 101.
 */
package com.daltetec.sestyc.Activities.SelveTec;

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

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SelveTecAgreementActivity extends AppCompatActivity {

    private WebView webView;
    private LinearLayout buttonAgreeContainer;
    private TextView buttonAgree;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewarded_task_agreement);

        ((ImageView)findViewById(R.id.actionBarBack)).setOnClickListener(this::onCancelClicked);

        webView = findViewById(R.id.webView);
        buttonAgreeContainer = findViewById(R.id.buttonAgreeContainer);
        buttonAgree = findViewById(R.id.buttonAgree);
        progressBar = findViewById(R.id.progressBar);
        init();
    }

    /**
     * Sends R.string.lang as the lang parameter, and the response body is used directly as the
     * page HTML.
     */
    private void init(){
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://backend.example/app/apis/global/rewarded_task/tos_init_script.php")
                .addParam("lang", getString(R.string.lang))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        // The raw response string is rendered with no base URL; the agree button
                        // is wired and shown only after a successful response, so it cannot be
                        // pressed before any terms are shown.
                        webView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
                        webView.setVisibility(View.VISIBLE);

                        buttonAgreeContainer.setVisibility(View.VISIBLE);
                        buttonAgree.setOnClickListener(SelveTecAgreementActivity.this::onAgreeClicked);
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        // If the terms cannot be loaded, the screen returns agree false, and the
                        // caller then finishes too.
                        CustomToast2.makeToast(getApplicationContext(), getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                        finishWithResult(false);
                    }
                }).send();
    }

    private void submitAgreement(){
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://backend.example/app/apis/global/rewarded_task/tos_agree_script.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try{
                            JSONObject jResult = new JSONObject(response);
                            // Only a result of 1 counts as agreement; other values or parse errors
                            // keep the screen open with a toast so the user can press agree again.
                            if(jResult.getInt("result") == 1){
                                finishWithResult(true);
                            }
                            else{
                                CustomToast2.makeToast(getApplicationContext(), getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(getApplicationContext(), getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A network failure while submitting also leaves the screen open, with no
                        // result set yet.
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(getApplicationContext(), getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                    }
                }).send();
    }

    /**
     * Always sets RESULT_OK and carries the outcome only in the "agree" extra, which is the only
     * value SelveTecActivity checks.
     */
    private void finishWithResult(boolean result){
        Intent intent = new Intent();
        intent.putExtra("agree", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void onCancelClicked(View view){
        finishWithResult(false);
    }

    private void onAgreeClicked(View view){
        submitAgreement();
    }

    @Override
    public void onBackPressed() {
        // Back mirrors cancel; the result is set before super.onBackPressed so it is in place when
        // the activity finishes.
        Intent intent = new Intent();
        intent.putExtra("agree", false);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

}
