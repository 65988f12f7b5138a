/*
 * Shows a vertical, over-scrollable list of people read from local storage and opens another
 * user's profile when an entry is tapped. onCreate sets the title from the "action_bar_name"
 * extra, fills friends from MomentStorage.readFriendList, and gives FriendListAdapter a click
 * callback that routes to openOtherProfile.
 */
package com.daltetec.sestyc;

import chat.FriendListAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Objects.FriendList;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.io.IOException;
import java.util.ArrayList;

public class ProfilePeopleListActivity extends AppCompatActivity {

    final SessionManager sessionManager = new SessionManager(this);
    /**
     * Filled once in onCreate and handed to the adapter; it stays empty if the stored list cannot
     * be read.
     */
    final ArrayList<FriendList> friends = new ArrayList<>();

    /**
     * Does nothing when the tapped user id equals the session user id. Otherwise it opens
     * OtherProfileActivity with the id, name and picture, suppressing animation with both the
     * intent flag and overridePendingTransition.
     */
    private void openOtherProfile (String userId, String displayName, String displayPicture){
        if (!sessionManager.getUserId().equals(userId)){
            Intent viewFriendProfileIntent = new Intent(this, OtherProfileActivity.class);
            viewFriendProfileIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            viewFriendProfileIntent.putExtra("user_id", userId);
            viewFriendProfileIntent.putExtra("display_name", displayName);
            viewFriendProfileIntent.putExtra("display_picture", displayPicture);
            startActivity(viewFriendProfileIntent);

            overridePendingTransition(0,0);
        }
    }

    /**
     * Chooses the dark style from the stored preference or forced night mode, and the light style
     * otherwise. It runs before super.onCreate so the theme applies to the inflated layout.
     */
    private void applyTheme() {
        boolean isDarkMode = new SessionManager(this).isDarkMode();
        if (isDarkMode) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling, followed by removing the exit animation.
        super.onBackPressed();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_people_list);

        ImageView backButton = findViewById(R.id.actionBarBack);
        TextView actionBarNameView = findViewById(R.id.actionBarName);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        actionBarNameView.setText(getIntent().getStringExtra("action_bar_name"));
        backButton.setOnClickListener(view -> onBackPressed());

        // On a read error, onBackPressed finishes the activity, but the rest of onCreate still
        // runs and binds the empty list.
        try {
            friends.addAll(MomentStorage.readFriendList(this));
        } catch (IOException e) {
            e.printStackTrace();
            onBackPressed();
        }

        FriendListAdapter adapter = new FriendListAdapter(this, friends, friend -> {
            openOtherProfile(friend.getUserId(), friend.getName(), friend.getDisplayPicture());
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Adds an elastic overscroll effect to the vertical list.
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
    }
}
