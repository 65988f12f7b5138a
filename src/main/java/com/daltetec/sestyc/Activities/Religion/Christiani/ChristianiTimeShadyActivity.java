/*
 * Shows a fixed layout after applying the status bar theme. The screen has no data loading or
 * click handling of its own.
 */
package com.daltetec.sestyc.Activities.Religion.Christiani;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

public class ChristianiTimeShadyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_christiany_time_shady);
    }
}
