/*
 * Shows the selected tags as removable chips, each with the tag's name and its own background
 * drawable. A tap on a chip's click area reports that chip's position to OnTagRemoveListener. The
 * adapter removes nothing itself, so the caller has to change the list and notify the adapter.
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

public class SelectedTagAdapter extends RecyclerView.Adapter<SelectedTagAdapter.SelectedTagViewHolder> {
    private final Context context;
    private final ArrayList<JalrerixTag> tags;
    private final OnTagRemoveListener listener;

    public interface OnTagRemoveListener {
        void onRemove(int pos);
    }

    public SelectedTagAdapter(Context context, ArrayList<JalrerixTag> tags, OnTagRemoveListener listener) {
        this.context = context;
        this.tags = tags;
        this.listener = listener;
    }

    @Override
    public @NonNull SelectedTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_tag_selected, parent, false);
        return new SelectedTagViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SelectedTagViewHolder holder, int pos) {
        final JalrerixTag jalrerixTag = tags.get(pos);
        holder.tagName.setText(jalrerixTag.getTagName());
        holder.parent.setBackground(jalrerixTag.getTagDrawable(context));
        // The reported index is the one bound here; after a removal the caller must refresh the
        // adapter so the remaining chips report their new positions.
        holder.clickArea.setOnClickListener(v -> onRemoveClicked(pos, v));
    }

    private void onRemoveClicked(int pos, View v) {
        listener.onRemove(pos);
    }

    @Override
    public int getItemCount() {
        // At most three chips are shown: with five tags only positions 0 to 2 are bound, and the
        // other two stay in the list but never appear.
        return Math.min(tags.size(), 3);
    }

    public static class SelectedTagViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout clickArea;
        final RelativeLayout parent;
        final TextView tagName;

        public SelectedTagViewHolder(View v) {
            super(v);
            clickArea = v.findViewById(R.id.clickArea);
            parent = v.findViewById(R.id.parent);
            tagName = v.findViewById(R.id.tagName);
        }
    }
}
