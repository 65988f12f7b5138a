/*
 * Shows the offers made on one NFT, identified by the nft_id extra. It lets the user accept the
 * highest offer when the server allows it, or cancel their own offer. init fetches the offer list
 * and the acceptance flags, fills the offers list bound to the adapter, and shows the cancel bar
 * when one of the offers belongs to the signed-in user. Cancelling goes through a confirmation
 * dialog whose CancelOfferListener calls cancelOffer. Accepting opens NftAcceptOfferActivity and
 * closes this screen when that activity returns RESULT_OK.
 */
package com.daltetec.sestyc.Activities.Nft;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.ConfirmationDialog;
import app.intents.NftUtil;
import app.nft.ui.NftOfferAdapter;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.NftOffer;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NftOfferActivity extends androidx.appcompat.app.AppCompatActivity {
    private LinearLayout mainContainer;
    private NftOfferAdapter adapter;
    private final ArrayList<NftOffer> offers = new ArrayList<>();
    private LinearLayout acceptContainer;
    private RelativeLayout loadingContainer, cancelOfferContainer;
    /**
     * Set from highest_offer when the server allows accepting and no offer has been accepted yet.
     */
    private int highestOffer = 0;
    /**
     * Id from the nft_id intent extra; sent with every request and passed on to the accept screen.
     */
    private String nftId;

    /**
     * Supplies the signed-in user's id, which hasOwnOffer compares with each offer's user id.
     */
    private final UserPrefs session = new UserPrefs(this);

    /**
     * The cancel bar is hidden before the request and is shown again only if the fresh list
     * contains the user's own offer.
     */
    private void init() {
        cancelOfferContainer.setVisibility(View.GONE);

        loadingContainer.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://social-app.example/backend/apis/android/nft/get_nft_offer_list.php")
                .addParam("nft_id", nftId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        loadingContainer.setVisibility(View.GONE);

                        try {
                            JSONObject responseObj = new JSONObject(response);

                            // The accept bar appears only when can_accept is 1 and offer_accepted
                            // is 0. A can_accept of 0 hides it, and can_accept 1 with an accepted
                            // offer leaves its visibility as it was.
                            if (responseObj.getInt("can_accept") == 1) {
                                if (responseObj.getInt("offer_accepted") == 0) {
                                    highestOffer = responseObj.getInt("highest_offer");
                                    NftUtil.formatPrice(getApplicationContext(), highestOffer);

                                    acceptContainer.setVisibility(View.VISIBLE);
                                }
                            } else {
                                acceptContainer.setVisibility(View.GONE);
                            }

                            JSONArray jsonArray = responseObj.getJSONArray("offer_list");

                            // Cleared just before refilling, so a response that fails to parse
                            // before this point keeps the previous offers.
                            offers.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject offerObj = jsonArray.getJSONObject(i);
                                offers.add(new NftOffer(getApplicationContext(), offerObj));
                            }

                            // With no offers the whole list container is hidden, and the cancel
                            // bar stays hidden from the start of init.
                            if (offers.size() > 0) {
                                mainContainer.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();

                                cancelOfferContainer.setVisibility(hasOwnOffer() ? View.VISIBLE : View.GONE);
                            } else {
                                mainContainer.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed response shows the connection warning, the same as a
                            // network error.
                            CustomToast2.showConnectionWarning(getApplicationContext());
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        loadingContainer.setVisibility(View.GONE);
                        CustomToast2.showConnectionWarning(getApplicationContext());
                    }
                }).send();
    }

    private void onCancelOfferClicked(View view) {
        ConfirmationDialog.newInstance(this, getString(R.string.cancel_offer_message))
                .setDestructive()
                .setPositiveText(getString(R.string.cancel_offer))
                .setListener(new CancelOfferListener(NftOfferActivity.this))
                .showDialog(getSupportFragmentManager());
    }

    /**
     * Package-private so CancelOfferListener can call it after the user confirms. The loading
     * overlay doubles as a busy flag: while it is visible a second cancel is ignored, so only one
     * request runs at a time.
     */
    final void cancelOffer() {
        if (loadingContainer.getVisibility() == View.VISIBLE) return;

        loadingContainer.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(this)
                .setUrl("https://social-app.example/backend/apis/android/nft/cancel_nft_offer.php")
                .addParam("nft_id", nftId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        loadingContainer.setVisibility(View.GONE);

                        try {
                            JSONObject responseObj = new JSONObject(response);
                            // Only result 1 counts as cancelled; the screen then shows a success
                            // toast and closes.
                            if (responseObj.getInt("result") == 1) {
                                CustomToast2.showToast(context, getString(R.string.cancel_offer_success));
                                onBackPressed();
                            } else {
                                CustomToast2.showConnectionWarning(context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.showConnectionWarning(context);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        loadingContainer.setVisibility(View.GONE);
                        CustomToast2.showConnectionWarning(context);
                    }
                }).send();
    }

    /**
     * Linear scan that stops at the first offer whose user id equals the session user's id; an
     * empty list gives false.
     */
    private boolean hasOwnOffer() {
        for (int i = 0; i < offers.size(); i++) {
            if (offers.get(i).getUserId().equals(session.getUserId())) return true;
        }

        return false;
    }

    private void onBackClicked(View view) { onBackPressed(); }

    private void onAcceptClicked(View view) {
        Intent intent = new Intent(this, NftAcceptOfferActivity.class);
        intent.putExtra("nft_id", nftId);
        // Request code 101 is matched in onActivityResult to know the result comes from the accept
        // screen.
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful accept closes this screen too, while an accept screen closed any other way
        // leaves it open.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nft_offer);

        nftId = getIntent().getStringExtra("nft_id");

        mainContainer = findViewById(R.id.mainContainer);
        acceptContainer = findViewById(R.id.acceptContainer);
        loadingContainer = findViewById(R.id.loadingContainer);
        cancelOfferContainer = findViewById(R.id.cancelOfferContainer);

        ImageView button = findViewById(R.id.actionBarBack);
        button.setOnClickListener(this::onBackClicked);

        TextView acceptButton = findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(this::onAcceptClicked);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        adapter = new NftOfferAdapter(this, offers);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        recyclerView.setHasFixedSize(false);

        ((TextView) findViewById(R.id.cancelOffer))
                .setOnClickListener(this::onCancelOfferClicked);

        // onCreate must have found every container before this runs, because init and its
        // callbacks change their visibility.
        init();
    }
}
