/*
 * Inflates the invite screen; its four public handlers take the clicked View, the form that layout
 * onClick attributes call, and their bodies are empty.
 */
package com.daltetec.sestyc;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class InviteActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
	}

	public void profile(View view) {}

	public void moment(View view) {}

	public void chat(View view) {}

	public void invite(View view) {}
}
