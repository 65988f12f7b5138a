/*
 * Lets the user spend coins on balloon packs. onCreate wires the views and a three-column grid
 * whose adapter shares the balloons list, then calls init. init fetches the coin and balloon
 * balances, a purchase key and id that it stores in PurchasePrefs, and the pack list, keeping the
 * main container hidden until all of these parse. Tapping a pack runs confirmPurchase, which
 * checks the cached coin balance, shows a confirmation sheet and posts the pack's id. It closes
 * the screen when the result is 1. The top-up button opens another activity with the current coin
 * count and reads an updated count back from its result.
 */
package com.daltetec.sestyc.Activities.CallMe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.SestycShop.SestycCoinTopupActivity;
import com.daltetec.sestyc.Objects.CallMeBalloon;
import com.daltetec.sestyc.R;

import app.dialogs.ConfirmationSheet;
import app.purchase.PurchasePrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopupBalloonActivity extends AppCompatActivity {
    private TextView balloonCountView;
    private TextView sestycCoinCountView;
    private CallMeBalloonAdapter balloonAdapter;
    /**
     * This list is shared with balloonAdapter. init appends the parsed packs to it and then
     * notifies the adapter.
     */
    private ArrayList<CallMeBalloon> balloons = new ArrayList<>();
    private LinearLayout mainContainer;
    private ProgressBar progressBar;

    /**
     * Both counts start at 0 until init succeeds. sestycCoinCount is also overwritten by a top-up
     * result and is the balance confirmPurchase checks against.
     */
    private int balloonCount = 0;
    private int sestycCoinCount = 0;
    private PurchasePrefs purchaseStore;

    private void confirmPurchase(CallMeBalloon balloon) {
        // The check uses the locally cached balance before any request. For example, a price of 50
        // with 30 coins only shows a toast, while a price equal to the balance goes on to the
        // confirmation sheet.
        if (balloon.getPrice() > this.sestycCoinCount) {
            CustomToast2.showToast(getApplicationContext(), getString(R.string.not_enough_sestyc_coin));
        } else
        {
            // This uses the same plural rule as the adapter: the plural string only for more than
            // one balloon.
            String balloonText = getString(balloon.getBalloonCount() > 1 ? R.string.call_me_balloons : R.string.call_me_balloon);
            String message = "You are about to purchase " + balloon.getBalloonCount() + " " + balloonText;
            // The sentence comes from one of two fixed strings, Indonesian or English, and only
            // the balloon word comes from resources.
            if (LocaleUtils.isIndonesian(getApplicationContext())) {
                message = "Kamu akan membeli " + balloon.getBalloonCount() + " " + balloonText;
            }

            ConfirmationSheet.create(getApplicationContext(), message).setTitle(true, getString(R.string.purchase_balloon_title))
                    .setPositiveText(getString(R.string.purchase_balloon_confirm)).setListener(new ConfirmationSheet.ConfirmationListener() {
                @Override
                public void onConfirmed() {
                    // The progress bar stays visible until either onSuccess or onError hides it.
                    progressBar.setVisibility(View.VISIBLE);
                    // The request carries only the chosen pack's id, and the price check against
                    // coins already happened locally.
                    JsonRequestBuilder.create(getApplicationContext()).setUrl("https://app.example/app/apis/android/call_me/purchase_balloon.php").addParam("item_id", balloon.getId()).setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            progressBar.setVisibility(View.GONE);
                            try {
                                JSONObject object = new JSONObject(response);
                                // Only a result of exactly 1 counts as success. That path shows a
                                // toast and leaves the screen through onBackPressed without
                                // updating the local counts. Any other result, or a response that
                                // fails to parse, shows the connection warning.
                                if (object.getInt("result") == 1) {
                                    CustomToast2.showToast(getApplicationContext(), getString(R.string.purchase_balloon_success));
                                    onBackPressed();
                                } else {
                                    CustomToast2.showConnectionWarning(getApplicationContext());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CustomToast2.showConnectionWarning(getApplicationContext());
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            CustomToast2.showConnectionWarning(getApplicationContext());
                        }
                    }).send();
                }

                // Cancelling leaves the screen as it is, and no request is sent.
                @Override
                public void onCanceled() {

                }
            }).show(getSupportFragmentManager());
        }
    }

    private void init() {
        // The container stays hidden until a successful parse. On a network error only the
        // progress bar is hidden, so the screen stays empty.
        progressBar.setVisibility(View.VISIBLE);
        mainContainer.setVisibility(View.GONE);
        JsonRequestBuilder.create(getApplicationContext()).setUrl("https://app.example/app/apis/android/call_me/purchase_balloon_init.php").setListener(new JsonRequestBuilder.ResponseListener() {
            @Override
            @SuppressLint("NotifyDataSetChanged")
            public void onSuccess(Context context, String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(response);
                    // The purchase key and id are stored before the counts and list are parsed. If
                    // a later field is missing, the JSONException leaves them stored, but the
                    // container stays hidden.
                    purchaseStore.setPurchaseKey(object.getJSONObject("sestyc_coin").getString("purchase_key"));
                    purchaseStore.setPurchaseId(object.getJSONObject("sestyc_coin").getString("purchase_id"));

                    sestycCoinCount = object.getInt("sestyc_coin_count");
                    balloonCount = object.getInt("balloon_count");
                    balloonCountView.setText(String.valueOf(balloonCount));
                    sestycCoinCountView.setText(String.valueOf(sestycCoinCount));

                    // Each element of purchase_list becomes one CallMeBalloon through its JSON
                    // constructor.
                    JSONArray jsonArray = object.getJSONArray("purchase_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        balloons.add(new CallMeBalloon(jsonArray.getJSONObject(i)));
                    }

                    // This is reached only if every field and list element above parsed without an
                    // exception.
                    mainContainer.setVisibility(View.VISIBLE);
                    // The adapter holds the same list object, so notifying it is enough to show
                    // the new items.
                    balloonAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomToast2.showConnectionWarning(getApplicationContext());
                }
            }

            @Override
            public void onError(Context context, VolleyError error) {
                progressBar.setVisibility(View.GONE);
                CustomToast2.showConnectionWarning(getApplicationContext());
            }
        }).send();
    }

    private void onBackButtonClick(View view) {
        TopupBalloonActivity.this.onBackPressed();
    }

    /**
     * The current balance goes out as an extra. Request code 101 is the value onActivityResult
     * matches to pick up the new count.
     */
    private void getCoinTopup(View view) {
        Intent intent = new Intent(getApplicationContext(), SestycCoinTopupActivity.class);
        intent.putExtra(SestycCoinTopupActivity.COIN_COUNT_KEY, sestycCoinCount);
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The count changes only on RESULT_OK with data. If the extra is absent, the fallback is
        // the current count, which leaves the balance unchanged.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            int newCount = data.getIntExtra(SestycCoinTopupActivity.COIN_COUNT_KEY, sestycCoinCount);
            sestycCoinCount = newCount;
            sestycCoinCountView.setText(String.valueOf(newCount));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup_balloon);
        // The store is created before init, which writes the purchase key and id into it.
        purchaseStore = new PurchasePrefs(getApplicationContext());

        ((ImageView) findViewById(R.id.actionBarBack)).setOnClickListener(this::onBackButtonClick);
        balloonCountView = findViewById(R.id.balloonCount);
        sestycCoinCountView = findViewById(R.id.sestycCoinCount);
        TextView getCoinButton = findViewById(R.id.getCoinButton);
        mainContainer = findViewById(R.id.mainContainer);
        progressBar = findViewById(R.id.progressBar);
        getCoinButton.setOnClickListener(this::getCoinTopup);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        // ADAPTER & LAYOUT MANAGER
        balloonAdapter = new CallMeBalloonAdapter(getApplicationContext(), balloons, balloon -> {
            confirmPurchase(balloon);
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        // The grid with three columns is the layout manager that is attached to the list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(balloonAdapter);

        // init runs last because its callbacks use the views, the adapter and purchaseStore that
        // are assigned above.
        init();
    }
}
