/*
 * Offers an optional topic step after registration, and every way of leaving it opens
 * CallMeActivity. Finish posts a non-empty topic and moves on only when the server answers with
 * result 1. An empty topic, skip and back all go there directly without a request. On a failure
 * the progress bar is hidden and a connection warning is shown, and the user stays here to retry
 * or skip.
 */
package com.daltetec.sestyc.Activities.CallMe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.JsonRequestBuilder;
import app.util.CustomToast2;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMeRegisterFinishActivity extends AppCompatActivity {

    private TextInputEditText topicInput;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_me_register_finish);

        topicInput = (TextInputEditText) findViewById(R.id.topicInput);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ImageView actionBarBack = (ImageView) findViewById(R.id.actionBarBack);
        TextView finishButton = (TextView) findViewById(R.id.finishButton);
        TextView skipButton = (TextView) findViewById(R.id.skipButton);

        actionBarBack.setOnClickListener(this::onBackClicked);
        finishButton.setOnClickListener(this::onFinishClicked);
        skipButton.setOnClickListener(this::onSkipClicked);
    }

    private void onBackClicked(View view){ onBackPressed(); }
    private void onFinishClicked(View view){
        submitTopic();
    }
    private void onSkipClicked(View view){
        openCallMeActivity();
    }

    /**
     * Finishes this activity so it is not left on the back stack, and replaces the default
     * transition with a fade.
     */
    private void openCallMeActivity(){
        Intent toCallMe = new Intent(getApplicationContext(), CallMeActivity.class);
        startActivity(toCallMe);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void submitTopic(){

        // An empty topic skips the update
        if (Objects.requireNonNull(topicInput.getText()).toString().length() == 0) {
            openCallMeActivity();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        try{
            String url = "https://backend.example/service/apis/android/call_me/update_topic.php";
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl(url)
                    .addParam("topic", Objects.requireNonNull(topicInput.getText()).toString())
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            progressBar.setVisibility(View.GONE);
                            try{
                                JSONObject jsonPayload = new JSONObject(response);
                                // Any result other than 1, or unparsable JSON, keeps the user on
                                // this screen with a warning.
                                if (jsonPayload.getInt("result") == 1) {
                                    openCallMeActivity();
                                } else {
                                    CustomToast2.showConnectionWarning(getApplicationContext());
                                }
                            } catch (JSONException e){
                                e.printStackTrace();
                                CustomToast2.showConnectionWarning(getApplicationContext());
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            CustomToast2.showConnectionWarning(getApplicationContext());
                        }
                    }).send();
        }catch (Exception e){
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            CustomToast2.showConnectionWarning(getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        openCallMeActivity();
    }
}
