/*
 * Lets the user make a price offer on the NFT named by the "nft_id" intent extra. onCreate binds
 * the views and a price watcher, then init asks the server for the allowed price range, the
 * message, the start price and the current offers. The watcher enables the buy button only while
 * the typed price is above minPrice and no more than maxPrice. Tapping the button calls
 * placeOffer, which posts the id and the typed text. A successful reply closes the screen, and a
 * reply with enough_balance 0 opens the wallet top-up screen with the shortfall. Visible progress
 * bars mark requests that are still running.
 */
package com.daltetec.sestyc.Activities.Nft;

import android.content.Context;
import android.content.Intent;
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

import androidx.appcompat.app.AppCompatActivity;

import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.SestycWallet.SestycWalletTopupActivity;
import com.daltetec.sestyc.Objects.NftOffer;
import com.daltetec.sestyc.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.intents.NftIntents;
import app.intents.NftUtil;

public class NftBuyActivity extends AppCompatActivity {

    private final UserPrefs listenerHelper = new UserPrefs(this);
    /**
     * Request code passed to startActivityForResult when the wallet top-up screen is opened from
     * placeOffer.
     */
    private static final int CALL_EXTERNAL_APP = 101;

    /**
     * Sent with both server requests and to the offers screen; it is null if the launching intent
     * had no "nft_id" extra.
     */
    private String nftId;
    /**
     * Exclusive lower bound for the offer: the watcher rejects a price equal to it. It is set only
     * when init sees can_offer or offered equal to 1; otherwise it keeps its default of 0.
     */
    private int minPrice;

    /**
     * Inclusive upper bound. If init never sets it, it stays 0, so every input is rejected: "0" is
     * too low against minPrice 0, and any positive number is too high.
     */
    private int maxPrice = 0;
    /**
     * Set true only in init's offered branch.
     */
    private boolean alreadyOffered = false;
    /**
     * Refilled from offer_list on each init response; only the first entry is shown on this
     * screen.
     */
    private final ArrayList<NftOffer> offerList = new ArrayList<>();

    private RelativeLayout loadingContainer;
    private RelativeLayout buyButtonContainer;
    private LinearLayout topOfferContainer;
    private LinearLayout mainContainer;
    private RelativeLayout noOfferContainer;

    private TextView messageText;
    private TextView nftPriceText;
    private EditText priceInput;
    private TextInputLayout priceInputLayout;
    private TextView buyButton;
    private ProgressBar buyProgressBar;
    private TextView seeAllOfferButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and before the layout is inflated.
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nft_buy);

        nftId = getIntent().getStringExtra("nft_id");

        loadingContainer = findViewById(R.id.loadingContainer);
        noOfferContainer = findViewById(R.id.noOfferContainer);
        buyButtonContainer = findViewById(R.id.buyButtonContainer);
        topOfferContainer = findViewById(R.id.topOfferContainer);
        mainContainer = findViewById(R.id.mainContainer);

        messageText = findViewById(R.id.message);
        nftPriceText = findViewById(R.id.nftPrice);
        priceInput = findViewById(R.id.priceInput);
        priceInputLayout = findViewById(R.id.priceInputLayout);
        buyProgressBar = findViewById(R.id.buyProgressBar);
        seeAllOfferButton = findViewById(R.id.seeAllOfferButton);

        findViewById(R.id.actionBarBack).setOnClickListener(v -> onBackClicked(v));
        buyButton = findViewById(R.id.buyButton);
        buyButton.setOnClickListener(v -> onBuyClicked(v));

        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // isNumeric goes by Double.parseDouble, so it accepts decimals, exponents, "NaN"
                // and "Infinity", and rejects the empty string. Only plain digit strings reach
                // Long.parseLong below without throwing.
                if (isNumeric(editable.toString())) {
                    if (editable.toString().length() > 0) {
                        // At most 18 characters keeps the parsed value within long range, so a
                        // price up to the int maxPrice is compared exactly. Longer input counts
                        // as too high.
                        long inputValue = editable.toString().length() < 19 ? Long.parseLong(editable.toString()) : Long.MAX_VALUE;

                        // Equal to the minimum counts as too low: with minPrice 5000, "5000" is
                        // rejected and "5001" passes if maxPrice is at least 5001.
                        if (inputValue <= minPrice) {
                            buyButtonContainer.setBackgroundResource(R.drawable.background_gray_radius_20dp);
                            buyButtonContainer.setAlpha(0.5f);

                            // Each branch changes the button's look and its enabled state
                            // together, so a greyed button can never be tapped.
                            priceInputLayout.setErrorEnabled(true);
                            priceInputLayout.setError(getString(R.string.sell_nft_price_too_low));

                            buyButton.setAlpha(0.5f);
                            buyButton.setEnabled(false);
                        } else if (inputValue > maxPrice) {
                            buyButtonContainer.setBackgroundResource(R.drawable.background_gray_radius_20dp);
                            buyButtonContainer.setAlpha(0.5f);

                            priceInputLayout.setErrorEnabled(true);
                            priceInputLayout.setError(getString(R.string.sell_nft_price_too_high));

                            buyButton.setAlpha(0.5f);
                            buyButton.setEnabled(false);
                        } else {
                            // This is the only branch that enables the buy button, which is what
                            // lets placeOffer receive a price in range.
                            buyButtonContainer.setBackgroundResource(R.drawable.background_blue_radius_20dp);
                            buyButtonContainer.setAlpha(1f);

                            priceInputLayout.setErrorEnabled(false);

                            buyButton.setAlpha(1f);
                            buyButton.setEnabled(true);
                        }
                    } else {
                        buyButtonContainer.setBackgroundResource(R.drawable.background_gray_radius_20dp);
                        buyButtonContainer.setAlpha(0.5f);

                        priceInputLayout.setErrorEnabled(true);
                        priceInputLayout.setError(getString(R.string.sell_nft_price_too_low));

                        buyButton.setAlpha(0.5f);
                        buyButton.setEnabled(false);
                    }
                } else {
                    // Empty text also lands here, because parseDouble rejects "", and it shows the
                    // too-low error rather than a separate message.
                    buyButtonContainer.setBackgroundResource(R.drawable.background_gray_radius_20dp);
                    buyButtonContainer.setAlpha(0.5f);

                    priceInputLayout.setErrorEnabled(true);
                    priceInputLayout.setError(getString(R.string.sell_nft_price_too_low));

                    buyButton.setAlpha(0.5f);
                    buyButton.setEnabled(false);
                }
            }
        });

        seeAllOfferButton.setOnClickListener(v -> onSeeAllOffersClicked(v));

        init();
    }

    /**
     * Posts the offer and handles three outcomes: success, not enough balance, and any other
     * failure.
     */
    private void placeOffer(String price) {
        // The visible progress bar acts as an in-flight flag, so a second tap before the reply
        // arrives sends nothing.
        if (buyProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        buyProgressBar.setVisibility(View.VISIBLE);

        // The price is sent as the raw text from the input field, which the watcher has already
        // checked against the range.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/nft/offer_nft.php")
                .addParam("nft_id", nftId)
                .addParam("price", price)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        buyProgressBar.setVisibility(View.GONE);

                        try {
                            JSONObject mainObject = new JSONObject(response);

                            // A result of 1 means the offer was accepted; the screen shows a toast
                            // and then closes through onBackPressed.
                            if (mainObject.getInt("result") == 1) {
                                CustomToast2.showToast(getApplicationContext(), getString(R.string.buy_nft_success));
                                onBackPressed();
                            } else {
                                // enough_balance 0 opens the top-up screen, passing balance_needed
                                // both as the amount and, formatted, inside the message.
                                if (mainObject.getInt("enough_balance") == 0) {
                                    Intent intent = new Intent(getApplicationContext(), SestycWalletTopupActivity.class);

                                    String walletLimit = NftUtil.formatPrice(getApplicationContext(), mainObject.getInt("balance_needed"));

                                    intent.putExtra("TOPUP_AMOUNT", mainObject.getInt("balance_needed"));

                                    // The message is chosen by comparing the lang string resource
                                    // with "id". Integer.parseInt is applied to price, which the
                                    // watcher has kept within the int maxPrice.
                                    intent.putExtra("MESSAGE", getString(R.string.lang).equals("id") ?
                                            "Kamu harus menambahkan saldo "+walletLimit+" ke Lo-Wallet kamu untuk membuat penawaran sebesar "+ NftUtil.formatPrice(getApplicationContext(), Integer.parseInt(price)) +" untuk NFT ini."
                                            :
                                            "You need to add "+walletLimit+" to your Lo-Wallet balance to make " + NftUtil.formatPrice(getApplicationContext(), Integer.parseInt(price)) + " offer for this NFT.");
                                    startActivityForResult(intent, CALL_EXTERNAL_APP);
                                } else {
                                    // Any other failure with enough balance gets the generic
                                    // connection warning, since the reply carries no reason.
                                    CustomToast2.showConnectionWarning(getApplicationContext());
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or that lacks one of the keys read above,
                            // is shown to the user as a connection problem.
                            e.printStackTrace();
                            CustomToast2.showConnectionWarning(getApplicationContext());
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Hiding the bar on error clears the in-flight flag, so the user can tap
                        // buy again.
                        buyProgressBar.setVisibility(View.GONE);
                        CustomToast2.showConnectionWarning(getApplicationContext());
                    }
                })
                .send();
    }

    /**
     * True for anything Double.parseDouble accepts, including text with spaces around it such as "
     * 12 ", because parseDouble trims whitespace. Null returns false without parsing.
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        try {
            double d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onBuyClicked(View v) {
        placeOffer(priceInput.getText().toString());
    }

    /**
     * Opens the full offer list for the same nftId.
     */
    private void onSeeAllOffersClicked(View v) {
        startActivity(NftIntents.createOfferIntent(this, nftId));
    }

    /**
     * Loads the price limits, message, start price and offers, and shows or hides the top-offer
     * and no-offer sections.
     */
    private void init() {
        loadingContainer.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/nft/offer_nft_init.php")
                .addParam("nft_id", nftId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        loadingContainer.setVisibility(View.GONE);

                        try {
                            JSONObject mainObject = new JSONObject(response);

                            // The main container is shown only after the reply parses as a JSON
                            // object; if parsing fails it stays hidden.
                            mainContainer.setVisibility(View.VISIBLE);

                            // can_offer is checked first, and offered is read only when can_offer
                            // is not 1. Both branches fill the same fields.
                            if (mainObject.getInt("can_offer") == 1) {

                                minPrice = mainObject.getInt("min_price");
                                maxPrice = mainObject.getInt("max_price");

                                messageText.setText(mainObject
                                        .getJSONObject("message")
                                        .getString(getString(R.string.lang)));

                                priceInput.setHint(NftUtil.formatPrice(getApplicationContext(), minPrice));
                                // setText fires the watcher, so the button state is set at once.
                                // With minPrice 5000 the field shows "6000", which is enabled only
                                // if maxPrice is at least 6000.
                                priceInput.setText(String.valueOf(minPrice+1000));

                                nftPriceText.setText(NftUtil.formatPrice(getApplicationContext(), mainObject.getInt("start_price")));


                            } else if (mainObject.getInt("offered") == 1) {

                                minPrice = mainObject.getInt("min_price");
                                maxPrice = mainObject.getInt("max_price");

                                messageText.setText(mainObject
                                        .getJSONObject("message")
                                        .getString(getString(R.string.lang)));

                                priceInput.setHint(NftUtil.formatPrice(getApplicationContext(), minPrice));
                                priceInput.setText(String.valueOf(minPrice+1000));

                                nftPriceText.setText(NftUtil.formatPrice(getApplicationContext(), mainObject.getInt("start_price")));

                                alreadyOffered = true;

                            }

                            // offer_list is read whichever branch ran. If the key is missing,
                            // JSONException skips the rest, and fields already set stay as they
                            // are.
                            JSONArray offerArray = mainObject.getJSONArray("offer_list");

                            // Clearing first means a repeated init replaces the list rather than
                            // appending to it.
                            offerList.clear();

                            for (int i = 0; i < offerArray.length(); i++) {
                                offerList.add(new NftOffer(getApplicationContext(), offerArray.getJSONObject(i)));
                            }

                            if (offerList.size() > 0) {

                                seeAllOfferButton.setVisibility(View.VISIBLE);

                                noOfferContainer.setVisibility(View.GONE);

                                // The first element is taken as the top offer, so the order comes
                                // from the server.
                                NftOffer offer = offerList.get(0);

                                ((TextView) findViewById(R.id.offerPrice)).setText(NftUtil.formatPrice(getApplicationContext(), offer.getPrice()));
                                ((TextView) findViewById(R.id.offerTimeStamp)).setText(offer.getTimeStamp());
                                ((TextView) findViewById(R.id.offerOwner)).setText("@" + offer.getUserName());

                                ImageView offerDisplayPicture = findViewById(R.id.offerDisplayPicture);
                                // An empty picture URL shows the default profile image instead of
                                // loading one.
                                if (offer.getDisplayPicture().length() > 0) {
                                    ImageLoader.with(getApplicationContext())
                                            .setUrl(offer.getDisplayPicture())
                                            .setPlaceholder(R.drawable.loading_image)
                                            .into(offerDisplayPicture);
                                } else {
                                    offerDisplayPicture.setImageResource(R.drawable.default_profile);
                                }

                                topOfferContainer.setVisibility(View.VISIBLE);

                            } else {

                                seeAllOfferButton.setVisibility(View.GONE);

                                noOfferContainer.setVisibility(View.VISIBLE);

                                topOfferContainer.setVisibility(View.GONE);

                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged; the loading view is already hidden
                            // and no message is shown.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // On a network error only the loading view is hidden; the main container
                        // stays hidden and no warning is shown.
                        loadingContainer.setVisibility(View.GONE);
                    }
                })
                .send();
    }

    /**
     * Only forwards to the superclass; results from the top-up screen are not read here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
