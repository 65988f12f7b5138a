/*
 * Prepares a live broadcast. It shows the signed-in user's picture and name, asks the server
 * whether streaming is allowed, and reveals one of three panels depending on the answer. onCreate
 * builds the session and header before calling init, because init's success callback reads that
 * session to build the RTMP URL from the user name, the user id and a stream key issued by the
 * server. Tapping start hides the panel and runs a three-second countdown, which then opens
 * LiveStreamBroadcastActivity and finishes this screen. The countDownTimer field is shared so that
 * back navigation and onDestroy can cancel a countdown that is still running.
 */
package com.daltetec.sestyc.Activities.LiveStream;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.links.LiveLinks;
import app.ui.text.VerifiedBadge;
import app.util.DeeplinkRouter;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStreamPrepareActivity extends AppCompatActivity {

    /**
     * Created in onCreate before init runs, because the request callback reads the user name and
     * id from it.
     */
    UserPrefs session;

    /**
     * Stays null until start is tapped. It is kept so onBackPressed and onDestroy can cancel it
     * before onFinish launches the broadcast.
     */
    private CountDownTimer countDownTimer;

    private void init() {
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        final LinearLayout mainContainer = (LinearLayout)findViewById(R.id.mainContainer);
        final LinearLayout notAvailableContainer = (LinearLayout)findViewById(R.id.notAvailableContainer);
        final LinearLayout notWhiteListContainer = (LinearLayout)findViewById(R.id.notWhiteListContainer);
        final TextView learnMoreButton = (TextView) findViewById(R.id.learnMoreButton);

        // Every outcome hides the progress bar. Status 0 shows the start panel and status 1 shows
        // the not-whitelisted panel with its learn-more link. Any other status, a parse failure or
        // a network error shows the not-available panel.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/live_stream/live_stream_init.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            // If the response has no "status", or has status 0 but no
                            // "stream_key", this throws JSONException and control ends in the
                            // catch block.
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            if (status == 0) {
                                mainContainer.setVisibility(View.VISIBLE);
                                String generatedKey = jsonObject.getString("stream_key");
                                String streamUrl = LiveLinks.rtmpStreamUrl(
                                        session.getUserName(),
                                        session.getUserId(),
                                        generatedKey
                                );
                                TextView startLiveStreamButton = (TextView) findViewById(R.id.startLiveStreamButton);
                                // The lambda captures the streamUrl built from this response, so
                                // the countdown uses the key issued by this request.
                                startLiveStreamButton.setOnClickListener(view -> onStartClicked(streamUrl, view));

                            } else if (status == 1) {
                                notWhiteListContainer.setVisibility(View.VISIBLE);
                                learnMoreButton.setOnClickListener(view -> onLearnMoreClicked(view));
                            } else {
                                notAvailableContainer.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            notAvailableContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        notAvailableContainer.setVisibility(View.VISIBLE);
                    }
                })
                .send();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onStartClicked(String streamUrl, View view) {
        startCountdown(streamUrl);
    }

    private void onLearnMoreClicked(View view) {
        String language = getString(R.string.lang);
        String url;
        // Both languages currently open the same page
        if (language.equals("eng")) {
            url = "https://site.example/tos";
        } else {
            url = "https://site.example/tos";
        }
        DeeplinkRouter.openDeeplink(getApplicationContext(), url);
    }

    /**
     * Swaps the start panel for the countdown label, then counts down from 3000 ms in 1000 ms
     * steps before handing off to the broadcast screen.
     */
    private void startCountdown(String streamUrl) {
        final View mainContainer = (LinearLayout)findViewById(R.id.mainContainer);
        final TextView countdownText = (TextView) findViewById(R.id.countdownText);

        countdownText.setVisibility(View.VISIBLE);
        mainContainer.setVisibility(View.GONE);

        Animation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
        // Lasts one second to match the tick interval, so each number fades out before the next
        // one appears.
        fadeAnim.setDuration(1000);

        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division rounds down and the +1 shifts the result up. For example, 2999
                // ms left shows 2 + 1 = 3, then 1999 ms shows 2 and 999 ms shows 1.
                int sec = (int) (l / 1000);
                int num = sec + 1;

                countdownText.setText(String.valueOf(num));

                // Clearing first restarts the shared animation from full opacity on every tick.
                countdownText.clearAnimation();
                countdownText.startAnimation(fadeAnim);
            }

            @Override
            public void onFinish() {
                countdownText.setVisibility(View.GONE);
                LiveStreamBroadcastActivity.start(LiveStreamPrepareActivity.this, streamUrl);
                // Passing zero resources disables the transition, so the broadcast screen appears
                // at once. finish then removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // Cancelling stops a pending onFinish from opening the broadcast after the user has left.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onBackPressed();
        // Runs after super so the slide-down animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyDarkTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_stream_prepare);

        session = new UserPrefs(getApplicationContext());

        ImageView displayPicture = (ImageView) findViewById(R.id.displayPicture);
        ImageView verifiedBadge = (ImageView) findViewById(R.id.verifiedBadge);
        TextView userName = (TextView) findViewById(R.id.userName);
        ImageView back = (ImageView) findViewById(R.id.backButton);

        // An empty picture name falls back to the default profile image. Otherwise the file name
        // is appended to the compressed-picture storage prefix and loaded with a placeholder.
        if (session.getDisplayPicture().length() > 0) {
            String url = "https://storage.example/app-main/compressed-display-picture/" + session.getDisplayPicture();
            ImageLoader.with(getApplicationContext())
                    .setUrl(url)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(displayPicture);
        } else {
            displayPicture.setImageResource(R.drawable.default_profile);
        }
        userName.setText(session.getUserName());
        VerifiedBadge.create(getApplicationContext(), session.getUserId(), verifiedBadge).check();

        back.setOnClickListener(c -> onBackClicked(c));

        init();
    }

    @Override
    protected void onDestroy() {
        // Also covers the case where the activity is destroyed mid-countdown without a back press.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
