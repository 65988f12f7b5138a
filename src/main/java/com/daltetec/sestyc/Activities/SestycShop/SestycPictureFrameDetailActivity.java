/*
 * Shows one picture frame described by intent extras, previews it around the user's own picture,
 * and lets the user buy it with coins. bindViews reads frame id, name, creator, image path, price,
 * coin balance and owned flag from the intent, and onCreate renders them. A purchase tap goes
 * through onPurchaseClicked, which either calls purchaseFrame or shows the top-up sheet. On a
 * success result purchaseFrame updates coinCount and purchased from the response, and
 * onBackPressed returns them with the frame id as RESULT_OK so the launching screen can update.
 * The top-up screen, started with request code 101, feeds a new balance back through
 * onActivityResult.
 */
package com.daltetec.sestyc.Activities.SestycShop;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ads.RewardedAdHelper;
import app.dialogs.ConfirmationSheet;
import app.util.CustomToast;
import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class SestycPictureFrameDetailActivity extends AppCompatActivity {
    UserPrefs sessionManager;
    ImageView backButton;

    CircleImageView displayPicture;
    ImageView frameImage;
    ImageView frameImage2;
    TextView nameText;
    TextView creatorText;
    TextView priceText;
    TextView coinText;

    RelativeLayout purchaseContainer;
    TextView purchaseButton;
    ProgressBar progressBar;

    /**
     * Starts from the COIN_COUNT extra, default 0; replaced by the purchase response or a
     * returning top-up, and returned on back.
     */
    private int coinCount;
    private String frameId;
    private String frameName;
    private String frameCreator;
    private String frameUrl;
    /**
     * Defaults to 0 when the extra is missing, which the code treats as a free frame.
     */
    private int framePrice;
    /**
     * Starts from the intent, becomes true after a successful purchase, and is returned in
     * onBackPressed.
     */
    private boolean purchased = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sestyc_picture_frame_detail);

        // Must run first: it both reads the extras and finds the views that every following line
        // uses.
        bindViews();

        coinText.setText(getString(R.string.my_coins) + ": " + String.valueOf(coinCount));
        nameText.setText(frameName);
        creatorText.setText(frameCreator);


        // A price of 0 or less shows the free label instead of a number.
        if (framePrice > 0) {
            priceText.setText(String.valueOf(framePrice));
        } else {
            priceText.setText(getString(R.string.sestyc_shop_free));
        }

        // Both frame views load the same image, built from a fixed base path plus the frameUrl
        // extra.
        ImageLoader.with(this)
                .setUrl("https://cdn.example/main/display-picture-frame/" + frameUrl)
                .into(frameImage2);

        ImageLoader.with(this)
                .setUrl("https://cdn.example/main/display-picture-frame/" + frameUrl)
                .into(frameImage);

        // An empty stored picture name falls back to the bundled default profile image.
        if (sessionManager.getDisplayPicture().length() > 0) {
            ImageLoader.with(this)
                    .setUrl("https://cdn.example/main/display-picture/" + sessionManager.getDisplayPicture())
                    .into(displayPicture);
        } else {
            displayPicture.setImageResource(R.drawable.default_profile);
        }

        // An owned frame gets the owned label, a theme-dependent background and a non-clickable
        // button, the same styling purchaseFrame applies after a successful purchase.
        if (purchased) {
            purchaseButton.setText(getString(R.string.item_owned));
            if (sessionManager.isDarkMode()) {
                purchaseContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_gray_hard_radius_50dp));
            } else {
                purchaseContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_50dp));
            }
            purchaseButton.setClickable(false);
        } else {
            // not purchased
            purchaseButton.setOnClickListener(this::onPurchaseClicked);
        }

        backButton.setOnClickListener(this::onBackClicked);
    }

    private void bindViews() {
        sessionManager = new UserPrefs(getApplicationContext());
        Intent intent = getIntent();
        frameId = intent.getStringExtra("PICTURE_FRAME_ID");
        frameName = intent.getStringExtra("PICTURE_FRAME_NAME");
        frameCreator = intent.getStringExtra("PICTURE_FRAME_CREATOR");
        frameUrl = intent.getStringExtra("PICTURE_FRAME_URL");
        framePrice = intent.getIntExtra("PICTURE_FRAME_PRICE", 0);
        coinCount = intent.getIntExtra("COIN_COUNT", 0);
        purchased = intent.getBooleanExtra("PICTURE_FRAME_PURCHASED", false);

        nameText = findViewById(R.id.pictureFrameName);
        creatorText = findViewById(R.id.pictureFrameCreator);
        priceText = findViewById(R.id.pictureFramePrice);
        coinText = findViewById(R.id.displayCoin);
        purchaseButton = findViewById(R.id.getPictureFrameButton);
        purchaseContainer = findViewById(R.id.getPictureFrameButtonContainer);
        progressBar = findViewById(R.id.getPictureFrameButtonProgressBar);
        frameImage = findViewById(R.id.pictureFrame);
        frameImage2 = findViewById(R.id.pictureFrame2);
        displayPicture = findViewById(R.id.displayPicture);
        backButton = findViewById(R.id.actionBarBack);
    }

    /**
     * With price 100 and 60 coins the dialog is shown; with 150 coins, or with price 0 at any
     * balance, the request is sent. The server can still answer with result 2, which shows the
     * same dialog.
     */
    private void onPurchaseClicked(View view) {
        if (framePrice > 0) {
            if (framePrice <= coinCount) {
                purchaseFrame();
            } else {
                showNotEnoughCoinDialog();
            }
        } else {
            purchaseFrame();
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void showNotEnoughCoinDialog() {
        // Message and title embed HTML bold and font tags around the price and the current
        // balance.
        String message = getString(R.string.bs_message1_not_enough_coin) + " <b>" + String.valueOf(framePrice) + " " + getString(R.string.coins) + "</b>. " + getString(R.string.bs_message2_not_enough_coin_frame);
        String title = getString(R.string.bs_title_not_enough_coin) + " <font color= #2E80EB >" + String.valueOf(coinCount) + "</font>.";
        ConfirmationSheet.create(getApplicationContext(), message)
                .setTitle(true, title)
                .setPositiveText(getString(R.string.top_up))
                .setCancelTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_blue))
                .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_transparent_border_blue_radius_50dp))
                .setListener(new ConfirmationSheet.ConfirmationListener() {
                    @Override
                    public void onConfirmed() {
                        // Confirming opens top-up with the current balance under request code 101,
                        // which onActivityResult handles.
                        Intent intent = new Intent(getApplicationContext(), SestycCoinTopupActivity.class);
                        intent.putExtra(SestycCoinTopupActivity.COIN_COUNT_KEY, coinCount);
                        startActivityForResult(intent, 101);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    }

                    @Override
                    public void onCanceled() {

                    }
                })
                .show(getSupportFragmentManager());
    }

    private void purchaseFrame() {
        // The dialog cannot be cancelled by the user, so it stays up, blocking further taps, until
        // one of the two callbacks dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.purchasing_picture_frame));
        progressDialog.setCancelable(false);
        progressDialog.show();

        JsonRequestBuilder
                .create(getApplicationContext())
                .setUrl("https://api.example/apis/global/shop/purchase_frame.php")
                .addParam("frame_id", frameId)
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Result 0 is success, 2 reopens the not-enough-coin dialog, 3 shows
                            // its own error message, and any other value shows the generic error.
                            if (jsonObject.getInt("result") == 0) {
                                CustomToast
                                        .make(getApplicationContext())
                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                        .setMessage(getString(R.string.sticker_purchase_success))
                                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                                        .withGravity(Gravity.TOP)
                                        .show();

                                // The balance is taken from the server's current_coin value, not
                                // computed locally from the price.
                                coinCount = jsonObject.getInt("current_coin");
                                coinText.setText(getString(R.string.my_coins) + ": " + String.valueOf(coinCount));
                                // Set so that onBackPressed reports the purchase to the launching
                                // screen.
                                purchased = true;
                                purchaseButton.setText(getString(R.string.item_owned));
                                if (sessionManager.isDarkMode()) {
                                    purchaseContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_gray_hard_radius_50dp));
                                } else {
                                    purchaseContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_50dp));
                                }
                                purchaseButton.setClickable(false);
                            } else if (jsonObject.getInt("result") == 2) {
                                showNotEnoughCoinDialog();
                            } else if (jsonObject.getInt("result") == 3) {
                                CustomToast2.makeToast(
                                        getApplicationContext(),
                                        getString(R.string.frame_purchase_error_3),
                                        1).show();
                            } else {
                                CustomToast2.makeToast(
                                        getApplicationContext(),
                                        getString(R.string.frame_purchase_error_1),
                                        1).show();
                            }
                        } catch (JSONException e) {
                            // A missing current_coin after result 0 also lands here, after the
                            // success toast was already shown, leaving purchased false.
                            e.printStackTrace();
                            CustomToast2.makeToast(
                                    getApplicationContext(),
                                    getString(R.string.frame_purchase_error_1),
                                    1).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A network failure only closes the dialog and shows the generic error;
                        // coinCount and purchased are unchanged.
                        progressDialog.dismiss();
                        CustomToast2.makeToast(
                                getApplicationContext(),
                                getString(R.string.frame_purchase_error_1),
                                1).show();
                    }
                })
                .send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) { // request code from purchase coin topup
            if (resultCode == RESULT_OK && data != null) {
                // The current count is the default, so a result without the extra leaves the
                // balance unchanged.
                coinCount = data.getIntExtra(SestycCoinTopupActivity.COIN_COUNT_KEY, coinCount);
                coinText.setText(getString(R.string.my_coins) + ": " + String.valueOf(coinCount));
            }
        }
    }

    /**
     * A granted reward runs the same purchaseFrame request; a loaded ad makes the purchase button
     * clickable and fully opaque and hides its progress bar.
     */
    RewardedAdHelper.RewardedCallback adListener = new RewardedAdHelper.RewardedCallback() {
        @Override
        public void onRewardGranted() {
            purchaseFrame();
        }

        @Override
        public void onAdLoaded() {
            purchaseButton.setClickable(true);
            purchaseContainer.setAlpha((float) 1);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAdClosed() {
        }
    };

    /**
     * super is not called; the result intent is set and finish is called directly, so every back
     * press hands the caller the current balance, owned flag and frame id with RESULT_OK.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("COIN_COUNT", coinCount);
        intent.putExtra("PICTURE_FRAME_PURCHASED", purchased);
        intent.putExtra("PICTURE_FRAME_ID", frameId);
        setResult(RESULT_OK, intent);
        finish();
    }
}
