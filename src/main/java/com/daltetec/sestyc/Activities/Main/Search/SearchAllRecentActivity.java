/*
 * Shows the full search history and lets the user delete single entries, delete everything after a
 * confirmation dialog, or pick one entry to search. It ignores the lists SearchActivity passes in
 * and loads history and recommendations from the server. onBackPressed reports the outcome: when
 * the list reflects the server state, it returns the list and any picked id as RESULT_OK;
 * otherwise it returns RESULT_CANCELED.
 */
package com.daltetec.sestyc.Activities.Main.Search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.SearchHistory;
import com.daltetec.sestyc.R;

import app.dialogs.DeleteConfirmationDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAllRecentActivity extends AppCompatActivity {

    SearchHistoryAdapter historyAdapter;

    /**
     * Stays empty unless a row is tapped; SearchActivity treats an empty id as "nothing selected".
     */
    private String selectedId = "";

    private final ArrayList<SearchHistory> historyList = new ArrayList<>();
    private final ArrayList<SearchHistory> recommendedList = new ArrayList<>();

    /**
     * True once historyList reflects the server state, so it may be returned to SearchActivity.
     */
    private boolean historyLoaded = false;

    private TextView deleteAllButton;


    /**
     * Nothing is deleted until the dialog is confirmed; cancelling does nothing.
     */
    private void showDeleteAllDialog() {
        DeleteConfirmationDialog.newInstance(getApplicationContext(),
                        getString(R.string.delete_all_title),
                        getString(R.string.delete_all_messages))
                .setPositiveText(getString(R.string.delete_all_confirm))
                .setListener(new DeleteConfirmationDialog.DeleteConfirmationListener() {
                    @Override
                    public void onConfirm() {
                        removeAllSearchHistory();
                    }

                    @Override
                    public void onCanceled() {

                    }
                }).showDialog(getSupportFragmentManager());
    }

    private void onDeleteAllClick(View v) {
        showDeleteAllDialog();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Expects a JSON object whose "search" object has "history" and "recommended" arrays, and
     * builds one SearchHistory per element. Items are appended to the existing lists rather than
     * replacing them.
     */
    private void loadSearchData() {
        try {
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://api.example/app/apis/android/search/init.php")
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context ctx, String responseText) {
                            try {
                                JSONObject parentObject = new JSONObject(responseText);

                                JSONArray getHistory = parentObject.getJSONObject("search").getJSONArray("history");
                                JSONArray getRecommended = parentObject.getJSONObject("search").getJSONArray("recommended");

                                for (int z = 0; z < getHistory.length(); z++) {
                                    historyList.add(new SearchHistory(getHistory.getJSONObject(z)));
                                }
                                for (int z = 0; z < getRecommended.length(); z++) {
                                    recommendedList.add(new SearchHistory(getRecommended.getJSONObject(z)));
                                }
                                // historyLoaded is set only after both arrays parse. A parse
                                // failure or a request error leaves it false, so going back
                                // returns RESULT_CANCELED and SearchActivity keeps its own list.
                                historyLoaded = true;
                                historyAdapter.notifyDataSetChanged();

                            } catch (JSONException | IllegalStateException | NullPointerException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Context ctx, VolleyError errorResponse) { }
                    }).send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the server confirms, the list is emptied and closing the screen returns that empty
     * list with RESULT_OK. historyLoaded is set even if the initial load never finished. On error
     * a toast is shown and the screen stays open with the list unchanged.
     */
    private void removeAllSearchHistory() {
        try {
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://api.example/app/apis/android/search/search_history_remove_all.php")
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context ctx, String responseText) {
                            historyList.clear();
                            historyLoaded = true;
                            onBackPressed();
                        }

                        @Override
                        public void onError(Context ctx, VolleyError errorResponse) {
                            CustomToast2.showToast(ctx, getString(R.string.unstable_connection));
                        }
                    }).send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener ignores both outcomes, so the caller drops the row locally whatever the server
     * answers.
     */
    private void removeSearchHistoryItem(String id) {
        try {
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://api.example/app/apis/android/search/search_history_remove.php")
                    .addParam("id", id)
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String responseText) { }

                        @Override
                        public void onError(Context context, VolleyError errorResponse) { }
                    })
                    .send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupHistoryList() {
        RecyclerView searchHistoryRecyclerView = findViewById(R.id.searchHistoryRecyclerView);

        historyAdapter = new SearchHistoryAdapter(this, historyList, true, new SearchHistoryAdapter.ActionListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    // The picked row's id is recorded, then the screen closes so onBackPressed can
                    // return it.
                    selectedId = historyList.get(position).getId();
                    onBackPressed();
                } catch (IndexOutOfBoundsException ignored) {
                    ignored.printStackTrace();
                }
            }

            @Override
            public void onItemRemove(int position) {
                try {
                    // The bounds check skips stale positions; the id is read before the row is
                    // removed.
                    if (position < historyList.size()) {
                        removeSearchHistoryItem(historyList.get(position).getId());
                        historyList.remove(position);
                        historyAdapter.notifyDataSetChanged();
                    }
                } catch (IndexOutOfBoundsException ignored) {
                    ignored.printStackTrace();
                }
            }
        }, true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchHistoryRecyclerView.setLayoutManager(linearLayoutManager);
        searchHistoryRecyclerView.setAdapter(historyAdapter);
    }

    /**
     * Reports RESULT_OK with the current list once it has been loaded, so deletions made here are
     * mirrored in SearchActivity's history; otherwise reports RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (historyLoaded) {
            Intent i = new Intent();
            i.putExtra("selected_id", selectedId);
            i.putExtra("search_history", historyList);
            setResult(Activity.RESULT_OK, i);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_search_all_recent);

        deleteAllButton = findViewById(R.id.deleteAllRecent);
        ImageView backButton = findViewById(R.id.actionBarBack);
        // This only starts the request. Its success callback uses historyAdapter, which relies on
        // setupHistoryList having assigned it before the response is delivered.
        loadSearchData();
        setupHistoryList();
        deleteAllButton.setOnClickListener(this::onDeleteAllClick);
        backButton.setOnClickListener(this::onBackClick);
    }
}
