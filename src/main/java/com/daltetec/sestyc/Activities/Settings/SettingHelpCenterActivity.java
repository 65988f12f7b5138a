package com.daltetec.sestyc.Activities.Settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.SettingHelpCenterBinding;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.CallMeFaq;
import com.daltetec.sestyc.R;

import faq.FaqAdapter;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Help centre, opened from Settings. Lists the help questions the server sends (each with its
 * answer, tapped open) and narrows the list to the entries whose question or answer contains the
 * search text.
 */
public class SettingHelpCenterActivity extends AppCompatActivity {

    private SettingHelpCenterBinding binding;
    private FaqAdapter adapter;
    /**
     * Every entry the server sent; the adapter shows shownFaqs, the entries matching the search.
     */
    private final ArrayList<CallMeFaq> allFaqs = new ArrayList<>();
    private final ArrayList<CallMeFaq> shownFaqs = new ArrayList<>();

    /**
     * The reply has the same form as the other FAQ scripts: a "faqs" array whose title and message
     * are Base64 text keyed by language. A reply that cannot be read leaves the list empty.
     */
    private void loadFaqs() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://backend.example/apis/global/help_center/faq.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONArray faqs = new JSONObject(response).getJSONArray("faqs");
                            allFaqs.clear();
                            for (int i = 0; i < faqs.length(); i++) {
                                allFaqs.add(new CallMeFaq(getApplicationContext(), faqs.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.showToast(getApplicationContext(), getString(R.string.unstable_connection));
                        }
                        showMatching(String.valueOf(binding.searchInput.getText()));
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.showToast(getApplicationContext(), getString(R.string.unstable_connection));
                    }
                }).send();
    }

    /**
     * Case-insensitive; an empty or blank query shows every entry.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showMatching(String query) {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        shownFaqs.clear();
        for (CallMeFaq faq : allFaqs) {
            if (needle.isEmpty()
                    || faq.getTitle().toLowerCase(Locale.ROOT).contains(needle)
                    || faq.getMessage().toLowerCase(Locale.ROOT).contains(needle)) {
                shownFaqs.add(faq);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        binding = SettingHelpCenterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.actionBarBack.setOnClickListener(view -> onBackPressed());

        adapter = new FaqAdapter(this, shownFaqs);
        binding.faqHelpCenterRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.faqHelpCenterRecyclerView.setAdapter(adapter);

        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showMatching(s.toString());
            }
        });

        loadFaqs();
    }
}
