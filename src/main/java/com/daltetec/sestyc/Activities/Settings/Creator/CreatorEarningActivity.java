/*
 * Lists a creator's earning history under a localized header, fetched once from the server.
 * setupViews binds the views and builds an adapter on the earnings list. init then requests the
 * data, appends to that same list and notifies the adapter. The loading overlay hides the list
 * until a reply arrives, and an empty history is given one placeholder entry.
 */
package com.daltetec.sestyc.Activities.Settings.Creator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.earning.CreatorEarningAdapter;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.CreatorEarning;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatorEarningActivity extends AppCompatActivity  {

	private RecyclerView recyclerView;
	private RelativeLayout loadingContainer;
	private CreatorEarningAdapter earningAdapter;
	private LinearLayout emptyContainer;

	/**
	 * Handed to the adapter in setupViews; init appends to it and then notifies the adapter
	 * instead of building a new one.
	 */
	private final ArrayList<CreatorEarning> earnings = new ArrayList<>();

	private void init() {
		loadingContainer.setVisibility(View.VISIBLE);
		// Hidden while the overlay shows, and made visible again only in the success callback.
		recyclerView.setVisibility(View.GONE);


		JsonRequestBuilder.create(getApplicationContext())
			.setUrl("https://api.example/app/apis/android/creator/earning_init.php")
			.setListener(new JsonRequestBuilder.ResponseListener() {
				@SuppressLint("NotifyDataSetChanged")
				@Override
				public void onSuccess(Context appContext, String response) {
					loadingContainer.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);

					try {
						JSONObject responseObject = new JSONObject(response);

						String title = responseObject.getJSONObject("title").getString(
							LocaleUtils.getLanguage(getApplicationContext())
						);
						String message = responseObject.getJSONObject("message").getString(
							LocaleUtils.getLanguage(getApplicationContext())
						);

						// The header's title and message come from language-keyed objects, so a
						// missing language key throws before any history is read.
						earningAdapter.setHeader(title, message);

						JSONArray earningHistory = responseObject.getJSONArray("earning_history");
						// Entries are appended to whatever the list already holds.
						for (int i=0; i < earningHistory.length(); i++)
							earnings.add(new CreatorEarning(earningHistory.getJSONObject(i)));

						// An empty history gets one CreatorEarning built from 0, so the list is
						// never empty after a successful parse.
						if (earnings.size() == 0)
							earnings.add(new CreatorEarning(0));

						// Because of that placeholder, a size of 1 or less counts as empty. Zero
						// entries become 1 and show the container, one real entry also shows it,
						// and two or more hide it.
						emptyContainer.setVisibility(earnings.size() <= 1 ? View.VISIBLE : View.GONE);
						earningAdapter.notifyDataSetChanged();


					} catch (JSONException e) {
						e.printStackTrace();
						CustomToast2.showConnectionWarning(getApplicationContext());
					}
				}

				@Override
				public void onError(Context appContext, VolleyError error) {
					// The recycler view stays hidden on error, so only the warning appears.
					loadingContainer.setVisibility(View.GONE);
					CustomToast2.showConnectionWarning(getApplicationContext());
				}
			})
			.send();

	}


	private void onBackClicked(View view) {
		onBackPressed();
	}

	private void setupViews() {
		ImageView backButton = findViewById(R.id.actionBarBack);
		backButton.setOnClickListener(this::onBackClicked);

		recyclerView = findViewById(R.id.recyclerView);
		loadingContainer = findViewById(R.id.loadingContainer);
		emptyContainer = findViewById(R.id.containerEmpty);

		// The adapter starts on the still-empty list that init fills later.
		earningAdapter = new CreatorEarningAdapter(getApplicationContext(), earnings);

		// Recycler Setup
		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setAdapter(earningAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		StatusBarHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creator_earning);

		// setupViews must run first because init uses the views and adapter it assigns.
		setupViews();
		init();
	}
}
