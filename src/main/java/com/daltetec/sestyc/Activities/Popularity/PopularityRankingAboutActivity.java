/*
 * Shows only the popularity FAQ list, fetched once from onCreate with a progress bar that hides
 * when any response arrives. A successful response reveals the list and appends each parsed
 * PopularityFaq to the list that FaqAdapter shares. Unreadable data shows a toast and leaves the
 * screen, while a network error shows a toast and keeps the list hidden. The theme is picked from
 * the dark-mode preference or the default night mode before super onCreate.
 */
package com.daltetec.sestyc.Activities.Popularity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.PopularityFaq;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import adapters.FaqAdapter;

public class PopularityRankingAboutActivity extends AppCompatActivity {

    /**
     * Same instance that is passed to FaqAdapter, so appending and then notifying in loadFaqs is
     * enough to refresh the list.
     */
    ArrayList<PopularityFaq> faqs = new ArrayList<>();
    RecyclerView faqRecyclerView;
    FaqAdapter faqAdapter;

    private void loadFaqs() {
        // A local view captured by the listener below, which lets the listener hide it without a
        // field.
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.backend.example/popularity/faqPopularity")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // The list is revealed before parsing, so it is already visible when
                        // parsing fails and the screen closes.
                        progressBar.setVisibility(View.GONE);
                        faqRecyclerView.setVisibility(View.VISIBLE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray faqArray = jsonObject.getJSONArray("faqs");

                            for(int i=0; i< faqArray.length(); i++) {
                                faqs.add(new PopularityFaq(getApplicationContext(), faqArray.getJSONObject(i)));
                            }

                            faqAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            CustomToast2.showToast(getApplicationContext(), getString(R.string.unstable_connection));
                            // Unreadable data ends the screen after the toast.
                            onBackPressed();
                        }
                    }

                    @Override
                    public void onError(Context context, @NonNull VolleyError error) {
                        // Only the spinner is hidden here. The list stays hidden and nothing sends
                        // the request again.
                        progressBar.setVisibility(View.GONE);
                        try {
                            CustomToast2.showToast(getApplicationContext(), getString(R.string.unstable_connection));
                        } catch (Exception e) {
                            e.printStackTrace();
                            CustomToast2.showToast(getApplicationContext(), getString(R.string.unstable_connection));
                        }
                    }
                })
                .send();
    }

    private void goBack(View view) {
        onBackPressed();
    }

    private void applyTheme() {
        // The dark theme is used when the stored preference is on or when the default night mode
        // is MODE_NIGHT_YES; otherwise the light theme is used.
        if(UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and setContentView to affect the inflated
        // views.
        applyTheme();
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_popularity_ranking_about);

        // [== Back button listener ==]
        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::goBack);

        // [== Initiate Views ==]
        faqRecyclerView = findViewById(R.id.rvFaq);

        // [== Initiate RecyclerView ==]
        faqAdapter = new FaqAdapter(getApplicationContext(), faqs);
        faqRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        faqRecyclerView.setItemAnimator(new DefaultItemAnimator());
        faqRecyclerView.setAdapter(faqAdapter);

        // [== Load Faqs ==]
        loadFaqs();
    }
}
