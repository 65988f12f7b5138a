/*
 * Shows another user's profile and lets the signed-in user follow, unfollow, request to follow,
 * greet, message, block or report them. onCreate reads the target id, name and picture from the
 * launching Intent, binds the views, builds the three recycler lists and calls loadProfile. The
 * POST response flows through parseProfile into bindProfile and updateActionButtons, and it
 * refills the shared lists that the adapters hold. Each action posts a form with session
 * credentials through the one lazily built Volley queue, then updates the flags and counts that
 * updateActionButtons reads again to redraw the buttons. The profile load is the only request sent
 * without a RequestSigner signature, and onDestroy stops the queue.
 */
package com.daltetec.sestyc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.widget.PullRefreshLayout;
import com.daltetec.sestyc.Activities.Popularity.PopularityDetailOtherActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycGiftActivity;
import com.daltetec.sestyc.adapters.FriendListAdapter;
import com.daltetec.sestyc.adapters.PostGridAdapter;
import com.daltetec.sestyc.adapters.QuotesAdapter;
import com.daltetec.sestyc.messaging.ChatNotifier;
import com.daltetec.sestyc.messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.messaging.PrivateChatMessenger;
import com.daltetec.sestyc.moments.MomentCarouselActivity;
import com.daltetec.sestyc.moments.MomentCarouselRepostedDetailActivity;
import com.daltetec.sestyc.moments.MomentDetailActivity;
import com.daltetec.sestyc.moments.MomentRepostedDetailActivity;
import com.daltetec.sestyc.moments.MomentTextDetailActivity;
import com.daltetec.sestyc.objects.FriendList;
import com.daltetec.sestyc.objects.Moment;
import com.daltetec.sestyc.dialogs.DeleteCommentDialog;
import com.daltetec.sestyc.dialogs.GreetDialog;
import com.daltetec.sestyc.dialogs.ImageViewerDialog;
import com.daltetec.sestyc.dialogs.OptionsDialog;
import com.daltetec.sestyc.dialogs.ReportDialog;
import com.daltetec.sestyc.dialogs.ShareProfileDialog;
import com.daltetec.sestyc.services.RequestSigner;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three dialog listener interfaces so those dialogs can call back into sendGreet,
 * showBlockDialog, showReportDialog, onBlockConfirmed and onDialogDismissed below.
 */
public class OtherProfileActivity extends AppCompatActivity implements GreetDialog.GreetListener, OptionsDialog.OptionsListener, DeleteCommentDialog.DeleteCommentListener {
    private PullRefreshLayout refreshLayout;
    private ShimmerFrameLayout shimmerLayout;
    private ProgressBar progressBar, greetProgressBar, followProgressBar, followRequestProgressBar;
    RecyclerView postRecycler, quotesRecycler, friendsRecycler;
    private TextView actionBarName, displayNameText, statusText, urlText, postCountText, followerCountText,
            followButton, messageButton, followRequestButton, privateMessageText;
    private ImageView displayPictureView, pictureFrameView, verifiedBadge, giftButton, optionButton;
    private LinearLayout followerContainer, publicContainer, privateContainer, photoVideoContainer, quotesContainer,
            popularityContainer, friendsContainer, greetButton;
    private TextView popularityText;
    /**
     * These lists are final and refilled in place, because each adapter is built once on the same
     * list object in initRecyclerViews. postList, quotesList and rankedFriendList back the three
     * recyclers. taggedPostList and friendList have no adapter and are only handed to
     * MomentStorage when the matching section button is tapped.
     */
    final ArrayList<Moment> postList = new ArrayList<>();
    final ArrayList<Moment> taggedPostList = new ArrayList<>();
    final ArrayList<Moment> quotesList = new ArrayList<>();
    final ArrayList<FriendList> friendList = new ArrayList<>();
    final ArrayList<FriendList> rankedFriendList = new ArrayList<>();
    PostGridAdapter postAdapter;
    QuotesAdapter quotesAdapter;
    FriendListAdapter friendsAdapter;
    /**
     * The session supplies the signed-in user's id, session key, secret key and profile fields for
     * every request's parameters and for the self-profile checks.
     */
    private final SessionManager session = new SessionManager(this);
    /**
     * These three values come from the launching Intent extras and are not replaced by the profile
     * response; displayName also ends every failure toast.
     */
    private String userId, displayName, displayPicture;
    /**
     * Both counts are set from the server's "post" and "followers" fields, then followerCount is
     * moved by one locally after a successful follow or unfollow.
     */
    private int postCount = 0, followerCount = 0;
    /**
     * The server response sets every one of these flags in parseProfile; updateActionButtons and
     * bindProfile only read them, and the action callbacks flip isFollowing, followRequested and
     * canGreet after a successful request.
     */
    private boolean isFollower = false, isFollowing = false, isPrivate = false, isVerified = false,
            canGreet = false, followRequested = false, canChat = false;
    // Follow actions are refused after three attempts in one screen session
    private int requestAttempts = 0;
    /**
     * Created on first use by getRequestQueue and stopped and cleared in onDestroy.
     */
    private RequestQueue sharedQueue;

    /**
     * Opens the profile's link in whatever app handles ACTION_VIEW. Strings shorter than four
     * characters are silently ignored.
     */
    private void openExternalUrl(String url) {
        try {
            if (url.length() >= 4){
                // Prefix a scheme when the link does not start with "http"
                String completeUrl;
                if (String.valueOf(url.charAt(0)).equals("h") && String.valueOf(url.charAt(1)).equals("t") &&
                        String.valueOf(url.charAt(2)).equals("t") && String.valueOf(url.charAt(3)).equals("p")){
                    completeUrl = url;
                }else {
                    completeUrl = "http://" + url;
                }
                Intent externalBrs = new Intent(Intent.ACTION_VIEW);
                externalBrs.setData(Uri.parse(completeUrl));
                startActivity(externalBrs);
            }
        }catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a fresh instance of this same activity for another user, with no transition animation.
     * Tapping the signed-in user's own entry does nothing, which matches the self-id check in
     * onCreate.
     */
    private void openOtherProfile(String user_id, String user_name, String display_picture) {
        if (!session.getUserId().equals(user_id)){
            Intent profile = new Intent(this, OtherProfileActivity.class);
            profile.putExtra("user_id", user_id);
            profile.putExtra("display_name", user_name);
            profile.putExtra("display_picture", display_picture);
            startActivity(profile);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Routes a tapped moment to a detail screen chosen by its numeric post type, copying the
     * moment's fields into Intent extras. A type not matched by any branch opens nothing.
     */
    private void openMomentDetail(Moment moment){
        // Type 103 opens MomentCarouselActivity with the description passed through
        // TextFormatter.format.
        if (moment.getPostType() == 103) {
            Intent imageDetail = new Intent(this, MomentCarouselActivity.class);
            imageDetail.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            imageDetail.putExtra("post_id", moment.getPostId());
            imageDetail.putExtra("owner", moment.getOwner());
            imageDetail.putExtra("display_name", moment.getDisplayName());
            imageDetail.putExtra("display_picture", moment.getDisplayPicture());
            imageDetail.putExtra("post_picture", moment.getPostPicture());
            imageDetail.putExtra("post_description", TextFormatter.format(moment.getPostDescription()));
            imageDetail.putExtra("time_stamp", moment.getTimeStamp());
            imageDetail.putExtra("post_likes", moment.getPostLikes());
            imageDetail.putExtra("post_comments", moment.getPostComments());
            imageDetail.putExtra("fcm_id", moment.getFcmId());
            imageDetail.putExtra("link", moment.getLink());
            imageDetail.putExtra("status", "my_profile");
            startActivity(imageDetail);
        }else if (moment.getPostType() == 104){
            try {
                JSONObject jsonObject = new JSONObject(moment.getPostDescription());
                Intent textDetail = new Intent(this, MomentTextDetailActivity.class);
                textDetail.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                textDetail.putExtra("user_id", moment.getOwner());
                textDetail.putExtra("display_name", moment.getDisplayName());
                textDetail.putExtra("display_picture", moment.getDisplayPicture());
                textDetail.putExtra("picture_frame", "");
                textDetail.putExtra("fcm_id", moment.getFcmId());
                textDetail.putExtra("is_verified", false);
                textDetail.putExtra("post_id", moment.getPostId());
                // Only the "text" field of the description reaches the detail screen, run through
                // TextFormatter.parse rather than format as in the other branches.
                textDetail.putExtra("description", TextFormatter.parse(jsonObject.getString("text")));
                textDetail.putExtra("time_stamp", moment.getTimeStamp());
                textDetail.putExtra("font_family", Integer.parseInt(jsonObject.getString("font_family")));
                textDetail.putExtra("like_count", moment.getPostLikes());
                startActivity(textDetail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (moment.getPostType() == 101 || moment.getPostType() == 102) {
            Intent videoDetail = new Intent(this, MomentDetailActivity.class);
            videoDetail.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            videoDetail.putExtra("post_id", moment.getPostId());
            videoDetail.putExtra("owner", moment.getOwner());
            videoDetail.putExtra("display_name", moment.getDisplayName());
            videoDetail.putExtra("display_picture", moment.getDisplayPicture());
            videoDetail.putExtra("post_picture", moment.getPostPicture());
            videoDetail.putExtra("post_description", TextFormatter.format(moment.getPostDescription()));
            videoDetail.putExtra("time_stamp", moment.getTimeStamp());
            videoDetail.putExtra("post_likes", moment.getPostLikes());
            videoDetail.putExtra("post_comments", moment.getPostComments());
            videoDetail.putExtra("status", "my_profile");
            videoDetail.putExtra("fcm_id", moment.getFcmId());
            videoDetail.putExtra("video_url", moment.getVideoUrl());
            videoDetail.putExtra("link", moment.getLink());
            videoDetail.putExtra("context", "my_profile");
            videoDetail.putExtra("view_count", moment.getViewCount());
            videoDetail.putExtra("tagged_people", moment.getTaggedPeople());
            startActivity(videoDetail);
        } else if (moment.getPostType() == 105 && moment.getRepostedPost() != null){
            // An inner type of 101 or 102 opens MomentRepostedDetailActivity. This branch sends
            // "moment_activity" as status, where the other branches send "my_profile".
            if (moment.getRepostedPost().getPostType() == 101 || moment.getRepostedPost().getPostType() == 102){
                Intent repostedDetail = new Intent(this, MomentRepostedDetailActivity.class);
                repostedDetail.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                repostedDetail.putExtra("post_id", moment.getPostId());
                repostedDetail.putExtra("owner", moment.getOwner());
                repostedDetail.putExtra("display_name", moment.getDisplayName());
                repostedDetail.putExtra("display_picture", moment.getDisplayPicture());
                repostedDetail.putExtra("post_picture", moment.getPostPicture());
                repostedDetail.putExtra("post_description", moment.getRepostedPost().getPostDescription());
                repostedDetail.putExtra("reposted_post_id", moment.getRepostedPost().getPostId());
                repostedDetail.putExtra("reposted_post_user_id", moment.getRepostedPost().getUserId());
                repostedDetail.putExtra("reposted_post_user_name", moment.getRepostedPost().getUserName());
                repostedDetail.putExtra("is_edited", moment.getRepostedPost().isEdited());
                repostedDetail.putExtra("time_stamp", moment.getTimeStamp());
                repostedDetail.putExtra("post_likes", moment.getPostLikes());
                repostedDetail.putExtra("post_comments", moment.getPostComments());
                repostedDetail.putExtra("status", "moment_activity");
                repostedDetail.putExtra("fcm_id", moment.getFcmId());
                repostedDetail.putExtra("video_url", moment.getVideoUrl());
                repostedDetail.putExtra("context", "my_profile");
                repostedDetail.putExtra("link", moment.getLink());
                repostedDetail.putExtra("view_count", moment.getViewCount());
                repostedDetail.putExtra("tagged_people", moment.getTaggedPeople());
                startActivity(repostedDetail);
            }else if (moment.getRepostedPost().getPostType() == 103) {
                Intent repostedDetail = new Intent(this, MomentCarouselRepostedDetailActivity.class);
                repostedDetail.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                repostedDetail.putExtra("post_id", moment.getPostId());
                repostedDetail.putExtra("owner", moment.getOwner());
                repostedDetail.putExtra("display_name", moment.getDisplayName());
                repostedDetail.putExtra("display_picture", moment.getDisplayPicture());
                repostedDetail.putExtra("post_picture", moment.getPostPicture());
                repostedDetail.putExtra("post_description", moment.getRepostedPost().getPostDescription());
                repostedDetail.putExtra("reposted_post_id", moment.getRepostedPost().getPostId());
                repostedDetail.putExtra("reposted_post_user_id", moment.getRepostedPost().getUserId());
                repostedDetail.putExtra("reposted_post_user_name", moment.getRepostedPost().getUserName());
                repostedDetail.putExtra("is_edited", moment.getRepostedPost().isEdited());
                repostedDetail.putExtra("time_stamp", moment.getTimeStamp());
                repostedDetail.putExtra("post_likes", moment.getPostLikes());
                repostedDetail.putExtra("post_comments", moment.getPostComments());
                repostedDetail.putExtra("status", "my_profile");
                repostedDetail.putExtra("fcm_id", moment.getFcmId());
                repostedDetail.putExtra("link", moment.getLink());
                startActivity(repostedDetail);
            }
        }
    }

    /**
     * Before opening the room, calls ChatNotifier.insertChat with an empty fourth argument and the
     * "private_chat" type. unfollowUser and blockUserRequest later pass that same type string to
     * deleteChat for this user.
     */
    private void openPrivateChat(){
        new ChatNotifier(this).insertChat(userId, displayName, displayPicture, "", "private_chat");
        Intent chatRoom = new Intent(this, ChatRoomActivityPrivate.class);
        chatRoom.putExtra("display_name", displayName);
        chatRoom.putExtra("display_picture", displayPicture);
        chatRoom.putExtra("user_id", userId);
        startActivity(chatRoom);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Asks the server to record a follow request to a private account. The attempt is counted
     * before sending, so failed tries also use up the three allowed by the button handlers.
     */
    private void sendFollowRequest() {
        requestAttempts++;
        followRequestProgressBar.setVisibility(View.VISIBLE);
        StringRequest followRequestSend = new StringRequest(Request.Method.POST, "https://api.example/app/apis/android/user_action/send_follow_request_script.php", response -> {
            // Logs the raw server reply at error level before parsing.
            Log.e("response_follow", response);
            followRequestProgressBar.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");
                // Only a JSON reply with status 1 counts as success. followRequested then flips,
                // and the private panel is redrawn so the button reads as a cancel action. A reply
                // that is not JSON takes the catch branch and shows the same failure toast.
                if (status == 1){
                    followRequested = true;
                    updateActionButtons(true);
                }else {
                    Toast.makeText(this, getString(R.string.failed_to_follow) + " " + displayName, Toast.LENGTH_LONG).show();
                }
            }catch (JSONException e){
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.failed_to_follow) + " " + displayName, Toast.LENGTH_LONG).show();
            }
        }, error -> {
            followRequestProgressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.failed_to_follow) + " " + displayName, Toast.LENGTH_LONG).show();
        }){
            // The signed-in id is sent both as key_owner and as mUser_id. The signature is
            // computed by RequestSigner from a fresh timestamp, the session secret and the user
            // id, and the timestamp is sent with it so both can be checked together. user_id is
            // the profile being viewed.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("mUser_id", session.getUserId());
                String current_time_stamp = RequestSigner.getTimeStamp();
                String signature = RequestSigner.sign(current_time_stamp, session.getSecretKey(), session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", current_time_stamp);
                params.put("user_id", userId);
                return params;
            }
        };
        // No retry policy is set here, so Volley's default policy applies, unlike the follow,
        // unfollow and block requests.
        getRequestQueue().add(followRequestSend);
    }

    /**
     * The friends strip scrolls horizontally. A tap indexes rankedFriendList, the same list the
     * adapter was built on, so positions line up.
     */
    private void setupFriendsList(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        friendsRecycler.setLayoutManager(linearLayoutManager);
        friendsRecycler.setItemAnimator(new DefaultItemAnimator());
        friendsRecycler.setAdapter(friendsAdapter);
        friendsRecycler.addOnItemTouchListener(new FriendListAdapter.FriendRecyclerTouchListener(getApplicationContext(),
                friendsRecycler, new FriendListAdapter.FriendItemClickListener() {
            @Override
            public void onLongClick(View view, int position) {}

            @Override
            public void onClick(View view, int position) {
                FriendList selectedUser = rankedFriendList.get(position);
                openOtherProfile(selectedUser.getUserId(), selectedUser.getDisplayName(), selectedUser.getDisplayPicture());
            }
        }));
    }

    /**
     * Posts are laid out in a three-column grid. A tap position indexes postList directly, so the
     * list must only change together with notifyDataSetChanged.
     */
    private void setupPostList(){
        postRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        postRecycler.setItemAnimator(new DefaultItemAnimator());
        postRecycler.setAdapter(postAdapter);
        postRecycler.setHasFixedSize(true);
        postRecycler.addOnItemTouchListener(new PostGridAdapter.PostRecyclerTouchListener(getApplicationContext(), postRecycler, new PostGridAdapter.PostItemClickListener() {
            @Override
            public void onLongClick(View view, int position) {}

            @Override
            public void onClick(View view, int position) {
                Moment selectedMoment = postList.get(position);
                openMomentDetail(selectedMoment);
            }
        }));
    }

    /**
     * Quotes are shown as a vertical list, and a tap hands the quote to the same router used for
     * the post grid.
     */
    private void setupQuotesList(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        quotesRecycler.setLayoutManager(linearLayoutManager);
        quotesRecycler.setItemAnimator(new DefaultItemAnimator());
        quotesRecycler.setAdapter(quotesAdapter);
        quotesRecycler.setHasFixedSize(true);
        quotesRecycler.addOnItemTouchListener(new QuotesAdapter.QuotesRecyclerTouchListener(getApplicationContext(), quotesRecycler, new QuotesAdapter.QuotesItemClickListener() {
            @Override
            public void onLongClick(View view, int position) {}

            @Override
            public void onClick(View view, int position) {
                Moment selectedMoment = quotesList.get(position);
                openMomentDetail(selectedMoment);
            }
        }));
    }

    /**
     * Must run before super.onCreate and setContentView so the chosen theme applies to the
     * inflated layout. The dark theme wins if either the session's dark-mode setting is on or the
     * app-wide default night mode is MODE_NIGHT_YES; only when both are off is the light theme
     * used.
     */
    private void applyTheme(){
        SessionManager sessionManager = new SessionManager(this);
        boolean is_dark = sessionManager.isDarkMode();
        if (!is_dark) {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        } else {
            setTheme(R.style.AppThemeNoActionBarDark);
        }
    }

    /**
     * Each adapter receives the field list itself, so later in-place edits in parseProfile show up
     * after notifyDataSetChanged. This must run before loadProfile so the adapters exist when the
     * response arrives.
     */
    private void initRecyclerViews(){
        postRecycler = findViewById(R.id.recyclerViewPost);
        quotesRecycler = findViewById(R.id.recyclerViewQuotes);
        friendsRecycler = findViewById(R.id.recyclerViewFriends);
        postAdapter = new PostGridAdapter(this, postList);
        quotesAdapter = new QuotesAdapter(this, quotesList);
        friendsAdapter = new FriendListAdapter(this, rankedFriendList);
        setupPostList();
        setupQuotesList();
        setupFriendsList();
    }

    /**
     * Removes the follow relation and, on success, the local private chat with this user. The
     * preferences editor, chat helpers and queue are created up front and captured by the response
     * lambda.
     */
    private void unfollowUser(){
        requestAttempts++;
        followProgressBar.setVisibility(View.VISIBLE);
        SharedPreferences sharedPreferences = getSharedPreferences("sestyc", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        RequestQueue requestQueue = getRequestQueue();
        ChatNotifier chatNotifier = new ChatNotifier(this);
        PrivateChatMessenger chatMessenger = new PrivateChatMessenger(this);
        StringRequest unfollowSend = new StringRequest(Request.Method.POST, "https://api.example/app/apis/android/user_action/unfollowing_script.php", response -> {
            followProgressBar.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int result = jsonObject.getInt("result");
                // On result 1 the count drops by one (for example 12 followers becomes 11). The
                // "following" plus user-id preference is blanked, and the private chat entry and
                // its messages are deleted. Any open private chat room, reached through its static
                // activeInstance, is also finished.
                if (result == 1){
                    followerCount--;
                    followerCountText.setText(String.valueOf(followerCount));
                    editor.putString("following" + userId, "");
                    editor.apply();
                    isFollowing = false;
                    chatNotifier.deleteChat(userId, "private_chat");
                    chatMessenger.deleteMessages(userId);
                    if (ChatRoomActivityPrivate.activeInstance != null){
                        ChatRoomActivityPrivate.activeInstance.finish();
                    }
                   // Redraws with isPrivate as the panel switch. For a private account the screen
                   // falls back to the follow-request panel because the user no longer follows; a
                   // public account keeps the public buttons.
                   updateActionButtons(isPrivate);
                } else {
                    Toast.makeText(this, getString(R.string.failed_to_un_follow) + " " + displayName, Toast.LENGTH_LONG).show();
                }
            }catch (JSONException e){
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.failed_to_un_follow) + " " + displayName, Toast.LENGTH_LONG).show();
            }
        }, error -> {
            followProgressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.failed_to_un_follow) + " " + displayName, Toast.LENGTH_LONG).show();
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                String current_time_stamp = RequestSigner.getTimeStamp();
                String signature = RequestSigner.sign(current_time_stamp, session.getSecretKey(), session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", current_time_stamp);
                params.put("my_user_id", session.getUserId());
                params.put("other_user_id", userId);
                return params;
            }
        };
        // Volley's DefaultRetryPolicy takes an initial timeout in milliseconds, a retry count and
        // a backoff multiplier. Here that is an 86400000 ms timeout with zero retries, so the POST
        // is sent once and its reply is awaited rather than the request being re-sent.
        unfollowSend.setRetryPolicy(new DefaultRetryPolicy(86400000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(unfollowSend);
    }

    /**
     * Blocks the user. This request does not count toward requestAttempts and uses the general
     * progress bar rather than a button-specific one.
     */
    private void blockUserRequest(){
        progressBar.setVisibility(View.VISIBLE);
        ChatNotifier chatNotifier = new ChatNotifier(this);
        PrivateChatMessenger chatMessenger = new PrivateChatMessenger(this);
        RequestQueue queue = getRequestQueue();
        StringRequest blockRequest = new StringRequest(Request.Method.POST, "https://api.example/app/apis/android/user_action/block_user_script.php", response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int result = jsonObject.getInt("result");
                // On result 1, removes the local private chat and its messages, closes any open
                // private chat room, and then finishes this profile screen itself.
                if (result == 1){
                    chatNotifier.deleteChat(userId, "private_chat");
                    chatMessenger.deleteMessages(userId);
                    if (ChatRoomActivityPrivate.activeInstance != null){
                        ChatRoomActivityPrivate.activeInstance.finish();
                    }
                    finish();
                }else {
                    Toast.makeText(this, getString(R.string.failed_to_block) + " " + displayName, Toast.LENGTH_LONG).show();
                }
            }catch (JSONException e){
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.failed_to_block) + " " + displayName, Toast.LENGTH_LONG).show();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.failed_to_block) + " " + displayName, Toast.LENGTH_LONG).show();
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("my_user_id", session.getUserId());
                String current_time_stamp = RequestSigner.getTimeStamp();
                String signature = RequestSigner.sign(current_time_stamp, session.getSecretKey(), session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", current_time_stamp);
                params.put("other_user_id", userId);
                return params;
            }
        };
        // Same single-send policy as unfollowUser: one attempt with an 86400000 ms initial
        // timeout.
        blockRequest.setRetryPolicy(new DefaultRetryPolicy(86400000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(blockRequest);
    }

    /**
     * Withdraws a pending follow request. It shares the attempt counter with sending one, so
     * sending and cancelling together are limited to three tries per screen.
     */
    private void cancelFollowRequest() {
        requestAttempts++;
        followRequestProgressBar.setVisibility(View.VISIBLE);
        StringRequest followRequestSend = new StringRequest(Request.Method.POST, "https://api.example/app/apis/android/user_action/cancel_follow_request_script.php", response -> {
            followRequestProgressBar.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");
                // Status 1 clears followRequested, and the redrawn private panel returns to the
                // plain follow label. Failures reuse the un-follow failure text.
                if (status == 1){
                    followRequested = false;
                    updateActionButtons(true);
                }else {
                    Toast.makeText(this, getString(R.string.failed_to_un_follow) + " " + displayName, Toast.LENGTH_LONG).show();
                }
            }catch (JSONException e){
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.failed_to_un_follow) + " " + displayName, Toast.LENGTH_LONG).show();
            }
        }, error -> {
            followRequestProgressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.failed_to_un_follow) + " " + displayName, Toast.LENGTH_LONG).show();
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("mUser_id", session.getUserId());
                String current_time_stamp = RequestSigner.getTimeStamp();
                String signature = RequestSigner.sign(current_time_stamp, session.getSecretKey(), session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", current_time_stamp);
                params.put("user_id", userId);
                return params;
            }
        };
        getRequestQueue().add(followRequestSend);
    }

    /**
     * Replaces the whole profile with the retry panel. Tapping retry hides the panel and runs a
     * full, non-refresh load again, which brings back the shimmer. Each call sets a new click
     * listener, replacing the previous one.
     */
    private void showRetry() {
        giftButton.setVisibility(View.GONE);
        LinearLayout retryContainer = findViewById(R.id.containerRetry);
        TextView retryButton = findViewById(R.id.buttonRetry);
        refreshLayout.setVisibility(View.GONE);
        retryContainer.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(v -> {
            retryContainer.setVisibility(View.GONE);
            loadProfile(false);
        });
    }

    // is_status_request shows the follow-request panel of a private account instead of the public actions
    @SuppressLint("SetTextI18n")
    private void updateActionButtons(boolean is_status_request){
        // Greeting is allowed only when the server permits it, and for a private account only once
        // the user follows them. In every other case the button is made unclickable and drawn at
        // half opacity.
        if (canGreet){
            if (isPrivate){
                if (isFollowing){
                    greetButton.setOnClickListener(view -> openGreetDialog());
                }else {
                    greetButton.setClickable(false);
                    greetButton.setAlpha(0.5f);
                }
            }else {
                greetButton.setOnClickListener(view -> openGreetDialog());
            }
        }else {
            greetButton.setClickable(false);
            greetButton.setAlpha(0.5f);
        }
        // The private panel hides the photo, quote and friend sections along with the public
        // buttons. So a private, unfollowed profile shows only the request prompt, even when the
        // response carried list data.
        if (is_status_request){
            photoVideoContainer.setVisibility(View.GONE);
            quotesContainer.setVisibility(View.GONE);
            friendsContainer.setVisibility(View.GONE);
            publicContainer.setVisibility(View.GONE);
            privateContainer.setVisibility(View.VISIBLE);
            privateMessageText.setText(getString(R.string.private_account_message) + " " + displayName);
            // The label mirrors followRequested, and the click handler reads the flag at tap time,
            // so one handler serves both send and cancel.
            if (followRequested){
                followRequestButton.setText(getString(R.string.private_account_cancel_following));
            }else {
                followRequestButton.setText(getString(R.string.follow));
            }
            followRequestButton.setOnClickListener(view -> {
               // requestAttempts is read when tapped, not when the listener is set. After three
               // send or cancel calls, further taps only show a try-later toast.
               if (requestAttempts < 3){
                   if (followRequested){
                       cancelFollowRequest();
                   }else {
                       sendFollowRequest();
                   }
               }else {
                   Toast.makeText(this, getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
               }
            });
        }else {
            // The public label shows un-follow when the user already follows, follow back when
            // only the other user follows, and plain follow otherwise.
            publicContainer.setVisibility(View.VISIBLE);
            privateContainer.setVisibility(View.GONE);
            if (isFollowing){
                followButton.setText(getString(R.string.un_follow));
            } else {
                if (isFollower){
                    followButton.setText(getString(R.string.follow_back));
                }else {
                    followButton.setText(getString(R.string.follow));
                }
            }
            // Shares the same three-attempt limit with the follow-request button, because every
            // follow, unfollow, send or cancel call increments one counter.
            followButton.setOnClickListener(view -> {
                if (requestAttempts < 3){
                    if (isFollowing){
                        unfollowUser();
                    }else {
                        followUser();
                    }
                }else {
                    Toast.makeText(this, getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Chat opens when both users follow each other or the server set can_chat; otherwise a
        // profile-sharing dialog is shown. The dialog is shown only when it has a window to make
        // transparent.
        messageButton.setOnClickListener(view -> {
            if ((isFollowing && isFollower) || (canChat)){
                openPrivateChat();
            }else {
                Dialog dialog = new ShareProfileDialog(this, displayPicture, displayName);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void bindProfile(String username, String status, String url, String pictureFrame, int popularity){
        optionButton.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
        actionBarName.setText(username);
        if (displayPicture.length() > 0){
            Picasso.with(this).load("https://api.example/app/display_picture/" + displayPicture).placeholder(R.drawable.loading_image).into(displayPictureView);
            displayPictureView.setOnClickListener(view -> {
                Dialog dialog = new ImageViewerDialog(this, displayPicture, true);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            });
        }else {
            displayPictureView.setImageResource(R.drawable.default_profile);
        }
        // An empty frame name clears the frame image, so a refreshed profile without a frame drops
        // the one drawn earlier.
        if (pictureFrame.length() > 0){
            Picasso.with(this).load("https://api.example/app/display_picture_frame/" + pictureFrame).into(pictureFrameView);
        }else {
            pictureFrameView.setImageDrawable(null);
        }
        displayNameText.setText(displayName);
        if (status.length() > 0){
            statusText.setText(status);
            statusText.setVisibility(View.VISIBLE);
        }else {
            statusText.setVisibility(View.GONE);
        }
        // The URL is shown as returned and only gets a scheme added when tapped, in
        // openExternalUrl.
        if (url.length() > 0){
            urlText.setText(url);
            urlText.setVisibility(View.VISIBLE);
            urlText.setOnClickListener(view -> openExternalUrl(url));
        }else {
            urlText.setVisibility(View.GONE);
        }
        postCountText.setText(String.valueOf(postCount));
        followerCountText.setText(String.valueOf(followerCount));
        if (isVerified){
            verifiedBadge.setVisibility(View.VISIBLE);
        }else {
            verifiedBadge.setVisibility(View.GONE);
        }
        if (isFollower){
            followerContainer.setVisibility(View.VISIBLE);
        }else {
            followerContainer.setVisibility(View.GONE);
        }
        // For a private account the panel argument is the negation of isFollowing. Not following
        // shows the request panel; following shows the public buttons, popularity and the gift
        // button.
        if (isPrivate){
            updateActionButtons(!isFollowing);
            if (isFollowing){
                // Popularity is shown only when positive, so a value of 0 hides the container
                // rather than displaying zero.
                if (popularity > 0){
                    popularityContainer.setVisibility(View.VISIBLE);
                    popularityText.setText(String.valueOf(popularity));
                }else {
                    popularityContainer.setVisibility(View.GONE);
                }
                giftButton.setVisibility(View.VISIBLE);
                // The gift screen is opened with the target's id, name and picture and a flag
                // marking a friend as already chosen.
                giftButton.setOnClickListener(v -> {
                    Intent shop = new Intent(this, SestycGiftActivity.class);
                    shop.putExtra("FRIEND_SELECTED", true);
                    shop.putExtra("USER_ID", userId);
                    shop.putExtra("DISPLAY_NAME", displayName);
                    shop.putExtra("DISPLAY_PICTURE", displayPicture);
                    startActivity(shop);
                });
            }else {
                popularityContainer.setVisibility(View.GONE);
                giftButton.setVisibility(View.GONE);
            }
        }else {
            // A public account always gets the public buttons and the gift button, whatever the
            // follow state.
            updateActionButtons(false);
            if (popularity > 0){
                popularityContainer.setVisibility(View.VISIBLE);
                popularityText.setText(String.valueOf(popularity));
            }else {
                popularityContainer.setVisibility(View.GONE);
            }
            giftButton.setVisibility(View.VISIBLE);
            giftButton.setOnClickListener(v -> {
                Intent shop = new Intent(this, SestycGiftActivity.class);
                shop.putExtra("FRIEND_SELECTED", true);
                shop.putExtra("USER_ID", userId);
                shop.putExtra("DISPLAY_NAME", displayName);
                shop.putExtra("DISPLAY_PICTURE", displayPicture);
                startActivity(shop);
            });
        }
    }

    /**
     * Shown when the response marks the relation as blocked. It hides the scrolling profile and
     * gift button; this screen has no way back to the profile from here.
     */
    private void showUserNotFound() {
        LinearLayout notFoundContainer = findViewById(R.id.containerUserNotFound);
        refreshLayout.setVisibility(View.GONE);
        notFoundContainer.setVisibility(View.VISIBLE);
        giftButton.setVisibility(View.GONE);
    }

    /**
     * Follows the user directly. Unlike the other endpoints, success is the literal reply text
     * "success" rather than a JSON status.
     */
    private void followUser(){
        requestAttempts++;
        followProgressBar.setVisibility(View.VISIBLE);
        SharedPreferences sharedPreferences = getSharedPreferences("sestyc", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        RequestQueue queue = getRequestQueue();
        StringRequest followRequest = new StringRequest(Request.Method.POST, "https://api.example/app/apis/android/user_action/following_script.php", response -> {
            followProgressBar.setVisibility(View.GONE);
            // On success the count rises by one (for example 11 becomes 12), and the "following"
            // plus user-id preference is set to "following". The buttons are then redrawn with the
            // public panel.
            if (response.equals("success")){
                followerCount++;
                followerCountText.setText(String.valueOf(followerCount));
                editor.putString("following" + userId, "following");
                editor.apply();
                isFollowing = true;
                updateActionButtons(false);
            }else {
                Toast.makeText(this, getString(R.string.failed_to_follow) + " " + displayName, Toast.LENGTH_LONG).show();
            }
        }, error -> {
            followProgressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.failed_to_follow) + " " + displayName, Toast.LENGTH_LONG).show();
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                String current_time_stamp = RequestSigner.getTimeStamp();
                String signature = RequestSigner.sign(current_time_stamp, session.getSecretKey(), session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", current_time_stamp);
                // Sends the signed-in user's own display name, picture and messaging id along with
                // the target's id under otherUserId.
                params.put("myUserId", session.getUserId());
                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                params.put("fcm_id", session.getFcmId());
                params.put("otherUserId", userId);
                return params;
            }
        };
        // Single send with an 86400000 ms initial timeout and no retries, like unfollow and block.
        followRequest.setRetryPolicy(new DefaultRetryPolicy(86400000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(followRequest);
    }

    /**
     * Opens the greet dialog only while no greet is being sent. This stops a second dialog, and a
     * second send, while greetProgressBar is visible.
     */
    private void openGreetDialog(){
        if (greetProgressBar.getVisibility() != View.VISIBLE){
            Dialog dialog = new GreetDialog(this, displayName, userId);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        }
    }

    /**
     * Applies one profile response. Any missing key or wrong type raises JSONException and
     * replaces the whole screen with the retry panel, even on a pull refresh.
     */
    private void parseProfile(String response, boolean isRefresh){
        try {
            MomentCommentParser momentParser = new MomentCommentParser(this);
            JSONObject jsonObject = new JSONObject(response);
            int is_blocked = jsonObject.getInt("is_blocked");
            // Only 0 shows the profile; any other is_blocked value shows the not-found panel.
            if (is_blocked == 0){
                int chat = jsonObject.getInt("can_chat");
                canChat = chat == 1;
                int follower = jsonObject.getInt("is_follower");
                isFollower = follower == 1;
                int following = jsonObject.getInt("is_following");
                isFollowing = following == 1;
                // private_account is compared as the string "1", while the other flags are read as
                // integers and compared with 1.
                isPrivate = jsonObject.getString("private_account").equals("1");
                int verified = jsonObject.getInt("verified");
                isVerified = verified == 1;
                canGreet = jsonObject.getInt("can_greet") == 1;
                int followReq = jsonObject.getInt("follow_request");
                followRequested = followReq == 1;
                postCount = jsonObject.getInt("post");
                followerCount = jsonObject.getInt("followers");
                String username = jsonObject.getString("user_name");
                String status = jsonObject.getString("display_status");
                String url = jsonObject.getString("display_url");
                String pictureFrame = jsonObject.getString("picture_frame");
                int popularity = jsonObject.getInt("popularity");
                // Called before the lists are parsed. If a later array is malformed, the header
                // has already been drawn but the retry panel then hides it.
                bindProfile(username, status, url, pictureFrame, popularity);
                JSONArray postData = jsonObject.getJSONArray("post_data");
                JSONArray postDataTagged = jsonObject.getJSONArray("post_data_tagged");
                JSONArray quotesData = jsonObject.getJSONArray("post_data_quotes");
                JSONArray friendListData = jsonObject.getJSONArray("friend_list");
                JSONArray rankedFriendListData = jsonObject.getJSONArray("friend_list_ranked");
                // A list is cleared and refilled only when its new array is non-empty. On a
                // refresh, an empty array leaves the previous items and container showing; on the
                // first load it hides the container.
                if (postData.length() > 0){
                    postList.clear();
                    photoVideoContainer.setVisibility(View.VISIBLE);
                    for (int i = 0; i < postData.length(); i++){
                        JSONObject moment = postData.getJSONObject(i);
                        Moment momentObject = momentParser.parseMoment(moment);
                        postList.add(momentObject);
                    }
                    postAdapter.notifyDataSetChanged();
                }else {
                    if (!isRefresh){
                        photoVideoContainer.setVisibility(View.GONE);
                    }
                }
                // Tagged posts feed no recycler; they are only saved for the post detail screen
                // when the photo section button is tapped.
                if (postDataTagged.length() > 0){
                    taggedPostList.clear();
                    for (int i = 0; i < postDataTagged.length(); i++){
                        JSONObject taggedMoment = postDataTagged.getJSONObject(i);
                        Moment taggedMomentObject = momentParser.parseMoment(taggedMoment);
                        taggedPostList.add(taggedMomentObject);
                    }
                }
                if (quotesData.length() > 0){
                    quotesList.clear();
                    quotesContainer.setVisibility(View.VISIBLE);
                    for (int i = 0; i < quotesData.length(); i++){
                        JSONObject quote = quotesData.getJSONObject(i);
                        Moment momentObject = momentParser.parseMoment(quote);
                        quotesList.add(momentObject);
                    }
                    quotesAdapter.notifyDataSetChanged();
                }else {
                    if (!isRefresh) {
                        quotesContainer.setVisibility(View.GONE);
                    }
                }
                // The full friend list is kept only for the friends detail screen, while the
                // ranked list drives the horizontal strip.
                if (friendListData.length() > 0){
                    friendList.clear();
                    for (int i = 0; i < friendListData.length(); i++){
                        JSONObject jsonFriend = friendListData.getJSONObject(i);
                        FriendList friend = momentParser.parseFriend(jsonFriend);
                        friendList.add(friend);
                    }
                }
                if (rankedFriendListData.length() > 0){
                    rankedFriendList.clear();
                    friendsContainer.setVisibility(View.VISIBLE);
                    for (int i = 0; i < rankedFriendListData.length(); i++){
                        JSONObject jsonFriend = rankedFriendListData.getJSONObject(i);
                        FriendList friend = momentParser.parseFriend(jsonFriend);
                        rankedFriendList.add(friend);
                    }
                    friendsAdapter.notifyDataSetChanged();
                }else {
                    if (!isRefresh){
                        friendsContainer.setVisibility(View.GONE);
                    }
                }
            }else {
                showUserNotFound();
            }
        }catch (JSONException e){
            e.printStackTrace();
            showRetry();
        }
    }

    /**
     * A pull refresh skips the shimmer and uses a different endpoint than the first load. This
     * request carries the session key but no signature, and it has no custom retry policy.
     */
    private void loadProfile(boolean refresh){
        if (!refresh){
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.c();
        }
        // The first load and retries use the non-refresh endpoint; only the pull-refresh listener
        // passes true.
        String appUrl = refresh ? "https://api.example/app/profile_init_refresh_other_script.php" : "https://api.example/app/profile_init_other_script_93.php";
        RequestQueue requestQueue = getRequestQueue();
        StringRequest profileRequest = new StringRequest(Request.Method.POST, appUrl, response -> {
            shimmerLayout.setVisibility(View.GONE);
            shimmerLayout.d();
            refreshLayout.setRefreshing(false);
            parseProfile(response, refresh);
        }, error -> {
            shimmerLayout.setVisibility(View.GONE);
            shimmerLayout.d();
            refreshLayout.setRefreshing(false);
            if (!refresh) {
                showRetry();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("user_id", userId);
                params.put("my_user_id", session.getUserId());
                return params;
            }
        };
        requestQueue.add(profileRequest);
    }

    @Override
    public void sendGreet(String message, String otherUserID) {
        greetProgressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = getRequestQueue();
        StringRequest sendGreet = new StringRequest(Request.Method.POST, "https://api.example/app/apis/android/user_action/send_greet_script.php", response -> {
            greetProgressBar.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int result = jsonObject.getInt("result");
                // On result 1 the greet button is disabled for the rest of this screen; a later
                // profile load can re-enable it if can_greet comes back as 1.
                if (result == 1) {
                    canGreet = false;
                    greetButton.setAlpha(0.5f);
                    greetButton.setClickable(false);
                } else {
                    Toast.makeText(this, getString(R.string.greet_send_failed), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.greet_send_failed), Toast.LENGTH_LONG).show();
            }
        }, error -> {
            Toast.makeText(this, getString(R.string.greet_send_failed), Toast.LENGTH_LONG).show();
            greetProgressBar.setVisibility(View.GONE);
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                String current_time_stamp = RequestSigner.getTimeStamp();
                String signature = RequestSigner.sign(current_time_stamp, session.getSecretKey(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", current_time_stamp);
                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                params.put("fcm_id", session.getFcmId());
                params.put("other_user_id", otherUserID);
                params.put("message", TextFormatter.format(message));
                return params;
            }
        };
        requestQueue.add(sendGreet);
    }

    @Override
    public void showBlockDialog() {
        Dialog dialog = new DeleteCommentDialog(this, getString(R.string.user_block_dialog_title), getString(R.string.user_block_dialog_description));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    public void onBlockConfirmed() {
        blockUserRequest();
    }

    @Override
    public void onDialogDismissed() {
    }

    @Override
    public void showReportDialog() {
        Dialog dialog = new ReportDialog(this, userId);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_profile);

        refreshLayout = findViewById(R.id.pullRefreshLayout);
        shimmerLayout = findViewById(R.id.shimmerView);
        progressBar = findViewById(R.id.progressBar);
        greetProgressBar = findViewById(R.id.greetProgressBar);
        followProgressBar = findViewById(R.id.followProgressBar);
        followRequestProgressBar = findViewById(R.id.followRequestProgressBar);
        actionBarName = findViewById(R.id.actionBarName);
        displayNameText = findViewById(R.id.displayName);
        statusText = findViewById(R.id.displayStatus);
        urlText = findViewById(R.id.displayUrl);
        postCountText = findViewById(R.id.postCount);
        followerCountText = findViewById(R.id.followerCount);
        displayPictureView = findViewById(R.id.displayPicture);
        pictureFrameView = findViewById(R.id.displayPictureFrame);
        verifiedBadge = findViewById(R.id.verifiedBadge);
        ImageView backButton = findViewById(R.id.actionBarBack);
        giftButton = findViewById(R.id.actionBarGift);
        optionButton = findViewById(R.id.actionBarOption);
        greetButton = findViewById(R.id.greetButton);
        followerContainer = findViewById(R.id.containerIsFollower);
        publicContainer = findViewById(R.id.containerNotPrivate);
        privateContainer = findViewById(R.id.privateAccountContainer);
        followButton = findViewById(R.id.buttonFollow);
        messageButton = findViewById(R.id.buttonMessage);
        followRequestButton = findViewById(R.id.buttonFollowRequest);
        privateMessageText = findViewById(R.id.privateAccountMessage);
        photoVideoContainer = findViewById(R.id.containerPhotoVideo);
        LinearLayout photoVideoButton = findViewById(R.id.photoVideoButton);
        quotesContainer = findViewById(R.id.containerQuotes);
        LinearLayout quotesButton = findViewById(R.id.quotesButton);
        friendsContainer = findViewById(R.id.containerFriends);
        LinearLayout friendsButton = findViewById(R.id.friendsButton);
        popularityContainer = findViewById(R.id.containerPopularity);
        popularityText = findViewById(R.id.popularity);
        userId = getIntent().getStringExtra("user_id");
        // Viewing the signed-in user's own id triggers a back press.
        if (userId.equals(session.getUserId())){
            onBackPressed();
        }
        displayName = getIntent().getStringExtra("display_name");
        displayPicture = getIntent().getStringExtra("display_picture");
        // With no main screen alive, tracked by its static currentActivity, the back button starts
        // the main screen with an empty "task" extra and finishes this one. Otherwise it behaves
        // as a normal back press.
        backButton.setOnClickListener(view -> {
            if (MainScreenActivity.currentActivity == null){
                Intent mainScreen = new Intent(this, MainScreenActivity.class);
                mainScreen.putExtra("task", "");
                startActivity(mainScreen);
                finish();
                overridePendingTransition(0, 0);
            }else {
                onBackPressed();
            }
        });
        // The options dialog offers the block and report actions that call back into
        // showBlockDialog and showReportDialog.
        optionButton.setOnClickListener(view -> {
            Dialog dialog = new OptionsDialog(this, displayName);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });
        // The adapters must exist before the load is queued, because the response callback calls
        // notifyDataSetChanged on them.
        initRecyclerViews();
        loadProfile(false);

        refreshLayout.setRefreshDrawable(new PullRefreshDrawable(this, refreshLayout));
        // A pull refresh reloads through the refresh endpoint, and parseProfile is told it is a
        // refresh so empty arrays do not hide sections.
        refreshLayout.setOnRefreshListener(() -> loadProfile(true));
        // The detail Intent carries no extras, so postList and taggedPostList reach it only
        // through MomentStorage. If saving throws IOException the error is logged and the screen
        // does not open.
        photoVideoButton.setOnClickListener(view -> {
            try {
                MomentStorage.saveMoments(postList, this);
                MomentStorage.saveTaggedMoments(taggedPostList, this);
                Intent postDetail = new Intent(this, ProfilePostDetailActivity.class);
                startActivity(postDetail);
                overridePendingTransition(0, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        quotesButton.setOnClickListener(v -> {
            try {
                // Quotes are written with the same saveMoments call used for posts before the
                // quotes detail screen opens.
                MomentStorage.saveMoments(quotesList, this);
                Intent quotesDetail = new Intent(this, ProfilePostDetailQuotesActivity.class);
                startActivity(quotesDetail);
                overridePendingTransition(0, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        friendsButton.setOnClickListener(view -> {
            try {
                // Saves the full friend list, not the ranked subset shown in the strip, for the
                // people list screen.
                MomentStorage.saveFriends(friendList, this);
                Intent profileFriendsDetail = new Intent(this, ProfilePeopleListActivity.class);
                profileFriendsDetail.putExtra("action_bar_name", getString(R.string.my_profile_friends_title));
                startActivity(profileFriendsDetail);
                overridePendingTransition(0, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        // Opens popularity details for the viewed user, sliding in from below.
        popularityContainer.setOnClickListener(v -> {
            Intent popularityDetail = new Intent(this, PopularityDetailOtherActivity.class);
            popularityDetail.putExtra("user_id", userId);
            startActivity(popularityDetail);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (sharedQueue != null) {
            sharedQueue.stop();
            sharedQueue = null;
        }
        super.onDestroy();
    }

    /**
     * All requests from this screen share one queue, built on first use from this activity's
     * context.
     */
    private RequestQueue getRequestQueue() {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(this);
        }
        return sharedQueue;
    }
}
