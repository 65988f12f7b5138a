/*
 * Inflates the activity_upload_text layout on creation and adds no theme, session or intent
 * handling of its own.
 */
package com.daltetec.sestyc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class UploadTextActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_text);
    }


}
