/*
 * Loads one moment's details from the server by id and hands off to the detail screen for its post
 * type. onCreate reads the "post_id" extra, looks up the status views and calls loadMomentDetail.
 * The signed POST reply fills the fields, and the numeric post type selects one of the open
 * methods. Each open method copies the fields into intent extras, starts its screen without a
 * transition and finishes this one. An unknown type shows a not-supported view. A failed request,
 * a non-success reply or unparseable JSON shows the post-deleted view.
 */
package com.daltetec.sestyc.Moments;

import com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.TextFormatter;
import app.util.DateFormatter;
import com.daltetec.sestyc.Services.RequestSigner;
import com.daltetec.sestyc.Objects.MomentTaggedPeople;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentDetailByIdActivity extends AppCompatActivity {

    /**
     * Supplies the user id, signing key and session key for the request and the user id for the
     * owner check that picks the profile context.
     */
    final SessionManager session = new SessionManager(this);
    final DateFormatter timeFormatter = new DateFormatter(this);

    /**
     * Set from the launching intent in onCreate; it is sent to the server and passed on to every
     * target screen.
     */
    String postId;
    String owner, fcmId;
    String displayName, displayPicture;
    String postPicture, videoUrl;
    String postDescription;
    String timeStamp, currentTime;
    String link;

    /**
     * viewTime comes from the reply's "view_time" and is forwarded under the "view_count" key.
     */
    int likeCount, commentCount;
    int viewTime;

    /**
     * Numeric type code from the reply that chooses the target screen; 101 and 102 share one
     * screen.
     */
    int postType;

    // other status view
    ProgressBar progressBar;
    LinearLayout postNotSupportedView;
    TextView postDeletedView;

    TextView updateButton;
    /**
     * Built from the reply's "tagged_people" string and forwarded only by the moment and regular
     * repost screens.
     */
    ArrayList<MomentTaggedPeople> taggedPeople;

    /**
     * The fields read by the open methods are set only inside the success branch, which parses all
     * of them before any open method is called.
     */
    private void loadMomentDetail() {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
                "https://sestyc.com/sestyc/apis/android/moments/get_moment_detail_data_script.php",
                response -> {
                    Log.e("moment_detail_data", response);
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject result = new JSONObject(response);
                        // Any "success" value other than 1 is shown as a deleted post.
                        if (result.getInt("success") == 1) {
                            owner = result.getString("owner");
                            displayName = result.getString("display_name");
                            displayPicture = result.getString("display_picture");
                            postPicture = result.getString("post_picture");
                            videoUrl = result.getString("video_url");
                            postDescription = result.getString("post_description");
                            timeStamp = result.getString("time_stamp");
                            currentTime = result.getString("current_time");
                            likeCount = result.getInt("like_count");
                            commentCount = result.getInt("comment_count");
                            fcmId = result.getString("fcm_id");
                            // The post type arrives as a string and is parsed to an int here.
                            postType = Integer.parseInt(result.getString("post_type"));
                            link = result.getString("link");
                            viewTime = result.getInt("view_time");
                            // "tagged_people" holds a JSON string, so it is parsed a second time
                            // into an array before being turned into objects.
                            taggedPeople = parseTaggedPeople(new JSONArray(result.getString("tagged_people")));

                            // this where opening specific moment type takes place
                            if(postType == 101 || postType == 102){
                                // Types 101 and 102 open the moment screen, 103 the carousel
                                // screen, and 104 the text screen. Type 105 opens a repost screen
                                // chosen by the original post's type, and anything else shows the
                                // not-supported view.
                                openMomentDetail();
                            }
                            else if(postType == 103){
                                openCarouselDetail();
                            }
                            else if(postType == 104){
                                Log.e("post_text", postDescription);
                                // For this type the description holds a JSON object: its "text" is
                                // formatted, and its "font_family" string is parsed into the font
                                // index.
                                JSONObject post = new JSONObject(postDescription);
                                openTextDetail(TextFormatter.format(post.getString("text")),
                                        Integer.parseInt(post.getString("font_family")));
                            }
                            else if(postType == 105){
                                // The repost's details, including the original post's type, are
                                // read out of the description.
                                MomentRepost repost = new MomentRepost(postDescription);
                                if(repost.getRepostedPostType() == 101 || repost.getRepostedPostType() == 102){
                                    openRepostedDetail(repost);
                                }
                                else if(repost.getRepostedPostType() == 103){
                                    openCarouselRepostedDetail(repost);
                                }
                                else{
                                    postNotSupportedView.setVisibility(View.VISIBLE);
                                }
                            }else {
                                postNotSupportedView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // The activity is not finished on this path or the not-supported
                            // paths, so it stays open on its status view.
                            postDeletedView.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed or missing fields land here and are shown the same way as a
                        // deleted post.
                        postDeletedView.setVisibility(View.VISIBLE);
                    }
                }, error -> {
            // A network or server error also hides the spinner and shows the deleted view.
            progressBar.setVisibility(View.GONE);
            postDeletedView.setVisibility(View.VISIBLE);
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // This local timestamp is the request's signing time, separate from the field of
                // the same name that holds the post's time; the same value is signed with the
                // stored key and user id and then sent alongside the signature.
                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.sign(timeStamp, session.getSigningKey(),
                        session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("post_id", postId);
                return params;
            }
        };
        // Each call creates a new Volley queue for this one request.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    private void openCarouselDetail()
    {
        // The carousel screen gets no video URL, view count, profile context or tagged people, and
        // its description is formatted by TextFormatter.
        Intent intent = new Intent(MomentDetailByIdActivity.this, PostDetailActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("owner", owner);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        intent.putExtra("post_picture", postPicture);
        intent.putExtra("post_description", TextFormatter.format(postDescription));
        // Elapsed time is computed from the post time and the current time the server reported,
        // not from the device clock.
        intent.putExtra("time_stamp", timeFormatter.formatElapsedTime(timeStamp, currentTime));
        intent.putExtra("post_likes", likeCount);
        intent.putExtra("post_comments", commentCount);
        intent.putExtra("status", "moment_activity");
        intent.putExtra("fcm_id", fcmId);
        intent.putExtra("link", link);
        startActivity(intent);
        overridePendingTransition(0,0);
        // Finishing after the start removes this loading screen from the back stack, so going back
        // from the detail screen skips it.
        finish();
    }

    private void openMomentDetail()
    {
        Intent intent = new Intent(MomentDetailByIdActivity.this, MomentDetailActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("owner", owner);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        intent.putExtra("post_picture", postPicture);
        intent.putExtra("post_description", TextFormatter.format(postDescription));
        intent.putExtra("time_stamp", timeFormatter.formatElapsedTime(timeStamp, currentTime));
        intent.putExtra("post_likes", likeCount);
        intent.putExtra("post_comments", commentCount);
        intent.putExtra("status", "moment_activity");
        intent.putExtra("fcm_id", fcmId);
        intent.putExtra("video_url", videoUrl);

        // Sends "my_profile" when the post's owner equals the signed-in user id and
        // "other_profile" otherwise.
        if(owner.equals(session.getUserId()))
            intent.putExtra("context", "my_profile");
        else
            intent.putExtra("context", "other_profile");

        intent.putExtra("link", link);
        intent.putExtra("view_count", viewTime);
        intent.putExtra("tagged_people", taggedPeople);

        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void openCarouselRepostedDetail(MomentRepost repostedPost){
        // Unlike the regular repost path, this screen gets no video URL, profile context, view
        // count or tagged people.
        Intent intent = new Intent(MomentDetailByIdActivity.this, MomentCarouselRepostedDetailActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("owner", owner);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        intent.putExtra("post_picture", postPicture);
        // Repost screens take their description and original-post details from the parsed
        // MomentRepost, not from the raw description field.
        intent.putExtra("post_description", repostedPost.getPostDescription());
        intent.putExtra("reposted_post_id", repostedPost.getRepostedPostId());
        intent.putExtra("reposted_post_user_id", repostedPost.getRepostedPostUserId());
        intent.putExtra("reposted_post_user_name", repostedPost.getRepostedPostUserName());
        intent.putExtra("is_edited", repostedPost.isEdited());

        intent.putExtra("time_stamp", timeFormatter.formatElapsedTime(timeStamp, currentTime));
        intent.putExtra("post_likes", likeCount);
        intent.putExtra("post_comments", commentCount);
        intent.putExtra("status", "moment_activity");
        intent.putExtra("fcm_id", fcmId);
        intent.putExtra("link", link);

        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void openRepostedDetail(MomentRepost repostedPost){
        // Carries the same video, context, view count and tagged-people extras as
        // openMomentDetail, plus the original post's id, author and edit flag.
        Intent intent = new Intent(MomentDetailByIdActivity.this, MomentRepostedDetailActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("owner", owner);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        intent.putExtra("post_picture", postPicture);
        intent.putExtra("post_description", repostedPost.getPostDescription());
        intent.putExtra("reposted_post_id", repostedPost.getRepostedPostId());
        intent.putExtra("reposted_post_user_id", repostedPost.getRepostedPostUserId());
        intent.putExtra("reposted_post_user_name", repostedPost.getRepostedPostUserName());
        intent.putExtra("is_edited", repostedPost.isEdited());

        intent.putExtra("time_stamp", timeFormatter.formatElapsedTime(timeStamp, currentTime));
        intent.putExtra("post_likes", likeCount);
        intent.putExtra("post_comments", commentCount);
        intent.putExtra("status", "moment_activity");
        intent.putExtra("fcm_id", fcmId);
        intent.putExtra("video_url", videoUrl);

        if(owner.equals(session.getUserId()))
            intent.putExtra("context", "my_profile");
        else
            intent.putExtra("context", "other_profile");

        intent.putExtra("link", link);
        intent.putExtra("view_count", viewTime);
        intent.putExtra("tagged_people", taggedPeople);

        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * The text screen uses its own extra keys ("user_id", "description", "like_count") and
     * receives no comment count or link.
     */
    private void openTextDetail(String description, int fontFamily){
        Intent intent = new Intent(MomentDetailByIdActivity.this, MomentTextDetailActivity.class);
        intent.putExtra("user_id", owner);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        // The frame is always sent empty and the verified flag false, whatever the reply contains.
        intent.putExtra("picture_frame", "");
        intent.putExtra("fcm_id", fcmId);
        intent.putExtra("is_verified", false);

        intent.putExtra("post_id", postId);
        intent.putExtra("description", description);
        intent.putExtra("time_stamp", timeFormatter.formatElapsedTime(timeStamp, currentTime));
        intent.putExtra("font_family", fontFamily);
        intent.putExtra("like_count", likeCount);

        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Builds one MomentTaggedPeople per element from its userId, displayName and displayPicture
     * keys; an empty array gives an empty list, and a missing key throws, which the caller turns
     * into the deleted view.
     */
    private ArrayList<MomentTaggedPeople> parseTaggedPeople(JSONArray jsonArray) throws JSONException {
        final ArrayList<MomentTaggedPeople> people = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonObject = jsonArray.getJSONObject(i);

            MomentTaggedPeople taggedPeople = new MomentTaggedPeople();
            taggedPeople.setUserId(jsonObject.getString("userId"));
            taggedPeople.setDisplayName(jsonObject.getString("displayName"));
            taggedPeople.setDisplayPicture(jsonObject.getString("displayPicture"));
            people.add(taggedPeople);
        }
        return  people;
    }

    /**
     * Must run before super.onCreate so the chosen theme applies to the inflated layout.
     */
    private void applyTheme(){
        // check custom app setting
        if(new SessionManager(this).isDarkMode())
            setTheme(R.style.AppThemeNoActionBarDark);
        else {
            // follow the global night mode
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
                setTheme(R.style.AppThemeNoActionBarDark);
            else
                setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the closing transition runs without animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_detail_by_id);

        // other status view
        progressBar = findViewById(R.id.progressBar);
        postNotSupportedView = findViewById(R.id.postNotSupported);
        postDeletedView = findViewById(R.id.postDeleted);

        updateButton = findViewById(R.id.updateButton);
        // Opens the app's store listing through an ACTION_VIEW intent.
        updateButton.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.daltetec.sestyc"));
            startActivity(intent);
        });

        // Read before loadMomentDetail, which sends it as the "post_id" parameter.
        postId = getIntent().getStringExtra("post_id");

        // Action bar
        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        actionBarBack.setOnClickListener(v -> onBackPressed());

        // Started last, after the status views that its callbacks update have been looked up.
        loadMomentDetail();
    }
}
