/*
 * Shows pending follow requests in a RecyclerView, one row per FollowRequests entry, with name,
 * user name, profile picture and an optional frame overlay. Confirm and delete taps go by user id
 * to the hosting Context, which the constructor casts to FollowRequestListener. A tap on the
 * picture opens OtherProfileActivity directly. The adapter reads the caller's list by reference,
 * so the caller has to notify the adapter after changing it.
 */
package app.adapters3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Objects.FollowRequests;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class FollowRequestAdapter extends RecyclerView.Adapter<FollowRequestAdapter.FollowRequestViewHolder> {

    private final Context context;
    /**
     * Assigned, not copied: getItemCount and onBindViewHolder read this list directly, so row
     * positions follow whatever the caller last put in it.
     */
    private final ArrayList<FollowRequests> requests;
    public final FollowRequestListener listener;

    public FollowRequestAdapter(Context context, ArrayList<FollowRequests> requests) {
        this.context = context;
        this.requests = requests;
        // The cast throws ClassCastException at construction when the Context is not a
        // FollowRequestListener, so the adapter has to be built with a hosting activity that
        // implements it, not with an application context.
        this.listener = (FollowRequestListener) context; // Make sure context implements this interface
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(FollowRequestViewHolder holder, int position) {
        FollowRequests model = requests.get(position);

        holder.displayName.setText(model.getDisplayName());
        holder.userName.setText(model.getUserName());

        // An empty picture name falls back to the default image; the else branch also matters
        // because a recycled holder still shows the image it was last bound with.
        if (model.getDisplayPicture().length() > 0) {
            ImageLoader
                    .with(context)
                    .setUrl("https://storage.example/media/compressed-display-picture/" + model.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.picture);
        } else {
            holder.picture.setImageResource(R.drawable.default_profile);
        }

        if (model.getDisplayPictureFrame().length() > 0) {
            ImageLoader
                    .with(context)
                    .setUrl("https://storage.example/media/display-picture-frame/" + model.getDisplayPictureFrame())
                    .into(holder.pictureFrame);
        } else {
            // Clearing the drawable stops a recycled row from showing the frame of the user it
            // displayed before.
            holder.pictureFrame.setImageDrawable(null);
        }

        // Button actions
        holder.confirmButton.setOnClickListener(view -> onConfirmClicked(model, view));
        // Listeners are set again on every bind so each lambda captures the model for the current
        // position, not the one a recycled holder was first bound to.
        holder.deleteButton.setOnClickListener(view -> onDeleteClicked(model, view));
        holder.picture.setOnClickListener(view -> onProfileClicked(model, view));
    }

    @Override
    public FollowRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_request_item, parent, false);
        return new FollowRequestViewHolder(v);
    }

    /**
     * Only the user id reaches the listener; the list is not changed here, so removing the row and
     * notifying the adapter is left to the listener.
     */
    private void onConfirmClicked(FollowRequests model, View view) {
        listener.onConfirmRequest(model.getUserId());
    }

    private void onDeleteClicked(FollowRequests model, View view) {
        listener.onDeleteRequest(model.getUserId());
    }

    private void onProfileClicked(FollowRequests model, View view) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The profile screen gets the id, name and picture name as extras, so it can show them
        // from the intent alone.
        intent.putExtra("user_id", model.getUserId());
        intent.putExtra("display_name", model.getDisplayName());
        intent.putExtra("display_picture", model.getDisplayPicture());
        context.startActivity(intent);
    }

    public interface FollowRequestListener {
        void onConfirmRequest(String clientFriendId);
        void onDeleteRequest(String clientFriendId);
    }

    public static class FollowRequestViewHolder extends RecyclerView.ViewHolder {

        final TextView displayName, userName, confirmButton;
        final ImageView picture;
        final ImageView deleteButton, verifiedBadge, pictureFrame;

        public FollowRequestViewHolder(View itemView) {
            super(itemView);
            displayName = itemView.findViewById(R.id.display_name);
            userName = itemView.findViewById(R.id.display_user_name);
            confirmButton = itemView.findViewById(R.id.confirm_button);
            deleteButton = itemView.findViewById(R.id.delete_button);
            picture = itemView.findViewById(R.id.display_picture);
            pictureFrame = itemView.findViewById(R.id.display_picture_frame);
            verifiedBadge = itemView.findViewById(R.id.verified_badge);
        }
    }

}
