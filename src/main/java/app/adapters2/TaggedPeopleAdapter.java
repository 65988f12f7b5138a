package app.adapters2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Objects.MomentTaggedPeople;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * The people tagged in a post, for TaggedPeopleSheet. Tapping someone else's row opens their
 * profile; the signed-in user's own row does nothing.
 */
public class TaggedPeopleAdapter extends RecyclerView.Adapter<TaggedPeopleAdapter.TaggedViewHolder> {
    private final Context context;
    private final ArrayList<MomentTaggedPeople> taggedPeople;

    public TaggedPeopleAdapter(Context context, ArrayList<MomentTaggedPeople> taggedPeople) {
        this.context = context;
        this.taggedPeople = taggedPeople;
    }

    @NonNull
    @Override
    public TaggedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tagged_people_item, parent, false);
        return new TaggedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TaggedViewHolder holder, int position) {
        final MomentTaggedPeople person = taggedPeople.get(position);

        holder.nameText.setText(person.getDisplayName());

        // An empty picture name falls back to the default drawable, which also resets a recycled
        // row.
        if (person.getDisplayPicture() != null && person.getDisplayPicture().length() > 0) {
            ImageLoader.with(context).setUrl("https://media.example/storage/compressed-display-picture/" + person.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.pictureView);
        } else {
            holder.pictureView.setImageResource(R.drawable.default_profile);
        }

        if (!person.getUserId().equals(new UserPrefs(context).getUserId())) {
            holder.itemView.setOnClickListener(v -> openProfile(person));
        } else {
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return taggedPeople.size();
    }

    /**
     * Same extras as the likers list uses for a profile.
     */
    private void openProfile(MomentTaggedPeople person) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("user_id", person.getUserId());
        intent.putExtra("display_name", person.getDisplayName());
        intent.putExtra("display_picture", person.getDisplayPicture());
        context.startActivity(intent);
    }

    public static class TaggedViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final CircleImageView pictureView;

        public TaggedViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.displayName);
            pictureView = v.findViewById(R.id.displayPicture);
        }
    }
}
