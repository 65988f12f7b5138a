/*
 * Lets the owner of an NFT review and accept a pending offer. On creation it posts the id from the
 * "nft_id" extra to an init endpoint. Only if the reply says the offer can be accepted does it
 * show the price, fee, received amount and a localized message. Pressing accept posts the same id
 * to the accept endpoint: a result of 1 sets RESULT_OK and closes, while any other result, parse
 * failure or network error shows a connection warning and leaves the screen open. The progress bar
 * doubles as an in-flight flag for the accept request.
 */
package com.daltetec.sestyc.Activities.Nft;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.intents.NftUtil;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NftAcceptOfferActivity extends androidx.appcompat.app.AppCompatActivity {
    private RelativeLayout loadingContainer;
    private LinearLayout mainContainer;
    private TextView offerView;
    private TextView transactionFeeView;
    private TextView receivedAmountView;
    private TextView messageView;

    private final UserPrefs userSession = new UserPrefs(this);

    private String nftId;
    private ProgressBar progressBar;

    private void init() {
        // The loading overlay stays visible until one of the two callbacks hides it.
        loadingContainer.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/apis/android/nft/accept_offer_init.php")
                .addParam("nft_id", nftId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        loadingContainer.setVisibility(View.GONE);

                        try {
                            JSONObject responseObj = new JSONObject(response);
                            // getInt throws JSONException if can_accept is missing or not a
                            // number, which lands in the catch below and shows the connection
                            // warning.
                            int canAccept = responseObj.getInt("can_accept");

                            if (canAccept == 1) {
                                mainContainer.setVisibility(View.VISIBLE);
                                // Each amount is read as an int and passed to NftUtil.formatPrice.
                                // A missing or non-numeric key throws and jumps to the catch,
                                // leaving the later fields unfilled.
                                offerView.setText(NftUtil.formatPrice(getApplicationContext(), responseObj.getInt("price")));
                                transactionFeeView.setText(NftUtil.formatPrice(getApplicationContext(), responseObj.getInt("transaction_fee")));
                                receivedAmountView.setText(NftUtil.formatPrice(getApplicationContext(), responseObj.getInt("amount_received")));
                                // The message is an object keyed by language code, and the key
                                // comes from the R.string.lang resource. The reply must therefore
                                // hold an entry for the current app language, or getString throws
                                // into the catch.
                                messageView.setText(responseObj.getJSONObject("message").getString(getString(R.string.lang)));
                            } else {
                                mainContainer.setVisibility(View.GONE);
                                CustomToast2.showConnectionWarning(getApplicationContext());
                            }

                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            CustomToast2.showConnectionWarning(getApplicationContext());
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        loadingContainer.setVisibility(View.GONE);
                        CustomToast2.showConnectionWarning(getApplicationContext());
                    }
                })
                .send();
    }

    private void acceptOffer() {
        // A visible progress bar means an accept request is already in flight, so returning here
        // stops a double tap from sending a second request. Both callbacks hide the bar again,
        // which lets the button work once more.
        if (progressBar.getVisibility() == View.VISIBLE) return;
        progressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/apis/android/nft/accept_offer.php")
                .addParam("nft_id", nftId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);

                        try {
                            JSONObject responseObj = new JSONObject(response);
                            int result = responseObj.getInt("result");

                            // Only result 1 counts as accepted. RESULT_OK is set before
                            // onBackPressed so the caller sees it when this activity finishes.
                            if (result == 1) {
                                setResult(RESULT_OK);
                                onBackPressed();
                            } else {
                                CustomToast2.showConnectionWarning(getApplicationContext());
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            CustomToast2.showConnectionWarning(getApplicationContext());
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.showConnectionWarning(getApplicationContext());
                    }
                })
                .send();
    }


    private void onBackClicked(View view) {
        NftAcceptOfferActivity.this.onBackPressed();
    }

    private void onAcceptClicked(View view) {
        acceptOffer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nft_accept_offer);

        // Read once and reused by both init and acceptOffer. The extra key is lowercase "nft_id".
        nftId = getIntent().getStringExtra("nft_id");

        loadingContainer = findViewById(R.id.loadingContainer);
        mainContainer = findViewById(R.id.mainContainer);
        offerView = findViewById(R.id.offer);
        transactionFeeView = findViewById(R.id.transactionFee);
        receivedAmountView = findViewById(R.id.receivedAmount);
        messageView = findViewById(R.id.message);

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::onBackClicked);

        TextView acceptButton = findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(this::onAcceptClicked);

        progressBar = findViewById(R.id.progressBar);

        // init runs after every view lookup because its callbacks touch loadingContainer,
        // mainContainer and the amount views.
        init();
    }
}
