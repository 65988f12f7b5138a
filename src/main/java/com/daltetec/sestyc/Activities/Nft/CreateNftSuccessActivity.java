/*
 * Shows the outcome of an NFT creation attempt, filling its text from intent extras and the
 * signed-in user's display name. The main title extra decides the outcome. If it equals the
 * localized success title, the success icon is shown and back closes with RESULT_OK; otherwise a
 * failure icon is shown and back simply closes. The check button opens the user's NFT profile, and
 * when that screen returns RESULT_OK this one also closes with RESULT_OK, so the caller learns of
 * it.
 */
package com.daltetec.sestyc.Activities.Nft;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.daltetec.sestyc.R;

public class CreateNftSuccessActivity extends androidx.appcompat.app.AppCompatActivity {
    private TextView titleView;
    private TextView dateView;
    private TextView descriptionView;
    private TextView creatorView;
    private ImageView backButton;
    private TextView mainTitleView;
    private TextView mainMessageView;
    private ImageView successIcon;
    private TextView checkButton;

    private UserPrefs userSession;
    private String mainTitle;
    private String mainMessage;

    private String nftTimestamp;
    private String nftTitle;
    private String nftDescription;


    /**
     * Opens the signed-in user's profile with request code 301, which onActivityResult matches.
     * The zero transition durations switch screens without animation.
     */
    private void openOwnerProfile(View view) {
        Intent intent = new Intent(this, NftProfileActivity.class);
        intent.putExtra("OWNER_ID", userSession.getUserId());
        intent.putExtra("OWNER_USER_NAME", userSession.getUserName());
        intent.putExtra("OWNER_DISPLAY_PICTURE", userSession.getDisplayPicture());
        startActivityForResult(intent, 301);
        overridePendingTransition(0, 0);
    }

    /**
     * Set as the back handler only on success, so the caller receives RESULT_OK before this
     * activity closes.
     */
    private void closeWithSuccess(View view) {
        setResult(RESULT_OK);
        onBackPressed();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void setupStatusView() {
        // Success is detected by text equality with the localized title, so mainTitle must be
        // non-null and the caller must pass exactly that string. Any other value takes the failure
        // branch.
        if (mainTitle.equals(getString(R.string.create_nft_success_title))) {
            successIcon.setImageResource(R.drawable.success_alert);
            backButton.setOnClickListener(this::closeWithSuccess);

        } else {

            successIcon.setImageResource(R.drawable.ui_nft_failed);
            backButton.setOnClickListener(this::onBackClicked);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards a successful profile result up the stack. Other request codes or results leave
        // this screen open.
        if (requestCode == 301 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_nft_success);

        nftTimestamp = getIntent().getStringExtra("NFT_TIMESTAMP");
        nftTitle = getIntent().getStringExtra("NFT_TITLE");
        nftDescription = getIntent().getStringExtra("NFT_DESCRIPTION");

        mainTitle = getIntent().getStringExtra("NFT_MAIN_TITLE");
        mainMessage = getIntent().getStringExtra("NFT_MAIN_MESSAGE");

        titleView = findViewById(R.id.titleNft);
        dateView = findViewById(R.id.dateNft);
        descriptionView = findViewById(R.id.descriptionNft);
        creatorView = findViewById(R.id.creatorNft);
        backButton = findViewById(R.id.actionBarBack);
        mainTitleView = findViewById(R.id.title);
        mainMessageView = findViewById(R.id.description);
        checkButton = findViewById(R.id.checkButton);
        successIcon = findViewById(R.id.success_icon);

        // Created before the creator view is filled, because its display name is read a few lines
        // below.
        userSession = new UserPrefs(getApplicationContext());

        titleView.setText(nftTitle);
        dateView.setText(nftTimestamp);
        descriptionView.setText(nftDescription);
        creatorView.setText(userSession.getDisplayName());

        mainTitleView.setText(mainTitle);
        mainMessageView.setText(mainMessage);

        setupStatusView();
        checkButton.setOnClickListener(this::openOwnerProfile);

    }
}
