/*
 * Shows the follower notifications list. Items of feed type 0 are new-follower or follow-back rows
 * with a follow toggle, and an item of feed type 1 is a follow-request summary showing a count and
 * one picture. Each item's feed type is its view type, and onCreateViewHolder inflates one of
 * three layouts from it. Follow state lives in shared preferences under "following" plus the other
 * user's id, where any non-empty value means followed. Binding reads that key to style the button,
 * and followUser and unfollowUser write it only after a successful server response. The summary
 * row's count and picture come from the constructor or setFollowRequest, and a tap on that row
 * goes to the ActionListener.
 */
package app.adapters3;

import app.push.AnalyticsEvents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.image.AppRequestOptions;
import app.util.AppPreferences;
import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Objects.InboxProfile;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    private final Context context;
    private final ArrayList<InboxProfile> profiles;
    public final ActionListener listener;
    /**
     * One flag for the whole adapter, not one per row: each follower-row bind and each click
     * overwrites it, so it reflects only the last row touched.
     */
    Boolean following = false;
    /**
     * Same preference store that followUser and unfollowUser write through, so a completed toggle
     * is seen on the next bind.
     */
    final SharedPreferences prefs;
    /**
     * Supplies the signed-in user's id, name, picture and token sent with follow requests, and the
     * dark-mode setting used when styling.
     */
    final UserPrefs userSession;
    /**
     * Picture name for the feed type 1 summary row; it must not be null, because binding that row
     * calls length() on it.
     */
    private String followRequestPicture;
    /**
     * Shown on the summary row; setFollowRequest replaces it, and the row shows the new value only
     * after it is rebound.
     */
    private int followRequestCount;

    public NotificationAdapter(Context context, ArrayList<InboxProfile> profiles, int followRequestCount, String followRequestPicture, ActionListener listener) {
        this.context = context;
        this.profiles = profiles;
        this.userSession = new UserPrefs(context);
        this.followRequestCount = followRequestCount;
        this.followRequestPicture = followRequestPicture;
        this.prefs = AppPreferences.sharedPreferences(context);
        this.listener = listener;
    }

    /**
     * Loads this row's saved state into the shared flag, then unfollows when it is true and follows
     * otherwise. The flag is flipped as soon as the request is sent, before any response arrives.
     */
    private void onFollowButtonClick(NotificationViewHolder holder, InboxProfile inboxProfile, View view) {
        // A missing key reads as "" and so counts as not followed.
        following = !prefs.getString("following" + inboxProfile.getUserId(), "").equals("");
        if (following) {
            unfollowUser(holder.followProgressBar, inboxProfile.getUserId(), inboxProfile, holder.buttonFollowContainer, holder.followBackButton);
            following = false;
        } else {
            followUser(holder.followProgressBar, inboxProfile.getId(), inboxProfile.getUserId(), inboxProfile.getFcmId(), inboxProfile, holder.buttonFollowContainer, holder.followBackButton);
            following = true;
        }
    }

    /**
     * Same toggle as onFollowButtonClick; rows with the followBack content type are wired to this
     * handler.
     */
    private void onFollowBackClick(NotificationViewHolder holder, InboxProfile inboxProfile, View view) {
        following = !prefs.getString("following" + inboxProfile.getUserId(), "").equals("");
        if (following) {
            unfollowUser(holder.followProgressBar, inboxProfile.getUserId(), inboxProfile, holder.buttonFollowContainer, holder.followBackButton);
            following = false;
        } else {
            followUser(holder.followProgressBar, inboxProfile.getId(), inboxProfile.getUserId(), inboxProfile.getFcmId(), inboxProfile, holder.buttonFollowContainer, holder.followBackButton);
            following = true;
        }
    }

    private void onAvatarClick(InboxProfile inboxProfile, View view) {
        openProfile(inboxProfile.getUserId(), inboxProfile.getDisplayName(), inboxProfile.getDisplayPicture());
    }

    private void onNameClick(InboxProfile inboxProfile, View view) {
        openProfile(inboxProfile.getUserId(), inboxProfile.getDisplayName(), inboxProfile.getDisplayPicture());
    }

    /**
     * The summary row carries no item data, so the listener only learns that the row was tapped.
     */
    private void onFollowRequestClick(View view) {
        listener.onAction();
    }

    /**
     * Opens the profile with no transition animation, passing the id, name and picture name as
     * extras.
     */
    private void openProfile(String userId, String displayName, String displayPicture) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("user_id", userId);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        context.startActivity(intent);
    }

    /**
     * Shows the row's progress bar and posts the signed-in user's id, name, picture and token
     * together with the other user's id. Only a response body of exactly "success" counts: the key
     * gets a non-empty value, the button takes the outlined followed style and the item status
     * becomes "followedBack". Any other body shows a failure toast naming the user and leaves the
     * row unchanged.
     */
    private void followUser(ProgressBar followProgressBar, String feedId, String otherUserId, String otherFcmId, InboxProfile inboxProfile, MaterialCardView buttonFollowContainer, TextView followBackButton) {
        // The editor is taken now but applied inside the callback, only after a successful
        // response.
        SharedPreferences.Editor editor = AppPreferences.sharedPreferences(context).edit();
        followProgressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder request = JsonRequestBuilder.create(context)
                .setUrl("https://api.example/apis/android/user_action/following_script.php")
                .addParam("myUserId", userSession.getUserId())
                .addParam("display_name", userSession.getDisplayName())
                .addParam("display_picture", userSession.getDisplayPicture())
                .addParam("fcm_id", userSession.getFcmToken())
                .addParam("otherUserId", otherUserId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // Hiding the progress bar comes first, so it disappears whatever the body
                        // says.
                        followProgressBar.setVisibility(View.GONE);
                        if (response.equals("success")) {

                            // Analytics records the follow only once the server has confirmed it.
                            AnalyticsEvents.logActionFollow(NotificationAdapter.this.context, otherUserId);
                            editor.putString("following" + otherUserId, "following");
                            editor.apply();

                            // Outlined followed style: white card, blue stroke of width 1 and blue
                            // text.
                            buttonFollowContainer.setCardBackgroundColor(NotificationAdapter.this.context.getResources().getColor(R.color.color_white));
                            buttonFollowContainer.setStrokeColor(NotificationAdapter.this.context.getResources().getColor(R.color.primary_blue));
                            buttonFollowContainer.setStrokeWidth(1);

                            followBackButton.setTextColor(NotificationAdapter.this.context.getResources().getColor(R.color.primary_blue));
                            followBackButton.setText(NotificationAdapter.this.context.getString(R.string.followed));
                            inboxProfile.setStatus("followedBack");
                        } else {
                            // The toast appends the other user's display name after the failure
                            // message.
                            CustomToast2.makeToast(NotificationAdapter.this.context, NotificationAdapter.this.context.getString(R.string.failed_to_follow) + " " + inboxProfile.getDisplayName(), Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A network failure leaves preferences and the button untouched and only
                        // shows the connection message.
                        followProgressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(NotificationAdapter.this.context, NotificationAdapter.this.context.getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                    }
                });
        request.send();
    }

    /**
     * The response is parsed as JSON, and only a result of 1 counts as success: the key is cleared
     * to "", the filled blue follow-back style returns and the status becomes "newFollower". Other
     * result values change nothing and show no message. A body that is not JSON, or has no integer
     * result, shows the failure toast.
     */
    private void unfollowUser(ProgressBar followProgressBar, String userId, InboxProfile inboxProfile, MaterialCardView buttonFollowContainer, TextView followBackButton) {
        SharedPreferences.Editor editor = AppPreferences.sharedPreferences(context).edit();
        followProgressBar.setVisibility(View.VISIBLE);

        // Built with the application context, whereas followUser passes the adapter's context.
        JsonRequestBuilder request = JsonRequestBuilder.create(context.getApplicationContext())
                .setUrl("https://api.example/apis/android/user_action/unfollowing_script.php")
                .addParam("my_user_id", userSession.getUserId())
                .addParam("other_user_id", userId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        followProgressBar.setVisibility(View.GONE);
                        try {
                            JSONObject obj = new JSONObject(response);
                            int result = obj.getInt("result");

                            if (result == 1) {

                                editor.putString("following" + userId, "");
                                editor.apply();

                                // Filled style: blue card with white follow-back text.
                                buttonFollowContainer.setCardBackgroundColor(NotificationAdapter.this.context.getResources().getColor(R.color.primary_blue));
                                followBackButton.setTextColor(NotificationAdapter.this.context.getResources().getColor(R.color.color_white));
                                followBackButton.setText(NotificationAdapter.this.context.getString(R.string.follow_back));
                                inboxProfile.setStatus("newFollower");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(NotificationAdapter.this.context, NotificationAdapter.this.context.getString(R.string.failed_to_un_follow) + " " + inboxProfile.getDisplayName(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        followProgressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(NotificationAdapter.this.context, NotificationAdapter.this.context.getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                    }
                });
        request.send();
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    /**
     * The feed type doubles as the view type: 0 for a follower row, 1 for the follow-request
     * summary, and any other value for an empty layout.
     */
    @Override
    public int getItemViewType(int position) {
        return profiles.get(position).getFeedType();
    }

    /**
     * Only stores the values; the caller must notify the adapter for the summary row to redraw.
     */
    public void setFollowRequest(int requestProfilesListSize, String displayPicture) {
        this.followRequestCount = requestProfilesListSize;
        this.followRequestPicture = displayPicture;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        InboxProfile inboxProfile = profiles.get(position);
        // Feed type 0 rows are bound by content type, and only "newFollower" and "followBack" are
        // handled; feed types other than 0 and 1 get no binding at all.
        if (inboxProfile.getFeedType() == 0) {
            if (inboxProfile.getContentType().equals("newFollower")) {
                holder.displayName.setText(inboxProfile.getDisplayName());
                holder.message.setText(context.getString(R.string.is_now_your_follower));

                // The URL is built before the empty check but is used only when a picture name
                // exists.
                String url = "https://storage.example/media-main/compressed-display-picture/" + inboxProfile.getDisplayPicture();
                if (inboxProfile.getDisplayPicture().length() > 0) {
                    Glide.with(context)
                            .load(url)
                            .apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image)))
                            .into(holder.displayPicture);
                } else {
                    holder.displayPicture.setImageResource(R.drawable.default_profile);
                }

                // A non-empty stored value means followed. Followed rows get the outlined style,
                // with the card in the dark background colour in dark mode and white otherwise.
                // Rows not followed get the filled blue follow-back style.
                if (!prefs.getString("following" + inboxProfile.getUserId(), "").equals("")) {
                    following = true;
                    holder.buttonFollowContainer.setCardBackgroundColor(context.getResources().getColor(userSession.isDarkMode() ? R.color.ui_dark_background_color_primary : R.color.color_white));
                    holder.buttonFollowContainer.setStrokeColor(context.getResources().getColor(R.color.primary_blue));
                    holder.buttonFollowContainer.setStrokeWidth(1);
                    holder.followBackButton.setTextColor(context.getResources().getColor(R.color.primary_blue));
                    holder.followBackButton.setText(context.getString(R.string.followed));
                } else {
                    following = false;
                    holder.buttonFollowContainer.setCardBackgroundColor(context.getResources().getColor(R.color.primary_blue));
                    holder.followBackButton.setTextColor(context.getResources().getColor(R.color.color_white));
                    holder.followBackButton.setText(context.getString(R.string.follow_back));
                }

                // ON CLICK
                holder.buttonFollowContainer.setOnClickListener(view -> onFollowButtonClick(holder, inboxProfile, view));
            } else if (inboxProfile.getContentType().equals("followBack")) {
                // Binds exactly like the newFollower branch, with the same message, and differs
                // only in wiring onFollowBackClick to the button.
                holder.displayName.setText(inboxProfile.getDisplayName());
                holder.message.setText(context.getString(R.string.is_now_your_follower));

                String url = "https://storage.example/media-main/compressed-display-picture/" + inboxProfile.getDisplayPicture();
                if (inboxProfile.getDisplayPicture().length() > 0) {
                    Glide.with(context)
                            .load(url)
                            .apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image)))
                            .into(holder.displayPicture);
                } else {
                    holder.displayPicture.setImageResource(R.drawable.default_profile);
                }

                if (!prefs.getString("following" + inboxProfile.getUserId(), "").equals("")) {
                    following = true;
                    holder.buttonFollowContainer.setCardBackgroundColor(context.getResources().getColor(userSession.isDarkMode() ? R.color.ui_dark_background_color_primary : R.color.color_white));
                    holder.buttonFollowContainer.setStrokeColor(context.getResources().getColor(R.color.primary_blue));
                    holder.buttonFollowContainer.setStrokeWidth(1);
                    holder.followBackButton.setTextColor(context.getResources().getColor(R.color.primary_blue));
                    holder.followBackButton.setText(context.getString(R.string.followed));
                } else {
                    following = false;
                    holder.buttonFollowContainer.setCardBackgroundColor(context.getResources().getColor(R.color.primary_blue));
                    holder.followBackButton.setTextColor(context.getResources().getColor(R.color.color_white));
                    holder.followBackButton.setText(context.getString(R.string.follow_back));
                }

                // ON CLICK
                holder.buttonFollowContainer.setOnClickListener(view -> onFollowBackClick(holder, inboxProfile, view));
            }

            // Parts shared by both follower content types: the badge, the profile taps and the
            // frame, each set in both states because holders are reused.
            if (inboxProfile.getContentType().equals("newFollower") || inboxProfile.getContentType().equals("followBack")) {
                if (inboxProfile.isVerified()) {
                    holder.verifiedBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.verifiedBadge.setVisibility(View.GONE);
                }

                // ON CLICK
                holder.displayPicture.setOnClickListener(view -> onAvatarClick(inboxProfile, view));
                holder.displayName.setOnClickListener(view -> onNameClick(inboxProfile, view));

                // With no frame name the view is cleared, so a reused row does not show another
                // user's frame.
                if (inboxProfile.getPictureFrame().length() > 0) {
                    String url = "https://storage.example/media-main/display-picture-frame/" + inboxProfile.getPictureFrame();
                    Glide.with(context)
                            .load(url)
                            .into(holder.pictureFrame);
                } else {
                    holder.pictureFrame.setImageDrawable(null);
                }

            }

        } else if (inboxProfile.getFeedType() == 1) {
            // The count is shown as plain digits; for example 3 becomes "3".
            holder.followRequestNumber.setText(String.valueOf(followRequestCount));

            // An empty picture name shows the default avatar instead of starting a load.
            if (followRequestPicture.length() > 0) {
                ImageLoader.with(context)
                        .setUrl("https://storage.example/media-main/compressed-display-picture/" + followRequestPicture)
                        .setPlaceholder(R.drawable.loading_image)
                        .into(holder.followRequestImage);
            } else {
                holder.followRequestImage.setImageResource(R.drawable.default_profile);
            }

            // The method reference reaches onFollowRequestClick, which only forwards the tap to
            // the listener.
            holder.followRequestContainer.setOnClickListener(this::onFollowRequestClick);
        }
    }

    @Override
    public NotificationAdapter.NotificationViewHolder onCreateViewHolder(ViewGroup parent, int feedType) {
        View view;
        // Feed types other than 0 and 1 get the empty layout, whose views onBindViewHolder never
        // touches.
        if (feedType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_notification_follower, parent, false);
        } else if (feedType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_notification_follow_request, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout, parent, false);
        }

        return new NotificationViewHolder(view);
    }

    /**
     * Implemented by the owning screen to react to a tap on the follow-request summary row.
     */
    public interface ActionListener {
        void onAction();
    }

    /**
     * One holder class serves all three layouts; a field whose view is missing from the inflated
     * layout holds null, so binding uses only the fields belonging to that row's feed type.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {

        public final TextView displayName;
        public final TextView message;
        public final TextView confirm;
        public final CircleImageView displayPicture;
        public final TextView followBackButton;
        final ProgressBar followProgressBar;
        final ImageView verifiedBadge;
        final TextView replyButton;
        final ImageView pictureFrame;
        LinearLayout followRequestContainer;
        ImageView followRequestImage;
        TextView followRequestNumber;
        MaterialCardView buttonFollowContainer;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            displayName = itemView.findViewById(R.id.display_name);
            displayPicture = itemView.findViewById(R.id.display_picture);
            confirm = itemView.findViewById(R.id.confirm);
            message = itemView.findViewById(R.id.display_message);
            followBackButton = itemView.findViewById(R.id.follow_back);
            followProgressBar = itemView.findViewById(R.id.follow_progress_bar);
            verifiedBadge = itemView.findViewById(R.id.verified_badge);
            replyButton = itemView.findViewById(R.id.reply_button);
            pictureFrame = itemView.findViewById(R.id.profilePictureFrame);
            followRequestContainer = itemView.findViewById(R.id.followRequestContainer);
            followRequestImage = itemView.findViewById(R.id.followRequestImage);
            followRequestNumber = itemView.findViewById(R.id.followRequestNumber);
            buttonFollowContainer = itemView.findViewById(R.id.buttonFollowContainer);
        }
    }
}
