/*
 * Shows the call layout only; this screen holds no state and runs no other logic.
 */
package com.daltetec.sestyc;

import android.app.Activity;
import android.os.Bundle;

public class SestycCallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sestyc_call);


    }
}
