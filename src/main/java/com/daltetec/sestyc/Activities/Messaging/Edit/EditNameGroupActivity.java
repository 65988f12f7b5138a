/*
 * Lets the user rename a group and save it on the server, using the group id, name and description
 * passed as intent extras. onCreate prefills the input and the counter, then attaches a watcher.
 * Each edit updates the counter and calls updateCreateButton, which enables saving only while the
 * text differs from the stored name. saveName posts the id, the new name and the unchanged
 * description to the group update endpoint. On success, if a group chat room is open, it also
 * updates that room's static name and the local chat database before closing the screen.
 */
package com.daltetec.sestyc.Activities.Messaging.Edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.util.ChatDatabaseHelper;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNameGroupActivity extends AppCompatActivity {

    ImageView backButton;
    private TextView createButton;
    private RelativeLayout createButtonContainer;
    private TextView countLength;
    private ProgressBar progressBar;
    private EditText nameInput;

    /**
     * Filled from the intent extras in onCreate. groupDescription is only passed back to the
     * endpoint so the description is sent along unchanged, and groupName is the baseline for
     * enabling the save button.
     */
    String groupName, groupId, groupDescription;
    UserPrefs userSession;

    // Saving is only possible while the text differs from the stored name
    private void updateCreateButton(String value) {
        // equals is called on groupName, so the groupName extra must be present. Typing the
        // original name back disables saving.
        if (!groupName.equals(value)) {
            createButton.setEnabled(true);
            createButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue_radius_20dp));
            // The only place the click handler is set, so a tap before any differing edit does
            // nothing. Repeated calls set the same handler again.
            createButton.setOnClickListener(this::onCreateClicked);
        } else {
            createButton.setEnabled(false);
            // The disabled look is gray in dark mode and soft blue otherwise.
            if (userSession.isDarkMode()) {
                createButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_gray_hard_radius_20dp));
            } else {
                createButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_20dp));
            }
        }
    }

    private void onCreateClicked(View view) {
        saveName();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void saveName() {
        // Locks the button before sending so one save request goes out per tap. It stays locked
        // after a failed save until the next edit runs updateCreateButton.
        progressBar.setVisibility(View.VISIBLE);
        createButton.setEnabled(false);
        if (userSession.isDarkMode()) {
            createButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_gray_hard_radius_20dp));
        } else {
            createButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_20dp));
        }

        // The same endpoint as the description editor. Here the name is the user's input, and the
        // description is the extra passed in.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/android/group/update_group_data_script.php")
                .addParam("group_id", groupId)
                .addParam("group_name", nameInput.getText().toString())
                .addParam("group_description", groupDescription)
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int success = jsonObject.getInt("success");
                            // Only success equal to 1 is treated as saved. Any other value shows
                            // the failure toast and keeps the screen open.
                            if (success==1) {
                                // The open chat room's static name and the locally stored display
                                // name are updated only when ChatRoomActivityGroup.activeActivity
                                // is not null. With no room open, neither is changed here.
                                if (ChatRoomActivityGroup.activeActivity != null) {
                                    ChatRoomActivityGroup.groupName = nameInput.getText().toString();
                                    new ChatDatabaseHelper(getApplicationContext()).updateChatRoomDisplayName(groupId, nameInput.getText().toString());
                                }
                                CustomToast2.makeToast(getApplicationContext(), getString(R.string.saved_change), Toast.LENGTH_LONG).show();
                                onBackPressed();
                            } else {
                                CustomToast2.makeToast(getApplicationContext(), getString(R.string.unable_to_save_change), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(getApplicationContext(), getString(R.string.unable_to_save_change), Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Network or HTTP failure hides the spinner and shows the failure toast,
                        // leaving the button disabled.
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(getApplicationContext(), getString(R.string.unable_to_save_change), Toast.LENGTH_LONG).show();
                    }
                })
                .send();
    }

    private void watchNameInput() {
        nameInput.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                // The counter shows length over 60; typing "Team" shows 4/60.
                countLength.setText(length + "/60");
                updateCreateButton(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_edit_name_group);

        userSession = new UserPrefs(getApplicationContext());

        groupName = getIntent().getStringExtra("groupName");
        groupId = getIntent().getStringExtra("groupId");
        groupDescription = getIntent().getStringExtra("groupDescription");

        nameInput = findViewById(R.id.nameInput);
        createButton = findViewById(R.id.createButton);
        backButton = findViewById(R.id.actionBarBack);
        createButtonContainer = findViewById(R.id.createButtonContainer);
        progressBar = findViewById(R.id.progressBar);
        countLength = findViewById(R.id.countLength);

        // The input is filled before watchNameInput runs, so the prefill does not trigger
        // updateCreateButton.
        if (!groupName.equals("")) {
            nameInput.setText(groupName);
        }
        // groupName's length equals the prefilled input's length, so a 12-character name shows
        // 12/60.
        countLength.setText(groupName.length() + "/60");

        backButton.setOnClickListener(this::onBackClicked);
        watchNameInput();
    }
}
