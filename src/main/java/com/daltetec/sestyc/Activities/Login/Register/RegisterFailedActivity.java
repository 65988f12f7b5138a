/*
 * Shows the registration failure screen, whose close control leaves it the same way the system
 * back action does.
 */
package com.daltetec.sestyc.Activities.Login.Register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

public class RegisterFailedActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_failed);

        // The close control is a TextView used as a button, so the layout's closeButton id must be
        // a TextView or a subclass of one.
        TextView closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        // Uses the default back handling, which finishes this activity unless a registered back
        // callback intercepts it.
        this.onBackPressed();
    }
}
