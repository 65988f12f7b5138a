/*
 * Shows one picture frame described by intent extras and lets the user buy it with coins. The
 * purchase is a signed Volley POST, and the response can update the coin count and mark the frame
 * as owned. Leaving by either back path returns the coin count, the purchased flag and the frame
 * id to the caller with RESULT_OK. The theme is chosen before super.onCreate, and initViews must
 * follow setContentView.
 */
package com.daltetec.sestyc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.services.RequestSigner;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SestycPictureFrameDetailActivity extends AppCompatActivity {

    TextView frameNameView;
    TextView frameCreatorView;
    TextView framePriceView;
    TextView purchaseButton;
    ImageView frameImage;
    ImageView frameImage2;
    ImageView actionBarBack;
    CircleImageView displayPicture;
    private String frameId;
    private String frameName;
    private String frameCreator;
    private String frameUrl;
    /**
     * Read from the extras. If the price extra is missing, it defaults to 0, so the affordability
     * check passes for any coin count of 0 or more.
     */
    private int framePrice;
    /**
     * Starts from the COIN_COUNT extra and is replaced by the server's current_coin after a
     * successful purchase. It is returned to the caller on back.
     */
    private int coinCount;
    SessionManager session;
    /**
     * Set from the extra and flipped to true on success. Together with coinCount it forms the
     * result sent back.
     */
    private boolean framePurchased = false;

    /**
     * Reads extras and looks up views in one step. It must run after setContentView, or every
     * findViewById returns null.
     */
    private void initViews() {
        session = new SessionManager(this);
        Intent intent = getIntent();
        frameId = intent.getStringExtra("PICTURE_FRAME_ID");
        frameName = intent.getStringExtra("PICTURE_FRAME_NAME");
        frameCreator = intent.getStringExtra("PICTURE_FRAME_CREATOR");
        frameUrl = intent.getStringExtra("PICTURE_FRAME_URL");
        framePrice = intent.getIntExtra("PICTURE_FRAME_PRICE", 0);
        coinCount = intent.getIntExtra("COIN_COUNT", 0);
        framePurchased = intent.getBooleanExtra("PICTURE_FRAME_PURCHASED", false);

        frameNameView = findViewById(R.id.pictureFrameName);
        frameCreatorView = findViewById(R.id.pictureFrameCreator);
        framePriceView = findViewById(R.id.pictureFramePrice);
        purchaseButton = findViewById(R.id.getPictureFrameButton);
        frameImage = findViewById(R.id.pictureFrame);
        frameImage2 = findViewById(R.id.pictureFrame2);
        displayPicture = findViewById(R.id.displayPicture);
        actionBarBack = findViewById(R.id.actionBarBack);
    }

    private void purchaseFrame() {
        final ProgressDialog dialogue = new ProgressDialog(this);
        dialogue.setMessage(getString(R.string.purchasing_picture_frame));
        // A non-cancelable dialog stays up until one of the two callbacks dismisses it, which
        // blocks further taps during the request.
        dialogue.setCancelable(false);
        dialogue.show();

        // Sending the purchase request
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.POST, "https://app.example/app/apis/android/shop/purchase_frame.php", response -> {
            dialogue.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(response);
                // Result 0 is the success branch. The server's coin balance replaces the local
                // one, and the button becomes a non-clickable "owned" label, so no repeat purchase
                // can be made from this screen.
                if (jsonObject.getInt("result") == 0) {
                    Toast.makeText(this, getString(R.string.frame_purchase_success), Toast.LENGTH_LONG).show();
                    coinCount = jsonObject.getInt("current_coin");
                    framePurchased = true;
                    purchaseButton.setText(getString(R.string.item_owned));
                    purchaseButton.setClickable(false);
                } else if (jsonObject.getInt("result") == 2) {
                    Toast.makeText(this, getString(R.string.frame_purchase_error_2), Toast.LENGTH_LONG).show();
                } else if (jsonObject.getInt("result") == 3) {
                    Toast.makeText(this, getString(R.string.frame_purchase_error_3), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.frame_purchase_error_1), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException jsonException) {
                // A malformed body or missing key is reported with the same message as an
                // unrecognized result.
                jsonException.printStackTrace();
                Toast.makeText(this, getString(R.string.frame_purchase_error_1), Toast.LENGTH_LONG).show();
            }
        }, error -> {
            dialogue.dismiss();
            Toast.makeText(this, getString(R.string.frame_purchase_error_1), Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();

                // Credentials
                data.put("key_owner", session.getUserId());
                data.put("session_key", session.getSessionKey());

                // Signature authentication
                String receiver_id = session.getUserId();
                String time_stamp = RequestSigner.currentTimeStamp();
                String signature = RequestSigner.sign(time_stamp, session.getSignatureKey(), session.getUserId());
                data.put("user_id", receiver_id);
                data.put("signature", signature);
                data.put("time_stamp", time_stamp);

                data.put("frame_id", frameId);

                return data;
            }
        });
    }

    private void applyTheme() {
        SessionManager session = new SessionManager(this);
        if (session.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK, even when nothing was bought, so the caller has to read
        // PICTURE_FRAME_PURCHASED. If there was no purchase, coinCount is returned as it arrived.
        Intent intent = new Intent();
        intent.putExtra("COIN_COUNT", coinCount);
        intent.putExtra("PICTURE_FRAME_PURCHASED", framePurchased);
        intent.putExtra("PICTURE_FRAME_ID", frameId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // applyTheme runs before super.onCreate so that the layout inflates with the chosen theme.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sestyc_picture_frame_detail);
        initViews();

        frameNameView.setText(frameName);
        frameCreatorView.setText(frameCreator);
        framePriceView.setText(String.valueOf(framePrice));
        // Both frame image views load the same frame file, named by frameUrl under the frame image
        // path.
        Picasso.with(this).load("https://app.example/app/display_picture_frame/" + frameUrl).into(frameImage2);
        Picasso.with(this).load("https://app.example/app/display_picture_frame/" + frameUrl).into(frameImage);
        // An empty profile-picture name shows the bundled default image instead of starting a
        // network load.
        if (session.getProfilePicture().length() > 0) {
            Picasso.with(this).load("https://app.example/app/display_picture/" + session.getProfilePicture()).into(displayPicture);
        } else {
            displayPicture.setImageResource(R.drawable.default_profile);
        }

        // An already-owned frame never gets a click listener, so the purchase path cannot start.
        if (framePurchased) {
            purchaseButton.setText(getString(R.string.item_owned));
            purchaseButton.setClickable(false);
        } else {
            purchaseButton.setOnClickListener(v -> {
                // The affordability check is local and inclusive. For example, price 50 with 50
                // coins starts the request, while price 50 with 40 coins only shows the
                // sticker_purchase_error_2 message.
                if (framePrice <= coinCount) {
                    purchaseFrame();
                } else {
                    Toast.makeText(this, getString(R.string.sticker_purchase_error_2), Toast.LENGTH_LONG).show();
                }
            });
        }

        actionBarBack.setOnClickListener(v -> {
            onBackPressed();
        });
    }
}
