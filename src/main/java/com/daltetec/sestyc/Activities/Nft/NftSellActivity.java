/*
 * Lets the user put an NFT up for sale at a price inside a range the server gives. onCreate reads
 * the nft id and title from the intent, calls init to fetch the allowed minimum and maximum, and
 * attaches a TextWatcher that checks the typed price against those two fields and enables or
 * disables the sell button. A click passes the raw text to sellNft, which posts it and reports the
 * outcome in a NotificationSheet; after a successful sale, dismissing the sheet closes the screen.
 */
package com.daltetec.sestyc.Activities.Nft;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialogs.NotificationSheet;
import app.intents.NftUtil;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class NftSellActivity extends androidx.appcompat.app.AppCompatActivity {
    private RelativeLayout loadingContainer;
    private LinearLayout mainContainer;
    private ProgressBar sellProgressBar;

    private String nftId;
    /**
     * Lower bound from sell_nft_init; it is 0 until that response arrives.
     */
    private int minPrice;
    /**
     * Upper bound from sell_nft_init. Until it arrives it is 0, so any typed price above 0 is
     * flagged as too high, for example 5 > 0.
     */
    private int maxPrice = 0;
    private EditText priceInput;
    private TextView messageView;
    private TextInputLayout priceInputLayout;
    private final UserPrefs session = new UserPrefs(this);

    /**
     * Shows the loading container and asks the server whether this NFT can be sold and within
     * which range; the container is hidden again on success and on error alike.
     */
    private void init() {
        loadingContainer.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/android/nft/sell_nft_init.php")
                .addParam("nft_id", nftId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        loadingContainer.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only can_sell equal to 1 reveals the form and sets the bounds; any
                            // other value leaves both bounds at 0 and does not change the form's
                            // visibility here.
                            if (object.getInt("can_sell") == 1) {
                                mainContainer.setVisibility(View.VISIBLE);
                                minPrice = object.getInt("min_price");
                                maxPrice = object.getInt("max_price");

                                String formattedMinPrice = NftUtil.formatPrice(getApplicationContext(), minPrice);
                                String formattedMaxPrice = NftUtil.formatPrice(getApplicationContext(), maxPrice);

                                // The English text is set first and replaced when the lang
                                // resource is "id", so every other language shows the English
                                // wording.
                                String message = "Set NFT price between " + formattedMinPrice + " up to " + formattedMaxPrice + ".";
                                messageView.setText(message);
                                if (getString(R.string.lang).equals("id")) {
                                    message = "Atur harga NFT mulai dari " + formattedMinPrice + " sampai dengan " + formattedMaxPrice + ".";
                                    messageView.setText(message);
                                }
                                priceInput.setHint(NftUtil.formatPrice(getApplicationContext(), minPrice));
                                // Once the watcher is attached, this prefill runs
                                // afterTextChanged; with a minimum of 100 and a maximum of 5000,
                                // "100" passes both checks and enables the button.
                                priceInput.setText(String.valueOf(minPrice));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        loadingContainer.setVisibility(View.GONE);
                    }
                })
                .send();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The text is sent as typed. The range check lives in the watcher, which disables the button
     * for out-of-range input.
     */
    private void onSellClicked(View view) {
        sellNft(priceInput.getText().toString());
    }

    private void sellNft(String price) {
        // A visible progress bar marks a sale request in flight, so extra taps return here instead
        // of posting a second sale.
        if (sellProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        sellProgressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/android/nft/sell_nft.php")
                .addParam("nft_id", nftId)
                .addParam("price", price)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        sellProgressBar.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only a result of 1 counts as success; the sheet's dismiss listener
                            // then leaves the screen.
                            if (object.getInt("result") == 1) {
                                NotificationSheet.create()
                                        .setImageResId(R.drawable.ui_nft_review)
                                        .setTitle(getString(R.string.sell_nft_success))
                                        .setMessage(getString(R.string.sell_nft_success_message))
                                        .setDismissListener(new NotificationSheet.DismissListener() {
                                            @Override
                                            public void onDismissed() {
                                                onBackPressed();
                                            }
                                        })
                                        .showSafely(getSupportFragmentManager());
                            } else {
                                // Any other result shows the same failure sheet with the
                                // unstable-connection message that a parse failure or a network
                                // error also shows, and the screen stays open for another try.
                                NotificationSheet.create()
                                        .setImageResId(R.drawable.ui_nft_failed)
                                        .setTitle(getString(R.string.sell_nft_failed))
                                        .setMessage(getString(R.string.unstable_connection))
                                        .showSafely(getSupportFragmentManager());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            NotificationSheet.create()
                                    .setImageResId(R.drawable.ui_nft_failed)
                                    .setTitle(getString(R.string.sell_nft_failed))
                                    .setMessage(getString(R.string.unstable_connection))
                                    .showSafely(getSupportFragmentManager());
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        sellProgressBar.setVisibility(View.GONE);
                        NotificationSheet.create()
                                .setImageResId(R.drawable.ui_nft_failed)
                                .setTitle(getString(R.string.sell_nft_failed))
                                .setMessage(getString(R.string.unstable_connection))
                                .showSafely(getSupportFragmentManager());
                    }
                })
                .send();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nft_sell);

        nftId = getIntent().getStringExtra("nft_id");

        TextView nftTitle = findViewById(R.id.nftTitle);
        nftTitle.setText(getIntent().getStringExtra("nft_title"));

        loadingContainer = findViewById(R.id.loadingContainer);
        mainContainer = findViewById(R.id.mainContainer);

        messageView = findViewById(R.id.message);

        priceInput = findViewById(R.id.priceInput);
        priceInputLayout = findViewById(R.id.priceInputLayout);
        sellProgressBar = findViewById(R.id.sellProgressBar);
        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::onBackClicked);

        init();

        TextView sellButton = findViewById(R.id.sellButton);
        RelativeLayout sellButtonContainer = findViewById(R.id.sellButtonContainer);

        sellButton.setOnClickListener(this::onSellClicked);

        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                if (text.length() > 0) {
                    // At most 18 digits keeps parseLong within long range, so a price up to the
                    // int maxPrice is compared exactly. Longer input counts as too high.
                    long price = text.length() < 19 ? Long.parseLong(text) : Long.MAX_VALUE;
                    // The int bounds are widened to long for these checks. With a minimum of 100
                    // and a maximum of 5000: 50 gives the too-low error, 6000 gives the too-high
                    // error, and 2500 clears the error and enables the button.
                    if (price < minPrice) {
                        priceInputLayout.setErrorEnabled(true);
                        priceInputLayout.setError(getString(R.string.sell_nft_price_too_low));
                        // Each rejecting branch applies the same disabled look: half alpha, a
                        // disabled button and a grey background; the accepting branch restores
                        // full alpha and the blue background.
                        sellButton.setAlpha(0.5f);
                        sellButton.setEnabled(false);
                        sellButtonContainer.setBackgroundResource(R.drawable.background_gray_radius_20dp);
                    } else if (price > maxPrice) {
                        priceInputLayout.setErrorEnabled(true);
                        priceInputLayout.setError(getString(R.string.sell_nft_price_too_high));
                        sellButton.setAlpha(0.5f);
                        sellButton.setEnabled(false);
                        sellButtonContainer.setBackgroundResource(R.drawable.background_gray_radius_20dp);
                    } else {
                        priceInputLayout.setErrorEnabled(false);
                        sellButton.setAlpha(1f);
                        sellButton.setEnabled(true);
                        sellButtonContainer.setBackgroundResource(R.drawable.background_blue_radius_20dp);
                    }
                } else {
                    // Empty text is treated like a price below the minimum, so clearing the field
                    // disables selling.
                    priceInputLayout.setErrorEnabled(true);
                    priceInputLayout.setError(getString(R.string.sell_nft_price_too_low));
                    sellButton.setAlpha(0.5f);
                    sellButton.setEnabled(false);
                    sellButtonContainer.setBackgroundResource(R.drawable.background_gray_radius_20dp);
                }
            }
        });
    }
}
