/*
 * Shows a searchable list of prayers loaded from the backend, and opens a detail screen when one
 * is tapped. onCreate binds the views, starts the asynchronous fetch, attaches the search watcher
 * and then builds the adapter over visiblePrayers. A successful response refills allPrayers.
 * filterPrayers rebuilds visiblePrayers from allPrayers and searchQuery, and is the only place
 * that notifies the adapter. The watcher, the clear button and the fetch all go through it. The
 * adapter null check in filterPrayers lets the response arrive before or after the adapter exists.
 */
package com.daltetec.sestyc.Activities.Religion.Catholic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Religion.Object.PrayerObject;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import religion.adapter.PrayCollectionAdapter;

public class CatholicPrayerCollectionActivity extends androidx.appcompat.app.AppCompatActivity {

    private ImageView backButton;
    private EditText searchInput;
    private ImageView cancelSearchButton;
    private RecyclerView prayerRecycler;

    private PrayCollectionAdapter adapter;

    /**
     * Current filter text. An empty string means no filtering. Set by the text watcher and by
     * onClearSearchClicked.
     */
    private String searchQuery = "";

    /**
     * Passed to the adapter in onCreate. It is final and is refilled in place by filterPrayers,
     * which then calls notifyDataSetChanged on that adapter.
     */
    private final ArrayList<PrayerObject> visiblePrayers = new ArrayList<>();
    /**
     * Full, unfiltered list from the last successfully parsed response.
     */
    private final ArrayList<PrayerObject> allPrayers = new ArrayList<>();

    /**
     * Fetches the prayer list and turns each element of "prayer_data" into a PrayerObject. A
     * network error is ignored. A JSON error is only printed; if it happens while reading
     * elements, allPrayers holds only the elements parsed so far.
     */
    private void init() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://backend.example/service/apis/android/religion/catholic/prayers_init.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonRootObject = new JSONObject(response);
                            JSONArray jsonArray = jsonRootObject.getJSONArray("prayer_data");

                            // Cleared first so that a repeated response replaces the list instead
                            // of appending duplicates.
                            allPrayers.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each prayer's id is its position as a string, so the third
                                // element gets "2".
                                allPrayers.add(new PrayerObject(
                                        getApplicationContext(),
                                        String.valueOf(i),
                                        jsonArray.getJSONObject(i)
                                ));
                            }

                            // Reapplies any query typed before the response arrived. Without it
                            // the list would stay empty until the next keystroke.
                            filterPrayers();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override public void onError(Context context, VolleyError error) {}
                }).send();
    }

    private void onBackClicked(View v) { onBackPressed(); }

    private void onClearSearchClicked(View v) {
        // setText fires the watcher, which refilters with the new empty text.
        searchInput.setText("");
        searchQuery = "";
        cancelSearchButton.setVisibility(View.GONE);
    }

    private void addSearchWatcher() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Every change shows the clear button and refilters on the new text. afterTextChanged
            // then hides the button again when the field is empty, so the button stays visible
            // only for non-empty text.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                cancelSearchButton.setVisibility(View.VISIBLE);

                searchQuery = s.toString();
                filterPrayers();
            }
            @Override public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) cancelSearchButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Case-insensitive substring match on the prayer name. For example, the query "AVE" keeps a
     * prayer named "Ave Maria". An empty query copies every prayer.
     */
    private void filterPrayers() {
        visiblePrayers.clear();

        if(searchQuery.isEmpty()) {
            visiblePrayers.addAll(allPrayers);
        } else {
            for (PrayerObject prayer : allPrayers) {
                if (prayer.getPrayerName().toLowerCase().contains(searchQuery.toLowerCase())) {
                    visiblePrayers.add(prayer);
                }
            }
        }

        // The adapter is still null if the response lands before onCreate creates it.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_prayer_collection);

        backButton = findViewById(R.id.actionBarBack);
        searchInput = findViewById(R.id.searchInput);
        cancelSearchButton = findViewById(R.id.searchCancel);
        prayerRecycler = findViewById(R.id.recyclerView);

        backButton.setOnClickListener(this::onBackClicked);

        // The fetch starts before the adapter exists; filterPrayers' null check and the shared
        // visiblePrayers list cover either arrival order.
        init();
        addSearchWatcher();

        adapter = new PrayCollectionAdapter(getApplicationContext(), visiblePrayers, new PrayCollectionAdapter.OnPrayClickListener() {
            @Override
            public void onPrayClick(String title, String content) {
                Intent i = new Intent(getApplicationContext(), CatholicDetailPrayActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Uses the same TITLE and CONTENT extra keys as the five shortcut buttons of
                // ReligionCatholicActivity.
                i.putExtra("TITLE", title);
                i.putExtra("CONTENT", content);
                startActivity(i);
            }
        });
        prayerRecycler.setAdapter(adapter);

        cancelSearchButton.setOnClickListener(this::onClearSearchClicked);
    }

}
