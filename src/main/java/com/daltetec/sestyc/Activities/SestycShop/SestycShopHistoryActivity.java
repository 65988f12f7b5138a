/*
 * Lists the user's coin transactions fetched from the server and opens a detail screen for a
 * tapped entry. onCreate wires the back button and a vertical list backed by the transactions
 * list, then init sends the request. The response handler appends parsed entries to that same
 * list, notifies the adapter, and switches between the list and an empty-state panel. A parse
 * failure or request error hides the spinner, shows the empty panel and a connection warning.
 */
package com.daltetec.sestyc.Activities.SestycShop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TransactionHistoryAdapter;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.SestycShopTransactionHistory;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SestycShopHistoryActivity extends AppCompatActivity {

    // DATA OBJECT
    private ArrayList<SestycShopTransactionHistory> transactions = new ArrayList<>();

    // VIEW
    private ImageView backButton;
    private LinearLayout blankContainer;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    // ADAPTER
    private TransactionHistoryAdapter historyAdapter;

    // INITIALIZE DATA FROM SERVER
    private void init() {
        // Sends a request with no extra parameters and expects a JSON object whose transactions
        // array holds items with id, tag, coin_count and time_stamp, each read as a string.
        JsonRequestBuilder requestBuilder = JsonRequestBuilder.create(getApplicationContext());
        requestBuilder.setUrl("https://api.example/apis/global/shop/get_coin_transaction_history.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // The spinner is hidden before parsing, so it disappears on both the
                        // success and the failure path.
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            // getJSONArray and getString throw on a missing key, so one malformed
                            // item sends the whole response to the catch branch. That branch hides
                            // the list even if earlier items were already added.
                            JSONArray array = mainObject.getJSONArray("transactions");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                SestycShopTransactionHistory history = new SestycShopTransactionHistory();
                                history.setTransactionId(object.getString("id"));
                                history.setTransactionTag(object.getString("tag"));
                                history.setCoinCount(object.getString("coin_count"));
                                history.setTimestamp(object.getString("time_stamp"));
                                transactions.add(history);
                            }
                            historyAdapter.notifyDataSetChanged();
                            // An empty transactions array still counts as success and shows the
                            // empty panel instead of the list.
                            if (transactions.size() > 0) {
                                blankContainer.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                blankContainer.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            blankContainer.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            CustomToast2.showConnectionWarning(getApplicationContext());
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Network or server errors end in the same state as a parse failure: no
                        // spinner, empty panel visible, and a connection warning.
                        progressBar.setVisibility(View.GONE);
                        blankContainer.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        CustomToast2.showConnectionWarning(getApplicationContext());
                    }
                }).send();

    }

    // EVENT LISTENER
    private void onBackClicked(View view) {
        onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sestyc_shop_history);

        // VIEWS INITIALIZE
        backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::onBackClicked);

        recyclerView = findViewById(R.id.recyclerView);
        blankContainer = findViewById(R.id.blankContainer);
        progressBar = findViewById(R.id.progressBar);

        // The adapter must exist before init runs because the response handler calls
        // notifyDataSetChanged on it.
        historyAdapter = new TransactionHistoryAdapter(getApplicationContext(), transactions, new TransactionHistoryAdapter.TransactionClickListener() {
            @Override
            public void onTransactionClick(SestycShopTransactionHistory transaction) {
                // Only the tag, coin count and timestamp strings go to the detail screen; the
                // transaction id is not passed.
                startActivity(new Intent(SestycShopHistoryActivity.this, SestycShopDetailHistoryActivity.class)
                        .putExtra("HISTORY_TAG", transaction.getTransactionTag())
                        .putExtra("HISTORY_COIN", transaction.getCoinCount())
                        .putExtra("HISTORY_TIMESTAMP", transaction.getTimestamp()));
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(historyAdapter);

        // INITIALIZE DATA FROM SERVER
        init();
    }
}
