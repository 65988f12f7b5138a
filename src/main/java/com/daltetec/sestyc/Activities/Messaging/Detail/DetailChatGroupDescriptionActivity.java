/*
 * Screen for writing a group description, with a live "length/512" counter under the input that
 * updates as the user types. onCreate themes the status bar, inflates the layout, wires back
 * navigation and finds the views before addDescriptionCounter attaches its watcher, because the
 * watcher writes to countLabel.
 */
package com.daltetec.sestyc.Activities.Messaging.Detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

public class DetailChatGroupDescriptionActivity extends androidx.appcompat.app.AppCompatActivity {

    private TextView createButton;
    private RelativeLayout createButtonContainer;
    private TextView countLabel;
    private EditText descriptionInput;

    private void onBackClicked(View view){
        onBackPressed();
    }

    private void addDescriptionCounter(){
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged receives the whole current text, so this is the total length and
                // not the size of the edit; typing "abc" shows "3/512". The label only reports the
                // number and does not itself stop input past 512.
                int length = s.length();
                countLabel.setText(length + "/512");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.applyTheme(this);

        setContentView(R.layout.activity_detail_chat_group_description);

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::onBackClicked);

        countLabel = findViewById(R.id.countLength);
        createButtonContainer = findViewById(R.id.createButtonContainer);
        createButton = findViewById(R.id.createButton);
        descriptionInput = findViewById(R.id.descriptionInput);

        // Must run after descriptionInput and countLabel are assigned, otherwise the watcher would
        // be attached to, and later write to, a null field.
        addDescriptionCounter();
    }
}
