/*
 * Lists the members of a group, showing each one's picture, name and bio, plus a role badge for
 * owners and admins. onBindViewHolder fills one row from a GroupMember. Tapping the name or
 * picture opens that member's profile screen directly, while tapping the row or its menu icon
 * reports the position to the caller's OnMemberActionListener. The current user's row, recognised
 * by its display name matching the localized "you" string, gets neither the menu nor the row tap,
 * and the theme preference decides the admin badge colours.
 */
package app.chat.detail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Objects.GroupMember;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.MemberViewHolder> {

    private final Context context;
    private final ArrayList<GroupMember> members;

    // for theme color theme
    private UserPrefs themePrefs;

    // listener for every component
    private final OnMemberActionListener listener;

    public GroupMemberAdapter(Context context, ArrayList<GroupMember> groupMembers, OnMemberActionListener onMemberActionListener) {
        this.context = context;
        this.members = groupMembers;
        this.listener = onMemberActionListener;
    }

    /**
     * Menu taps and row taps end in the same onMemberSelected call, so the listener cannot tell
     * them apart; both pass only the position.
     */
    private void onMenuClicked(int position, View v) {
        listener.onMemberSelected(position);
    }

    private void onItemClicked(int position, View v) {
        listener.onMemberSelected(position);
    }

    /**
     * Name and picture taps use the member object captured at bind time, not a position, and both
     * open the same profile.
     */
    private void onMemberNameClicked(GroupMember member, View v) {
        openProfile(member.getUserId(), member.getDisplayName(), member.getDisplayPicture());
    }

    private void onMemberPictureClicked(GroupMember member, View v) {
        openProfile(member.getUserId(), member.getDisplayName(), member.getDisplayPicture());
    }

    /**
     * Starts the profile screen from the adapter's context with its opening animation turned off.
     * It passes id, name and picture name as the extras user_id, display_name and display_picture.
     */
    private void openProfile(String memberId, String name, String picture) {
        Intent otherProfileIntent = new Intent(context, OtherProfileActivity.class);
        otherProfileIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        otherProfileIntent.putExtra("user_id", memberId);
        otherProfileIntent.putExtra("display_name", name);
        otherProfileIntent.putExtra("display_picture", picture);
        context.startActivity(otherProfileIntent);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(@NonNull GroupMemberAdapter.MemberViewHolder holder, int position) {
        GroupMember singleGroupMember = members.get(position);

        // names of member
        String displayName = singleGroupMember.getDisplayName();
        holder.nameView.setText(displayName);

        // status
        String displayBio = singleGroupMember.getDisplayBio();
        holder.statusView.setText(displayBio);

        // picture
        String pictureUrl = "https://cdn.example/main/compressed-display-picture/" + singleGroupMember.getDisplayPicture();
        // The picture name is appended to a fixed base URL; an empty name shows the default
        // profile image instead. getDisplayPicture must not be null, since length() is called on
        // it.
        if (singleGroupMember.getDisplayPicture().length() > 0) {
            ImageLoader.with(context)
                    .setUrl(pictureUrl)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.pictureView);
        } else {
            holder.pictureView.setImageResource(R.drawable.default_profile);
        }

        // menu to choose
        if (displayName.equals(context.getString(R.string.you))) {
            holder.menuView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.menuView.setVisibility(View.VISIBLE);
            holder.menuView.setOnClickListener(v -> onMenuClicked(position, v));

            // if the item is selected instead of menu pressed
            holder.itemView.setOnClickListener(v -> onItemClicked(position, v));
        }

        // applied theme
        themePrefs = new UserPrefs(context);

        // if is admin or not
        String isAdmin = singleGroupMember.getMemberStatus();
        // getMemberStatus must not be null. "owner" gets the blue badge; "admin" gets a gray badge
        // whose shades follow the dark-mode preference; any other status hides the badge.
        if (isAdmin.equals("owner")) {
            holder.roleView.setVisibility(View.VISIBLE);
            holder.roleView.setText(context.getString(R.string.group_owner));
            holder.roleView.setTextColor(ContextCompat.getColor(context, R.color.primary_blue));
            holder.roleView.setBackground(ContextCompat.getDrawable(context, R.drawable.background_transparent_border_blue_radius_20dp));
        } else if (isAdmin.equals("admin")) {
            holder.roleView.setVisibility(View.VISIBLE);
            holder.roleView.setText(context.getString(R.string.group_detail_admin));
            if (themePrefs.isDarkMode()) {
                holder.roleView.setTextColor(ContextCompat.getColor(context, R.color.font_color_group_title_dark));
                holder.roleView.setBackground(ContextCompat.getDrawable(context, R.drawable.background_transparent_border_soft_dark_gray_radius_20dp));
            } else {
                holder.roleView.setTextColor(ContextCompat.getColor(context, R.color.font_color_group_title_light));
                holder.roleView.setBackground(ContextCompat.getDrawable(context, R.drawable.background_transparent_border_dark_gray_radius_20dp));
            }
        } else {
            holder.roleView.setVisibility(View.GONE);
        }

        // if name is pressed
        holder.nameView.setOnClickListener(v -> onMemberNameClicked(singleGroupMember, v));

        // if picture is pressed
        holder.pictureView.setOnClickListener(v -> onMemberPictureClicked(singleGroupMember, v));

    }

    @NonNull
    @Override
    public GroupMemberAdapter.MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_group_member, parent, false);
        return new MemberViewHolder(view);
    }

    /**
     * Fields are package-private and read directly by onBindViewHolder; each is found once per
     * inflated row.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder {
        // in rv item
        CircleImageView pictureView;

        TextView nameView;

        ImageView menuView;

        TextView statusView;

        TextView roleView;
        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);

            // link logic to view
            pictureView = itemView.findViewById(R.id.displayPicture);
            nameView = itemView.findViewById(R.id.displayName);
            menuView = itemView.findViewById(R.id.menuOption);
            statusView = itemView.findViewById(R.id.displayStatus);
            roleView = itemView.findViewById(R.id.titleMember);
        }
    }

    // custom listener for this adapter
    public interface OnMemberActionListener {
        /**
         * The parameter is the adapter position of the member whose row or menu was tapped.
         */
        void onMemberSelected(int menuPosition);
    }
}
