/*
 * Closing screen after a random chat: it says who left, shows the partner's picture, and lets the
 * user rate the partner with one to five stars. Star taps call setRating, which stores the value
 * and fills that many star images. The finish button posts the rating through submitRating, or
 * simply leaves if no star was chosen. The system back button is disabled, so the finish button is
 * the only exit. Both the response and the error of the rating request close the screen with a
 * slide-down animation, and the lazily created request queue is stopped in onDestroy.
 */
package com.daltetec.sestyc.Activities.RandomChat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class RandomChatFinishActivity extends AppCompatActivity {

    /**
     * Taken from the "user_id" extra and sent as other_user_id.
     */
    private String otherUserId;

    private ImageView firstStar;
    private ImageView secondStar;
    private ImageView thirdStar;
    private ImageView fourthStar;
    private ImageView fifthStar;

    /**
     * 0 means not rated; the star listeners only ever pass 1 to 5.
     */
    private int rating = 0;

    /**
     * Created on the first submitRating, so onDestroy stops it only if it exists.
     */
    private RequestQueue requestQueue;

    /**
     * Created when the activity object is constructed, before onCreate runs; it is read only
     * inside getParams.
     */
    final SessionManager session = new SessionManager(this);

    private void submitRating() {
        final ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(new StringRequest(Request.Method.POST,
                "https://backend.example/app/random_chat_rating_script.php",
                response -> {
                    progressBar.setVisibility(View.GONE);
                    // Calls the superclass directly because this class overrides onBackPressed to
                    // do nothing, so a plain call would leave the screen open.
                    super.onBackPressed();
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                },
                error -> {
                    // A failed submission closes the screen the same way, and the rating is
                    // dropped without a message.
                    progressBar.setVisibility(View.GONE);
                    super.onBackPressed();
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mParams = new HashMap<>();
                mParams.put("key_owner", session.getUserId());
                mParams.put("session_key", session.getSessionKey());
                mParams.put("user_id", session.getUserId());
                mParams.put("other_user_id", otherUserId);
                // Sent as the star count, e.g. "4" after tapping the fourth star.
                mParams.put("rating", String.valueOf(rating));
                return mParams;
            }
        });
    }

    private void applyStatusBarColor() {
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES || new SessionManager(this).isDarkMode()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.font_color_black_1));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
            } else {
                // We leave the status bar in gray when user's OS is below Android 6 Marshmallow
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray));
            }
        }
    }

    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);
        if (sessionManager.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    /**
     * Each star is filled when rating reaches its position: rating 3 fills stars 1 to 3 and
     * empties 4 and 5, so tapping a lower star also clears the higher ones.
     */
    private void setRating(int rate) {
        rating = rate;

        if (rating >= 1) {
            firstStar.setImageResource(R.drawable.star);
        } else {
            firstStar.setImageResource(R.drawable.star_empty);
        }
        if (rating >= 2) {
            secondStar.setImageResource(R.drawable.star);
        } else {
            secondStar.setImageResource(R.drawable.star_empty);
        }
        if (rating >= 3) {
            thirdStar.setImageResource(R.drawable.star);
        } else {
            thirdStar.setImageResource(R.drawable.star_empty);
        }
        if (rating >= 4) {
            fourthStar.setImageResource(R.drawable.star);
        } else {
            fourthStar.setImageResource(R.drawable.star_empty);
        }
        if (rating >= 5) {
            fifthStar.setImageResource(R.drawable.star);
        } else {
            fifthStar.setImageResource(R.drawable.star_empty);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_chat_finish);

        applyStatusBarColor();

        Intent intent = getIntent();

        // Defaults to true, so without the extra the title says the user left.
        boolean isLeaver = intent.getBooleanExtra("is_leaver", true);
        otherUserId = intent.getStringExtra("user_id");
        String displayName = intent.getStringExtra("display_name");
        String displayPicture = intent.getStringExtra("display_picture");

        TextView title = findViewById(R.id.title);
        TextView message = findViewById(R.id.message);

        TextView finishButton = findViewById(R.id.finishButton);

        ImageView displayPictureImageView = findViewById(R.id.display_picture);

        firstStar = findViewById(R.id.star1);
        secondStar = findViewById(R.id.star2);
        thirdStar = findViewById(R.id.star3);
        fourthStar = findViewById(R.id.star4);
        fifthStar = findViewById(R.id.star5);

        firstStar.setOnClickListener(v -> setRating(1));
        secondStar.setOnClickListener(v -> setRating(2));
        thirdStar.setOnClickListener(v -> setRating(3));
        fourthStar.setOnClickListener(v -> setRating(4));
        fifthStar.setOnClickListener(v -> setRating(5));

        finishButton.setOnClickListener(v -> {
            // With no stars chosen the screen closes without a request. Otherwise the button is
            // disabled first so the rating cannot be sent twice while the request runs.
            if (rating >= 1) {
                v.setEnabled(false);
                submitRating();
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
            }
        });

        // The lang string resource picks the texts: "eng" gives English, and any other value gives
        // Indonesian.
        if (getString(R.string.lang).equals("eng")) {
            if (isLeaver) {
                title.setText("You have left the chat");
            } else {
                title.setText(displayName + " has left the chat");
            }

            message.setText("Give your opinion about " + displayName);
        } else {
            if (isLeaver) {
                title.setText("Anda telah meninggalkan obrolan");
            } else {
                title.setText(displayName + " telah meninggalkan obrolan");
            }

            message.setText("Berikan pendapat Anda tentang " + displayName);
        }

        // The picture file name from the extra is appended to the compressed-picture path; the
        // placeholder shows until the image loads.
        Picasso.with(this)
                .load("https://backend.example/app/compressed_display_picture/" + displayPicture)
                .placeholder(R.drawable.loading_image)
                .into(displayPictureImageView);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads, which Volley.newRequestQueue started, before the
        // activity is torn down.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
