/*
 * Shows a three-column grid of posts for the tag passed in the "hastag" extra and opens the detail
 * screen that matches a tapped post. onCreate reads the tag, builds the adapter over the posts
 * list and calls loadPosts, which sends a signed request and refills that same list from the JSON
 * array reply. The adapter calls back onMediaClicked, onTextPostRequested or onCarouselRequested
 * with a position into posts, and each copies that post's fields into Intent extras. A failed
 * request or parse shows a blank state whose reload button calls loadPosts again, and onDestroy
 * stops the request queue.
 */
package com.daltetec.sestyc.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import app.adapters2.ProfileGalleryAdapter;
import app.util.FeedJsonMapper;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.TextFormatter;
import com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity;
import com.daltetec.sestyc.Moments.MomentDetailActivity;
import com.daltetec.sestyc.Moments.MomentTextDetailActivity;
import com.daltetec.sestyc.Objects.ProfileGallery;
import com.daltetec.sestyc.Services.RequestSigner;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HastagActivity extends AppCompatActivity implements ProfileGalleryAdapter.GalleryListener, ProfileGalleryAdapter.GalleryTapListener{

    String hashtag;
    TextView hashtagNameText;
    TextView postCountText;
    ProgressBar loadingIndicator;
    SessionManager session;
    /**
     * Shared with the adapter and refilled in place by loadPosts; the positions passed to the tap
     * callbacks index into it.
     */
    private ArrayList<ProfileGallery> posts;
    private RecyclerView recyclerView;
    private ProfileGalleryAdapter adapter;
    /**
     * Created on the first loadPosts call and reused for reloads; stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * In the visible state the reload button hides the container and retries loadPosts.
     */
    private void showBlankState(boolean show) {
        RelativeLayout blank_container = (RelativeLayout) findViewById(R.id.blank_container);
        TextView reload_button = (TextView) findViewById(R.id.reload_button);

        if (show) {
            blank_container.setVisibility(View.VISIBLE);
            reload_button.setOnClickListener(view -> {
                blank_container.setVisibility(View.GONE);
                loadPosts();
            });

        } else {
            blank_container.setVisibility(View.GONE);
        }

    }

    /**
     * Each call reuses one Volley queue and replaces the contents of the existing list with the parsed posts.
     */
    private void loadPosts() {
        // Shown on every call, reloads included; both the success and error paths hide it.
        loadingIndicator.setVisibility(View.VISIBLE);
        String url;
        url = "https://backend.example/app/apis/android/moments/get_hastag_post_script.php";
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.
                add(new com.android.volley.toolbox.StringRequest(Request.Method.POST,
                        url, response -> {
                    loadingIndicator.setVisibility(View.GONE);
                    FeedJsonMapper feedParser = new FeedJsonMapper(this);

                    try {
                        // A reply that is not a JSON array, such as an object, throws here and
                        // shows the blank state.
                        JSONArray jsonArray = new JSONArray(response);

                        // Example: 3 posts give "3 " plus the plural string; both 1 and 0 use the
                        // singular string.
                        if (jsonArray.length() > 1) {
                            postCountText.setText(String.valueOf(jsonArray.length()) + " " + getString(R.string.posts));
                        } else {
                            postCountText.setText(String.valueOf(jsonArray.length()) + " " + getString(R.string.post));
                        }

                        // Reapplies the explore layout animation and schedules it so the refreshed
                        // grid animates in.
                        runOnUiThread(() -> {
                            final LayoutAnimationController controller =
                                    AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.explore_layout_animation);
                            recyclerView.setLayoutAnimation(controller);
                            adapter.notifyDataSetChanged();
                            recyclerView.scheduleLayoutAnimation();
                        });

                        // Old posts are removed before parsing, so a reload replaces the grid
                        // rather than appending to it.
                        posts.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            ProfileGallery post = feedParser.parseProfileGallery(object);
                            // post_type arrives as a string and is converted to int before being
                            // set on the post.
                            int post_type = Integer.parseInt(object.getString("post_type"));
                            post.setPostType(post_type);
                            posts.add(post);

                        }

                        // Reached only after every item has parsed.
                        showBlankState(false);

                    } catch (
                            JSONException e) {
                        e.printStackTrace();
                        showBlankState(true);
                    }

                }, error -> {
                    loadingIndicator.setVisibility(View.GONE);
                    showBlankState(true);
                }) {
                    // Volley calls this when it builds the request body, so each request gets a
                    // fresh time stamp and signature.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("key_owner", session.getUserId());
                        params.put("session_key", session.getSessionKey());

                        // The time stamp used in createSignature, together with the signing key
                        // and user id, is sent as time_stamp next to the signature it produced.
                        String random = RequestSigner.createTimeStamp();
                        String session_key = RequestSigner.createSignature(random, session.getSigningKey(),
                                session.getUserId());

                        params.put("user_id", session.getUserId());
                        params.put("signature", session_key);
                        params.put("time_stamp", random);
                        params.put("hastag", hashtag);

                        return params;
                    }
                });
    }

    /**
     * Runs before super.onCreate so the theme applies to the inflated layout; it uses a local
     * SessionManager because the session field is assigned only after setContentView.
     */
    private void applyTheme() {
        SessionManager session = new SessionManager(this);

        if (session.isDarkModeEnabled()) {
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
     * Opens the media detail screen with the tapped post's fields; "status" is fixed to "stranger"
     * and "context" to "explore".
     */
    @Override
    public void onMediaClicked(int position, ImageView postImage) {

        ProfileGallery post = posts.get(position);

        Intent intent = new Intent(this, MomentDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("post_id", post.getPostId());
        intent.putExtra("owner", post.getOwner());
        intent.putExtra("display_name", post.getDisplayName());
        intent.putExtra("display_picture", post.getDisplayPicture());
        intent.putExtra("post_picture", post.getPostPicture());
        intent.putExtra("post_description", post.getPostDescription());
        intent.putExtra("time_stamp", post.getTimeStamp());
        intent.putExtra("post_likes", post.getPostLikes());
        intent.putExtra("post_comments", post.getPostComments());
        intent.putExtra("status", "stranger");
        intent.putExtra("fcm_id", post.getFcmId());
        intent.putExtra("video_url", post.getVideoUrl());
        intent.putExtra("context", "explore");
        intent.putExtra("link", post.getLink());
        intent.putExtra("view_count", post.getViewCount());
        intent.putExtra("tagged_people", post.getTaggedPeople());
        startActivity(intent);
    }

    /**
     * Text posts keep JSON in their description, read here for "text" and "font_family". A
     * description that is not such JSON throws JSONException, which is printed, and no screen
     * opens.
     */
    @Override
    public void onTextPostRequested(int position) {
        ProfileGallery post = posts.get(position);

        try {
            JSONObject textPostObject = new JSONObject(post.getPostDescription());
            Intent intent = new Intent(HastagActivity.this, MomentTextDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("user_id", post.getOwner());
            intent.putExtra("display_name", post.getDisplayName());
            intent.putExtra("display_picture", post.getDisplayPicture());
            intent.putExtra("picture_frame", "");
            intent.putExtra("fcm_id", post.getFcmId());
            intent.putExtra("is_verified", false);
            intent.putExtra("post_id", post.getPostId());
            intent.putExtra("description", TextFormatter.format(textPostObject.getString("text")));
            intent.putExtra("time_stamp", post.getTimeStamp());
            intent.putExtra("font_family", Integer.parseInt(textPostObject.getString("font_family")));
            intent.putExtra("like_count", post.getPostLikes());
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Carousel posts go to PostDetailActivity with fewer extras than media posts: no video URL,
     * view count or tagged people.
     */
    @Override
    public void onCarouselRequested(int position) {

        ProfileGallery carouselPost = posts.get(position);
        Intent intent = new Intent(HastagActivity.this, PostDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("post_id", carouselPost.getPostId());
        intent.putExtra("owner", carouselPost.getOwner());
        intent.putExtra("display_name", carouselPost.getDisplayName());
        intent.putExtra("display_picture", carouselPost.getDisplayPicture());
        intent.putExtra("post_picture", carouselPost.getPostPicture());
        intent.putExtra("post_description", carouselPost.getPostDescription());
        intent.putExtra("time_stamp", carouselPost.getTimeStamp());
        intent.putExtra("post_likes", carouselPost.getPostLikes());
        intent.putExtra("post_comments", carouselPost.getPostComments());
        intent.putExtra("fcm_id", carouselPost.getFcmId());
        intent.putExtra("link", carouselPost.getLink());
        intent.putExtra("status", "stranger");
        startActivity(intent);

    }

    /**
     * Closes the screen with finish() instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hastag);
        session = new SessionManager(this);

        loadingIndicator = (ProgressBar) findViewById(R.id.loadingIndicator);
        postCountText = (TextView) findViewById(R.id.hashTagCount);
        hashtagNameText = (TextView) findViewById(R.id.hashTagName);

        Intent intent = getIntent();
        // Read under the key "hastag", the same name the request sends it under.
        hashtag = intent.getStringExtra("hastag");
        // The displayed name leaves out the tag's first character
        String hashtagName = new StringBuilder(hashtag).replace(0, 1, "").toString();

        hashtagNameText.setText(hashtagName);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_explore);

        // Created before the adapter, which is handed this list and reads it whenever it is
        // notified.
        posts = new ArrayList<>();
        adapter = new ProfileGalleryAdapter(this, posts, this, this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        // Three posts per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(adapter);

        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(this, R.anim.explore_layout_animation);
        recyclerView.setLayoutAnimation(controller);

        // Adds over-scroll bounce when the grid is scrolled vertically.
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        loadPosts();

        // The back arrow routes to onBackPressed, so it also just finishes.
        ImageView backButton = (ImageView) findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(view -> onBackPressed());

    }

    @Override
    protected void onDestroy() {
        // Guarded because the queue is created inside loadPosts; stopping it halts its dispatchers
        // before the activity goes away.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
