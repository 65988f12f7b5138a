/*
 * Screen that only inflates its layout; the four public methods take a View, the signature Android
 * uses for layout onClick handlers, and their bodies are empty.
 */
package com.daltetec.sestyc.Activities;

import android.os.Bundle;
import android.view.View;

import com.daltetec.sestyc.R;

public class InviteActivity extends androidx.appcompat.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
    }

    public void chat(View view) {
    }

    public void invite(View view) {
    }

    public void profile(View view) {
    }

    public void moment(View view) {
    }
}
