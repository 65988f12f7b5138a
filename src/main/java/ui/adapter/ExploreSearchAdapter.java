/*
 * Binds a list of account search results into RecyclerView rows showing display name, user name,
 * an optional status, a verified badge, a profile picture and an optional picture frame. Images
 * are loaded with Glide using the adapter's context. Tapping a row hands that row's ExploreSearch
 * item to the OnSearchClickListener given at construction. The list is kept by reference, so the
 * item count and binding reflect its current contents.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daltetec.sestyc.Objects.ExploreSearch;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ExploreSearchAdapter extends RecyclerView.Adapter<ExploreSearchAdapter.ExploreSearchViewHolder> {

    /**
     * Receives the tapped item itself rather than its position.
     */
    final OnSearchClickListener listener;

    public interface OnSearchClickListener{
        void onSearchClicked(ExploreSearch exploreSearch);
    }

    private ArrayList<ExploreSearch> searches;
    private final Context context;


    public ExploreSearchAdapter(Context context, ArrayList<ExploreSearch> searches, OnSearchClickListener listener) {
        this.context = context;
        this.searches = searches;
        this.listener = listener;
    }

    @SuppressWarnings("unused")
    private void onItemClick(ExploreSearch exploreSearch, View v){
        listener.onSearchClicked(exploreSearch);
    }

    @Override
    public void onBindViewHolder(@NonNull ExploreSearchViewHolder holder, int position) {
        // The row's data is read once and also captured by the click lambda below, so a tap
        // reports the item this holder showed when it was bound.
        final ExploreSearch user = searches.get(position);
        holder.displayName.setText(user.getDisplayName());
        holder.userName.setText(user.getUserName());
        holder.displayStatus.setText(user.getDisplayStatus());
        // An empty status hides the view entirely, so the row does not keep a blank gap.
        holder.displayStatus.setVisibility(user.getDisplayStatus().length() > 0 ? View.VISIBLE : View.GONE);
        // Both branches set the visibility, so a recycled holder never keeps the badge from an
        // earlier verified user.
        if(user.isVerified()) holder.verifiedBadge.setVisibility(View.VISIBLE);
        else holder.verifiedBadge.setVisibility(View.GONE);

        String itemImageUrl = "https://media.example/app-main/compressed-display-picture/" + user.getDisplayPicture();
        // A null or empty picture name shows the default drawable. Any other name is appended to
        // the image path and loaded with a loading placeholder.
        if(user.getDisplayPicture() == null || user.getDisplayPicture().equals("")){
            holder.displayPicture.setImageResource(R.drawable.default_profile);
        }else{
            Glide.with(context).load(itemImageUrl)
                    .apply(new RequestOptions().apply(new RequestOptions().placeholder(R.drawable.loading_image)))
                    .into(holder.displayPicture);
        }

        // A non-empty frame name loads the frame image over the picture.
        if(user.getPictureFrame().length() > 0){
            Glide.with(context).load("https://media.example/app-main/display-picture-frame/" + user.getPictureFrame())
                    .into(holder.profilePictureFrame);
        } else {
            // Clearing the Glide request and the drawable stops a recycled holder from showing, or
            // later receiving, the previous row's frame.
            Glide.with(context).clear(holder.profilePictureFrame);
            holder.profilePictureFrame.setImageDrawable(null);
        }


        // A new listener is set on every bind, replacing the one left from the holder's previous
        // item.
        holder.parent.setOnClickListener(v -> onItemClick(user,v));
    }

    @NonNull
    @Override
    public ExploreSearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, as RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_account_list, parent, false);
        return new ExploreSearchViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return searches.size();
    }

    /**
     * Looks up each row view once when the holder is created, so binding only sets values.
     */
    public static class ExploreSearchViewHolder extends RecyclerView.ViewHolder {
        public final TextView displayName;
        public final TextView userName;
        final CircleImageView displayPicture;
        public final TextView displayStatus;
        final ImageView verifiedBadge;
        final ImageView profilePictureFrame;
        final RelativeLayout parent;

        public ExploreSearchViewHolder(View view) {
            super(view);
            displayName = view.findViewById(R.id.display_name);
            userName = view.findViewById(R.id.user_name);
            displayPicture = view.findViewById(R.id.display_picture);
            displayStatus = view.findViewById(R.id.display_status);
            verifiedBadge = view.findViewById(R.id.verified_badge);
            profilePictureFrame = view.findViewById(R.id.profilePictureFrame);
            parent = view.findViewById(R.id.parent);
        }

    }
}
