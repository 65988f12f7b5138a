package com.daltetec.sestyc.Activities.Main.DiscoverContent.DiscoverContentExpand;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.PostOptionsDialog;
import app.util.MomentVideoPlayer;

import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.ArrayList;

import feed.MomentAdapter;

/**
 * Shows the discover post given as "initial_moment" full width, as the feed shows posts, with
 * its video played in place.
 */
public class DiscoverContentExpandActivity extends AppCompatActivity implements MomentAdapter.MomentActionListener {

    protected final ArrayList<Moment> moments = new ArrayList<>();
    protected MomentAdapter adapter;
    private MomentVideoPlayer videoPlayer;
    private SessionManager sessionManager;

    private void applyTheme() {
        sessionManager = new SessionManager(this);
        if (sessionManager.isDarkMode()
                || AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    /**
     * The posts this screen lists; here the one passed in.
     */
    protected ArrayList<Moment> loadMoments() {
        ArrayList<Moment> list = new ArrayList<>();
        Moment initialMoment = (Moment) getIntent().getSerializableExtra("initial_moment");
        if (initialMoment != null) list.add(initialMoment);
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_content_expand);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        ImageView backButton = findViewById(R.id.backButton);

        videoPlayer = new MomentVideoPlayer(this);
        moments.addAll(loadMoments());
        adapter = new MomentAdapter(this, moments, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        backButton.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onMomentOptions(Moment moment) {
        PostOptionsDialog.newInstance(this, moment.getPostId())
                .setShowOwnOptions(moment.getUserId().equals(sessionManager.getUserId()))
                .setTargetUserId(moment.getUserId())
                .setUsername(moment.getDisplayName())
                .setCaption(moment.getDisplayPicture())
                .setMediaInfo(moment.getPostPicture())
                .showDialog(getSupportFragmentManager());
    }

    @Override
    public void onPlayerReady(int position, RelativeLayout playerParentView, ProgressBar progressBar, StyledPlayerView playerView, TextView timer) {
        videoPlayer.attachVideo(position, moments.get(position), playerParentView, progressBar, playerView, timer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.release();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
}
