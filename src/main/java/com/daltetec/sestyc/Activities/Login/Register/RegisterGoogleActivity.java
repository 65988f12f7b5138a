package com.daltetec.sestyc.Activities.Login.Register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.CustomToast2;
import app.util.PasswordEncoder;
import app.util.UserPrefs;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import java.util.HashMap;
import java.util.Map;

import navigation.ActivityNavigator;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up for a Google account whose e-mail has no account yet. LoginActivityNew and
 * RegisterActivity open it with the Google e-mail in the "email" extra; the e-mail is shown and
 * cannot be changed, and the user picks a user name and a password. Registration and the first
 * login go through the same scripts as RegisterActivity; then the optional profile step opens.
 */
public class RegisterGoogleActivity extends AppCompatActivity {
    TextView emailDisplay;
    EditText userNameInput;
    EditText passwordInput;
    TextView registerButton;
    ProgressBar progressBar;

    RequestQueue requestQueue;
    String email;

    // The same rules as RegisterActivity: lowercase letters, digits, dot and underscore, at least 4
    // characters each.
    final String userNameRegex = "[a-z0-9._]*";

    private void onRegisterClicked(View view) {
        String userName = userNameInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (progressBar.getVisibility() == View.VISIBLE) return;

        if (userName.length() < 4) {
            CustomToast2.makeToast(this, getString(R.string.user_name_length_error), Toast.LENGTH_LONG).show();
        } else if (!userName.matches(userNameRegex)) {
            CustomToast2.makeToast(this, getString(R.string.invalid_user_name), Toast.LENGTH_LONG).show();
        } else if (password.length() < 4) {
            CustomToast2.makeToast(this, getString(R.string.password_length_error), Toast.LENGTH_LONG).show();
        } else {
            sendRegisterRequest(userName, password);
        }
    }

    private void sendRegisterRequest(String userName, String password) {
        progressBar.setVisibility(View.VISIBLE);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);

        Request<String> request = new StringRequest(Request.Method.POST, "https://backend.example/app/register_script.php",
                response -> handleRegisterResponse(userName, password, response),
                error -> handleError(error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("user_name", userName);
                data.put("email", email);
                // register_script takes the encoded password under this name.
                data.put("user_name_2", new PasswordEncoder().encode(password));
                data.put("fcm_id", new UserPrefs(RegisterGoogleActivity.this).getFcmToken());
                return data;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * The register script answers 0 when the account was made, 1 when the user name is taken and 2
     * when the e-mail is taken.
     */
    private void handleRegisterResponse(String userName, String password, String response) {
        try {
            int result = new JSONObject(response).getInt("result");
            if (result == 0) {
                sendLoginRequest(userName, password);
                return;
            } else if (result == 1) {
                CustomToast2.makeToast(this, getString(R.string.user_name_not_available), Toast.LENGTH_LONG).show();
            } else if (result == 2) {
                CustomToast2.makeToast(this, getString(R.string.email_not_available), Toast.LENGTH_LONG).show();
            } else {
                CustomToast2.makeToast(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast2.makeToast(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
        }
        progressBar.setVisibility(View.GONE);
    }

    private void sendLoginRequest(String userName, String password) {
        Request<String> request = new StringRequest(Request.Method.POST, "https://backend.example/app/register_login_script.php",
                response -> handleLoginResponse(userName, response),
                error -> handleError(error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("user_name", userName);
                data.put("password", new PasswordEncoder().encode(password));
                return data;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Stores the new session as RegisterActivity does, then opens the optional profile step as the
     * root of a new task, so Back cannot return to the sign-up screens.
     */
    private void handleLoginResponse(String userName, String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("result") == 1) {
                ActivityNavigator.setFirstStartFlag(this, true);
                ActivityNavigator.setNewAccountFlag(this, true);

                UserPrefs userPrefs = new UserPrefs(getApplicationContext());
                userPrefs.setUserId(json.getString("user_id"));
                userPrefs.setDisplayPicture(json.getString("display_picture"));
                userPrefs.setDisplayName(json.getString("display_name"));
                userPrefs.setDisplayStatus(json.getString("display_status"));
                userPrefs.setDisplayUrl(json.getString("display_url"));
                userPrefs.setUserName(userName);
                userPrefs.setEmail(email);

                Intent intent = new Intent(this, RegisterOptionalActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                CustomToast2.makeToast(this, getString(R.string.register_login_failed), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast2.makeToast(this, getString(R.string.register_login_failed), Toast.LENGTH_LONG).show();
        }
    }

    private void handleError(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        CustomToast2.makeToast(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_google);

        email = getIntent().getStringExtra("email");

        emailDisplay = findViewById(R.id.email_display);
        userNameInput = findViewById(R.id.user_name_input);
        passwordInput = findViewById(R.id.password_input);
        registerButton = findViewById(R.id.register_button);
        progressBar = findViewById(R.id.progressBar);

        emailDisplay.setText(email);
        registerButton.setOnClickListener(this::onRegisterClicked);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
}
