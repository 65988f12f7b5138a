/*
 * Lets the user rewrite a group's description and save it on the server; the group id, name and
 * current description come in as intent extras. onCreate fills the input and the character
 * counter, then attaches a text watcher. Each edit updates the counter and calls
 * updateCreateButton, which enables the save button only while the text differs from the stored
 * description. A tap runs saveDescription, which locks the button and posts the id, the unchanged
 * name and the new text to the group update endpoint. A reply whose success is 1 stores the new
 * text and closes the screen.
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

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EditDescriptionGroupActivity extends AppCompatActivity {

    ImageView backButton;
    private TextView createButton;
    private RelativeLayout createButtonContainer;
    private TextView countLength;
    private ProgressBar progressBar;
    private EditText descriptionInput;

    /**
     * Read from the intent extras in onCreate. The endpoint takes the name and the description
     * together, so groupName is sent back as it was, and groupDescription is the baseline the
     * input is compared with.
     */
    String groupName, groupId, groupDescription;

    UserPrefs userSession;

    // Saving is only possible while the text differs from the stored description
    private void updateCreateButton(String value) {
        // equals is called on groupDescription, so the groupDescription extra must be present.
        // Typing the text back to the original disables saving again.
        if (!groupDescription.equals(value)) {
            createButton.setEnabled(true);
            createButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue_radius_20dp));
            // The click handler is attached only here, so the button has no handler until the
            // first edit that makes the text differ. Later edits set the same handler again.
            createButton.setOnClickListener(this::onCreateClicked);
        } else {
            createButton.setEnabled(false);
            // The disabled look depends on the theme: gray in dark mode, soft blue otherwise.
            if (userSession.isDarkMode()) {
                createButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_gray_hard_radius_20dp));
            } else {
                createButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_20dp));
            }
        }
    }

    private void onCreateClicked(View view) {
        saveDescription();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void saveDescription() {
        // The button is disabled before the request so a second tap cannot send the same save
        // twice. Nothing here re-enables it, so after a failure only a new edit does.
        progressBar.setVisibility(View.VISIBLE);
        createButton.setEnabled(false);
        if (userSession.isDarkMode()) {
            createButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_gray_hard_radius_20dp));
        } else {
            createButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_20dp));
        }

        // Only group_description carries user input. The id and the name are the extras read in
        // onCreate.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/android/group/update_group_data_script.php")
                .addParam("group_id", groupId)
                .addParam("group_name", groupName)
                .addParam("group_description", descriptionInput.getText().toString())
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int success = jsonObject.getInt("success");
                            // Only success equal to 1 counts as saved. Any other number keeps the
                            // screen open with a failure toast. A reply that is not JSON, or has
                            // no success key, makes the parser or getInt throw into the catch,
                            // which only prints the stack trace.
                            if (success==1) {
                                // Stores the saved text as the new baseline before the screen
                                // closes.
                                groupDescription = descriptionInput.getText().toString();
                                CustomToast2.makeToast(getApplicationContext(), getString(R.string.saved_change), Toast.LENGTH_LONG).show();
                                onBackPressed();
                            } else {
                                CustomToast2.makeToast(getApplicationContext(), getString(R.string.unable_to_save_change), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Network or HTTP failures end here: the spinner is hidden and a failure
                        // toast shown, while the button stays disabled as saveDescription left it.
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(getApplicationContext(), getString(R.string.unable_to_save_change), Toast.LENGTH_LONG).show();
                    }
                })
                .send();
    }

    private void watchDescriptionInput() {
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length over 512. For example, after typing "Hello"
                // it reads 5/512.
                int length = s.length();
                countLength.setText(length + "/512");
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
        setContentView(R.layout.activity_edit_description_group);

        userSession = new UserPrefs(getApplicationContext());

        groupName = getIntent().getStringExtra("groupName");
        groupId = getIntent().getStringExtra("groupId");
        groupDescription = getIntent().getStringExtra("groupDescription");

        descriptionInput = findViewById(R.id.descriptionInput);
        createButton = findViewById(R.id.createButton);
        backButton = findViewById(R.id.actionBarBack);
        createButtonContainer = findViewById(R.id.createButtonContainer);
        progressBar = findViewById(R.id.progressBar);
        countLength = findViewById(R.id.countLength);

        // setText runs before watchDescriptionInput attaches the watcher, so filling in the stored
        // text neither calls updateCreateButton nor attaches the click handler. An empty
        // description leaves the input empty.
        if (!groupDescription.equals("")) {
            descriptionInput.setText(groupDescription);
        }
        // Counts the prefilled text; a 40-character description shows 40/512.
        countLength.setText(descriptionInput.length() + "/512");

        backButton.setOnClickListener(this::onBackClicked);
        watchDescriptionInput();
    }
}
