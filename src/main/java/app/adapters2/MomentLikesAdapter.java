/*
 * Binds the list of users who liked a moment, showing each liker's display name, avatar and a
 * verified badge. Tapping a liker's name or picture opens that user's profile screen, passing the
 * id, display name and picture name as extras. Rows belonging to the signed-in user get no tap
 * handlers.
 */
package app.adapters2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Objects.MomentLikes;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class MomentLikesAdapter extends RecyclerView.Adapter<MomentLikesAdapter.LikeViewHolder> {
    private final ArrayList<MomentLikes> likes;
    private final Context context;

    /**
     * The list is kept by reference, so changes the caller makes to it show up once the adapter is
     * notified.
     */
    public MomentLikesAdapter(Context context, ArrayList<MomentLikes> likes){
        this.context = context;
        this.likes = likes;
    }

    @NonNull
    @Override
    public MomentLikesAdapter.LikeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflater = LayoutInflater.from(parent.getContext()).inflate(R.layout.moment_like_row, parent, false);
        return new MomentLikesAdapter.LikeViewHolder(inflater);
    }

    @Override
    public void onBindViewHolder(@NonNull MomentLikesAdapter.LikeViewHolder holder, int position) {
        final MomentLikes data = likes.get(position);
        holder.nameText.setText(data.getDisplayName());
        // Visibility is set in both branches because holders are recycled; without the GONE
        // branch, a badge shown for a verified user could stay on an unverified one.
        if(data.isUserVerified()){
            holder.verifiedBadge.setVisibility(View.VISIBLE);
        } else {
            holder.verifiedBadge.setVisibility(View.GONE);
        }
        // An empty picture name shows the bundled default avatar. Any other value is loaded as a
        // compressed display picture behind a loading placeholder.
        if(data.getDisplayPicture().length() > 0){
            ImageLoader.with(context).setUrl("https://media.example/storage/compressed-display-picture/" + data.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.pictureView);
        } else {
            holder.pictureView.setImageResource(R.drawable.default_profile);
        }
        final UserPrefs prefs = new UserPrefs(context);
        // The signed-in user's own row is not made clickable. Comparing against the id from
        // UserPrefs keeps the other-profile screen from opening on oneself.
        if(!data.getUserId().equals(prefs.getUserId())) {
            holder.nameText.setOnClickListener(view -> {
                openLikerProfile(data, view);
            });
            holder.pictureView.setOnClickListener(view -> {
                openLikerProfileFromPicture(data, view);
            });
        } else {
            // Clearing the listeners matters because a recycled holder may still carry handlers
            // bound to another user's row.
            holder.nameText.setOnClickListener(null);
            holder.pictureView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return likes.size();
    }

    /**
     * Both open methods build the same Intent. FLAG_ACTIVITY_NO_ANIMATION suppresses the
     * transition, and the extras let the profile screen show the name and picture for the given
     * user id.
     */
    private void openLikerProfile(MomentLikes data, View v){
        Intent i = new Intent(context, OtherProfileActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("user_id", data.getUserId());
        i.putExtra("display_name", data.getDisplayName());
        i.putExtra("display_picture", data.getDisplayPicture());
        context.startActivity(i);
    }

    private void openLikerProfileFromPicture(MomentLikes data, View v){
        Intent i = new Intent(context, OtherProfileActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("user_id", data.getUserId());
        i.putExtra("display_name", data.getDisplayName());
        i.putExtra("display_picture", data.getDisplayPicture());
        context.startActivity(i);
    }

    public static class LikeViewHolder extends RecyclerView.ViewHolder{
        final TextView nameText;
        final TextView statusText;
        final ImageView pictureView;
        final ImageView verifiedBadge;

        public LikeViewHolder(View v){
            super(v);
            nameText = v.findViewById(R.id.display_name);
            statusText = v.findViewById(R.id.display_status);
            pictureView = v.findViewById(R.id.display_picture);
            verifiedBadge = v.findViewById(R.id.verified_badge);
        }
    }
}
