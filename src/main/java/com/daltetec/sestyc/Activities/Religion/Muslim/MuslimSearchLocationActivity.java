/*
 * Lets the user pick a city, either by typing a filter over the server's city list or by tapping
 * an entry in a saved history. loadCityList fills allLocations, and filterLocations copies the
 * entries matching query into displayedLocations, which LocationAdapter shows. Picking from either
 * list writes the city to "RELIGION_LOCATION", moves it to the end of recentList, saves that list
 * as JSON under "RECENT_LIST" and closes the screen. Which container is visible depends on whether
 * history exists and whether the search box holds text.
 */
package com.daltetec.sestyc.Activities.Religion.Muslim;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.LocationAdapter;
import app.adapters.SearchHistoryAdapter;
import app.util.AppPreferences;
import app.util.JsonRequestBuilder;
import app.util.CustomToast2;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Religion.Object.LocationObject;
import com.daltetec.sestyc.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MuslimSearchLocationActivity extends AppCompatActivity {

    // Variables
    private String query = "";
    /**
     * Recent city names, most recent last; replaced wholesale by loadRecentList and written back
     * by saveRecentList after each change.
     */
    private ArrayList<String> recentList = new ArrayList<>();

    // List
    private final ArrayList<LocationObject> allLocations = new ArrayList<>();
    /**
     * Filtered view of allLocations that resultAdapter draws from; filterLocations refills it in
     * place so the adapter keeps the same list object.
     */
    private final ArrayList<LocationObject> displayedLocations = new ArrayList<>();

    // Adapters
    private LocationAdapter resultAdapter;
    private SearchHistoryAdapter historyAdapter;

    // Widget
    private EditText searchInput;
    private ImageView backButton, searchCancel;
    private LinearLayout searchHistoryContainer, searchResultContainer;
    private RecyclerView recyclerView, searchHistoryRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_muslim_search_location);

        // Assign Variable
        searchInput = findViewById(R.id.searchInput);
        backButton = findViewById(R.id.actionBarBack);
        searchCancel = findViewById(R.id.searchCancel);
        searchHistoryContainer = findViewById(R.id.searchHistoryContainer);
        searchResultContainer = findViewById(R.id.searchResultContainer);
        searchHistoryRecyclerView = findViewById(R.id.searchHistoryRecyclerView);
        recyclerView = findViewById(R.id.recyclerView);

        // The city list request starts before resultAdapter exists, which is why filterLocations
        // guards its notify with a null check.
        loadCityList();
        setupSearchInput();
        loadRecentList();

        // Gson returns null for the empty default string, so recentList is null until something
        // has been saved; both a null and an empty history show the search results instead.
        if (recentList != null) {
            if (recentList.isEmpty()) {
                searchHistoryContainer.setVisibility(View.GONE);
                searchResultContainer.setVisibility(View.VISIBLE);
            } else {
                searchHistoryContainer.setVisibility(View.VISIBLE);
                searchResultContainer.setVisibility(View.GONE);
            }
        } else {
            searchHistoryContainer.setVisibility(View.GONE);
            searchResultContainer.setVisibility(View.VISIBLE);
        }

        // Initialize Adapter
        historyAdapter = new SearchHistoryAdapter(getApplicationContext(), recentList, new SearchHistoryAdapter.SearchHistoryListener() {
            @Override
            public void onItemSelected(String cityName) {
                // Moves the tapped entry to the end: picking A from [A, B, C] leaves [B, C, A].
                recentList.remove(findRecentIndex(cityName));
                recentList.add(cityName);

                // Save to sharedPreferences
                AppPreferences.sharedPreferences(getApplicationContext())
                        .edit().putString("RELIGION_LOCATION", cityName)
                        .apply();
                // Save List to sharedPreferences
                saveRecentList();
                finish(); // close current activity
            }

            @Override
            public void removeItem(int position) {
                // position is the adapter row; the list is saved after each removal, and emptying
                // it switches the screen to the results container.
                recentList.remove(position);
                historyAdapter.notifyDataSetChanged();

                if (recentList.isEmpty()) {
                    // Show searchResultContainer & hide searchHistoryContainer
                    searchHistoryContainer.setVisibility(View.GONE);
                    searchResultContainer.setVisibility(View.VISIBLE);
                }

                // Save List to sharedPreferences
                saveRecentList();

            }
        });

        resultAdapter = new LocationAdapter(getApplicationContext(), displayedLocations, new LocationAdapter.OnLocationSelectedListener() {
            @Override
            public void onLocationSelected(String cityName, int position) {
                if (recentList == null) {
                    recentList = new ArrayList<>();
                }

                // Add selected location into recent list
                if (!recentList.contains(displayedLocations.get(position).getCityName())) {
                    recentList.add(cityName);
                } else {
                    // move to 'last'
                    recentList.remove(findRecentIndex(cityName));
                    recentList.add(cityName);
                }

                // Save to sharedPreferences
                AppPreferences.sharedPreferences(getApplicationContext())
                        .edit().putString("RELIGION_LOCATION", cityName)
                        .apply();
                // Save List to sharedPreferences
                saveRecentList();
                finish(); // close current activity
            }
        });

        searchHistoryRecyclerView.setAdapter(historyAdapter);
        recyclerView.setAdapter(resultAdapter);

        searchCancel.setOnClickListener(v -> onClearSearch());
        backButton.setOnClickListener(v -> onBackClick());
    }

    private void loadCityList() {
        // Load data
        JsonRequestBuilder sendData = JsonRequestBuilder.create(getApplicationContext());
        sendData
                .setUrl("https://app.example/apis/android/religion/muslim/city_list_init.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            // Only a "result" of "1" counts as success; any other value shows the
                            // connection warning and leaves the list as it was.
                            if (result.equals("1")) {
                                JSONArray dataArray = jsonObject.getJSONArray("city_list");

                                // Cleared first, so a repeated reply replaces the list instead of
                                // appending duplicates.
                                allLocations.clear();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    String city = dataArray.getString(i);
                                    allLocations.add(new LocationObject(city));
                                }

                                // Applies whatever query was typed while the list was loading.
                                filterLocations();
                            } else {
                                CustomToast2.showConnectionWarning(getApplicationContext());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError e) {
                        CustomToast2.showConnectionWarning(getApplicationContext());
                    }
                })
                .send();
    }

    // Clear search action
    private void onClearSearch() {
        // Setting empty text fires the watcher, which ends by clearing the results and showing the
        // history again.
        searchInput.setText("");
        query = "";
        searchCancel.setVisibility(View.GONE);
    }

    // Back button action
    private void onBackClick() {
        onBackPressed();
    }

    // Load data from sharedPreferences
    private void loadRecentList() {
        // A malformed stored value throws, and the catch falls back to an empty list only when
        // recentList is still null.
        try {
            recentList = new Gson().fromJson(AppPreferences.sharedPreferences(
                    getApplicationContext()).getString("RECENT_LIST", ""), new TypeToken<ArrayList<String>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (recentList == null) {
                recentList = new ArrayList<>();
            }
        }
    }

    // Save data into sharedPreferences
    private void saveRecentList() {
        // Clear list first
        AppPreferences.sharedPreferences(getApplicationContext())
                .edit().remove("RECENT_LIST")
                .apply();

        // The key is removed just above and written again below; both edits are applied in order,
        // so the value left stored is this JSON.
        String recentToJson = new Gson().toJson(recentList);

        // Save List to sharedPreferences
        AppPreferences.sharedPreferences(getApplicationContext())
                .edit().putString("RECENT_LIST", recentToJson)
                .apply();
    }

    private void setupSearchInput() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every edit, before afterTextChanged: it switches to the results, shows the
            // cancel icon and refilters with the new text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hide search history container
                searchHistoryContainer.setVisibility(View.GONE);
                searchResultContainer.setVisibility(View.VISIBLE);

                // Show searchCancel
                searchCancel.setVisibility(View.VISIBLE);
                query = s.toString();
                filterLocations();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the text becomes empty, onTextChanged has just filled displayedLocations
                // with every city; this clears it again and returns to the history view.
                if (s.toString().isEmpty()) {
                    displayedLocations.clear();
                    searchHistoryContainer.setVisibility(View.VISIBLE);
                    searchResultContainer.setVisibility(View.GONE);
                    searchCancel.setVisibility(View.GONE);
                    resultAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void filterLocations() {
        displayedLocations.clear();

        // An empty query shows every city; otherwise matching is a case-insensitive substring
        // test, so "port" matches both "Newport" and "PORTSMOUTH".
        if (query.isEmpty()) {
            displayedLocations.addAll(allLocations);
        } else {
            for (LocationObject location : allLocations) {
                if (location.getCityName().toLowerCase().contains(query.toLowerCase())) {
                    displayedLocations.add(location);
                }
            }
        }
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    private int findRecentIndex(String cityName) {
        // Returns the index of the last entry equal to cityName; when none matches it returns 0.
        int position = 0;
        for (int i = 0; i < recentList.size(); i++) {
            if (recentList.get(i).equals(cityName)) {
                position = i;
            }
        }
        return position;
    }

}
