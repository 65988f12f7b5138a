/*
 * Shows the signed-in user's own stories grouped under date headers, fetched from a server in one
 * POST. loadStories parses the reply into MyStoryRoot groups and appends them to storyRoots, the
 * list MyStoryAdapter was built on: first a Today group from story_data, then one group per
 * date_array entry, filled from story_data_history. parseStory and its three helpers build each
 * MyStory with its likes, comments and views. Tapping a story saves those three lists through
 * MomentStorage and opens MyStoryDetailActivity with the story's fields as extras. A failed
 * request or unreadable reply shows a reload prompt, and reload clears the list before it fetches
 * again.
 */
package com.daltetec.sestyc.Story;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Camera.SestycCustomCamera;
import app.util.DateFormatter;
import com.daltetec.sestyc.TextFormatter;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.Objects.MyStory;
import com.daltetec.sestyc.Objects.MyStoryRoot;
import com.daltetec.sestyc.Objects.StoryComments;
import com.daltetec.sestyc.Objects.StoryLikes;
import com.daltetec.sestyc.Objects.StoryView;
import com.daltetec.sestyc.MomentStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStoryActivity extends AppCompatActivity implements MyStoryAdapter.OnStoryClickListener {

    DateFormatter timeFormatter;
    SessionManager session;
    ImageStore storyLoader;

    RecyclerView recyclerView;
    MyStoryAdapter adapter;
    RequestQueue requestQueue;

    LinearLayout blankContainer;
    ImageView blankImage;
    TextView blankMessage;
    TextView reloadButton;

    ProgressBar progressBar;
    ImageView backButton;

    /**
     * Set from each server reply and passed on to the detail screen together with isVerified when
     * a story is tapped.
     */
    String pictureFrame;

    // Array
    final ArrayList<MyStoryRoot> storyRoots = new ArrayList<>();

    // Variable
    boolean isVerified = false;

    /**
     * Picks the dark theme if the session's dark-mode setting is on or the app-wide night mode is
     * MODE_NIGHT_YES, otherwise the light theme. It has to run before setContentView inflates the
     * layout for the theme to apply.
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

    /**
     * The adapter holds the same storyRoots instance that loadStories and reload change, so those
     * methods only need to call notifyDataSetChanged to refresh the list.
     */
    private void initViews() {
        progressBar = findViewById(R.id.progressBar);
        blankContainer = findViewById(R.id.blank_container);
        blankImage = findViewById(R.id.blank_image);
        blankMessage = findViewById(R.id.blank_message);
        reloadButton = findViewById(R.id.reload_button);
        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.actionBarBack);

        adapter = new MyStoryAdapter(this, storyRoots);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MyStoryActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        backButton.setOnClickListener(v -> onBackPressed());

        ImageView cameraButton = findViewById(R.id.actionBarCamera);
        // The camera is opened with task 3 and this screen is finished, so going back from the
        // camera doesn't return here.
        cameraButton.setOnClickListener(v -> {
            Intent intent = new Intent(MyStoryActivity.this, SestycCustomCamera.class);
            intent.putExtra("task", 3);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        });
    }

    /**
     * State 0 hides the blank panel, 1 shows the unstable-connection picture and message, and 2
     * shows the no-story picture and message. Both shown states make the reload button call
     * reload. Any other value changes nothing.
     */
    private void showBlankState(int blankState) {
        if (blankState == 0) {
            blankContainer.setVisibility(View.GONE);

        } else if (blankState == 1) {
            blankContainer.setVisibility(View.VISIBLE);
            blankImage.setImageResource(R.drawable.blank_unstable_connection);
            blankMessage.setText(getString(R.string.unstable_connection));
            reloadButton.setOnClickListener(v -> reload());

        } else if (blankState == 2) {
            blankContainer.setVisibility(View.VISIBLE);
            blankImage.setImageResource(R.drawable.blank_start_posting);
            blankMessage.setText(getString(R.string.no_story));
            reloadButton.setOnClickListener(v -> reload());
        }
    }

    /**
     * Appends to storyRoots without clearing it first, so a repeat load must go through reload,
     * which clears the list before calling this.
     */
    private void loadStories() {
        progressBar.setVisibility(View.VISIBLE);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        Request<String> request = new StringRequest(Request.Method.POST, "https://app.example/app/get_my_story_script.php", response -> {
            // Logs the whole server reply at error level on every successful response.
            Log.e("story_data", response);
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject getData = new JSONObject(response);

                JSONArray storyData = getData.getJSONArray("story_data");
                JSONArray storyHistory = getData.getJSONArray("story_data_history");
                JSONArray dateArray = getData.getJSONArray("date_array");
                String currentDate = getData.getString("current_date");
                String currentTime = getData.getString("current_time");

                pictureFrame = getData.getString("picture_frame");
                // Only the integer 1 marks the user as verified; any other number gives false.
                isVerified = (getData.getInt("is_verified") == 1);

                // todayHeader is 1 when there are stories in story_data, which adds one extra pass
                // to the loop below for the Today group.
                int todayHeader = 0;
                if (storyData.length() > 0) {
                    todayHeader = 1;
                }

                // With 3 entries in date_array and a non-empty story_data, x runs from 0 to 3: x =
                // 0 builds the Today group and x = 1, 2, 3 build the date groups. With story_data
                // empty, x runs from 0 to 2 and every pass is a date group.
                for (int x = 0; x < dateArray.length() + todayHeader; x++) {
                    ArrayList<MyStory> storyArrayList = new ArrayList<>();

                    // Today created story. Header = Today
                    if (x == 0 && todayHeader > 0) {
                        for (int h = 0; h < storyData.length(); h++) {
                            JSONObject jsonObject = storyData.getJSONObject(h);
                            storyArrayList.add(parseStory(jsonObject, currentTime));
                        }
                        MyStoryRoot storyHeader = new MyStoryRoot();
                        storyHeader.setDatePreview(getString(R.string.today));
                        storyHeader.setMyStoryArrayList(storyArrayList);
                        storyRoots.add(storyHeader);
                    } else {

                        // Maps the loop index back to a date_array index by taking off the Today
                        // pass when there is one. In the example above, x = 1, 2, 3 give pos = 0,
                        // 1, 2. The x == 0 case with todayHeader > 0 never reaches this branch.
                        int pos;
                        if (todayHeader > 0) {
                            if (x > 0) {
                                pos = x - 1;
                            } else {
                                pos = x;
                            }
                        } else {
                            pos = x;
                        }

                        // ==================================
                        // Story history
                        // ==================================
                        for (int h = storyHistory.length() - 1; h >= 0; h--) {
                            JSONObject jsonObject = storyHistory.getJSONObject(h);
                            // If this story is in the same group of month, then add it to similar month group
                            if (jsonObject.getString("time_stamp").substring(0, 6).equals(dateArray.getString(pos))) {
                                storyArrayList.add(parseStory(jsonObject, currentTime));
                                // A matched entry is removed so later date groups scan fewer
                                // items. The loop runs from the end so that each removal only
                                // shifts entries already visited.
                                storyHistory.remove(h);
                            }
                        }
                        // A date with no matching history entry makes no header, so the adapter
                        // may get fewer groups than date_array has entries.
                        if (storyArrayList.size() > 0) {
                            // The header is the this_month string when the first six characters of
                            // the date entry equal current_date; otherwise DateFormatter builds it
                            // from the date entry.
                            String header;
                            // If this story history group is in the same month, header = "This month"
                            if (currentDate.equals(dateArray.getString(pos).substring(0, 6))) {
                                header = getString(R.string.this_month);
                            } else {
                                header = timeFormatter.formatMonthYear(dateArray.getString(pos), "");
                            }

                            MyStoryRoot storyHeader = new MyStoryRoot();
                            storyHeader.setDatePreview(header);
                            // The backward scan collected the matches in reverse, so reversing
                            // them gives the same order they had in story_data_history.
                            storyHeader.setMyStoryArrayList(reverseList(storyArrayList));
                            storyRoots.add(storyHeader);
                        }
                    }
                }

                // The stories are shown when either array has entries, even if no history entry
                // matched a date. The no-story state appears only when both arrays are empty.
                if (storyData.length() > 0 || dateArray.length() > 0) {
                    showBlankState(0);
                    adapter.notifyDataSetChanged();
                } else {
                    showBlankState(2);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that can't be parsed, such as one missing a required key, shows the same
                // connection state as a network error.
                showBlankState(1);
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            showBlankState(1);
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The session user id is sent twice, as key_owner with the session key and as
                // user_id for the stories to fetch.
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("user_id", session.getUserId());
                return params;
            }
        };
        // Uses Volley's default timeout with zero retries, so a failed request is reported at once
        // through the error callback.
        request.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    private ArrayList<StoryComments> parseComments(JSONArray jsonArray) throws JSONException {
        ArrayList<StoryComments> storyComments = new ArrayList<>();
        for (int y = 0; y < jsonArray.length(); y++) {
            JSONObject commentData = jsonArray.getJSONObject(y);
            StoryComments arrayListData = new StoryComments();
            arrayListData.setUserId(commentData.getString("user_id"));
            arrayListData.setDisplayName(commentData.getString("display_name"));
            arrayListData.setDisplayPicture(commentData.getString("display_picture"));
            // Comment text goes through TextFormatter.format before it is stored; the other fields
            // are stored as received.
            arrayListData.setComment(TextFormatter.format(
                    commentData.getString("comment")
            ));
            storyComments.add(arrayListData);
        }
        return storyComments;
    }

    /**
     * Like parseComments and parseViews, this throws JSONException if any entry lacks one of its
     * keys, and loadStories then shows the connection state.
     */
    private ArrayList<StoryLikes> parseLikes(JSONArray jsonArray) throws JSONException {
        ArrayList<StoryLikes> storyLikes = new ArrayList<>();
        for (int y = 0; y < jsonArray.length(); y++) {
            JSONObject likesData = jsonArray.getJSONObject(y);
            StoryLikes arrayListData = new StoryLikes();
            arrayListData.setUserId(likesData.getString("user_id"));
            arrayListData.setDisplayName(likesData.getString("display_name"));
            arrayListData.setDisplayPicture(likesData.getString("display_picture"));
            arrayListData.setDisplayUsername(likesData.getString("user_name"));
            storyLikes.add(arrayListData);
        }
        return storyLikes;
    }

    private ArrayList<StoryView> parseViews(JSONArray jsonArray) throws JSONException {
        ArrayList<StoryView> storyViews = new ArrayList<>();
        for (int y = 0; y < jsonArray.length(); y++) {
            JSONObject viewData = jsonArray.getJSONObject(y);
            StoryView arrayListData = new StoryView();
            arrayListData.setUserId(viewData.getString("user_id"));
            arrayListData.setDisplayName(viewData.getString("display_name"));
            arrayListData.setDisplayPicture(viewData.getString("display_picture"));
            storyViews.add(arrayListData);
        }
        return storyViews;
    }

    /**
     * time_stamp is stored twice: as an elapsed-time label built from time_stamp and the server's
     * current_time, and raw in setStoryTime. The raw value and currentTime are what onStoryClick
     * passes on.
     */
    private MyStory parseStory(JSONObject jsonObject, String currentTime) throws JSONException {
        MyStory arrayListData = new MyStory();
        arrayListData.setStoryId(jsonObject.getString("story_id"));
        arrayListData.setStoryImage(jsonObject.getString("story_image"));
        arrayListData.setStoryVideo(jsonObject.getString("story_video"));
        arrayListData.setStoryType(jsonObject.getString("story_type"));
        arrayListData.setTimeStamp(timeFormatter.formatElapsedTime(jsonObject.getString("time_stamp"), currentTime));

        // Like array
        arrayListData.setStoryLikesArrayList(parseLikes(jsonObject.getJSONArray("story_likes")));

        // Comment array
        arrayListData.setStoryCommentsArrayList(parseComments(jsonObject.getJSONArray("story_comments")));

        // View array
        arrayListData.setStoryViewArrayList(parseViews(jsonObject.getJSONArray("story_view")));

        arrayListData.setStoryTime(jsonObject.getString("time_stamp"));
        arrayListData.setCurrentTime(currentTime);
        return arrayListData;
    }

    /**
     * Clears storyRoots and tells the adapter before fetching, so the new groups replace the old
     * ones instead of being added after them.
     */
    private void reload() {
        storyRoots.clear();
        adapter.notifyDataSetChanged();
        showBlankState(0);
        loadStories();
    }

    /**
     * Returns a new list in reverse order and leaves the argument unchanged; an empty list gives
     * an empty list.
     */
    private ArrayList<MyStory> reverseList(ArrayList<MyStory> listData) {
        ArrayList<MyStory> storyArrayList = new ArrayList<>();
        for (int y = listData.size() - 1; y >= 0; y--) {
            storyArrayList.add(listData.get(y));
        }
        return storyArrayList;
    }

    /**
     * A dark status bar is used when either dark setting is on. Otherwise, on API 23 and later,
     * dark status icons are set over a white bar; before API 23, where that flag doesn't exist, a
     * gray bar is used instead.
     */
    private void applyStatusBarColor() {
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
                || new SessionManager(this).isDarkMode()) {

            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.font_color_black_1));

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
            } else {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray));
            }
        }
    }

    /**
     * Likes, comments and views go through MomentStorage instead of the Intent extras;
     * MyStoryDetailActivity loads them back from there.
     */
    @Override
    public void onStoryClick(int position, ImageView image, MyStory story) {
        try {
            MomentStorage.saveStoryLikes(story.getStoryLikesArrayList(), this);
            MomentStorage.saveStoryComments(story.getStoryCommentsArrayList(), this);
            MomentStorage.saveStoryViews(story.getStoryViewArrayList(), this);
        } catch (IOException e) {
            e.printStackTrace();
            // If any list can't be saved, the detail screen isn't opened.
            return;
        }

        Intent intent = new Intent(MyStoryActivity.this, MyStoryDetailActivity.class);
        intent.putExtra("is_verified", isVerified);
        intent.putExtra("picture_frame", pictureFrame);
        intent.putExtra("story_id", story.getStoryId());
        intent.putExtra("story_image", story.getStoryImage());
        intent.putExtra("story_video", story.getStoryVideo());
        intent.putExtra("story_type", story.getStoryType());
        // The image's transition name is sent so the detail screen can give its own image the same
        // name for the shared-element animation. requireNonNull throws if the tapped image has no
        // transition name.
        intent.putExtra("anim", ViewCompat.getTransitionName(image));
        intent.putExtra("story_time", story.getStoryTime());
        intent.putExtra("current_time", story.getCurrentTime());
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(MyStoryActivity.this, image, Objects.requireNonNull(ViewCompat.getTransitionName(image))).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the first layout inflation uses it.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_story);

        applyStatusBarColor();

        // Session Manager
        session = new SessionManager(this);

        // Time Formatter
        timeFormatter = new DateFormatter(this);

        // Story loader
        storyLoader = new ImageStore(this);

        // initViews has to come before loadStories, since the reply callbacks use the progress
        // bar, blank views and adapter it sets up.
        initViews();

        loadStories();

        storyLoader.load();
    }

    @Override
    protected void onDestroy() {
        // The queue is created in loadStories, so the null check covers a screen destroyed before
        // any request was made.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
