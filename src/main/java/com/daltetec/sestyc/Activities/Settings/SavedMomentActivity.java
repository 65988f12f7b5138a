/*
 * Shows the user's saved posts in a three-column grid and opens a post's detail screen when its
 * tile is tapped. loadSavedPosts fetches a JSON array, maps each element into the savedPosts list
 * that the adapter reads, and stores the raw response in local storage. On a network error it
 * parses that stored copy instead. The adapter's callbacks pass positions in the same list, so
 * every tap handler looks up the post id in savedPosts.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.ProfileGalleryAdapter;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.PrefsStore;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity;
import com.daltetec.sestyc.Objects.ProfileGallery;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedMomentActivity extends AppCompatActivity implements ProfileGalleryAdapter.GalleryListener, ProfileGalleryAdapter.GalleryTapListener {

    LinearLayout blankView;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    ProfileGalleryAdapter momentAdapter;
    ImageView actionBarBack;

    /**
     * This list is shared with the adapter and filled in place before notifyDataSetChanged, so it
     * must stay the same instance.
     */
    final ArrayList<ProfileGallery> savedPosts = new ArrayList<>();

    PrefsStore localStorage;
    UserPrefs session;

    /**
     * Each element goes through FeedJsonMapper, and its post_type is read as a string and parsed
     * to an int. A non-numeric post_type throws NumberFormatException, which the JSONException
     * handlers do not catch.
     */
    private void loadSavedPosts() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/social/apis/android/moments/get_saved_post_script.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONArray savedPostArray = new JSONArray(response);
                            // An empty array shows the blank view and leaves the stored copy
                            // unchanged.
                            if (savedPostArray.length() == 0) {
                                blankView.setVisibility(View.VISIBLE);
                            } else {
                                FeedJsonMapper feedJsonMapper = new FeedJsonMapper(getApplicationContext());
                                for (int i = 0; i < savedPostArray.length(); i++) {
                                    JSONObject jsonObject = savedPostArray.getJSONObject(i);
                                    ProfileGallery profileGallery = feedJsonMapper.parseProfileGallery(jsonObject);

                                    int postType = Integer.parseInt(jsonObject.getString("post_type"));
                                    profileGallery.setPostType(postType);

                                    savedPosts.add(profileGallery);
                                }
                                momentAdapter.notifyDataSetChanged();
                                // The response is stored only after every element of a non-empty
                                // array has been parsed, so this cache always holds a list that
                                // was shown successfully.
                                localStorage.writeString("SAVED_POST_DATA_JSON", response);
                            }
                        } catch (JSONException e) {
                            // Tiles added before the failing element stay in the list, but the
                            // adapter is not notified, and the blank view is shown.
                            e.printStackTrace();
                            blankView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A non-empty stored response is used as an offline fallback. When nothing
                        // is stored, only the blank view is shown.
                        int localCache = localStorage.readString("SAVED_POST_DATA_JSON").length();
                        if (localCache > 0) {
                            progressBar.setVisibility(View.GONE);
                            try {
                                JSONArray savedPostArray = new JSONArray(localStorage.readString("SAVED_POST_DATA_JSON"));
                                if (savedPostArray.length() == 0) {
                                    blankView.setVisibility(View.VISIBLE);
                                } else {
                                    FeedJsonMapper feedJsonMapper = new FeedJsonMapper(getApplicationContext());
                                    for (int i = 0; i < savedPostArray.length(); i++) {
                                        JSONObject jsonObject = savedPostArray.getJSONObject(i);
                                        ProfileGallery profileGallery = feedJsonMapper.parseProfileGallery(jsonObject);

                                        int postType = Integer.parseInt(jsonObject.getString("post_type"));
                                        profileGallery.setPostType(postType);

                                        savedPosts.add(profileGallery);
                                    }
                                    momentAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            blankView.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .send();
    }

    private void onBackClicked(View view){
        onBackPressed();
    }

    /**
     * Picks the dark style from the app preference or MODE_NIGHT_YES, otherwise the light one. It
     * must run before super.onCreate so the layout inflates with that theme.
     */
    private void applyTheme(){
        boolean isDarkMode = UserPrefs.isDarkModeEnabled(getApplicationContext());
        if (isDarkMode) {
            this.setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            int systemMode = AppCompatDelegate.getDefaultNightMode();
            if (systemMode == AppCompatDelegate.MODE_NIGHT_YES) {
                this.setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                this.setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    public void onTextPostRequested(int pos) {
        startActivity(PostDetailActivity.createIntentForPostId(this, savedPosts.get(pos).getPostId()));
    }

    @Override
    public void onCarouselRequested(int pos) {
        startActivity(PostDetailActivity.createIntentForPostId(this, savedPosts.get(pos).getPostId()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_moment);

        session = new UserPrefs(getApplicationContext());
        localStorage = new PrefsStore(this);
        blankView = findViewById(R.id.blankView);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        actionBarBack = findViewById(R.id.actionBarBack);

        momentAdapter = new ProfileGalleryAdapter(this, savedPosts, this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        /*grid layout*/
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        /*setup adapter*/
        recyclerView.setAdapter(momentAdapter);

        // Loading starts only after the adapter is attached, so its notifyDataSetChanged call
        // reaches the grid.
        loadSavedPosts();

        /*action bar back*/
        actionBarBack.setOnClickListener(v -> onBackClicked(v));

    }

    @Override
    public void onMediaClicked(int pos, ImageView img) {
        startActivity(PostDetailActivity.createIntentForPostId(this, savedPosts.get(pos).getPostId()));
    }
}
