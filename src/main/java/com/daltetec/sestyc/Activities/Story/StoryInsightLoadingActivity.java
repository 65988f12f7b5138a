/*
 * Fetches the data behind one story's insights, then hands off to StoryInsightActivity. onCreate
 * sends the story id from its intent to a server script. On a response with result 1,
 * fetchStoryData fills a MyStory from the JSON, turns the likes, comments and views arrays into
 * lists through the three parse methods, and writes those lists to TransportStorage. It then
 * starts StoryInsightActivity with the scalar fields as extras. A result other than 1, a JSON
 * error, a storage error or a network error sends the user back instead.
 */
package com.daltetec.sestyc.Activities.Story;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.Base64Utils;
import app.util.DateFormatter;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.TransportStorage;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.MyStory;
import com.daltetec.sestyc.Objects.StoryComments;
import com.daltetec.sestyc.Objects.StoryLikes;
import com.daltetec.sestyc.Objects.StoryView;
import com.daltetec.sestyc.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryInsightLoadingActivity extends AppCompatActivity {
    /**
     * Builds one StoryComments per element, in array order; an empty array gives an empty list. A
     * missing key or a non-object element throws JSONException, and the handler in fetchStoryData
     * answers that by going back. The comment text passes through Base64Utils.decodeBase64Safe
     * before it is stored.
     */
    private ArrayList<StoryComments> parseComments(JSONArray jsonArray) throws JSONException {
        ArrayList<StoryComments> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            StoryComments comments = new StoryComments();
            comments.setUserId(jsonObject.getString("user_id"));
            comments.setDisplayName(jsonObject.getString("display_name"));
            comments.setDisplayPicture(jsonObject.getString("display_picture"));
            comments.setComment(Base64Utils.decodeBase64Safe(jsonObject.getString("comment")));

            list.add(comments);
        }
        return list;
    }

    private void fetchStoryData(String storyId) {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/story/get_story_data_script.php")
                .addParam("story_id", storyId)
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            // Every key below is read with getInt, getString or getJSONArray,
                            // which throw JSONException when the key is absent, so one missing
                            // field abandons the whole response.
                            JSONObject object = new JSONObject(response);
                            // Only result 1 counts as success; any other value goes back without
                            // starting the insight screen.
                            if (object.getInt("result") == 1) {
                                MyStory story = new MyStory();
                                DateFormatter dateFormatter = new DateFormatter(StoryInsightLoadingActivity.this);
                                story.setStoryId(object.getString("story_id"));
                                story.setStoryImage(object.getString("story_image"));
                                story.setStoryVideo(object.getString("story_video"));
                                story.setStoryType(object.getString("story_type"));
                                // Both the story's time_stamp and the response's current_time go
                                // to formatElapsedTime for the display text; the raw strings are
                                // stored separately below and passed on as extras.
                                story.setTimeStamp(dateFormatter.formatElapsedTime(object.getString("time_stamp"), object.getString("current_time")));

                                // Parse Arraylist
                                story.setStoryLikesArrayList(parseLikes(object.getJSONArray("story_likes")));
                                story.setStoryCommentsArrayList(parseComments(object.getJSONArray("story_comments")));
                                story.setStoryViewArrayList(parseViews(object.getJSONArray("story_view")));

                                // Writing time values
                                story.setStoryTime(object.getString("time_stamp"));
                                story.setCurrentTime(object.getString("current_time"));

                                // Write lists to internal storage; StoryInsightActivity reads them back
                                try {
                                    // The three lists travel to StoryInsightActivity through
                                    // TransportStorage rather than as intent extras; that activity
                                    // reads them back with the matching read calls.
                                    TransportStorage.writeStoryLikes(story.getStoryLikesArrayList(), getApplicationContext());
                                    TransportStorage.writeStoryComments(story.getStoryCommentsArrayList(), getApplicationContext());
                                    TransportStorage.writeStoryViews(story.getStoryViewArrayList(), getApplicationContext());
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    onBackPressed();
                                    // The return stops the launch below, so StoryInsightActivity
                                    // is never started after a failed write.
                                    return;
                                }

                                Intent intent = new Intent(StoryInsightLoadingActivity.this, StoryInsightActivity.class);
                                intent.putExtra("story_id", story.getStoryId());
                                intent.putExtra("story_image", story.getStoryImage());
                                intent.putExtra("story_video", story.getStoryVideo());
                                intent.putExtra("story_type", story.getStoryType());
                                intent.putExtra("story_time", story.getStoryTime());
                                intent.putExtra("current_time", story.getCurrentTime());
                                // picture_frame is read straight from the response here, after the
                                // lists are already written, so a missing key goes back while the
                                // written lists stay in storage.
                                intent.putExtra("picture_frame", object.getString("picture_frame"));
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                // finish removes this loading screen from the back stack, so
                                // backing out of the insight screen does not return here.
                                finish();
                            } else {
                                onBackPressed();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onBackPressed();
                        }

                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A Volley error also just goes back.
                        onBackPressed();
                    }
                }).send();
    }

    private ArrayList<StoryLikes> parseLikes(JSONArray jsonArray) throws JSONException {
        ArrayList<StoryLikes> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            StoryLikes likes = new StoryLikes();
            likes.setUserId(jsonObject.getString("user_id"));
            likes.setDisplayName(jsonObject.getString("display_name"));
            likes.setDisplayPicture(jsonObject.getString("display_picture"));
            // Likes are the only list that also carries the user_name field, stored as the display
            // username.
            likes.setDisplayUsername(jsonObject.getString("user_name"));

            list.add(likes);
        }

        return list;
    }

    /**
     * Same shape as parseLikes without user_name: each element needs user_id, display_name and
     * display_picture.
     */
    private ArrayList<StoryView> parseViews(JSONArray jsonArray) throws JSONException {
        ArrayList<StoryView> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            StoryView view = new StoryView();
            view.setUserId(jsonObject.getString("user_id"));
            view.setDisplayName(jsonObject.getString("display_name"));
            view.setDisplayPicture(jsonObject.getString("display_picture"));

            list.add(view);
        }

        return list;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_insight_loading);
        String storyId = getIntent().getStringExtra("story_id");
        // The loading layout set above stays on screen until one of the response callbacks
        // navigates away.
        fetchStoryData(storyId);
    }
}
