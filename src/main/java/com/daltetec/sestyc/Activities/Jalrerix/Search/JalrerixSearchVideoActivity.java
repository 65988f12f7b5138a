/*
 * Shows a two-column grid of videos for one search title, starting from a list read back from
 * TransportStorage and adding pages from the network as the user nears the end. Placeholder cells
 * are appended while a page loads and removed when it arrives, and each request sends the smallest
 * positive post id loaded so far. A tap opens the player with up to five videos that have a post
 * id, starting at the tapped cell. If the stored list cannot be read, the error is logged and the
 * screen goes back.
 */
package com.daltetec.sestyc.Activities.Jalrerix.Search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.launch.JalrerixIntents;
import app.util.JsonRequestBuilder;
import app.util.TransportStorage;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JalrerixSearchVideoActivity extends androidx.appcompat.app.AppCompatActivity {
    VideoAdapter videoAdapter;
    /**
     * Replaced in onCreate by the stored list, and the adapter is built on that replacement.
     */
    ArrayList<JalrerixContent> videos = new ArrayList<>();
    /**
     * Keeps scroll events from stacking requests; it is cleared on both success and error.
     */
    boolean isLoading = false;

    private void addVideoPage() {
        videos.addAll(JalrerixContent.createGridPlaceholders(videos.size()));
    }

    // Smallest positive post id among the loaded videos, used for paging
    private String lowestPostId() {
        // Zero means none found yet and is also the value sent when no positive id exists; e.g.
        // ids 42, null, 17 and 0 give 17.
        int threshold = 0;
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).getPostId() != null) {
                if (Integer.parseInt(videos.get(i).getPostId()) > 0) {
                    if (threshold == 0) {
                        threshold = Integer.parseInt(videos.get(i).getPostId());
                    } else if (Integer.parseInt(videos.get(i).getPostId()) < threshold) {
                        threshold = Integer.parseInt(videos.get(i).getPostId());
                    }
                }
            }
        }
        return String.valueOf(threshold);
    }

    /**
     * Takes the window of length cells from position, clipped to the list end, and keeps only
     * those with a post id, so fewer than length may come back.
     */
    private ArrayList<JalrerixContent> getVisibleVideos(int position, int length) {
        if ((position + length) < videos.size()) {
            ArrayList<JalrerixContent> slices = new ArrayList<>();
            for (int i = position; i < (position + length); i++) {
                if (videos.get(i).getPostId() != null)
                    slices.add(videos.get(i));
            }
            return slices;
        } else {
            ArrayList<JalrerixContent> slices = new ArrayList<>();
            for (int i = position; i < videos.size(); i++) {
                if (videos.get(i).getPostId() != null)
                    slices.add(videos.get(i));
            }
            return slices;
        }
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    private void fetchVideos() {
        if (isLoading) return;
        isLoading = true;
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/app/apis/android/jalrerix/jalrerix_search_expand.php?search_title=" + Uri.encode(getIntent().getStringExtra("title")))
                .addParam("lowest_post_id", lowestPostId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // Placeholders are removed before start is read, so the insert notice
                        // covers the new videos and the new placeholder page.
                        removeLoadingVideos();
                        isLoading = false;
                        int start = videos.size();
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            JSONArray videosArray = responseJson.getJSONArray("jalrerix_content");
                            for (int i = 0; i < videosArray.length(); i++) {
                                videos.add(new JalrerixContent(JalrerixSearchVideoActivity.this, videosArray.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            // After a parse failure a fresh placeholder page is still appended and
                            // announced.
                            e.printStackTrace();
                        }
                        addVideoPage();
                        videoAdapter.notifyItemRangeInserted(start, videos.size() - start);
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // On error the placeholders stay in the list.
                        isLoading = false;
                    }
                })
                .send();
    }

    // Drops the placeholder items (types 201 and 202) from the list
    private void removeLoadingVideos() {
        // Walking backwards keeps the indexes of items not yet visited valid while removing.
        for (int t = videos.size() - 1; t >= 0; t--) {
            if (videos.get(t).getItemType() == 201 || videos.get(t).getItemType() == 202) {
                videos.remove(t);
                videoAdapter.notifyItemRemoved(t);
            }
        }
    }

    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode() == androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jalrerix_search_video);
        try {
            // Reads the list the search screen wrote before launching this one; a failed read
            // jumps to the catch below and leaves the screen.
            videos = TransportStorage.readJalrerixContents(this);
            ((ImageView) findViewById(R.id.actionBarBack)).setOnClickListener(this::onBackButtonClick);
            ((TextView) findViewById(R.id.actionBarTitle)).setText(getIntent().getStringExtra("title"));
            videoAdapter = new VideoAdapter(this, videos, new VideoAdapter.VideoClickListener() {
                @Override
                public void onVideoClicked(int position) {
                    // Builds the feed from the tapped cell; the title extra is used both as the
                    // player title and in the follow-up search link.
                    ArrayList<JalrerixContent> clickedFeed = getVisibleVideos(position, 5);
                    String feedLink = "https://app.example/app/apis/android/jalrerix/jalrerix_extension_by_search.php?search_title=" + Uri.encode(getIntent().getStringExtra("title"));
                    String title = getIntent().getStringExtra("title");
                    Intent clickedVideoIntent = JalrerixIntents.secondaryIntentWithExtension(
                            JalrerixSearchVideoActivity.this,
                            clickedFeed, true, title, feedLink);
                    startActivity(clickedVideoIntent);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                }

                @Override
                public void onVideoLongClicked(int position) {

                }
            }, 2);
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(videoAdapter);
            recyclerView.setNestedScrollingEnabled(false);
            // The request is sent before addVideoPage, so the first lowest id is computed from the
            // stored videos alone, and the placeholders appended next are stripped when the
            // response arrives.
            fetchVideos();
            addVideoPage();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Loading starts once the last visible cell is within six of the list end,
                    // about three rows of this two-column grid.
                    if (gridLayoutManager.findLastVisibleItemPosition() >= videos.size() - 6) {
                        fetchVideos();
                    }
                }
            });
        } catch (IOException | ClassNotFoundException e) {
            // Going back here returns the user to the previous screen when the stored list could
            // not be read.
            e.printStackTrace();
            onBackPressed();
        }
    }
}
