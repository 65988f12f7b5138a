package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.SelectedFriend;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * The members picked for a new group, shown side by side with their picture and name. The remove
 * button asks the screen, which must implement MemberRemoveListener, to drop that member.
 */
public class MemberPreviewAdapter extends RecyclerView.Adapter<MemberPreviewAdapter.MemberViewHolder> {

    public interface MemberRemoveListener {
        void onRemove(int position);
    }

    private final Context context;
    private final ArrayList<SelectedFriend> members;
    private final MemberRemoveListener listener;

    public MemberPreviewAdapter(Context context, ArrayList<SelectedFriend> members) {
        this.context = context;
        this.members = members;
        this.listener = (MemberRemoveListener) context;
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_preview_item, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        SelectedFriend member = members.get(position);

        holder.displayName.setText(member.getDisplayName());
        if (member.getDisplayPicture() != null && member.getDisplayPicture().length() > 0) {
            ImageLoader.with(context)
                    .setUrl("https://storage.example/app-main/compressed-display-picture/" + member.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.displayPicture);
        } else {
            holder.displayPicture.setImageResource(R.drawable.default_profile);
        }

        holder.removeButton.setOnClickListener(v -> listener.onRemove(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class MemberViewHolder extends RecyclerView.ViewHolder {
        final ImageView displayPicture;
        final TextView displayName;
        final ImageView removeButton;

        MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            displayPicture = itemView.findViewById(R.id.displayPicture);
            displayName = itemView.findViewById(R.id.displayName);
            removeButton = itemView.findViewById(R.id.removeButton);
        }
    }
}
