package people;

import android.annotation.SuppressLint;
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

import com.daltetec.sestyc.Activities.Main.Profile.FollowerFollowing.FollowerFollowingActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * Rows of the popularity ranking below the podium. The first three places are on the podium, so
 * row 0 shows place 4. The list is held by reference: its owner fills it and notifies. A tap on a
 * row opens that user's profile.
 */
public class NearbyPeopleList extends RecyclerView.Adapter<NearbyPeopleList.RankingViewHolder> {

    /**
     * Places taken by the podium above the list.
     */
    private static final int PODIUM_PLACES = 3;

    private final Context context;
    private final ArrayList<RankingModel> rankers;

    public NearbyPeopleList(Context context, ArrayList<RankingModel> rankers) {
        this.context = context;
        this.rankers = rankers;
    }

    @NonNull
    @Override
    public RankingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popularity_ranking_item, parent, false);
        return new RankingViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RankingViewHolder holder, int position) {
        RankingModel ranker = rankers.get(position);

        holder.rankText.setText(String.valueOf(position + PODIUM_PLACES + 1));
        holder.userNameText.setText("@" + ranker.getUsername());
        holder.popularityText.setText(
                FollowerFollowingActivity.formatCompactCount(ranker.getPopularity(), context.getString(R.string.lang))
        );

        // An empty picture name falls back to the bundled default avatar, an empty frame name
        // leaves the frame empty.
        if (ranker.getDisplayPicture().length() > 0) {
            ImageLoader.with(context)
                    .setUrl("https://storage.example/media-main/compressed-display-picture/" + ranker.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.displayPicture);
        } else {
            holder.displayPicture.setImageResource(R.drawable.default_profile);
        }
        if (ranker.getDisplayPictureFrame().length() > 0) {
            ImageLoader.with(context)
                    .setUrl("https://storage.example/media-main/display-picture-frame/" + ranker.getDisplayPictureFrame())
                    .into(holder.displayPictureFrame);
        } else {
            holder.displayPictureFrame.setImageDrawable(null);
        }

        holder.itemView.setOnClickListener(v -> openProfile(ranker));
    }

    private void openProfile(RankingModel ranker) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.putExtra("user_id", ranker.getUserId());
        intent.putExtra("display_name", ranker.getDisplayName());
        intent.putExtra("display_picture", ranker.getDisplayPicture());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return rankers.size();
    }

    public static class RankingViewHolder extends RecyclerView.ViewHolder {
        final TextView rankText;
        final ImageView displayPicture;
        final ImageView displayPictureFrame;
        final TextView userNameText;
        final TextView popularityText;

        public RankingViewHolder(@NonNull View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.rank_number);
            displayPicture = itemView.findViewById(R.id.display_picture);
            displayPictureFrame = itemView.findViewById(R.id.display_picture_frame);
            userNameText = itemView.findViewById(R.id.user_name);
            popularityText = itemView.findViewById(R.id.display_popularity);
        }
    }
}
