/*
 * Shows one of the user's stories with tabs listing its likes, comments and views, and opens the
 * full story viewer when its picture is tapped. onCreate sets the theme, then the session, then
 * calls readIntentExtras, initViews and setupTabs in that order. readIntentExtras reads the story
 * fields from the Intent and the three lists from MomentStorage. initViews passes those lists to
 * the pager adapter and loads the picture. setupTabs labels each tab with its list's size, and the
 * tabs and pager are linked so either one moves the other.
 */
package com.daltetec.sestyc.Story;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.Objects.StoryComments;
import com.daltetec.sestyc.Objects.StoryLikes;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.Objects.StoryList;
import com.daltetec.sestyc.Objects.StoryView;
import com.daltetec.sestyc.MomentStorage;
import app.story.StoryPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

public class MyStoryDetailActivity extends AppCompatActivity {

    /**
     * Filled by readIntentExtras from the extras set by MyStoryActivity; any missing extra stays
     * null.
     */
    String storyId, storyImage, storyVideo, storyType, storyTime, currentTime;

    ArrayList<StoryLikes> likes;
    ArrayList<StoryComments> comments;
    ArrayList<StoryView> views;

    // Pager adapter
    StoryPagerAdapter pagerAdapter;

    // Custom action bar
    ImageView backButton;

    ImageView storyImageView;
    TabLayout tabLayout;
    ViewPager viewPager;

    SessionManager session;

    /**
     * Needs likes, comments, views and session already set, since the pager adapter takes the
     * lists and buildStoryData reads the session.
     */
    private void initViews() {
        pagerAdapter = new StoryPagerAdapter(getSupportFragmentManager(), this, likes, comments, views);
        backButton = findViewById(R.id.actionBarBack);
        storyImageView = findViewById(R.id.imageView);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        backButton.setOnClickListener(v -> onBackPressed());

        // Gives the image the transition name sent by the list screen so the shared-element
        // animation lands on it. setTransitionName exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String transition = getIntent().getStringExtra("anim");
            storyImageView.setTransitionName(transition);
        }
        // The image is loaded by file name from the server's compressed story folder, with a
        // placeholder shown until it arrives.
        Picasso.with(this).load("https://app.example/app/compressed_story_folder/" + storyImage)
                .placeholder(R.drawable.loading_image).into(storyImageView);
        // Built once here, so the viewer gets the story data as it was when the screen opened.
        final ArrayList<StoryData> storyData = buildStoryData();

        storyImageView.setOnClickListener(v -> {
            Intent intent = new Intent(MyStoryDetailActivity.this, WatchStoryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The viewer gets a one-user list holding this single story, starting at position 0.
            intent.putExtra("storyDataList", storyData);
            intent.putExtra("storyPosition", 0);
            intent.putExtra("task", 1);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        });

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        storyId = intent.getStringExtra("story_id");
        storyImage = intent.getStringExtra("story_image");
        storyVideo = intent.getStringExtra("story_video");
        storyType = intent.getStringExtra("story_type");
        storyTime = intent.getStringExtra("story_time");
        currentTime = intent.getStringExtra("current_time");
        try {
            likes = MomentStorage.loadStoryLikes(this);
            comments = MomentStorage.loadStoryComments(this);
            views = MomentStorage.loadStoryViews(this);
        } catch (IOException e) {
            e.printStackTrace();
            // onCreate continues after this call, so the lists are set to empty ones before
            // initViews and setupTabs run.
            likes = new ArrayList<>();
            comments = new ArrayList<>();
            views = new ArrayList<>();
            onBackPressed();
        }
    }

    /**
     * Wraps the session user's profile and this one story into a single StoryData entry. The
     * verified flag defaults to false when the extra is absent.
     */
    private ArrayList<StoryData> buildStoryData() {
        ArrayList<StoryData> storyData = new ArrayList<>();
        StoryData _storyData = new StoryData();
        _storyData.setUserId(session.getUserId());
        _storyData.setDisplayName(session.getDisplayName());
        _storyData.setDisplayPicture(session.getDisplayPicture());
        _storyData.setVerified(getIntent().getBooleanExtra("is_verified", false));
        _storyData.setStoryList(buildStoryList());
        _storyData.setPictureFrame(getIntent().getStringExtra("picture_frame"));
        _storyData.setType(101);
        storyData.add(_storyData);
        return storyData;
    }

    /**
     * Builds a one-story list from the extras and attaches the views list loaded from
     * MomentStorage.
     */
    private ArrayList<StoryList> buildStoryList() {
        ArrayList<StoryList> storyLists = new ArrayList<>();
        StoryList storyList = new StoryList();
        storyList.setStoryId(storyId);
        storyList.setStoryImage(storyImage);
        storyList.setStoryVideo(storyVideo);
        storyList.setStoryType(storyType);
        storyList.setStoryTime(storyTime);
        storyList.setCurrentTime(currentTime);
        storyList.addStoryViews(views);
        storyLists.add(storyList);
        return storyLists;
    }

    /**
     * The same choice as the list screen: the dark theme if either dark setting is on, otherwise
     * the light theme.
     */
    private void applyTheme() {
        if (new SessionManager(this).isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    private void setupTabs() {
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // Add tabs to tab layout
        TabLayout.Tab one = tabLayout.newTab();
        // Each tab label is the string resource followed by the list's size in parentheses. If the
        // lists failed to load, readIntentExtras has set them to empty, so the labels show a count
        // of 0.
        one.setText(getString(R.string.like_text) + " (" + likes.size() + ")");
        tabLayout.addTab(one);

        TabLayout.Tab two = tabLayout.newTab();
        two.setText(getString(R.string.comment_text) + " (" + comments.size() + ")");
        tabLayout.addTab(two);

        TabLayout.Tab three = tabLayout.newTab();
        three.setText(getString(R.string.view_text) + " (" + views.size() + ")");
        tabLayout.addTab(three);

        // Page and tab positions are matched by index, so tab 0, 1 and 2 must stay in the same
        // order as the pager adapter's pages.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.getTabAt(position).select();
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Selecting a tab moves the pager; together with the page listener above, either control
        // keeps the other in step.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Returns with no transition animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_story_detail);

        // Session Manager
        session = new SessionManager(this);

        // readIntentExtras must run first, since initViews and setupTabs both use the lists and
        // story fields it sets.
        readIntentExtras();
        initViews();
        setupTabs();
    }
}
