/*
 * Shows and edits notification preferences kept in the SharedPreferences returned by
 * AppPreferences. These are a master switch stored as the string "notification", three per-feature
 * booleans (CHATTING_NOTIF, PROFILE_NOTIF, MOMENT_NOTIF) that default to true, and a notification
 * sound URI. Flipping the master switch writes all three feature flags. Each feature setter writes
 * its own flag and then re-derives the master switch, which is on only when all three flags are
 * true. The sound is chosen through the system ringtone picker under request code 5 and saved in
 * onActivityResult.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.util.AppPreferences;
import app.util.CustomToast2;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.daltetec.sestyc.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

public class NotificationSettingActivity extends AppCompatActivity {

	// dark mode supported;

	SwitchMaterial notificationToggle;
	TextView notificationSoundTitle;
	SwitchMaterial chattingToggle, profileToggle, momentToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setAppTheme(); // If dark mode enabled, sets dark mode theme.
		super.onCreate(savedInstanceState);

		StatusBarHelper.applyTheme(this);

		setContentView(R.layout.activity_notification_setting);

		findViewById(R.id.actionBarBack).setOnClickListener(this::onBackClicked);

		notificationToggle = findViewById(R.id.notification_toggle);
		notificationSoundTitle = findViewById(R.id.notification_sound_title);
		chattingToggle =  findViewById(R.id.toggle1);
		profileToggle =  findViewById(R.id.toggle2);
		momentToggle = findViewById(R.id.toggle3);

		// Mencoba mencari apakah pengguna pernah mengganti audio yang di gunakan saat terima notifikasi.
		if (!Uri.parse(prefs().getString("NOTIFICATION_URI", "")).equals(Settings.System.DEFAULT_NOTIFICATION_URI) && !prefs().getString("NOTIFICATION_URI", "").equals("")) {
			Ringtone yourRingtone = RingtoneManager.getRingtone(this, Uri.parse(prefs().getString("NOTIFICATION_URI","")));
			notificationSoundTitle.setText(yourRingtone.getTitle(this));
		} else {
			notificationSoundTitle.setText(getString(R.string.notification_ringtone_default));
		}

		// Only the exact string "false" unchecks the master switch; a missing key reads as "" and
		// leaves it on.
		notificationToggle.setChecked(!prefs().getString("notification", "").equals("false"));
		// A default of true means a user who has never touched these switches sees them all on,
		// which agrees with the master switch default above.
		chattingToggle.setChecked(prefs().getBoolean("CHATTING_NOTIF", true));
		profileToggle.setChecked(prefs().getBoolean("PROFILE_NOTIF", true));
		momentToggle.setChecked(prefs().getBoolean("MOMENT_NOTIF", true));

		// OnClickListeners fire only for user taps, not for the setChecked calls made elsewhere in
		// this class, so those programmatic changes never re-enter these handlers.
		notificationToggle.setOnClickListener(this::onNotificationToggled);
		chattingToggle.setOnClickListener(this::onChattingToggled);
		profileToggle.setOnClickListener(this::onProfileToggled);
		momentToggle.setOnClickListener(this::onMomentToggled);
	}

	/**
	 * Looked up on every call rather than cached, and every read and write in this class goes
	 * through this one store.
	 */
	private SharedPreferences prefs() {
		return AppPreferences.sharedPreferences(getApplicationContext());
	}

	private void onBackClicked(View v) {
		finish();
	}

	private void onNotificationToggled(View v) { // Ketika tombol atur notifikasi di tekan (dihidupkan/di matikan).
		// The order of the three setters matters when switching on. Say profile is off:
		// setChattingNotif(true) still sees a false flag and unchecks the master again, and
		// setMomentNotif changes nothing. setProfileNotif(true) then finds all three flags true
		// and re-checks it, so the master ends up on.
		if (notificationToggle.isChecked()) { // Jika notifikasi aplikasi di hidupkan.
			prefs().edit().putString("notification", "true").apply();
			setChattingNotif(true);
			setMomentNotif(true);
			setProfileNotif(true);
			chattingToggle.setChecked(true);
			profileToggle.setChecked(true);
			momentToggle.setChecked(true);
		} else { // Jika notifikasi aplikasi di matikan.
			prefs().edit().putString("notification", "false").apply();
			setChattingNotif(false);
			setMomentNotif(false);
			setProfileNotif(false);
			chattingToggle.setChecked(false);
			profileToggle.setChecked(false);
			momentToggle.setChecked(false);
		}
	}

	private void onChattingToggled(View v) {
		if (chattingToggle.isChecked()) {
			setChattingNotif(true);
		} else {
			setChattingNotif(false);
		}
	}

	private void onProfileToggled(View v) {
		if (profileToggle.isChecked()) {
			setProfileNotif(true);
		} else {
			setProfileNotif(false);
		}
	}

	private void onMomentToggled(View v) {
		if (momentToggle.isChecked()) {
			setMomentNotif(true);
		} else {
			setMomentNotif(false);
		}
	}

	// Mengatur theme dari aplikasi berdasarkan apakah user mematikan dark mode atau tidak.
	private void setAppTheme() {
		if (UserPrefs.isDarkModeEnabled(getApplicationContext())) { // Apakah dark mode enabled?
			setTheme(R.style.AppThemeNoActionBarDark);
		} else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) { // Jika dark mode system default on?
			setTheme(R.style.AppThemeNoActionBarDark); // Set theme ke dark mode.
		} else { // Jika tidak.
			setTheme(R.style.AppThemeNoActionBar); // Set theme ke light mode.
		}
	}

	// Mengatur apakah menampilkan notifikasi untuk fitur chatting.
	private void setChattingNotif(boolean value) {
		// jika "notif chatting" aktif maka, pengguna akan bisa menerima notifikasi (baik)

		prefs().edit().putBoolean("CHATTING_NOTIF", value).apply();

		// Jika semua notifikasi bernilai true (diaktifkan).
		if (prefs().getBoolean("CHATTING_NOTIF", true) && prefs().getBoolean("PROFILE_NOTIF", true)  && prefs().getBoolean("MOMENT_NOTIF", true)) {
			// apply() updates the in-memory store at once, so the flag just written is already
			// visible to the reads in the condition above.
			if (!notificationToggle.isChecked()) {
				notificationToggle.setChecked(true);
				prefs().edit().putString("notification", "true").apply();
			}
		} else {
			// Any false flag turns the master switch off, for example chatting off while profile
			// and moment stay on.
			if (notificationToggle.isChecked()) {
				notificationToggle.setChecked(false);
				prefs().edit().putString("notification", "false").apply();
			}
		}
	}

	// Mengatur apakah menampilkan notifikasi untuk fitur momen.
	private void setMomentNotif(boolean value) {
		// jika "notif moment" aktif maka, pengguna akan bisa menerima notifikasi (baik)
		prefs().edit().putBoolean("MOMENT_NOTIF", value).apply();
		if (prefs().getBoolean("CHATTING_NOTIF", true) && prefs().getBoolean("PROFILE_NOTIF", true)  && prefs().getBoolean("MOMENT_NOTIF", true)) {
			// Same rule as in setChattingNotif: the master switch is on only when all three flags
			// are true.
			if (!notificationToggle.isChecked()) {
				notificationToggle.setChecked(true);
				prefs().edit().putString("notification", "true").apply();
			}
		} else {
			if (notificationToggle.isChecked()) {
				notificationToggle.setChecked(false);
				prefs().edit().putString("notification", "false").apply();
			}
		}
	}

	// Mengatur apakah menampilkan notifikasi untuk fitur profil.
	private void setProfileNotif(boolean value) {
		// jika "notif profile" aktif maka, pengguna akan bisa menerima notifikasi (baik)
		prefs().edit().putBoolean("PROFILE_NOTIF", value).apply();
		if (prefs().getBoolean("CHATTING_NOTIF", true) && prefs().getBoolean("PROFILE_NOTIF", true)  && prefs().getBoolean("MOMENT_NOTIF", true)) {
			if (!notificationToggle.isChecked()) {
				notificationToggle.setChecked(true);
				prefs().edit().putString("notification", "true").apply();
			}
		} else {
			if (notificationToggle.isChecked()) {
				notificationToggle.setChecked(false);
				prefs().edit().putString("notification", "false").apply();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both picker launches use request code 5. A cancelled picker returns a result other than
		// RESULT_OK and changes nothing.
		if (resultCode == RESULT_OK && requestCode == 5) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI); // Pilihan ringtone notifikasi yang dipilih user.
			// A null picked URI leaves both the stored sound and the shown title unchanged.
			if (uri != null) {
				Ringtone ringtoneSound = RingtoneManager.getRingtone(this, uri); // Mengambil daftar audio yang di pilih.
				notificationSoundTitle.setText(ringtoneSound.getTitle(this));

				CustomToast2.makeToast(this, getString(R.string.notification_ringtone_changed), Toast.LENGTH_LONG).show();

				// Menyimpan uri dari suara notifikasi.
				prefs().edit().putString("NOTIFICATION_URI", String.valueOf(uri)).apply();
				// Counts saved picks, starting from 0 when the key is unset, so the first pick
				// stores 1.
				prefs().edit().putInt("NOTIFICATION_NUMBER", prefs().getInt("NOTIFICATION_NUMBER", 0) + 1).apply();
			}
		}
	}

	public void resetNotification(View v) {

		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.notification_ringtone_select));
		// A null existing URI opens the picker without a current sound marked.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
		startActivityForResult(intent, 5);
	}

	public void setNotificationSound(View v) {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.notification_ringtone_select));
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
		startActivityForResult(intent, 5);
	}

	@Override
	public void onBackPressed() {
		// Ends the activity directly, as the action bar back icon does.
		finish();
	}
}
