/*
 * Lists the user's archived posts in a three-column grid and lets them select several to unarchive
 * in one request. onCreate themes the screen, builds the adapter over two lists it shares with
 * this class (the posts and the selected post ids), and starts loadArchivedPosts. Taps arrive
 * through onItemClick, which toggles ids in the selection and updates a counted unarchive button
 * that calls unarchiveSelected. A successful load is cached in a PrefsStore so a later failed load
 * can still show the last fetched posts. The progress bar serves as a busy flag for the unarchive
 * request.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.archive.ArchivedGalleryAdapter;
import app.util.CustomToast2;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.PrefsStore;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.ProfileGallery;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingArchivedPostsActivity extends AppCompatActivity implements ArchivedGalleryAdapter.SelectionListener {

    UserPrefs session;
    TextView blankView, unarchiveButton;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    ImageView actionBarBack;
    /**
     * Holds the last non-empty archive response under "SAVED_POST_DATA_JSON", for use when the
     * network request fails.
     */
    PrefsStore postStore;

    /**
     * Shared with the adapter, so it is filled in place and each change is followed by
     * notifyDataSetChanged.
     */
    final ArrayList<ProfileGallery> galleries = new ArrayList<>();
    /**
     * The adapter receives this same list. It holds each selected post id at most once, because
     * onItemClick adds an id only when it is absent.
     */
    ArrayList<String> selectedPostIds = new ArrayList<>();
    ArchivedGalleryAdapter gridAdapter;

    /**
     * Expects the progress bar to be visible already, since onCreate shows it and both callbacks
     * hide it. Posts are appended to galleries, so a second call without clearing the list would
     * duplicate them.
     */
    private void loadArchivedPosts() {
        final String URL = "https://api.example/app/apis/android/moments/get_archived_post_script.php";
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl(URL)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        JSONArray array;
                        try {
                            array = new JSONArray(response);
                            if (array.length() == 0) {
                                blankView.setVisibility(View.VISIBLE);
                            } else {
                                FeedJsonMapper feedJsonMapper = new FeedJsonMapper(getApplicationContext());
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject galleryJson = array.getJSONObject(i);
                                    final ProfileGallery profileGallery = feedJsonMapper.parseProfileGallery(galleryJson);
                                    // post_type arrives as a string and is converted to an int,
                                    // set on top of what the mapper reads.
                                    profileGallery.setPostType(Integer.parseInt(galleryJson.getString("post_type")));
                                    galleries.add(profileGallery);
                                }
                                gridAdapter.notifyDataSetChanged();
                                // Only a non-empty result is cached, so an empty archive leaves
                                // any earlier cached response in place.
                                postStore.writeString("SAVED_POST_DATA_JSON", response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            blankView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Falls back to the cached response and parses it the same way as a fresh
                        // one; with no cache, the blank view is shown. If the cached JSON fails to
                        // parse, the grid stays empty and the blank view stays hidden.
                        if (postStore.readString("SAVED_POST_DATA_JSON").length() > 0) {
                            progressBar.setVisibility(View.GONE);
                            JSONArray array;
                            try {
                                array = new JSONArray(postStore.readString("SAVED_POST_DATA_JSON"));
                                if (array.length() == 0) {
                                    blankView.setVisibility(View.VISIBLE);
                                } else {
                                    FeedJsonMapper feedJsonMapper = new FeedJsonMapper(getApplicationContext());
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject galleryJson = array.getJSONObject(i);
                                        final ProfileGallery profileGallery = feedJsonMapper.parseProfileGallery(galleryJson);
                                        profileGallery.setPostType(Integer.parseInt(galleryJson.getString("post_type")));
                                        galleries.add(profileGallery);
                                    }
                                    gridAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            blankView.setVisibility(View.VISIBLE);
                        }
                    }
                }).send();
    }

    // Builds the selected ids as a parenthesized list of quoted values for the server.
    private String buildPostIdList() {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        // For ids 12 and 15 this yields ('12','15'). An empty selection would yield (), which
        // unarchiveSelected never sends.
        for (int i = 0; i < selectedPostIds.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append("'").append(selectedPostIds.get(i)).append("'");
        }
        builder.append(")");
        return builder.toString();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onUnarchiveClick(View view) {
        unarchiveSelected();
    }

    @SuppressLint("SetTextI18n")
    private void updateUnarchiveButton() {
        // The label is the unarchive string followed by the count; for example, three selected
        // posts add "(3)". The click listener is set again on every call, replacing the previous
        // one. With nothing selected, the button is hidden.
        if (selectedPostIds.size() > 0) {
            unarchiveButton.setVisibility(View.VISIBLE);
            unarchiveButton.setText(getString(R.string.unarchive) + "(" + selectedPostIds.size() + ")");
            unarchiveButton.setOnClickListener(this::onUnarchiveClick);
        } else {
            unarchiveButton.setVisibility(View.GONE);
        }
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

    /**
     * Does nothing when the selection is empty or a request is running. If "result" is 1, it shows
     * a success toast and calls onBackPressed, which closes the screen because this class does not
     * override it. Any other result, a parse failure or a network error shows a failure toast and
     * keeps the selection.
     */
    private void unarchiveSelected() {
        if (selectedPostIds.size() != 0) {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);

                final String URL = "https://api.example/app/apis/android/moments/unarchive_moment_script.php";
                JsonRequestBuilder.create(getApplicationContext())
                        .setUrl(URL)
                        .addParam("post_id", buildPostIdList())
                        .setListener(new JsonRequestBuilder.ResponseListener() {
                            @Override
                            public void onSuccess(Context context, String response) {
                                progressBar.setVisibility(View.GONE);
                                JSONObject object;
                                try {
                                    object = new JSONObject(response);
                                    if (object.getInt("result") == 1) {
                                        CustomToast2.makeToast(SettingArchivedPostsActivity.this, getString(R.string.unarchive_success), Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                    } else {
                                        CustomToast2.makeToast(SettingArchivedPostsActivity.this, getString(R.string.unarchive_failed), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    CustomToast2.makeToast(SettingArchivedPostsActivity.this, getString(R.string.unarchive_failed), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Context context, VolleyError error) {
                                progressBar.setVisibility(View.GONE);
                                CustomToast2.makeToast(SettingArchivedPostsActivity.this, getString(R.string.unarchive_failed), Toast.LENGTH_SHORT).show();
                            }
                        }).send();
            }
        }
    }

    /**
     * A tap on a selected post removes its id, and a tap on an unselected post adds it; for
     * example, taps on posts with ids 7, 9 and 7 leave the selection as [9]. Every cell is then
     * redrawn and the button label recalculated.
     */
    @Override
    public void onItemClick(int selectedIndex) {
        if (selectedPostIds.contains(galleries.get(selectedIndex).getPostId())) {
            for (int i = 0; i < selectedPostIds.size(); i++) {
                if (selectedPostIds.get(i).equals(galleries.get(selectedIndex).getPostId())) {
                    selectedPostIds.remove(i);
                    break;
                }
            }
        } else {
            selectedPostIds.add(galleries.get(selectedIndex).getPostId());
        }
        gridAdapter.notifyDataSetChanged();
        updateUnarchiveButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the chosen theme applies to the
        // inflated layout.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_archived_posts);
        session = new UserPrefs(getApplicationContext());
        postStore = new PrefsStore(this);

        blankView = findViewById(R.id.blankView);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        actionBarBack = findViewById(R.id.actionBarBack);
        unarchiveButton = findViewById(R.id.unarchiveButton);

        // The adapter gets the same two lists, and this activity as its selection listener.
        gridAdapter = new ArchivedGalleryAdapter(this, galleries, selectedPostIds, this);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);

        // Shown before loading, because loadArchivedPosts only hides it.
        progressBar.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(gridAdapter);
        loadArchivedPosts();

        actionBarBack.setOnClickListener(this::onBackClick);

        // Called once with an empty selection, so the button starts hidden.
        updateUnarchiveButton();
    }
}
