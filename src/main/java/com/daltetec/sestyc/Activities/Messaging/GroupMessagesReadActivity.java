/*
 * Lists the users who have read a group message. The caller passes their ids in the "array" extra.
 * loadReaders posts those ids as JSON to the server, turns each returned object into a FriendList
 * entry in the list the adapter shares, and sets the title to the reader count. Tapping an entry
 * opens that user's profile. The status bar colour follows the app's dark-mode settings.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import chat.FriendListAdapter;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Objects.FriendList;
import com.daltetec.sestyc.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessagesReadActivity extends AppCompatActivity {
    TextView titleView;
    ImageView backButton;
    RecyclerView recyclerView;
    FriendListAdapter adapter;
    ProgressBar progressBar;

    ArrayList<String> userIds;
    ArrayList<FriendList> friends;
    UserPrefs session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_messages_read);
        applyStatusBarStyle();

        session = new UserPrefs(getApplicationContext());

        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.actionBarBack);
        titleView = findViewById(R.id.actionBarTitle);
        progressBar = findViewById(R.id.progressBar);

        // A missing extra leaves userIds null, so the request then carries Gson's serialization of
        // null.
        userIds = getIntent().getStringArrayListExtra("array");
        friends = new ArrayList<>();

        // The adapter holds the same friends list that loadReaders fills, so notifyDataSetChanged
        // is enough to show new entries.
        adapter = new FriendListAdapter(GroupMessagesReadActivity.this, friends, this::openProfile, "group_message");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        loadReaders();

        backButton.setOnClickListener(this::onBackClick);
    }

    private void loadReaders() {
        progressBar.setVisibility(View.VISIBLE);
        Gson gson = new Gson();
        // Gson turns the ids into a JSON array string, e.g. ["12","40"], sent as the
        // "user_id_list" parameter.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://chat-app.example/apis/android/group/get_group_message_read.php")
                .addParam("user_id_list", gson.toJson(userIds))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context c, String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // The count comes from the array length, so if the third of five
                            // objects lacks a key, the title says (5) while two readers are
                            // listed.
                            titleView.setText(getString(R.string.message_reader) + "(" + jsonArray.length() + ")");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each field is required. A missing key throws JSONException,
                                // which stops the loop; the readers parsed so far are shown.
                                String id = jsonObject.getString("user_id");
                                String name = jsonObject.getString("name");
                                String displayPicture = jsonObject.getString("display_picture");
                                String displayStatus = jsonObject.getString("display_status");
                                String fcmId = jsonObject.getString("fcm_id");
                                // Only the string "1" counts as verified; any other value,
                                // including "true", gives false.
                                boolean verified = jsonObject.getString("verified").equals("1");
                                String pictureFrame = jsonObject.getString("picture_frame");

                                FriendList friendList = new FriendList();
                                friendList.setName(name);
                                friendList.setDisplayPicture(displayPicture);
                                friendList.setDisplayStatus(displayStatus);
                                friendList.setFcmId(fcmId);
                                friendList.setUserId(id);
                                friendList.setVerified(verified);
                                friendList.setPictureFrame(pictureFrame);

                                friends.add(friendList);
                            }
                            progressBar.setVisibility(View.GONE);
                            // An empty array leaves the list empty and skips the adapter refresh.
                            if (jsonArray.length() > 0) {
                                runOnUiThread(() -> notifyAdapter());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // This branch refreshes the adapter even when nothing was added.
                            progressBar.setVisibility(View.GONE);
                            notifyAdapter();
                        }
                    }

                    @Override
                    public void onError(Context c, VolleyError e) {
                        // On a network error, the list stays empty and only a connection warning
                        // is shown.
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.showConnectionWarning(getApplicationContext());
                    }
                })
                .send();
    }

    private void openProfile(FriendList friend) {
        Intent intent = new Intent(GroupMessagesReadActivity.this, OtherProfileActivity.class);
        // The no-animation flag and overridePendingTransition(0, 0) together keep the profile
        // screen from animating in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("user_id", friend.getUserId());
        intent.putExtra("display_name", friend.getName());
        intent.putExtra("display_picture", friend.getDisplayPicture());
        startActivity(intent);
        overridePendingTransition(0,0);
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void applyStatusBarStyle() {
        // Either a forced night mode or the user's dark preference gives a dark status bar.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES || UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.font_color_black_1));
        }
        else {
            // The light-status-bar flag exists only from API 23, so older devices get a gray bar
            // instead of white, keeping the light system icons readable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
            }
            else getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray));
        }
    }
}
