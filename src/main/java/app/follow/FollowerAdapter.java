/*
 * Renders rows of users in a RecyclerView, each with an avatar, frame, verified badge, names and a
 * follow button whose label and action depend on the row's state. A followed user gets an unfollow
 * button and a public user a follow button. A private user gets a server lookup first, then a
 * request or cancel-request button. Each action posts through JsonRequestBuilder and, on success,
 * writes the new state to shared preferences under "following" plus the user id, updates the model
 * and rebinds the row with notifyItemChanged. The row's progress bar doubles as a busy flag that
 * drops repeated taps, and rows whose item type is not 101 are inflated as a loading row and left
 * unbound.
 */
package app.follow;

import app.push.AnalyticsEvents;

import app.util.AppPreferences;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import app.image.AppRequestOptions;

import app.messaging.ChatRoomStore;
import app.messaging.PrivateChatManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.Objects.FollowerFollowing;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowerAdapter extends RecyclerView.Adapter<FollowerAdapter.FollowerViewHolder> {
    /**
     * Used for strings, colors, drawables, image loading and starting the profile screen.
     */
    private final Context context;
    /**
     * Provides the signed-in user's id, used to hide the follow controls on the user's own row,
     * plus the profile fields sent with a follow.
     */
    private final UserPrefs userSession;
    /**
     * The caller's list is stored by reference, so any change to it must be followed by a notify
     * call on this adapter.
     */
    private final ArrayList<FollowerFollowing> items;

    public FollowerAdapter(Context context, ArrayList<FollowerFollowing> items){
        this.context = context;
        this.userSession = new UserPrefs(context);
        this.items = items;
    }

    /**
     * Unfollows the row's user. A "result" of 1 in the JSON reply clears the stored follow flag,
     * removes the private chat setting for that user, clears the local chat with them and closes
     * an open private chat screen. It then marks the row as not followed so the rebind shows a
     * follow or request button.
     */
    private void unfollow(final ProgressBar progressBar, final FollowerFollowing followerFollowing, final int adapterPosition){
        // A visible progress bar means a request for this row is still in flight, so a second tap
        // returns here without sending anything.
        if (progressBar.getVisibility() == View.VISIBLE){
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // The editor is created now but written only inside the success callback, after the server
        // confirms.
        SharedPreferences.Editor sharedPreferencesEditor = AppPreferences.sharedPreferences(context).edit();

        ChatRoomStore chatRoomStore = new ChatRoomStore(context);
        final PrivateChatManager privateChatManager = new PrivateChatManager(context);

        JsonRequestBuilder.create(context)
                .setUrl("https://api.example/app/apis/android/user_action/unfollowing_script.php")
                .addParam("other_user_id", followerFollowing.getUserId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // Hidden before parsing so the busy flag clears on every outcome,
                        // including parse failures.
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // This endpoint reports its outcome under "result", while the request
                            // endpoints use "status".
                            int status = jsonObject.getInt("result");

                            if (status == 1){
                                // An empty string marks "not following"; follow stores "following"
                                // and a sent request stores "requested" under the same key.
                                sharedPreferencesEditor.putString("following" + followerFollowing.getUserId(), "");
                                sharedPreferencesEditor.apply();

                                chatRoomStore.removeSetting(followerFollowing.getUserId(), "private_chat");
                                privateChatManager.clearChat(followerFollowing.getUserId());

                                // Finishes whichever activity
                                // ChatRoomActivityPrivate.currentActivity holds, if any, after
                                // that chat's local data was removed above.
                                final Activity activity = ChatRoomActivityPrivate.currentActivity;
                                if (activity != null){
                                    activity.finish();
                                }

                                followerFollowing.setFollowing(false);
                                // Rebinding the row makes onBindViewHolder pick the unfollowed
                                // branch for this item.
                                notifyItemChanged(adapterPosition);
                            } else {
                                CustomToast2.makeToast(FollowerAdapter.this.context, FollowerAdapter.this.context.getString(R.string.failed_to_un_follow) + " " + followerFollowing.getDisplayName(), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException | OutOfMemoryError e) {
                            // A malformed body, or an OutOfMemoryError while parsing, ends in the
                            // same failure toast as a non-1 result.
                            e.printStackTrace();
                            CustomToast2.makeToast(FollowerAdapter.this.context, FollowerAdapter.this.context.getString(R.string.failed_to_un_follow) + " " + followerFollowing.getDisplayName(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(FollowerAdapter.this.context, FollowerAdapter.this.context.getString(R.string.failed_to_un_follow) + " " + followerFollowing.getDisplayName(), Toast.LENGTH_LONG).show();
                    }
                })
                .send();
    }

    /**
     * Withdraws a pending follow request. A "status" of 1 clears the stored flag and the model's
     * requested state, so the rebind offers a new request; any other status only hides the
     * progress bar, with no message.
     */
    private void cancelFollowRequest(final ProgressBar progressBar, final FollowerFollowing followerFollowing, final int adapterPosition){
        if (progressBar.getVisibility() == View.VISIBLE){
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        SharedPreferences.Editor sharedPreferencesEditor = AppPreferences.sharedPreferences(context).edit();
        JsonRequestBuilder.create(context)
                .setUrl("https://api.example/app/apis/android/user_action/v2/cancel_follow_request_script.php")
                .addParam("other_user_id", followerFollowing.getUserId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws JSONException when "status" is missing or not a
                            // number, which leads to the failure toast below.
                            if (jsonObject.getInt("status") == 1){
                                sharedPreferencesEditor.putString("following" + followerFollowing.getUserId(), "");
                                sharedPreferencesEditor.apply();

                                followerFollowing.setRequested(false);
                                notifyItemChanged(adapterPosition);
                            }
                        } catch (JSONException | OutOfMemoryError e){
                            // Reuses the unfollow failure text for a failed cancel.
                            CustomToast2.makeToast(FollowerAdapter.this.context, FollowerAdapter.this.context.getString(R.string.failed_to_un_follow) + " " + followerFollowing.getDisplayName(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(FollowerAdapter.this.context, FollowerAdapter.this.context.getString(R.string.failed_to_un_follow) + " " + followerFollowing.getDisplayName(), Toast.LENGTH_LONG).show();
                    }
                }).send();
    }

    /**
     * Follows a public user. Along with the other user's id it sends the signed-in user's id,
     * display name, picture and FCM token. Success is recognised by the literal body "success"
     * rather than JSON; any other body counts as a failure.
     */
    private void follow(final ProgressBar progressBar, final FollowerFollowing followerFollowing, final int adapterPosition){
        if (progressBar.getVisibility() == View.VISIBLE){
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        SharedPreferences.Editor sharedPreferencesEditor = AppPreferences.sharedPreferences(context).edit();
        JsonRequestBuilder.create(context)
                .setUrl("https://api.example/app/apis/android/user_action/following_script.php")
                .addParam("myUserId", userSession.getUserId())
                .addParam("display_name", userSession.getDisplayName())
                .addParam("display_picture", userSession.getDisplayPicture())
                .addParam("fcm_id", userSession.getFcmToken())
                .addParam("otherUserId", followerFollowing.getUserId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        if (response.equals("success")){
                            // The analytics event is logged only after the server confirms the
                            // follow.
                            AnalyticsEvents.logActionFollow(FollowerAdapter.this.context, followerFollowing.getUserId());

                            // Stores "following" so other code reading this key sees the new state
                            // without asking the server.
                            sharedPreferencesEditor.putString("following" + followerFollowing.getUserId(), "following");
                            sharedPreferencesEditor.apply();

                            followerFollowing.setFollowing(true);
                            notifyItemChanged(adapterPosition);
                        } else {
                            CustomToast2.makeToast(FollowerAdapter.this.context, FollowerAdapter.this.context.getString(R.string.failed_to_follow) + " " + followerFollowing.getDisplayName(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(FollowerAdapter.this.context, FollowerAdapter.this.context.getString(R.string.failed_to_follow) + " " + followerFollowing.getDisplayName(), Toast.LENGTH_LONG).show();
                    }
                })
                .send();
    }

    /**
     * Draws the button for a private user once the server has said whether a request is pending. A
     * pending request gets the outlined blue "requested" style that cancels on tap; otherwise the
     * filled "request follow" style sends a request. The container is made visible again here
     * because the bind hid it while waiting.
     */
    private void bindFollowButton(final FollowerViewHolder holder, final FollowerFollowing followerFollowing, final int adapterPosition){
        if (followerFollowing.isRequested()){
            holder.buttonFollowContainer.setVisibility(View.VISIBLE);
            holder.buttonFollow.setText(context.getString(R.string.requested));
            holder.buttonFollow.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.primary_blue));
            holder.buttonFollowContainer.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.background_border_blue_radius_50dp));
            holder.buttonFollow.setOnClickListener(view -> onCancelRequestClick(followerFollowing, holder, adapterPosition, view));
        } else {
            holder.buttonFollowContainer.setVisibility(View.VISIBLE);
            holder.buttonFollow.setText(context.getString(R.string.request_follow));
            holder.buttonFollow.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_white));
            holder.buttonFollowContainer.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.background_blue_radius_50dp));
            holder.buttonFollow.setOnClickListener(view -> onSendRequestClick(followerFollowing, holder, adapterPosition, view));
        }
    }

    /**
     * Each of the four follow-button handlers returns without sending anything when
     * hasReachedActionLimit() is true. Otherwise it passes the row's progress bar to the network
     * method, which uses it as the busy flag.
     */
    private void onCancelRequestClick(FollowerFollowing followerFollowing, FollowerViewHolder holder, int adapterPosition, View view) {
        if (followerFollowing.hasReachedActionLimit()) return;
        cancelFollowRequest(holder.followProgressBar, followerFollowing, adapterPosition);
    }

    private void onSendRequestClick(FollowerFollowing followerFollowing, FollowerViewHolder holder, int adapterPosition, View view) {
        if (followerFollowing.hasReachedActionLimit()) return;
        sendFollowRequest(holder.followProgressBar, followerFollowing, adapterPosition);
    }

    private void onUnfollowClick(FollowerFollowing followerFollowing, FollowerViewHolder holder, int adapterPosition, View view) {
        if (followerFollowing.hasReachedActionLimit()) return;
        unfollow(holder.followProgressBar, followerFollowing, adapterPosition);
    }

    private void onFollowClick(FollowerFollowing followerFollowing, FollowerViewHolder holder, int adapterPosition, View view) {
        if (followerFollowing.hasReachedActionLimit()) return;
        follow(holder.followProgressBar, followerFollowing, adapterPosition);
    }

    /**
     * Avatar, display name and user name all open the same profile screen.
     */
    private void onAvatarClick(FollowerFollowing followerFollowing, View view) {
        openProfile(followerFollowing);
    }

    private void onNameClick(FollowerFollowing followerFollowing, View view) {
        openProfile(followerFollowing);
    }

    private void onUserNameClick(FollowerFollowing followerFollowing, View view) {
        openProfile(followerFollowing);
    }

    /**
     * Passes the user's id, display name and picture under "user_id", "display_name" and
     * "display_picture" with animation turned off. Unlike the suggestion list it adds no
     * FLAG_ACTIVITY_NEW_TASK, so context should be an Activity, since starting an activity from
     * other contexts needs that flag.
     */
    private void openProfile(FollowerFollowing followerFollowing) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("user_id", followerFollowing.getUserId());
        intent.putExtra("display_name", followerFollowing.getDisplayName());
        intent.putExtra("display_picture", followerFollowing.getDisplayPicture());
        context.startActivity(intent);
    }

    /**
     * Sends a follow request to a private user. A "status" of 1 stores "requested" for that user
     * and sets the model's requested flag so the rebind shows the cancel option; other statuses
     * only hide the progress bar.
     */
    private void sendFollowRequest(final ProgressBar progressBar, final FollowerFollowing followerFollowing, final int adapterPosition){
        if (progressBar.getVisibility() == View.VISIBLE){
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        SharedPreferences.Editor sharedPreferencesEditor = AppPreferences.sharedPreferences(context).edit();

        JsonRequestBuilder.create(context)
                .setUrl("https://api.example/app/apis/android/user_action/v2/send_follow_request_script.php")
                .addParam("other_user_id", followerFollowing.getUserId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == 1){
                                sharedPreferencesEditor.putString("following" + followerFollowing.getUserId(), "requested");
                                sharedPreferencesEditor.apply();
                                followerFollowing.setRequested(true);
                                notifyItemChanged(adapterPosition);
                            }
                        } catch (JSONException | OutOfMemoryError e){
                            CustomToast2.makeToast(FollowerAdapter.this.context, FollowerAdapter.this.context.getString(R.string.failed_to_follow) + " " + followerFollowing.getDisplayName(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(FollowerAdapter.this.context, FollowerAdapter.this.context.getString(R.string.failed_to_follow) + " " + followerFollowing.getDisplayName(), Toast.LENGTH_LONG).show();
                    }
                }).send();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type becomes the view type; onCreateViewHolder treats 101 as a user row
        // and every other value as the loading row.
        return items.get(position).getItemType();
    }

    /**
     * Only items of type 101 are bound; any other type is the loading row and keeps its inflated
     * look. Every view state and listener is set or cleared on each branch, because recycled
     * holders still carry the previous row's images and click handlers.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(FollowerViewHolder holder, @SuppressLint("RecyclerView") final int adapterPosition){
        final FollowerFollowing followerFollowing = items.get(adapterPosition);
        if (followerFollowing.getItemType() == 101){
            holder.displayName.setText(followerFollowing.getDisplayName());
            // For example, user name "sam" is shown as "@sam".
            holder.userName.setText("@" + followerFollowing.getUserName());

            holder.verifiedBadge.setVisibility(followerFollowing.isVerified() ? View.VISIBLE : View.GONE );

            // An empty picture name shows the default image; otherwise the name is appended to the
            // compressed-picture path on the CDN and loaded with loading_image as placeholder.
            if (followerFollowing.getDisplayPicture().length() > 0){
                Glide.with(context)
                        .load("https://cdn.example/media/compressed-display-picture/" + followerFollowing.getDisplayPicture())
                        .apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image)))
                        .into(holder.displayPicture);
            } else {
                holder.displayPicture.setImageResource(R.drawable.default_profile);
            }

            // With no frame, the drawable is set to null so a recycled view does not keep another
            // user's frame.
            if (followerFollowing.getDisplayPictureFrame().length() > 0){
                Glide.with(context)
                        .load("https://cdn.example/media/display-picture-frame/" + followerFollowing.getDisplayPictureFrame())
                        .into(holder.displayPictureFrame);
            } else {
                holder.displayPictureFrame.setImageDrawable(null);
            }

            // On the signed-in user's own row, the else branch hides the follow button and clears
            // the profile links.
            if (!followerFollowing.getUserId().equals(userSession.getUserId())){
                // Followed users get the outlined unfollow button whatever their privacy setting.
                if (followerFollowing.isFollowing()){
                    holder.buttonFollowContainer.setVisibility(View.VISIBLE);
                    holder.buttonFollow.setText(context.getString(R.string.un_follow));
                    holder.buttonFollow.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.primary_blue));
                    holder.buttonFollowContainer.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.background_border_blue_radius_50dp));
                    holder.buttonFollow.setOnClickListener(view -> onUnfollowClick(followerFollowing, holder, adapterPosition, view));
                } else {
                    // Check follow status for private profile
                    if (!followerFollowing.isPrivate()){
                        // Public users can be followed directly, with the filled follow button.
                        holder.buttonFollowContainer.setVisibility(View.VISIBLE);
                        holder.buttonFollow.setText(context.getString(R.string.follow));
                        holder.buttonFollow.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.color_white));
                        holder.buttonFollowContainer.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.background_blue_radius_50dp));
                        holder.buttonFollow.setOnClickListener(view -> onFollowClick(followerFollowing, holder, adapterPosition, view));
                    } else {
                        // We don't know if we've requested follow or not, so ask the server.
                        holder.buttonFollowContainer.setVisibility(View.GONE);
                        holder.buttonFollow.setOnClickListener(null);
                        JsonRequestBuilder.create(context)
                                .setUrl("https://api.example/app/apis/android/profile/other_profile_init_script.php")
                                .addParam("profile_user_id", followerFollowing.getUserId())
                                .setListener(new JsonRequestBuilder.ResponseListener() {
                                    @Override
                                    public void onSuccess(Context context, String response) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // When "user_found" is not 1 the button stays hidden
                                            // and the model is not touched.
                                            if (jsonObject.getInt("user_found") == 1){
                                                followerFollowing.setRequested(jsonObject.getInt("follow_request") == 1);
                                                // By the time the reply arrives the holder may have
                                                // been recycled for another row. The button is drawn
                                                // only if the holder still shows the same position;
                                                // the model's requested flag is updated either way.
                                                if (holder.getAdapterPosition() == adapterPosition){
                                                    bindFollowButton(holder, followerFollowing, adapterPosition);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Context context, VolleyError error) {
                                        // On a network error the button stays hidden and only a
                                        // connection toast is shown.
                                        CustomToast2.makeToast(FollowerAdapter.this.context, FollowerAdapter.this.context.getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                                    }
                                }).send();
                    }
                }

                // Profile links are set only for other users' rows.
                holder.displayPicture.setOnClickListener(view -> onAvatarClick(followerFollowing, view));

                holder.displayName.setOnClickListener(view -> onNameClick(followerFollowing, view));

                holder.userName.setOnClickListener(view -> onUserNameClick(followerFollowing, view));
            } else {
                holder.buttonFollowContainer.setVisibility(View.GONE);
                holder.displayPicture.setOnClickListener(null);
                holder.displayName.setOnClickListener(null);
                holder.userName.setOnClickListener(null);
            }
        }
    }

    /**
     * View type 101 inflates the user row layout; any other value inflates the loading row, and
     * both use the same holder class.
     */
    @Override
    public FollowerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View viewHolder;
        if (viewType == 101){
            viewHolder = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_follower_following, viewGroup, false);
        } else {
            viewHolder = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.moment_loading_row, viewGroup, false);
        }
        return new FollowerViewHolder(viewHolder);
    }

    /**
     * Looks up each child view once when the holder is created, so binding does not search the
     * layout again. followProgressBar also serves as the busy flag for the follow actions.
     */
    public static class FollowerViewHolder extends RecyclerView.ViewHolder{
        final ImageView displayPicture;
        final ImageView displayPictureFrame;
        final ImageView verifiedBadge;
        final TextView displayName;
        final TextView userName;
        final TextView buttonFollow;
        final RelativeLayout buttonFollowContainer;
        final ProgressBar followProgressBar;

        public FollowerViewHolder(View itemView) {
            super(itemView);

            displayPicture = itemView.findViewById(R.id.displayPicture);
            displayPictureFrame = itemView.findViewById(R.id.displayPictureFrame);
            verifiedBadge = itemView.findViewById(R.id.verifiedBadge);
            displayName = itemView.findViewById(R.id.displayName);
            userName = itemView.findViewById(R.id.userName);
            buttonFollow = itemView.findViewById(R.id.buttonFollow);
            buttonFollowContainer = itemView.findViewById(R.id.buttonFollowContainer);
            followProgressBar = itemView.findViewById(R.id.followProgressBar);
        }
    }
}
