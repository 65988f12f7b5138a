/*
 * Shows a list of recommended users and an invite button for sharing the signed-in user's profile.
 * onCreate binds an adapter to friendRecommendations and then calls init, which fetches the
 * recommendations and the share texts in one request. The success callback fills that list and the
 * three share fields. onInviteClicked later hands those fields to the share sheet, so an invite
 * sent before a successful response passes whatever the fields hold at that moment.
 */
package com.daltetec.sestyc.Activities.FriendRecommendation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.UserProfile;
import com.daltetec.sestyc.R;

import app.friends.FriendRecommendationAdapter;

import java.util.ArrayList;

import app.share.ShareProfileBottomSheet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRecommendationActivity extends AppCompatActivity {

    /**
     * These are filled from the response; until a successful response arrives, the two content
     * strings are null and shareUrl is empty.
     */
    private String shareContent, shareContentNoLink;
    private String shareUrl = "";

    private LinearLayout mainContainer;

    /**
     * The same list instance is given to the adapter in onCreate, and init appends to it before
     * notifying the adapter.
     */
    private final ArrayList<UserProfile> friendRecommendations = new ArrayList<>();
    private FriendRecommendationAdapter adapter;

    private UserPrefs session;

    private ProgressBar progressBar;

    /**
     * Shows the spinner and sends a single request. Both callbacks hide the spinner, but only the
     * success path makes mainContainer visible.
     */
    private void init() {
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/android/profile/friend_recommendation.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        mainContainer.setVisibility(View.VISIBLE);
                        try {
                            JSONObject json = new JSONObject(response);
                            // Each share object is read by the key held in the R.string.lang
                            // resource. A missing key throws JSONException, which leaves the later
                            // share fields and the whole list unset.
                            shareContent = json.getJSONObject("share_content").getString(getString(R.string.lang));
                            shareContentNoLink = json.getJSONObject("share_content_no_link").getString(getString(R.string.lang));
                            shareUrl = json.getJSONObject("share_url").getString(getString(R.string.lang));

                            JSONArray array = json.getJSONArray("friend_recommendation");
                            // Each array element becomes one UserProfile. If element i fails to
                            // parse, the elements before it stay in the list but
                            // notifyDataSetChanged is skipped.
                            for(int i = 0; i < array.length(); i++) {
                                    friendRecommendations.add(new UserProfile(getApplicationContext(), array.getJSONObject(i)));
                            }
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Only the spinner is hidden here, so after a failure mainContainer is not
                        // made visible and the request is not retried.
                        progressBar.setVisibility(View.GONE);
                    }
                }).send();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onInviteClicked(View view) {
        try {
            // The try/catch means any exception from building or showing the sheet is logged
            // instead of closing the screen.
            ShareProfileBottomSheet shareProfileBottomSheet = new ShareProfileBottomSheet(this, session.getUserName(), session.getDisplayPicture(), shareContent, shareContentNoLink, shareUrl);
            shareProfileBottomSheet.show(getSupportFragmentManager(), shareProfileBottomSheet.getTag());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // It stays before super.onCreate and setContentView so that any theme it sets applies to
        // the inflated layout.
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_recommendation);
        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        actionBarBack.setOnClickListener(this::onBackClicked);

        session = new UserPrefs(getApplicationContext());

        // The adapter and progressBar must both exist before init runs at the end of onCreate,
        // because the request callbacks use them.
        adapter = new FriendRecommendationAdapter(this, friendRecommendations);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        mainContainer = findViewById(R.id.mainContainer);
        TextView inviteButton = findViewById(R.id.inviteButton);
        progressBar = findViewById(R.id.progressBar);
        inviteButton.setOnClickListener(this::onInviteClicked);

        init();
    }
}
