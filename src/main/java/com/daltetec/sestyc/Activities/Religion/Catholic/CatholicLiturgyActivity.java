/*
 * Displays a liturgy layout through view binding; the only control wired up is the back arrow,
 * which acts like the system back.
 */
package com.daltetec.sestyc.Activities.Religion.Catholic;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.ActivityCatholicLiturgyBinding;
import app.util.StatusBarHelper;

public class CatholicLiturgyActivity extends AppCompatActivity {
    private ActivityCatholicLiturgyBinding binding;

    // === LIFECYCLE ===
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        // The binding's root view becomes the content, and its actionBarBack field gives the back
        // arrow without findViewById.
        binding = ActivityCatholicLiturgyBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.actionBarBack.setOnClickListener(this::onBackClicked);
    }

    // === CLICK HANDLERS ===
    private void onBackClicked(View view) {
        onBackPressed();
    }

}
