/*
 * Binds group members to rows and handles per-row actions: following a member, resending a pending
 * invitation, promoting a member to admin, and opening a profile from the name or picture. Follow
 * and resend requests go straight to the server through JsonRequestBuilder behind a blocking
 * progress dialog. Add-admin is handed to the hosting context, which must implement
 * GroupMemberActionListener. Follow state lives in the app's shared preferences under "following"
 * plus the user id; it is written after a successful follow and read on every bind to pick the
 * button label. Which buttons appear depends on the member status and on the static isOwner and
 * isAdmin flags of GroupMemberActivity.
 */
package com.daltetec.sestyc.Activities.Group;

import app.push.AnalyticsEvents;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppPreferences;
import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Objects.GroupMember;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.GroupMemberViewHolder> {
   public interface GroupMemberActionListener {
      void onFollowed(int position);

      void onAddAdmin(int position);
   }

   private final Context context;
   private final ArrayList<GroupMember> members;
   final GroupMemberActionListener listener;
   final UserPrefs prefs;

   public GroupMemberAdapter(Context context, ArrayList<GroupMember> memberList) {
      this.context = context;
      this.members = memberList;
      // A context that does not implement GroupMemberActionListener makes this cast throw
      // ClassCastException.
      listener = ((GroupMemberActionListener) context);
      prefs = new UserPrefs(context);
   }

   /**
    * Posts a follow request for userId. On success it records the follow locally and reports the
    * position to the host.
    */
   private void followUser(final String userId, final String userDisplayName, final int position) {
      // A fresh UserPrefs supplies the current user's id, name, picture and FCM token for the
      // request. The editor is taken now but written only if the server answers "success".
      final UserPrefs prefs = new UserPrefs(context);
      final SharedPreferences.Editor editor = AppPreferences.sharedPreferences(context).edit();
      final ProgressDialog dialog = new ProgressDialog(context);
      dialog.setMessage("Following " + userDisplayName);
      dialog.setIndeterminate(true);
      // The user cannot dismiss the dialog; the success and error callbacks both dismiss it.
      dialog.setCancelable(false);
      dialog.show();

      JsonRequestBuilder.create(context)
            .setUrl("https://api.example/apis/android/user_action/following_script.php")
            .addParam("myUserId", prefs.getUserId())
            .addParam("display_name", prefs.getDisplayName())
            .addParam("display_picture", prefs.getDisplayPicture())
            .addParam("fcm_id", prefs.getFcmToken())
            .addParam("otherUserId", userId)
            .setListener(new JsonRequestBuilder.ResponseListener() {
               @Override
               public void onSuccess(Context context, String response) {
                  dialog.dismiss();
                  // Only the exact body "success" counts. Any other text, including an empty body,
                  // is reported as a failed follow and writes nothing.
                  if (response.equals("success")) {
                     AnalyticsEvents.logActionFollow(GroupMemberAdapter.this.context, userId);
                     // Any non-empty value under this key makes onBindViewHolder show the followed
                     // state. onFollowed then tells the host which position changed.
                     editor.putString("following" + userId, "following");
                     editor.apply();
                     listener.onFollowed(position);
                     CustomToast2.makeToast(GroupMemberAdapter.this.context, "Followed " + userDisplayName, Toast.LENGTH_LONG)
                           .show();

                  } else {
                     CustomToast2.makeToast(GroupMemberAdapter.this.context,"Failed to follow " + userDisplayName, Toast.LENGTH_LONG)
                           .show();

                  }
               }

               @Override
               public void onError(Context context, VolleyError error) {
                  dialog.dismiss();
                  CustomToast2.makeToast(GroupMemberAdapter.this.context, "Failed to follow " + userDisplayName, Toast.LENGTH_LONG)
                        .show();

               }
            })
            .send();
   }

   private void onFollowClick(GroupMember object, int position, View view) {
      followUser(object.getUserId(), object.getDisplayName(), position);
   }

   private void onResendClick(GroupMember member, GroupMemberViewHolder holder, int position, View view) {
      // The member is marked and the button hidden before the request goes out, so a second tap
      // cannot send another invitation while the first is still running.
      member.setResendDelivered(true);
      holder.resendButton.setVisibility(View.GONE);
      resendInvitation(member.getUserId(), position);
   }

   private void onAddAdminClick(int position, View view) {
      listener.onAddAdmin(position);
   }

   private void onNameClick(GroupMember object, View view) {
      String userId = object.getUserId();
      String displayName = object.getDisplayName();
      String displayPicture = object.getDisplayPicture();
      openProfile(userId, displayName, displayPicture);
   }

   private void onPictureClick(GroupMember object, View view) {
      String userId = object.getUserId();
      String displayName = object.getDisplayName();
      String displayPicture = object.getDisplayPicture();
      openProfile(userId, displayName, displayPicture);
   }

   /**
    * FLAG_ACTIVITY_NO_ANIMATION opens the profile without a transition. The three extras carry the
    * member's id, display name and picture file name.
    */
   private void openProfile(String userId, String displayName, String displayPicture) {
      Intent intent = new Intent(context, OtherProfileActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      intent.putExtra("user_id", userId);
      intent.putExtra("display_name", displayName);
      intent.putExtra("display_picture", displayPicture);
      context.startActivity(intent);
   }

   private void resendInvitation(final String memberId, final int position) {
      // Group id, name and picture come from static fields of GroupMemberActivity, so that screen
      // must have set them before a resend.
      String groupName = GroupMemberActivity.groupName;
      String groupPicture = GroupMemberActivity.groupPicture;
      String groupId = GroupMemberActivity.groupId;
      UserPrefs userPrefs = new UserPrefs(context);
      ProgressDialog dialog = new ProgressDialog(context);
      dialog.setMessage("Sending Invitation");
      dialog.setIndeterminate(true);
      dialog.setCancelable(false);
      dialog.show();

      JsonRequestBuilder.create(context)
            .setUrl("https://api.example/apis/android/group/resend_group_invitation_script.php")
            .addParam("group_id", groupId)
            .addParam("group_name", groupName)
            .addParam("group_picture", groupPicture)
            .addParam("member_id", memberId)
            .addParam("display_name", userPrefs.getDisplayName())
            .setListener(new JsonRequestBuilder.ResponseListener() {
               @Override
               public void onSuccess(Context context, String response) {
                  dialog.dismiss();
                  // Success and error both mark the member as delivered and rebind the row, so the
                  // resend button stays hidden either way. The position is the one captured when
                  // the row was bound.
                  members.get(position).setResendDelivered(true);
                  notifyItemChanged(position);
               }

               @Override
               public void onError(Context context, VolleyError error) {
                  dialog.dismiss();
                  members.get(position).setResendDelivered(true);
                  notifyItemChanged(position);
               }
            })
            .send();


   }

   @Override
   public int getItemCount() {
      return members.size();
   }

   @Override
   public void onBindViewHolder(@NonNull GroupMemberViewHolder holder, int position) {
      GroupMember object = members.get(position);

      holder.nameText.setText(object.getDisplayName());
      holder.statusText.setText(object.getMemberStatus());

      String display_picture = "https://media.example/main/compressed-display-picture/" + object.getDisplayPicture();

      if (object.getDisplayPicture().length() > 0) {
         ImageLoader.with(context)
               .setUrl(display_picture)
               .setPlaceholder(R.drawable.loading_image)
               .into(holder.pictureView);
      } else {
         holder.pictureView.setImageResource(R.drawable.default_profile);
      }

      SharedPreferences sharedPreferences = AppPreferences.sharedPreferences(context);
      // The special id "me" marks the current user, for whom no follow button is offered.
      if (object.getUserId().equals("me")) {
         holder.followButton.setVisibility(View.GONE);
      } else {
         holder.followButton.setVisibility(View.VISIBLE);
         // The empty default means no follow record exists for this user, so the row offers
         // Follow. Any stored value shows Followed with no click handler.
         if (sharedPreferences.getString("following" + object.getUserId(), "").equals("")) {
            holder.followButton.setText(context.getString(R.string.follow));
            holder.followButton.setOnClickListener(view -> onFollowClick(object, position, view));
         } else {
            holder.followButton.setText(context.getString(R.string.followed));
            holder.followButton.setOnClickListener(null);
            holder.followButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.followButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_white_border_black_radius_15dp));
         }
      }

      // Both action buttons start hidden on every bind because rows are recycled. Only the
      // branches below reveal one, so at most one of resend and add-admin is visible.
      holder.resendButton.setVisibility(View.GONE);
      holder.addAdminButton.setVisibility(View.GONE);
      // Example: status "pending" with resendDelivered false shows Resend to owners and admins.
      // Once resendDelivered is true the row falls to the else branch, where the "member" check
      // fails, so neither button shows.
      if(object.getMemberStatus().equals("pending") && !object.isResendDelivered()) {
         if (GroupMemberActivity.isOwner || GroupMemberActivity.isAdmin) {
            holder.resendButton.setVisibility(View.VISIBLE);
            holder.addAdminButton.setVisibility(View.GONE);
            holder.resendButton.setOnClickListener(view -> onResendClick(object, holder, position, view));
         }
      } else {
         // Only the owner may promote, and only rows whose status is exactly "member".
         if(object.getMemberStatus().equals("member") && GroupMemberActivity.isOwner) {
            holder.addAdminButton.setVisibility(View.VISIBLE);
            holder.addAdminButton.setOnClickListener(view -> onAddAdminClick(position, view));
         }
      }

      holder.nameText.setOnClickListener(view -> onNameClick(object, view));
      holder.pictureView.setOnClickListener(view -> onPictureClick(object, view));

   }

   @NonNull
   @Override
   public GroupMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.group_member_row, parent, false);

      return new GroupMemberViewHolder(view);
   }

   public static class GroupMemberViewHolder extends RecyclerView.ViewHolder {
      public final TextView nameText;
      final CircleImageView pictureView;
      public final TextView statusText;
      public final TextView followButton;
      public final TextView resendButton;
      public final TextView addAdminButton;


      public GroupMemberViewHolder(View itemView) {
         super(itemView);

         nameText = itemView.findViewById(R.id.display_name);
         pictureView = itemView.findViewById(R.id.display_picture);
         statusText = itemView.findViewById(R.id.display_status);
         followButton = itemView.findViewById(R.id.follow_button);
         resendButton =  itemView.findViewById(R.id.resend_invitation);
         addAdminButton = itemView.findViewById(R.id.add_admin);
      }
   }

   public static class GroupMemberTouchListener implements RecyclerView.OnItemTouchListener {
      private final MemberItemClickListener listener;
      private final GestureDetector gestureDetector;

      public GroupMemberTouchListener(Context context, final RecyclerView recyclerView, MemberItemClickListener listener) {
         this.listener = listener;
         // Works like GroupAdminTouchListener: a completed single tap is reported as handled and
         // drives onItemClick, while long presses call onItemLongClick from inside the detector.
         gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
               return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
               View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
               if (child != null && GroupMemberTouchListener.this.listener != null) {
                  GroupMemberTouchListener.this.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
               }
            }
         });
      }

      @Override
      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
         View child = rv.findChildViewUnder(e.getX(), e.getY());
         boolean tapped = gestureDetector.onTouchEvent(e);
         if (child != null && listener != null && tapped) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
         }
         // Returning false lets the gesture keep flowing to the row's own buttons and text views.
         return false;
      }

      @Override
      public void onTouchEvent(RecyclerView rv, MotionEvent e) {

      }

      @Override
      public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

      }


   }

   public interface MemberItemClickListener {
      void onItemClick(View view, int position);

      void onItemLongClick(View view, int position);
   }
}
