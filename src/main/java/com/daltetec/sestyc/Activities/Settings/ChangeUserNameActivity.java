/*
 * Lets a signed-in user change their user name. Two text fields are checked live, and a finish
 * button is enabled only when both hold at least four characters. Submitting shows a blocking
 * progress dialog and sends the new name and the encoded password through JsonRequestBuilder. The
 * integer "result" in the JSON reply picks one of four outcomes, each shown in a card in the
 * layout that acts as a snackbar. A successful change is also written to UserPrefs and closes the
 * screen three seconds later. Every other snackbar is hidden again by a Handler callback after
 * 3000 ms.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.util.JsonRequestBuilder;
import app.util.PasswordEncoder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserNameActivity extends AppCompatActivity {
	EditText userNameInput, passwordInput;
	TextView usernameErrorMessage, passwordErrorMessage, snackbarText;
	ImageView actionBarBack, usernameInputIndicator, passwordInputIndicator;
	MaterialCardView actionBarFinish, snackbarView;
	LinearLayout passwordInputIndicatorContainer;
	UserPrefs userPrefs;
	/**
	 * Checked with String.matches, which needs the whole text to match, so only letters, digits,
	 * dots and underscores pass: "john_doe.7" matches, "john doe" fails on the space. The star
	 * also matches an empty string, so the minimum length is enforced separately by the
	 * four-character checks in the watcher.
	 */
	final String userNamePattern = "[a-zA-Z0-9._]*";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the chosen theme is already in place when the layout is
		// inflated by setContentView.
		setAppTheme(); // If dark mode enabled, sets dark mode theme.
		super.onCreate(savedInstanceState);

		StatusBarHelper.applyTheme(this);

		setContentView(R.layout.activity_change_user_name);
		// Used only after a server result of 0, to store the new user name locally.
		userPrefs = new UserPrefs(getApplicationContext());

		usernameErrorMessage = findViewById(R.id.usernameInputErrorMessage);
		userNameInput = findViewById(R.id.userNameInput);
		usernameInputIndicator = findViewById(R.id.usernameInputIndicator);

		passwordErrorMessage = findViewById(R.id.passwordInputErrorMessage);
		passwordInput = findViewById(R.id.passwordInput);
		passwordInputIndicator = findViewById(R.id.passwordInputIndicator);
		passwordInputIndicatorContainer = findViewById(R.id.passwordInputIndicatorContainer);

		actionBarBack = findViewById(R.id.actionBarBack);
		actionBarFinish = findViewById(R.id.actionBarFinish);

		// Custom snackbar
		snackbarView = findViewById(R.id.customSnackbarView);
		snackbarText = findViewById(R.id.customSnackbarText);

		// Executes this function every time when user input change.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the two lengths decide whether the button is live. With "abc" and "secret"
				// it stays inactive and its click listener is removed, so a tap does nothing. With
				// "abcd" and "1234" it turns blue and submits.
				if (userNameInput.getText().toString().length() >= 4 && passwordInput.getText().toString().length() >= 4) {
					actionBarFinish.setCardBackgroundColor(getResources().getColor(R.color.primary_blue));
					// this::submit resolves to the watcher's own submit method below, not to a
					// method of the activity.
					actionBarFinish.setOnClickListener(this::submit);
				} else {
					updateFinishButtonColor();
					actionBarFinish.setOnClickListener(null);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The branches run in order: 1 to 3 characters gives the too-short message, four
				// or more characters that fail the pattern reach the third branch, and four or
				// more that match are accepted. An empty field hides the indicator but still sets
				// a message and colour.
				if (userNameInput.getText().toString().length() > 0) {
					if (userNameInput.getText().toString().length() >= 4 && userNameInput.getText().toString().matches(userNamePattern)) { // Username length and format is correct.
						usernameErrorMessage.setText(getString(R.string.user_name_accepted));
						usernameErrorMessage.setTextColor(getResources().getColor(R.color.custom_toast_font_success));
						usernameInputIndicator.setImageResource(R.drawable.ui_pass_field);
						usernameInputIndicator.setVisibility(View.VISIBLE);
					} else if (userNameInput.getText().toString().length() < 4) { // Username length less than 4.
						usernameErrorMessage.setText(getString(R.string.invalid_user_name));
						usernameErrorMessage.setTextColor(getResources().getColor(R.color.absoluteRed));
						usernameInputIndicator.setImageResource(R.drawable.ui_error_field);
						usernameInputIndicator.setVisibility(View.VISIBLE);
					} else if (!userNameInput.getText().toString().matches(userNamePattern)) { // Username does not met pattern requirements.
						usernameErrorMessage.setText(getString(R.string.user_name_length_error));
						usernameErrorMessage.setTextColor(getResources().getColor(R.color.normal_error));
						usernameInputIndicator.setImageResource(R.drawable.ui_error_field);
						usernameInputIndicator.setVisibility(View.VISIBLE);
					}
				} else {
					usernameInputIndicator.setVisibility(View.GONE);
					usernameErrorMessage.setText(getString(R.string.user_name_length_error));
					usernameErrorMessage.setTextColor(getResources().getColor(R.color.normal_error));
				}

				// Any password text hides the wrong-password indicator row that a server reply of
				// 1 or 2 made visible.
				if (passwordInput.getText().toString().length() > 0) {
					passwordInputIndicatorContainer.setVisibility(View.GONE);
				}
			}

			// Reads both fields when the button is tapped, so the values sent are whatever the
			// fields hold at that moment.
			void submit(View v) {
				String userName = userNameInput.getText().toString();
				String password = passwordInput.getText().toString();

				updateUserName(userName, password);
			}
		};

		userNameInput.addTextChangedListener(textWatcher);
		passwordInput.addTextChangedListener(textWatcher);

		actionBarBack.setOnClickListener(this::onBackClicked);
	}

	private void onBackClicked(View v) {
		finish();
	}

	// Menyimpan username baru.
	private void updateUserName(final String userName, final String password) {
		PasswordEncoder passwordEncoder = new PasswordEncoder();
		// The dialog cannot be cancelled, so the screen stays blocked until onSuccess or onError
		// dismisses it.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.saving_new_user_name));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

		progressDialog.show();

		// The password goes through PasswordEncoder.encode before it is added as a parameter,
		// while the user name is sent as typed.
		JsonRequestBuilder.create(getApplicationContext())
				.setUrl("https://app.example/apis/android/account/edit_user_name_script.php")
				.addParam("user_name", userName)
				.addParam("password", passwordEncoder.encode(password))
				.setListener(new JsonRequestBuilder.ResponseListener() {
					@Override
					public void onSuccess(Context context, String response) {
						// Dismissing is wrapped on its own so that an exception there is only
						// logged and the reply is still parsed below.
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							JSONObject jsonObject = new JSONObject(response);
							// getInt throws JSONException when "result" is missing or not a
							// number, which lands in the catch block below. A value of 0 is
							// success, 1 and 2 both show the wrong-password state, and any other
							// integer is treated as the name being unavailable.
							if (jsonObject.getInt("result") == 0) {
								// Username uploaded successfully.
								userPrefs.setUserName(userName);
								snackbarView.setVisibility(View.VISIBLE);
								snackbarView.setCardBackgroundColor(getResources().getColor(R.color.custom_toast_background_success)); // Menjadikan background snackbar berwarna hijau (success)
								snackbarText.setText(getString(R.string.user_name_changed));
								snackbarText.setTextColor(getResources().getColor(R.color.custom_toast_font_success)); // Menjadikan teks berwarna hijau tua (success)

								snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));

								// A Handler created with no Looper argument posts to the current
								// thread's looper. After 3000 ms the activity finishes with the
								// success snackbar still showing.
								new Handler().postDelayed(() -> finishActivity(), 3000);
							} else if (jsonObject.getInt("result") == 1) {
								// Password salah.
								passwordInputIndicatorContainer.setVisibility(View.VISIBLE);
								passwordErrorMessage.setTextColor(getResources().getColor(R.color.notif_color_red));
								passwordErrorMessage.setText(getString(R.string.wrong_current_password));
								passwordInputIndicator.setImageResource(R.drawable.ui_error_field);
								passwordInputIndicator.setVisibility(View.VISIBLE);

								snackbarView.setVisibility(View.VISIBLE);
								snackbarView.setCardBackgroundColor(getResources().getColor(R.color.error_red)); // Menjadikan background snackbar berwarna merah (failed)
								snackbarText.setText(getString(R.string.wrong_current_password));
								snackbarText.setTextColor(getResources().getColor(R.color.custom_toast_font_failed)); // Menjadikan teks berwarna merah muda (failed)

								snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));

								new Handler().postDelayed(() -> dismissSnackbarAfterError(), 3000);
							} else if (jsonObject.getInt("result") == 2) {
								// Password salah.
								passwordInputIndicatorContainer.setVisibility(View.VISIBLE);
								passwordErrorMessage.setTextColor(getResources().getColor(R.color.notif_color_red));
								passwordErrorMessage.setText(getString(R.string.wrong_current_password));
								passwordInputIndicator.setImageResource(R.drawable.ui_error_field);
								passwordInputIndicator.setVisibility(View.VISIBLE);

								snackbarView.setVisibility(View.VISIBLE);
								snackbarView.setCardBackgroundColor(getResources().getColor(R.color.error_red)); // Menjadikan background snackbar berwarna merah (failed)
								snackbarText.setText(getString(R.string.wrong_current_password));
								snackbarText.setTextColor(getResources().getColor(R.color.custom_toast_font_failed)); // Menjadikan teks berwarna merah muda (failed)

								snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));

								new Handler().postDelayed(() -> dismissSnackbarAfterWrongPassword(), 3000);
							} else {
								// Tidak tersedia.
								usernameErrorMessage.setTextColor(getResources().getColor(R.color.notif_color_red));
								// Only the user name feedback changes here; the password indicator
								// row is left as it was.
								usernameErrorMessage.setText(getString(R.string.user_name_not_available));
								usernameInputIndicator.setImageResource(R.drawable.ui_error_field);
								usernameInputIndicator.setVisibility(View.VISIBLE);

								snackbarView.setVisibility(View.VISIBLE);
								snackbarView.setCardBackgroundColor(getResources().getColor(R.color.error_red)); // Menjadikan background snackbar berwarna merah (failed)
								snackbarText.setText(getString(R.string.user_name_not_available));
								snackbarText.setTextColor(getResources().getColor(R.color.custom_toast_font_failed)); // Menjadikan teks berwarna merah muda (failed)

								snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));

								new Handler().postDelayed(() -> dismissSnackbarAfterUnavailable(), 3000);
							}
						} catch (JSONException e) {
							// Reached for a body that is not a JSON object or lacks an integer
							// "result". The yellow warning card sets this case apart from the red
							// cards used for answers the server did give.
							e.printStackTrace();

							snackbarView.setVisibility(View.VISIBLE);
							snackbarView.setCardBackgroundColor(getResources().getColor(R.color.warning_yellow)); // Menjadikan background snackbar berwarna kuning (warning)
							snackbarText.setText(getString(R.string.unable_to_change_user_name));
							snackbarText.setTextColor(getResources().getColor(R.color.religion_card_location_warning_font_color)); // Menjadikan teks berwarna kuning tua (warning)

							snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));

							new Handler().postDelayed(() -> dismissSnackbarAfterFailure(), 3000);
						}
					}

					@Override
					public void onError(Context context, VolleyError error) {
						// Network or HTTP failures reported by Volley arrive here, and the screen
						// stays open so the user can submit again.
						progressDialog.dismiss();

						snackbarView.setVisibility(View.VISIBLE);
						snackbarView.setCardBackgroundColor(getResources().getColor(R.color.warning_yellow)); // Menjadikan background snackbar berwarna kuning (warning)
						snackbarText.setText(getString(R.string.unable_to_change_user_name));
						snackbarText.setTextColor(getResources().getColor(R.color.religion_card_location_warning_font_color)); // Menjadikan teks berwarna kuning tua (warning)

						snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));

						new Handler().postDelayed(() -> dismissSnackbar(), 3000);
					}
				}).send();
	}

	/**
	 * Each dismiss method attaches the slide-out animation and then sets the card to GONE. The
	 * text and colours set when the card was shown stay in place until the next show overwrites
	 * them.
	 */
	void dismissSnackbar() {
		snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
		snackbarView.setVisibility(View.GONE);
	}

	void dismissSnackbarAfterError() {
		snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
		snackbarView.setVisibility(View.GONE);
	}

	void dismissSnackbarAfterWrongPassword() {
		snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
		snackbarView.setVisibility(View.GONE);
	}

	void dismissSnackbarAfterUnavailable() {
		snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
		snackbarView.setVisibility(View.GONE);
	}

	void dismissSnackbarAfterFailure() {
		snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
		snackbarView.setVisibility(View.GONE);
	}

	// Jika username berhasil di update maka, kembali ke activity sebelumnya.
	private void finishActivity() {
		// Called 3000 ms after a result of 0, returning to the previous screen.
		finish();
	}

	// menjadikan warna button menjadi abu2 jika tidak bisa di pencet.
	private void updateFinishButtonColor() { // Menjadikan warna tombol selesai menjadi abu2 jika tidak aktif (tidak bisa di tekan).
		// The inactive colour follows only the UserPrefs dark-mode flag, not the AppCompat night
		// mode that setAppTheme also checks.
		actionBarFinish.setCardBackgroundColor(UserPrefs.isDarkModeEnabled(getApplicationContext()) ? getResources().getColor(R.color.inactive_dark) : getResources().getColor(R.color.inactive_blue));
	}

	// Mengatur theme dari aplikasi berdasarkan apakah user mematikan dark mode atau tidak.
	private void setAppTheme() {
		// The app's own dark-mode preference is checked first. AppCompat's default night mode
		// matters only when that preference is off, and any mode other than MODE_NIGHT_YES gives
		// the light theme.
		if (UserPrefs.isDarkModeEnabled(getApplicationContext())) { // Apakah dark mode enabled?
			setTheme(R.style.AppThemeNoActionBarDark);
		} else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) { // Jika dark mode system default on?
			setTheme(R.style.AppThemeNoActionBarDark); // Set theme ke dark mode.
		} else { // Jika tidak.
			setTheme(R.style.AppThemeNoActionBar); // Set theme ke light mode.
		}
	}
}
