/*
 * Loads one story's data from the server, stores its likes, comments and views through
 * MomentStorage, then opens MyStoryDetailActivity and closes itself. onCreate sets the theme
 * before super.onCreate, shows the loading layout and passes the "story_id" extra to loadStory.
 * loadStory posts the session credentials with the id. On result 1 it builds a MyStory with the
 * three parse helpers, saves the lists and starts the detail screen. Any other result, a JSON
 * error or a network error calls onBackPressed, so the loading screen closes. onDestroy stops the
 * queue that loadStory created.
 */
package com.daltetec.sestyc.Story;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.R;
import app.util.DateFormatter;
import com.daltetec.sestyc.TextFormatter;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.Objects.MyStory;
import com.daltetec.sestyc.Objects.StoryComments;
import com.daltetec.sestyc.Objects.StoryLikes;
import com.daltetec.sestyc.Objects.StoryView;
import com.daltetec.sestyc.MomentStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStoryLoadingActivity extends AppCompatActivity {

    /**
     * Created in loadStory and kept here only so onDestroy can stop it.
     */
    private RequestQueue requestQueue;

    /**
     * Turns each element of "story_comments" into a StoryComments, in array order. A missing key
     * makes getString throw JSONException, which reaches loadStory's catch and closes the screen.
     * An empty array gives an empty list.
     */
    private ArrayList<StoryComments> parseComments(JSONArray array) throws JSONException {
        ArrayList<StoryComments>list = new ArrayList<>();
        for (int i = 0;i<array.length();i++){
            JSONObject object = array.getJSONObject(i);
            StoryComments storyComments = new StoryComments();
            storyComments.setUserId(object.getString("user_id"));
            storyComments.setDisplayName(object.getString("display_name"));
            storyComments.setDisplayPicture(object.getString("display_picture"));
            // Only the comment text goes through TextFormatter.format; the name and picture fields
            // are stored as received.
            storyComments.setComment(TextFormatter.format(object.getString("comment")));
            list.add(storyComments);
        }
        return list;
    }
    /**
     * Volley calls the response and error lambdas on the main thread, so they can start activities
     * and call finish or onBackPressed directly. Only a result of 1 leads to the detail screen.
     */
    private void loadStory(String storyId){
        SessionManager sessionManager = new SessionManager(this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/app/get_story_data_script.php", response -> {
            try {
                JSONObject object = new JSONObject(response);

                int result = object.getInt("result");
                if (result == 1){
                    MyStory story = new MyStory();
                    DateFormatter timeFormatter = new DateFormatter(MyStoryLoadingActivity.this);
                    story.setStoryId(object.getString("story_id"));
                    story.setStoryImage(object.getString("story_image"));
                    story.setStoryVideo(object.getString("story_video"));
                    story.setStoryType(object.getString("story_type"));
                    // Both arguments to formatElapsedTime come from the response, so the elapsed
                    // label is worked out from the server's two times.
                    story.setTimeStamp(timeFormatter.formatElapsedTime(object.getString("time_stamp"),object.getString("current_time")));
                    story.setStoryLikesArrayList(parseLikes(object.getJSONArray("story_likes")));
                    story.setStoryCommentsArrayList(parseComments(object.getJSONArray("story_comments")));
                    story.setStoryViewArrayList(parseViews(object.getJSONArray("story_view")));
                    // The raw times are kept alongside the formatted label because they are passed
                    // to the detail screen as extras.
                    story.setStoryTime(object.getString("time_stamp"));
                    story.setCurrentTime(object.getString("current_time"));
                    // save likes, comments and views before opening the detail screen
                    try {
                        MomentStorage.saveLikes(story.getStoryLikesArrayList(),MyStoryLoadingActivity.this);
                        MomentStorage.saveComments(story.getStoryCommentsArrayList(),MyStoryLoadingActivity.this);
                        MomentStorage.saveViews(story.getStoryViewArrayList(),MyStoryLoadingActivity.this);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If saving fails, the method returns before starting the detail screen or
                        // calling finish, so the loading screen stays open.
                        return;
                    }
                    Intent intent = new Intent(MyStoryLoadingActivity.this,MyStoryDetailActivity.class);
                    intent.putExtra("story_id",story.getStoryId());
                    intent.putExtra("story_image",story.getStoryImage());
                    intent.putExtra("story_video",story.getStoryVideo());
                    intent.putExtra("story_type",story.getStoryType());
                    intent.putExtra("story_time",story.getStoryTime());
                    intent.putExtra("current_time",story.getCurrentTime());
                    // "picture_frame" is read straight from the response and not stored in
                    // MyStory. If the key is missing, JSONException is thrown here after the lists
                    // were already saved.
                    intent.putExtra("picture_frame",object.getString("picture_frame"));
                    startActivity(intent);
                    // Passing zero for both animations makes the detail screen replace the loader
                    // with no transition. finish then removes the loader, so Back from the detail
                    // screen does not return here.
                    overridePendingTransition(0,0);
                    finish();
                }else {
                    onBackPressed();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onBackPressed();
            }
        }, error -> {
            onBackPressed();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String>map = new HashMap<>();
                // "key_owner" and "user_id" both carry the session's user id.
                map.put("key_owner",sessionManager.getUserId());
                map.put("session_key",sessionManager.getSessionKey());
                map.put("user_id",sessionManager.getUserId());
                map.put("story_id",storyId);
                return map;
            }
        };
        // A fresh queue is built on each call, and the field is overwritten.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    /**
     * Works like parseComments but also reads "user_name" into the display username, and it does
     * not format any text.
     */
    private ArrayList<StoryLikes> parseLikes(JSONArray array) throws JSONException {
        ArrayList<StoryLikes>list = new ArrayList<>();
        for (int i = 0 ;i<array.length(); i++){
            JSONObject object = array.getJSONObject(i);
            StoryLikes storyLikes = new StoryLikes();
            storyLikes.setUserId(object.getString("user_id"));
            storyLikes.setDisplayName(object.getString("display_name"));
            storyLikes.setDisplayPicture(object.getString("display_picture"));
            storyLikes.setDisplayUsername(object.getString("user_name"));
            list.add(storyLikes);
        }
        return list;
    }
    /**
     * Reads only the id, name and picture of each viewer. A missing key throws JSONException up to
     * loadStory.
     */
    private ArrayList<StoryView> parseViews(JSONArray array) throws JSONException {
        ArrayList<StoryView>list = new ArrayList<>();
        for (int i = 0 ;i<array.length(); i++){
            JSONObject object = array.getJSONObject(i);
            StoryView storyView = new StoryView();
            storyView.setUserId(object.getString("user_id"));
            storyView.setDisplayName(object.getString("display_name"));
            storyView.setDisplayPicture(object.getString("display_picture"));
            list.add(storyView);
        }
        return list;
    }
    /**
     * Picks the dark theme if the session's dark-mode flag is set, or if the app-wide default
     * night mode is MODE_NIGHT_YES. Otherwise it picks the light theme. onCreate calls it before
     * super.onCreate and setContentView, so the theme applies to the inflated layout.
     */
    private void applyTheme(){
        SessionManager sessionManager = new SessionManager(this);
        if (sessionManager.isDarkMode()){
            setTheme(R.style.AppThemeNoActionBarDark);
        }else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
                setTheme(R.style.AppThemeNoActionBarDark);
            }else {
                setTheme(R.style.AppThemeNoActionBar);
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
        setContentView(R.layout.activity_my_story_loading);
        loadStory(getIntent().getStringExtra("story_id"));
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatch threads when the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
