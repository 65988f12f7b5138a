package com.daltetec.sestyc.Activities.OnBoarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daltetec.sestyc.R;

import onboarding.OnBoardingPreferences;

/**
 * Plays a typed welcome line, then a logo pop-in, then opens OnBoardingActivity. With the
 * 57-character message that takes 57 steps of 50 ms (about 2.85 s), 1 s of animation, then a 1 s
 * pause.
 */
public class OnBoardingWelcomeActivity extends AppCompatActivity {

    private TextView welcomeText;
    private ImageView logoImage;
    private String welcomeMessage = "Terima kasih telah menjadi bagian dari kemajuan Indonesia";

    private Handler handler = new Handler();

    private void typeText(final String text) {
        try {
            // Typewriter effect
            Runnable typingRunnable = new Runnable() {
                int index = 0;

                @Override
                public void run() {
                    // The first pass shows an empty string. index reaches text.length() on the
                    // last pass, so the full text shows before the logo starts.
                    welcomeText.setText(text.substring(0, index++));
                    if (index <= text.length()) {
                        // If there are still characters to type, continue after a delay
                        handler.postDelayed(this, 50);
                    } else {
                        // Welcome message finished, show logo animation
                        showLogoAnimation();
                    }
                }
            };

            // Start typing the welcome message
            handler.post(typingRunnable);
        } catch (Exception e) {
            // If typing cannot be set up, the logo is skipped and the screen goes straight to the
            // delayed navigation.
            e.printStackTrace();
            navigateAfterDelay();
        }
    }

    private void goToOnBoarding() {
        OnBoardingPreferences.enableOnBoardingDisplay(getApplicationContext());
        startActivity(new Intent(getApplicationContext(), OnBoardingActivity.class));
        // finish() drops this screen from the back stack, so Back from the slides does not replay
        // the welcome.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void navigateAfterDelay() {
        try {
            handler.postDelayed(() -> {
                goToOnBoarding();
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            // This fallback repeats goToOnBoarding's steps without the fade transition.
            OnBoardingPreferences.enableOnBoardingDisplay(getApplicationContext());
            startActivity(new Intent(getApplicationContext(), OnBoardingActivity.class));
            finish();
        }
    }

    private void showLogoAnimation() {
        // Set visibility of the logo
        logoImage.setVisibility(View.VISIBLE);

        try {
            // Create object animators for scaling and alpha transitions
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(logoImage, "scaleX", 0f, 1f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(logoImage, "scaleY", 0f, 1f);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(logoImage, "alpha", 0f, 1f);

            // Set up the animator set
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
            animatorSet.setDuration(1000); // Set duration to 1 second

            // Listen for animation end event to navigate after delay
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!isDestroyed()) navigateAfterDelay();
                }
            });

            // Start the animation
            animatorSet.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Ensure the logo is fully visible if animation fails
            logoImage.setAlpha(1f);
            logoImage.setScaleX(1f);
            logoImage.setScaleY(1f);
            // Navigate after a delay even if animation fails
            navigateAfterDelay();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_on_boarding_welcome);

        welcomeText = findViewById(R.id.textView);
        logoImage = findViewById(R.id.imageView);

        // Start typing the welcome message
        typeText(welcomeMessage);
    }

    @Override
    protected void onDestroy() {
        // Drops the queued typing and navigation steps, so a screen left early opens no slides.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
