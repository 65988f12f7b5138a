/*
 * Lists the tags a user can pick, each row holding a view built by the tag and its video count. A
 * tap reaches OnTagClickListener only when the tag's ID is not already in selectedTags, so tapping
 * an already selected tag does nothing. Adding the tag to the selected list is left to the
 * listener.
 */
package app.launch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Objects.JalrerixTag;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class TagSelectionAdapter extends RecyclerView.Adapter<TagSelectionAdapter.TagSelectionViewHolder> {
    private final Context context;
    private final ArrayList<JalrerixTag> tags;
    /**
     * Kept as the caller's list and read on every tap, so the selection check sees changes made
     * elsewhere without a rebind.
     */
    private final ArrayList<JalrerixTag> selectedTags;
    private final OnTagClickListener listener;

    public interface OnTagClickListener {
        void onTagClick(int position);
    }

    public TagSelectionAdapter(Context context, ArrayList<JalrerixTag> tags, ArrayList<JalrerixTag> selectedTags, OnTagClickListener listener) {
        this.context = context;
        this.tags = tags;
        this.selectedTags = selectedTags;
        this.listener = listener;
    }

    @Override
    @NonNull
    public TagSelectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_tag_selection, parent, false);
        return new TagSelectionViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull TagSelectionViewHolder holder, int pos) {
        final JalrerixTag jalrerixTag = tags.get(pos);
        // Rows are recycled, so the previous tag view is removed first; otherwise each bind would
        // add another view to the same container.
        holder.tagContainer.removeAllViews();
        TextView tag = jalrerixTag.createTagView(context);
        tag.setEnabled(false);

        holder.tagContainer.addView(tag);
        // Only counts above one use the plural string: 0 and 1 take the singular form, and 2 takes
        // the plural.
        holder.videoCount.setText(jalrerixTag.getVideoCount() + " " + (jalrerixTag.getVideoCount() > 1 ? context.getString(R.string.videos_holder) : context.getString(R.string.video_holder) ));

        // Set Click Listener
        holder.clickArea.setOnClickListener(v -> onTagClicked(jalrerixTag, pos, v));
    }

    /**
     * A linear scan that compares IDs with equals, so a different JalrerixTag object with the same
     * ID counts as selected.
     */
    private boolean isSelected(String id) {
        for (int i = 0; i < selectedTags.size(); i++) {
            if (selectedTags.get(i).getTagId().equals(id)) return true;
        }
        return false;
    }

    private void onTagClicked(JalrerixTag tag, int pos, View v) {
        if (!isSelected(tag.getTagId())) listener.onTagClick(pos);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public static class TagSelectionViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout tagContainer, clickArea;
        final RelativeLayout parent;
        final TextView videoCount;

        public TagSelectionViewHolder(View v) {
            super(v);
            tagContainer = v.findViewById(R.id.tagContainer);
            clickArea = v.findViewById(R.id.clickArea);
            parent = v.findViewById(R.id.parent);
            videoCount = v.findViewById(R.id.videoCount);
        }
    }
}
