/*
 * Handles the three choices of the upload sheet opened from MainActivity's upload button, each
 * opening a picker screen with a slide-up transition.
 */
package com.daltetec.sestyc.Activities.Main;

import android.content.Intent;

import app.upload.UploadBottomSheet;

import com.daltetec.sestyc.Activities.Main.UploadPost.SelectImagePostActivity;
import com.daltetec.sestyc.Activities.Main.UploadPost.SelectVideoPostActivity;
import com.daltetec.sestyc.Activities.Main.UploadPost.SetupTextActivity;
import com.daltetec.sestyc.R;

class UploadPickerListener implements UploadBottomSheet.UploadListener {
	final MainActivity mainActivity;

	UploadPickerListener(MainActivity activity) {
		this.mainActivity = activity;
	}

	@Override
	public void onVideoSelected() {
		// Only the video choice uses uploadLauncher, so its result returns to onJalrerixResult and
		// the new item is prepended to the home list; text and photo return no result.
		mainActivity.uploadLauncher.launch(
				new Intent(mainActivity, SelectVideoPostActivity.class)
		);
		mainActivity.overridePendingTransition(
				R.anim.slide_in_up, R.anim.slide_out_up
		);
	}

	@Override
	public void onTextSelected() {
		mainActivity.startActivity(
				new Intent(mainActivity, SetupTextActivity.class)
		);
		mainActivity.overridePendingTransition(
				R.anim.slide_in_up, R.anim.slide_out_up
		);
	}

	@Override
	public void onPhotoSelected() {
		mainActivity.startActivity(
				new Intent(mainActivity, SelectImagePostActivity.class)
		);
		mainActivity.overridePendingTransition(
				R.anim.slide_in_up, R.anim.slide_out_up
		);
	}
}
