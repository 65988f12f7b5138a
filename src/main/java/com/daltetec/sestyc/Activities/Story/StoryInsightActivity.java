/*
 * Shows insights for one of the user's own stories: a preview image loaded with Glide and a tabbed
 * pager of likes, comments and views. StoryInsightLoadingActivity writes the three lists to
 * TransportStorage just before it starts this screen, and the story's id, media names and times
 * arrive as intent extras. onCreate reads all of these, builds the pager adapter and views, then
 * binds the tabs to the pager. Tapping the preview wraps the story in a one-entry StoryData list
 * and opens it in StoryPlayerActivity.
 */
package com.daltetec.sestyc.Activities.Story;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.story.ImageLayoutHelper;
import app.story.StoryPagerAdapter;
import app.util.StatusBarHelper;
import app.util.TransportStorage;
import app.util.UserPrefs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daltetec.sestyc.Objects.StoryComments;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.Objects.StoryLikes;
import com.daltetec.sestyc.Objects.StoryList;
import com.daltetec.sestyc.Objects.StoryView;
import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class StoryInsightActivity extends AppCompatActivity {
    // Prefs
    UserPrefs user;
    boolean darkTheme = false;

    // Data
    ArrayList<StoryLikes> likes;
    ArrayList<StoryComments> comments;
    ArrayList<StoryView> views;
    /**
     * readIntentExtras fills these from intent extras, and buildStoryList copies them unchanged
     * into the single StoryList; storyImage is also the file name appended to the preview URL.
     */
    String storyId, storyImage, storyVideo, storyType, storyTime, currentTime;
    StoryPagerAdapter adapter;

    // Views
    ImageView backButton;
    RelativeLayout contentParent;
    ImageView storyImageView, secondaryImageView;
    TabLayout tabLayout;
    ViewPager viewPager;

    private void initViews() {
        // The adapter receives the lists read in readIntentExtras, so that method has to run
        // before this one; onCreate keeps that order.
        adapter = new StoryPagerAdapter(getSupportFragmentManager(), getApplicationContext(), likes, comments, views);

        backButton = findViewById(R.id.actionBarBack);
        storyImageView = findViewById(R.id.imageView);
        secondaryImageView = findViewById(R.id.imageViewSecondary);
        contentParent = findViewById(R.id.contentParent);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        backButton.setOnClickListener(this::onBackClicked);
        // override(1024) asks Glide to size the decoded bitmap for a 1024 by 1024 target instead
        // of the source's full size.
        Glide.with(getApplicationContext()).asBitmap()
                .load("https://storage.example/media-main/compressed-story/" + storyImage)
                .apply(new RequestOptions().override(1024))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // The preview layout is only set once the bitmap has arrived, by passing
                        // the container, both image views and the bitmap to ImageLayoutHelper.
                        ImageLayoutHelper.applyImageLayout(contentParent, storyImageView, secondaryImageView, bitmap, true);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // Do nothing
                    }
                });

        // create story data list
        ArrayList<StoryData> list = buildStoryDataList();

        // The list is built once here and captured by the listener, so every tap opens the same
        // snapshot of the story and its viewers.
        storyImageView.setOnClickListener(view -> onStoryImageClicked(list, view));
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        storyId = intent.getStringExtra("story_id");
        storyImage = intent.getStringExtra("story_image");
        storyVideo = intent.getStringExtra("story_video");
        storyType = intent.getStringExtra("story_type");
        storyTime = intent.getStringExtra("story_time");
        currentTime = intent.getStringExtra("current_time");
        // These reads return what StoryInsightLoadingActivity wrote with the matching
        // TransportStorage write calls right before it started this activity; any failure is
        // logged and the screen goes back.
        try {
            likes = TransportStorage.readStoryLikes(this);
            comments = TransportStorage.readStoryComments(this);
            views = TransportStorage.readStoryViews(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            onBackPressed();
        }
    }

    private ArrayList<StoryData> buildStoryDataList() {
        ArrayList<StoryData> list = new ArrayList<>();

        StoryData data = new StoryData();
        data.setUserId(user.getUserId());
        data.setDisplayName(user.getDisplayName());
        data.setDisplayPicture(user.getDisplayPicture());

        // Verified badge
        boolean verified = getIntent().getBooleanExtra("is_verified", false);
        // StoryInsightLoadingActivity does not put this extra, so when the screen is opened from
        // there the badge falls back to false.
        data.setVerified(verified);

        // create story list
        ArrayList<StoryList> storyLists  = buildStoryList();

        data.setStoryList(storyLists);
        data.setPictureFrame(getIntent().getStringExtra("picture_frame"));
        // Type 101 marks a story-user entry: StoryPlayerActivity only searches entries of this
        // type when a story is marked viewed or removed, and it treats 103 as an ad.
        data.setType(101);

        list.add(data);

        return list;
    }

    private ArrayList<StoryList> buildStoryList() {
        ArrayList<StoryList> list = new ArrayList<>();

        StoryList story = new StoryList();
        story.setStoryId(storyId);
        story.setStoryImage(storyImage);
        story.setStoryVideo(storyVideo);
        story.setStoryType(storyType);
        story.setStoryTime(storyTime);
        story.setCurrentTime(currentTime);
        // The viewer list read from TransportStorage is attached to the story as well as shown in
        // the views tab.
        story.addStoryViews(views);

        list.add(story);

        return list;
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Passes useCamera true with position 0 and story item 0; in the player, goToPreviousStory
     * then treats any page at index 1 or below as the start, so stepping back from this single
     * entry closes the player.
     */
    private void onStoryImageClicked(ArrayList list, View view) {
        // Open story viewer
        Intent intent = StoryPlayerActivity.createIntent(getApplicationContext(), list, true, 0, 0);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    private void setupViewPager() {
        // Main
        viewPager.setAdapter(adapter);

        // Tab Layout
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations makes the return to the previous screen show no
        // transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        darkTheme = StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_insight);
        user = new UserPrefs(getApplicationContext());
        // Order matters: user must be set before initViews builds the StoryData, and the lists
        // must be read before initViews builds the adapter from them.
        readIntentExtras();
        initViews();
        setupViewPager();
    }
}
