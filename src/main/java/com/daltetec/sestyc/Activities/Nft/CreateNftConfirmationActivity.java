/*
 * Shows the post image, title and description carried from the previous screen. After the user
 * agrees in a bottom sheet, it sends the create request to the server. Every outcome (success,
 * refusal, malformed reply or network error) opens the same result screen with request code 201;
 * only the main title and message extras differ. An OK result from that screen is passed back as
 * OK so the caller closes too. The progress bar's visibility serves as the busy flag that blocks
 * back navigation and repeated submits.
 */
package com.daltetec.sestyc.Activities.Nft;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.dialogs.ConfirmationSheet;
import app.util.DeeplinkRouter;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNftConfirmationActivity extends AppCompatActivity {
    /**
     * timestamp is fixed once in onCreate as the device's current date. It is sent to the result
     * screen, not to the server.
     */
    private String postId, nftTitle, nftDescription, timestamp;

    private TextView createButton;
    private UserPrefs session;

    private ProgressBar progressBar;

    private void createNft() {
        // The button is disabled and relabeled so no second request starts while this one runs.
        progressBar.setVisibility(View.VISIBLE);
        createButton.setText(getString(R.string.creating_nft));
        createButton.setEnabled(false);

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/apis/android/nft/create_nft.php")
                .addParam("post_id", postId)
                .addParam("nft_title", nftTitle)
                .addParam("nft_description", nftDescription)
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // The button is restored before the reply is parsed, so it is usable again
                        // whatever the outcome.
                        progressBar.setVisibility(View.GONE);
                        createButton.setText(getString(R.string.create_nft));
                        createButton.setEnabled(true);
                        try {
                            JSONObject serverResponse = new JSONObject(response);
                            // A result of 1 gets the success texts. Any other value falls through
                            // to the failure texts.
                            if (serverResponse.getInt("result") == 1) {
                                startActivityForResult(new Intent(getApplicationContext(), CreateNftSuccessActivity.class)
                                        .putExtra("NFT_DESCRIPTION", nftDescription)
                                        .putExtra("NFT_TITLE", nftTitle)
                                        .putExtra("NFT_MAIN_TITLE", getString(R.string.create_nft_success_title))
                                        .putExtra("NFT_MAIN_MESSAGE", getString(R.string.create_nft_success_description))
                                        .putExtra("NFT_TIMESTAMP", timestamp), 201);
                                overridePendingTransition(0, 0);

                            } else {
                                startActivityForResult(new Intent(getApplicationContext(), CreateNftSuccessActivity.class)
                                        .putExtra("NFT_DESCRIPTION", nftDescription)
                                        .putExtra("NFT_TITLE", nftTitle)
                                        .putExtra("NFT_TIMESTAMP", timestamp)
                                 .putExtra("NFT_MAIN_TITLE", getString( R.string.create_nft_failed))
                                .putExtra("NFT_MAIN_MESSAGE", getString(R.string.create_nft_failed_message)),201);
                                overridePendingTransition(0, 0);
                            }


                        } catch (JSONException exception) {
                            exception.printStackTrace();
                            // A reply that cannot be parsed is treated the same as a server
                            // refusal.
                            startActivityForResult(new Intent(getApplicationContext(), CreateNftSuccessActivity.class)
                                    .putExtra("NFT_DESCRIPTION", nftDescription)
                                    .putExtra("NFT_TITLE", nftTitle)
                                    .putExtra("NFT_TIMESTAMP", timestamp)
                                    .putExtra("NFT_MAIN_TITLE", getString( R.string.create_nft_failed))
                                    .putExtra("NFT_MAIN_MESSAGE", getString(R.string.create_nft_failed_message)),201);
                            overridePendingTransition(0, 0);

                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A network error also opens the failure screen, and only then resets the
                        // progress bar and button.
                        startActivityForResult(new Intent(getApplicationContext(), CreateNftSuccessActivity.class)
                                .putExtra("NFT_DESCRIPTION", nftDescription)
                                .putExtra("NFT_TITLE", nftTitle)
                                .putExtra("NFT_TIMESTAMP", timestamp)
                                .putExtra("NFT_MAIN_TITLE", getString( R.string.create_nft_failed))
                                .putExtra("NFT_MAIN_MESSAGE", getString(R.string.create_nft_failed_message)),201);
                        overridePendingTransition(0, 0);

                        progressBar.setVisibility(View.GONE);
                        createButton.setText(getString(R.string.create_nft));
                        createButton.setEnabled(true);
                    }
                }).send();
    }

    private void onCreateClick(View view) {
        showConfirmDialog();
    }

    private void onBackClick(View view) {
        // The toolbar back button is ignored while a request is running.
        if (progressBar.getVisibility() != View.VISIBLE) {
            onBackPressed();
        }
    }

    private void onTosClick(View view) {
        Context context = getApplicationContext();

        // Every language opens the same terms page
        getString(R.string.lang).equals("eng");
        // The terms link opens through the deeplink router with the application context.
        DeeplinkRouter.openDeeplink(context, "https://app.example/tos");
    }

    private void showConfirmDialog() {

        // The create button only opens this sheet; the request is sent only after confirming.
        ConfirmationSheet.create(getApplicationContext(), getString(R.string.create_nft_new_confirm_description))
                .setPositiveText(getString(R.string.create_nft_positive_button))
                .setCancelText(getString(R.string.text_no))
                .setListener(new ConfirmationSheet.ConfirmationListener() {
                    @Override
                    public void onConfirmed() {
                        // Guards against starting a second request if the sheet is confirmed while
                        // one is already running.
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            createNft();

                        }
                    }

                    @Override
                    public void onCanceled() {
                        // Declining the sheet leaves the screen, not just the sheet.
                        onBackPressed();
                    }
                }).show(getSupportFragmentManager());

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 201 && resultCode == RESULT_OK) {
            // Setting OK before going back lets CreateNftActivity's check for request 101 see OK
            // and close in turn.
            setResult(RESULT_OK);
            onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_nft_confirmation);

        session = new UserPrefs(getApplicationContext());
        ImageView backButton = findViewById(R.id.actionBarBack);

        postId = getIntent().getStringExtra("POST_ID");
        String postPicture = getIntent().getStringExtra("POST_PICTURE");
        nftTitle = getIntent().getStringExtra("NFT_TITLE");
        nftDescription = getIntent().getStringExtra("NFT_DESCRIPTION");


        ImageView displayImage = findViewById(R.id.displayImage);
        TextView title = findViewById(R.id.title);
        TextView description = findViewById(R.id.description);
        createButton = findViewById(R.id.createButton);
        progressBar = findViewById(R.id.progressBar);

        ImageLoader.with(this).setUrl(postPicture)
                .setPlaceholder(R.drawable.loading_image)
                .into(displayImage);

        // Both extras must be present, since length() is called on them. Empty values are shown as
        // "-".
        title.setText(nftTitle.length() > 0 ? nftTitle : "-");
        description.setText(nftDescription.length() > 0 ? nftDescription : "-");

        createButton.setOnClickListener(v -> onCreateClick(v));
        backButton.setOnClickListener(v -> onBackClick(v));

        Calendar calendar = Calendar.getInstance();
        // The month name is abbreviated in the default locale, for example "05 Mar" followed by
        // the four-digit year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        timestamp = dateFormat.format(calendar.getTime());

        TextView tosButton = findViewById(R.id.tosButton);
        tosButton.setOnClickListener(v -> onTosClick(v));
    }
}
