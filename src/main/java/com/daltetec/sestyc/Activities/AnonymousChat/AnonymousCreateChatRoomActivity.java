/*
 * Shows a form for naming a new anonymous chat room and choosing its member limit, then asks the
 * server to create it and opens the new room as its owner. onCreate applies the theme, sets the
 * layout and calls initViews, which wires the spinner, the name watcher and the finish button. A
 * valid tap on the finish button calls createChatRoom, and its success handler starts
 * AnonymousChatRoomActivity and closes this screen. The spinner writes memberLimit, which is later
 * read both for the request body and for the intent extra. The progress bar's visibility also acts
 * as the in-flight flag that the finish button checks.
 */
package com.daltetec.sestyc.Activities.AnonymousChat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnonymousCreateChatRoomActivity extends AppCompatActivity {

    /**
     * Kept as a string because it goes straight into the form parameters. It only ever holds "2",
     * "5" or "10", so the Integer.parseInt call in the success handler cannot fail.
     */
    String memberLimit = "2";

    EditText roomNameInput;
    ImageView finishButton;

    SessionManager userSession;
    Spinner memberLimitSpinner;
    TextView roomNameError;
    ProgressBar progressBar;
    /**
     * Created on the first createChatRoom call and stopped in onDestroy, so it stays null if the
     * user never submits.
     */
    private RequestQueue requestQueue;

    /**
     * Expects a JSON object whose integer "result" is 1 on success, with "room_id" then present.
     * Any other result, a body that is not valid JSON, or a network error shows the same
     * unstable-connection toast and leaves the form open for another try.
     */
    private void createChatRoom(final String roomName){
        progressBar.setVisibility(View.VISIBLE);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest volleyRequest = new StringRequest
                (Request.Method.POST, "https://app.example/api/anonymous_create_chat_room.php", response -> {
                    Log.e("anonymous_create_chat", response);
                    // The bar is hidden before parsing, so every response path re-enables the
                    // finish button, even one that fails in the catch below.
                    progressBar.setVisibility(View.GONE);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws JSONException when "result" is missing or not numeric, and
                        // that case falls into the catch below.
                        int result = jsonObject.getInt("result");
                        if (result == 1){
                            String roomID = jsonObject.getString("room_id");

                            // Launch the new room as its owner, with one member
                            Intent intent = new Intent(AnonymousCreateChatRoomActivity.this, AnonymousChatRoomActivity.class);

                            intent.putExtra("room_id", roomID);
                            intent.putExtra("room_name", roomName);
                            intent.putExtra("room_owner", userSession.getUserId());
                            // The count starts at 1 because the creator is the only member of a
                            // room that was just created.
                            intent.putExtra("room_member_count", 1);
                            intent.putExtra("room_member_limit", Integer.parseInt(memberLimit));
                            // Forwards the guest id from the intent that opened this screen; it is
                            // null if that intent carried none.
                            intent.putExtra("my_guest_id", getIntent().getStringExtra("my_guest_id"));
                            intent.putExtra("enter_status", "created");

                            startActivity(intent);
                            // Closing the form means Back from the room does not return here with
                            // a stale name.
                            finish();
                        }
                        else {
                            Toast.makeText(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                    }
                },error -> {
                    progressBar.setVisibility(View.GONE);
                    // The bar is hidden here too, so after a network failure the finish button can
                    // send again.
                    Toast.makeText(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // key_owner and user_id both carry the same user id. The session key goes
                // alongside them for the server to check.
                params.put("key_owner", userSession.getUserId());
                params.put("session_key", userSession.getSessionKey());
                params.put("user_id", userSession.getUserId());
                params.put("room_name", roomName);
                params.put("room_member_limit", memberLimit);
                return params;
            }
        };

        requestQueue.add(volleyRequest);
    }

    private void initViews(){
        progressBar = findViewById(R.id.progressBar);
        memberLimitSpinner = findViewById(R.id.spinner);
        roomNameInput = findViewById(R.id.room_name_input);
        roomNameError = findViewById(R.id.room_name_input_error);
        finishButton = findViewById(R.id.actionBarFinish);

        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(this, R.array.member_limit_spinner, R.layout.spinner_item);

        // The dropdown rows reuse the closed spinner's item layout.
        adapter.setDropDownViewResource(R.layout.spinner_item);
        memberLimitSpinner.setAdapter(adapter);
        memberLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Maps spinner positions to limits: position 1 gives "5", position 2 gives "10",
                // and position 0 or any other gives "2". For example, picking the third entry
                // (position 2) sends "10".
                if (arg2 == 1){ memberLimit = "5"; }
                else if (arg2 == 2){ memberLimit = "10"; }
                else { memberLimit = "2"; }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        roomNameInput.addTextChangedListener(new TextWatcher() {
            // Only shows or hides the error text and never blocks submission; the finish button
            // checks again. Empty text hides the error, and 1 to 3 characters show the length
            // error. With 4 or more characters, a leading space or a character outside the allowed
            // set shows the invalid error. For example, "ab" gives the length error, " abc" is
            // invalid and "my.room_1" clears the error.
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0){
                    if (s.toString().length() >= 4){
                        String firstChar = String.valueOf(s.toString().charAt(0));
                        if (!firstChar.equals(" ")){
                            // Allows ASCII letters, digits, dot, underscore and space. The * also
                            // matches an empty string, but the length check above has already
                            // excluded that.
                            if (s.toString().matches("[A-Za-z0-9._ ]*")){
                                roomNameError.setVisibility(View.GONE);
                            }
                            else {
                                roomNameError.setVisibility(View.VISIBLE);
                                roomNameError.setText(getString(R.string.anonymous_input_room_name_invalid));
                            }
                        }
                        else {
                            roomNameError.setVisibility(View.VISIBLE);
                            roomNameError.setText(getString(R.string.anonymous_input_room_name_invalid));
                        }
                    }
                    else {
                        roomNameError.setVisibility(View.VISIBLE);
                        roomNameError.setText(getString(R.string.anonymous_input_room_name_length_error));
                    }
                }
                else {
                    roomNameError.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Taps are ignored while a create request is running. The request goes out only when the
        // name passes the same length, leading-space and character set rules as the watcher.
        finishButton.setOnClickListener(view -> {
            if (progressBar.getVisibility() != View.VISIBLE){
                if (roomNameInput.getText().toString().length() >= 4){
                    if (!roomNameInput.getText().toString().startsWith(" ")
                            && roomNameInput.getText().toString().matches("[A-Za-z0-9._ ]*")){
                        // The text is sent untrimmed, so trailing spaces are kept in the room
                        // name.
                        createChatRoom(roomNameInput.getText().toString());
                    }
                    else {
                        Toast.makeText(this, getString(R.string.anonymous_input_room_name_invalid), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, getString(R.string.anonymous_input_room_name_length_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Uses the dark style when the session's dark-mode flag is on. Otherwise it follows
     * AppCompat's default night mode, and only MODE_NIGHT_YES gives dark; follow-system or any
     * other mode gives the light style.
     */
    private void applyTheme(){
        SessionManager session = new SessionManager(this);
        if (session.isDarkModeEnabled()){
            setTheme(R.style.AppThemeNoActionBarDark);
        }
        else {
            int currentNightMode = AppCompatDelegate.getDefaultNightMode();
            switch (currentNightMode) {
                case AppCompatDelegate.MODE_NIGHT_YES:
                    setTheme(R.style.AppThemeNoActionBarDark);
                    break;

                default:
                    setTheme(R.style.AppThemeNoActionBar);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the views inflate with
        // it.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anonymous_create_chat_room);

        // Needed later by the request parameters and the owner id put into the intent.
        userSession = new SessionManager(this);

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(view -> {
            onBackPressed();
        });

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatch threads when the screen goes away; nothing is stopped if no
        // request was ever made.
        if (requestQueue != null) requestQueue.stop();
    }
}
