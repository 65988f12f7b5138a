/*
 * Lists the users who liked one moment, whose id arrives in the "post_id" intent extra. onCreate
 * applies the theme and attaches a vertical RecyclerView to the shared likes list. It then calls
 * loadLikes, which posts the id to the likes endpoint through JsonRequestBuilder. The response, a
 * JSON array of user objects, is appended to that list and the adapter is refreshed. The progress
 * bar is shown while the request is pending and hidden on both success and error.
 */
package com.daltetec.sestyc.Moments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.MomentLikesAdapter;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Group.GroupAdminAdapter;
import com.daltetec.sestyc.Objects.MomentLikes;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentLikeActivity extends AppCompatActivity {

    // Layout Related
    ProgressBar progressBar;
    RecyclerView likesList;
    // Recycler View Related
    ArrayList<MomentLikes> likes;
    /**
     * The adapter holds the same likes list by reference, so loadLikes only has to append entries
     * and notify it.
     */
    MomentLikesAdapter likesAdapter;

    UserPrefs userSession;
    String postId;

    private void loadLikes() {

        progressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/moments/get_moment_like_script.php")
                .addParam("post_id", postId)
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            // The response body must be a JSON array. Each entry needs user_id,
                            // display_name and display_picture, plus an integer user_verified
                            // where 1 means verified. A body that is not an array, or a missing
                            // key, throws JSONException, which is only logged. Entries added
                            // before the failure stay in the list but are not redrawn, because the
                            // notify call is skipped.
                            JSONArray jArr = new JSONArray(response);
                            for (int i = 0 ; i < jArr.length() ; i++) {
                                JSONObject jsonObject = jArr.getJSONObject(i);
                                MomentLikes momentLikes = new MomentLikes();
                                momentLikes.setUserId(jsonObject.getString("user_id"));
                                momentLikes.setDisplayName(jsonObject.getString("display_name"));
                                momentLikes.setDisplayPicture(jsonObject.getString("display_picture"));
                                momentLikes.setUserVerified(jsonObject.getInt("user_verified") == 1);

                                likes.add(momentLikes);
                            }
                            // For an empty array nothing is appended, and the adapter is still
                            // notified, so the list simply stays empty.
                            likesAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // On a network or server error the spinner is hidden and nothing else
                        // happens: the list stays empty and no message is shown.
                        progressBar.setVisibility(View.GONE);
                    }
                }).send();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly and sets no result.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_like);

        postId = getIntent().getStringExtra("post_id");

        userSession = new UserPrefs(getApplicationContext());

        progressBar = findViewById(R.id.progressBar);
        likesList = findViewById(R.id.recycler_view_post_likes);

        likes = new ArrayList<>();
        likesAdapter = new MomentLikesAdapter(this, likes);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        likesList.setLayoutManager(layoutManager);
        likesList.setItemAnimator(new DefaultItemAnimator());
        likesList.setAdapter(likesAdapter);
        likesList.addOnItemTouchListener(new GroupAdminAdapter.GroupAdminTouchListener(
                getApplicationContext(), likesList,
                new GroupAdminAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));

        ImageView backButton = findViewById(R.id.actionBarBack);

        // Called after the adapter is attached, so that the success callback can notify it.
        loadLikes();

        backButton.setOnClickListener(this::onBackClick);
    }
}
