/*
 * Shows a creator's current earning, a payment message and a progress bar toward a withdrawal
 * threshold, and opens the withdrawal screen only once the earning reaches that threshold. All
 * three values come from the launching Intent's extras "current_earning", "payment_message" and
 * "threshold". Nothing is loaded from the network here.
 */
package com.daltetec.sestyc.Activities.ContentCreator;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;

import java.text.NumberFormat;
import java.util.Locale;

public class ContentCreatorPaymentActivity extends AppCompatActivity {

    // Dark theme when enabled in the app or by the default night mode.
    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);

        if (sessionManager.isDarkModeEnabled()) {
            setTheme(R.style.AppThemeNoActionBarDark);
            return;
        }

        int nightMode = AppCompatDelegate.getDefaultNightMode();
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
            return;
        }
        setTheme(R.style.AppThemeNoActionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it; set afterwards, views already created would keep the old theme.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_creator_payment);

        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        actionBarBack.setOnClickListener(v -> {
            onBackPressed();
        });

        // A missing extra yields 0, which takes the no-earning branch below and gives zero
        // progress.
        final int currentEarning = getIntent().getIntExtra("current_earning", 0);
        TextView displayEarning = findViewById(R.id.displayEarning);
        TextView paymentMessage = findViewById(R.id.paymentMessage);
        ProgressBar progressBar = findViewById(R.id.earningProgressBar);
        RelativeLayout withdrawButtonContainer = findViewById(R.id.withdrawButtonContainer);
        TextView withdrawButton = findViewById(R.id.withdrawButton);

        if (currentEarning > 0) {
            // Formats the amount as currency for the Indonesian locale; only positive earnings
            // reach this formatter.
            NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
            String formattedEarning = formatter.format(currentEarning);
            displayEarning.setText(formattedEarning);
        } else {
            displayEarning.setText(getString(R.string.no_earning));
        }

        paymentMessage.setText(getIntent().getStringExtra("payment_message"));
        // Progress towards the withdrawal threshold, in percent.
        progressBar.setProgress((int) (currentEarning * 100L / getIntent().getIntExtra("threshold", 1000000)));

        // The progress line above multiplies as a long to avoid int overflow. For example, an
        // earning of 250000 with the default threshold of 1000000 gives 25000000 / 1000000 = 25
        // percent. Earnings past the threshold give values over 100, which the ProgressBar caps at
        // its maximum. Below the threshold the container is dimmed to half opacity and no click
        // listener is attached, so a tap does nothing.
        if (currentEarning >= getIntent().getIntExtra("threshold", 1000000)) {
            withdrawButtonContainer.setAlpha(1.0f);
            withdrawButton.setOnClickListener(v -> {
                Intent intent = new Intent(this, ContentCreatorWithdrawActivity.class);
                startActivity(intent);
            });
        } else {
            withdrawButtonContainer.setAlpha(0.5f);
        }
    }
}
