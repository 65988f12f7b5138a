/*
 * Shows trending moments read from MomentStorage in a three-column grid and reveals them in
 * batches as the user scrolls. onCreate loads every stored moment into pendingPosts, and
 * loadMorePosts moves batches from there into posts, the list MomentGridAdapter displays. Tapping
 * a cell saves the shown posts and opens the detail screen for a result; onActivityResult then
 * scrolls to the position it returns.
 */
package com.daltetec.sestyc.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.MomentStorage;
import com.daltetec.sestyc.ProfilePostDetailSecondaryActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import app.profile.quotes.MomentGridAdapter;
import com.daltetec.sestyc.Objects.Moment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class ExploreTrendingPostActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    ImageView backButton;
    TextView titleView;
    MomentGridAdapter postAdapter;

    /**
     * posts backs the adapter and only grows; pendingPosts holds the rest in reverse order, so
     * batches can be taken off its end.
     */
    final ArrayList<Moment> posts = new ArrayList<>();
    final ArrayList<Moment> pendingPosts = new ArrayList<>();

    boolean allPostsLoaded = false;
    int scrollPosition = 0;
    boolean loadingMore = false;

    /**
     * With 100 pending, from is 76 and indices 99 down to 76 move, which is 24 posts; with 29
     * pending, from is 0 and all 29 move; with 30, from is 6 and again 24 move. Removing from the
     * tail leaves the lower indices the loop still visits unchanged.
     */
    private void loadMorePosts() {
        if (loadingMore && postAdapter == null) {
            return;
        }

        loadingMore = true;

        // Move up to 24 pending posts (all of them when fewer than 30 remain) into the shown list
        int limit = 24;
        int from = pendingPosts.size() - limit;

        if (pendingPosts.size() < 30) {
            from = 0;
        }

        int previousCount = posts.size();
        for (int i = pendingPosts.size() - 1; i >= from; i--) {
            posts.add(pendingPosts.get(i));
            pendingPosts.remove(i);
        }

        // Once nothing is pending, the scroll listener stops asking for more.
        allPostsLoaded = pendingPosts.size() == 0;
        // Only the appended range is announced, so existing cells keep their place.
        postAdapter.notifyItemRangeInserted(previousCount, posts.size() - previousCount);
        loadingMore = false;
    }

    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);
        if (sessionManager.isDarkMode()) {
            this.setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
                this.setTheme(R.style.AppThemeNoActionBarDark);
            else
                this.setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the detail launch in onItemClick; the returned position falls
        // back to the last tapped cell.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().scrollToPosition(data.getIntExtra("position", scrollPosition));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_explore_trending_post);

        try {
            pendingPosts.addAll(MomentStorage.readTrendingMoments(this));
        } catch (IOException e) {
            e.printStackTrace();
            onBackPressed();
        }

        // Reversing lets loadMorePosts pull from the end of the list while still showing moments
        // in the order storage returned them.
        Collections.reverse(pendingPosts);

        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.actionBarBack);
        titleView = findViewById(R.id.actionBarName);

        titleView.setText(getIntent().getStringExtra("action_bar_title"));

        postAdapter = new MomentGridAdapter(this, posts, new ArrayList<>(), new MomentGridAdapter.OnMomentActionListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    // The shown posts are written before the detail screen opens; if that write
                    // throws, the detail screen is not opened.
                    MomentStorage.writeMoments(posts, ExploreTrendingPostActivity.this);
                    scrollPosition = position;
                    Intent intent = new Intent(ExploreTrendingPostActivity.this, ProfilePostDetailSecondaryActivity.class);
                    intent.putExtra("action_bar_name", getIntent().getStringExtra("action_bar_title"));
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(0,0);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(postAdapter);

        // A one-element array lets the anonymous listener keep a running total of vertical scroll.
        final int[] scrollY = {0};
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Each row is treated as width / 3 tall, matching the three-column grid. With 24
                // items in a 1080 px wide list, bottomLimit is 6 rows and the threshold is 2160
                // px, so a load starts once scrolled distance plus visible height reaches 2160.
                int sideLength = recyclerView.getWidth() / 3;
                int bottomLimit = (postAdapter.getItemCount() / 3) - 2;

                scrollY[0] += dy;
                if ((scrollY[0] + recyclerView.getHeight() >= bottomLimit * sideLength) && !allPostsLoaded) {
                    loadMorePosts();
                }
            }
        });

        // The first batch is loaded here because the grid starts empty and cannot scroll to
        // trigger the listener.
        loadMorePosts();

        backButton.setOnClickListener(v -> onBackPressed());

    }

}
